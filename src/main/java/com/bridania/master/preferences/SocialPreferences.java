/*
 * Reads and writes one app's social-network settings for Instagram, Twitter, Facebook, Snapchat,
 * YouTube and Spotify through the storage helpers of its superclass, scoped by the app id
 * PreferencesFactory supplies. Stored values are read back with a default: an empty string for
 * most, null for a few, and a resource string for some Facebook share settings. Other settings
 * come only from app resources and cannot be overwritten here. Hashtag setters drop one leading
 * '#' before storing, and the initial feed mode is mapped from an integer resource onto FeedMode.
 */
package com.bridania.master.preferences;

import android.content.Context;
import android.text.TextUtils;

import com.bridania.master.R;
import com.bridania.master.facebook.FacebookUtil;

public class SocialPreferences extends AppAwarePreferences {

    /**
     * Each constant carries the integer that the SP_INITIAL_SOCIAL_MODE resource is matched
     * against.
     */
    public enum FeedMode  {
        FEED(0),
        REPLY(1),
        INSTAGRAM(2);

        private int value;

        private FeedMode(int value) {
            this.value = value;
        }

        /**
         * Linear search over the constants: 2 returns INSTAGRAM, while 3 matches none and throws
         * IllegalArgumentException.
         */
        public static FeedMode getInitialFeed(int value) {
            for (FeedMode loadVal : values()) {
                if (loadVal.value == value) {
                    return loadVal;
                }
            }
            throw new IllegalArgumentException("Mode value does not exist: " + value);
        }
    }

    /**
     * Package-private, so outside the package instances are obtained through PreferencesFactory,
     * which caches one per app id.
     */
    SocialPreferences(Context context, int appId) {
        super(context, SocialPreferences.class.getSimpleName(), appId);
    }

    public void putInstagramUsername(String value) {
        putString("SP_SOCIAL_INSTAGRAM_USERNAME", value);
    }

    public String getInstagramUsername() {
        return getString("SP_SOCIAL_INSTAGRAM_USERNAME", "");
    }

    /**
     * Reads the key that putInstagramNewsUrl writes, despite the differing method names.
     */
    public String getInstagramUrl() {
        return getString("SP_SOCIAL_INSTAGRAM_NEWS_URL", "");
    }

    public void putInstagramNewsUrl(String value) {
        putString("SP_SOCIAL_INSTAGRAM_NEWS_URL", value);
    }

    public String getInstagramSocialUrl(){
        return getString("SP_SOCIAL_INSTAGRAM_SOCIAL_URL", "");
    }

    public void putInstagramSocialUrl(String value){
        putString("SP_SOCIAL_INSTAGRAM_SOCIAL_URL", value);
    }

    public void putInstragramAccountId(String value) {
        putString("SP_PREF_008", value);
    }

    /**
     * "#fest" is stored as "fest", and "##fest" as "#fest" because only one character is removed.
     */
    public void putTwitterHashName(String value) {
        putString("SP_PREF_004", stripHashtag(value));
    }

    public String getTwitterHashName() {
        return getString("SP_PREF_004", "");
    }

    public void putTwitterAtName(String value) {
        putString("SP_PREF_003", value);
    }

    public String getTwitterAtName() {
        return getString("SP_PREF_003", "");
    }

    public void putTwitterNewsUrl(String value) {
        putString("SP_SOCIAL_TWITTER_NEWS_URL", value);
    }

    public void putTwitterSocialUrl(String value) {
        putString("SP_SOCIAL_TWITTER_SOCIAL_URL", value);
    }

    // Photo
    public String getPhotoUrl() {
        // Comes from a string resource only; there is no stored value to override it.
        return getResString(R.string.SP_PHOTO_URL);
    }

    public boolean isFacebookLoggedIn() {
        // Depends only on whether FacebookUtil currently holds an access token, not on anything
        // stored in these preferences.
        return FacebookUtil.getAccessToken() != null;
    }

    public void putFacebookUserName(String value){
        putString("SP_PREF_007", value);
    }

    public String getFacebookUserName(){
        return getString("SP_PREF_007", "");
    }

    public void putFacebookPageID(String value){
        putString("SP_SOCIAL_FACEBOOK_PAGE_ID", value);
    }

    public String getFacebookPageID(){
        return getString("SP_SOCIAL_FACEBOOK_PAGE_ID", "");
    }

    public String getFacebookAppId() {
        return getResString(R.string.facebook_app_id, "");
    }

    public void putFacebookApiSecret(String facebookApiSecret) {
        putString("SP_PREF_016", facebookApiSecret);
    }

    public String getFacebookAppSecret() {
        // Reads the key written by putFacebookApiSecret and defaults to null, so callers must
        // handle a null result when nothing has been stored.
        return getString("SP_PREF_016", null);
    }

