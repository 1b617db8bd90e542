// Stand-in for Google App Indexing (com.google.android.gms.appindexing): the API entry and an in-process index.
package com.google.android.gms.appindexing;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

import java.util.ArrayList;
import java.util.List;

public final class AppIndex {
    public static final Api API = new Api("AppIndex.API");

    private static final List<Action> ACTIVE = new ArrayList<>();

    /** Keeps the actions that were started and not yet ended, as the on-device index would. */
    public static final AppIndexApi AppIndexApi = new AppIndexApi() {
        @Override
        public PendingResult<Status> start(GoogleApiClient client, Action action) {
            synchronized (ACTIVE) {
                ACTIVE.add(action);
            }
            return new PendingResult<>(new Status(CommonStatusCodes.SUCCESS));
        }

        @Override
        public PendingResult<Status> end(GoogleApiClient client, Action action) {
            synchronized (ACTIVE) {
                ACTIVE.remove(action);
            }
            return new PendingResult<>(new Status(CommonStatusCodes.SUCCESS));
        }
    };

    private AppIndex() {
    }
}
