/*
 * Holds the event names passed as eventName to FirebaseAnalyticsHelper.logEvent. Extending
 * FirebaseAnalytics.Event makes the library's predefined event names reachable through this class
 * alongside the custom ones, and MyParam does the same for bundle keys.
 */
package com.dorlavex.core.utils.firebase;

import com.google.firebase.analytics.FirebaseAnalytics;

public class MyEvent extends FirebaseAnalytics.Event {
    /**
     * The logged string is the value, not the constant's name, and the two often differ:
     * ALERTS_INFO_ENTERED sends "info_enter" and CLICK_REMOVE_AD keeps mixed case, so searches in
     * reports must use the value.
     */
    public static final String RECENTS_ENTERED = "recents_enter";
    public static final String FAVORITES_ENTERED = "favorites_enter";
    public static final String ALERTS_INFO_ENTERED = "info_enter";
    public static final String CLICK_REMOVE_AD = "click_removeAd";
    public static final String CLICK_SEARCH = "click_search";
    public static final String PURCHASE_STATUS = "purchase_status";
    public static final String DEEP_LINK_ENTER = "deeplink_enter";
    public static final String CRASH_DETECTED = "crash_detected";

    /**
     * Two shorter groups follow, one with share and email names, and one with the nearme_ prefix.
     */
    public static final String SHARE_DEEP_LINK = "share_deep_link";
    public static final String EMAIL = "email";

    public static final String NEARME_MAP_ENTERED = "nearme_entered";
    public static final String NEARME_MAP_RESULT_FAILED = "nearme_result_fail";
    public static final String NEARME_MAP_RESULT_SUCCEEDED = "nearme_result_success";

    /**
     * Constants of one feature share a value prefix such as hotstop_ or wiz_, so they can be
     * filtered together by the logged name.
     */
    public static final String HOTSTOP_ENTERED = "hotstop_enter";
    public static final String HOTSTOP_CLICK_ADD = "hotstop_click_add";
    public static final String HOTSTOP_ALARM_ADDED = "hotstop_alarm_added";

    /**
     * Here too the values are shortened: "routelist" stands for ROUTE_LIST, and
     * WIZARD_ROUTE_DETAIL_CLICK_RATE_THIS_APP sends just "wiz_route_detail_rate".
     */
    public static final String WIZARD_ROUTE_LIST_ENTERED = "wiz_routelist_entered";
    public static final String WIZARD_ROUTE_LIST_CLICK_ROUTE = "wiz_routelist_click_a_route";
    public static final String WIZARD_ROUTE_LIST_CLICK_ROUTE_PATH = "wiz_routelist_click_routepath";
    public static final String WIZARD_ROUTE_DETAIL_ROUTE_PATH = "wiz_route_detail_click_routepath";
    public static final String WIZARD_ROUTE_DETAIL_RESULT_SUCCEEDED = "wiz_route_detail_result_success";
    public static final String WIZARD_ROUTE_DETAIL_RESULT_FAILED = "wiz_route_detail_result_fail";
    public static final String WIZARD_ROUTE_DETAIL_CLICK_RATE_THIS_APP = "wiz_route_detail_rate";
    public static final String WIZARD_ROUTE_DETAIL_CLICK_MAXIMIZE = "wiz_route_detail_click_maximize";
    public static final String WIZARD_STOPS_CLICK_STOP = "wiz_stops_click_stop";
    public static final String WIZARD_DIRECTIONS_CLICK_DIRECTION = "wiz_directions_click_direction";
    /**
     * Both IAB_ values use the same iab_ prefix as the IAB_ keys in MyParam.
     */
    public static final String IAB_SETUP_RESULT = "iab_setup_result";
    public static final String IAB_PURCHASE_RESULT = "iab_purchase_result";

    /**
     * Keys for the Bundle passed with an event; extending FirebaseAnalytics.Param keeps the
     * library's predefined parameter keys reachable as well.
     */
    public static class MyParam extends FirebaseAnalytics.Param {
        public static final String AGENCY = "agency";
        public static final String ROUTE_TAG = "route_tag";
        public static final String REASON = "reason";
        public static final String URL = "url";
        public static final String ID = "id";
        public static final String STOP_TAG = "stop_tag";
        public static final String DIRECTION_TAG = "direction_tag";

        /**
         * These six keys carry the iab_ prefix, like the two IAB_ event names above.
         */
        public static final String IAB_SKU = "iab_sku";
        public static final String IAB_ORDER_ID = "iab_order_id";
        public static String IAB_RESULT_CODE = "iab_result_code";
        public static final String IAB_APP_STORE_NAME="iab_appstore";
        public static final String IAB_PURCHASE_STATE = "iab_purchase_state";
        public static final String IAB_PACKAGE_NAME = "iab_package";
    }
}
