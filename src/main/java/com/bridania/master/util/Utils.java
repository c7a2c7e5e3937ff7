package com.bridania.master.util;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;
import android.net.Uri;
import android.os.AsyncTask;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.RejectedExecutionException;

import org.apache.http.HttpResponse;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;

public class Utils {

    /**
     * A null stream is ignored, and a failure to close is logged, not thrown.
     */
    public static void closeStream(InputStream stream) {
        try {
            if (stream != null) {
                stream.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads the first column of every row as an id, then closes the cursor.
     */
    public static ArrayList<Long> convertCursorToIds(Cursor cursor) {
        ArrayList<Long> ids = new ArrayList<>();
        try {
            while (cursor.moveToNext()) {
                // Column 0 of the query must hold the id.
                ids.add(cursor.getLong(0));
            }
        } finally {
            // Closed even when reading throws; the cursor cannot be used afterwards.
            cursor.close();
        }
        return ids;
    }

    /**
     * A review's time, in seconds since 1970, as a date in the device's time zone, e.g. "Jul 4, 2027".
     */
    public static String getReviewTime(long seconds) {
        // Date takes milliseconds, so the seconds are multiplied by 1000.
        return java.text.DateFormat.getDateInstance(java.text.DateFormat.MEDIUM).format(new java.util.Date(seconds * 1000));
    }

    /**
     * Age in whole years today of someone born on the given date (month 1-12); the year counts
     * from the birthday itself, and a 29 February birthday counts from 1 March in other years.
     */
    public static int calculateAge(int month, int day, int year) {
        Calendar today = Calendar.getInstance();
        int age = today.get(Calendar.YEAR) - year;
        // Calendar months count from 0, so 1 is added to compare with the 1-12 month.
        int thisMonth = today.get(Calendar.MONTH) + 1;
        // Born 15 March 2000: on 14 March 2030 the age is 30 - 1 = 29; from 15 March it is 30.
        if (thisMonth < month || (thisMonth == month && today.get(Calendar.DAY_OF_MONTH) < day)) {
            age--;
        }
        return age;
    }

    /**
     * The colour moved towards white by factor (0 keeps it, 1 gives white); alpha is kept.
     */
    public static int colorLighter(int color, float factor) {
        // Red 100 at factor 0.5 gives 100 + 155 × 0.5 = 177.5, truncated to 177.
        int red = (int) (Color.red(color) + (255 - Color.red(color)) * factor);
        int green = (int) (Color.green(color) + (255 - Color.green(color)) * factor);
        int blue = (int) (Color.blue(color) + (255 - Color.blue(color)) * factor);
        return Color.argb(Color.alpha(color), red, green, blue);
    }

    public static boolean hasNetwork(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // No connectivity service or no active network both give false.
        NetworkInfo network = manager == null ? null : manager.getActiveNetworkInfo();
        return network != null && network.isConnected();
    }

    /**
     * The ids joined by commas, e.g. "1,2,3"; an empty list gives "".
     */
    public static String convertLongArrayListToString(List<Long> ids) {
        // Each id is written with its toString.
        return TextUtils.join(",", ids);
    }

    /**
     * Runs the task on the shared thread pool, so it does not wait behind other tasks; a task the
     * pool refuses is dropped (logged), not thrown.
     */
    @SafeVarargs
    public static <P, G, R> void executeSafely(AsyncTask<P, G, R> task, P... params) {
        try {
            // executeOnExecutor throws IllegalStateException for a task already started, which is
            // not caught here.
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, params);
        } catch (RejectedExecutionException e) {
            e.printStackTrace();
        }
    }

    /**
     * Connection and read timeouts of 15 s for the app's HTTP clients.
     */
    public static HttpParams getHttpConnectionParams() {
        HttpParams params = new BasicHttpParams();
        // Time allowed to set up the connection, in milliseconds.
        HttpConnectionParams.setConnectionTimeout(params, 15000);
        // Longest wait for data once connected, in milliseconds.
        HttpConnectionParams.setSoTimeout(params, 15000);
        return params;
    }

    /**
     * The response body as text (UTF-8 unless the response names its charset).
     */
    public static String interpretServerResponse(HttpResponse response) throws IOException {
        // EntityUtils throws IllegalArgumentException for a response without an entity.
        return EntityUtils.toString(response.getEntity(), "UTF-8");
    }

    /**
     * Opens a Google Play music search for the song.
     */
    public static void searchOnPlay(Context context, String artist, String song) {
        Intent intent = new Intent(Intent.ACTION_VIEW,
                Uri.parse("https://play.google.com/store/search?c=music&q=" + Uri.encode(artist + " " + song)));
        // Needed for starting an activity from a context that is not an activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public static boolean isAppInstalled(Context context, String packageName) {
        try {
            // Flags 0 only checks that the package exists.
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * The text as a screen title; a null text gives an empty title.
     */
    public static CharSequence formatTitleText(Context context, String text) {
        return text == null ? "" : text;
    }

    /**
     * Opens the URL with a GET; the body of a 200 answer, or null when there is none.
     */
    public static InputStream download(String url) {
        try {
            java.net.HttpURLConnection connection = (java.net.HttpURLConnection) new java.net.URL(url).openConnection();
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(15000);
            // The caller owns the returned stream and must close it; the connection stays open
            // until then.
            if (connection.getResponseCode() == java.net.HttpURLConnection.HTTP_OK) {
                return connection.getInputStream();
            }
            // Any other status gives null.
            connection.disconnect();
        } catch (IOException e) {
            // A malformed URL or failed connection also gives null.
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Reads the stream to its end as UTF-8 text and closes it.
     */
    public static String streamToString(InputStream stream) throws IOException {
        try {
            java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int read;
            // read returns -1 only at the end of the stream.
            while ((read = stream.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
            // Decoded once at the end, so a character split across two reads stays whole.
            return out.toString("UTF-8");
        } finally {
            // Closes the stream even when reading fails.
            closeStream(stream);
        }
    }

    /**
     * False also on a device without Bluetooth.
     */
    public static boolean hasBluetoothOn() {
        // No adapter on a device without Bluetooth.
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        return adapter != null && adapter.isEnabled();
    }

    /**
     * The time left until a festival time (seconds, as TimeUtils counts them), e.g. "1h 05m",
     * "12m 30s" or "45s"; null once that time has come.
     */
    public static String getPreciseTimeUntil(long festivalTime) {
        long seconds = festivalTime - TimeUtils.getCurrentUserTimeAsFestivalTime();
        // Exactly now also gives null.
        if (seconds <= 0) {
            return null;
        }
        if (seconds >= 3600) {
            // Locale.US keeps ASCII digits. 3900 s gives "1h 05m"; the seconds are dropped.
            return String.format(java.util.Locale.US, "%dh %02dm", seconds / 3600, seconds % 3600 / 60);
        }
        if (seconds >= 60) {
            // 750 s gives "12m 30s".
            return String.format(java.util.Locale.US, "%dm %02ds", seconds / 60, seconds % 60);
        }
        return seconds + "s";
    }
}
