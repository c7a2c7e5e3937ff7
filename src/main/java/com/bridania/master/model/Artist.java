/*
 * Holds one artist and moves it between four forms: a Parcel, a JSON string, a row of the Artists
 * table, and ContentValues for writing that row back. The nested ArtistLoader owns the table: its
 * schema, the map from sync field names to column parsers, loadModel for turning a cursor row into
 * an Artist, and the discover and event-type queries that build artist lists from it. Like state
 * lives in two places, the IsLiked, IsDirty and LikedTime columns and ArtistLike, and getLikes and
 * toggleLike read or write both. The Parcel constructor and writeToParcel must keep the same field
 * order.
 */
package com.bridania.master.model;

import android.content.ContentValues;
import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.bridania.master.api.FestModel;
import com.bridania.master.database.Database;
import com.bridania.master.database.DatabaseFactory;
import com.bridania.master.discover.DiscoverModel;
import com.bridania.master.modelcore.Model;
import com.bridania.master.modelcore.ModelCore;
import com.bridania.master.modelcore.ModelLoader;
import com.bridania.master.profile.ProfileModel;
import com.bridania.master.userdb.ArtistLike;
import com.bridania.master.userdb.ScheduledEvent;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

/**
 * Serves as a table model, a Parcelable, and a source for festival, discover and profile screens,
 * with each role served by the interface methods below.
 */
public class Artist extends Model implements Parcelable, FestModel, DiscoverModel, ProfileModel {

    /**
     * Used in three places: as the JSON key in the string constructor, as a ContentValues key, and
     * as the loader's parser key; all three use the same name.
     */
    private static final String CATEGORY_IDS = "CategoryIds";

    /**
     * JSON key only: the database column for this flag is "IsFeatured", which getContentValues and
     * loadModel use instead.
     */
    private static final String IS_FEATURED = "IsFeaturedArtist";
    private static final String FEATURED_SORT_ORDER = "FeaturedSortOrder";

    private long mId;
    private String mName;
    private String mTitle;
    private String mCompany;
    private long mLikes;
    private boolean mIsLiked;
    /**
     * Set or flipped by the toggleLike methods, cleared by clearDirty, and stored in the IsDirty
     * column.
     */
    private boolean mIsDirty;
    /**
     * Seconds since the epoch, written by the toggleLike methods.
     */
    private long mLikedTime;
    private boolean mIsFeatured;
    private long mFeaturedSortOrder;
    private String mBio;
    private String mShoutOut;
    private String mTwitter;
    private String mSoundCloud;
    private String mSpotify;
    private String mInstagram;
    private String mVideo;
    private String mWebsite;
    private String mOriginalImage;
    private String mMasterImage;
    private String mListViewImage;
    private String mSmallImage;
    private String mBigImage;
    /**
     * Kept as the raw text of the CategoryIds column; the loader parses that field with a
     * long-array parser.
     */
    private String mCategoryIds;

    /**
     * Public and never assigned anywhere in this class, so it stays null unless other code sets
     * it.
     */
    public EventType eventType;

    /**
     * Holds the same string as SPOTIFY_TRACK_URI below, and KEY_INSTAGRAM_URL holds the same
     * string as INSTAGRAM_URL.
     */
    public static final String KEY_SPOTIFY_URL = "SpotifyTrackUri";
    public static final String KEY_INSTAGRAM_URL = "InstagramUrl";
    private boolean mIsLineup;
    private boolean mIsMulti;
    private String mFacebook;

