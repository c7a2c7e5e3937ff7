/*
 * Holds the values for one event entry as a plain mutable bean, with a getter and setter per field
 * and no validation, persistence or derived values. Unset fields keep Java defaults: 0 for
 * numbers, false for flags and null for strings.
 */
package com.bridania.master.model;

public class EventCellData {

    /**
     * The event, artist, stage and event type ids are stored independently, and none is checked
     * against the others.
     */
    private long eventId;
    private long artistId;
    private String eventTitle;
    private String stageName;
    private String imageUrl;
    private boolean isPaidEvent;
    private String ticketStatus;
    /**
     * Held as a double, unlike the long and int counts further down.
     */
    private double ticketsAvailable;
    /**
     * The registration and ticketing URLs are separate fields with separate accessors, and neither
     * is derived from the other.
     */
    private String registrationUrl;
    private String ticketingUrl;
    private boolean isFeatured;
    /**
     * The three common-button fields are independent strings, and nothing here requires them to be
     * set together.
     */
    private String commonButtonUrl;
    private String commonButtonText;
    private String commonButtonColor;
    /**
     * The start and end times are independent, and no ordering between them is enforced.
     */
    private long startTime;
    private long endTime;
    private long stageId;
    private long eventTypeId;
    /**
     * scheduledCount is a long while artistLikes is an int, so the two counts have different
     * ranges.
     */
    private long scheduledCount;
    private int artistLikes;

    public long getEventId() {
        return eventId;
    }

    public void setEventId(long eventId) {
        this.eventId = eventId;
    }

    public long getArtistId() {
        return artistId;
    }

    public void setArtistId(long artistId) {
        this.artistId = artistId;
    }

    public String getEventTitle() {
        return eventTitle;
    }

    public void setEventTitle(String eventTitle) {
        this.eventTitle = eventTitle;
    }

    public String getStageName() {
        return stageName;
    }

    public void setStageName(String stageName) {
        this.stageName = stageName;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public boolean isPaidEvent() {
        return isPaidEvent;
    }

    /**
     * Boolean setters drop the "is" prefix of their fields, in the JavaBeans pairing
     * isPaidEvent/setPaidEvent.
     */
    public void setPaidEvent(boolean paidEvent) {
        isPaidEvent = paidEvent;
    }

    public String getTicketStatus() {
        return ticketStatus;
    }

    public void setTicketStatus(String ticketStatus) {
        this.ticketStatus = ticketStatus;
    }

    public double getTicketsAvailable() {
        return ticketsAvailable;
    }

    public void setTicketsAvailable(double ticketsAvailable) {
        this.ticketsAvailable = ticketsAvailable;
    }

    public String getRegistrationUrl() {
        return registrationUrl;
    }

    public void setRegistrationUrl(String registrationUrl) {
        this.registrationUrl = registrationUrl;
    }

    public boolean isFeatured() {
        return isFeatured;
    }

    /**
     * No "this." is needed because the parameter name differs from the field name.
     */
    public void setFeatured(boolean featured) {
        isFeatured = featured;
    }

    public String getCommonButtonUrl() {
        return commonButtonUrl;
    }

    public void setCommonButtonUrl(String commonButtonUrl) {
        this.commonButtonUrl = commonButtonUrl;
    }

    public String getCommonButtonText() {
        return commonButtonText;
    }

    public void setCommonButtonText(String commonButtonText) {
        this.commonButtonText = commonButtonText;
    }

    public String getCommonButtonColor() {
        return commonButtonColor;
    }

    public void setCommonButtonColor(String commonButtonColor) {
        this.commonButtonColor = commonButtonColor;
    }

    public String getTicketingUrl() {
        return ticketingUrl;
    }

    public void setTicketingUrl(String ticketingUrl) {
        this.ticketingUrl = ticketingUrl;
    }

    public long getStartTime() {
        return startTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public long getEndTime() {
        return endTime;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public long getStageId() {
        return stageId;
    }

    public void setStageId(long stageId) {
        this.stageId = stageId;
    }

    public long getEventTypeId() {
        return eventTypeId;
    }

    public void setEventTypeId(long eventTypeId) {
        this.eventTypeId = eventTypeId;
    }

    public long getScheduledCount() {
        return scheduledCount;
    }

    public void setScheduledCount(long scheduledCount) {
        this.scheduledCount = scheduledCount;
    }

    public int getArtistLikes() {
        return artistLikes;
    }

    public void setArtistLikes(int artistLikes) {
        this.artistLikes = artistLikes;
    }
}
