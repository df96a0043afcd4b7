/*
 * Picks the folder for saved images, creates it if needed and returns its absolute path.
 */
package zenvafen.bluelightfilter.nightshift.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.support.v4.content.ContextCompat;

import java.io.File;

public class ImageDirectory {
    public static String getImageDirectory(Context context) {
        File dir;
        // Uses external "NightShift/images" only when write permission is granted and storage is
        // mounted. Otherwise it uses images/ under the app cache directory, which needs no
        // permission.
        if (ContextCompat.checkSelfPermission(context, android.Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED && Environment
                .getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            dir = new File(Environment.getExternalStorageDirectory() + "/NightShift/images/");
        } else {
            dir = new File(context.getCacheDir().getAbsolutePath() + "/images/");
        }
        // The results of mkdirs are ignored, so the path is returned even if the folder could not
        // be created.
        if (!dir.exists()) {
            dir.mkdirs();
            if (!dir.isDirectory()) {
                dir.mkdirs();
            }
        }
        return dir.getAbsolutePath();
    }
}
