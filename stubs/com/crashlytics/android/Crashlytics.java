/* Stand-in for the Crashlytics SDK (com.crashlytics.sdk.android), which no registry serves: the crash-reporting kit. */
package com.crashlytics.android;

/**
 * Has no members, unlike the Crashlytics kit, which offers static calls such as logException.
 */
public class Crashlytics {
}
