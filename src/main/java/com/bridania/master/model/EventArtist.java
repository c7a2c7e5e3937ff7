/*
 * Describes the EventArtists table for the model layer, while the model object itself carries only
 * the row id. The loader registers JSON parsers and creates columns for artist and event fields.
 * loadModel reads only EventArtistId, so no other column value reaches an EventArtist instance.
 */
package com.bridania.master.model;

import android.database.Cursor;

import com.bridania.master.modelcore.Model;
import com.bridania.master.modelcore.ModelLoader;

import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;

public class EventArtist extends Model {

    /**
     * Shared loader that reads rows and creates the table.
     */
    public static final ModelLoader LOADER = new EventArtistLoader();

    private long mId;

    /**
     * Only the loader creates instances, and it sets mId directly.
     */
    private EventArtist() {

    }

    @Override
    public long getId() {
        return mId;
    }

    @Override
    public ModelType getModelType() {
        return ModelType.EVENT_ARTIST;
    }

    static class EventArtistLoader extends ModelLoader {
        private EventArtistLoader() {
            // Column names are string literals here, so they must match the CREATE statement below
            // exactly.
            putParserHelper("EventArtistId", new JsonLongParser("EventArtistId"));
            putParserHelper("ArtistId", new JsonLongParser("ArtistId"));
            putParserHelper("ArtistName", new JsonStringParser("ArtistName"));
            putParserHelper("ArtistTitle", new JsonStringParser("ArtistTitle"));
            putParserHelper("ArtistCompany", new JsonStringParser("ArtistCompany"));
            putParserHelper("EventId", new JsonLongParser("EventId"));
            putParserHelper("EventTitle", new JsonStringParser("EventTitle"));
        }

        @Override
        public ModelType getModelType() {
            return ModelType.EVENT_ARTIST;
        }

        @Override
        public Collection<String> getSupportedSubpackages() {
            return Arrays.asList("EventArtists");
        }

        @Override
        public Model loadModel(Cursor cursor) {
            EventArtist eventArtist = new EventArtist();

            // Only the id is read; the other six columns stay in the row.
            eventArtist.mId = readLong(cursor, "EventArtistId");

            return eventArtist;
        }

        @Override
        public String getIdColumnName() {
            return "EventArtistId";
        }

        @Override
        public String getTableName() {
            return "EventArtists";
        }

        @Override
        public String getSqlCreateString() {
            // EventArtistId is the INTEGER PRIMARY KEY, and IF NOT EXISTS skips creation when the
            // table already exists.
            return "CREATE TABLE IF NOT EXISTS " + getTableName() + "(" +
                    "EventArtistId INTEGER PRIMARY KEY," +
                    "ArtistId INTEGER," +
                    "ArtistName TEXT," +
                    "ArtistTitle TEXT," +
                    "ArtistCompany TEXT," +
                    "EventId INTEGER," +
                    "EventTitle TEXT)";
        }

        @Override
        public HashMap<String, HashMap<String, String>> getTableHashMap() {
            return null;
        }
    }

}
