/*
 * Plain settings holder for the app name and icon shown on guide screens. It also holds config and
 * cache paths, a download listener, battery mode and a tracking id.
 */
package com.cylalor.permissionguide.model;

import com.cylalor.permissionguide.utils.GuideDownloader;

public class GuideConfig {
    public GuideDownloader.DownloadListener downloadListener;
    public int iconResId;
    public String configPath;
    public String appName;
    public String cacheDir;
    public boolean batteryMode;
    public String trackingId = "UA-XXXXXXXXX-X";
}
