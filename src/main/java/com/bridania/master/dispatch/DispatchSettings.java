package com.bridania.master.dispatch;

import com.bridania.master.database.Database;
import com.bridania.master.preferences.AppPreferences;
import com.bridania.master.preferences.PreferencesFactory;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;

import java.io.IOException;

/**
 * The "Settings" object of a festival package: each string, number or boolean entry is stored
 * verbatim, as a string under its own name, in the active app's AppPreferences.
 */
public class DispatchSettings {

    public static final SettingsLoader LOADER = new SettingsLoader();

    public static class SettingsLoader {

        /**
         * Reads the whole Settings object, from its BEGIN_OBJECT through its END_OBJECT. Nested
         * objects and arrays, and nulls, are skipped.
         */
        public void parseModel(JsonReader reader, Database db, boolean hadData) throws IOException {
            // Settings go to whichever app is active while the package is parsed.
            AppPreferences preferences = PreferencesFactory.getActiveAppPreferences();
            reader.beginObject();
            while (reader.hasNext()) {
                String key = reader.nextName();
                // peek reads the type without consuming the value, so each value is read exactly
                // once.
                JsonToken token = reader.peek();
                if (token == JsonToken.BOOLEAN) {
                    preferences.putSetting(key, String.valueOf(reader.nextBoolean()));
                } else if (token == JsonToken.STRING || token == JsonToken.NUMBER) {
                    // nextString gives a number's text as written, e.g. "7" or "2.5".
                    preferences.putSetting(key, reader.nextString());
                } else {
                    // skipValue consumes a whole nested object or array, leaving the reader at the
                    // next name.
                    reader.skipValue();
                }
            }
            // Leaves the reader past the closing brace, ready for the package's next entry.
            reader.endObject();
        }
    }
}
