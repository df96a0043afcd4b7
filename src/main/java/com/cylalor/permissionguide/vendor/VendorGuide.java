/*
 * Base class for the vendor providers. It loads the brand's section of the bundled "data" asset
 * into three maps of numbered Intents, one map each for auto-start, protect and overlay.
 * Subclasses look up those numbers, check them with canResolve and wrap them in GuideActions. The
 * asset is read and parsed again on every getJsonConfig call.
 */
package com.cylalor.permissionguide.vendor;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.cylalor.permissionguide.utils.DataUtils;
import com.cylalor.permissionguide.utils.PermissionUtils;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class VendorGuide {
    protected String brand;
    /**
     * Keyed by the numeric JSON keys of each section. A section that is missing or fails to parse
     * leaves its map empty, so lookups return null.
     */
    Map<Integer, Intent> autoIntents = new HashMap<>();
    Map<Integer, Intent> protectIntents = new HashMap<>();
    Map<Integer, Intent> overlayIntents = new HashMap<>();

    /**
     * loadConfig runs before brand is assigned and before any subclass constructor code, so it
     * works only from the brand parameter. An empty brand loads nothing.
     */
    protected VendorGuide(Context context, String brand) {
        if(!TextUtils.isEmpty(brand))
            loadConfig(context, brand);
        this.brand = brand;
    }

    protected void loadConfig(Context context, String brand) {
        JSONObject jsonObject = getJsonConfig(context, brand);
        if(jsonObject != null) {
            // Each section has its own try, so a malformed "auto" block still lets "protect" and
            // "overlay" load.
            try {
                if(jsonObject.has("auto")) {
                    autoIntents = parseIntents(context, jsonObject.getJSONObject("auto"));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            try {
                if(jsonObject.has("protect")) {
                    protectIntents =  parseIntents(context, jsonObject.getJSONObject("protect"));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            try {
                if(jsonObject.has("overlay")) {
                    overlayIntents = parseIntents(context, jsonObject.getJSONObject("overlay"));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Turns each entry into an Intent. For example, {"1":{"action":"a","pack":"p","class":"c"}}
     * becomes key 1 mapped to an Intent with action a and component p/c. A "category" key adds a
     * category.
     */
    private Map<Integer, Intent> parseIntents(Context context, JSONObject jsonObject) {
        Map<Integer, Intent> intents = new HashMap<>();
        Iterator<String> iterator = jsonObject.keys();
        while (iterator.hasNext()) {
            Intent intent = null;
            String key = iterator.next();
            try {
                JSONObject value = jsonObject.getJSONObject(key);
                if(value.has("action")) {
                    intent = new Intent(value.optString("action"));

                } else {
                    intent = new Intent();
                }
                if(value.has("pack") && value.has("class")) {
                    intent.setClassName(value.getString("pack"), value.getString("class"));
                }
                if(value.has("category")) {
                    intent.addCategory(value.getString("category"));
                }
                // A "launch" entry replaces everything built above with the package's launch
                // intent. If that package has no launch intent, the result is null and the entry
                // is dropped.
                if(value.has("launch")) {
                    intent = context.getPackageManager().getLaunchIntentForPackage(value.getString("launch"));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

            int keyValue = -1;
            try {
                keyValue = Integer.parseInt(key);
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
            // Keys that are not integers keep -1 and are skipped. A literal key of "-1" is skipped
            // as well.
            if(keyValue != -1) {
                if (intent != null) {
                    intents.put(keyValue, intent);
                }
            }
        }
        return intents;
    }


    /**
     * A null intent, such as a number missing from the map, counts as not resolvable. This lets
     * callers pass map lookups straight in.
     */
    public boolean canResolve(Context context, Intent intent) {
        if (intent == null) return false;
        return PermissionUtils.isIntentResolvable(context, intent);
    }

    /**
     * Returns the vendor's object from the asset JSON, or null when the asset is empty, the JSON
     * is invalid or the vendor key is missing. getJSONObject throws on a missing key, which lands
     * in the catch.
     */
    public JSONObject getJsonConfig(Context context, String vendor) {
        JSONObject brandData = null;

        String data = readAssetData(context);
        if(!TextUtils.isEmpty(data)) {
            try {
                JSONObject jsonObject = new JSONObject(data);
                brandData = jsonObject.getJSONObject(vendor);
            } catch (Exception e) {
                e.printStackTrace();
                try {
                    // The exception is also handed to a_2.a inside its own try, so a failure there
                    // is only printed.
                    com.crashlytics.android.a_2.a(e);
                } catch (Throwable throwable) {
                    throwable.printStackTrace();
                }
            }
        }
        return brandData;
    }

    /**
     * Returns "" when reading the "data" asset throws, which makes getJsonConfig return null.
     */
    private String readAssetData(Context context) {
        String out = "";
        try {
            out = DataUtils.getData(context.getResources().getAssets(), "data");
        } catch (Exception e) {
            e.printStackTrace();
            try {
                com.crashlytics.android.a_2.a(e);
            } catch (Throwable throwable) {
                throwable.printStackTrace();
            }
        }
        return out;
    }
}
