// Stand-in for Google Play services' Result (Google Play services is not available here).
package com.google.android.gms.common.api;

/**
 * What a PendingResult delivers.
 */
public interface Result {
}
