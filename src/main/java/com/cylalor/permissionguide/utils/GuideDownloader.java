/*
 * Fetches a guide zip by POSTing device details to a server, extracts it into a folder, and turns
 * the steps listed in its info.json into GuideItem lists. downloadGuide checks a few conditions
 * and then starts a worker thread. That thread checks connectivity and calls downloadFile, which
 * builds its form body with buildPostData. The download is written to tmp.zip, renamed to the
 * requested name and unzipped with replacement. Later, readInfo extracts guide_instruction.zip
 * without replacing files and parses info.json, and loadSteps picks one step array from the
 * result. The shared singleton's downloading flag keeps a second download thread from starting
 * while one is still running.
 */
package com.cylalor.permissionguide.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;

import com.cylalor.permissionguide.widget.viewpager.GuideItem;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.StringWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GuideDownloader {

    /**
     * Both callbacks are invoked on the background download thread, not on the thread that called
     * downloadGuide.
     */
    public interface DownloadListener {
        void onSuccess();
        void onError(String msg);
    }

    /**
     * buildPostData reads these keys by array index, so reordering them changes which value each
     * key receives; for example, index 7 "apm" gets the package name and index 8 "density" gets
     * the display density.
     */
    private final String[] dataKeys = new String[]
            {"loc", "tzo", "lan", "suc", "ron", "ven", "pve", "apm", "density", "model", "device", "magic"
            };

    private static GuideDownloader instance;
    /**
     * The field is public, static and mutable, and the worker thread reads it when it calls
     * downloadFile, so the last value assigned before that moment is used.
     */
    public static String guideDataUrl = "https://download.app-server.example/download/guidedata";
    /**
     * downloadGuide sets this on the calling thread and the worker thread clears it at the end of
     * its run; while it is true, further downloadGuide calls return without doing anything.
     */
    private boolean downloading = false;

    private GuideDownloader() {
    }

    public static synchronized GuideDownloader getInstance() {
        if (instance == null) {
            instance = new GuideDownloader();
        }
        return instance;
    }

    /**
     * Extracts every entry of the archive below outputDirectory. With replace false, an existing
     * file is kept only when its length equals the entry's declared size. getSize() is -1 when the
     * size is unknown, and that never matches a file length, so such files are always rewritten.
     */
    public void unzip(File zipFile, File outputDirectory, boolean replace) throws IOException {
        ZipInputStream zipInput = new ZipInputStream( new BufferedInputStream(new FileInputStream(zipFile)) );
        try {
            String basePath = outputDirectory.getCanonicalPath();
            // The trailing separator stops a sibling folder from passing the prefix test;
            // "/data/guide2/x" does not start with "/data/guide/".
            String basePrefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
            ZipEntry entry = null;
            int count;
            byte[] buffer = new byte[8192];
            while ((entry = zipInput.getNextEntry()) != null) {
                File outputFile = new File(outputDirectory, entry.getName());
                String outputPath = outputFile.getCanonicalPath();
                // Canonical paths resolve "..", so an entry named "../x" under /data/guide becomes
                // /data/x, fails both tests and aborts the whole extraction.
                if (!outputPath.equals(basePath) && !outputPath.startsWith(basePrefix)) {
                    throw new IOException("Entry is outside of the target directory: " + entry.getName());
                }
                // A directory entry needs the directory itself to exist; a file entry needs its
                // parent to exist.
                File parent = entry.isDirectory() ? outputFile : outputFile.getParentFile();
                if (parent.isDirectory() || parent.mkdirs()) {
                    if (!entry.isDirectory()) {
                        if (replace
                                || !outputFile.exists()
                                || (outputFile.length() != entry.getSize())) {
                            FileOutputStream fos = new FileOutputStream(outputFile);
                            try {
                                // read returns -1 at the end of the current entry, not the end of
                                // the archive, so this loop copies exactly one entry.
                                while ((count = zipInput.read(buffer)) != -1) {
                                    fos.write(buffer, 0, count);
                                }
                            } finally {
                                fos.close();
                            }
                        }
                    }
                } else {
                    throw new FileNotFoundException("Failed to ensure directory: " + parent.getAbsolutePath());
                }
            }
        } finally {
            // Closing the ZipInputStream also closes the buffered stream and the file stream it
            // wraps.
            zipInput.close();
        }
    }

    /**
     * readInfo looks for the archive under this fixed name inside the guide folder.
     */
    public String getZipFileName() {
        return "guide_instruction.zip";
    }

    /**
     * Extracts the archive without overwriting matching files, then reads info.json as text and
     * parses it. Any Throwable, whether a missing zip, an escaping entry or malformed JSON, is
     * printed and yields an empty JSONObject, so the result is never null.
     */
    public JSONObject readInfo(File localGuideFolderFiles) {
        JSONObject jsonObject = null;
        try {
            File localZipFile = new File(localGuideFolderFiles, getZipFileName());
            unzip(localZipFile, localGuideFolderFiles, false);
            File infoFile = new File(localGuideFolderFiles, "info.json");
            FileReader inputStreamReader = new FileReader(infoFile);
            StringWriter outputStream = new StringWriter(4096);

            char[] buffer = new char[4096];
            int length;
            while ((length = inputStreamReader.read(buffer)) != -1) {
                outputStream.write(buffer, 0, length);
            }
            try {
                inputStreamReader.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            jsonObject = new JSONObject(outputStream.toString());
        } catch (Throwable t) {
            t.printStackTrace();
            jsonObject = new JSONObject();
        }

        return jsonObject;
    }

    /**
     *
     * @param json the info.json object
     * @param steps the steps to be loaded
     * @param fileFolder the folder contains all files
     * @param guideType 0 for floating window guide, 1 for protect apps guide, 2 for self-start guide
     */
    public void loadSteps(JSONObject json, List<GuideItem> steps, File fileFolder, int guideType) {
        // Stays true only if every entry is valid. On any failure, steps.clear() empties the whole
        // list, including items it held before this call, so callers never see a partial guide.
        boolean ok = true;
        try {
            // The value itself is not used, but a missing or non-numeric "version" throws here.
            // The empty object that readInfo returns on failure therefore leaves steps empty.
            json.getInt("version");

            JSONArray stepArray = null;
            // An unknown guideType leaves stepArray null, and nothing is added.
            switch (guideType) {
                case 0:
                    stepArray = json.optJSONArray("over_lay");
                    break;
                case 1:
                    stepArray = json.optJSONArray("protect_app");
                    break;
                case 2:
                    stepArray = json.optJSONArray("auto_start");
                    break;
            }
            if (stepArray != null) {
                for (int i = 0, z = stepArray.length(); i < z; i++) {
                    JSONObject item = stepArray.getJSONObject(i);
                    // A single entry without "step" abandons the whole load.
                    if (!item.has("step")) {
                        ok = false;
                        break;
                    }

                    // A missing "image" key throws JSONException, which the catch below turns into
                    // a cleared list.
                    String imageName = item.getString("image");
                    File picFile = new File(fileFolder, imageName);
                    // The image must exist as a regular file inside fileFolder; a missing picture
                    // abandons the load just like a bad entry.
                    if (!picFile.isFile()) {
                        ok = false;
                        break;
                    }
                    // getInt and getString throw when "step" is not numeric or "title" is absent,
                    // and that also ends in a cleared list.
                    GuideItem stepItem = new GuideItem(item.getInt("step"), item.getString("title"), picFile.getAbsolutePath());
                    steps.add(stepItem);
                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
            ok = false;
        }
        if (!ok) {
            steps.clear();
        }
    }

    /**
     * 是否联网
     */
    public static boolean isNetworkAvailable(Context context) {
        // Returns true as soon as any Wi-Fi or mobile network reports itself connected; other
        // network types are ignored, and an Exception gives false.
        try {
            ConnectivityManager manager = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            if (null != manager) {
                NetworkInfo[] infos = manager.getAllNetworkInfo();
                if (null != infos) {
                    for (int i = 0; i < infos.length; i++)
                        if (null != infos[i]
                                && (infos[i].getType() == ConnectivityManager.TYPE_WIFI || infos[i]
                                .getType() == ConnectivityManager.TYPE_MOBILE)
                                && infos[i].isConnected()) {
                            return true;
                        }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Returns with no callback when guideTitle is empty, when the target file already exists, or
     * when a download is already running. Otherwise the worker thread reports the outcome through
     * the listener.
     */
    public void downloadGuide(final Context context, final String folder, final String fileName, final String guideTitle,
                              final DownloadListener downloadListener) {
        if (TextUtils.isEmpty(guideTitle)) return;

        File localFolder = new File(folder);
        // 存在即不用更新
        final File outputFile = new File(localFolder, fileName);
        // An existing target file counts as up to date, so it is neither downloaded again nor
        // reported to the listener.
        if (outputFile.exists()) return;

        Log.d("PG_UTILS", "downLoadGuideZip started "+downloading);
        // The test and the assignment run on the caller's thread before the worker thread starts.
        if (downloading) return;
        downloading = true;
        new Thread(new Runnable() {
            @Override
            public void run() {
                Log.d("PG_UTILS", "downLoadGuideZip thread started");
                File localFolder = new File(folder);
                if (!localFolder.exists()) {
                    localFolder.mkdirs();
                    if (!localFolder.isDirectory()) {
                        localFolder.mkdirs();
                    }
                }

                // Without a network the thread only clears the flag and makes no listener call.
                if (isNetworkAvailable(context)) {

                    AnalyticsTracker.getInstance().trackEvent(context, "Downloader", "start", guideTitle, null);

                    File tmpFile = new File(localFolder, "tmp.zip");
                    Log.d("PG_UTILS", "downLoadGuideZip downloadFile");
                    // This result is only logged; the next line replaces it, so success is decided
                    // by whether tmp.zip can be renamed to the target file.
                    String downloadedFile = downloadFile(context, guideDataUrl, guideTitle, tmpFile);
                    Log.d("PG_UTILS", "downLoadGuideZip downloadFile "+(downloadedFile != null));
                    // After the rename, outputFile exists, and later downloadGuide calls return
                    // early because of it.
                    downloadedFile = tmpFile.renameTo(outputFile)?outputFile.getAbsolutePath():null;

                    if (downloadedFile != null) {
                        AnalyticsTracker.getInstance().trackEvent(context, "Downloader", "download-success", guideTitle, null);
                        // 解压
                        try {
                            Log.d("PG_UTILS", "downLoadGuideZip unzip");
                            // replace is true, so every entry overwrites files left by an earlier
                            // extraction.
                            unzip(new File(downloadedFile), localFolder, true);
                            AnalyticsTracker.getInstance().trackEvent(context, "Downloader", "unzip-success", guideTitle, null);
                            Log.d("PG_UTILS", "downLoadGuideZip unzip done");

                            if (downloadListener != null) downloadListener.onSuccess();
                        } catch (IOException e) {
                            e.printStackTrace();
                            // Removing the zip clears the exists check at the top of
                            // downloadGuide, so a later call can download it again.
                            new File(downloadedFile).delete();
                            AnalyticsTracker.getInstance().trackEvent(context, "Downloader", "unzip-failed", guideTitle, null);

                            if (downloadListener != null) downloadListener.onError("File unzip error");
                        }
                    } else {
                        AnalyticsTracker.getInstance().trackEvent(context, "Downloader", "download-failed", guideTitle, null);
                        if (downloadListener != null) downloadListener.onError("File download error");
                    }
                }
                // Cleared at the end of the run so that a later downloadGuide call can start
                // another download.
                downloading = false;
            }
        }).start();
    }

    /**
     * POSTs the form body to tokenURL and, on HTTP 200, streams the response into fileOnDisk and
     * returns its absolute path. Any other status, or any Exception or Error, returns null, and in
     * the thrown case a partially written file is deleted first.
     */
    public String downloadFile(Context context, String tokenURL, String zipName, File fileOnDisk) {
        HttpURLConnection connection = null;
        InputStream inputStream = null;
        OutputStream outputStream = null;
        FileOutputStream fileOutputStream = null;
        try {
            URL requestURL = new URL(tokenURL);
            connection = (HttpURLConnection) requestURL.openConnection();
            // setDoOutput is required before writing a request body; the connect and read timeouts
            // are 10 seconds each.
            connection.setDoOutput(true);
            connection.setDoInput(true);
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            connection.setRequestMethod("POST");
            connection.setRequestProperty("Content-Type",
                    "application/x-www-form-urlencoded");
            connection.setRequestProperty("Charset", "utf-8");
            String postData = buildPostData(context, zipName);

            if (postData != null) {
                outputStream = connection.getOutputStream();
                outputStream.write(postData.getBytes());
                // getResponseCode sends the request body and blocks until the status line arrives
                // or the read timeout expires.
                int responseCode = connection.getResponseCode();
                if (HttpURLConnection.HTTP_OK == responseCode) {
                    if (!fileOnDisk.exists() || (fileOnDisk.length() == 0)) {
                        fileOnDisk.createNewFile();
                    }
                    int byteCount;
                    byte[] buffer = new byte[8192];

                    inputStream = connection.getInputStream();
                    fileOutputStream = new FileOutputStream(fileOnDisk);

                    while ((byteCount = inputStream.read(buffer)) != -1) {
                        fileOutputStream.write(buffer, 0, byteCount);
                    }

                    fileOutputStream.flush();
                    return fileOnDisk.getAbsolutePath();
                }
            }
        } catch (Exception | Error e) {
            // The stream is closed before the file is deleted so that the partial download is not
            // held open.
            if (fileOutputStream != null) {
                try {
                    fileOutputStream.close();
                } catch (IOException e1) {
                    e1.printStackTrace();
                }
            }
            if (fileOnDisk.exists()) {
                fileOnDisk.delete();
            }
            e.printStackTrace();
        } finally {
            try {
                if (outputStream != null) {
                    outputStream.flush();
                    outputStream.close();
                }
                if (inputStream != null) {
                    inputStream.close();
                }
                if (connection != null) {
                    connection.disconnect();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }

            if (fileOutputStream != null) {
                try {
                    fileOutputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return null;
    }

    /**
     * Builds the body "version=2&data=" followed by the JSON object's text, with the JSON appended
     * as is.
     */
    private String buildPostData(Context context, String filename) {
        JSONObject data = new JSONObject();
        Resources resources = context.getResources();
        DisplayMetrics display = resources.getDisplayMetrics();
        String resolution = display.widthPixels + "X" + display.heightPixels;
        int appVersionCode = 0;
        try {
            appVersionCode = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        try {
            data.put(dataKeys[0], Locale.getDefault().getCountry());
            // The "Z" pattern yields an offset such as "+0800" or "-0500", which becomes "p0800"
            // or "n0500".
            String offset = new SimpleDateFormat("Z", Locale.ENGLISH).format(System.currentTimeMillis());
            if (offset.startsWith("-"))
                offset = offset.replace("-", "n");
            else if (offset.startsWith("+"))
                offset = offset.replace("+", "p");
            data.put(dataKeys[1], offset);
            data.put(dataKeys[2], Locale.getDefault().getLanguage());
            data.put(dataKeys[3], 0);
            data.put(dataKeys[4], resolution);
            data.put(dataKeys[5], appVersionCode);
            data.put(dataKeys[6], Build.VERSION.SDK_INT);
            // Keys are taken by array position, so index 8 ("density") and index 7 ("apm") are
            // filled in this order without any effect on the result.
            data.put(dataKeys[8], display.density);
            data.put(dataKeys[7], context.getPackageName());
            data.put(dataKeys[9], android.os.Build.MODEL);
            data.put(dataKeys[10], android.os.Build.DEVICE);
            data.put(dataKeys[11], filename);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return new StringBuffer().append("version=").append(2)
                .append("&").append("data=").append(data.toString())
                .toString();
    }
}
