/*
 * A ViewPager whose swiping can be switched off through one static flag shared by every instance.
 * When the flag is false, both touch handlers return false, so the pager neither intercepts nor
 * handles touches. Creating any new pager sets the flag back to true for all of them.
 */
package com.dalrotix.ethiopiacall.main.utils;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class SplViewPager extends ViewPager {
    public static boolean isEnabled;

    public SplViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        isEnabled = true;
    }


    public static void setPageingEnabled(boolean bool) {
        isEnabled = bool;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (isEnabled) {
            return super.onTouchEvent(ev);
        }
        return false;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (isEnabled) {
            return super.onInterceptTouchEvent(ev);

        }
        return false;
    }

}
