// Stand-in for Google Play services' PendingResult (Google Play services is not available here).
package com.google.android.gms.common.api;

import android.os.Handler;
import android.os.Looper;

/**
 * A result already known, handed to its callback on the main thread, as Play services does.
 */
public final class PendingResult<R extends Result> {
    private final R result;

    public PendingResult(R result) {
        this.result = result;
    }

    public void setResultCallback(final ResultCallback<? super R> callback) {
        new Handler(Looper.getMainLooper()).post(() -> callback.onResult(result));
    }
}
