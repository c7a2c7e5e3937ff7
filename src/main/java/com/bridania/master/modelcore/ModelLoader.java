/*
 * Subclass constructors register one JsonParserHelper per JSON key, and parseModel then streams
 * one JSON object into ContentValues through those helpers. The read* helpers rebuild models from
 * cursor rows by column name and throw when a column is absent; the opt* helpers return 0, null or
 * false instead. loadModel(type, id) and getSpecificLoader have defaults that subclasses may
 * override.
 */
package com.bridania.master.modelcore;

import android.content.ContentValues;
import android.database.Cursor;

import com.bridania.master.database.Database;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;

import java.io.IOException;
import java.util.Collection;
import java.util.HashMap;

/**
 * Base of every model loader: maps the JSON keys of a package row to table columns, and builds
 * models back from cursor rows.
 */
public abstract class ModelLoader {
    private static final String IS_REMOVED = "IsRemoved";
    /**
     * Keyed by JSON key; registering the same key again replaces the earlier helper.
     */
    private final HashMap<String, JsonParserHelper> parserHelpers = new HashMap<>();

    public abstract Model.ModelType getModelType();

    public abstract Collection<String> getSupportedSubpackages();

    public abstract String getTableName();

    public abstract String getIdColumnName();

    public abstract String getSqlCreateString();

    public abstract HashMap<String, HashMap<String, String>> getTableHashMap();

    public abstract Model loadModel(Cursor c);

    /**
     * The default throws, so only loaders that override it can load by type and id.
     */
    public Model loadModel(Model.ModelType type, long id) {
        throw new UnsupportedOperationException();
    }

    /**
     * The default returns null for every tag.
     */
    public ModelLoader getSpecificLoader(String tag) {
        return null;
    }

    /**
     * Reads one JSON object; each key with a parser goes to that parser's column, other keys are
     * skipped. IsRemoved is always kept, since ModelCore deletes the rows that carry it.
     */
    public ContentValues parseModel(JsonReader reader, ModelLoader rootLoader, Database db) throws IOException {
        ContentValues values = new ContentValues();
        // The reader must sit at the start of an object, or Gson's JsonReader throws
        // IllegalStateException.
        reader.beginObject();
        while (reader.hasNext()) {
            String name = reader.nextName();
            JsonParserHelper helper = parserHelpers.get(name);
            // A subclass's own IsRemoved parser takes precedence over this fallback boolean
            // parser.
            if (helper == null && name.equals(IS_REMOVED)) {
                helper = new JsonBooleanParser(IS_REMOVED);
            }
            // skipValue drops unknown keys together with any nested object or array. A JSON null
            // leaves the column out of the values rather than writing null.
            if (helper == null || reader.peek() == JsonToken.NULL) {
                reader.skipValue();
            } else {
                helper.parse(reader, values);
            }
        }
        reader.endObject();
        return values;
    }

    protected void putParserHelper(String jsonKey, JsonParserHelper helper) {
        parserHelpers.put(jsonKey, helper);
    }

    /**
     * getColumnIndexOrThrow throws IllegalArgumentException when the cursor has no such column.
     */
    protected long readLong(Cursor c, String column) {
        return c.getLong(c.getColumnIndexOrThrow(column));
    }

    protected int readInt(Cursor c, String column) {
        return c.getInt(c.getColumnIndexOrThrow(column));
    }

    protected String readString(Cursor c, String column) {
        return c.getString(c.getColumnIndexOrThrow(column));
    }

    /**
     * Any nonzero stored integer reads as true.
     */
    protected boolean readBoolean(Cursor c, String column) {
        return c.getInt(c.getColumnIndexOrThrow(column)) != 0;
    }

    protected double readDouble(Cursor c, String column) {
        return c.getDouble(c.getColumnIndexOrThrow(column));
    }

    protected float readFloat(Cursor c, String column) {
        return c.getFloat(c.getColumnIndexOrThrow(column));
    }

    protected int optInt(Cursor c, String column) {
        // getColumnIndex returns -1 for a column outside the cursor's projection, and the default
        // is returned in that case.
        int index = c.getColumnIndex(column);
        return index < 0 ? 0 : c.getInt(index);
    }

    protected String optString(Cursor c, String column) {
        int index = c.getColumnIndex(column);
        return index < 0 ? null : c.getString(index);
    }

    protected boolean optBoolean(Cursor c, String column) {
        int index = c.getColumnIndex(column);
        return index >= 0 && c.getInt(index) != 0;
    }

    /**
     * Reads one JSON value into the column it names.
     */
    public abstract static class JsonParserHelper {
        /**
         * The ContentValues key this helper writes.
         */
        protected final String column;

        public JsonParserHelper(String column) {
            this.column = column;
        }

        abstract void parse(JsonReader reader, ContentValues values) throws IOException;
    }

    public static class JsonLongParser extends JsonParserHelper {
        public JsonLongParser(String column) {
            super(column);
        }

        @Override
        void parse(JsonReader reader, ContentValues values) throws IOException {
            // Throws if the value cannot be read as a long.
            values.put(column, reader.nextLong());
        }
    }

    public static class JsonStringParser extends JsonParserHelper {
        public JsonStringParser(String column) {
            super(column);
        }

        @Override
        void parse(JsonReader reader, ContentValues values) throws IOException {
            // Booleans are stored as "true" or "false"; numbers come back from nextString as their
            // text, so 12 is stored as "12".
            values.put(column, reader.peek() == JsonToken.BOOLEAN ? String.valueOf(reader.nextBoolean()) : reader.nextString());
        }
    }

    public static class JsonBooleanParser extends JsonParserHelper {
        public JsonBooleanParser(String column) {
            super(column);
        }

        @Override
        void parse(JsonReader reader, ContentValues values) throws IOException {
            JsonToken token = reader.peek();
            if (token == JsonToken.BOOLEAN) {
                values.put(column, reader.nextBoolean());
            } else if (token == JsonToken.NUMBER) {
                // Any nonzero integer is true, so 2 stores true and 0 stores false; a fractional
                // number such as 0.5 makes nextInt throw.
                values.put(column, reader.nextInt() != 0);
            } else {
                // Strings are compared without regard to case, so "TRUE" stores true and "yes"
                // stores false.
                values.put(column, Boolean.parseBoolean(reader.nextString()));
            }
        }
    }

    public static class JsonDoubleParser extends JsonParserHelper {
        public JsonDoubleParser(String column) {
            super(column);
        }

        @Override
        void parse(JsonReader reader, ContentValues values) throws IOException {
            values.put(column, reader.nextDouble());
        }
    }

    /**
     * Keeps an array of ids as its JSON text, for example [3,7], which the queries expand with
     * json_each.
     */
    public static class JsonLongArrayParser extends JsonParserHelper {
        public JsonLongArrayParser(String column) {
            super(column);
        }

        @Override
        void parse(JsonReader reader, ContentValues values) throws IOException {
            StringBuilder ids = new StringBuilder("[");
            reader.beginArray();
            while (reader.hasNext()) {
                // The comma is added only once the builder is longer than "[", that is, after the
                // first id. For 3 then 7 the builder goes "[3", then "[3,7", and finally "[3,7]";
                // an empty array gives "[]".
                ids.append(ids.length() > 1 ? "," : "").append(reader.nextLong());
            }
            reader.endArray();
            values.put(column, ids.append("]").toString());
        }
    }
}
