package com.belbenex.moonworx.daily;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * A ViewPager that does not page on swipes: the tab buttons switch the pages, and the biorhythm
 * curves take the sideways drags.
 */
public class MW_ViewPager extends ViewPager {

    public MW_ViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // Never intercepts, so child views such as the curves receive every drag.
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Consumes nothing, so a swipe on the pager itself never turns the page.
        return false;
    }
}
