// Stand-in for Google Play services' Api (Google Play services is not available here).
package com.google.android.gms.common.api;

/**
 * An API a GoogleApiClient is built for, such as LocationServices.API.
 */
public final class Api {
}
