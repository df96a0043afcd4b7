/*
 * Prompts the user to open a manufacturer settings screen for auto-start or background running.
 * shouldShowPermissionDialog decides whether to prompt, using LauncherUtils, the "show_permission"
 * preference and isHuaweiPermissionNeeded. showPermissionDialog then shows the dialog, and its
 * enable button uses the is*Device checks to pick one open*Page method. Each open*Page method
 * tries one or more explicit activity components and mostly ends at the general settings screen.
 * Device checks test the current launcher package from LauncherUtils first and Build.MANUFACTURER
 * second.
 */
package zenvafen.bluelightfilter.nightshift.utils;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Build;
import android.provider.Settings;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import zenvafen.bluelightfilter.nightshift.R;
import zenvafen.bluelightfilter.nightshift.myview.ThemedAlertDialog.ThemedAlertBuilder;
import zenvafen.bluelightfilter.nightshift.prefs.PrefsHelper;

public class AutoStartPermissionHelper {
    private static AutoStartPermissionHelper instance;
    public static boolean permissionShown = false;

    /**
     * Lazily created singleton. The method is synchronized, so concurrent first calls share one
     * instance.
     */
    public static synchronized AutoStartPermissionHelper getInstance() {
        if (instance == null) {
            instance = new AutoStartPermissionHelper();
        }
        return instance;
    }

