/*
 * Shows a settings list whose rows are rebuilt from preferences and device checks in refreshItems
 * on every resume, with a version footer under them. A tap in onItemClick is routed by the row's
 * stored id to a toggle, a dialog, a share or help intent, or a full shutdown. Toggles write
 * preferences and then rebuild the rows, so the list shows the stored state. Several actions reach
 * the filter service, either by starting FilterService with a "command" extra or by broadcasting
 * the service.color action with a "command" extra. Leaving by back or by the home arrow starts
 * NFMainActivity and finishes this screen.
 */
package zenvafen.bluelightfilter.nightshift.ui;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Properties;

import com.obrobex.baseadlib.a_2;

import zenvafen.bluelightfilter.nightshift.BaseActivity;
import zenvafen.bluelightfilter.nightshift.R;
import zenvafen.bluelightfilter.nightshift.device.DeviceBrands;
import zenvafen.bluelightfilter.nightshift.dialog.AdsSwitchDialog;
import zenvafen.bluelightfilter.nightshift.myview.MiuiPermissionDialog;
import zenvafen.bluelightfilter.nightshift.myview.ThemedAlertDialog;
import zenvafen.bluelightfilter.nightshift.permission.PermissionGuideHelper;
import zenvafen.bluelightfilter.nightshift.prefs.PrefsHelper;
import zenvafen.bluelightfilter.nightshift.service.FilterService;
import zenvafen.bluelightfilter.nightshift.service.HelperService;
import zenvafen.bluelightfilter.nightshift.settings.GuideSettings;
import zenvafen.bluelightfilter.nightshift.utils.AnalyticsLogger;
import zenvafen.bluelightfilter.nightshift.utils.AppUtils;
import zenvafen.bluelightfilter.nightshift.utils.AutoStartPermissionHelper;
import zenvafen.bluelightfilter.nightshift.utils.CrashLogger;
import zenvafen.bluelightfilter.nightshift.utils.FeedbackUtils;
import zenvafen.bluelightfilter.nightshift.utils.LocaleHelper;

/**
 * Settings screen whose rows are rebuilt from preferences on every resume. Each row stores its own
 * id through setId, and onItemClick dispatches on that id, so two rows must never share one.
 */
public class SystemSettingActivity extends BaseActivity implements AdapterView.OnItemClickListener {
  
  
  private ListView listView;
  private SettingAdapter adapter;
  /**
   * Rebuilt in place by refreshItems and read by position in onItemClick, so its order must match
   * the rows shown above the footer.
   */
  private ArrayList<GuideSettings> items = new ArrayList<>();
  private Toolbar toolbar;
  private boolean languageChanged = false;
  
  @Override
  public int getLayoutId() {
    return R.layout.system_setting;
  }
  
  @Override
  public void initViews() {
    listView = findViewById(R.id.setting_list);
    toolbar = findViewById(R.id.toolbar);
  }
  
  @Override
  public void initData() {
    adapter = new SettingAdapter(SystemSettingActivity.this, items);
    // The footer is added before setAdapter, an order older ListView versions require. It takes
    // the position just after the last row, which onItemClick filters out.
    listView.addFooterView(createFooterView());
    listView.setAdapter(adapter);
    listView.setOnItemClickListener(this);
    // The title and up arrow are set only when the layout has a toolbar.
    if(toolbar != null) {
      setSupportActionBar(toolbar);
      getSupportActionBar().setTitle(getString(R.string.main_setting));
      getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }
  }
  
  @Override
  protected void onResume() {
    super.onResume();
    // Rebuilding here lets rows such as the notification switch pick up preference changes made
    // while this screen was in the background.
    refreshItems();
  }
  
  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    switch (item.getItemId()) {
      // The home arrow and the back key both go through goToMainActivity, so leaving relaunches
      // the main screen instead of only popping this one.
      case android.R.id.home:
        goToMainActivity();
        break;
      default:
        break;
    }
    
