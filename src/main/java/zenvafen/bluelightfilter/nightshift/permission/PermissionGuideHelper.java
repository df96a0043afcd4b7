/*
 * Builds and shows a dialog that walks the user through the permission screens offered by the
 * shared PermissionGuide instance, with one row per available guide. showGuide either hands a lone
 * battery-tip protect guide to the library's own display or inflates the dialog. bindPermissionRow
 * then turns each non-null guide into a PermissionItem that launches its settings screen. All
 * items of one dialog share a sibling list and the progress TextView, so each click recomputes the
 * count and the update button targets the first row not yet clicked. isLocaleListed separately
 * checks the device locale against a remotely configured list.
 */
package zenvafen.bluelightfilter.nightshift.permission;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.rateus.lib.analytics.EventLogger;
import com.cylalor.permissionguide.PermissionGuide;
import com.cylalor.permissionguide.activity.PermissionGuideActivity;
import com.cylalor.permissionguide.model.GuideAction;

import java.util.ArrayList;

import zenvafen.bluelightfilter.nightshift.R;
import zenvafen.bluelightfilter.nightshift.prefs.RemoteConfig;

import org.json.JSONArray;
import org.json.JSONException;

public class PermissionGuideHelper {

    /**
     * All guide state read and written in this class, such as manualGuide and visible, goes
     * through this shared instance.
     */
    public PermissionGuide getGuide() {
        return PermissionGuide.getInstance();
    }

    /**
     * One clickable permission row in the dialog. siblings holds every row of the same dialog,
     * this one included, and statusText is the dialog's update button, whose text shows progress.
     */
    class PermissionItem implements View.OnClickListener {
        private GuideAction info;
        private int actionType;
        private ViewGroup rowView;
        /**
         * Set only by the delayed task in onClick, so it stays false for 800 ms after a tap. It is
         * a flag, not a counter, so repeated taps on one row count once.
         */
        private boolean clicked;
        private String eventName;
        private TextView statusText;
        private ArrayList<PermissionItem> siblings;

        public PermissionItem(TextView statusText, ArrayList<PermissionItem> siblings, int actionType, ViewGroup rowView, GuideAction info, String eventName) {
            this.siblings = siblings;
            this.statusText = statusText;
            this.actionType = actionType;
            this.rowView = rowView;
            this.info = info;
            this.eventName = eventName;
        }

        @Override
        public void onClick(View v) {
            // Recorded on the shared instance before either launch path, even if the launch then
            // fails.
            getGuide().manualGuide = info;

            // When the guide's layoutRes is -1, the target intent is started directly and the
            // outcome is logged under NOGuide with packageName_guideId_type as the label.
            if (actionType == -1) {
                // Jump directly
                try {
                    rowView.getContext().startActivity(info.intent);
                    EventLogger.getInstance().logEvent(rowView.getContext(), "NOGuide", info.packageName + "_" + info.guideId
                                    + "_" + info.type
                            , "setup-success", null);
                } catch (Exception exception) {
                    exception.printStackTrace();
                    // On failure, both a setup-failed event and a separate event naming the
                    // exception class are sent.
                    EventLogger.getInstance().logEvent(rowView.getContext(), "NOGuide", info.packageName + "_" + info.guideId
                                    + "_" + info.type
                            , "setup-failed", null);
                    EventLogger.getInstance().logEvent(rowView.getContext(), "NOGuide", info.packageName + "_" + info.guideId + "_" + info.type
                            , "exception-" + exception.getClass().getName(), null);
                }
            } else {
                // Otherwise PermissionGuideActivity is opened with the target intent as the
                // "intent" extra. NEW_TASK lets the start succeed even when the row's context is
                // not an Activity.
                Intent intent = new Intent(rowView.getContext(), PermissionGuideActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtra("intent", info.intent);
                try {
                    rowView.getContext().startActivity(intent);
                } catch (Exception exception) {
                    exception.printStackTrace();
                }
            }

            // After 800 ms the row is marked clicked and progress is recomputed over all siblings.
            // For example, with 3 rows and 2 clicked, the button reads update_settings_number(2,
            // 3), and once all 3 are clicked it reads done.
            rowView.postDelayed(new Runnable() {
                @Override
                public void run() {

                    // Sets selected on every child, the reverse of the false state set in
                    // bindPermissionRow.
                    for (int p = 0; p < rowView.getChildCount(); p++) {
                        View child = rowView.getChildAt(p);
                        child.setSelected(true);
                    }
                    clicked = true;


                    int clickCount = 0;
                    for (PermissionItem p : siblings) {
                        if (p.clicked) {
                            clickCount++;
                        }
                    }
                    if (siblings.size() == clickCount) {
                        statusText.setText(R.string.done);
                    } else {
                        statusText.setText(rowView.getContext().getString(R.string.update_settings_number, clickCount, siblings.size()));
                    }

                }
            }, 800);
        }
    }


