/*
 * Lets one child, the target view, be dragged freely with a ViewDragHelper, shrinking it and
 * fading this layout's background as it moves below its laid-out position. When released, the
 * child either triggers the listener's exit callback or animates back to where it was laid out.
 * dispatchTouchEvent hands moves to the helper only when the target's DraggableItem.canScale()
 * allows it and the move is downward with low horizontal speed; otherwise children such as a pager
 * get the event. The helper is created in onAttachedToWindow, so touch dispatch and computeScroll
 * depend on the view being attached first.
 */
package com.garsafen.glesacceptableimageview;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Point;
import android.support.v4.view.ViewCompat;
import android.support.v4.widget.ViewDragHelper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.widget.FrameLayout;

import com.xiaomi.push.service.l;

import java.math.BigDecimal;

public class DragLayout extends FrameLayout {

    public ViewDragHelper        dragHelper;

    /**
     * A release with a downward y velocity at or above this value, in the pixels per second that
     * ViewDragHelper reports, counts as an exit.
     */
    public float                 exitVelocity    = 6000;
    /**
     * Set in initView from l.dip2px(context, 48); a release whose top is more than this below
     * rawPos.y also counts as an exit.
     */
    public int                   exitSlop;
    /**
     * Read from the XML attribute and left at 0 when it is absent, in which case the target must
     * be given through setTargetView.
     */
    public int                   targetViewId    = 0;

    public View                  targetView;
    /**
     * Left/top of targetView as laid out; a release settles back here and the drag fraction is
     * measured from its y.
     */
    public Point                 rawPos          = new Point();

    /**
     * Obtained on the first dispatched event, then recycled and set to null on up, cancel and
     * detach, so each gesture starts with a fresh tracker.
     */
    public VelocityTracker       mVelocityTracker;

    /**
     * Raw Y of the last ACTION_DOWN; a move counts as a pull only while the finger is below this
     * point.
     */
    public float                 mDownY;

    /**
     * Optional; without it, a release always settles back and never exits.
     */
    public StatListener          listener;

    private void setRawPosition(View targetView) {
        this.rawPos.x = targetView.getLeft();
        this.rawPos.y = targetView.getTop();
    }

