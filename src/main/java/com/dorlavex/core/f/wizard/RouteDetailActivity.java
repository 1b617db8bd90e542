/*
 * Shows live arrival predictions and a map for one route, direction and stop, and lets the user
 * favorite, share, invite to, and set reminders for that combination. Tags come from saved state
 * or the launch intent, are resolved into Route, Direction and Stop objects through
 * MyContentHelper, and then setupView builds the title, the route badge and the map and prediction
 * fragments. A 15-second refresh loop runs through an alarm broadcast: onPredictionsPostExecute
 * schedules the alarm, and the registered receiver reloads predictions and vehicle markers. The
 * three model fields and agencyTag are shared by every callback. App indexing is started in
 * onStart and ended in onStop.
 */
package com.dorlavex.core.f.wizard;

import android.annotation.SuppressLint;
import android.app.AlarmManager;
import android.app.Fragment;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.v4.app.NavUtils;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.ShareActionProvider;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.appindexing.Action;
import com.google.android.gms.appindexing.AppIndex;
import com.google.android.gms.appinvite.AppInviteInvitation;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.GoogleMapOptions;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.dorlavex.core.R;
import com.dorlavex.core.deeplink.AppIndexUriHelper;
import com.dorlavex.core.f._base.BaseActivity;
import com.dorlavex.core.f._base.BundleBuilder;
import com.dorlavex.core.f.reminder.Reminder;
import com.dorlavex.core.f.reminder.ReminderOptionsDialogFragment;
import com.dorlavex.core.f.reminder.ReminderService;
import com.dorlavex.core.f.shared.asynctasks.LoadVehicleLocationsHelper;
import com.dorlavex.core.f.shared.prediction.PredictionFragment;
import com.dorlavex.core.models.Direction;
import com.dorlavex.core.models.RecentItem;
import com.dorlavex.core.models.Route;
import com.dorlavex.core.models.SavedItem;
import com.dorlavex.core.models.Stop;
import com.dorlavex.core.utils.L;
import com.dorlavex.core.utils.firebase.FirebaseAnalyticsHelper;
import com.dorlavex.core.utils.helpers.BitmapHelper;
import com.dorlavex.core.utils.helpers.IntentHelper;
import com.dorlavex.core.utils.helpers.MyContentHelper;
import com.dorlavex.core.utils.helpers.SharedPreferenceHelper;

import java.io.UnsupportedEncodingException;
import java.util.List;
import java.util.Locale;

import org.jetbrains.annotations.NotNull;