    //Sync Field names below:
    private static final String ARTIST_ID = "ArtistId";
    private static final String ARTIST_NAME = "ArtistName";
    private static final String ARTIST_TITLE = "ArtistTitle";
    private static final String ARTIST_LIKES = "Likes";
    private static final String ARTIST_BIO = "ArtistBio";
    private static final String TWITTER_NAME = "TwitterName";
    private static final String VIDEO_URL = "VideoUrl";
    private static final String WEBSITE_URL = "WebsiteUrl";
    private static final String LISTVIEW_IMAGE_URL = "ListViewImageUrl";
    private static final String SMALL_IMAGE_URL = "SmallImageUrl";
    private static final String BIG_IMAGE_URL = "BigImageUrl";
    private static final String IS_LINEUP_ARTIST = "IsLineupArtist";
    private static final String IS_MULTI_ARTIST = "IsMultiArtist";
    private static final String FACEBOOK_URL = "FacebookUrl";
    private static final String INSTAGRAM_URL = "InstagramUrl";
    private static final String SOUNDCLOUD = "SoundCloud";
    private static final String SPOTIFY_TRACK_URI = "SpotifyTrackUri";

    /**
     * Parcelable entry point: it rebuilds an Artist through the Parcel constructor.
     */
    public static final Parcelable.Creator<Artist> CREATOR = new Parcelable.Creator<Artist>() {
        @Override
        public Artist createFromParcel(Parcel source) {
            return new Artist(source);
        }

        @Override
        public Artist[] newArray(int size) {
            return new Artist[size];
        }
    };

    /**
     * Used only by ArtistLoader.loadModel, which fills every field from a cursor row.
     */
    private Artist() { }

    /**
     * Reads the 27 values in exactly the order writeToParcel writes them; reordering or adding a
     * field on one side only makes every later read take the wrong value. Booleans travel as ints,
     * where 1 means true. eventType is not carried.
     */
    public Artist(Parcel source) {
        mId = source.readLong();
        mName = source.readString();
        mTitle = source.readString();
        mCompany = source.readString();
        mLikes = source.readLong();
        mIsLiked = source.readInt() == 1;
        mIsDirty = source.readInt() == 1;
        mLikedTime = source.readLong();
        mBio = source.readString();
        mShoutOut = source.readString();
        mTwitter = source.readString();
        mSoundCloud = source.readString();
        mSpotify = source.readString();
        mInstagram = source.readString();
        mVideo = source.readString();
        mWebsite = source.readString();
        mOriginalImage = source.readString();
        mMasterImage = source.readString();
        mListViewImage = source.readString();
        mSmallImage = source.readString();
        mBigImage = source.readString();
        mIsLineup = source.readInt() == 1;
        mIsMulti = source.readInt() == 1;
        mFacebook = source.readString();
        mIsFeatured = source.readInt() == 1;
        mFeaturedSortOrder = source.readLong();
        mCategoryIds = source.readString();
    }

