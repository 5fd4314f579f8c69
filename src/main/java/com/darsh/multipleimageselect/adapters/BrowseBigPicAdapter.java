/*
 * Pager adapter that builds one zoomable image page per entry of the given Image list. Each page
 * first shows a default drawable, then asks ImageLoaderUtil to load the entry's path as a file and
 * hands that file to the view on the UI thread. Tapping either inner view finishes the host
 * activity. The page object the pager tracks is the view itself, which isViewFromObject and
 * destroyItem rely on.
 */
package com.darsh.multipleimageselect.adapters;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import com.alexvasilkov.gestures.GestureControllerForPager;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.calvimex.appbase.imageloader.ImageLoadBuilder;
import com.calvimex.appbase.imageloader.ImageLoaderUtil;
import com.darsh.multipleimageselect.R;
import com.darsh.multipleimageselect.models.Image;
import com.garsafen.glesacceptableimageview.GLESAcceptableView;

import java.io.File;
import java.util.List;

public class BrowseBigPicAdapter extends PagerAdapter
{
    /**
     * Held by reference, not copied; getCount reads its current size each time.
     */
    public List<Image> bigPicUrls;//大图的url组
    /**
     * May be null, in which case pages are built without linking their gestures to the pager.
     */
    public ViewPager viewPager;
    public Activity activity;

    public BrowseBigPicAdapter(Activity activity, ViewPager viewPager, List<Image> picUrls)
    {
        this.activity = activity;
        this.viewPager = viewPager;
        this.bigPicUrls = picUrls;
    }


    @Override
    public void destroyItem(ViewGroup container, int position, Object object)
    {
        // object is the view returned by instantiateItem, so it can be removed directly.
        container.removeView((View) object);

    }

    @Override
    public int getCount()
    {
        return bigPicUrls.size();
    }

    @Override
    public Object instantiateItem(final ViewGroup container, int position)
    {
        final GLESAcceptableView view = new GLESAcceptableView(container.getContext());

        if (viewPager != null)
        {
            // Links the image's gesture controller to the pager so that panning a zoomed image and
            // swiping between pages work together.
            view.gestureImageView.getController().enableScrollInViewPager(viewPager);
            // Disable splitting touches across multiple pages.
            // It is important for smooth scrolling across image edges (for nested ViewPager).
            viewPager.setMotionEventSplittingEnabled(false);
        }


        // Placeholder shown until the loaded file replaces it.
        Drawable defaultDrawable = ContextCompat.getDrawable(container.getContext(), R.mipmap.default_err_image_square);
        view.gestureImageView.setImageDrawable(defaultDrawable);


        // One listener is shared by both inner views, so a tap on either closes the activity.
        View.OnClickListener ocl = new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {

                activity.finish();
            }
        };

        view.gestureImageView.setOnClickListener(ocl);
        view.largeImageView.setOnClickListener(ocl);

        ImageLoadBuilder builder = new ImageLoadBuilder();
        builder.context = container.getContext();
        builder.loadObj = bigPicUrls.get(position).path;
        ImageLoaderUtil.getInstance().loadRawAsFile(
                builder,
                new RequestListener()
                {
                    @Override
                    public boolean onLoadFailed(GlideException e, Object model, Target target, boolean isFirstResource)
                    {
                        // Returning false leaves failure handling to Glide's normal path; nothing
                        // on the page is changed here.
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(final Object resource, Object model, Target target, DataSource dataSource, boolean isFirstResource)
                    {
                        // The resource is cast to File, matching the file-based load requested
                        // through loadRawAsFile.
                        final File file = (File) resource;
                        // The callback may not run on the main thread, so the view update is
                        // posted to it.
                        activity.runOnUiThread(new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                view.withImageResource(file);

                            }
                        });

                        // Returning true tells Glide that the listener has consumed the result, so
                        // the target is not also given the resource.
                        return true;
                    }

                });
        // PagerAdapter requires instantiateItem to add its page to the container; the same view is
        // returned as the page's key object.
        container.addView(view);
        return view;

    }

    @Override
    public boolean isViewFromObject(View view, Object object)
    {
        return view == object;
    }
}