    // The call still reaches super after navigating away, so the default handling runs on an
    // activity that is already finishing.
    return super.onOptionsItemSelected(item);
  }
  
  /**
   * Marks the launch with fromSystemSetting under fromTag, then finishes, so this screen is not
   * left under the new one.
   */
  private void goToMainActivity(){
    Intent intent = new Intent(SystemSettingActivity.this, NFMainActivity.class);
    intent.putExtra(NFMainActivity.fromTag, NFMainActivity.fromSystemSetting);
    startActivity(intent);
    finish();
  }
  
  @Override
  public boolean onKeyDown(int keyCode, KeyEvent event) {
    if(keyCode == KeyEvent.KEYCODE_BACK){
      goToMainActivity();
    }
    // The default back handling still runs after goToMainActivity has already called finish.
    return super.onKeyDown(keyCode, event);
  }
  
  /**
   * Starts from an empty list each time, so repeated calls never duplicate rows. The order of the
   * adds below is the on-screen order.
   */
  private void refreshItems() {
    items.clear();
    boolean isShowIssueItem1 = AutoStartPermissionHelper.isHuaweiPermissionNeeded(this);
    
    boolean isShowIssueItem2 = DeviceBrands.isBrandListed(Build.MANUFACTURER);
    
    boolean isShowIssueItem3 = com.cylalor.permissionguide.PermissionGuide.getInstance().hasGuide(this, true, true, true);
    
    // When the permission guide reports content, the second issue row replaces the first, so only
    // one issue row shows. Otherwise the two flags are independent, and both rows can appear with
    // the same title.
    if (isShowIssueItem3) {
      isShowIssueItem1 = false;
      isShowIssueItem2 = true;
    }
  
    
    if(isShowIssueItem1) {
      GuideSettings itemNewIssue1 = new GuideSettings();
      itemNewIssue1.setLevel(0);
      itemNewIssue1.setId(R.id.setting_id_permission);
      itemNewIssue1.setTitle(getString(R.string.stop_working_issue));
      itemNewIssue1.setIconResId(R.drawable.ic_issue);
      items.add(itemNewIssue1);
    }
    if(isShowIssueItem2) {
      GuideSettings itemNewIssue2 = new GuideSettings();
      itemNewIssue2.setLevel(0);
      itemNewIssue2.setId(R.id.setting_id_permission_alert);
      itemNewIssue2.setTitle(getString(R.string.stop_working_issue));
      itemNewIssue2.setIconResId(R.drawable.ic_issue);
      items.add(itemNewIssue2);
    }
  
  
    GuideSettings itemShare = new GuideSettings();
    itemShare.setLevel(0);
    // From here on each row uses its title string resource as its id, and onItemClick compares
    // against the same R.string constants.
    itemShare.setId(R.string.share);
    itemShare.setTitle(getString(R.string.share));
    itemShare.setIconResId(R.drawable.ic_share);
    items.add(itemShare);
    
    GuideSettings itemStop = new GuideSettings();
    itemStop.setLevel(0);
    itemStop.setId(R.string.stop);
    itemStop.setTitle(getString(R.string.stop));
    itemStop.setIconResId(R.drawable.ic_close_pressed);
    items.add(itemStop);
  
    GuideSettings itemNotification = new GuideSettings();
    itemNotification.setLevel(2);
    itemNotification.setId(R.string.always_show_notif);
    itemNotification.setTitle(getString(R.string.always_show_notif));
    // The inherited languageCode picks the title. For ko, a different string resource labels the
    // same switch.
    if(TextUtils.equals(languageCode, "ko")){
      itemNotification.setTitle(getString(R.string.setting_notif_bar));
    }
    itemNotification.setIconResId(R.drawable.ic_notifications_pressed);
    // The row's enabled flag mirrors the stored always_show_notif value and is off when nothing is
    // stored.
    itemNotification.setEnabled(PrefsHelper.getBoolean(this,
        "always_show_notif", false));
    items.add(itemNotification);
    
    GuideSettings itemAgeAds = new GuideSettings();
    itemAgeAds.setLevel(2);
    itemAgeAds.setId(R.string.age_appropriate_ads);
    itemAgeAds.setTitle(getString(R.string.age_appropriate_ads));
    itemAgeAds.setIconResId(R.drawable.ic_ads);
    // Stored inverted: show_age_ad true, the default, gives an unchecked row, and a checked row
    // means the preference is false.
    itemAgeAds.setEnabled(!PrefsHelper.getBoolean(this,
        "show_age_ad", true));
    itemAgeAds.setVisible(false);
    // A hidden row is left out of items, so list positions still match items in onItemClick.
    if (itemAgeAds.getVisible()) {
      items.add(itemAgeAds);
    }
    
    GuideSettings itemFeedback = new GuideSettings();
    itemFeedback.setLevel(0);
    itemFeedback.setId(R.string.feedback);
    itemFeedback.setTitle(getString(R.string.feedback));
    itemFeedback.setIconResId(R.drawable.ic_feedback_pressed);
    items.add(itemFeedback);
    
    GuideSettings itemLanguage = new GuideSettings();
    itemLanguage.setLevel(0);
    itemLanguage.setId(R.string.language_txt);
    itemLanguage.setTitle(getString(R.string.language_txt));
    itemLanguage.setIconResId(R.drawable.language_pressed);
    items.add(itemLanguage);
    
    GuideSettings itemInstruction = new GuideSettings();
    itemInstruction.setLevel(0);
    itemInstruction.setId(R.string.instruction);
    itemInstruction.setTitle(getString(R.string.instruction));
    itemInstruction.setIconResId(R.drawable.ic_instruction_pressed);
    items.add(itemInstruction);
  
    GuideSettings itemPrivacyPolicy = new GuideSettings();
    itemPrivacyPolicy.setLevel(0);
    itemPrivacyPolicy.setId(R.string.ad_privacy_policy);
    itemPrivacyPolicy.setTitle(getString(R.string.ad_privacy_policy));
    itemPrivacyPolicy.setIconResId(R.drawable.icon_policy);
    items.add(itemPrivacyPolicy);
    
    adapter.notifyDataSetChanged();
  }
  
  @Override
  public void onItemClick(AdapterView<?> adapterView, View view,
      int position, long id) {
    // Positions at or past items.size() belong to the version footer, which handles its own
    // clicks. Example: with no issue rows, items holds 7 rows, so position 7 is the footer and is
    // skipped here.
    if (position < items.size()) {
      GuideSettings item = items.get(position);
      int rowId = item.getId();
      if (rowId == R.string.always_show_notif) {
        // Flips the in-memory flag first. updateNotificationSwitch then stores it and rebuilds the
        // rows from the preference.
        item.setEnabled(item.getEnabled() ? false : true);
        AnalyticsLogger
                .logEvent(this, pageName, "点击通知栏开关", item.getEnabled() == true ? "开" : "关");
        updateNotificationSwitch(item.getEnabled());
      }else if (rowId == R.string.feedback) {
        AnalyticsLogger.logEvent(this,
            "点击feedback", "点击feedback", "");
        FeedbackUtils.sendFeedback(this);
        
        AnalyticsLogger.logEvent(this,
                pageName, "点击feedback", "");
      } else if (rowId == R.string.language_txt) {
        AnalyticsLogger.logEvent(this,
            "点击Languages", "点击Languages", "");
        
        // -1, returned when no language has been chosen yet, opens the list with nothing checked.
        int selectedPosition = PrefsHelper.getInt(this, "language_index", -1);
        try {
          new ThemedAlertDialog.ThemedAlertBuilder(SystemSettingActivity.this)
                  .setSingleChoiceItems(
                          LocaleHelper.languages,
                          selectedPosition,
                          new DialogInterface.OnClickListener() {
                            public void onClick (DialogInterface dialog,int whichButton){
                              
                              // whichButton indexes LocaleHelper.languages, the same array the
                              // dialog lists.
                              LocaleHelper.setLanguage(SystemSettingActivity.this, whichButton);
                              AnalyticsLogger.logEvent(
                                      SystemSettingActivity.this, pageName, "切换语言到" + LocaleHelper.getLanguageIndex(
                                              SystemSettingActivity.this), "");
                              dialog.dismiss();
                              
                              // Sends command 11 on the service.color action, the same broadcast
                              // updateNotificationSwitch sends after its change.
                              Intent intent = new Intent("zenvafen.bluelightfilter.nightshift.service.color");
                              intent.putExtra("command", 11);
                              sendBroadcast(intent);

                              languageChanged = true;

                              // After a pick, the flow leaves settings and starts a fresh
                              // NFMainActivity tagged as coming from here.
                              finish();
                              Intent intent1 = new Intent(SystemSettingActivity.this, NFMainActivity.class);
                              intent1.putExtra(NFMainActivity.fromTag, NFMainActivity.fromSystemSetting);
                              startActivity(intent1);


                            }
                          }
                  ).show();
        } catch (Exception e) {
          // Only building and showing the dialog is guarded. The click listener runs later,
          // outside this try.
          e.printStackTrace();
        }
        
        // Logged as soon as the dialog is shown, whether or not a language is then chosen.
        AnalyticsLogger.logEvent(this,
                pageName, "点击切换语言", "");
      } else if (rowId == R.string.age_appropriate_ads) {
        AnalyticsLogger
                .logEvent(this, pageName,
                        "点击成人广告开关",
                        item.getEnabled() + "");
        // Example: stored show_age_ad true gives enabled false. A tap sets enabled true and stores
        // false, and refreshItems then reads it back as enabled.
        item.setEnabled(!item.getEnabled());
        PrefsHelper.putBoolean(this, "show_age_ad", !item.getEnabled());
        
        refreshItems();
      }
      else if (rowId == R.id.setting_id_permission) {
        CrashLogger.getInstance().logCrashEvent(this, "SystemSettingActivity setting_id_permission");
        AutoStartPermissionHelper.getInstance().showPermissionDialog(this);
        AnalyticsLogger
                .logEvent(this, pageName,
                        "点击华为权限",
                        "");
      } else if (rowId == R.id.setting_id_permission_alert) {
        CrashLogger.getInstance().logCrashEvent(this, "SystemSettingActivity setting_id_permission_alert");
        // hasGuide is asked again at tap time, so the choice between the guide and the fallback
        // dialog follows the current state, not the state when the rows were built.
        if (com.cylalor.permissionguide.PermissionGuide.getInstance().hasGuide(this, true, true, true)) { //根据手机情况动态判断是否显示PermissionGuide入口
          AnalyticsLogger.logEvent(this, "PermissionGuide", "通过Setting选项点击", "");
          new PermissionGuideHelper().showGuide(this, true, true, true);
        } else {
          openPermissionDialog(false);
        }
        AnalyticsLogger
                .logEvent(this, pageName,
                        "点击小米魅族权限",
                        "");
      } 
      else if(rowId == R.string.stop) {
        CrashLogger.getInstance().logCrashEvent(this, "SystemSettingActivity ly_stop");
        AnalyticsLogger.logEvent(this, pageName, "点击 stop", "");
        
        // Written before stopAll, which ends with a delayed kill of the process.
        PrefsHelper.putBoolean(this, "normal_dead", true);
        stopAll();
      } else if(rowId == R.string.share) {
        CrashLogger.getInstance().logCrashEvent(this, "SystemSettingActivity ly_share");
        // The share body is share_content followed by a fixed link, and both title and body are
        // formatted with the app name.
        AppUtils.shareText(this, getString(R.string.share_title, getString(R.string.app_name)), getString(R.string.share_content, getString(R.string.app_name)) + "https://share.example/app");
        AnalyticsLogger.logEvent(this, pageName, "点击分享", "");
      } 
      else if(rowId == R.string.instruction) {
        Intent intent = new Intent(this, HelpActivity.class);
        // Opens the help screen with show_first_tag set to false.
        intent.putExtra("show_first_tag", false);
        startActivity(intent);
      } else if(rowId == R.string.ad_privacy_policy) {
        AnalyticsLogger
                .logEvent(this, pageName,
                        "点击隐私声明",
                        "");
        a_2.a(
                this,
                getString(R.string.ad_privacy_policy),
                getResources().getColor(R.color.colorPrimary),
                "support@mail.example\u200B");
      }
    }
  }
  
  /**
   * Stores the new state and starts FilterService with command 7 for on or 6 for off. It then
   * rebuilds the rows from the stored value and broadcasts command 11.
   */
  private void updateNotificationSwitch(boolean on) {
    AnalyticsLogger.logEvent(this,
            "点击quick switch", "点击quick switch", "");
    
    PrefsHelper.putBoolean(this, "always_show_notif", on);
    // Logs the written value next to a fresh read of the same preference.
    Log.e("--", on + " " + PrefsHelper.getBoolean(this, "always_show_notif", true));
    Intent intent = new Intent(this, FilterService.class);
    if(on) {
      intent.putExtra("command", 7);
    } else {
      intent.putExtra("command", 6);
    }
    startService(intent);
    AnalyticsLogger
            .logEvent(this, pageName,
                    "开关打开状态" + !on,
                    "");
    refreshItems();
  
    Intent intent1 = new Intent("zenvafen.bluelightfilter.nightshift.service.color");
    intent1.putExtra("command", 11);
    sendBroadcast(intent1);
  }
  
  /**
   * Acts only when DeviceBrands lists the current manufacturer. The upper-cased manufacturer is
   * compared with two fixed names. The first sets up a dialog whose button opens a help page. The
   * second shows MiuiPermissionDialog below API 23, returns when justOverlay is true, or else sets
   * up a dialog whose button opens the overlay permission settings.
   */
  private void openPermissionDialog(final boolean justOverlay) {
    boolean isShowGuideBtn = false;
    // Final so the button listener can read it. Java requires it to be assigned exactly once on
    // every path, which the else branch below covers.
    final boolean isOpenActionBtn;
    if(DeviceBrands.isBrandListed(Build.MANUFACTURER)) {
      String manufacturer = Build.MANUFACTURER.toUpperCase();
      String url;
      String sTitle = "";
      String sContent = "";
      String sBtnText = "";
      if(TextUtils.equals(manufacturer, "MEIZU")) {
        CrashLogger.getInstance().logCrashEvent(this, "SystemSettingActivity openPermissionDialog MEIZU");
        sTitle = getString(R.string.meizu_setting_title);
        sContent = getString(R.string.tip_meizu_permission, getString(R.string.app_name));
        sBtnText = getString(R.string.get_to_know);
        url = "https://help.example/permission_guid/zenvafen_permission_guid_meizu.html";
        isOpenActionBtn = true;
      } else {
        isOpenActionBtn = false;
        url = "";
      }
      // Checked separately from the first name. This branch overwrites url and the texts, while
      // isOpenActionBtn stays false from the else above.
      if(TextUtils.equals(manufacturer, "XIAOMI")) {
        CrashLogger.getInstance().logCrashEvent(this, "SystemSettingActivity openPermissionDialog XIAOMI");
        // The overlay permission settings screen exists only from API 23 (M), so older versions
        // get the dedicated dialog and skip the generic one.
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
          new MiuiPermissionDialog(this).showDialog();
          return;
        }
        if(justOverlay) {
          return;
        }
        isShowGuideBtn = true;
        url = "https://help.example/permission_guid/zenvafen_permission_guid_xiaomi.html";
        sTitle = getString(R.string.xiaomi_setting_title);
        sContent = getString(R.string.tip_xiaomi_permission, getString(R.string.app_name));
        sBtnText = getString(R.string.setup);
      } 
      ThemedAlertDialog.ThemedAlertBuilder builder = new ThemedAlertDialog.ThemedAlertBuilder(this);
      builder.setTitle(sTitle);
      builder.setMessage(sContent);
      builder.setNegativeButton(getString(R.string.later), new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
          // Later records show_alert_permission true, and the positive button records false.
          PrefsHelper.putBoolean(SystemSettingActivity.this, "show_alert_permission", true);
          AnalyticsLogger.logEvent(SystemSettingActivity.this, "SettingActivity", Build.MANUFACTURER + "权限弹窗点击later", "");
        }
      });
      // These copies exist because the anonymous listener can only capture effectively final
      // locals, and url and isShowGuideBtn are reassigned above.
      final String finalUrl = url;
      final boolean finalIsShowGuideBtn = isShowGuideBtn;
      builder.setPositiveButton(sBtnText, new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
          PrefsHelper.putBoolean(SystemSettingActivity.this, "show_alert_permission", false);
          // Only one action runs: the help page when isOpenActionBtn is set, otherwise the overlay
          // settings when the guide flag is set.
          if (isOpenActionBtn) {
            try {
              Uri builtUrl = Uri.parse(finalUrl);
              Intent intent = new Intent(Intent.ACTION_VIEW, builtUrl);
              startActivity(intent);
            } catch (Exception e) {
              e.printStackTrace();
            }
          } else if (finalIsShowGuideBtn) {
            try {
              // Opens the overlay permission screen for this package. 500 ms later,
              // DrawPermissionGuideActivity is started on top of it.
              Intent intent = new Intent(android.provider.Settings.ACTION_MANAGE_OVERLAY_PERMISSION);
              intent.setData(Uri.parse("package:" + getPackageName()));
              startActivity(intent);
    
              new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                  Intent intent = new Intent(SystemSettingActivity.this, DrawPermissionGuideActivity.class);
                  startActivity(intent);
                }
              }, 500L);
            } catch (Exception e) {
              e.printStackTrace();
              // If the settings screen cannot be started, the help page URL is opened instead.
              try {
                Uri builtUrl = Uri.parse(finalUrl);
                Intent intent = new Intent(Intent.ACTION_VIEW, builtUrl);
                startActivity(intent);
              } catch (Exception throwable) {
                throwable.printStackTrace();
              }
            }
          }
  
          AnalyticsLogger.logEvent(SystemSettingActivity.this, "SettingActivity", Build.MANUFACTURER + "权限弹窗点击进入", "");
        }
      });
      builder.create().show();
      
      AnalyticsLogger.logEvent(this, "SettingActivity", Build.MANUFACTURER + "显示权限弹窗", "");
    }
  }
  /**
   * Finishes the screen and broadcasts command 20 through cancelPause. It then marks the app
   * stopped and the filter off in preferences, stops both services, and kills its own process 500
   * ms later.
   */
  private void stopAll(){
    CrashLogger.getInstance().logCrashEvent(this, "SystemSettingActivity stopAll");
    try {
      finish();
      cancelPause();
      PrefsHelper.putBoolean(this, "is_main_on_top", false);
      PrefsHelper.putBoolean(this, "is_stop", true);
      PrefsHelper.putBoolean(this, "filter_on", false);
      this.stopService(new Intent(this, FilterService.class));
      this.stopService(new Intent(this, HelperService.class));
      // The kill is posted to a Handler, so it runs only after this click handler returns and the
      // calls above have been issued.
      new Handler().postDelayed(new Runnable() {
        @Override
        public void run() {
          android.os.Process.killProcess(android.os.Process.myPid());
          System.exit(0);
        }
      }, 500);
    } catch (Exception e){
      e.printStackTrace();
    }
  }
  
  /**
   * Sends command 20 on the service.color action. stopAll calls it before stopping the services.
   */
  private void cancelPause() {
    CrashLogger.getInstance().logCrashEvent(this, "SystemSettingActivity cancelPause");

    Intent intent = new Intent("zenvafen.bluelightfilter.nightshift.service.color");
    intent.putExtra("command", 20);
    sendBroadcast(intent);
  }
  
  /**
   * The footer text is Version, then the package versionName, then an optional suffix from the
   * version key in assets/config.properties. Example: versionName 2.1 with version=b gives Version
   * 2.1b. With no asset or no key, the suffix is empty.
   */
  private View createFooterView() {
    TextView footer = new TextView(this);
    footer.setLayoutParams(
            new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT));
    footer.setTextColor(getResources().getColor(R.color.colorPrimary));
    footer.setText("Version ");
    try {
      Properties properties = new Properties();
      try (InputStream config = getAssets().open("config.properties")) {
        properties.load(config);
      } catch (IOException e) {
        e.printStackTrace();
      }
      String tail = "";
      if (properties.containsKey("version")) {
        tail = properties.getProperty("version");
      }
      PackageManager manager = this.getPackageManager();
      PackageInfo info = manager.getPackageInfo(
              this.getPackageName(), 0);
      String version = info.versionName;
      footer.setText("Version " + version + tail);
    } catch (Exception e) {
      // If the package lookup throws, the text stays at the bare Version prefix set earlier.
      AnalyticsLogger.logError(this, "MainActivity2", e, false);
      e.printStackTrace();
    } catch (Error e) {
      // Errors are caught as well, so a failure here never stops the footer from being returned.
      e.printStackTrace();
    }
    footer.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER);
    // Tapping the version text ten times opens the ads switch dialog
    footer.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        versionClickCount++;
        if (versionClickCount == 10) {
          // The count goes back to 0 on the tenth tap, so every further ten taps open the dialog
          // again.
          versionClickCount = 0;
          new AdsSwitchDialog(SystemSettingActivity.this).show();
        }
      }
    });
    return footer;
  }
  
  /**
   * Kept per activity instance, so the count starts at zero each time the screen is created.
   */
  private int versionClickCount = 0;
}
