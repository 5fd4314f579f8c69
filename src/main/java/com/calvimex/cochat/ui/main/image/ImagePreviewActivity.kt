/*
 * Shows a list of images passed in the intent as full-screen pages in a swipeable pager, with
 * header icons drawn over them. prepareOnCreate sets up the window and holds back the
 * shared-element enter transition. initView reads the image list and start index from the intent
 * and builds ImageAdapter. It also wires the drag-to-exit layout. Each page the adapter creates
 * loads its image as a file and then lets the held transition start. Every exit picks between the
 * shared-element return animation and a plain finish by checking whether the visible page is still
 * the one the screen opened on.
 */
package com.calvimex.cochat.ui.main.image

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Build.VERSION.SDK_INT
import android.os.Bundle
import android.support.v4.app.ActivityCompat
import android.support.v4.content.ContextCompat
import android.support.v4.view.ViewCompat
import com.calvimex.cochat.util.ResourcesFlusher
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.widget.FrameLayout
import com.alexvasilkov.gestures.GestureControllerForPager
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import com.calvimex.appbase.imageloader.ImageLoadBuilder
import com.calvimex.appbase.imageloader.ImageLoaderUtil
import com.calvimex.cochat.base.CBaseActivity
import com.smartcloud.cochat.R
import com.xiaomi.push.service.l
import com.garsafen.glesacceptableimageview.DragLayout
import com.garsafen.glesacceptableimageview.DraggableAdapter
import com.garsafen.glesacceptableimageview.GLESAcceptableView
import kotlinx.android.synthetic.main.activity_image_preview.*
import java.io.File

/**
 * 描述：图片预览
 */
class ImagePreviewActivity : CBaseActivity(), View.OnClickListener {

    /**
     * Image sources from the "imagePreviewDataList" extra; assigned only after the empty check in
     * initView, so reading it earlier throws because it is lateinit.
     */
    lateinit var imgs: List<String>

    /**
     * Page the screen opened on, clamped to the last index, e.g. 3 images with extra 5 gives 2;
     * exit handlers compare against it.
     */
    var previewIndex = 0

    lateinit var adapter: ImageAdapter
    override fun getLayoutId(): Int {
        return R.layout.activity_image_preview

    }

