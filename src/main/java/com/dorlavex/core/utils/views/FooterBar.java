/*
 * A LinearLayout whose class annotation makes FooterBarBehavior its default CoordinatorLayout
 * behavior, so inside a CoordinatorLayout it follows the app bar without any layout_behavior
 * attribute. Every constructor only passes its arguments through to LinearLayout.
 */
package com.dorlavex.core.utils.views;

import android.annotation.TargetApi;
import android.content.Context;
import android.support.design.widget.CoordinatorLayout;
import android.util.AttributeSet;
import android.widget.LinearLayout;

@CoordinatorLayout.DefaultBehavior(FooterBarBehavior.class)
public class FooterBar extends LinearLayout {

    public FooterBar(Context context) {
        super(context);
    }

    public FooterBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FooterBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * This four-argument LinearLayout constructor exists only from Lollipop on.
     */
    @TargetApi(android.os.Build.VERSION_CODES.LOLLIPOP)
    public FooterBar(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

}
