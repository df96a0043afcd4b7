/*
 * Builds a protect guide from the "Samsung" asset config and offers no auto-start or overlay
 * guides. It counts as supported only with the Samsung launcher as home app. Intents 1 to 4 are
 * tried in order. The first that resolves is returned with the shared common layout, a model title
 * and its number as guide.type. Intent 5 is tried last, and only on a listed S4 device with the
 * China security policy. isS4Model re-reads the asset config, and hasChinaSecurityPolicy parses a
 * system XML file.
 */
package com.cylalor.permissionguide.vendor;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;

import com.cylalor.permissionguide.R;
import com.cylalor.permissionguide.model.GuideAction;
import com.cylalor.permissionguide.utils.PermissionUtils;

import java.io.File;

import javax.xml.parsers.DocumentBuilderFactory;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class SamsungGuide extends VendorGuide implements VendorGuideProvider {

    public SamsungGuide(Context context) {
        super(context, "Samsung");
    }

    @Override
    public boolean isSupported(Context context) {
        String launcher = PermissionUtils.getHomePackageName(context);
        return launcher.equals("com.sec.android.app.launcher");
    }

    @Override
    public GuideAction getAutoGuide(Context context) {
        return null;
    }

    @Override
    public GuideAction getProtectGuide(Context context) {
        GuideAction guide = new GuideAction(1, brand);
        Intent intent = protectIntents.get(1);
        if (canResolve(context, intent)) {
            guide.type = 1;
            guide.layoutRes = R.layout.pg_samsung_guide_common;
            // Types 1 and 2 share the title "samsung_s8", and types 3 and 4 share "samsung_j5".
            // PermissionGuide can pass this title to its download.
            guide.title = "samsung_s8";
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            guide.intent = intent;
        } else {
            intent = protectIntents.get(2);
            if (canResolve(context, intent)) {
                guide.type = 2;
                guide.layoutRes = R.layout.pg_samsung_guide_common;
                guide.title = "samsung_s8";
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                guide.intent = intent;
            } else {
                // TYPE 3 for Samsung J5
                intent = protectIntents.get(3);
                if (canResolve(context, intent)) {
                    guide.type = 3;
                    guide.layoutRes = R.layout.pg_samsung_guide_common;
                    guide.title = "samsung_j5";
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    guide.intent = intent;
                } else {
                    // TYPE 4 for Samsung J5
                    intent = protectIntents.get(4);
                    if (canResolve(context, intent)) {
                        guide.type = 4;
                        guide.layoutRes = R.layout.pg_samsung_guide_common;
                        guide.title = "samsung_j5";
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        guide.intent = intent;
                    } else {
                        // TYPE 5 for specific Samsung model & Security policy
                        // fix for Samsung S4
                        if (isS4Model(context) && hasChinaSecurityPolicy()) {
                            // The && short-circuits, so the system XML is parsed only when the
                            // device matched the S4 list. This path returns early and sets no
                            // layout or title.
                            intent = protectIntents.get(5);
                            if (canResolve(context, intent)) {
                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                // Opens the SecuritySettings fragment and passes this app's
                                // package to it in a one-entry Bundle.
                                intent.putExtra(":settings:show_fragment", "SecuritySettings");
                                Bundle bundle = new Bundle(1);
                                bundle.putString("package", context.getPackageName());
                                intent.putExtra(":settings:show_fragment_args", bundle);
                                guide.type = 5;
                                guide.intent = intent;
                                return guide;
                            }
                        }
                        // Returned when no candidate resolved, including when intent 5 was not
                        // allowed.
                        return null;
                    }
                }
            }
        }
        return guide;
    }

    @Override
    public GuideAction getOverlayGuide(Context context) {
        return null;
    }

    /**
     * Returns true only when Build.DEVICE exactly equals one of the strings under "Samsung" →
     * "protect" → "S4" → "model" in the asset config. A missing key or a JSON error returns false.
     */
    private boolean isS4Model(Context context) {
        boolean ret = false;
        String currentDevice = Build.DEVICE;
        try {
            JSONObject jsonConfig = getJsonConfig(context, "Samsung");
            if (jsonConfig != null && jsonConfig.has("protect")) {
                JSONObject protect = jsonConfig.getJSONObject("protect");
                // Get policy for S4 phone
                if (protect != null && protect.has("S4")) {
                    JSONObject jsonS4 = protect.getJSONObject("S4");
                    if (jsonS4 != null && jsonS4.has("model")) {
                        // Get array of available model
                        JSONArray models = jsonS4.getJSONArray("model");
                        if (models != null) {
                            for (int i = 0; i < models.length(); i++) {
                                // Return true if device name match one in list
                                if(models.getString(i).equals(currentDevice)) {
                                    return true;
                                }
                            }
                        }
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return ret;
    }

    /**
     * Returns true when any CscFeature_Common_ConfigLocalSecurityPolicy element in
     * /system/csc/others.xml has first-child text "ChinaNalSecurity". A missing file, a parse
     * error or an element with no child returns false.
     */
    public static boolean hasChinaSecurityPolicy() {
        try {
            File othersFile = new File("/system/csc/others.xml");
            if (othersFile.exists()) {
                Document document = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(othersFile);
                Element rootElement = document.getDocumentElement();

                //find all elements about China Security Policy
                NodeList localPolicyTypeNodeList = rootElement.getElementsByTagName("CscFeature_Common_ConfigLocalSecurityPolicy");
                if (localPolicyTypeNodeList != null) {
                    for (int i = 0; i < localPolicyTypeNodeList.getLength(); i++) {
                        // An empty element has no first child and is skipped, which avoids calling
                        // getNodeValue on null.
                        if (localPolicyTypeNodeList.item(i).getFirstChild() != null) {
                            String value = localPolicyTypeNodeList.item(i).getFirstChild().getNodeValue();
                            if ("ChinaNalSecurity".equals(value)) {
                                return true;
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }
}
