package com.bridania.master.api;

import android.content.Context;
import android.text.TextUtils;

import com.android.volley.Cache;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.DiskBasedCache;
import com.android.volley.toolbox.HurlStack;

/**
 * Process-wide Volley request queue with a disk cache, created on first use.
 */
public class DataFetcher {

    public static final String TAG = "DataFetcher";

    private static DataFetcher instance;
    private RequestQueue requestQueue; // in-app caching of volley requests for rapid fetching of data
    private static Context appContext;

    private DataFetcher(Context context) {
        // Kept in a static field; the first caller's context is kept for the life of the process,
        // so an application context fits best.
        appContext = context;
    }

    public static synchronized DataFetcher getInstance(Context context) {
        if(instance == null) {
            instance = new DataFetcher(context);
        }
        return instance;
    }

    public RequestQueue getRequestQueue() {
        if (requestQueue == null) {

            // 5*1024*1024 = 5 MiB on-disk cache in the app cache directory.
            DiskBasedCache cache = new DiskBasedCache(appContext.getCacheDir(), 5*1024*1024);
            // Set up the network to use HttpURLConnection as the HTTP client.
            BasicNetwork network = new BasicNetwork(new HurlStack());
            // Instantiate the RequestQueue with the cache and network. Start the queue.
            requestQueue = new RequestQueue(cache, network, 8);

            requestQueue.start();
        }
        return requestQueue;
    }

    // if there is a tag
    public <T> void addToRequestQueue(Request<T> req, String tag) {
        // set the default tag if tag is empty
        req.setTag(TextUtils.isEmpty(tag) ? TAG : tag);
        getRequestQueue().add(req);
    }

    // you won't need a tag
    public <T> void addToRequestQueue(Request<T> req) {
        req.setTag(TAG);
        getRequestQueue().add(req);
    }

    /**
     * If no request was ever queued, the queue does not exist yet and there is nothing to cancel.
     */
    public void cancelPendingRequests(Object tag) {
        if (requestQueue != null) {
            requestQueue.cancelAll(tag);
        }
    }

    /**
     * Clears the cache associated with an asset. Assumes the default HTTP {@link com.android.volley.Request#getMethod()}.
     * @param url URL of asset we wish to remove from cache.
     */
    public void removeFromCache(String url) {
        removeFromCache(url, Request.Method.GET);
    }

    /**
     * Clears the cache associated with an asset given a specific HTTP {@link com.android.volley.Request#getMethod()}.
     * @param url URL of asset we wish to remove from cache.
     * @param method HTTP method that is part of the cache key.
     */
    public void removeFromCache(String url, int method) {
        Cache.Entry entry = getURLFromCache(url, method);
        if (entry != null) {
            DataFetcher.getInstance(appContext.getApplicationContext()).getRequestQueue().getCache().remove(cacheKey(url, method));
        }
    }

    /**
     * Returns the {@link com.android.volley.Cache.Entry} for a given URL.
     * @param url URL of asset we wish to retrieve from cache.
     * @param method HTTP method that is part of the cache key.
     * @return the cached entry, or null if there is none.
     */
    public Cache.Entry getURLFromCache(String url, int method) {
        return getRequestQueue().getCache().get(cacheKey(url, method));
    }

    /**
     * The key Request.getCacheKey gives: the URL alone for GET, else the method, "-" and the URL.
     */
    private static String cacheKey(String url, int method) {
        return method == Request.Method.GET || method == Request.Method.DEPRECATED_GET_OR_POST ? url : method + "-" + url;
    }
}
