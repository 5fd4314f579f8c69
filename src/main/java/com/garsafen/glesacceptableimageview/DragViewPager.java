/*
 * A pager that accepts only a DraggableAdapter and reports, as a DraggableItem, whether a
 * surrounding drag may start. canScale() combines the primary page's own answer with the pager's
 * scroll state. Both constructors install a page-change listener that keeps currentState in step
 * with scrolling, so a page swipe in progress blocks the drag.
 */
package com.garsafen.glesacceptableimageview;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

public class DragViewPager extends ViewPager
        implements DraggableItem {

    /**
     * Last scroll state reported by the pager's listener; SCROLL_STATE_DRAGGING means the user is
     * swiping pages.
     */
    public int currentState = SCROLL_STATE_IDLE;

    /**
     * 允许设置PagerAdapter，只允许DraggableAdapter及其子类
     *
     * @param adapter adapter
     */
    @Override
    public void setAdapter(PagerAdapter adapter) {
        // The instanceof test already rejects null; any other adapter type throws.
        if (adapter == null || !(adapter instanceof DraggableAdapter)) {
            throw new IllegalArgumentException("adapter is null or not extends DraggableAdapter!");
        }
        super.setAdapter(adapter);
    }

    @SuppressWarnings({"unchecked", "ConstantConditions"})
    @Override
    public DraggableAdapter getAdapter() {
        return (DraggableAdapter) super.getAdapter();
    }

    @Override
    public boolean canScale() {
        // Delegates to the view the adapter last marked as primary, which must implement
        // DraggableItem. A sideways page drag always blocks scaling.
        return ((DraggableItem) getAdapter().currentView).canScale()
                && currentState != SCROLL_STATE_DRAGGING;
    }

    public DragViewPager(Context context) {
        super(context);
        // Only the scroll state is tracked; the other callbacks are left empty.
        addOnPageChangeListener(new OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {

            }

            @Override
            public void onPageSelected(int i) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {
                currentState = state;
            }
        });
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }

    public DragViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        addOnPageChangeListener(new OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {

            }

            @Override
            public void onPageSelected(int i) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {
                currentState = state;
            }
        });
    }
}
