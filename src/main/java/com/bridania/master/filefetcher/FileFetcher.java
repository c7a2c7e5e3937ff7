package com.bridania.master.filefetcher;

import android.content.Context;

import com.bridania.master.util.Utils;

import java.io.IOException;

/**
 * Reads the text of files the app keeps at hand, so a screen can show them without the network.
 */
public class FileFetcher {

    /**
     * The file's text (UTF-8), or null when the app has no such file.
     */
    public static String getCachedJsonFile(Context context, AssetFile file) {
        try {
            // A missing asset makes AssetManager.open throw an IOException, and this returns null
            // instead.
            return Utils.streamToString(context.getAssets().open(file.getAssetPath()));
        } catch (IOException e) {
            return null;
        }
    }
}