    /**
     * Each getter throws if its key is missing or has the wrong type, and the catch then stops
     * parsing. Fields read before the failure keep their values and the rest stay at defaults. For
     * example, a JSON without "IsFeaturedArtist" leaves mIsFeatured false, mFeaturedSortOrder 0
     * and mCategoryIds null. Company, shout-out, original and master image are never read from
     * JSON.
     */
    public Artist(String strJson) {
        try {
            JSONObject json = new JSONObject(strJson);
            mId = json.getLong(ARTIST_ID);
            mTitle = json.getString(ARTIST_TITLE);
            mName = json.getString(ARTIST_NAME);
            mLikes = json.getLong(ARTIST_LIKES);
            mBio = json.getString(ARTIST_BIO);
            mTwitter = json.getString(TWITTER_NAME);
            mSoundCloud = json.getString(SOUNDCLOUD);
            mSpotify = json.getString(SPOTIFY_TRACK_URI);
            mVideo = json.getString(VIDEO_URL);
            mWebsite = json.getString(WEBSITE_URL);
            mListViewImage = json.getString(LISTVIEW_IMAGE_URL);
            mSmallImage = json.getString(SMALL_IMAGE_URL);
            mBigImage = json.getString(BIG_IMAGE_URL);
            mIsLineup = json.getBoolean(IS_LINEUP_ARTIST);
            mIsMulti = json.getBoolean(IS_MULTI_ARTIST);
            mFacebook = json.getString(FACEBOOK_URL);
            mInstagram = json.getString(INSTAGRAM_URL);

            mIsFeatured = json.getBoolean(IS_FEATURED);
            mFeaturedSortOrder = json.getLong(FEATURED_SORT_ORDER);
            mCategoryIds = json.getString(CATEGORY_IDS);

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Delegates to the loader, so the instance and the loader always agree on "Artists".
     */
    @Override
    public String getTableName() {
        return LOADER.getTableName();
    }

    @Override
    public ContentValues getContentValues(ContentValues contentValues) {
        contentValues.put(ARTIST_ID, mId);
        contentValues.put(ARTIST_NAME, mName);
        contentValues.put(ARTIST_TITLE, mTitle);
        contentValues.put(ARTIST_LIKES, mLikes);
        contentValues.put("IsLiked", mIsLiked);
        contentValues.put("IsDirty", mIsDirty);
        contentValues.put("LikedTime", mLikedTime);

        contentValues.put("IsFeatured", mIsFeatured);
        contentValues.put(FEATURED_SORT_ORDER, mFeaturedSortOrder);

        contentValues.put(ARTIST_BIO, mBio);
        contentValues.put("ShoutOut", mShoutOut);
        contentValues.put("Twitter", mTwitter);
        contentValues.put(SOUNDCLOUD, mSoundCloud);
        contentValues.put(SPOTIFY_TRACK_URI, mSpotify);
        contentValues.put(INSTAGRAM_URL, mInstagram);
        contentValues.put("Video", mVideo);
        contentValues.put("Website", mWebsite);
        contentValues.put("OriginalImage", mOriginalImage);
        contentValues.put("MasterImage", mMasterImage);
        contentValues.put("ListViewImage", mListViewImage);
        contentValues.put("SmallImage", mSmallImage);
        contentValues.put("BigImage", mBigImage);
        contentValues.put("IsLineup", mIsLineup);
        contentValues.put("IsMultiArtist", mIsMulti);
        contentValues.put("Facebook", mFacebook);

        contentValues.put(CATEGORY_IDS, mCategoryIds);

        return contentValues;
    }

    @Override
    public long getId() {
        return mId;
    }

    @Override
    public ModelType getModelType() {
        return ModelType.ARTIST;
    }

    @Override
    public String getAbout() {
        return mBio;
    }

    public boolean hasTwitter() {
        return !TextUtils.isEmpty(mTwitter);
    }
    @Override
    public String getTwitter() {
        return mTwitter;
    }

    public boolean hasFacebook() {
        return !TextUtils.isEmpty(mFacebook);
    }
    @Override
    public String getFacebook() {
        return mFacebook;
    }

    public boolean hasSoundcloud() {
        return !TextUtils.isEmpty(mSoundCloud);
    }
    @Override
    public String getSoundcloud() {
        return mSoundCloud;
    }

    @Override
    public String getInstagram() {
        return mInstagram;
    }
    /**
     * True for any non-empty value; no format is checked, unlike hasSpotify.
     */
    public boolean hasInstagram () { return !TextUtils.isEmpty(mInstagram); }

    @Override
    public String getSpotify() {
        return mSpotify;
    }
    /**
     * Requires a "spotify:" URI prefix, so an open.spotify.com web link counts as absent even
     * though getSpotify returns it.
     */
    public boolean hasSpotify() { return !TextUtils.isEmpty(mSpotify) && mSpotify.startsWith("spotify:"); }

    public boolean hasVideo() {
        return !TextUtils.isEmpty(mVideo);
    }
    @Override
    public String getVideo() {
        return mVideo;
    }

    /**
     * Artists carry no address, so callers of the shared interface get null here.
     */
    @Override
    public String getAddress() {
        return null;
    }

    public boolean hasWebsite() {
        // Same test as TextUtils.isEmpty in the other has-methods: null or "" give false.
        return mWebsite != null && mWebsite.length() > 0;
    }
    @Override
    public String getWebsite() {
        return mWebsite;
    }

    /**
     * Strips at most one leading space. "  X" comes back as " X"; no name stays null.
     */
    @Override
    public String getName() {
        if (mName != null && mName.startsWith(" ")) {
            return mName.substring(1);
        } else {
            return mName;
        }
    }

    @Override
    public String getModelName() {
        return "artist";
    }

    @Override
    public String getType() {
        return "performer";
    }

    public String getTitle() {
        return mTitle;
    }
    public String getCompany() {
        return mCompany;
    }
    /**
     * Starts from the stored count and adjusts it by the like state in ArtistLike, not by
     * mIsLiked. Dirty and liked adds 1, dirty and not liked subtracts 1, and not dirty adds
     * nothing. Example: mLikes 10 with a dirty like gives 11, and with a dirty unlike gives 9. A
     * new ArtistLike is built on every call.
     */
    public long getLikes() {

        final ArtistLike like = new ArtistLike(mId);
        final boolean isDirty = like.isDirty();
        final boolean isLiked = like.isLiked();
        final long offset = isDirty && isLiked ? 1 : isDirty && !isLiked ? -1 : 0;

        return mLikes + offset;
    }

    public boolean isLiked() {
        return mIsLiked;
    }

    public boolean isFeatured() {
        return mIsFeatured;
    }

    public long getFeaturedSortOrder() {
        return mFeaturedSortOrder;
    }

    public long getLikedTime() {
        return mLikedTime;
    }
    public String getBio() {
        return mBio;
    }
    public String getShoutOut() {
        return mShoutOut;
    }
    public String getOriginalImageUrl() {
        return mOriginalImage;
    }
    public String getMasterImageUrl() {
        return mMasterImage;
    }
    public String getListViewImageUrl() {
        return mListViewImage;
    }
    public String getSmallImageUrl() {
        return mSmallImage;
    }
    public String getBigImageUrl() { return mBigImage; }
    public boolean isMultiArtist() {
        return mIsMulti;
    }

    public boolean isLineup() { return mIsLineup; }

    public String getCategoryIds() {
        return mCategoryIds;
    }

    /**
     * Loads this artist's event ids from the app database and the scheduled event ids from the
     * user database. It returns true on the first shared id. Either list being empty gives false.
     * Each contains call scans the scheduled list, so cost grows with both list sizes.
     */
    public boolean isScheduled() {
        Database db = DatabaseFactory.getAppDatabase();
        Database udb = DatabaseFactory.getUserDatabase();
        List<Long> events = ModelQueries.getArtistEvents(db, mId);
        List<Long> scheduled = ScheduledEvent.getScheduledEvents(udb);

        for (Long eventId : events) {
            if (scheduled.contains(eventId)) {
                return true;
            }
        }

        return false;
    }

    public boolean isDirty() {
        return mIsDirty;
    }

    /**
     * Clears the field first and then the row keyed by ArtistId, so this instance and the table
     * agree afterwards.
     */
    public void clearDirty() {
        mIsDirty = false;
        final ContentValues values = new ContentValues();
        values.put("IsDirty", 0);
        DatabaseFactory.getAppDatabase().update(LOADER.getTableName(), values, "ArtistId=" + mId);
    }

    /**
     * Flips both liked and dirty, so liking and then unliking returns dirty to false and leaves
     * the row as it was before, apart from LikedTime. The time is whole seconds: 12,345,678 ms
     * becomes 12,345. Booleans are written as 1 or 0 to the INTEGER columns.
     */
    public void toggleLike() {
        mIsLiked = !mIsLiked;
        mIsDirty = !mIsDirty;
        mLikedTime = System.currentTimeMillis() / 1000L;
        final ContentValues values = new ContentValues();
        values.put("IsLiked", mIsLiked ? 1 : 0);
        values.put("IsDirty", mIsDirty ? 1 : 0);
        values.put("LikedTime", mLikedTime);
        DatabaseFactory.getAppDatabase().update(LOADER.getTableName(), values, "ArtistId=" + mId);
        // The lineup and getLikes read the like from ArtistLike, so it changes there too.
        new ArtistLike(mId).toggleLike();
    }

    /**
     * Sets liked to the given value but still flips dirty, whatever the previous liked value was.
     * Unlike the no-argument form, it does not touch ArtistLike, so getLikes keeps reading
     * whatever ArtistLike holds.
     */
    public void toggleLike(boolean isLiked){
        mIsLiked = isLiked;
        mIsDirty = !mIsDirty;
        mLikedTime = System.currentTimeMillis() / 1000L;
        final ContentValues values = new ContentValues();
        values.put("IsLiked", mIsLiked ? 1 : 0);
        values.put("IsDirty", mIsDirty ? 1 : 0);
        values.put("LikedTime", mLikedTime);
        DatabaseFactory.getAppDatabase().update(LOADER.getTableName(), values, "ArtistId=" + mId);
    }

    /**
     * The big image is the one every discover query requires to be non-null, so a discover result
     * always has a value for this.
     */
    @Override
    public String getDiscoverImageUrl() {
        return getBigImageUrl();
    }

    @Override
    public String getDiscoverTitle() {
        return getName();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(mId);
        dest.writeString(mName);
        dest.writeString(mTitle);
        dest.writeString(mCompany);
        dest.writeLong(mLikes);
        dest.writeInt(mIsLiked ? 1 : 0);
        dest.writeInt(mIsDirty ? 1 : 0);
        dest.writeLong(mLikedTime);
        dest.writeString(mBio);
        dest.writeString(mShoutOut);
        dest.writeString(mTwitter);
        dest.writeString(mSoundCloud);
        dest.writeString(mSpotify);
        dest.writeString(mInstagram);
        dest.writeString(mVideo);
        dest.writeString(mWebsite);
        dest.writeString(mOriginalImage);
        dest.writeString(mMasterImage);
        dest.writeString(mListViewImage);
        dest.writeString(mSmallImage);
        dest.writeString(mBigImage);
        dest.writeInt(mIsLineup ? 1 : 0);
        dest.writeInt(mIsMulti ? 1 : 0);
        dest.writeString(mFacebook);
        dest.writeInt(mIsFeatured ? 1 : 0);
        dest.writeLong(mFeaturedSortOrder);
        dest.writeString(mCategoryIds);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Shared loader instance; getTableName and the update calls in this class go through it.
     */
    public static final ArtistLoader LOADER = new ArtistLoader();
    /**
     * Defines the Artists table and turns its rows into Artist objects. The discover methods take
     * limit and categories as raw SQL text and insert them straight into the query, so callers
     * must pass a number and a comma-separated list of values.
     */
    public static class ArtistLoader extends ModelLoader {

        /**
         * Registers, for each sync field name, a parser built with the matching Artists column
         * name. Several pairs differ, for example TwitterName goes to Twitter and VideoUrl goes to
         * Video. IS_FEATURED goes to column IsFeatured, even though the JSON constructor reads
         * "IsFeaturedArtist" directly.
         */
        private ArtistLoader() {
            putParserHelper(ARTIST_ID, new JsonLongParser("ArtistId"));
            putParserHelper(ARTIST_NAME, new JsonStringParser("ArtistName"));
            putParserHelper(ARTIST_TITLE, new JsonStringParser("ArtistTitle"));
            putParserHelper(ARTIST_LIKES, new JsonLongParser("Likes"));
            putParserHelper(ARTIST_BIO, new JsonStringParser("ArtistBio"));
            putParserHelper(TWITTER_NAME, new JsonStringParser("Twitter"));
            putParserHelper(VIDEO_URL, new JsonStringParser("Video"));
            putParserHelper(SOUNDCLOUD, new JsonStringParser("SoundCloud"));
            putParserHelper(SPOTIFY_TRACK_URI, new JsonStringParser("SpotifyTrackUri"));
            putParserHelper(INSTAGRAM_URL, new JsonStringParser(INSTAGRAM_URL));
            putParserHelper(WEBSITE_URL, new JsonStringParser("Website"));
            putParserHelper(LISTVIEW_IMAGE_URL, new JsonStringParser("ListViewImage"));
            putParserHelper(SMALL_IMAGE_URL, new JsonStringParser("SmallImage"));
            putParserHelper(BIG_IMAGE_URL, new JsonStringParser("BigImage"));
            putParserHelper(IS_LINEUP_ARTIST, new JsonBooleanParser("IsLineup"));
            putParserHelper(IS_MULTI_ARTIST, new JsonBooleanParser("IsMultiArtist"));
            putParserHelper(FACEBOOK_URL, new JsonStringParser("Facebook"));

            putParserHelper(IS_FEATURED, new JsonBooleanParser("IsFeatured"));
            putParserHelper(FEATURED_SORT_ORDER, new JsonLongParser("FeaturedSortOrder"));
            putParserHelper(CATEGORY_IDS, new JsonLongArrayParser("CategoryIds"));
        }

        @Override
        public String getIdColumnName() {
            return "ArtistId";
        }

        @Override
        public String getTableName() {
            return "Artists";
        }

        @Override
        public Collection<String> getSupportedSubpackages() {
            return Arrays.asList("Artists");
        }

        @Override
        public ModelType getModelType() {
            return ModelType.ARTIST;
        }

        /**
         * The column names here are the ones getContentValues writes and loadModel reads. Some
         * columns, such as IsRemoved and the Timeline ids, are used by neither.
         */
        @Override
        public String getSqlCreateString() {
            return "CREATE TABLE IF NOT EXISTS Artists("
                    + "ArtistId INTEGER PRIMARY KEY,"
                    + "ArtistName TEXT,"
                    + "ArtistTitle TEXT,"
                    + "ArtistCompany TEXT,"
                    + "Likes INTEGER,"
                    + "IsLiked INTEGER,"
                    + "IsDirty INTEGER,"
                    + "LikedTime INTEGER,"
                    + "IsFeatured BOOLEAN,"
                    + "FeaturedSortOrder INTEGER,"
                    + "ArtistBio TEXT,"
                    + "ShoutOut TEXT,"
                    + "Twitter TEXT,"
                    + "SoundCloud TEXT,"
                    + "SpotifyTrackUri TEXT,"
                    + "InstagramUrl TEXT,"
                    + "IsRemoved INTEGER,"
                    + "Video TEXT,"
                    + "Website TEXT,"
                    + "OriginalImage TEXT,"
                    + "MasterImage TEXT,"
                    + "ListViewImage TEXT,"
                    + "SmallImage TEXT,"
                    + "BigImage TEXT,"
                    + "TimelineArtistId INTEGER,"
                    + "TimelineLineupId INTEGER,"
                    + "IsLineup INTEGER,"
                    + "IsMultiArtist INTEGER,"
                    + "Facebook TEXT,"
                    + "CategoryIds TEXT"
                    + ")";
        }

        @Override
        public HashMap<String, HashMap<String, String>> getTableHashMap() {
            return null;
        }

        @Override
        public Model loadModel(Cursor cursor) {
            final Artist perf = new Artist();

            perf.mId = readLong(cursor, "ArtistId");
            perf.mName = readString(cursor, "ArtistName");
            perf.mTitle = readString(cursor, "ArtistTitle");
            perf.mCompany = readString(cursor, "ArtistCompany");
            perf.mLikes = readLong(cursor, "Likes");
            perf.mIsLiked = readBoolean(cursor, "IsLiked");
            perf.mIsDirty = readBoolean(cursor, "IsDirty");
            perf.mLikedTime = readLong(cursor, "LikedTime");

            perf.mIsFeatured = readBoolean(cursor, "IsFeatured");
            perf.mFeaturedSortOrder = readLong(cursor, "FeaturedSortOrder");

            perf.mBio = readString(cursor, "ArtistBio");
            perf.mShoutOut = readString(cursor, "ShoutOut");
            perf.mTwitter = readString(cursor, "Twitter");
            perf.mVideo = readString(cursor, "Video");

            // Only the last path segment of the SoundCloud URL is kept
            final String soundCloud = readString(cursor, "SoundCloud");
            if (soundCloud != null) {
                final int lastSlash = soundCloud.lastIndexOf('/');
                if (lastSlash >= 0) {
                    perf.mSoundCloud = soundCloud.substring(lastSlash + 1);
                }
            }
            perf.mSpotify = readString(cursor, "SpotifyTrackUri");
            perf.mInstagram = readString(cursor, "InstagramUrl");
            perf.mWebsite = readString(cursor, "Website");
            perf.mOriginalImage = readString(cursor, "OriginalImage");
            perf.mMasterImage = readString(cursor, "MasterImage");
            perf.mListViewImage = readString(cursor, "ListViewImage");
            perf.mSmallImage = readString(cursor, "SmallImage");
            perf.mBigImage = readString(cursor, "BigImage");
            perf.mIsLineup = readBoolean(cursor, "IsLineup");
            perf.mIsMulti = readBoolean(cursor, "IsMultiArtist");
            perf.mFacebook = readString(cursor, "Facebook");

            perf.mCategoryIds = readString(cursor, "CategoryIds");

            return perf;
        }

        /**
         * Only artists with a big image are returned, most liked first; equal counts are sorted by
         * name. Example: limit "10" returns at most ten rows.
         */
        public List<Artist> loadDiscoverMostLiked(String limit) {

            final String query = "SELECT * FROM Artists WHERE BigImage NOT NULL ORDER BY Likes DESC, ArtistName ASC LIMIT " + limit;
            return loadArtistsFromCursor(DatabaseFactory.getAppDatabase().rawQuery(query));
        }

        /**
         * json_each expands the JSON array in Events.CategoryIds into one row per element, and an
         * element must match one of the given categories. With no DISTINCT, an artist appears once
         * for each matching event and category pair, and LIMIT counts those rows.
         */
        public List<Artist> loadDiscoverMostLikedCategorized(String limit, String categories) {

            final String query = "SELECT * FROM Artists" +
                    " INNER JOIN Events ON Events.ArtistId = Artists.ArtistId" +
                    ", json_each(Events.CategoryIds)" +
                    " WHERE json_each.value IN (" + categories + ") AND BigImage NOT NULL ORDER BY Likes DESC, ArtistName ASC LIMIT " + limit;

            return loadArtistsFromCursor(DatabaseFactory.getAppDatabase().rawQuery(query));
        }

        /**
         * Returns every artist with a big image, sorted by name only.
         */
        public List<Artist> loadAllDiscoverArtists(String limit) {

            final String query = "SELECT * FROM Artists WHERE BigImage NOT NULL ORDER BY ArtistName ASC LIMIT " + limit;
            return loadArtistsFromCursor(DatabaseFactory.getAppDatabase().rawQuery(query));
        }

        /**
         * Same event join and json_each filter as loadDiscoverMostLikedCategorized, sorted by
         * name; the row-per-match counting against LIMIT applies here too.
         */
        public List<Artist> loadAllDiscoverArtistsCategorized(String limit, String categories) {

            final String query = "SELECT * FROM Artists" +
                    " INNER JOIN Events ON Events.ArtistId = Artists.ArtistId" +
                    ", json_each(Events.CategoryIds)" +
                    " WHERE json_each.value IN (" + categories + ") AND BigImage NOT NULL ORDER BY ArtistName ASC LIMIT " + limit;

            return loadArtistsFromCursor(DatabaseFactory.getAppDatabase().rawQuery(query));
        }

        /**
         * Only featured artists with a big image are returned, ordered by their featured sort
         * order from lowest up.
         */
        public List<Artist> loadDiscoverFeaturedArtists(String limit) {

            final String query = "SELECT * FROM Artists WHERE IsFeatured=1 AND BigImage NOT NULL ORDER BY FeaturedSortOrder ASC LIMIT " + limit;
            return loadArtistsFromCursor(DatabaseFactory.getAppDatabase().rawQuery(query));
        }

        /**
         * Reaches events through the EventArtists link table and uses DISTINCT Artists.*, so each
         * artist comes back once, however many events or categories match. Only Artists columns
         * come back, so loadModel never sees Events columns here.
         */
        public List<Artist> loadDiscoverFeaturedArtistsCategorized(String limit, String categories) {

            final String query = "SELECT DISTINCT Artists.* FROM Artists" +

                    " INNER JOIN EventArtists ON EventArtists.ArtistId = Artists.ArtistId" +
                    " INNER JOIN Events ON Events.EventId = EventArtists.EventId" +

                    ", json_each(Events.CategoryIds)" +
                    " WHERE json_each.value IN (" + categories + ") AND Artists.IsFeatured=1 AND BigImage NOT NULL ORDER BY FeaturedSortOrder ASC LIMIT " + limit;

            return loadArtistsFromCursor(DatabaseFactory.getAppDatabase().rawQuery(query));
        }

        /**
         * Turns every row into an Artist and closes the cursor in finally, even if loading a row
         * throws. A null cursor gives an empty list.
         */
        private static List<Artist> loadArtistsFromCursor(Cursor cursor) {
            List<Artist> artistList = new ArrayList<>();

            if (cursor != null) {
                try {
                    while (cursor.moveToNext()) {
                        final Artist perf = (Artist) LOADER.loadModel(cursor);
                        if (perf != null) {
                            artistList.add(perf);
                        }
                    }

                } finally {
                    cursor.close();
                }
            }

            return artistList;
        }

        /**
         * Finds the ArtistId of each event with the given type and keeps artists that are lineup
         * artists, have a non-empty big image and are featured. Rows come in cursor order, and an
         * artist with several events of that type is added once per event.
         */
        public List<Artist> loadArtistsFromEventType(long id) {
            List<Artist> artists = new ArrayList<>();

            Cursor cursor = DatabaseFactory.getAppDatabase().rawQuery("SELECT " + "ArtistId" + " FROM " + "Events" + " WHERE " + "EventTypeId" + " = " + id);

            if (cursor != null) {
                try {
                    int columnId = cursor.getColumnIndex("ArtistId");

                    while (cursor.moveToNext()) {
                        final Artist perf = getArtistFromId(cursor.getLong(columnId));
                        if (perf != null && perf.getBigImageUrl() != null && !perf.getBigImageUrl().isEmpty()
                                && perf.isFeatured()) {
                            artists.add(perf);
                        }
                    }

                } finally {
                    cursor.close();
                }
            }

            return artists;
        }

        /**
         * Returns null for non-lineup artists and for any failure. A null or non-Artist result
         * from requestModel throws inside the try, through isLineup or the cast, and so also
         * yields null.
         */
        private Artist getArtistFromId(long id) {
            try {
                Artist art = (Artist) ModelCore.getCore().requestModel(getModelType(), id);
                return art.isLineup() ? art : null;
            } catch (Exception e) {
                return null;
            }
        }

        /**
         * Same scan as loadArtistsFromEventType without the featured test. No sorting by likes
         * happens here: artists come back in cursor order, repeated once per matching event.
         */
        public List<Artist> loadMostLikedFromEventType(long id) {
            List<Artist> artists = new ArrayList<>();

            Cursor cursor = DatabaseFactory.getAppDatabase().rawQuery("SELECT " + "ArtistId" + " FROM " + "Events" + " WHERE " + "EventTypeId" + " = " + id);

            if (cursor != null) {
                try {
                    int columnId = cursor.getColumnIndex("ArtistId");

                    while (cursor.moveToNext()) {

                        final Artist perf = getArtistFromId(cursor.getLong(columnId));
                        if (perf != null && perf.getBigImageUrl() != null && !perf.getBigImageUrl().isEmpty()) {
                            artists.add(perf);
                        }
                    }

                } finally {
                    cursor.close();
                }
            }

            return artists;
        }
    }

}