public class RouteDetailActivity extends BaseActivity
  implements PredictionFragment.PredictionFragmentListener
{
  public final String TAG = RouteDetailActivity.class.getSimpleName();
  /**
   * Fragment tags. initOrReloadMapFragment and initOrReloadPredictionFragment look fragments up by
   * the same literal strings, so a rename must change both places.
   */
  private static final String TAG_FRAGMENT_MAP = "MyMapFragment";
  private static final String TAG_FRAGMENT_PREDICTIONS = "PredictionFragment";
  /**
   * Request code for the refresh PendingIntent. Together with the action intent it identifies one
   * alarm, so rescheduling replaces the pending alarm instead of adding a second one.
   */
  private static final int BROADCAST_REQUESTCODE = 33213;

  private ImageButton mMapMaximize;
  private ImageView imageViewRoute;
  private TextView tvTitle;
  private Stop mStop;
  private Route mRoute;
  private Direction mDirection;
  private String agencyTag;
  /**
   * Created lazily on the first map-ready callback and reused afterwards, so it stays bound to the
   * map, agency and route tags from that first call.
   */
  private LoadVehicleLocationsHelper loadVehicleLocationHelper;
  /**
   * Used both as the alarm intent's action and as the receiver's filter, so the alarm only reaches
   * this receiver while the two match.
   */
  private String broadcastActionUpdate = "com.dorlavex.transit.UPDATE_ALARM_SCHEDULE";
  /**
   * Built and connected in setupAppIndexing. tearDownAppIndexing disconnects it, so onStart must
   * have run before onStop.
   */
  private GoogleApiClient mClient;
  private Action indexingAction;

  /**
   * Registered in onResume and unregistered in onPause, so alarm broadcasts only trigger a reload
   * while the activity is in the foreground.
   */
  private BroadcastReceiver receiver = new BroadcastReceiver()
  {
    @Override
    public void onReceive(Context context, Intent intent) {
      String action = intent.getAction();
      // Ignores any other action that reaches this receiver.
      if (!RouteDetailActivity.this.broadcastActionUpdate.equals(action))
        return;
      RouteDetailActivity.this.initOrReloadPredictionFragment();
      MapFragment mapFragment = RouteDetailActivity.this.initOrReloadMapFragment(RouteDetailActivity.this.mRoute, RouteDetailActivity.this.mStop);
      if (mapFragment == null)
        return;
      mapFragment.getMapAsync(new OnMapReadyCallback() {
        @Override
        public void onMapReady(GoogleMap googleMap) {
          RouteDetailActivity.this.updateVehiclesOnMap(googleMap, new String[] { RouteDetailActivity.this.mRoute.tag }, RouteDetailActivity.this.agencyTag);
        }
      });
    }
  };

  /**
   * If a prediction fragment is already attached, it is told to reload its data in place.
   * Otherwise a new one is built from the current route, direction and stop tags. The new-fragment
   * path dereferences all three fields, so they must be non-null.
   */
  private void initOrReloadPredictionFragment()
  {
    PredictionFragment predictionFragment = null;
    Fragment fragment = getFragmentManager().findFragmentByTag("PredictionFragment");
    if (fragment != null) {
      predictionFragment = (PredictionFragment)fragment;
      predictionFragment.processAndLoadFragmentData();
    }
    else {
      String routeTag = this.mRoute.tag;
      String directionTag = this.mDirection.tag;
      String stopTag = this.mStop.tag;
      int maxPreds = 3;
      predictionFragment = PredictionFragment.newInstance(routeTag, directionTag, stopTag, maxPreds);
      // replace() discards whatever is in the predictions container, and the tag lets the next
      // call find this instance instead of creating another one.
      getFragmentManager().beginTransaction().replace(R.id.predictionsContainer, predictionFragment, "PredictionFragment").commit();
    }
  }

  /**
   * Restores or reads the three tags, resolves them into model objects, inflates the layout, wires
   * the views, then builds the screen and records it as a recent item. setContentView must come
   * before the findViewById calls, and the views must be assigned before setupView uses them.
   */
  protected void onCreate(Bundle savedInstance)
  {
    super.onCreate(savedInstance);
    String routeTag = null;
    String directionTag = null;
    String stopTag = null;

    // Saved state takes precedence over the launch intent. The keys here must match those written
    // in onSaveInstanceState and those put by the callers that start this activity.
    if (savedInstance != null) {
      routeTag = savedInstance.getString("routeTag");
      directionTag = savedInstance.getString("directionTag");
      stopTag = savedInstance.getString("stop tag");
    } else {
      Intent intent = getIntent();
      routeTag = intent.getStringExtra("routeTag");
      directionTag = intent.getStringExtra("directionTag");
      stopTag = intent.getStringExtra("stop tag");
    }
    // setupView and saveRouteAsRecent dereference route, stop and direction, so each tag must
    // resolve to an object.
    this.mRoute = MyContentHelper.newInstance(this).getRouteObjectForTag(routeTag);
    this.mStop = MyContentHelper.newInstance(this).getStopObjectForStopTag(stopTag);
    this.mDirection = MyContentHelper.newInstance(this).getDirectionObjectForTag(directionTag);
    this.agencyTag = getString(R.string.settings_default_agency_value);
    setContentView(R.layout.activity_route_detail);

    Toolbar toolbar = findViewById(R.id.toolbar);
    setSupportActionBar(toolbar);
    ActionBar actionBar = getSupportActionBar();
    if (actionBar != null)
    {
      actionBar.setHomeButtonEnabled(true);
      actionBar.setDisplayHomeAsUpEnabled(true);
    }

    this.tvTitle = findViewById(R.id.labelRoute);
    ImageButton imageButtonRoutePath = findViewById(R.id.imageButtonRouteDetail);
    this.imageViewRoute = findViewById(R.id.imageViewRoute);
    this.mMapMaximize = findViewById(R.id.btnMaximize);

    ViewGroup adViewContainer = findViewById(R.id.llAdViewContainer);
    // The ad view goes into its own container, which BaseActivity handles through initAdView.
    initAdView(adViewContainer);

    // Opens the route path map for this route, passing this class's simple name as the origin,
    // then logs an analytics event with the route tag.
    imageButtonRoutePath.setOnClickListener(new View.OnClickListener()
    {
      public void onClick(View v) {
        String routeTag = RouteDetailActivity.this.mRoute.tag;
        String from = RouteDetailActivity.class.getSimpleName();
        IntentHelper.startRoutePathMapActivity(RouteDetailActivity.this, routeTag, from);

        FirebaseAnalyticsHelper.logEvent(getApplicationContext(), "wiz_route_detail_click_routepath",
            new BundleBuilder().putString("route_tag", RouteDetailActivity.this.mRoute.tag).create());
      }
    });
    // Builds the view before saving the recent item. setupView also creates both fragments on
    // first launch.
    setupView(this.mRoute, this.mStop, this.mDirection);
    saveRouteAsRecent(this.mRoute, this.mDirection, this.mStop);
  }

  /**
   * Resolves R.color.primary to an ARGB int. On API 23 and above it calls the theme-aware overload
   * with a null theme, and older versions use the single-argument call. The lint suppression
   * covers that guarded newer call.
   */
  @SuppressLint({"NewApi"})
  private int getColorResource(Context context) {
    int color = R.color.primary;

    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
      return context.getResources().getColor(color, null);
    return context.getResources().getColor(color);
  }

  /**
   * Registers the receiver first so that an alarm firing during the reload is handled. Then, if
   * all four fields are set, it reloads predictions and refreshes vehicle markers.
   */
  protected void onResume()
  {
    super.onResume();
    registerReceiver(this.receiver, new IntentFilter(this.broadcastActionUpdate));
    if ((this.mRoute != null) && (this.mDirection != null) && (this.mStop != null) && (this.agencyTag != null)) {
      initOrReloadPredictionFragment();

      initOrReloadMapFragment(this.mRoute, this.mStop).getMapAsync(new OnMapReadyCallback()
      {
        public void onMapReady(GoogleMap googleMap) {
          RouteDetailActivity.this.updateVehiclesOnMap(googleMap, new String[] { RouteDetailActivity.this.mRoute.tag }, RouteDetailActivity.this.agencyTag);
        }
      });
    }
  }

  protected void onPause()
  {
    // Unregistering here pairs with the register in onResume. Skipping it would leak the receiver
    // or fail on the next register.
    unregisterReceiver(this.receiver);
    super.onPause();
  }

  /**
   * Writes only the tags of non-null fields, using the same keys that onCreate reads back.
   */
  protected void onSaveInstanceState(Bundle outState) {
    if (this.mRoute != null)
      outState.putString("routeTag", this.mRoute.tag);
    if (this.mDirection != null)
      outState.putString("directionTag", this.mDirection.tag);
    if (this.mStop != null)
      outState.putString("stop tag", this.mStop.tag);

    super.onSaveInstanceState(outState);
  }

  /**
   * Runs after onCreate and before onResume. The route is reloaded by tag, while direction and
   * stop are reloaded by row id only when the "directionId" and "stopRowId" long keys are present.
   * Any missing key leaves the field as onCreate set it.
   */
  protected void onRestoreInstanceState(Bundle savedInstanceState)
  {
    super.onRestoreInstanceState(savedInstanceState);
    String routeTag = null;
    long directionRowId;
    if (savedInstanceState.containsKey("routeTag")) {
      routeTag = savedInstanceState.getString("routeTag");
      this.mRoute = MyContentHelper.newInstance(this).getRouteObjectForTag(routeTag);
    }
    if (savedInstanceState.containsKey("directionId")) {
      directionRowId = savedInstanceState.getLong("directionId");
      this.mDirection = MyContentHelper.newInstance(this).getDirectionObjectForId(directionRowId);
    }
    if (savedInstanceState.containsKey("stopRowId")) {
      long stopRowId = savedInstanceState.getLong("stopRowId");
      this.mStop = MyContentHelper.newInstance(this).getStopObjectForRowId(stopRowId);
    }
  }

  /**
   * Fills in the header and controls, then creates the map and prediction fragments. For example,
   * route tag "N" and stop title "Main St" give the title "N at Main St".
   */
  private void setupView(final Route route, final Stop stop, Direction direction)
  {
    this.tvTitle.setText(route.tag + " at " + stop.title);

    // A 40 dp circle in the primary color, used as the background for the route badge text.
    Bitmap bitmap = BitmapHelper.getCircularBitmap(BitmapHelper.dpToPx(this, 40), getColorResource(this));

    // Falls back to MyContentHelper's agency string only when no agency tag was set earlier.
    if (this.agencyTag == null)
      this.agencyTag = MyContentHelper.getAgencyString(this);

    // The badge text comes from the agency and the route through
    // MyContentHelper.getRouteCircleText.
    String text = MyContentHelper.getRouteCircleText(this.agencyTag, route);

    // Color.WHITE is -1 as an ARGB int, opaque white (0xFFFFFFFF).
    BitmapHelper.drawTextToBitmap(getResources(), text, 20, Color.WHITE, 50, 50, bitmap, new BitmapHelper.OnBitmapResultCallback()
    {
      // The text is drawn through a callback, and the finished bitmap is placed in the route image
      // view when it completes.
      public void onComplete(Bitmap bitmap) {
        RouteDetailActivity.this.imageViewRoute.setImageBitmap(bitmap); } } );
    this.mMapMaximize.setOnClickListener(new View.OnClickListener()
    {
      public void onClick(View v) {
        // Does nothing until both route and stop are loaded.
        if ((RouteDetailActivity.this.mRoute == null) || (RouteDetailActivity.this.mStop == null)) {
          return;
        }
        // startVehiclesMapActivity takes an array of route tags, so the single tag is wrapped in a
        // one-element array.
        String[] routeTag = new String[1];
        routeTag[0] = RouteDetailActivity.this.mRoute.tag;
        String stopTag = RouteDetailActivity.this.mStop.tag;
        IntentHelper.startVehiclesMapActivity(RouteDetailActivity.this, routeTag, stopTag, RouteDetailActivity.class.getName());

        FirebaseAnalyticsHelper.logEvent(getApplicationContext(), "wiz_route_detail_click_maximize",
            new BundleBuilder().putInt("id", (int)RouteDetailActivity.this.mStop._id).create());
      }
    });
    initOrReloadMapFragment(route, stop);
    initOrReloadPredictionFragment();
  }

  /**
   * Returns an existing map fragment untouched when one is attached. Otherwise it builds a map
   * centered on the stop, adds a stop marker and vehicle markers once the map is ready, makes the
   * title tap re-center on the stop, and commits it. The marker and the title listener are only
   * set up on the creation path.
   */
  private MapFragment initOrReloadMapFragment(final Route route, final Stop stop) {
    Fragment fragment = getFragmentManager().findFragmentByTag("MyMapFragment");
    if (fragment != null) {
      return (MapFragment)fragment;
    }
    GoogleMapOptions options = new GoogleMapOptions();
    final LatLng stopLatLng = new LatLng(stop.lat, stop.lon);
    // Zoom 15, tilt 0 and bearing 0, centered on the stop.
    CameraPosition camera = new CameraPosition(stopLatLng, 15.0F, 0.0F, 0.0F);
    options.camera(camera);

    final MapFragment mapFragment = MapFragment.newInstance(options);

    mapFragment.getMapAsync(new OnMapReadyCallback() {
      public void onMapReady(GoogleMap googleMap) {
        MarkerOptions markerOptions = new MarkerOptions().position(stopLatLng);
        googleMap.addMarker(markerOptions);
        updateVehiclesOnMap(googleMap, new String[] { route.tag }, agencyTag);
      }
    });
    // newLatLng pans the camera to the stop while keeping the current zoom, tilt and bearing.
    this.tvTitle.setOnClickListener(new View.OnClickListener() {
      public void onClick(View v) {
        mapFragment.getMapAsync(new OnMapReadyCallback() {
          public void onMapReady(GoogleMap googleMap) {
            LatLng stopLatLng = new LatLng(stop.lat, stop.lon);

            CameraUpdate update = CameraUpdateFactory.newLatLng(stopLatLng);
            googleMap.animateCamera(update);
          }
        });
      }
    });
    // The commit is asynchronous, so the fragment is returned before it is attached. Callers work
    // only through getMapAsync, which waits for the map.
    getFragmentManager().beginTransaction().replace(R.id.flMapContainer, mapFragment, "MyMapFragment").commit();
    return mapFragment;
  }

  /**
   * The route tags and agency only take effect on the first call, when the helper is created.
   * Every call then runs an immediate vehicle location load through runnow.
   */
  private void updateVehiclesOnMap(@NotNull GoogleMap googleMap, String[] routeTags, String agencyTag) {
    if (this.loadVehicleLocationHelper == null) {
      this.loadVehicleLocationHelper = new LoadVehicleLocationsHelper(getApplicationContext(), googleMap, agencyTag, routeTags);
    }
    this.loadVehicleLocationHelper.runnow();
  }

  /**
   * Called through the PredictionFragment listener. It starts the next refresh cycle, which is
   * what keeps the 15-second loop going.
   */
  public void onPredictionsPostExecute()
  {
    scheduleNextAlarm();
  }

  /**
   * Sets an ELAPSED_REALTIME alarm, which does not wake the device, 15000 ms (15 s) from now.
   * getBroadcast with the same request code and intent returns the matching PendingIntent, and
   * set() replaces any alarm pending for it, so at most one refresh is ever queued.
   */
  private void scheduleNextAlarm() {
    AlarmManager alarmMgr = (AlarmManager)getSystemService(Context.ALARM_SERVICE);
    PendingIntent pendingIntent = PendingIntent.getBroadcast(this, BROADCAST_REQUESTCODE, new Intent(this.broadcastActionUpdate), 0);
    alarmMgr.set(AlarmManager.ELAPSED_REALTIME, SystemClock.elapsedRealtime() + 15000L, pendingIntent);
  }

  /**
   * The prediction row id is turned into a string key for the helper's marker lookup. This does
   * nothing before the helper has been created.
   */
  public void onPredictionRowClick(long uniqueId) {
    String itemId = String.valueOf(uniqueId);
    if (this.loadVehicleLocationHelper != null)
      this.loadVehicleLocationHelper.animateCameraToMarker(itemId);
  }

  public void onRateAppButtonClicked()
  {
    // Opens the rating flow and logs the click with no event parameters.
    IntentHelper.startRateTheApp(this);
    FirebaseAnalyticsHelper.logEvent(getApplicationContext(), "wiz_route_detail_rate", null);
  }

  /**
   * Builds a deep link for this route, direction and stop, then launches an invitation. For
   * example, agency "sf", route title "N Judah", stop "Main" and direction name "Outbound" give
   * "SF N Judah At Main heading Outbound". If URL encoding fails, the error is logged and no
   * invitation is sent.
   */
  public void onAppInviteButtonClicked()
  {
    String agencyTag = getString(R.string.settings_default_agency_value);
    try {
      String path = AppIndexUriHelper.getUrlForRouteDetail(agencyTag, this.mRoute.tag, this.mDirection.tag, this.mStop.tag);

      String invitationTitle = agencyTag.toUpperCase() + " " + this.mRoute.title + " At " + this.mStop.title;
      String fullTitle = invitationTitle;
      // The heading part is added only when the direction has a non-empty name.
      if ((this.mDirection.name != null) && (this.mDirection.name.length() > 0)) {
        fullTitle = invitationTitle + " heading " + this.mDirection.name;
      }
      String invitation = getString(R.string.invitation_title);
      String message;
      // Drop the direction part when the full message is longer than 100 characters
      if (fullTitle.length() > 100)
      {
        message = invitationTitle;
      }
      else {
        message = fullTitle;
      }
      // The message, the deep link, the minimum version code and the call-to-action label are all
      // given to the invitation intent builder.
      String ctaButtonLabel = getString(R.string.invitation_cta);
      Intent intent = new AppInviteInvitation.IntentBuilder(invitation).setMessage(message).setDeepLink(Uri.parse(path)).setAndroidMinimumVersionCode(16092515).setCallToActionText(ctaButtonLabel).build();

      int requestCode = 4580;
      startActivityForResult(intent, requestCode);

    }
    catch (UnsupportedEncodingException e)
    {
      // The encoding failure comes from building the deep link URL and stops the invitation before
      // it is launched.
      L.printStackTrace(e);
    }
  }

  /**
   * Does the same reload as the receiver and the refresh menu item: predictions first, then
   * vehicle markers once the map is ready.
   */
  public void onSwipeRefreshed()
  {
    initOrReloadPredictionFragment();
    initOrReloadMapFragment(this.mRoute, this.mStop).getMapAsync(new OnMapReadyCallback()
    {
      public void onMapReady(GoogleMap googleMap) {
        RouteDetailActivity.this.updateVehiclesOnMap(googleMap, new String[] { RouteDetailActivity.this.mRoute.tag }, RouteDetailActivity.this.agencyTag);
      }
    });
  }

  /**
   * Stores this screen as a recent item, titled with the route title (not its tag) and the stop
   * title and colored green, stamped with the current time in milliseconds.
   */
  private void saveRouteAsRecent(Route route, Direction direction, Stop stop)
  {
    SavedItem routeItem = new SavedItem();
    String title = route.title + " at " + stop.title;
    int colorBg = Color.GREEN;
    routeItem.setAsRouteItem(route.tag, direction.tag, stop.tag, title, colorBg);

    SharedPreferenceHelper.putRecentItem(this, new RecentItem(routeItem, System.currentTimeMillis()));
  }

  /**
   * Builds a probe item with a null title and a color of -1, then scans the saved items and stops
   * at the first one that SavedItem.equals matches.
   */
  private boolean isRouteAlreadyInFavorite(Route route, Direction direc, Stop stop) {
    String routeTag = route.tag;
    String directionTag = direc.tag;
    String stopTag = stop.tag;
    SavedItem itemToCheck = new SavedItem();
    itemToCheck.setAsRouteItem(routeTag, directionTag, stopTag, null, -1);
    List<SavedItem> savedRouteItems = SharedPreferenceHelper.getSavedItems(this);

    boolean foundItem = false;
    for (SavedItem item : savedRouteItems)
      if (item.equals(itemToCheck)) {
        foundItem = true;
        break;
      }
    return foundItem;
  }

  public void onBackPressed()
  {
    // Set by the caller when the screen was opened from a deep link. It defaults to false.
    boolean isDeeplink = getIntent().getBooleanExtra("is this action a deeplink", false);

    if (isDeeplink) {
      // A deep-link launch may have no parent in the back stack, so back navigates up to the
      // declared parent with a from_class extra instead of just finishing.
      Intent upIntent = NavUtils.getParentActivityIntent(this);
      upIntent.putExtra("from_class", "RouteDetailActivity");
      NavUtils.navigateUpTo(this, upIntent);
    } else {
      super.onBackPressed();
    }
  }

  public boolean onCreateOptionsMenu(Menu menu)
  {
    getMenuInflater().inflate(R.menu.route_detail, menu);

    MenuItem shareMenuItem = menu.findItem(R.id.menu_item_share);
    if (shareMenuItem != null) {
      // The share menu item gets a generic share intent from IntentHelper rather than one tied to
      // this route.
      ShareActionProvider mShareActionProvider = (ShareActionProvider)MenuItemCompat.getActionProvider(shareMenuItem);
      mShareActionProvider.setShareIntent(IntentHelper.makeGenericShareIntent(getApplicationContext()));
    }
    return true;
  }

  public boolean onPrepareOptionsMenu(Menu menu)
  {
    // Re-synced every time the menu is prepared, so the checked state always mirrors stored
    // favorites. onOptionsItemSelected toggles based on that checked state.
    boolean isFavorite = isRouteAlreadyInFavorite(this.mRoute, this.mDirection, this.mStop);
    MenuItem menuItemFavorite = menu.findItem(R.id.menu_item_favorite);
    menuItemFavorite.setChecked(isFavorite);
    menuItemFavorite.setIcon(isFavorite ? R.drawable.ic_action_favorite1 : R.drawable.ic_action_favorite0);

    MenuItem menuItemReminder = menu.findItem(R.id.menu_item_reminder);
    // The reminder item is optional in the menu, so its icon is updated only when the item exists.
    if (menuItemReminder != null) {
      updateReminderIcon(menuItemReminder);
    }
    return true;
  }

  /**
   * The icon depends only on whether a reminder is stored for this route and stop pair.
   */
  private void updateReminderIcon(MenuItem item) {
    Reminder reminder = SharedPreferenceHelper.findReminderForRouteAndStop(this, this.mRoute.tag, this.mStop.tag);
    if (reminder == null)
      item.setIcon(R.drawable.ic_action_reminder_none);
    else
      item.setIcon(R.drawable.ic_action_reminder_active);
  }

  public boolean onOptionsItemSelected(final MenuItem item)
  {
    int id = item.getItemId();
    // The Up button opens the parent activity through IntentHelper with this class's name, instead
    // of going through NavUtils.
    if (id == android.R.id.home) {
      String from = RouteDetailActivity.class.getSimpleName();
      IntentHelper.openParentActivity(this, from);
      return true;
    }
    if (id == R.id.menu_item_refresh) {
      initOrReloadPredictionFragment();
      initOrReloadMapFragment(this.mRoute, this.mStop).getMapAsync(new OnMapReadyCallback()
      {
        public void onMapReady(GoogleMap googleMap) {
          RouteDetailActivity.this.updateVehiclesOnMap(googleMap, new String[] { RouteDetailActivity.this.mRoute.tag }, RouteDetailActivity.this.agencyTag);
        }
      });
      return true;
    }
    if (id == R.id.menu_item_favorite) {
      // The new favorite state is the inverse of the checked state that onPrepareOptionsMenu last
      // set.
      if (item.isCheckable()) {
        L.log("favorite item isChecked=" + item.isChecked());
        boolean isChecked = item.isChecked();
        setAsFavorite(item, !isChecked);
      }
      return true;
    }
    if (id == R.id.menu_item_reminder) {
      Reminder reminder = SharedPreferenceHelper.findReminderForRouteAndStop(this, this.mRoute.tag, this.mStop.tag);
      // -1 is passed to the dialog when no reminder exists yet for this route and stop.
      int selectedMinutes = -1;

      if (reminder != null) {
        selectedMinutes = reminder.triggerBeforeInMin;
      }
      ReminderOptionsDialogFragment fragment = ReminderOptionsDialogFragment.newInstance(selectedMinutes, this.mRoute.tag, this.mStop.tag);

      fragment.setListener(new ReminderOptionsDialogFragment.ReminderOptionsDialogFragmentListener()
      {
        // Stores a new reminder with the chosen lead time and template names, refreshes the menu
        // icon, and starts the reminder service so it picks up the new entry.
        public void onOk(int beforeInMin, List<String> tmplNames)
        {
          Reminder reminder = new Reminder(RouteDetailActivity.this.agencyTag, RouteDetailActivity.this.mRoute.tag, RouteDetailActivity.this.mDirection.tag, RouteDetailActivity.this.mStop.tag, beforeInMin, tmplNames);

          SharedPreferenceHelper.addReminder(RouteDetailActivity.this, reminder);

          RouteDetailActivity.this.updateReminderIcon(item);

          ReminderService.startThisService(RouteDetailActivity.this);
        }
      });
      fragment.show(getFragmentManager(), "ReminderOptionsdialogFragment");
      return true;
    }
    // Unhandled items are passed to the superclass, but this method still returns false for them.
    super.onOptionsItemSelected(item);
    return false;
  }

  /**
   * Updates the menu item's checked state and icon first, then adds or removes the matching stored
   * favorite. The saved title comes from getRouteDirectionStopTitle, and the color is -1.
   */
  private void setAsFavorite(MenuItem favoriteMenuItem, boolean isFavorite) {
    String title = getRouteDirectionStopTitle(this, this.mDirection.tag, this.mStop.tag);
    SavedItem mySavedItem = new SavedItem();
    mySavedItem.setAsRouteItem(this.mRoute.tag, this.mDirection.tag, this.mStop.tag, title, -1);

    if (isFavorite) {
      favoriteMenuItem.setChecked(true);
      favoriteMenuItem.setIcon(R.drawable.ic_action_favorite1);
      SharedPreferenceHelper.putFavorites(this, mySavedItem);
    } else {
      favoriteMenuItem.setChecked(false);
      favoriteMenuItem.setIcon(R.drawable.ic_action_favorite0);
      SharedPreferenceHelper.deleteFavorites(this, mySavedItem);
    }
  }

  protected void onStart()
  {
    super.onStart();
    // Indexing is restarted on each start, which pairs with the teardown in onStop.
    setupAppIndexing();
  }

  /**
   * Ends the indexing action started in onStart and disconnects its client.
   */
  protected void onStop()
  {
    tearDownAppIndexing();
    super.onStop();
  }

  /**
   * A new client is built and connected on every onStart. A missing stop yields empty title
   * parts, and a missing direction passes null into the URI.
   */
  private void setupAppIndexing() {
    GoogleApiClient.Builder builder = new GoogleApiClient.Builder(this);
    this.mClient = builder.addApi(AppIndex.API).build();
    this.mClient.connect();
    String agencyTag = getString(R.string.settings_default_agency_value);
    // The route is dereferenced with no null check, so it must be loaded before onStart.
    String routeTag = this.mRoute.tag;
    String directionTag = this.mDirection != null ? this.mDirection.tag : null;
    String stopTag = this.mStop != null ? this.mStop.tag : "";

    String stopTitle = this.mStop != null ? this.mStop.title : "";
    String stopDirectionName = this.mStop != null ? this.mStop.directionName : "";

    Uri APP_URI = AppIndexUriHelper.getAppUriForRouteDetail(agencyTag, routeTag, directionTag, stopTag, this);

    String type = "http://schema.org/ViewAction";
    // For example, route tag "N", stop direction name "Inbound" and stop title "Main" give "N
    // Inbound Main".
    String title = this.mRoute.tag + " " + stopDirectionName + " " + stopTitle;
    this.indexingAction = Action.newAction(type, title, null, APP_URI);
    AppIndex.AppIndexApi.start(this.mClient, this.indexingAction);
  }

  /**
   * The action is ended only if it was created, while the client is disconnected in every case.
   */
  private void tearDownAppIndexing() {
    if (this.indexingAction != null)
      AppIndex.AppIndexApi.end(this.mClient, this.indexingAction);
    this.mClient.disconnect();
  }

  /**
   * Looks up the direction and stop by tag. When the direction title is empty, only the stop title
   * is returned. Otherwise the direction title is uppercased in Locale.US, so the result does not
   * depend on the device locale, and joined to the stop title with a line break. For example,
   * "Outbound" and "Main St" give "OUTBOUND \n Main St".
   */
  public static String getRouteDirectionStopTitle(Context context, String directionTag, String stopTag)
  {
    Direction direction = MyContentHelper.newInstance(context).getDirectionObjectForTag(directionTag);
    Stop stop = MyContentHelper.newInstance(context).getStopObjectForStopTag(stopTag);

    if (direction.title.length() == 0) {
      return stop.title;
    }

    return direction.title.toUpperCase(Locale.US) + " \n " + stop.title;
  }
}
