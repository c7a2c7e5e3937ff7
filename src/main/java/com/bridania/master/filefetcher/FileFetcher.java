package com.bridania.master.filefetcher;

import android.content.Context;

import com.bridania.master.util.Utils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

/**
 * Reads the text of files the app keeps at hand, so a screen can show them without the network.
 */
public class FileFetcher {

    /**
     * The file's text (UTF-8), or null when the app has no such file.
     */
    public static String getCachedJsonFile(Context context, AssetFile file) {
        InputStream in = null;
        try {
            in = context.getAssets().open(file.getAssetPath());
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
            return new String(out.toByteArray(), StandardCharsets.UTF_8);
        } catch (IOException e) {
            return null;
        } finally {
            Utils.closeStream(in);
        }
    }
}