    public void putFacebookShareTitleLocation(String value) {
        putString("SP_PREF_013", value);
    }

    public void putFacebookShareTitleSchedule(String value) {
        putString("SP_PREF_014", value);
    }

    public void putFacebookShareLocationImageUrl(String value) {
        putString("SP_PREF_011", value);
    }

    public String getFacebookShareLocationImageUrl() {
        // A stored value takes precedence; the resource string is used only when the key has never
        // been written.
        return getString("SP_PREF_011", getResString(R.string.SP_FACEBOOK_SHARE_LOCATION_IMAGE_URL));
    }

    public void putFacebookShareScheduleImageUrl(String value) {
        putString("SP_PREF_012", value);
    }

    public String getFacebookShareScheduleImageUrl() {
        return getString("SP_PREF_012", getResString(R.string.SP_FACEBOOK_SHARE_SCHEDULE_IMAGE_URL));
    }

    public void putFacebookShareAppNamespace(String value) {
        putString("SP_PREF_010", value);
    }

    public String getFacebookShareAppNamespace() {
        return getString("SP_PREF_010", getResString(R.string.SP_FACEBOOK_SHARE_APP_NAMESPACE));
    }

    public void putTwitterMentionsWidgetId(String value) {
        putString("SP_PREF_006", value);
    }

    public String getTwitterMentionsWidgetId() {
        // Defaults to null rather than an empty string, unlike most getters here.
        return getString("SP_PREF_006", null);
    }

	public void putTwitterHashtagWidgetId(String value) {
		putString("SP_PREF_019", value);
	}

    public void putInstagramHashTag(String value) {
        putString("SP_PREF_009", stripHashtag(value));
    }

    /**
     * Already stripped of its leading '#' by putInstagramHashTag, so callers add the prefix
     * themselves if they need it.
     */
    public String getInstagramHashTag() {
        return getString("SP_PREF_009", "");
    }

    public void putTwitterUserWidgetId(String value) {
        putString("SP_PREF_005", value);
    }

    public boolean hasMassRelevanceEnabled() {
        return getResBoolean(R.bool.SP_MASS_RELEVANCE_ENABLED);
    }

    public String getMassRelevanceUrl() {
        return getResString(R.string.SP_MASS_RELEVANCE_URL);
    }

    /**
     * Plain value holder: the constructor's timestamp argument is stored in expires.
     */
    public static class FacebookPackage {
        public long expires;
        public String accessToken;
        public FacebookPackage(long timestamp, String accessToken) {
            this.expires = timestamp;
            this.accessToken = accessToken;
        }
    }

    /**
     * TextUtils.isEmpty is true for null, so null and empty input are returned unchanged instead
     * of failing on startsWith.
     */
    private static String stripHashtag(String hash) {
        if(!TextUtils.isEmpty(hash) && hash.startsWith("#")) {
            return hash.substring(1);
        }
        return hash;
    }

    public void putSnapchatUsername(String value) {
        putString("SP_SOCIAL_SNAPCHAT_USERNAME", value);
    }

    public String getSnapchatUsername() {
        return getString("SP_SOCIAL_SNAPCHAT_USERNAME", "");
    }

    public void putYoutubeUsername(String value) {
        putString("SP_SOCIAL_YOUTUBE_USERNAME", value);
    }

    public String getYoutubeUsername() {
        return getString("SP_SOCIAL_YOUTUBE_USERNAME", "");
    }

    public void putYoutubeChannelUrl(String value) {
        putString("SP_SOCIAL_YOUTUBE_CHANNEL_URL", value);
    }

    public String getYoutubeChannelUrl() {
        return getString("SP_SOCIAL_YOUTUBE_CHANNEL_URL", "");
    }

    public void putSpotifyDisplayName(String value) {
        putString("SP_SOCIAL_SPOTIFY_DISPLAY_NAME", value);
    }

    public String getSpotifyDisplayName() {
        return getString("SP_SOCIAL_SPOTIFY_DISPLAY_NAME", "");
    }

    public void putSpotifyDeepLinkUrl(String value) {
        putString("SP_SOCIAL_SPOTIFY_DEEPLINK_URL", value);
    }

    public String getSpotifyDeepLinkUrl() {
        return getString("SP_SOCIAL_SPOTIFY_DEEPLINK_URL", "");
    }

    public void putSpotifySocialUrl(String value) {
        // This key uses the AP_ prefix, and its getter reads the same key.
        putString("AP_SOCIAL_SPOTIFY_URL", value);
    }

    public String getSpotifySocialUrl() {
        return getString("AP_SOCIAL_SPOTIFY_URL", "");
    }

    public FeedMode getInitialFeedMode() {
        // Throws IllegalArgumentException if the resource integer is not 0, 1 or 2.
        return FeedMode.getInitialFeed(getResInteger(R.integer.SP_INITIAL_SOCIAL_MODE));
    }

}
