/*
 * Shows a dialog with up to three permission rows (auto-start, app protection, popup overlay),
 * each backed by a GuideAction; rows whose item is null are hidden. show inflates the layout and
 * binds each present item through bindItem, which attaches an ItemClickListener and records the
 * row's key in pendingKeys. A click launches the item's intent either directly or through
 * PermissionGuideActivity. After 300 ms the row is marked checked and its key removed, and once
 * pendingKeys is empty the dialog dismisses itself. The dialog is shown only when at least one
 * item is non-null, and the public showing flag tracks it until dismissal.
 */
package com.cylalor.permissionguide.widget.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.cylalor.permissionguide.PermissionGuide;
import com.cylalor.permissionguide.R;
import com.cylalor.permissionguide.activity.PermissionGuideActivity;
import com.cylalor.permissionguide.model.GuideAction;
import com.cylalor.permissionguide.utils.AnalyticsTracker;

import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

public class PermissionGuideDialog {
  /**
   * Set just before dialog.show and cleared by the dismiss listener.
   */
  public boolean showing = false;
  Context context;
  GuideAction autoStartItem;
  GuideAction protectItem;
  GuideAction popupItem;

  // keys of the items not clicked yet; the dialog closes once all are done
  Set<String> pendingKeys = new HashSet<>(3);

  /**
   * Any of the three items may be null. Automatic dismissal after every row is clicked happens
   * only when context is a live Activity.
   */
  public PermissionGuideDialog(Context context, GuideAction autoStartItem, GuideAction protectItem,
      GuideAction popupItem) {
    this.context = context;
    this.autoStartItem = autoStartItem;
    this.protectItem = protectItem;
    this.popupItem = popupItem;
  }

