package com.cylalor.permissionguide.model;

import com.cylalor.permissionguide.utils.GuideDownloader;

/**
 * Plain settings holder; every field is public and set by callers.
 */
public class GuideConfig {
    public GuideDownloader.DownloadListener appInfo;
    public int version;
    public String configPath;
    public String appName;
    public String brand;
    public boolean batteryMode;
    public String trackingId = "UA-XXXXXXXXX-X";
}
