/*
 * Holds one news item and converts it between a JSON object, a row of the News SQLite table and
 * the discover feature's title and image. The nested NewsLoader registers a typed JSON parser per
 * column, builds the CREATE TABLE statement and rebuilds News objects from cursor rows.
 * getContentValues writes the same columns back. Column names are spread across KEY_ constants and
 * repeated string literals in the loader, the JSON constructor and getContentValues, so a renamed
 * column must be changed in every place. loadDiscoverFeaturedNews looks up each FeaturedNews entry
 * for a device type and keeps only stored rows that are featured and have a big image.
 */
package com.bridania.master.model;

import android.content.ContentValues;
import android.database.Cursor;

import com.bridania.master.api.FestModel;
import com.bridania.master.database.DatabaseFactory;
import com.bridania.master.discover.DiscoverModel;
import com.bridania.master.modelcore.Model;
import com.bridania.master.modelcore.ModelLoader;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public class News extends Model implements FestModel, DiscoverModel {

    public static final String TAG = "News";

    /**
     * The constructor is private, so LOADER is the only instance and every lookup goes through it.
     */
    public static class NewsLoader extends ModelLoader {

        private NewsLoader() {
            // HasRead gets no parser here, so the read flag never comes from JSON; it is set
            // locally through setRead and kept only in the database.
            putParserHelper(KEY_NEWS_ID, new JsonLongParser(KEY_NEWS_ID));
            putParserHelper("NewsTitle", new JsonStringParser("NewsTitle"));
            putParserHelper("NewsText", new JsonStringParser("NewsText"));
            putParserHelper("AddDate", new JsonLongParser("AddDate"));
            putParserHelper("CreatedDate", new JsonLongParser("CreatedDate"));
            putParserHelper("FeedId", new JsonLongParser("FeedId"));
            putParserHelper(KEY_DEEP_LINK_URL, new JsonStringParser(KEY_DEEP_LINK_URL));
            putParserHelper(KEY_IS_FEATURED, new JsonBooleanParser(KEY_IS_FEATURED));
            putParserHelper(KEY_SMALL_IMAGE_URL, new JsonStringParser(KEY_SMALL_IMAGE_URL));
            putParserHelper(KEY_BIG_IMAGE_URL, new JsonStringParser(KEY_BIG_IMAGE_URL));
            putParserHelper(KEY_URL, new JsonStringParser(KEY_URL));
            putParserHelper(KEY_DEVICE_TYPE, new JsonStringParser(KEY_DEVICE_TYPE));
        }

        @Override
        public String getTableName() {
            return KEY_TABLE_NAME;
        }

        @Override
        public ModelType getModelType() {
            return ModelType.NEWS;
        }

        @Override
        public Collection<String> getSupportedSubpackages() {
            return Arrays.asList(new String[] {KEY_TABLE_NAME});
        }

        @Override
        public Model loadModel(Cursor cursor) {
            News news = new News();
            news.mId = readLong(cursor, KEY_NEWS_ID);
            news.mTitle = readString(cursor, "NewsTitle");
            news.mText = readString(cursor, "NewsText");
            news.mDate = readLong(cursor, "AddDate");
            news.mCreatedDate = readLong(cursor, "CreatedDate");
            news.mFeedId = readLong(cursor, "FeedId");
            news.mDeepLinkUrl = readString(cursor, KEY_DEEP_LINK_URL);
            news.mIsFeatured = readBoolean(cursor, KEY_IS_FEATURED);
            news.mSmallImageUrl = readString(cursor, KEY_SMALL_IMAGE_URL);
            news.mBigImageUrl = readString(cursor, KEY_BIG_IMAGE_URL);
            news.mRead = readBoolean(cursor, KEY_HAS_READ);
            news.mUrl = readString(cursor, KEY_URL);
            news.mDeviceType = readString(cursor, KEY_DEVICE_TYPE);
            return news;
        }

        @Override
        public HashMap<String, HashMap<String, String>> getTableHashMap() {
            return null;
        }

        @Override
        public String getSqlCreateString() {
            StringBuilder sb = new StringBuilder();
            // Because of IF NOT EXISTS, a table that already exists keeps its old columns, so a
            // column added here does not reach an existing database through this statement. The
            // columns must match loadModel and getContentValues.
            sb.append("CREATE TABLE IF NOT EXISTS ").append(KEY_TABLE_NAME).append("(")
                    .append(KEY_NEWS_ID).append(" INTEGER PRIMARY KEY,")
                    .append("NewsTitle").append(" TEXT,")
                    .append("NewsText").append(" TEXT,")
                    .append("AddDate").append(" INTEGER,")
                    .append("CreatedDate").append(" INTEGER,")
                    .append("FeedId").append(" INTEGER,")
                    .append(KEY_DEEP_LINK_URL).append(" TEXT,")
                    .append(KEY_IS_FEATURED).append(" BOOLEAN,")
                    .append(KEY_SMALL_IMAGE_URL).append(" TEXT,")
                    .append(KEY_BIG_IMAGE_URL).append(" TEXT,")
                    .append(KEY_URL).append(" TEXT,")
                    .append(KEY_HAS_READ).append(" BOOLEAN,")
                    .append(KEY_DEVICE_TYPE).append(" TEXT")
                    .append(")");

            return sb.toString();
        }

        @Override
        public String getIdColumnName() {
            return KEY_NEWS_ID;
        }

        /**
         * Runs one query per FeaturedNews entry and adds matches in the order getFeaturedNews
         * returns them. Since NewsId is the primary key, each query yields at most one row.
         * Entries with no stored row, a null BigImageUrl or IsFeatured not 1 are skipped. For
         * example, featured ids 7 and 3 give [news 7, news 3] if both rows qualify, or just [news
         * 3] if row 7 has no big image.
         */
        public List<News> loadDiscoverFeaturedNews(String deviceType) {

            List<News> newsList = new ArrayList<News>();
            List<FeaturedNews> featured = FeaturedNews.getFeaturedNews(deviceType);

            for (FeaturedNews item : featured) {
                // The id is concatenated into the SQL as a number. IsFeatured is compared with 1
                // because Android binds a Boolean from getContentValues as 1 or 0.
                Cursor cursor = DatabaseFactory.getAppDatabase().rawQuery("SELECT * FROM " +
                        News.LOADER.getTableName() +
                        " WHERE " +
                        News.LOADER.getIdColumnName() +
                        "=" +
                        item.getNewsId() +
                        " AND " +
                        KEY_BIG_IMAGE_URL +
                        " NOT null AND " +
                        KEY_IS_FEATURED +
                        "=1");

                // Stays inside the loop so a null cursor skips only this entry.
                if (cursor != null) {
                    try {
                        if (cursor.moveToFirst()) {
                            do {
                                News news = (News) News.LOADER.loadModel(cursor);
                                newsList.add(news);
                            } while (cursor.moveToNext());
                        }
                    } finally {
                        // Closes the cursor in finally, so it is released even if loadModel throws
                        // partway through.
                        cursor.close();
                    }
                }
            }
            return newsList;
        }
    }



    /**
     * Declared above the KEY_ constants, but those are compile-time string constants and are
     * inlined, so the loader constructor sees their values.
     */
    public static final NewsLoader LOADER = new NewsLoader();

    public static final String KEY_TABLE_NAME = "News";

    public static final String KEY_NEWS_ID = "NewsId";
    public static final String KEY_DEEP_LINK_URL = "DeepLinkUrl";
    public static final String KEY_SMALL_IMAGE_URL = "SmallImageUrl";
    public static final String KEY_BIG_IMAGE_URL = "BigImageUrl";
    public static final String KEY_HAS_READ = "HasRead";
    public static final String KEY_IS_FEATURED = "IsFeatured";
    public static final String KEY_URL = "Url";
    public static final String KEY_DEVICE_TYPE = "DeviceType";

    private long mId;
    private String mTitle;
    private String mText;
    /**
     * Backs the AddDate column and is set by setPublishDate.
     */
    private long mDate;
    private long mCreatedDate;
    private long mFeedId;
    private String mDeepLinkUrl;
    private boolean mIsFeatured;
    private String mSmallImageUrl;
    private String mBigImageUrl;
    /**
     * Backs the HasRead column.
     */
    private boolean mRead;
    private String mUrl;
    private String mDeviceType;

    @Override
    public String getTableName() {
        return LOADER.getTableName();
    }

    public News() {}

    /**
     * URL, image, featured and read fields keep their defaults of null or false.
     */
    public News(long id, String title, String text, long date, long createdDate, long feedId, String deviceType) {
        mId = id;
        mTitle = title;
        mText = text;
        mDate = date;
        mCreatedDate = createdDate;
        mFeedId = feedId;
        mDeviceType = deviceType;
    }

    /**
     * NewsId, NewsTitle, NewsText and DeviceType are required; the other fields fall back to 0,
     * false or null when absent. Url and HasRead are never read here. An exception is printed and
     * swallowed. Fields assigned before the failure keep their values, and later ones keep their
     * defaults. For example, if NewsTitle is missing, mId is set but every field after it stays at
     * its default.
     */
    public News(String jsonString) {
        try {
            JSONObject jObject = new JSONObject(jsonString);

            mId = jObject.getLong(KEY_NEWS_ID);
            mTitle = jObject.getString("NewsTitle");
            mText = jObject.getString("NewsText");

            // isNull is true both for a missing key and for an explicit JSON null, so both become
            // 0.
            if (jObject.isNull("AddDate")) {
                mDate = 0;
            } else {
                mDate = jObject.getLong("AddDate");
            }

            if (jObject.isNull("CreatedDate")) {
                mCreatedDate = 0;
            } else {
                mCreatedDate = jObject.getLong("CreatedDate");
            }

            if (jObject.isNull("FeedId")) {
                mFeedId = 0;
            } else {
                mFeedId = jObject.getLong("FeedId");
            }

            if (jObject.isNull(KEY_IS_FEATURED)) {
                mIsFeatured = false;
            } else {
                mIsFeatured = jObject.getBoolean(KEY_IS_FEATURED);
            }
            if (jObject.isNull(KEY_SMALL_IMAGE_URL)) {
                mSmallImageUrl = null;
            } else {
                mSmallImageUrl = jObject.getString(KEY_SMALL_IMAGE_URL);
            }
            if (jObject.isNull(KEY_BIG_IMAGE_URL)) {
                mBigImageUrl = null;
            } else {
                mBigImageUrl = jObject.getString(KEY_BIG_IMAGE_URL);
            }
            if (jObject.isNull("DeepLinkUrl")) {
                mDeepLinkUrl = null;
            } else {
                mDeepLinkUrl = jObject.getString("DeepLinkUrl");
            }

            // Read last, so a missing DeviceType loses only this field.
            mDeviceType = jObject.getString(KEY_DEVICE_TYPE);

        } catch(Exception e) {
            e.printStackTrace();
        }
    }

    public void setId(long mId) {
        this.mId = mId;
    }

    public void setIsFeatured(boolean isFeatured) {
        mIsFeatured = isFeatured;
    }

    /**
     * Stores the value in the AddDate column that getDate returns.
     */
    public void setPublishDate(long publishDate) {
        mDate = publishDate;
    }

    public void setBigImageUrl(String bigImageUrl) {
        mBigImageUrl = bigImageUrl;
    }

    public void setTitle(String title) {
        mTitle = title;
    }

    public void setRead(boolean read) { mRead = read; }

    public boolean isRead() {
        return mRead;
    }

    @Override
    public long getId() {
        return mId;
    }

    @Override
    public ModelType getModelType() {
        return ModelType.NEWS;
    }

    public String getTitle() {
        return mTitle;
    }

    public String getBigImageUrl() {
        return mBigImageUrl;
    }

    public void setText(String mText) {
        this.mText = mText;
    }

    public String getText() {
        return mText;
    }

    public String getDeepLinkUrl() {
        return mDeepLinkUrl;
    }

    /**
     * Sets the value that getDeepLinkUrl returns.
     */
    public void setDeepLinkUri(String deepLinkUrl) {
        mDeepLinkUrl = deepLinkUrl;
    }

    public void setUrl(String mUrl) {
        this.mUrl = mUrl;
    }

    public String getUrl() {
        return mUrl;
    }

    @Deprecated
    public long getDate() {
        return mDate;
    }

    public void setCreatedDate(long timestamp) {
        mCreatedDate = timestamp;
    }

    public long getCreatedDate() {
        return mCreatedDate;

    }

    public long getFeedId() {
        return mFeedId;
    }

    public void setFeedId(long feedId) {
        mFeedId = feedId;
    }

    public void setDeviceType(String deviceType) {
        mDeviceType = deviceType;
    }

    public String getDeviceType() {
        return mDeviceType;
    }

    @Override
    public ContentValues getContentValues(ContentValues values) {
        values.put(KEY_NEWS_ID, mId);
        values.put("NewsTitle", mTitle);
        values.put("NewsText", mText);
        values.put("AddDate", mDate);
        values.put("CreatedDate", mCreatedDate);
        values.put("FeedId", mFeedId);
        values.put(KEY_DEEP_LINK_URL, mDeepLinkUrl);
        values.put(KEY_IS_FEATURED, mIsFeatured);
        values.put(KEY_SMALL_IMAGE_URL, mSmallImageUrl);
        values.put(KEY_BIG_IMAGE_URL, mBigImageUrl);
        values.put(KEY_HAS_READ, mRead);
        values.put(KEY_URL, mUrl);
        values.put(KEY_DEVICE_TYPE, mDeviceType);
        return values;
    }

    @Override
    public String getModelName() {
        return "news";
    }

    // Discover implementations

    @Override
    public String getDiscoverTitle() {
        // The discover title is the news title.
        return getTitle();
    }

    @Override
    public String getDiscoverImageUrl() {
        // Uses the big image, the same column loadDiscoverFeaturedNews requires to be non-null.
        return getBigImageUrl();
    }
}
