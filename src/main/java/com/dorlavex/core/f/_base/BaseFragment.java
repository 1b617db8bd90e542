/*
 * On every resume, reports the fragment's runtime class simple name to MyApplication as the
 * current screen name, computing the name once and caching it.
 */
package com.dorlavex.core.f._base;

import android.app.Application;
import android.app.Fragment;

import com.dorlavex.core.MyApplication;

public class BaseFragment extends Fragment {

    private String screenNameTag;

    @Override
    public void onResume() {
        super.onResume();

        if (screenNameTag == null) {
            screenNameTag = this.getClass().getSimpleName();
        }

        Application application = this.getActivity().getApplication();
        ((MyApplication)application).setScreenName(screenNameTag);
    }
}
