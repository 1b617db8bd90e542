/*
 * A touch listener that mirrors a child's touches onto a parent ViewGroup, so the group's pressed
 * state and ripple hotspot follow the finger. setViewGroup must be called before any touch
 * arrives, and it returns this so it can be chained when installing the listener. onTouch returns
 * false, so the touched view still handles the event itself.
 */
package com.dorlavex.core.utils.views;

import android.os.Build;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

public class RippleForegroundListener  implements View.OnTouchListener {

    ViewGroup viewGroup;

    public RippleForegroundListener setViewGroup(ViewGroup viewGroup) {
        this.viewGroup = viewGroup;
        return this;
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        // Event coordinates are relative to the touched view. Adding its left and top converts
        // them into the parent's space, assuming the view is a direct child. Example: x = 10 in a
        // view whose left is 40 gives 50.
        float x = event.getX() + view.getLeft();
        float y = event.getY() + view.getTop();

        // drawableHotspotChanged is only available from Lollipop on.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            viewGroup.drawableHotspotChanged(x, y);
        }

        switch (event.getActionMasked())
        {
            // when the user touches the item
            case MotionEvent.ACTION_DOWN:
                viewGroup.setPressed(true);
                break;

            // when the touch is released
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                viewGroup.setPressed(false);
                break;
        }

        return false;
    }
}
