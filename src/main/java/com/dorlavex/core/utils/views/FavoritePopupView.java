/*
 * Shows a fixed-size popup of six color radio buttons that sets the background color of a
 * SavedItem. The constructor inflates the layout, configures the PopupWindow, and checks the radio
 * whose background color matches the item; only then does it attach the selection listener.
 * Picking a color writes it into the item, passes the item to the listener and dismisses the
 * popup. Callers display it with show or showAsDropDown; dismissIfPossible and isShowing both
 * tolerate a null window.
 */
package com.dorlavex.core.utils.views;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.dorlavex.core.R;
import com.dorlavex.core.models.SavedItem;
import com.dorlavex.core.utils.helpers.BitmapHelper;

public class FavoritePopupView {

    private PopupWindow favoriteItemPopupWindow;
    /**
     * Held by reference and changed in place when a color is picked, so the caller's own object
     * already carries the new color when the callback runs.
     */
    private SavedItem mSavedItem;

    private FavoritePopupViewListener mFavoritePopupViewListener;

    public interface FavoritePopupViewListener {
        public void onUpdatedSaveItem(SavedItem savedItem);
    }

    public FavoritePopupView(Context context, SavedItem savedItem, FavoritePopupViewListener listener) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View popupView = inflater.inflate(R.layout.favorite_popup_window_layout, new LinearLayout(context), false);
        mSavedItem = savedItem;
        mFavoritePopupViewListener = listener;

        // The sizes are given in dp and converted through BitmapHelper, because PopupWindow takes
        // its width and height in pixels.
        int width = BitmapHelper.dpToPx(context, 320);
        int height = BitmapHelper.dpToPx(context, 170);
        favoriteItemPopupWindow = new PopupWindow(popupView, width, height);
        // The background is transparent, so only the inflated layout's own drawing shows around
        // the content.
        favoriteItemPopupWindow.setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        favoriteItemPopupWindow.setOutsideTouchable(true);
        // ACTION_OUTSIDE only arrives because the window is outside-touchable. It is consumed
        // after dismissing. Every other event returns false, so the radios inside still receive
        // their touches.
        favoriteItemPopupWindow.setTouchInterceptor(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                if (motionEvent.getAction() == MotionEvent.ACTION_OUTSIDE) {
                    FavoritePopupView.this.dismissIfPossible();
                    view.performClick();
                    return true;
                }
                return false;
            }
        });
        favoriteItemPopupWindow.setFocusable(true);

        // Must run after mSavedItem is assigned, because it reads the item's current
        // backgroundColor.
        initRadios(popupView);
    }

    public void showAsDropDown(View viewToAnchorTo) {
        favoriteItemPopupWindow.showAsDropDown(viewToAnchorTo);
    }

    public void show(View parent) {
        favoriteItemPopupWindow.showAtLocation(parent, Gravity.CENTER, 0, 0);
    }

    /**
     * Each button's background must be a ColorDrawable, or the cast throws ClassCastException. If
     * no button's color equals the item's color, none is checked.
     */
    private void initRadios(View view) {
        RadioButton radioButton[] = {
                view.findViewById(R.id.option_color_0),
                view.findViewById(R.id.option_color_1),
                view.findViewById(R.id.option_color_2),
                view.findViewById(R.id.option_color_3),
                view.findViewById(R.id.option_color_4),
                view.findViewById(R.id.option_color_5)
        };

        RadioGroup radioGroup = view.findViewById(R.id.color_container);

        for (RadioButton button : radioButton) {
            int color = ((ColorDrawable) button.getBackground()).getColor();
            if (mSavedItem.backgroundColor == color) {
                button.setChecked(true);
            } else {
                button.setChecked(false);
            }
        }

        // The listener is attached only after the initial checks. Setting the checked state above
        // therefore does not notify the caller or close the popup.
        radioGroup.setOnCheckedChangeListener(onColorSelectedListener);
    }

    /**
     * The checked id is mapped back to its button, and that button's background color becomes the
     * item's color. An id outside the six options leaves the color unchanged, but the listener is
     * still called and the popup still closes.
     */
    private RadioGroup.OnCheckedChangeListener onColorSelectedListener = new RadioGroup.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {
            RadioButton radioButton = null;

            if (checkedId == R.id.option_color_0) {
                radioButton = group.findViewById(R.id.option_color_0);
            } else if (checkedId == R.id.option_color_1) {
                radioButton = group.findViewById(R.id.option_color_1);
            } else if (checkedId == R.id.option_color_2) {
                radioButton = group.findViewById(R.id.option_color_2);
            } else if (checkedId == R.id.option_color_3) {
                radioButton = group.findViewById(R.id.option_color_3);
            } else if (checkedId == R.id.option_color_4) {
                radioButton = group.findViewById(R.id.option_color_4);
            } else if (checkedId == R.id.option_color_5) {
                radioButton = group.findViewById(R.id.option_color_5);
            }

            ColorDrawable drawable = (ColorDrawable) (radioButton != null ? radioButton.getBackground() : null);
            if (drawable != null) {
                int color = drawable.getColor();
                mSavedItem.backgroundColor = color;
            }

            // Called on every selection, whether or not the color changed. The listener passed to
            // the constructor must be non-null here.
            mFavoritePopupViewListener.onUpdatedSaveItem(mSavedItem);

            dismissIfPossible();
        }
    };

    /**
     * Shared by the outside-touch handler and the color selection. It does nothing when the window
     * is absent or already hidden, so repeated calls are harmless.
     */
    public void dismissIfPossible() {
        if (favoriteItemPopupWindow != null) {
            if (favoriteItemPopupWindow.isShowing()) {
                favoriteItemPopupWindow.dismiss();
            }
        }
    }

    public boolean isShowing() {
        if (favoriteItemPopupWindow == null) {
            return false;
        } else {
            return favoriteItemPopupWindow.isShowing();
        }
    }
}