  public void show() {
    View contentView = LayoutInflater.from(context)
        .inflate(R.layout.pg_dialog_permission_guide, null);
    final Dialog dialog = new AlertDialog.Builder(context).setView(contentView).create();
    TextView tvSubTitle = contentView.findViewById(R.id.tv_dialog_sub_title);
    // The app name is wrapped in bold HTML before being substituted into the subtitle string,
    // which Html.fromHtml then renders.
    String format = String.format(Locale.getDefault(), "<b>%s</b>", context.getString(R.string.app_name));
    tvSubTitle.setText(Html.fromHtml(context.getString(R.string.pg_permission_dialog_sub_title, format)));

    View autoLayout = contentView.findViewById(R.id.ly_auto_start);
    ImageView iv_auto_start = contentView.findViewById(R.id.iv_auto_start);
    ImageView iv_auto_icon = contentView.findViewById(R.id.iv_auto_icon);

    View protectLayout = contentView.findViewById(R.id.ly_protect_app);
    ImageView iv_protect_app = contentView.findViewById(R.id.iv_protect_app);
    ImageView iv_protect_icon = contentView.findViewById(R.id.iv_protect_icon);

    View popupLayout = contentView.findViewById(R.id.ly_popup);
    ImageView iv_popup = contentView.findViewById(R.id.iv_popup);
    ImageView iv_popup_icon = contentView.findViewById(R.id.iv_popup_icon);

    Button btnClose = contentView.findViewById(R.id.btn_close);

    bindItem(context, dialog, protectLayout, iv_protect_app, iv_protect_icon,
        R.drawable.pg_ic_permission_protect_on,
        protectItem, "PM_GUIDE_PROTECT_CLICK");
    bindItem(context, dialog, autoLayout, iv_auto_start, iv_auto_icon, R.drawable.pg_ic_permission_auto_on,
        autoStartItem, "PM_GUIDE_AUTO_START_CLICK");
    bindItem(context, dialog, popupLayout, iv_popup, iv_popup_icon, R.drawable.pg_ic_permission_pop_on,
        popupItem,
        "PM_GUIDE_OVERLAY_CLICK");

    dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
      @Override
      public void onCancel(DialogInterface dialog) {

      }
    });
    dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
      @Override
      public void onDismiss(DialogInterface dialogInterface) {
        // Runs on any dismissal, whether from the close button or from the last row being
        // completed.
        showing = false;
      }
    });
    // The close button only dismisses; unlike row clicks, it tracks nothing.
    btnClose.setOnClickListener(new View.OnClickListener() {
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

    // With all three items null, the dialog is built but never shown, and showing stays false.
    if (autoStartItem != null || protectItem != null || popupItem != null) {
      try {
        if (!dialog.isShowing()){
          // showing is set before dialog.show, so it stays true if show throws; only the dismiss
          // listener resets it.
          showing = true;
          dialog.show();
        }

      } catch (Exception e) {
        e.printStackTrace();
      }
    }
  }

  /**
   * For a present item, disables the check image, gives the whole row an ItemClickListener and
   * adds key to pendingKeys. A null item's row is set to GONE so it takes no space. The item's
   * layoutRes becomes the listener's action type.
   */
  private void bindItem(Context context, Dialog dialog, View root, ImageView btn, ImageView icon,
      int checkedResId,
      GuideAction item, String key) {
    if (item != null) {
      int type = item.layoutRes;
      btn.setEnabled(false);
      root.setOnClickListener(
          new ItemClickListener(context, type, root, item, dialog, btn, icon, checkedResId, key));
      // pendingKeys is a set, so a repeated show on this object does not count a key twice.
      pendingKeys.add(key);
    } else {
      root.setVisibility(View.GONE);
    }
  }

  /**
   * Handles clicks on one row and keeps that row's views so the delayed step can update them.
   */
  class ItemClickListener implements View.OnClickListener {
    private Dialog dialog;
    private GuideAction item;
    private int actionType;
    private String key;
    private ImageView checkView;
    private View itemView;
    private int checkedResId;
    private ImageView iconView;
    private Context context;

    public ItemClickListener(Context context, int type, View itemView, GuideAction item,
        Dialog dialog, ImageView checkView, ImageView iconView, int checkedResId, String key) {
      this.dialog = dialog;
      this.item = item;
      this.actionType = type;
      this.key = key;
      this.checkView = checkView;
      this.itemView = itemView;
      this.checkedResId = checkedResId;
      this.iconView = iconView;
      this.context = context;
    }

    @Override
    public void onClick(View v) {
      // Records the clicked item on the shared PermissionGuide instance before anything is
      // launched.
      PermissionGuide.getInstance().manualGuide = item;
      // -1: no guide page, open the target settings directly
      if (actionType == -1) {
        try {
          // Tracking here uses the NOGuide category with the same underscore-joined label; a
          // failure logs both setup-failed and the exception class name.
          itemView.getContext().startActivity(item.intent);
          AnalyticsTracker.getInstance()
              .trackEvent(context, "NOGuide",
                  item.packageName + "_" + item.guideId + "_" + item.type, "setup-success", null);
        } catch (Exception e) {
          e.printStackTrace();
          AnalyticsTracker.getInstance()
              .trackEvent(context, "NOGuide",
                  item.packageName + "_" + item.guideId + "_" + item.type, "setup-failed", null);
          AnalyticsTracker.getInstance()
              .trackEvent(context, "NOGuide",
                  item.packageName + "_" + item.guideId + "_" + item.type,
                  "exception-" + e.getClass().getName(), null);
        }
      } else {
        // The item's own intent travels as the "intent" extra to PermissionGuideActivity. NEW_TASK
        // allows starting from a non-Activity context. A failure on this path is only printed, not
        // tracked.
        Intent intent = new Intent(itemView.getContext(), PermissionGuideActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("intent", item.intent);
        try {
          itemView.getContext().startActivity(intent);
        } catch (Exception e) {
          e.printStackTrace();
        }
      }

      // An ActionDialog gets onAction at once and, in the delayed step, skips the built-in check
      // and icon images.
      if (dialog instanceof ActionDialog) {
        ((ActionDialog) dialog).onAction(v);
      }
      // The check mark and the dismissal check run 300 ms after the click, posted through
      // checkView.
      checkView.postDelayed(new Runnable() {
        @Override
        public void run() {
          if (!(dialog instanceof ActionDialog)) {
            checkView.setImageResource(R.drawable.pg_ic_permission_checked);
            iconView.setImageResource(checkedResId);
          }

          // Removing an already-removed key does nothing, so a second click on a row launches
          // again but counts once. For example, with two present items, the second distinct row
          // click empties the set.
          pendingKeys.remove(key);
          if (pendingKeys.size() == 0) {
            // Dismissal also requires the dialog to still be showing and the Activity to be
            // neither finishing nor destroyed.
            if (dialog.isShowing() && null != context && context instanceof Activity
                && !((Activity) context).isFinishing()
                && !((Activity) context).isDestroyed()
            ) {
              dialog.dismiss();
            }
          }
        }
      }, 300);

    }
  }
}
