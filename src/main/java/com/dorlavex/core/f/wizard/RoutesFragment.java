/*
 * Shows every route from the routes content URI in a RecyclerView and narrows the list as the user
 * types into a filter field. All loading goes through one CursorLoader id. onResume calls
 * initLoader with no selection, each text change calls restartLoader with a LIKE selection, and
 * onLoadFinished swaps the cursor into RoutesAdapter, attaches the adapter on the first result and
 * hides the progress bar. Row and icon taps arrive through RoutesAdapter.RouteListRowListener, are
 * logged to Firebase Analytics, and are forwarded to the host activity when it implements
 * RoutesListFragmentListener. onCreate must run before onCreateView, since setupView uses the
 * context and action bar callback that onCreate stores.
 */
package com.dorlavex.core.f.wizard;

import android.app.Fragment;
import android.app.LoaderManager;
import android.content.Context;
import android.content.CursorLoader;
import android.content.Loader;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ProgressBar;

import com.dorlavex.core.MyApplication;
import com.dorlavex.core.R;
import com.dorlavex.core.f._base.ActionBarCallback;
import com.dorlavex.core.f._base.BundleBuilder;
import com.dorlavex.core.f.shared.KeyboardStyleAlertDialog;
import com.dorlavex.core.utils.firebase.FirebaseAnalyticsHelper;
import com.dorlavex.core.utils.helpers.ContentUriHelper;
import com.dorlavex.core.utils.helpers.SharedPreferenceHelper;

public class RoutesFragment extends Fragment implements RoutesAdapter.RouteListRowListener {

    public static final String TAG = RoutesFragment.class.getName();
    /**
     * The host activity, set in onCreate. It serves as the Context for the adapter, the layout
     * manager, the loader and the content URI.
     */
    public Context mContext;

    /**
     * Used by the unfiltered load in onResume and by the filter, so onResume gets back the latest
     * result instead of a cursor the adapter has closed.
     */
    private static final int LOADER_ID = 551375;

    RecyclerView recyclerView;

    /**
     * Columns requested by every load. RoutesAdapter looks up title, tag, _id and shortTitle by
     * these same names.
     */
    String[] projection = {
            "_id",
            "title",
            "tag",
            "shortTitle"
    };

    private RoutesAdapter routesAdapter;
    private ProgressBar loadingView;

    private EditText mFilterEditText;
    ImageButton mSettingsButton;

    /**
     * The arguments bundle is empty, and nothing in this class reads it.
     */
    public static RoutesFragment newInstance() {
        RoutesFragment fragment = new RoutesFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * showProgress hides the list and hideProgress shows it. Both do nothing until onCreateView
     * has found the progress bar, so calls made earlier in the lifecycle have no effect.
     */
    void showProgress() {
        if (loadingView != null) {
            loadingView.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
        }
    }

    void hideProgress() {
        if (loadingView != null) {
            loadingView.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Logs the tap for any host, then forwards the tag only if the activity implements
     * RoutesListFragmentListener.
     */
    @Override
    public void routePathImageClicked(String routeTag) {
        FirebaseAnalyticsHelper.logEvent(getActivity().getApplicationContext(), "wiz_routelist_click_routepath", new BundleBuilder()
        .putString("route_tag", routeTag)
        .create());
        if (getActivity() instanceof RoutesListFragmentListener) {
            ((RoutesListFragmentListener) getActivity()).onRoutePathImageSelected(routeTag);
        }
    }

    /**
     * Unlike the icon tap, this event is logged only when a host listener exists, and only after
     * that listener has been called.
     */
    @Override
    public void routeSelected(String routeTag, View routeNameTextView) {
        if (getActivity() instanceof RoutesListFragmentListener) {
            ((RoutesListFragmentListener) getActivity()).onRouteSelected(routeTag, routeNameTextView);
            FirebaseAnalyticsHelper.logEvent(getActivity().getApplicationContext(), "wiz_routelist_click_a_route", new BundleBuilder()
            .putString("route_tag", routeTag)
            .create());
        }
    }

    /**
     * Host activities implement this to receive the chosen route's tag; onRouteSelected also gets
     * the tapped row view.
     */
    public interface RoutesListFragmentListener {
        void onRouteSelected(String routeTag, View routeNameTextView);

        void onRoutePathImageSelected(String routeTag);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The activity is captured before any view exists. setHasOptionsMenu makes the activity
        // call this fragment's options-menu callbacks.
        mContext = getActivity();
        setHasOptionsMenu(true);
        if (getActivity() instanceof ActionBarCallback) {
            this.actionbarCallback = (ActionBarCallback) getActivity();
        }
    }

    /**
     * Reads the saved keyboard preference on each call, so the dialog callback can reapply it.
     * NUMBER_STYLE gives a numeric keypad, and every other style gives a text keyboard.
     */
    private void updateKeyboardStyleOption(EditText editText) {
        KeyboardStyleAlertDialog.KeyboardStyle style = SharedPreferenceHelper.getRouteFilterKeyboardType(getActivity());
        switch (style) {
            case NUMBER_STYLE:
                editText.setInputType(InputType.TYPE_CLASS_NUMBER);
                break;
            case FULL_KEYBOARD_STYLE:
                editText.setInputType(InputType.TYPE_CLASS_TEXT);
                break;
            default:
                editText.setInputType(InputType.TYPE_CLASS_TEXT);
                break;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.layout_routes_fragment, container, false);

        recyclerView = v.findViewById(R.id.routesRecyclerView);

        loadingView = v.findViewById(R.id.loadingProgressBar);

        mFilterEditText = v.findViewById(R.id.editTextFilterRoutesListView);

        mSettingsButton = v.findViewById(R.id.keyboardSetting);

        // Logged every time the view is created.
        FirebaseAnalyticsHelper.logEvent(getActivity().getApplicationContext(), "wiz_routelist_entered", null);

        setupView(savedInstanceState);

        return v;
    }

    /**
     * Configures the list and the filter for a freshly inflated view. It runs once per
     * onCreateView and reuses the adapter if this fragment instance already made one, so that
     * adapter outlives the view.
     */
    public void setupView(Bundle savedInstanceState) {
        recyclerView.setNestedScrollingEnabled(false);
        // Fixed size tells RecyclerView that changes to its content don't alter its own size. Up
        // to 20 off-screen rows are kept bound before they are recycled.
        recyclerView.setHasFixedSize(true);
        recyclerView.setItemViewCacheSize(20);
        recyclerView.setDrawingCacheEnabled(true);
        recyclerView.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        LinearLayoutManager layoutManager = new LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);

        DividerItemDecoration decor = new DividerItemDecoration(mContext, layoutManager.getOrientation());
        recyclerView.addItemDecoration(decor);

        if (routesAdapter == null) {
            routesAdapter = new RoutesAdapter(mContext, this);
            // Must be set before setAdapter, which first happens in onLoadFinished. Once the
            // adapter has observers it can no longer be changed, so a kept adapter keeps it. Ids
            // are each row's _id.
            routesAdapter.setHasStableIds(true);
        }

        mFilterEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence cs, int start, int count, int after) {       //Method Stub
            }

            @Override
            public void onTextChanged(CharSequence cs, int start, int before, int count) {          //Method Stub
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // An empty field builds no selection, which reloads every route.
                String sqlSelection = null;
                // Example: typing 12 builds title LIKE '%12%'. Typing O'Hare builds title LIKE
                // '%O''Hare%', so the quote stays inside the SQL literal.
                if (editable.length() > 0) {
                    String inputText = editable.toString();
                    inputText = inputText.replace("'", "''");
                    sqlSelection = "title" + " LIKE " + "'%" + inputText + "%'";
                }
                Bundle loaderArgs = new Bundle();
                loaderArgs.putString("selection", sqlSelection);
                // Progress is shown here and hidden again in onLoadFinished.
                showProgress();
                // Restarting the loader drops any earlier load, so only the latest text's
                // result reaches onLoadFinished.
                getLoaderManager().restartLoader(LOADER_ID, loaderArgs, loaderCallBack);
            }
        });

