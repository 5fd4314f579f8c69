/*
 * Base pager adapter where each page object is its own view, and which remembers the primary page
 * view so the pager can ask that page whether it may be dragged.
 */
package com.garsafen.glesacceptableimageview;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

/**
 * @see DragViewPager
 */
public abstract class DraggableAdapter extends PagerAdapter {

    /**
     * Updated by setPrimaryItem; DragViewPager reads it in canScale.
     */
    public View currentView;

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // Subclasses must override this, add the page view to the container and return that same
        // view.
        throw new UnsupportedOperationException("Required method instantiateItem was not overridden");
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View)object);
    }

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        // The pager calls this for the page now shown, keeping currentView on the visible page.
        currentView = (View)object;
    }

}
