/*
 * Keeps one process-wide object that looks up a set of device setting shortcuts and shows them.
 * The shortcuts are auto-start, app protection and overlay, and they come from the device's vendor
 * guide. init must run first: it stores the config, sets the cache folder and the downloader URL,
 * then calls resolveGuides. resolveGuides fills the three public GuideAction fields and guideTitle
 * only once. hasGuide and showGuide therefore reuse that first result even if a later context or
 * config differs. showGuide chooses a combined PermissionGuideDialog or a BatteryGuideDialog, and
 * download passes cachePath and guideTitle to GuideDownloader.
 */
package com.cylalor.permissionguide;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.cylalor.permissionguide.vendor.VendorGuideProvider;
import com.cylalor.permissionguide.model.GuideAction;
import com.cylalor.permissionguide.model.GuideConfig;
import com.cylalor.permissionguide.utils.GuideDownloader;
import com.cylalor.permissionguide.utils.PermissionUtils;
import com.cylalor.permissionguide.widget.dialog.BatteryGuideDialog;
import com.cylalor.permissionguide.widget.dialog.PermissionGuideDialog;

import java.io.File;

public class PermissionGuide {

    /**
     * Created on the first getInstance call and kept for the life of the process.
     */
    private static PermissionGuide instance;

    public GuideConfig settings;

    public String cachePath = null;
    /**
     * Set once resolveGuides has run with a non-null context and never cleared, so the vendor
     * lookup happens at most once per process.
     */
    private boolean initialized = false;
    public GuideAction autoGuide, protectGuide, overlayGuide, manualGuide;
    /**
     * Taken from the first guide with a title, checked in the order protect, auto, overlay; it is
     * passed to the downloader.
     */
    private String guideTitle;

    /**
     * Read by isGuideVisible only while no PermissionGuideDialog has been created.
     */
    public boolean visible;
    PermissionGuideDialog dialog;

    public static PermissionGuide getInstance() {
        if (instance == null) {
            instance = new PermissionGuide();
        }
        return instance;
    }

    /**
     * Must run before hasGuide, showGuide or download, which read settings and cachePath. The
     * cache folder is "pg" under settings.cacheDir when that is set, else under the app cache dir.
     */
    public void init(Context context, GuideConfig settings) {
        // For example, a cacheDir of "/data/x" gives a cachePath of "/data/x/pg".
        if (!TextUtils.isEmpty(settings.cacheDir)) {
            cachePath = new File(settings.cacheDir, "pg").getAbsolutePath();
        } else {
            cachePath = new File(context.getCacheDir(), "pg").getAbsolutePath();
        }
        this.settings = settings;
        // The downloader's URL is only overridden when configPath is non-empty; otherwise
        // GuideDownloader keeps its own value.
        if (!TextUtils.isEmpty(settings.configPath)) {
            GuideDownloader.guideDataUrl = settings.configPath;
        }
        resolveGuides(context);
    }

    private void resolveGuides(Context context) {
        // A null context leaves initialized false, so a later call with a real context still does
        // the lookup. This method reads settings, so init must have stored them first.
        if (!initialized && context != null) {
            initialized = true;
            VendorGuideProvider vendorGuide = PermissionUtils.getVendorGuide(context);
            // In battery mode autoGuide stays null, which also removes it from hasGuide and the
            // dialogs.
            if (!settings.batteryMode) {
                autoGuide = vendorGuide.getAutoGuide(context);
            }
            protectGuide = vendorGuide.getProtectGuide(context);
            // On API 23 and above, a device whose vendor offers no protect guide falls back to
            // PermissionUtils' battery guide. On older versions protectGuide stays null.
            if (protectGuide == null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                protectGuide = PermissionUtils.getBatteryGuide(context);
            }
            // The overlay guide is looked up only when PermissionUtils.hasOverlayPermission
            // returns true. Otherwise overlayGuide stays null.
            if (PermissionUtils.hasOverlayPermission(context)) {
                overlayGuide = PermissionUtils.getVendorGuide(context).getOverlayGuide(context);
            }
            if (protectGuide != null && protectGuide.title != null) {
                guideTitle = protectGuide.title;
            }
            // The isEmpty check means a protect title of "" is still replaced. For example,
            // protect title "" and auto title "huawei_mate7" gives "huawei_mate7".
            if (TextUtils.isEmpty(guideTitle) && autoGuide != null && autoGuide.title != null) {
                guideTitle = autoGuide.title;
            }
            if (TextUtils.isEmpty(guideTitle) && overlayGuide != null && overlayGuide.title != null) {
                guideTitle = overlayGuide.title;
            }
        }
    }

    public boolean hasGuide(Context context, boolean hasAuto, boolean hasProtect, boolean hasOverlay) {
        resolveGuides(context);
        // True when at least one requested kind was found. For example, hasAuto=true with a null
        // autoGuide and hasProtect=true with a set protectGuide returns true.
        return  (hasAuto && autoGuide != null) ||
                (hasProtect && protectGuide != null) ||
                (hasOverlay && overlayGuide != null);
    }

    public void reportGuideShown(Context context) {
        download(context, settings.downloadListener);
    }

    /**
     * cachePath is null until init has run.
     */
    public void download(Context context, GuideDownloader.DownloadListener listener) {
        GuideDownloader.getInstance().downloadGuide(context, cachePath,
                GuideDownloader.getInstance().getZipFileName(), guideTitle, listener);
    }

    public boolean isGuideVisible() {
        // Once a dialog has been created, its showing flag decides the result and the visible
        // field is ignored.
        return dialog != null ? dialog.showing : visible;
    }

    public void showGuide(Context context, boolean hasAuto, boolean hasProtect, boolean hasOverlay, boolean batteryEnabled) {
        resolveGuides(context);
        if (hasGuide(context, hasAuto, hasProtect, hasOverlay)) {
            // The battery dialog is used only when all of these hold: batteryEnabled is false,
            // there are no auto or overlay guides, and protectGuide exists with batteryTip set.
            // The combined dialog gets all three guides whatever the has* flags were.
            if (batteryEnabled || autoGuide != null || overlayGuide != null || protectGuide == null || !protectGuide.batteryTip) {
                // Each call replaces the stored dialog, so isGuideVisible follows the most recent
                // one.
                dialog = new PermissionGuideDialog(context, autoGuide, protectGuide, overlayGuide);
                dialog.show();
            } else {
                new BatteryGuideDialog().show(context, protectGuide);
            }
        }
    }
}
