/*
 * Shows a list dialog with four rows: three ad config groups, each summarised by its checked
 * names, and an overlay permission entry. Tapping a group row opens a multi-choice dialog over
 * AdConfig's name, flag and id arrays. Each toggle writes the flag back into that array, rebuilds
 * one of AdConfig's config strings as a bracketed id list, and refreshes the rows. Tapping the
 * permission row opens the system overlay permission screen for this package.
 */
package zenvafen.bluelightfilter.nightshift.dialog;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import java.util.ArrayList;

import zenvafen.bluelightfilter.nightshift.R;
import zenvafen.bluelightfilter.nightshift.ads.AdConfig;
import zenvafen.bluelightfilter.nightshift.myview.ThemedAlertDialog;
import zenvafen.bluelightfilter.nightshift.settings.GuideSettings;
import zenvafen.bluelightfilter.nightshift.ui.SettingAdapter;

public class AdsSwitchDialog implements AdapterView.OnItemClickListener {
    private Activity activity;
    private android.support.v7.app.AlertDialog dialog;
    /**
     * The adapter receives this same list instance, so refreshItems clears and refills it in
     * place. Replacing the list would leave the adapter showing stale rows.
     */
    private ArrayList<GuideSettings> items = new ArrayList<>();
    private SettingAdapter adapter;

    public AdsSwitchDialog(Activity activity) {
        this.activity = activity;
        View root = LayoutInflater.from(activity).inflate(R.layout.dialog_ads_switch, null);

        ListView mListView = (ListView)root.findViewById(R.id.setting_list);
        adapter = new SettingAdapter(activity, items);
        mListView.setAdapter(adapter);
        mListView.setOnItemClickListener(this);

        // refreshItems calls notifyDataSetChanged, so it can only run after the adapter has been
        // created.
        refreshItems();

        ThemedAlertDialog.ThemedAlertBuilder builder = new ThemedAlertDialog.ThemedAlertBuilder(activity);
        builder.setView(root);

        builder.setPositiveButton("CLOSE", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        dialog = builder.create();
    }

    public void show() {
        // Does nothing if the dialog is already visible. Any exception from show() is printed
        // rather than thrown to the caller.
        if (dialog != null && !dialog.isShowing()) {
            try {
                dialog.show();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Rows are matched by their title text, so these strings must stay identical to the titles
        // set in refreshItems.
        GuideSettings item = items.get(position);
        String title = item.getTitle();
        if ("CardAds Config".equals(title)) {
            showMultiChoice("CardAds Config", AdConfig.bannerNames, AdConfig.bannerFlags, AdConfig.bannerIds);
        } else if ("BannerAds Config".equals(title)) {
            showMultiChoice("BannerAds Config", AdConfig.interstitialNames, AdConfig.interstitialFlags, AdConfig.interstitialIds);
        } else if ("InterstitialAds Config".equals(title)) {
            showMultiChoice("InterstitialAds Config", AdConfig.nativeNames, AdConfig.nativeFlags, AdConfig.nativeIds);
        } else if ("Overlay Permission".equals(title)) {
            try {
                Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION);
                intent.setData(Uri.parse("package:" + activity.getPackageName()));
                // If starting the activity fails, for example when nothing handles the action, the
                // error is printed and the dialog stays as it is.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                activity.startActivity(intent);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @NonNull
    private String joinChecked(String[] names, boolean[] flag) {
        StringBuilder sBuilder = new StringBuilder();
        for (int i = 0; i < names.length; i++) {
            if (flag[i]) {
                sBuilder.append(names[i]).append(",");
            }
        }

        // Removes the trailing comma that the loop leaves after the last name.
        if (sBuilder.length() >= 1) {
            char lastChar = sBuilder.charAt(sBuilder.length() - 1);
            if (lastChar == ',') {
                sBuilder.deleteCharAt(sBuilder.length() - 1);
            }
        }

        return sBuilder.toString();
    }

    private void showMultiChoice(final String title, final String[] names, final boolean[] flag, final String[] ids) {

        new android.support.v7.app.AlertDialog.Builder(activity)
                .setMultiChoiceItems(names, flag, new DialogInterface.OnMultiChoiceClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which, boolean isChecked) {
                        // The flag array is AdConfig's own array, passed by reference, so the
                        // change shows in later dialogs and in the row summaries.
                        flag[which] = isChecked;

                        // Checked positions 0 and 2 give "[id0,id2]". With nothing checked, the
                        // last character is "[", so nothing is deleted and the result is "[]".
                        StringBuilder sBuilder = new StringBuilder();
                        sBuilder.append("[");
                        for (int i = 0; i < ids.length; i++) {
                            if (flag[i]) {
                                sBuilder.append(ids[i]).append(",");
                            }
                        }

                        if (sBuilder.length() >= 1) {
                            char lastChar = sBuilder.charAt(sBuilder.length() - 1);
                            if (lastChar == ',') {
                                sBuilder.deleteCharAt(sBuilder.length() - 1);
                            }
                        }

                        sBuilder.append("]");

                        // The title passed in from onItemClick decides which AdConfig string gets
                        // written.
                        if (title.equals("CardAds Config")) {
                            AdConfig.bannerConfig = sBuilder.toString();
                        } else if (title.equals("BannerAds Config")) {
                            AdConfig.interstitialConfig = sBuilder.toString();
                        } else if (title.equals("InterstitialAds Config")) {
                            AdConfig.nativeConfig = sBuilder.toString();
                        }

                        // Rebuilds the rows so each summary matches the new checks.
                        refreshItems();
                    }
                })
                .show();
    }

    private void refreshItems() {
        // Rebuilds all four rows from AdConfig's current flags each time, so the summaries never
        // go stale.
        items.clear();

        GuideSettings item = new GuideSettings();
        item.setLevel(0);
        item.setTitle("CardAds Config");
        item.setSummary(joinChecked(AdConfig.bannerNames, AdConfig.bannerFlags));
        items.add(item);

        item = new GuideSettings();
        item.setLevel(0);
        item.setTitle("BannerAds Config");
        item.setSummary(joinChecked(AdConfig.interstitialNames, AdConfig.interstitialFlags));
        items.add(item);

        item = new GuideSettings();
        item.setLevel(0);
        item.setTitle("InterstitialAds Config");
        item.setSummary(joinChecked(AdConfig.nativeNames, AdConfig.nativeFlags));
        items.add(item);

        item = new GuideSettings();
        item.setLevel(0);
        item.setTitle("Overlay Permission");
        // This row has no summary; tapping it only opens the permission screen.
        items.add(item);

        adapter.notifyDataSetChanged();
    }
}
