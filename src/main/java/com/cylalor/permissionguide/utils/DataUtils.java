/*
 * Reads a text asset into a String, decoding it as UTF-8 and copying it in chunks of up to 4096
 * chars into a StringWriter.
 */
package com.cylalor.permissionguide.utils;

import android.content.res.AssetManager;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.StringWriter;

public class DataUtils {

    /**
     * Reads the whole asset as UTF-8 text. A missing asset throws.
     */
    public static String getData(AssetManager assetManager, String fileName) throws IOException {
        InputStreamReader inputStreamReader = new InputStreamReader(assetManager.open(fileName), "UTF-8");
        StringWriter outputStream = new StringWriter(4096);
        try {
            char[] buffer = new char[4096];
            int length;
            // read returns -1 only at the end of the stream. Each pass appends just the chars it
            // filled, so a last read of 100 chars adds 100, not 4096.
            while ((length = inputStreamReader.read(buffer)) != -1) {
                outputStream.write(buffer, 0, length);
            }
        } finally {
            // Closing the reader also closes the asset stream under it. Because this is in
            // finally, that happens even when a read throws.
            inputStreamReader.close();
        }
        return outputStream.toString();
    }
}