    override fun prepareOnCreate() {
        // 没有背景图，如果是 alpha 属性, 透明度设置为 0
        window.setBackgroundDrawable(ColorDrawable(0))
        // Android requires window features to be requested before content is set, so this sits
        // with the other early window setup.
        window.requestFeature(Window.FEATURE_CONTENT_TRANSITIONS)

        window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)
        // 推迟共享元素进入动画，待图片加载完成后再开始
        ActivityCompat.postponeEnterTransition(this)
    }

    override fun initView(savedInstanceState: Bundle?) {
        // From API 20 the status bar is made translucent so the pager can draw beneath it.
        if (SDK_INT > 19) {
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
        }
        // P 适配刘海屏
        if (SDK_INT >= 28) {
            window.attributes.layoutInDisplayCutoutMode =
                WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES
            // Each header icon's top margin is its layout margin plus the cutout's safe top inset,
            // e.g. a 24px margin with an 80px inset becomes 104px.
            val backBaseTop = (iv_header_back.layoutParams as FrameLayout.LayoutParams).topMargin
            val moreBaseTop = (header_more_action_iv.layoutParams as FrameLayout.LayoutParams).topMargin
            // Base margins are read once outside the listener, so each insets dispatch sets base
            // plus inset instead of adding the inset again.
            container_image_preview.setOnApplyWindowInsetsListener { v, insets ->
                v.rootWindowInsets.displayCutout?.let { cutout ->
                    val cutoutHeight = cutout.safeInsetTop
                    val headerBackParams =
                        iv_header_back.layoutParams as FrameLayout.LayoutParams
                    headerBackParams.topMargin = backBaseTop + cutoutHeight
                    val headerMoreParams =
                        header_more_action_iv.layoutParams as FrameLayout.LayoutParams
                    headerMoreParams.topMargin = moreBaseTop + cutoutHeight
                }
                // Hands the insets on to the view's default handling and returns its result.
                v.onApplyWindowInsets(insets)
            }
        }
        setDarkStatusIcon(false)
        // A missing or empty list ends the screen before imgs is assigned.
        val labelValArray = this.intent.getStringArrayExtra("imagePreviewDataList")
        if (labelValArray == null || labelValArray!!.isEmpty()) {
            finish()
            return
        }
        imgs = this.intent.getStringArrayExtra("imagePreviewDataList").asList()
        iv_header_back.setColorFilter(ContextCompat.getColor(this, R.color.white))
        header_more_action_iv.setColorFilter(ContextCompat.getColor(this, R.color.white))
        header_more_action_iv.setOnClickListener(this)
        // The pager's shared-element name comes from the caller, under the extra key stored in
        // R.string.trans_preview_image.
        ViewCompat.setTransitionName(vp_image_preview, intent.getStringExtra(getString(R.string.trans_preview_image)))
        previewIndex = this.intent.getIntExtra("imagePreviewIndex", 0)
        // Only an index past the end is clamped.
        if (previewIndex >= imgs.size) {
            previewIndex = imgs.size - 1
        }
        adapter = ImageAdapter(imgs)
        vp_image_preview.adapter = adapter
        vp_image_preview.currentItem = previewIndex
        container_image_preview.also {
            it.setTargetView(vp_image_preview)
            it.exitSlop = l.dip2px(it.context, 96F)
            it.listener = object : DragLayout.StatListener {

                // The shared-element return runs only when the visible page is the start page;
                // otherwise the screen finishes plainly, followed by
                // ResourcesFlusher.addCrossFadeAnim.
                override fun onDragExit() {
                    if (previewIndex != vp_image_preview.currentItem) {
                        finish()
                        ResourcesFlusher.addCrossFadeAnim(this@ImagePreviewActivity)
                    } else {
                        // 执行共享元素返回动画
                        ActivityCompat.finishAfterTransition(this@ImagePreviewActivity)
                    }
                }

                // Moves both header icons up by three times scale times their height, e.g. scale
                // 0.2 on a 48px icon gives -28.8px; returning false leaves the event unconsumed.
                override fun onScaleEvent(scale: Float): Boolean {
                    iv_header_back.translationY = -3 * scale * iv_header_back.height
                    header_more_action_iv.translationY = -3 * scale * header_more_action_iv.height
                    return false

                }
            }
        }
    }

    /**
     * Always true; initBackButton calls it but ignores the result.
     */
    override fun onHeaderBack(): Boolean = true

    /**
     * The back icon hides the keyboard and always uses the shared-element return, even after the
     * user has swiped to another page.
     */
    override fun initBackButton() {
        iv_header_back.setOnClickListener {
            onHeaderBack()
            hideSoftKeyboard()
            ActivityCompat.finishAfterTransition(this)
        }
    }

    override fun onClick(v: View) {
    }

    /**
     * Creates a new view for each page and removes it when the pager destroys the item; no views
     * are reused.
     */
    inner class ImageAdapter(images: List<String>) : DraggableAdapter() {

        var images = images

        override fun instantiateItem(container: ViewGroup, position: Int): Any {
            val photoView = GLESAcceptableView(container.context)
            // The synthetic pager reference may be null, so pager wiring is skipped then.
            vp_image_preview?.apply {
                photoView.gestureImageView.controller.enableScrollInViewPager(this)
                // 否则使用 ViewPager 情况下，当一指按下不放，一指滑动时，只有奇数指可以响应。
                this.setMotionEventSplittingEnabled(false)
            }
            photoView.isShowRaw = true
            // The placeholder stays visible until the file load finishes.
            photoView.gestureImageView.setImageDrawable(ContextCompat.getDrawable(this@ImagePreviewActivity,
                R.mipmap.default_place_image_square))

            // A tap makes the same exit choice as a drag exit, comparing the tapped page's
            // position with the start page.
            val listener = object : View.OnClickListener {

                override fun onClick(v: View?) {
                    if (previewIndex != position) {
                        finish()
                        ResourcesFlusher.addCrossFadeAnim(this@ImagePreviewActivity)
                    } else {
                        ActivityCompat.finishAfterTransition(this@ImagePreviewActivity)
                    }
                }
            }

            photoView.gestureImageView.setOnClickListener(listener)
            photoView.largeImageView.setOnClickListener(listener)
            // Returning false leaves long presses unconsumed.
            val longClickListener = View.OnLongClickListener {
                false
            }
            photoView.gestureImageView.setOnLongClickListener(longClickListener)

            photoView.largeImageView.setOnLongClickListener(longClickListener)
            photoView.setBackgroundColor(Color.TRANSPARENT)

            // Loads this page's entry of images as a raw file.
            ImageLoaderUtil.getInstance().loadRawAsFile(ImageLoadBuilder().apply {
                this.context = container.context
                this.loadObj = images[position]
            }, object : RequestListener<File> {
                override fun onLoadFailed(
                    e: GlideException?, model: Any,
                    target: Target<File>, isFirstResource: Boolean,
                ): Boolean {
                    // Failure still releases the postponed transition so the screen is not left
                    // waiting; false lets Glide notify the target as usual.
                    ActivityCompat.startPostponedEnterTransition(this@ImagePreviewActivity)
                    return false
                }

                override fun onResourceReady(
                    resource: File, model: Any,
                    target: Target<File>, dataSource: DataSource,
                    isFirstResource: Boolean,
                ): Boolean {
                    val file = resource
                    // The file is applied through post on the view, and the transition starts only
                    // after it is shown.
                    photoView.post {
                        photoView.withImageResource(file)
                        ActivityCompat.startPostponedEnterTransition(this@ImagePreviewActivity)
                    }
                    // Returning true tells Glide the target need not be notified, since the view
                    // takes the file itself.
                    return true
                }
            })
            // The view itself is the page key, which isViewFromObject matches by equality.
            container.addView(photoView)
            return photoView
        }

        override fun getCount(): Int {
            return images.size
        }

        override fun isViewFromObject(view: View, o: Any): Boolean {
            return view == o
        }

        override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
            // Removes the page view that instantiateItem added and returned.
            container.removeView(`object` as View)
        }
    }
}