    @Override
    public void computeScroll() {
        // Steps the settle animation started in onViewReleased and requests another frame until
        // continueSettling reports that it is done.
        if (dragHelper.continueSettling(true)) {
            ViewCompat.postInvalidateOnAnimation(this);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        try {
            // While the child is animating back, every event is consumed so that neither the
            // helper nor the children see a new gesture mid-animation.
            if (dragHelper.getViewDragState() == ViewDragHelper.STATE_SETTLING) {
                return true;
            }
            if (mVelocityTracker == null) {
                mVelocityTracker = VelocityTracker.obtain();
            }
            mVelocityTracker.addMovement(ev);
            switch (ev.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    mDownY = ev.getRawY();
                    // Casts the target, so it must implement DraggableItem. The helper only
                    // records the down pointer when scaling is allowed; its return value is
                    // ignored because this class decides routing on each move.
                    if (((DraggableItem) targetView).canScale()) {
                        // noinspection ResultOfMethodCallIgnored
                        dragHelper.shouldInterceptTouchEvent(ev);
                    }
                    break;
                case MotionEvent.ACTION_MOVE:
                    // Units of 1000 give velocity in pixels per second.
                    mVelocityTracker.computeCurrentVelocity(1000);
                    int vThresh = l.dip2px(getContext(), 96);
                    // Example: a fast sideways swipe gives an x speed above the threshold, so this
                    // is false and the move goes to the children, for instance a pager turning
                    // pages.
                    boolean vNessary = Math.abs(mVelocityTracker.getXVelocity()) < vThresh && ev.getRawY() > mDownY;
                    if (dragHelper.getViewDragState() == ViewDragHelper.STATE_DRAGGING) {
                        // Once a drag is under way, every move stays with the helper, even
                        // sideways or upward, so the child can be pulled back without losing the
                        // gesture.
                        vNessary = true;
                    }
                    if (((DraggableItem) targetView).canScale() && vNessary) {
                        // Stops ancestors from intercepting the rest of the gesture while this
                        // layout drags the child.
                        requestDisallowInterceptTouchEvent(true);
                        dragHelper.processTouchEvent(ev);
                        return true;
                    } else {
                        requestDisallowInterceptTouchEvent(false);
                        return super.dispatchTouchEvent(ev);
                    }
                case MotionEvent.ACTION_CANCEL:
                case MotionEvent.ACTION_UP:
                    requestDisallowInterceptTouchEvent(false);
                    // Passing up or cancel to the helper lets it release the captured view, which
                    // runs onViewReleased. cancel() then clears its pointer state.
                    dragHelper.processTouchEvent(ev);
                    dragHelper.cancel();
                    if (mVelocityTracker != null) {
                        mVelocityTracker.recycle();
                        mVelocityTracker = null;
                    }
                    // If the release started a settle, the event is consumed. Otherwise the case
                    // falls through to default and the event is passed to the children.
                    if (dragHelper.getViewDragState() == ViewDragHelper.STATE_SETTLING) {
                        return true;
                    }
                default:

            }

            return super.dispatchTouchEvent(ev);
        } catch (IllegalArgumentException e) {
            // Any IllegalArgumentException raised during dispatch makes this event count as not
            // handled.
            return false;
        }
    }

    public final void initView(Context context, AttributeSet attrs) {
        exitSlop = l.dip2px(context, 48);
        if (null != attrs) {
            // The TypedArray is recycled in finally so it is released even if reading the id
            // throws.
            TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.DragLayout);
            try {
                targetViewId = a.getResourceId(R.styleable.DragLayout_targetView, 0);
            } finally {
                a.recycle();
            }
        }
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The helper and its callback are rebuilt on every attach.
        ViewDragHelper.Callback callback = new ViewDragHelper.Callback() {
            @Override
            public boolean tryCaptureView(View view, int i) {
                // Only the target can be captured, so other children are never dragged.
                return view == targetView;
            }

            @Override
            public int getViewHorizontalDragRange(View child) {
                // A non-zero range on both axes lets the helper treat the child as draggable both
                // horizontally and vertically.
                return 1;
            }

            @Override
            public int getViewVerticalDragRange(View child) {
                return 1;
            }

            @Override
            public int clampViewPositionVertical(View child, int top, int dy) {
                // Neither clamp limits the position, so the child follows the finger in any
                // direction.
                return top;
            }

            public int clampViewPositionHorizontal(View child, int left, int dx) {
                return left;
            }

            public void onViewPositionChanged(View changedView, int left, int top,
                                              int dx, int dy) {
                final float alpha;
                // Drag fraction is the distance below the laid-out top over the space left below
                // it, rounded away from zero to 2 decimals. Example: rawPos.y 100, height 1100,
                // top 350 gives 250/1000 = 0.25.
                BigDecimal b = new BigDecimal((float) (top - rawPos.y) / (getMeasuredHeight() - rawPos.y));
                alpha = b.setScale(2, BigDecimal.ROUND_UP).floatValue();
                StatListener listener = DragLayout.this.listener;
                // A listener returning true takes over the visual change, and no scaling or fading
                // happens here.
                if (listener == null || !listener.onScaleEvent(alpha)) {
                    // Continuing the example, 0.25 gives a zoom of 0.75 and a background alpha of
                    // (int)(0.75*255) = 191. Dragging above the laid-out position gives a negative
                    // fraction, and zoom stays capped at 1.
                    float zoom = (1 - alpha) >= 1 ? 1 : 1 - alpha;
                    targetView.setScaleX(zoom);
                    targetView.setScaleY(zoom);
                    //设置透明度
                    if (getBackground() != null) {
                        // mutate() lets the alpha change apply to this background without touching
                        // other users of the same drawable.
                        getBackground().mutate().setAlpha((int) (zoom * 255));
                    }
                }
            }

            public void onViewReleased(View releasedChild, float xvel, float yvel) {
                if (releasedChild == targetView) {
                    if (listener != null) {
                        // On either exit test, the method returns without settling, so the child
                        // stays where it was released and the listener handles what follows.
                        if (yvel >= exitVelocity) {
                            listener.onDragExit();
                            return;
                        }
                        if (releasedChild.getTop() - rawPos.y > exitSlop) {
                            listener.onDragExit();
                            return;
                        }
                    }
                    // Otherwise the child animates back to its laid-out position, and
                    // computeScroll drives the animation frame by frame.
                    dragHelper.settleCapturedViewAt(rawPos.x, rawPos.y);
                    ViewCompat.postInvalidateOnAnimation(DragLayout.this);
                }
            }
        };
        dragHelper = ViewDragHelper.create(this, callback);
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Releases a tracker left over from a gesture that never got an up or cancel.
        if (mVelocityTracker != null) {
            mVelocityTracker.recycle();
            mVelocityTracker = null;
        }
    }

    @Override
    public void onFinishInflate() {
        super.onFinishInflate();

        // Resolved after inflation so the child exists; rawPos is read here and again after each
        // layout pass.
        if (targetViewId != 0) {
            targetView = findViewById(targetViewId);
            if (targetView == null) {
                throw new IllegalArgumentException("cannot find targetView with id: " + targetViewId);
            }
            setRawPosition(targetView);
        }
    }

    @Override
    public void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (targetView != null) {
            // Layout can move the child, so the settle-back target and the fraction's origin are
            // refreshed after each pass.
            setRawPosition(targetView);
        }
    }

    public DragLayout(Context context) {
        super(context);
        initView(context, null);
    }

    public DragLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context, attrs);
    }

    public DragLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context, attrs);
    }

    public DragLayout setTargetView(View targetView) {
        // instanceof is also false for null, so null is rejected here too.
        if (!(targetView instanceof DraggableItem))
            throw new IllegalArgumentException("view must be not null and implements DraggableItem!");

        boolean isChildIn = false;
        if (getChildCount() != 0) {
            // Only direct children are checked; the first match becomes the target and its current
            // position is recorded. Returns this for chaining.
            for (int i = 0; i < getChildCount(); ++i) {
                isChildIn = getChildAt(i) == targetView;
                if (isChildIn) {
                    this.targetView = targetView;
                    setRawPosition(this.targetView);
                    break;
                }
            }
        }
        if (!isChildIn)
            throw new IllegalStateException("targetView must be child of DragLayout!");
        return this;
    }

    /**
     * Receives drag progress and the exit decision from the drag callback.
     */
    public interface StatListener {
        /**
         * 处理滑动事件，比例（+ 表示下滑，- 表示上滑）
         *
         * @param fraction 比例
         * @return 如果拦截，则不进行缩放
         */
        boolean onScaleEvent(float fraction);

        /**
         * Called on release when the downward speed reaches exitVelocity or the drop exceeds
         * exitSlop.
         */
        void onDragExit();
    }
}
