/* Stand-in for the Crashlytics NDK SDK (com.crashlytics.sdk.android), which no registry serves: the native crash kit. */
package com.crashlytics.android.ndk;

/**
 * Empty, unlike the real kit, which captures native crashes.
 */
public class CrashlyticsNdk {
}
