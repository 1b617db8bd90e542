/*
 * Moves a LinearLayout vertically whenever a sibling AppBarLayout changes position.
 * CoordinatorLayout asks layoutDependsOn which siblings matter, then calls onDependentViewChanged
 * each time one of them moves. That method offsets the child by the app bar's upward shift plus
 * the status bar height, scaled by 1.5.
 */
package com.dorlavex.core.utils.views;

import android.content.Context;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CoordinatorLayout;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.dorlavex.core.utils.L;

public class FooterBarBehavior extends CoordinatorLayout.Behavior<LinearLayout> {

    /**
     * Zero until the first dependency change, then cached so the resource lookup runs once.
     */
    private int statusBarHeight;

    public FooterBarBehavior() {
    }

    public FooterBarBehavior(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean layoutDependsOn(CoordinatorLayout parent, LinearLayout child, View dependency) {
        return dependency instanceof AppBarLayout;
    }

    @Override
    public boolean onDependentViewChanged(CoordinatorLayout parent, LinearLayout child, View dependency) {
        if (statusBarHeight <= 0)
            statusBarHeight = getStatusBarHeight(dependency.getContext());

        // Example: with the app bar top at -100 px and a status bar of 50 px, the offset is (100 +
        // 50) * 1.5 = 225 px down. With the app bar fully shown (top 0), the child still sits 75
        // px down.
        float translationY = (dependency.getTop() * -1 + statusBarHeight) * 1.5f;

        child.setTranslationY((int) translationY);
        return true;
    }

    private int getStatusBarHeight(Context context) {
        int result = 50; // fallback height in pixels when the system dimension is missing

        try {
            // getIdentifier returns 0 when the dimension does not exist, which leaves the 50 px
            // fallback in place.
            int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
            if (resourceId > 0) {
                result = context.getResources().getDimensionPixelSize(resourceId);
            }
        } catch (Exception e) {
            L.printStackTrace(e);
        }
        return result;
    }

}