        // The keyboard style is applied once at setup and again whenever the dialog reports a
        // style change.
        updateKeyboardStyleOption(mFilterEditText);

        mSettingsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                KeyboardStyleAlertDialog dialog = new KeyboardStyleAlertDialog(getActivity(), new KeyboardStyleAlertDialog.KeyboardStyleChangedListener() {
                    @Override
                    public void onKeyboardStyleChanged() {
                        updateKeyboardStyleOption(mFilterEditText);
                    }
                });
                dialog.getDialog().show();
            }
        });

        if (actionbarCallback != null) {
            actionbarCallback.setActionBarTitle("Choose Route");
        }

        // The cast requires the application object to be a MyApplication.
        MyApplication application = (MyApplication) getActivity().getApplication();
        application.setScreenName(this.getClass().getSimpleName());
    }

    /**
     * Shared by the unfiltered onResume load and every filtered restart, since all of them use
     * LOADER_ID.
     */
    private LoaderManager.LoaderCallbacks<Cursor> loaderCallBack = new LoaderManager.LoaderCallbacks<Cursor>() {

        @Override
        public Loader<Cursor> onCreateLoader(int id, Bundle args) {
            // initLoader passes null args, so onResume's first load has no selection and returns
            // every route. Rows always come back ordered by _id ascending.
            String selection = null;
            if (args != null) {
                selection = args.getString("selection", null);
            }

            Uri routeURL = ContentUriHelper.getRouteUri(mContext);

            return new CursorLoader(mContext, routeURL, projection, selection, null, "_id ASC");
        }

        @Override
        public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
            // Swapping first means the adapter already holds the cursor when it is attached.
            // setAdapter runs only on the first result, because the same adapter stays attached
            // afterwards.
            routesAdapter.swapCursor(cursor);
            if (recyclerView.getAdapter() == null) {
                recyclerView.setAdapter(routesAdapter);
            }
            hideProgress();
            // Set again here because hideProgress does nothing when loadingView was not found, and
            // the list must still appear.
            recyclerView.setVisibility(View.VISIBLE);
        }

        @Override
        public void onLoaderReset(Loader<Cursor> loader) {
            // RoutesAdapter ignores a null cursor, so the rows it already holds stay in place.
            routesAdapter.swapCursor(null);
        }
    };

    /**
     * Set in onCreate only when the host implements ActionBarCallback; setupView skips the title
     * when it is null.
     */
    private ActionBarCallback actionbarCallback;
    @Override
    public void onResume() {
        super.onResume();

        // Turns off LoaderManager's debug logging.
        LoaderManager.enableDebugLogging(false);
        showProgress();
        // If the loader already exists, initLoader keeps it and its args and redelivers its last
        // result instead of starting a new load. Only the first call creates the loader with no
        // selection.
        getLoaderManager().initLoader(LOADER_ID, null, loaderCallBack);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

}
