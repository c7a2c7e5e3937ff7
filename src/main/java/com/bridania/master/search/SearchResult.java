package com.bridania.master.search;

/**
 * One row of the universal search index: the shown name (key), the words searched, the model type
 * ("ARTIST", "EVENT" or "POI"), the model's id and its list image.
 */
public class SearchResult implements SearchResultItem {
    private String key;
    private String words;
    private String type;
    private long entityId;
    private String image;

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getWords() {
        return words;
    }

    public void setWords(String words) {
        this.words = words;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public long getEntityId() {
        return entityId;
    }

    public void setEntityId(long entityId) {
        this.entityId = entityId;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }
}
