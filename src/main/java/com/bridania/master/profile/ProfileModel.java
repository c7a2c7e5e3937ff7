package com.bridania.master.profile;

/**
 * What a profile screen shows of an artist, event, stage or parking.
 */
public interface ProfileModel {
    String getName();

    String getAbout();

    String getAddress();

    /**
     * The only member with a default, so a model without a website need not override it.
     */
    default String getWebsite() {
        return null;
    }

    String getVideo();

    String getSpotify();

    String getSoundcloud();

    String getTwitter();

    String getFacebook();

    String getInstagram();

    String getType();
}
