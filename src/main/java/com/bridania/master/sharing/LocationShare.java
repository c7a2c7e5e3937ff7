package com.bridania.master.sharing;

/**
 * The last location a user shares with friends, as the sharing service sends it (updatedAt in
 * milliseconds since 1970).
 */
public class LocationShare {
    public String facebook_id;
    public double latitude;
    public double longitude;
    public long updatedAt;
}
