/*
 * Reports whether specific packages are installed by scanning the package manager's full package
 * list. Access goes through a lazily created, synchronized singleton with a private constructor.
 */
package zenvafen.bluelightfilter.nightshift.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import java.util.Iterator;
import java.util.List;

@SuppressLint({"NewApi"})
public class InstalledAppChecker {
    private static InstalledAppChecker instance;

    private InstalledAppChecker() {
    }

    public static synchronized InstalledAppChecker getInstance() {
        if (instance == null) {
            instance = new InstalledAppChecker();
        }
        return instance;
    }

    public boolean hasGmailInstalled(Context context) {
        try {
            // GET_UNINSTALLED_PACKAGES also lists packages removed with their data kept, so a
            // match does not prove the app can run now. The scan is linear over every listed
            // package.
            List ls = context.getPackageManager().getInstalledPackages(PackageManager.GET_UNINSTALLED_PACKAGES);
            if (ls != null && ls.size() > 0) {
                Iterator iterator = ls.iterator();
                while (iterator.hasNext()) {
                    PackageInfo packageInfo = (PackageInfo) iterator.next();
                    // Exact, case-sensitive match on the package name. Entries with empty names
                    // are skipped.
                    if (!TextUtils.isEmpty(packageInfo.packageName) && packageInfo.packageName.equals("com.google.android.gm")) {
                        return true;
                    }
                }
            }
        } catch (Exception e) {
            // Both Exception and Error are caught, so even a failure inside the package manager
            // call yields false instead of crashing.
            e.printStackTrace();
        } catch (Error error) {
            error.printStackTrace();
        }
        return false;
    }

    public boolean hasEmailAppInstalled(Context context) {
        try {
            // Same scan as hasGmailInstalled with a different package name. A null or empty list
            // returns false.
            List ls = context.getPackageManager().getInstalledPackages(PackageManager.GET_UNINSTALLED_PACKAGES);
            if (ls != null && ls.size() > 0) {
                Iterator iterator = ls.iterator();
                while (iterator.hasNext()) {
                    PackageInfo packageInfo = (PackageInfo) iterator.next();
                    if (!TextUtils.isEmpty(packageInfo.packageName) && packageInfo.packageName.equals("com.android.email")) {
                        return true;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } catch (Error error) {
            error.printStackTrace();
        }
        return false;
    }

}