    //获得自动运行和后台运行的权限
    public void showPermissionDialog(final Context context) {
        // Both buttons are enabled and labelled at once here, so the dialog is usable as soon as
        // it appears.
        ThemedAlertBuilder builder = new ThemedAlertBuilder(context);
        View layout = LayoutInflater.from(context).inflate(R.layout.dialog_enable_notification, null);

        ImageView imageView = (ImageView) layout.findViewById(R.id.anim_layout);
        imageView.setBackgroundResource(R.drawable.enable_background_running);
        // The cast holds only if enable_background_running is an animation drawable. Otherwise a
        // ClassCastException leaves the method before the dialog is shown.
        AnimationDrawable animationDrawable = (AnimationDrawable) imageView.getBackground();
        animationDrawable.start();

        TextView textView = (TextView) layout.findViewById(R.id.tv_title);
        // The title uses the same string resource whichever device check later matches.
        textView.setText(context.getString(R.string.huawei_permission));

        final Button enableButton = (Button) layout.findViewById(R.id.btn_enable);
        final Button laterButton = (Button) layout.findViewById(R.id.btn_later);
        enableButton.setEnabled(true);
        enableButton.setBackgroundResource(R.drawable.reminder_off_dialog_btn_bg_theme_color);
        enableButton.setText(context.getString(R.string.go_to_setup));
        laterButton.setEnabled(true);
        builder.setView(layout);
        final AlertDialog dialog = builder.create();
        // Touching outside does not close the dialog; the two buttons are the intended way out.
        dialog.setCanceledOnTouchOutside(false);

        dialog.show();

        enableButton.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View view) {
                                                try {
                                                    // dismiss is wrapped so that a failure while
                                                    // dismissing still lets the settings page open and
                                                    // the preference be written.
                                                    dialog.dismiss();
                                                } catch (Exception e) {
                                                    e.printStackTrace();
                                                }
                                                // The first matching check wins, in this order. A
                                                // device that matches none opens nothing, but the
                                                // preference below is still cleared and the click is
                                                // still logged.
                                                if (isHuaweiDevice(context)) {
                                                    openHuaweiProtectPage(context);
                                                } else if (isAsusDevice(context)) {
                                                    openAsusMobileManager(context);
                                                } else if (isXiaomiDevice(context)) {
                                                    openXiaomiAutoStartPage(context);
                                                } else if (isVivoDevice(context)) {
                                                    openIqooBackgroundStartPage(context);
                                                } else if (isLenovoDevice(context)) {
                                                    openLenovoBootSpeedPage(context);
                                                }
                                                // Writing false makes shouldShowPermissionDialog
                                                // return false from now on, so the prompt does not
                                                // return after the user chooses setup.
                                                PrefsHelper.putBoolean(context, "show_permission", false);
                                                AnalyticsLogger.logEvent(context, "华为权限弹窗", "点击设置", "");
                                            }
                                        }
        );
        laterButton.setOnClickListener(new View.OnClickListener() {
                                           @Override
                                           public void onClick(View view) {
                                               try {
                                                   dialog.dismiss();
                                               } catch (Exception e) {
                                                   e.printStackTrace();
                                               }
                                               // Writing true keeps the default value, so the
                                               // prompt can appear again the next time
                                               // shouldShowPermissionDialog is consulted.
                                               PrefsHelper.putBoolean(context, "show_permission", true);
                                               AnalyticsLogger.logEvent(context, "华为权限弹窗", "点击later", "");
                                           }
                                       }
        );
        // Logged once per display, after the dialog is on screen.
        AnalyticsLogger.logEvent(context, "华为权限弹窗", "显示", "");
    }

    /**
     * Starts an explicit component with the launcher category and NEW_TASK, which a non-activity
     * context needs to start an activity. If this fails, it is printed and reported through
     * AnalyticsLogger.logError, and this method opens no fallback screen.
     */
    public void openHuaweiProtectPage(Context context) {
        try {
            Intent intent = new Intent(Intent.ACTION_MAIN);
            intent.addCategory(Intent.CATEGORY_LAUNCHER);
            ComponentName cn = new ComponentName("com.huawei.systemmanager", "com.huawei.systemmanager.optimize.process.ProtectActivity");
            intent.setComponent(cn);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
            AnalyticsLogger.logError(context, "AutoStartPermissionHelper openHuaweiProtectPage", e, true);
        }
    }

    /**
     * Tries four explicit components in turn, each one inside the catch of the one before, and
     * finally the general settings screen. The first component that starts ends the chain.
     */
    public void openXiaomiAutoStartPage(Context context) {
        try {
            Intent intent = new Intent(Intent.ACTION_MAIN);
            intent.setClassName("com.miui.securitycenter", "com.miui.permcenter.autostart.AutoStartManagementActivity");
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
            try {
                Intent intent = new Intent(Intent.ACTION_MAIN);
                intent.setClassName("com.android.settings", "com.miui.securitycenter.permission.PermMainActivity");
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            } catch (Exception e2) {
                e2.printStackTrace();
                try {
                    Intent intent = new Intent(Intent.ACTION_MAIN);
                    intent.setClassName("com.miui.securitycenter", "com.miui.permcenter.MainAcitivty");
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intent);
                } catch (Exception e3) {
                    e3.printStackTrace();
                    try {
                        Intent intent = new Intent(Intent.ACTION_MAIN);
                        intent.setClassName("com.miui.securitycenter", "com.miui.securitycenter.MainAcitivty");
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(intent);
                    } catch (Exception e4) {
                        e4.printStackTrace();
                        Intent intent2 = new Intent(Settings.ACTION_SETTINGS);
                        context.startActivity(intent2);
                    }
                }
            }
        }
    }

    /**
     * Tries one explicit component, then the general settings screen. If the fallback also fails,
     * that failure is only printed.
     */
    public void openAsusMobileManager(Context context) {
        try {
            Intent intent = new Intent(Intent.ACTION_MAIN);
            intent.setClassName("com.asus.mobilemanager", "com.asus.mobilemanager.MainActivity");
            context.startActivity(intent);
        } catch (Exception e) {
            try {
                e.printStackTrace();
                Intent intent = new Intent(Settings.ACTION_SETTINGS);
                context.startActivity(intent);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * Tries two explicit components, then the general settings screen. The outer catch prints
     * anything the inner fallback throws, so this method does not throw.
     */
    public void openLenovoBootSpeedPage(Context context) {
        try {
            Intent intent = new Intent(Intent.ACTION_MAIN);
            intent.setClassName("com.lenovo.safecenter", "com.lenovo.performancecenter.performance.BootSpeedActivity");
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } catch (Exception e) {
            try {
                e.printStackTrace();
                try {
                    Intent intent = new Intent(Intent.ACTION_MAIN);
                    intent.setClassName("com.lenovo.security", "com.lenovo.security.homepage.HomePageActivity");
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intent);
                } catch (Exception e2) {
                    e2.printStackTrace();
                    Intent intent = new Intent(Settings.ACTION_SETTINGS);
                    context.startActivity(intent);
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * Tries one explicit component, then the general settings screen. Failures at either step are
     * only printed.
     */
    public void openIqooBackgroundStartPage(Context context) {
        try {
            Intent intent = new Intent(Intent.ACTION_MAIN);
            intent.setClassName("com.iqoo.secure", "com.iqoo.secure.ui.phoneoptimize.BgStartUpManager");
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } catch (Exception e) {
            try {
                e.printStackTrace();
                Intent intent = new Intent(Settings.ACTION_SETTINGS);
                context.startActivity(intent);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * All three conditions must hold: LauncherUtils must not ask to skip; the preference must
     * still be true, which is its default when never written; and isHuaweiPermissionNeeded must be
     * true. Only that one device check is consulted here, so devices matched only by the other
     * checks never pass this gate.
     */
    public boolean shouldShowPermissionDialog(Context context) {
        if (!LauncherUtils.shouldSkipPermissionPrompt(context)
                && PrefsHelper.getBoolean(context, "show_permission", true)
                && isHuaweiPermissionNeeded(context)) {
            return true;
        }
        return false;
    }

    /**
     * True for every device isHuaweiDevice accepts, except the single model string excluded
     * through Build.MODEL.
     */
    public static boolean isHuaweiPermissionNeeded(Context context) {
        return isHuaweiDevice(context) && !TextUtils.equals(Build.MODEL, "Nexus 6P");
    }

    /**
     * The launcher package wins over the manufacturer: either listed package returns true whatever
     * Build.MANUFACTURER says; otherwise a case-insensitive manufacturer match decides. If
     * getLauncherPackage throws or returns null, the call to equals fails and the catch returns
     * false.
     */
    public static boolean isHuaweiDevice(Context context) {
        try {
            String currentLauncherPkg = LauncherUtils.getLauncherPackage(context);

            if (currentLauncherPkg.equals("com.huawei.android.launcher")) {
                return true;
            }
            if (currentLauncherPkg.equals("com.huawei.android.internal.app")) {
                return true;
            }
            return Build.MANUFACTURER.equalsIgnoreCase("Huawei");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }


    /**
     * Same pattern as isHuaweiDevice, with one launcher package. Unlike that method, this is an
     * instance method, so callers need getInstance.
     */
    public boolean isXiaomiDevice(Context context) {
        try {
            String currentLauncherPkg = LauncherUtils.getLauncherPackage(context);

            if (currentLauncherPkg.equals("com.miui.home")) {
                return true;
            }
            return Build.MANUFACTURER.equalsIgnoreCase("Xiaomi");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }


    /**
     * Same pattern as the other checks, with one launcher package and a case-insensitive
     * manufacturer match. Null or failing lookups return false.
     */
    public boolean isAsusDevice(Context context) {
        try {
            String currentLauncherPkg = LauncherUtils.getLauncherPackage(context);

            if (currentLauncherPkg.equals("com.asus.launcher")) {
                return true;
            }
            return Build.MANUFACTURER.equalsIgnoreCase("Asus");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }


    /**
     * Accepts two launcher packages before the manufacturer check. One of them is also the package
     * openLenovoBootSpeedPage falls back to.
     */
    public boolean isLenovoDevice(Context context) {
        try {
            String currentLauncherPkg = LauncherUtils.getLauncherPackage(context);

            if (currentLauncherPkg.equals("com.lenovo.launcher")) {
                return true;
            }
            if (currentLauncherPkg.equals("com.lenovo.security")) {
                return true;
            }
            return Build.MANUFACTURER.equalsIgnoreCase("Lenovo");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Same pattern with one launcher package. A match here routes the enable button to
     * openIqooBackgroundStartPage.
     */
    public boolean isVivoDevice(Context context) {
        try {
            String currentLauncherPkg = LauncherUtils.getLauncherPackage(context);

            if (currentLauncherPkg.equals("com.bbk.launcher2")) {
                return true;
            }
            return Build.MANUFACTURER.equalsIgnoreCase("Vivo");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

}
