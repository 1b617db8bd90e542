package com.dorlavex.core.openiab;

import android.annotation.SuppressLint;
import android.content.Context;

import com.dorlavex.core.R;

import java.util.HashMap;
import java.util.Map;

import org.onepf.oms.OpenIabHelper;
import org.onepf.oms.SkuManager;

public class InAppConfig {

	// in_app publickey.
	private static final String GOOGLE_PLAY_KEY = "YOUR_GOOGLE_PLAY_PUBLIC_KEY";

	// map item.
	public static final Map<String, String> STORE_KEYS_MAP = new HashMap<String, String>();

	// sku item for Amazon and Samsung
	public static final String SKU_PREMIUM_REMOVEAD = "sku_remove_ads";

	/**
	 * init configure for iab.
	 *
	 * @param context context used to read the default agency
	 */
	@SuppressLint("DefaultLocale")
	public static void init(Context context) {
		// google
		STORE_KEYS_MAP.put(OpenIabHelper.NAME_GOOGLE, GOOGLE_PLAY_KEY);
		// map sku for Amazon and Samsung app
		SkuManager.getInstance().mapSku(SKU_PREMIUM_REMOVEAD, OpenIabHelper.NAME_AMAZON, SKU_PREMIUM_REMOVEAD);
		HashMap<String, String> mapSku = createAllSamsungItems();
		String defaultData = context.getResources().getString(R.string.settings_default_agency_value);
		if (mapSku.containsKey(defaultData)) {
			String sku = mapSku.get(defaultData.toLowerCase());
			SkuManager.getInstance().mapSku(SKU_PREMIUM_REMOVEAD, OpenIabHelper.NAME_SAMSUNG, sku);
		}
	}

	/**
	 * private constructor.
	 */
	private InAppConfig() {

	}

	/**
	 * fill all item.
	 * @return Samsung item ids keyed by agency
	 */
	private static HashMap<String, String> createAllSamsungItems() {
		HashMap<String, String> itemsMap = new HashMap<String, String>();
		itemsMap.put("ttc", "100000104945/remove_ad_ttc");
		itemsMap.put("actransit", "100000105150/remove_ad_actransit");
		itemsMap.put("chapel-hill", "100000105233/remove_ad_chapel_hill");
		itemsMap.put("sf-muni", "100000105239/remove_ad_sf_muni");
		itemsMap.put("art", "100000105240/remove_ad_art");
		itemsMap.put("jtafla", "100000105241/remove_ad_jtafla");
		return itemsMap;
	}

}
