/*
 * A horizontal scroll view that lays out a row of panels sized by the caller after the first
 * layout pass, then scrolls to a chosen panel. initViews adds the views, still invisible, to the
 * first child and registers a one-shot global-layout listener. When the listener fires, it removes
 * the panels, asks the SizeCallback for each panel's width and height from the scroll view's
 * measured size, and adds them again with those sizes. It then posts a scroll by the summed width
 * of the panels before the target. The view itself never handles touch events.
 */
package com.dorvitra.mobile.activities;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.HorizontalScrollView;

public class MyHorizontalScrollView extends HorizontalScrollView {


    public MyHorizontalScrollView(Context context, AttributeSet attrs,
                                  int defStyle) {
        super(context, attrs, defStyle);
        init(context);

    }

    public MyHorizontalScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public MyHorizontalScrollView(Context context) {
        super(context);
        init(context);
    }

    /**
     * Called from all three constructors, so every way of creating the view turns off the fading
     * edges in both directions.
     */
    void init(Context context) {

        setHorizontalFadingEdgeEnabled(false);
        setVerticalFadingEdgeEnabled(false);

    }

    /**
     * onGlobalLayout is called once before any sizing. getViewSize must write the width of panel
     * idx into dims[0] and its height into dims[1]; w and h are the scroll view's measured size.
     */
    public interface SizeCallback {
        public void getViewSize(int idx, int w, int h, int[] dims);
        public void onGlobalLayout();
    }

    /**
     * The first child must be a ViewGroup. The views must not already have a parent, since addView
     * throws IllegalStateException for a view that is attached elsewhere.
     */
    public void initViews(View[] views, int scrollToViewIdx, SizeCallback sizeCallback) {

        ViewGroup parent = (ViewGroup) getChildAt(0);

        for(int i=0;i<views.length;i++) {
            views[i].setVisibility(View.INVISIBLE);   // Hide (but not gone....) while we init. onGlobalLayout runs before draw()
            parent.addView(views[i]);
        }

        ViewTreeObserver vto = getViewTreeObserver();
        MyOnGlobalLayoutListener list = new MyOnGlobalLayoutListener(parent, views, scrollToViewIdx, sizeCallback);
        vto.addOnGlobalLayoutListener(list);
    }

    class MyOnGlobalLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {

        ViewGroup parent;
        View[] children;
        int scrollToViewIdx;
        int scrollToViewPos = 0;
        SizeCallback sizeCallback;

        public MyOnGlobalLayoutListener(ViewGroup parent, View[] children, int scrollToViewIdx, SizeCallback sizeCallback) {
            this.parent = parent;
            this.children = children;
            this.scrollToViewIdx = scrollToViewIdx;
            this.sizeCallback = sizeCallback;
        }

        @Override
        public void onGlobalLayout() {
            final HorizontalScrollView thisObject = MyHorizontalScrollView.this;
            // Removed first so the rebuild runs only once. Adding the children again triggers
            // another layout, and without this the listener would fire and rebuild over and over.
            thisObject.getViewTreeObserver().removeGlobalOnLayoutListener(this);

            sizeCallback.onGlobalLayout();      // Allow user to set stuff up...
            // Assumes the panels are the parent's first children, which holds when the parent was
            // empty before initViews added them.
            parent.removeViewsInLayout(0, children.length);
            int w = thisObject.getMeasuredWidth();
            int h = thisObject.getMeasuredHeight();
            int[] dims = new int[2];

            scrollToViewPos = 0;
            for(int i=0;i<children.length;i++) {
                sizeCallback.getViewSize(i, w, h, dims);
                children[i].setVisibility(View.VISIBLE); // Allow sizeCallback with setVisibility() to work as expected. ie. take effect immediately

                parent.addView(children[i], dims[0], dims[1]);

                // Only panels before the target count toward the offset. For widths 300, 300, 200
                // and scrollToViewIdx 2, scrollToViewPos becomes 600.
                if(i<scrollToViewIdx) {
                    scrollToViewPos += dims[0];
                }
            }

            // Posted rather than run at once so the scroll happens after the resized children are
            // laid out; scrolling now would be clamped to the old content width.
            Handler h_ = new Handler();
            Runnable r = new Runnable() {
                @Override
                public void run() {
                    thisObject.scrollBy(scrollToViewPos,0);
                }
            };
            h_.post(r);

        }

    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Do not intercept touch events. Let the child scroll view handle the scrolling instead.
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Do not intercept touch events. Let the child scroll view handle the scrolling instead.
        return false;
    }
}
