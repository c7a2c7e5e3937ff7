package com.bridania.master.facebook.sharing;

/**
 * A Facebook friend of the signed-in user, as the Graph API names them.
 */
public class FacebookFriend {
    /**
     * Taken from the Graph answer's "id" and "name". Each is an empty string when absent.
     */
    public String id;
    public String name;
}