    /**
     * Does nothing unless the early hand-off below applies or hasGuide reports a guide for the
     * given flags. The flags go to the library unchanged.
     */
    public void showGuide(Context context, boolean autoStartFlag, boolean displayonFlag, boolean appProtectFlag) {
        // With neither an auto-start nor an overlay guide, a protect guide carrying batteryTip
        // goes to the library's own showGuide, and no dialog is built here.
        if (getGuide().autoGuide == null && getGuide().overlayGuide == null) {
            if (getGuide().protectGuide != null && getGuide().protectGuide.batteryTip) {
                getGuide().showGuide(context, autoStartFlag, displayonFlag, appProtectFlag, false);
                return;
            }
        }

        if (getGuide().hasGuide(context, autoStartFlag, displayonFlag, appProtectFlag)) {
            View view = LayoutInflater.from(context).inflate(R.layout.dialog_permission_guide, null);
            Dialog dialog = new android.support.v7.app.AlertDialog.Builder(context, R.style.pg_dialog_fill_parent_blue).setView(view).create();
            // Filled by bindPermissionRow in the order overlay, auto start, protect, skipping null
            // guides, so its size equals the number of visible rows.
            ArrayList<PermissionItem> siblings = new ArrayList<>();

            View cancelBtn = view.findViewById(R.id.close);
            TextView tipTv = (TextView) view.findViewById(R.id.tv_guide_tip);
            tipTv.setText(context.getString(R.string.pg_permission_dialog_sub_title, context.getString(R.string.app_name)));

            TextView updateSettings = (TextView) view.findViewById(R.id.tv_update_settings);

            View displayOverTip = view.findViewById(R.id.layout_display_over);
            bindPermissionRow(updateSettings, siblings, displayOverTip, R.drawable.select_display_over_ico,
                    R.string.pg_permission_popup, getGuide().overlayGuide, "PM_GUIDE_OVERLAY_CLICK");

            View layoutAutoStart = view.findViewById(R.id.layout_auto_start);
            bindPermissionRow(updateSettings, siblings, layoutAutoStart, R.drawable.select_autostart_ico,
                    R.string.pg_permission_auto_start, getGuide().autoGuide, "PM_GUIDE_AUTO_START_CLICK");

            View layoutProtectApp = view.findViewById(R.id.layout_protect_app);
            bindPermissionRow(updateSettings, siblings, layoutProtectApp, R.drawable.select_protect_app_ico,
                    R.string.pg_permission_protect_app, getGuide().protectGuide, "PM_GUIDE_PROTECT_CLICK");

            // With two or more rows the button starts as "0 of n"; with one row or none it shows
            // the plain update text.
            if (siblings.size() > 1) {
                updateSettings.setText(context.getString(R.string.update_settings_number, 0, siblings.size()));
            } else {
                updateSettings.setText(R.string.update_settings);
            }
            // Each press opens the first row still unclicked, in list order. Because clicked is
            // set only after the 800 ms delay, a second press within that window reopens the same
            // row. Once every row is clicked, a press closes the dialog through the close button's
            // listener.
            updateSettings.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    PermissionItem unClick = null;

                    for (PermissionItem p : siblings) {
                        if (!p.clicked) {
                            unClick = p;
                            break;
                        }
                    }

                    if (unClick != null) {
                        unClick.onClick(unClick.rowView);
                    } else {
                        cancelBtn.performClick();
                    }
                }
            });

            // Any exception from dismissing is printed and otherwise ignored.
            cancelBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        if (dialog.isShowing()) {
                            dialog.dismiss();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
            });

            dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {

                }
            });

            // Clears visible on every dismissal path, including close, the update button and
            // cancel, pairing it with the true set just before show.
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    getGuide().visible = false;
                }
            });

            try {
                if (!dialog.isShowing()) {
                    getGuide().visible = true;
                    dialog.show();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Logged whenever hasGuide was true, even if show threw or the dialog was already
            // showing.
            EventLogger.getInstance().logEvent(context, "PGuide", "show dialog", "not common", null);
        }
    }

    /**
     * A non-null guide gets its icon, its name, the unselected state and a PermissionItem added to
     * siblings. A null guide hides the row and adds nothing. layout must be a ViewGroup, because
     * it is cast for the item.
     */
    private void bindPermissionRow(TextView updateSettings, ArrayList<PermissionItem> siblings,
                                   View layout, int ico, int text,
                                   GuideAction guideAction, String eventName) {
        if (guideAction != null) {
            ImageView imageView = (ImageView) layout.findViewById(R.id.iv_permission_ico);
            ImageView statusView = (ImageView) layout.findViewById(R.id.iv_permission_status);
            TextView textView = (TextView) layout.findViewById(R.id.tv_permission_name);

            imageView.setImageResource(ico);
            statusView.setSelected(false);
            imageView.setSelected(false);
            textView.setText(layout.getContext().getString(text));

            // guideAction.layoutRes becomes the item's actionType, where -1 selects the direct
            // launch in onClick. All items share updateSettings as their progress text.
            PermissionItem item = new PermissionItem(updateSettings, siblings, guideAction.layoutRes, (ViewGroup) layout, guideAction, eventName);

            layout.setOnClickListener(item);

            siblings.add(item);
        } else {
            layout.setVisibility(View.GONE);
        }
    }

    /**
     * Reports whether the device locale appears in the remote permission support list, a JSON
     * array of codes compared case-insensitively. An empty array yields false.
     */
    public static boolean isLocaleListed(Context context) {
        try {
            boolean find = false;
            JSONArray array = new JSONArray(RemoteConfig.getPermissionSupportList(context));
            String language = context.getResources().getConfiguration().locale.getLanguage().toLowerCase();
            String country = context.getResources().getConfiguration().locale.getCountry().toLowerCase();
            for (int i = 0; i < array.length(); i++) {
                String val = array.getString(i).toLowerCase();
                // Entries with a hyphen must match language-country exactly, while others match
                // the language alone. For a pt_BR locale, "pt-br" and "pt" match but "pt-pt" does
                // not.
                if (val.contains("-")) {
                    String item = language + "-" + country;
                    if (TextUtils.equals(val, item)) {
                        find = true;
                        break;
                    }
                } else {
                    if (TextUtils.equals(val, language)) {
                        find = true;
                        break;
                    }
                }
            }
            return find;
        } catch (JSONException e) {
            // A remote value that does not parse as a JSON array is treated as not listed.
            e.printStackTrace();
        }

        return false;
    }

}
