/*
 * Runs as a started and bindable service that waits for the route content provider to signal
 * readiness, then for the search-suggestion data. startServices registers a one-shot observer on
 * the route URI and then queries that URI. The observer's first change reports COPY_SUCCESS and
 * calls prepareMasterSearchData. That method checks for the database file and either schedules the
 * suggestion step or reports false. Every listener call happens inside an observer's onChange,
 * which runs on the shared handler.
 */
package com.dorlavex.core.services;

import android.app.Service;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.support.annotation.Nullable;

import com.dorlavex.core.R;
import com.dorlavex.core.utils.helpers.ContentUriHelper;

import java.io.File;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class DbPreparationService extends Service {
    private IBinder mBinder = new LocalBinder();
    /**
     * Null until a bound client calls setListener; every callback checks for null, so a result
     * reached before binding is dropped, not queued.
     */
    private DbStatusListener dbStatusListener;

    /**
     * Built with the looper of the thread that constructs the service, which is the main thread
     * for an Android service, so both observers deliver onChange there.
     */
    Handler handler = new Handler();

    public void setListener(DbStatusListener dbStatusListener) {
        this.dbStatusListener = dbStatusListener;
    }

    /**
     * Within this class only COPY_SUCCESS is ever sent.
     */
    public enum CopyStatus {
        COPY_SUCCESS,
        COPY_FAILED
    }

    public interface DbStatusListener {
        void onDbReady(CopyStatus status);
        /**
         * Receives true after the suggestion URI reports a change, and false when the database
         * file is missing.
         */
        void onSuggestionEntriesReady(boolean indexed);
    }

    /**
     * Allows the Activity access to public methods
     * of this service
     */
    public class LocalBinder extends Binder {
        public DbPreparationService getService() {
            return DbPreparationService.this;
        }
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // The same binder is returned to every client, which casts it to LocalBinder and calls
        // getService to reach setListener.
        return mBinder;
    }

    @Override
    public int onStartCommand(final Intent intent, int flags, final int startId) {
        // Each start command registers another route observer; START_STICKY asks the system to
        // recreate the service if it is killed.
        startServices();
        return START_STICKY;
    }

    public void startServices() {
        final Uri routeUri = ContentUriHelper.getRouteUri(getApplicationContext());
        getContentResolver().registerContentObserver(routeUri, false, new ContentObserver(handler) {
            @Override
            public boolean deliverSelfNotifications() {
                // Returning true lets a change whose origin is this observer still reach onChange.
                return true;
            }

            @Override
            public void onChange(boolean selfChange, Uri uri) {
                if (dbStatusListener != null) {
                    dbStatusListener.onDbReady(CopyStatus.COPY_SUCCESS);
                }
                prepareMasterSearchData();
                // Unregistering inside onChange makes the observer one-shot, so later route
                // changes do not rerun preparation.
                getContentResolver().unregisterContentObserver(this);
            }
        });
        // The observer is registered before the query so a notification raised while the provider
        // handles it is not missed; the cursor is closed at once because only the observer's
        // callback carries the result.
        final Cursor routes = getContentResolver().query(routeUri, null, null, null, null);
        if (routes != null) {
            routes.close();
        }
    }

    private void prepareMasterSearchData() {
        // Only the presence of the file named by R.string.dbName is tested, not its contents.
        File dbExist = getDatabasePath(getString(R.string.dbName));
        if (dbExist.exists()) {
            createOtherTablesAsync(getApplicationContext());
        } else if (dbStatusListener != null) {
            dbStatusListener.onSuggestionEntriesReady(false);
        }
    }

    private void createOtherTablesAsync(final Context context) {
        Runnable fun = new Runnable() {
            @Override
            public void run() {
                final Uri suggestionUri = ContentUriHelper.getSearchSuggestionUri(context);
                // This registration runs on the executor thread, but onChange is still posted to
                // the main-thread handler.
                getContentResolver().registerContentObserver(suggestionUri, false, new ContentObserver(handler) {
                    @Override
                    public boolean deliverSelfNotifications() {
                        return true;
                    }

                    @Override
                    public void onChange(boolean selfChange, Uri uri) {
                        if (dbStatusListener != null) {
                            dbStatusListener.onSuggestionEntriesReady(true);
                        }
                        getContentResolver().unregisterContentObserver(this);
                    }
                });
                // An empty ContentValues is inserted and the returned URI is ignored; completion
                // is reported only through the observer above.
                getContentResolver().insert(suggestionUri, new ContentValues());
            }
        };

        // The task runs after a 2000 ms delay on a new single-thread executor created on every
        // call; shutdown lets that delayed task still run, then ends the executor's thread.
        ScheduledExecutorService sched = Executors.newSingleThreadScheduledExecutor();
        sched.schedule(fun, 2000, TimeUnit.MILLISECONDS);
        sched.shutdown();
    }

}
