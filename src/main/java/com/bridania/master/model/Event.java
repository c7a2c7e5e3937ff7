/*
 * Models one festival event and moves its data between four forms: server JSON (the string
 * constructor), an Android Parcel (the Parcel constructor and writeToParcel), rows of the SQLite
 * "Events" table (getContentValues to write, EventLoader.loadModel to read), and the getters
 * required by the discover and profile interfaces. The single static EventLoader, LOADER, owns
 * that table. It registers JSON-to-column parsers, builds the CREATE statement and reads rows. It
 * also runs the waitlist, discover and participant queries against the app database obtained from
 * DatabaseFactory. Schedule state combines the stored Scheduled count with a ScheduledEvent record
 * looked up by event id on each call, and loadModel derives UTC start and end times from the
 * server times through TimeUtils.
 */
package com.bridania.master.model;

import android.content.ContentValues;
import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;

import com.bridania.master.api.FestModel;
import com.bridania.master.database.Database;
import com.bridania.master.database.DatabaseFactory;
import com.bridania.master.discover.DiscoverModel;
import com.bridania.master.modelcore.Model;
import com.bridania.master.modelcore.ModelCore;
import com.bridania.master.modelcore.ModelLoader;
import com.bridania.master.profile.ProfileModel;
import com.bridania.master.userdb.ScheduledEvent;
import com.bridania.master.util.TimeUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public class Event extends Model implements Parcelable, FestModel, DiscoverModel, ProfileModel {
    public static final String TAG = "Event";
    /**
     * Private keys read by the JSON constructor and reused as column names in getSqlCreateString;
     * the title is the exception, arriving as "Title" but stored in the EventTitle column.
     */
    private static final String EVENT_ID = "EventId";
    private static final String EVENT_TYPE_ID = "EventTypeId";
    private static final String STAGE_ID = "StageId";
    private static final String ARTIST_ID = "ArtistId";
    private static final String TITLE = "Title";
    private static final String START_TIME = "StartTime";
    private static final String END_TIME = "EndTime";
    private static final String SCHEDULED = "Scheduled";
    private static final String IS_MULTI_ARTIST = "IsMultiArtist";
    private static final String TICKETING_URL = "TicketingUrl";
    private static final String SHOW_INFO = "ShowInfo";
    private static final String ALERT_MESSAGE = "AlertMessage";
    private static final String IS_FEATURED = "IsFeatured";
    private static final String TICKET_STATUS = "TicketStatus";
    private static final String IS_PAID_EVENT = "IsPaidEvent";
    private static final String NUMBER_OF_REVIEWS = "NumberOfReviews";
    private static final String AVERAGE_RATING = "AverageRating";
    private static final String DOOR_DATE = "DoorDate";
    private static final String BIG_IMAGE_URL = "BigImageUrl";
    private static final String EVENT_CAPACITY = "EventCapacity";
    private static final String TICKETS_AVAILABLE = "TicketsAvailable";
    private static final String REGISTRATION_URL = "RegistrationUrl";
    /**
     * Public column and key names other classes can use; many equal a private constant above, so
     * renaming one without the other separates the JSON key from its column.
     */
    public static final String KEY_ALERT_MESSAGE = "AlertMessage";
    public static final String KEY_TICKETS_AVAILABLE = "TicketsAvailable";
    public static final String KEY_TICKET_STATUS = "TicketStatus";
    public static final String KEY_EVENT_CAPACITY = "EventCapacity";
    public static final String KEY_IS_FEATURED = "IsFeatured";
    public static final String KEY_IS_PAID_EVENT = "IsPaidEvent";
    public static final String KEY_AVG_RATING = "AverageRating";
    public static final String KEY_NUM_REVIEWS = "NumberOfReviews";
    public static final String KEY_WAITLISTED = "Waitlisted";
    public static final String KEY_SCHEDULING_EVENT_ID = "SchedulingServiceEventId";
    public static final String KEY_SHOW_INFO = "ShowInfo";
    public static final String KEY_DOOR_DATE = "DoorDate";
    public static final String KEY_VENUE_NAME = "venueName";
    public static final String KEY_VENUE_ADDRESS = "venueAddress";
    public static final String KEY_VENUE_CITY = "venueCity";
    public static final String KEY_VENUE_STATE = "venueState";
    public static final String KEY_VENUE_ZIP = "venueZip";
    public static final String KEY_REGISTRATION_URL = "RegistrationUrl";
    /**
     * Primary key of the Events row, also the key for ScheduledEvent lookups and for the waitlist
     * queries.
     */
    protected long mId;
    protected long mEventTypeId;
    protected long mStageId;
    protected long mArtistId;
    protected String mTitle;
    /**
     * Start and end are held in seconds; getStartMillis and getEndMillis scale them by 1000.
     */
    protected long mStart;
    protected long mEnd;
    /**
     * Stored schedule count; scheduled() adjusts it by the local ScheduledEvent state instead of
     * changing this field.
     */
    protected long mScheduled;
    /**
     * Set only from the ScheduledTime column or a Parcel; the JSON constructor leaves it 0.
     */
    private long mScheduledTime;
    private boolean mIsMulti;
    private String mTicketingUrl;
    private String mShowInfo;
    private String mAlertMessage;
    private boolean mIsFeatured;
    private String mTicketStatus;
    private boolean mIsPaidEvent;
    private int mNumReviews;
    private double mAvgRating;
    protected long mDoorDate;
    private String mArtistBigImage;
    private String mVenueName;
    private String mVenueAddress;
    private String mVenueCity;
    private String mVenueState;
    private String mVenueZip;
    private double mEventCapacity;
    private double mTicketsAvailable;
    /**
     * Filled by loadModel and by the Parcel constructor, but isWaitlisted() queries the database
     * and does not read this field.
     */
    private boolean mIsWaitlisted;
    private long mSchedulingServiceEventId;
    private String mRegistrationUrl;
    /**
     * Nothing in this class assigns this field, so within this class it keeps its default 0.
     */
    private int mFeaturedSortOrder;
    /**
     * Computed only in loadModel; it is not carried in a Parcel or read from JSON, so events built
     * those ways report 0 from getUTCStart and getUTCEnd.
     */
    private long mUTCStartTime;
    private long mUTCEndTime;

    /**
     * Used by loadModel, which then assigns the fields directly.
     */
    public Event() {
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them, and booleans travel as int 1 or
     * 0. Inserting or moving a read here without the matching write shifts every later value into
     * the wrong field.
     */
    public Event(final Parcel in) {
        this.mId = in.readLong();
        this.mEventTypeId = in.readLong();
        this.mStageId = in.readLong();
        this.mArtistId = in.readLong();
        this.mArtistBigImage = in.readString();
        this.mTitle = in.readString();
        this.mShowInfo = in.readString();
        this.mStart = in.readLong();
        this.mEnd = in.readLong();
        this.mScheduled = in.readLong();
        this.mScheduledTime = in.readLong();
        this.mIsMulti = in.readInt() == 1;
        this.mTicketingUrl = in.readString();
        this.mAlertMessage = in.readString();
        this.mIsFeatured = in.readInt() == 1;
        this.mTicketStatus = in.readString();
        this.mIsPaidEvent = in.readInt() == 1;
        this.mNumReviews = in.readInt();
        this.mAvgRating = in.readDouble();
        this.mDoorDate = in.readLong();
        this.mVenueName = in.readString();
        this.mVenueAddress = in.readString();
        this.mVenueCity = in.readString();
        this.mVenueState = in.readString();
        this.mVenueZip = in.readString();
        this.mEventCapacity = in.readDouble();
        this.mTicketsAvailable = in.readDouble();
        this.mIsWaitlisted = in.readInt() == 1;
        this.mSchedulingServiceEventId = in.readLong();
        this.mRegistrationUrl = in.readString();
        // The four category and common-link fields come last in both the read and write order; a
        // new field must take the same position in both methods.
        this.mCategoryIds = in.readString();
        this.mCommonUrl = in.readString();
        this.mCommonButtonText = in.readString();
        this.mCommonButtonColor = in.readString();
    }

    /**
     * Keys guarded by isNull fall back to 0 when null or absent. The unguarded keys use get
     * methods, which throw when a key is missing. Any exception is caught and printed, so parsing
     * stops at the first failing key and every later field keeps its default. For example, a
     * payload without IsFeatured yields an event whose id through alert message are set but whose
     * ticket, rating, date and link fields stay 0, false or null.
     */
    public Event(final String jsonString) {
        try {
            final JSONObject json = new JSONObject(jsonString);
            // EventId and ArtistId have no isNull guard, so a payload without them stops parsing
            // at that point.
            this.mId = json.getLong(EVENT_ID);
            this.mEventTypeId = (json.isNull(EVENT_TYPE_ID) ? 0 : json.getLong(EVENT_TYPE_ID));
            this.mStageId = (json.isNull(STAGE_ID) ? 0 : json.getLong(STAGE_ID));
            this.mArtistId = json.getLong(ARTIST_ID);
            this.mArtistBigImage = json.getString(BIG_IMAGE_URL);
            this.mTitle = json.getString(TITLE);
            this.mShowInfo = json.getString(SHOW_INFO);
            this.mStart = (json.isNull(START_TIME) ? 0 : json.getLong(START_TIME));
            this.mEnd = (json.isNull(END_TIME) ? 0 : json.getLong(END_TIME));
            this.mIsMulti = json.getBoolean(IS_MULTI_ARTIST);
            this.mTicketingUrl = json.getString(TICKETING_URL);
            this.mAlertMessage = json.getString(ALERT_MESSAGE);
            this.mIsFeatured = json.getBoolean(IS_FEATURED);
            this.mTicketStatus = json.getString(TICKET_STATUS);
            this.mIsPaidEvent = json.getBoolean(IS_PAID_EVENT);
            this.mNumReviews = (json.isNull(NUMBER_OF_REVIEWS) ? 0 : json.getInt(NUMBER_OF_REVIEWS));
            this.mAvgRating = (json.isNull(AVERAGE_RATING) ? 0 : json.getDouble(AVERAGE_RATING));
            this.mDoorDate = (json.isNull(DOOR_DATE) ? 0 : json.getLong(DOOR_DATE));
            this.mEventCapacity = (json.isNull(EVENT_CAPACITY) ? 0 : json.getDouble(EVENT_CAPACITY));
            // Read with getInt and widened to double, so a fractional value such as 12.7 ends up
            // as 12.0.
            this.mTicketsAvailable = (json.isNull(TICKETS_AVAILABLE) ? 0 : json.getInt(TICKETS_AVAILABLE));
            this.mRegistrationUrl = json.getString(REGISTRATION_URL);
            // CATEGORY_IDS and the other COMMON_* constants are declared at the end of the class;
            // as constant strings they are available here regardless of declaration order.
            this.mCategoryIds = json.getString(CATEGORY_IDS);
            this.mCommonUrl = json.getString(COMMON_URL);
            this.mCommonButtonText = json.getString(COMMON_BUTTON_TEXT);
            this.mCommonButtonColor = json.getString(COMMON_BUTTON_COLOR);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public long getId() {
        return mId;
    }

    @Override
    public ModelType getModelType() {
        return ModelType.EVENT;
    }

    @Override
    public String getTableName() {
        return LOADER.getTableName();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public ContentValues getContentValues(final ContentValues ret) {
        ret.put("EventId", this.mId);
        ret.put("EventTitle", this.mTitle);
        ret.put("EventTypeId", this.mEventTypeId);
        ret.put("StageId", this.mStageId);
        ret.put("ArtistId", this.mArtistId);
        ret.put("StartTime", this.mStart);
        ret.put("EndTime", this.mEnd);
        ret.put("Scheduled", this.mScheduled);
        // Computed at write time from the ScheduledEvent record for mId, not from a stored field.
        ret.put("IsScheduled", this.isScheduled());
        ret.put("ScheduledTime", this.mScheduledTime);
        ret.put("IsMultiArtist", this.mIsMulti);
        ret.put("TicketingUrl", this.mTicketingUrl);
        ret.put("ShowInfo", this.mShowInfo);
        ret.put("AlertMessage", this.mAlertMessage);
        ret.put("IsFeatured", this.mIsFeatured);
        ret.put("TicketStatus", this.mTicketStatus);
        ret.put("IsPaidEvent", this.mIsPaidEvent);
        ret.put("NumberOfReviews", this.mNumReviews);
        ret.put("AverageRating", this.mAvgRating);
        ret.put("DoorDate", this.mDoorDate);
        ret.put("venueName", this.mVenueName);
        ret.put("venueAddress", this.mVenueAddress);
        ret.put("venueCity", this.mVenueCity);
        ret.put("venueState", this.mVenueState);
        ret.put("venueZip", this.mVenueZip);
        ret.put("EventCapacity", this.mEventCapacity);
        ret.put("TicketsAvailable", this.mTicketsAvailable);
        ret.put("RegistrationUrl", this.mRegistrationUrl);
        ret.put("CategoryIds", this.mCategoryIds);
        ret.put("CommonUrl", this.mCommonUrl);
        ret.put("CommonUrlButtonText", this.mCommonButtonText);
        ret.put("CommonUrlButtonColor", this.mCommonButtonColor);
        return ret;
    }

    @Override
    public void writeToParcel(final Parcel out, final int flags) {
        out.writeLong(this.mId);
        out.writeLong(this.mEventTypeId);
        out.writeLong(this.mStageId);
        out.writeLong(this.mArtistId);
        out.writeString(this.mArtistBigImage);
        out.writeString(this.mTitle);
        out.writeString(this.mShowInfo);
        out.writeLong(this.mStart);
        out.writeLong(this.mEnd);
        out.writeLong(this.mScheduled);
        out.writeLong(this.mScheduledTime);
        out.writeInt(this.mIsMulti ? 1 : 0);
        out.writeString(this.mTicketingUrl);
        out.writeString(this.mAlertMessage);
        out.writeInt(this.mIsFeatured ? 1 : 0);
        out.writeString(this.mTicketStatus);
        out.writeInt(this.mIsPaidEvent ? 1 : 0);
        out.writeInt(this.mNumReviews);
        out.writeDouble(this.mAvgRating);
        out.writeLong(this.mDoorDate);
        out.writeString(this.mVenueName);
        out.writeString(this.mVenueAddress);
        out.writeString(this.mVenueCity);
        out.writeString(this.mVenueState);
        out.writeString(this.mVenueZip);
        out.writeDouble(this.mEventCapacity);
        out.writeDouble(this.mTicketsAvailable);
        out.writeInt(this.mIsWaitlisted ? 1 : 0);
        out.writeLong(this.mSchedulingServiceEventId);
        out.writeString(this.mRegistrationUrl);
        out.writeString(this.mCategoryIds);
        out.writeString(this.mCommonUrl);
        out.writeString(this.mCommonButtonText);
        out.writeString(this.mCommonButtonColor);
    }

    public String getTitle() {
        return mTitle;
    }

    public String getShowInfo() {
        return mShowInfo;
    }

    public long getStart() {
        return mStart;
    }

    public long getStartMillis() {
        // Multiplication happens in long, so seconds such as 1,700,000,000 become
        // 1,700,000,000,000 milliseconds without overflow.
        return mStart * 1000;
    }

    public long getEnd() {
        return mEnd;
    }

    public long getEndMillis() {
        return mEnd * 1000;
    }

    /**
     * Returns the stored count shifted by this device's pending change. A new ScheduledEvent is
     * created for mId. If it is dirty, 1 is added when it is scheduled and 1 is subtracted when it
     * is not; a clean record adds nothing. With mScheduled = 40, a dirty scheduled record gives
     * 41, a dirty unscheduled record gives 39, and a clean record gives 40.
     */
    public long scheduled() {
        ScheduledEvent schedule = new ScheduledEvent(mId);
        long editAmount = 0;

        if (schedule.isDirty()) {
            if (schedule.isScheduled()) {
                editAmount = 1;
            } else {
                editAmount = -1;
            }
        }

        return mScheduled + editAmount;
    }

    public boolean isScheduled() {
        // A new ScheduledEvent is built on every call, so the answer follows that record's current
        // state rather than anything cached on this object.
        ScheduledEvent schedule = new ScheduledEvent(mId);
        return schedule.isScheduled();
    }

    public long getScheduledTime() {
        return mScheduledTime;
    }

    public boolean isMultiArtist() {
        return mIsMulti;
    }

    public String getTicketingUrl() {
        return mTicketingUrl;
    }

    public String getAlertMessage() {
        return mAlertMessage;
    }

    public boolean isFeatured() {
        return mIsFeatured;
    }

    public String getTicketStatus() {
        return mTicketStatus;
    }

    public boolean isPaidEvent() {
        return mIsPaidEvent;
    }

    @Override
    public String getAddress() {
        return null;
    }

    @Override
    public String getWebsite() {
        return null;
    }

    @Override
    public String getVideo() {
        return null;
    }

    @Override
    public String getFacebook() {
        return null;
    }

    @Override
    public String getTwitter() {
        return null;
    }

    @Override
    public String getInstagram() {
        return null;
    }

    @Override
    public String getSpotify() {
        return null;
    }

    @Override
    public String getSoundcloud() {
        return null;
    }

    @Override
    public String getType() {
        return "event";
    }

    public long getArtistId() {
        return this.mArtistId;
    }

    public long getDoorDate() {
        return mDoorDate;
    }

    public String getVenueName() {
        return mVenueName;
    }

    public String getVenueAddress() {
        return mVenueAddress;
    }

    public String getVenueCity() {
        return mVenueCity;
    }

    public String getVenueState() {
        return mVenueState;
    }

    public String getVenueZip() {
        return mVenueZip;
    }

    public double getAvgRating() {
        return mAvgRating;
    }

    public int getReviewCount() {
        return mNumReviews;
    }

    public double getEventCapacity() {
        return mEventCapacity;
    }

    public double getTicketsAvailable() {
        return mTicketsAvailable;
    }

    public boolean isWaitlisted() {
        // Queries the Waitlisted column through LOADER on each call, so it reflects the latest
        // setWaitlisted update rather than the value captured when this object was loaded.
        return LOADER.isWaitlisted(this.mId);
    }

    public long getSchedulingServiceEventId() {
        return this.mSchedulingServiceEventId;
    }

    public long getEventTypeId() {
        return mEventTypeId;
    }

    public long getStageId() {
        return mStageId;
    }

    public String getArtistBigImageUrl() {
        return mArtistBigImage;
    }

    public void setArtistBigImageUrl(final String url) {
        this.mArtistBigImage = url;
    }

    public int getFeaturedSortOrder() {
        return this.mFeaturedSortOrder;
    }

    @Override
    public String getName() {
        return this.getTitle();
    }

    @Override
    public String getAbout() {
        return this.getShowInfo();
    }

    @Override
    public String getModelName() {
        return "event";
    }

    @Override
    public String getDiscoverTitle() {
        return this.getTitle();
    }

    @Override
    public String getDiscoverImageUrl() {
        return this.getArtistBigImageUrl();
    }

    public long getUTCStart() {
        // Returns mUTCStartTime unchanged; it is 0 unless loadModel computed it.
        return ((this.mUTCStartTime != 0) ? this.mUTCStartTime : 0);
    }

    public long getUTCEnd() {
        return ((this.mUTCEndTime != 0) ? this.mUTCEndTime : 0);
    }

    public String getRegistrationUrl() {
        return mRegistrationUrl;
    }

    public String getCategoryIds() {
        return mCategoryIds;
    }

    public String getCommonUrl() {
        return mCommonUrl;
    }

    public String getCommonButtonText() {
        return mCommonButtonText;
    }

    public String getCommonButtonColor() {
        return mCommonButtonColor;
    }

    public static class EventLoader extends ModelLoader {
        /**
         * The constructor is private, so LOADER is the only instance. Each registration pairs a
         * server JSON key with a parser that is given a column name; for every key the column name
         * matches the key except the title, whose key is Title and whose column is EventTitle.
         * Waitlisted, ScheduledTime, IsScheduled, IsDirty and the absolute time columns get no
         * parser.
         */
        private EventLoader() {
            super();
            this.putParserHelper("EventId", new JsonLongParser("EventId"));
            this.putParserHelper("EventTypeId", new JsonLongParser("EventTypeId"));
            this.putParserHelper("StageId", new JsonLongParser("StageId"));
            this.putParserHelper("ArtistId", new JsonLongParser("ArtistId"));
            this.putParserHelper("Title", new JsonStringParser("EventTitle"));
            this.putParserHelper("StartTime", new JsonLongParser("StartTime"));
            this.putParserHelper("EndTime", new JsonLongParser("EndTime"));
            this.putParserHelper("Scheduled", new JsonLongParser("Scheduled"));
            this.putParserHelper("IsMultiArtist", new JsonBooleanParser("IsMultiArtist"));
            this.putParserHelper("TicketingUrl", new JsonStringParser("TicketingUrl"));
            this.putParserHelper("ShowInfo", new JsonStringParser("ShowInfo"));
            this.putParserHelper("AlertMessage", new JsonStringParser("AlertMessage"));
            this.putParserHelper("IsFeatured", new JsonBooleanParser("IsFeatured"));
            this.putParserHelper("TicketStatus", new JsonStringParser("TicketStatus"));
            this.putParserHelper("IsPaidEvent", new JsonBooleanParser("IsPaidEvent"));
            this.putParserHelper("NumberOfReviews", new JsonLongParser("NumberOfReviews"));
            this.putParserHelper("AverageRating", new JsonDoubleParser("AverageRating"));
            this.putParserHelper("DoorDate", new JsonStringParser("DoorDate"));
            this.putParserHelper("venueName", new JsonStringParser("venueName"));
            this.putParserHelper("venueAddress", new JsonStringParser("venueAddress"));
            this.putParserHelper("venueCity", new JsonStringParser("venueCity"));
            this.putParserHelper("venueState", new JsonStringParser("venueState"));
            this.putParserHelper("venueZip", new JsonStringParser("venueZip"));
            this.putParserHelper("EventCapacity", new JsonDoubleParser("EventCapacity"));
            this.putParserHelper("TicketsAvailable", new JsonDoubleParser("TicketsAvailable"));
            this.putParserHelper("SchedulingServiceEventId", new JsonLongParser("SchedulingServiceEventId"));
            this.putParserHelper("RegistrationUrl", new JsonStringParser("RegistrationUrl"));
            // The discover queries expand this column with SQLite's json_each, so it must hold a
            // JSON array of category ids as text.
            this.putParserHelper("CategoryIds", new JsonLongArrayParser("CategoryIds"));
            this.putParserHelper("CommonUrl", new JsonStringParser("CommonUrl"));
            this.putParserHelper("CommonUrlButtonText", new JsonStringParser("CommonUrlButtonText"));
            this.putParserHelper("CommonUrlButtonColor", new JsonStringParser("CommonUrlButtonColor"));
        }

        @Override
        public String getSqlCreateString() {
            final StringBuilder sb = new StringBuilder();
            sb.append("CREATE TABLE IF NOT EXISTS ").append(this.getTableName()).append("(");
            // INTEGER PRIMARY KEY makes EventId SQLite's rowid, so two rows cannot share an event
            // id.
            sb.append(EVENT_ID).append(" INTEGER PRIMARY KEY");
            sb.append(",").append(EVENT_TYPE_ID).append(" \t\t\tINTEGER");
            sb.append(",").append(STAGE_ID).append(" \t\t\t\tINTEGER");
            sb.append(",").append(ARTIST_ID).append(" \t\t\tINTEGER");
            sb.append(",EventTitle \t\t\tTEXT");
            sb.append(",").append(START_TIME).append(" \t\t\tINTEGER");
            sb.append(",").append(END_TIME).append(" \t\t\t\tINTEGER");
            sb.append(",").append(SCHEDULED).append(" \t\t\tINTEGER");
            sb.append(",IsScheduled \t\t\tINTEGER");
            sb.append(",IsDirty \t\t\t\tINTEGER");
            sb.append(",ScheduledTime \t\tINTEGER");
            sb.append(",").append(IS_MULTI_ARTIST).append(" \t\tINTEGER");
            sb.append(",").append(TICKETING_URL).append("\t\t\tSTRING");
            sb.append(",").append(SHOW_INFO).append(" TEXT");
            sb.append(",").append(ALERT_MESSAGE).append(" TEXT");
            sb.append(",").append(IS_FEATURED).append(" INTEGER");
            sb.append(",").append(TICKET_STATUS).append(" TEXT");
            sb.append(",").append(IS_PAID_EVENT).append(" INTEGER");
            sb.append(",").append(NUMBER_OF_REVIEWS).append(" INTEGER");
            sb.append(",").append(AVERAGE_RATING).append(" DOUBLE");
            sb.append(",").append(DOOR_DATE).append(" INTEGER");
            sb.append(",").append(KEY_VENUE_NAME).append(" TEXT");
            sb.append(",").append(KEY_VENUE_ADDRESS).append(" TEXT");
            sb.append(",").append(KEY_VENUE_CITY).append(" TEXT");
            sb.append(",").append(KEY_VENUE_STATE).append(" TEXT");
            sb.append(",").append(KEY_VENUE_ZIP).append(" TEXT");
            sb.append(",").append(EVENT_CAPACITY).append(" DOUBLE");
            sb.append(",").append(TICKETS_AVAILABLE).append(" DOUBLE");
            sb.append(",").append(KEY_WAITLISTED).append(" INTEGER");
            sb.append(",").append(KEY_SCHEDULING_EVENT_ID).append(" INTEGER");
            // Absolute start and end columns exist in the schema, but loadModel recomputes the UTC
            // times from StartTime and EndTime instead of reading them.
            sb.append(",").append(KEY_UTC_START).append(" INTEGER");
            sb.append(",").append(KEY_UTC_END).append(" INTEGER");
            sb.append(",").append(KEY_REGISTRATION_URL).append(" TEXT");
            sb.append(",").append(KEY_CATEGORY_IDS).append(" TEXT");
            sb.append(",").append(KEY_COMMON_URL).append(" TEXT");
            sb.append(",").append(KEY_COMMON_BUTTON_TEXT).append(" TEXT");
            sb.append(",").append(KEY_COMMON_BUTTON_COLOR).append(" TEXT");
            sb.append(")");

            return sb.toString();
        }

        @Override
        public HashMap<String, HashMap<String, String>> getTableHashMap() {
            // There is no per-table map for events; callers receive null.
            return null;
        }

        @Override
        public String getTableName() {
            return "Events";
        }

        @Override
        public ModelType getModelType() {
            return ModelType.EVENT;
        }

        @Override
        public Collection<String> getSupportedSubpackages() {
            return Arrays.asList(new String[]{"Events"});
        }

        @Override
        public Model loadModel(final Cursor c) {
            final Event event = new Event();
            event.mId = this.readLong(c, "EventId");
            event.mEventTypeId = this.readLong(c, "EventTypeId");
            event.mStageId = this.readLong(c, "StageId");
            event.mArtistId = this.readLong(c, "ArtistId");
            event.mTitle = this.readString(c, "EventTitle");
            event.mStart = this.readLong(c, "StartTime");
            event.mEnd = this.readLong(c, "EndTime");
            event.mScheduled = this.readLong(c, "Scheduled");
            event.mScheduledTime = this.readLong(c, "ScheduledTime");
            event.mIsMulti = this.readBoolean(c, "IsMultiArtist");
            event.mTicketingUrl = this.readString(c, "TicketingUrl");
            try {
                event.mAlertMessage = this.readString(c, ALERT_MESSAGE);
                event.mIsFeatured = this.readBoolean(c, IS_FEATURED);
                event.mTicketStatus = this.readString(c, TICKET_STATUS);
                event.mIsPaidEvent = this.readBoolean(c, IS_PAID_EVENT);
                event.mShowInfo = this.readString(c, SHOW_INFO);
                event.mNumReviews = this.readInt(c, NUMBER_OF_REVIEWS);
                event.mAvgRating = this.readDouble(c, AVERAGE_RATING);
                event.mDoorDate = this.readLong(c, "DoorDate");
                event.mVenueName = this.readString(c, KEY_VENUE_NAME);
                event.mVenueAddress = this.readString(c, KEY_VENUE_ADDRESS);
                event.mVenueCity = this.readString(c, KEY_VENUE_CITY);
                event.mVenueState = this.readString(c, KEY_VENUE_STATE);
                event.mVenueZip = this.readString(c, KEY_VENUE_ZIP);
                event.mEventCapacity = this.readDouble(c, EVENT_CAPACITY);
                event.mTicketsAvailable = this.readDouble(c, TICKETS_AVAILABLE);
                event.mSchedulingServiceEventId = this.readLong(c, KEY_SCHEDULING_EVENT_ID);
                event.mRegistrationUrl = this.readString(c, REGISTRATION_URL);
                event.mCategoryIds = this.readString(c, KEY_CATEGORY_IDS);
                event.mCommonUrl = this.readString(c, KEY_COMMON_URL);
                event.mCommonButtonText = this.readString(c, KEY_COMMON_BUTTON_TEXT);
                event.mCommonButtonColor = this.readString(c, KEY_COMMON_BUTTON_COLOR);

                //Artist BigImage Url helper
                event.mArtistBigImage = this.readString(c, "Image");
            } catch (RuntimeException e) {
                // extended attributes are optional
            }

            // Read outside the try, so an exception here propagates; loadDiscoverEventsCursor
            // catches it per row and skips that event.
            event.mIsWaitlisted = this.readBoolean(c, KEY_WAITLISTED);

            // Derived after mStart and mEnd are set, since both UTC values depend on them.
            event.mUTCStartTime = TimeUtils.getUTCFestivalTimeFromServerTime(event.mStart);
            event.mUTCEndTime = TimeUtils.getUTCFestivalTimeFromServerTime(event.mEnd);
            return event;
        }

        //---Waitlisting---

        public int setWaitlisted(final boolean isWaitlisted, final long eventId) {
            // Stores 1 or 0 in the Waitlisted column of the row whose id column, from
            // getIdColumnName, equals eventId, which is bound as a parameter. It returns the
            // result of the database update.
            final Database database = DatabaseFactory.getAppDatabase();

            final ContentValues values = new ContentValues();
            values.put(KEY_WAITLISTED, (isWaitlisted ? 1 : 0));

            return database.update(this.getTableName(), values, this.getIdColumnName() + "= ?", new String[]{
                    String.valueOf(eventId)
            });
        }

        public boolean isWaitlisted(final long eventId) {
            final Database database = DatabaseFactory.getAppDatabase();
            // The event id is bound as a parameter rather than concatenated into the SQL.
            final Cursor c = database.rawQuery("Select " + KEY_WAITLISTED + " FROM " + this.getTableName() + " WHERE " + EVENT_ID + "=?", new String[]{
                    String.valueOf(eventId)
            });

            try {
                // A missing row or a NULL Waitlisted value yields false. Otherwise the text is
                // parsed as an integer and any nonzero value is true, so "1" gives true and "0"
                // gives false; non-numeric text makes Integer.valueOf throw NumberFormatException.
                if (c.moveToFirst()) {
                    final String waitlistStatus = c.getString(0);
                    if (waitlistStatus == null) return false;
                    final int waitlistBool = Integer.valueOf(waitlistStatus);

                    return waitlistBool != 0;
                } else {
                    return false;
                }
            } finally {
                // Closing in finally releases the cursor on every return and when parsing throws.
                c.close();
            }
        }

        //---Discover---

        private List<Event> loadDiscoverEventsCursor(final Cursor cursor) {
            // A null cursor yields an empty list. Each row goes through loadModel, and a row whose
            // load throws is skipped rather than ending the loop. The cursor is closed in finally
            // even if iteration fails.
            final List<Event> events = new ArrayList<>();
            if (cursor != null) {
                try {
                    while (cursor.moveToNext()) {
                        try {
                            final Event e = (Event) LOADER.loadModel(cursor);
                            events.add(e);
                        } catch (final Exception e) {
                            // rows that fail to load are skipped
                        }
                    }
                } finally {
                    cursor.close();
                }
            }
            return events;
        }

        public List<Event> loadDiscoverMostScheduledCategorizedEvents(final String limit, final String eventCategoryIds) {
            // eventCategoryIds is inserted inside IN (...) as raw SQL, so it must be a
            // comma-separated id list such as "3,7"; limit is appended as text, such as "10". The
            // json_each join produces one row per matching category, so an event tagged with both
            // 3 and 7 can appear twice. Only events whose artist has a BigImage are returned,
            // ordered by schedule count descending, then title.
            return loadDiscoverEventsCursor(
                    DatabaseFactory.getAppDatabase()
                                   .rawQuery("SELECT Events.*, Artists.BigImage AS Image FROM Events INNER JOIN Artists ON Artists.ArtistId = Events.ArtistId, json_each(Events.CategoryIds) WHERE json_each.value IN (" + eventCategoryIds + ") AND Artists.BigImage IS NOT NULL ORDER BY Scheduled DESC, EventTitle ASC LIMIT " + limit));
        }

        public List<Event> loadDiscoverMostScheduled(final String limit) {
            // The same query without the category filter.
            return loadDiscoverEventsCursor(
                    DatabaseFactory.getAppDatabase()
                                   .rawQuery("SELECT Events.*, Artists.BigImage AS Image FROM Events INNER JOIN Artists ON Artists.ArtistId = Events.ArtistId WHERE Artists.BigImage IS NOT NULL ORDER BY Scheduled DESC, EventTitle ASC LIMIT " + limit));
        }

        public List<Event> loadDiscoverFeaturedEventsByEventType(final long eventTypeId, final String limit) {
            // The inner join on FeaturedEvents drops events that have no FeaturedEvents row even
            // when IsFeatured is 1, and results follow FeaturedEvents.SortOrder. eventTypeId is a
            // long, so concatenating it yields only digits.
            return loadDiscoverEventsCursor(
                    DatabaseFactory.getAppDatabase()
                                   .rawQuery("SELECT Events.*, Artists.BigImage AS Image FROM Events INNER JOIN Artists ON Artists.ArtistId = Events.ArtistId INNER JOIN FeaturedEvents ON FeaturedEvents.EventId = Events.EventId WHERE Events.IsFeatured=1 AND Events.EventTypeId=" + eventTypeId + " AND Artists.BigImage IS NOT NULL ORDER BY FeaturedEvents.SortOrder ASC LIMIT " + limit));
        }

        public List<Event> loadDiscoverFeaturedEvents(final String limit) {
            // Featured events of every type, in FeaturedEvents.SortOrder order.
            return loadDiscoverEventsCursor(
                    DatabaseFactory.getAppDatabase()
                                   .rawQuery("SELECT Events.*, Artists.BigImage AS Image FROM Events INNER JOIN Artists ON Artists.ArtistId = Events.ArtistId INNER JOIN FeaturedEvents ON FeaturedEvents.EventId = Events.EventId WHERE Events.IsFeatured=1 AND Artists.BigImage IS NOT NULL ORDER BY FeaturedEvents.SortOrder ASC LIMIT " + limit));
        }

        public List<Event> loadDiscoverFeaturedCategorizedEvents(final String limit, final String eventCategoryIds) {
            // Combines the featured join with the json_each category filter; eventCategoryIds has
            // the same comma-separated form as in loadDiscoverMostScheduledCategorizedEvents, and
            // an event matching several listed categories can appear once per match.
            return loadDiscoverEventsCursor(
                    DatabaseFactory.getAppDatabase()
                                   .rawQuery("SELECT Events.*, Artists.BigImage AS Image FROM Events INNER JOIN Artists ON Artists.ArtistId = Events.ArtistId INNER JOIN FeaturedEvents ON FeaturedEvents.EventId = Events.EventId, json_each(Events.CategoryIds) WHERE json_each.value IN (" + eventCategoryIds + ") AND Events.IsFeatured=1 AND Artists.BigImage IS NOT NULL ORDER BY FeaturedEvents.SortOrder ASC LIMIT " + limit));
        }

        //---Profile---
        public List<Artist> getParticipants(final Database database, final long eventId) {
            // Uses the database passed in rather than the app database. It lists the artists
            // linked to eventId through EventArtists, ordered by ArtistName, and resolves each one
            // through ModelCore. Any exception is printed and the artists added before it are
            // still returned; the cursor is closed in finally.
            final List<Artist> players = new ArrayList<Artist>();

            final Cursor cursor = database.rawQuery("SELECT * FROM Artists, EventArtists WHERE (Artists.ArtistId = EventArtists.ArtistId AND EventArtists.EventId=" + eventId + ") ORDER BY Artists.ArtistName ASC");

            try {
                if (cursor.moveToFirst()) {
                    do {
                        // Column 0 is the first column of SELECT *, which SQLite takes from
                        // Artists because Artists is listed first in FROM.
                        players.add((Artist) ModelCore.getCore().requestModel(ModelType.ARTIST, cursor.getLong(0)));
                    } while (cursor.moveToNext());
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                cursor.close();
            }

            return players;
        }

        @Override
        public String getIdColumnName() {
            // Used as the WHERE column in setWaitlisted.
            return "EventId";
        }
    }

    /**
     * Shared loader used by getTableName, isWaitlisted and loadDiscoverEventsCursor.
     */
    public static final EventLoader LOADER = new EventLoader();

    /**
     * Lets Android rebuild events from a Parcel through the Parcel constructor.
     */
    public static final Parcelable.Creator<Event> CREATOR = new Parcelable.Creator<Event>() {
        @Override
        public Event createFromParcel(final Parcel source) {
            return new Event(source);
        }

        @Override
        public Event[] newArray(final int size) {
            return new Event[size];
        }
    };
    /**
     * Column names for the absolute times used in the schema; as constant strings they can be
     * referenced by EventLoader above despite being declared here.
     */
    public static final String KEY_UTC_START = "AbsoluteStartTime";
    public static final String KEY_UTC_END = "AbsoluteEndTime";
    private static final String CATEGORY_IDS = "CategoryIds";
    public static final String KEY_CATEGORY_IDS = "CategoryIds";
    private static final String COMMON_URL = "CommonUrl";
    public static final String KEY_COMMON_URL = "CommonUrl";
    private static final String COMMON_BUTTON_TEXT = "CommonUrlButtonText";
    public static final String KEY_COMMON_BUTTON_TEXT = "CommonUrlButtonText";
    private static final String COMMON_BUTTON_COLOR = "CommonUrlButtonColor";
    public static final String KEY_COMMON_BUTTON_COLOR = "CommonUrlButtonColor";

    /**
     * Shared by the JSON constructor, the Parcel methods, getContentValues and loadModel;
     * mCategoryIds holds the category list as text, in the form the discover queries pass to
     * json_each.
     */
    private String mCategoryIds;
    private String mCommonUrl;
    private String mCommonButtonText;
    private String mCommonButtonColor;
}
