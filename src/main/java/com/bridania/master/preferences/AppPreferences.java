package com.bridania.master.preferences;

import android.content.Context;
import android.text.TextUtils;

import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * Per-app settings and state. Settings come from the festival package (DispatchSettings stores
 * each entry as a string under its own name, and each getter reads the name it is called by);
 * the app's own state uses "AP_" keys, so it never clashes with a package setting.
 */
public class AppPreferences extends AppAwarePreferences {

    private static final String KEY_FIRST_RUN = "AP_FIRST_RUN";
    private static final String KEY_POSTED_PUSH_TOKEN_TO_CITIZEN = "AP_POSTED_PUSH_TOKEN_TO_CITIZEN";
    private static final String KEY_SCHEDULE_ADDED = "AP_SCHEDULE_ADDED";
    private static final String KEY_SCHEDULE_REMOVED = "AP_SCHEDULE_REMOVED";

    AppPreferences(Context context, int appId) {
        super(context, AppPreferences.class.getSimpleName(), appId);
    }

    /**
     * Stores one package setting verbatim; the getters below parse it.
     */
    public void putSetting(String key, String value) {
        putString(key, value);
    }

    private boolean getSettingBoolean(String key) {
        // Only "true", in any letter case, gives true; an absent setting or any other text gives
        // false.
        return Boolean.parseBoolean(getString(key, null));
    }

    /**
     * Gives 0 when the setting is absent or not a whole number.
     */
    private int getSettingInt(String key) {
        try {
            // The default "0" covers an absent setting; trim lets " 30 " parse as 30.
            return Integer.parseInt(getString(key, "0").trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    public void markFirstRun() {
        // Stored as the string "true", like every value in this class.
        putString(KEY_FIRST_RUN, String.valueOf(true));
    }

    public void setPostedPushTokenToCitizen(boolean posted) {
        putString(KEY_POSTED_PUSH_TOKEN_TO_CITIZEN, String.valueOf(posted));
    }

    /**
     * Keeps the ids of the events the user put on the schedule; an id added here leaves the
     * removed list, so each id is in at most one of the two.
     */
    public void updateScheduleAdded(String eventId) {
        moveScheduleId(eventId, KEY_SCHEDULE_REMOVED, KEY_SCHEDULE_ADDED);
    }

    /**
     * Keeps the ids of the events the user took off the schedule; the counterpart of
     * updateScheduleAdded.
     */
    public void updateScheduleRemoved(String eventId) {
        moveScheduleId(eventId, KEY_SCHEDULE_ADDED, KEY_SCHEDULE_REMOVED);
    }

    /**
     * Each list is one comma-joined string in insertion order. Moving "7" from "3,7" to "5" leaves
     * "3" and "5,7". A list is rewritten only when it changed, so repeating a move writes nothing.
     */
    private void moveScheduleId(String eventId, String fromKey, String toKey) {
        Set<String> from = getIdSet(fromKey);
        Set<String> to = getIdSet(toKey);
        if (from.remove(eventId)) {
            putString(fromKey, TextUtils.join(",", from));
        }
        if (to.add(eventId)) {
            putString(toKey, TextUtils.join(",", to));
        }
    }

    /**
     * Empty stored text gives an empty set, not one holding ""; a repeated id collapses into one
     * entry, and an id containing a comma would split apart.
     */
    private Set<String> getIdSet(String key) {
        String ids = getString(key, "");
        Set<String> set = new LinkedHashSet<>();
        if (!ids.isEmpty()) {
            set.addAll(Arrays.asList(ids.split(",")));
        }
        return set;
    }

    public boolean hasUseMasterAppNewsEnabled() {
        // Each flag is false until the package has sent "true" under that name.
        return getSettingBoolean("UseMasterAppNewsEnabled");
    }

    public boolean showMyMenuDollarSign() {
        return getSettingBoolean("ShowMyMenuDollarSign");
    }

    public boolean getTrackScheduleEnabled() {
        return getSettingBoolean("TrackScheduleEnabled");
    }

    public boolean getShowSelectedDayEvents() {
        return getSettingBoolean("ShowSelectedDayEvents");
    }

    public boolean getShowAssociatedPerformers() {
        return getSettingBoolean("ShowAssociatedPerformers");
    }

    public boolean isLineupSponsorsEnabled() {
        return getSettingBoolean("LineupSponsorsEnabled");
    }

    public boolean isSpinnerDisabledInLineup() {
        return getSettingBoolean("SpinnerDisabledInLineup");
    }

    public boolean hasLikesEnabled() {
        return getSettingBoolean("LikesEnabled");
    }

    public boolean showScheduleCounts() {
        return getSettingBoolean("ShowScheduleCounts");
    }

    public boolean hideEventTypeColor() {
        return getSettingBoolean("HideEventTypeColor");
    }

    public boolean isLocalizedPackage() {
        return getSettingBoolean("LocalizedPackage");
    }

    public boolean isRadioHistoryPlaySearchEnabled() {
        return getSettingBoolean("RadioHistoryPlaySearchEnabled");
    }

    /**
     * Seconds each sponsor stays on screen; 0 stops the rotation.
     */
    public int getTimeBetweenSponsors() {
        return getSettingInt("TimeBetweenSponsors");
    }

    /**
     * These give null until the package has sent the setting.
     */
    public String getUniversalSearchApiUrl() {
        return getString("UniversalSearchApiUrl", null);
    }

    public String getLiveChatUrl() {
        return getString("LiveChatUrl", null);
    }

    public String getSpotifyClientId() {
        return getString("SpotifyClientId", null);
    }

    public String getSpotifyRedirectUri() {
        return getString("SpotifyRedirectUri", null);
    }
}
