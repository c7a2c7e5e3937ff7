/*
 * Stores one weather record per epoch in the Weathers table and turns rows back into Weathers
 * objects. The nested loader pairs each column with a JSON parser used while importing. It also
 * gives the CREATE TABLE statement, with Epoch as both primary key and id column, and in loadModel
 * reads each column of a cursor row into the private fields. The epoch is the model id too, so
 * Model's equality and hashing and the importer's update-or-insert lookup all go by epoch.
 * dropDBTable empties the table so that an import replaces rows rather than merging them.
 */
package com.bridania.master.model;

import android.database.Cursor;

import com.bridania.master.database.Database;
import com.bridania.master.modelcore.Model;
import com.bridania.master.modelcore.ModelLoader;

import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;

public class Weathers extends Model {
    /**
     * Single shared loader; WeatherLoader's constructor is private, so this field is the instance
     * outside code reaches.
     */
    public static final ModelLoader LOADER = new WeatherLoader();

    public Weathers() {
    }

    /**
     * Serves as the table name in SQL, as the import tag that makes ModelCore empty the table
     * first, and as the only supported subpackage.
     */
    public static final String KEY_TABLE_NAME = "Weathers";

    /**
     * Epoch is the primary key column and the id column, so each stored row is identified by its
     * epoch value.
     */
    public static final String KEY_EPOCH = "Epoch";
    public static final String KEY_CONDITIONS = "Conditions";
    public static final String KEY_CURRENT_TEMP = "CurrentTemp";
    public static final String KEY_CURRENT_TIME_HOUR = "CurrentTimeHour";
    public static final String KEY_CURRENT_TIME_MINUTE = "CurrentTimeMinute";
    public static final String KEY_HIGH_FAHRENHEIGHT = "HighFahrenheit";
    public static final String KEY_ICON = "Icon";
    public static final String KEY_LOW_FAHRENHEIGHT = "LowFahrenheit";
    public static final String KEY_POP = "Popmm";
    public static final String KEY_SUNRISE_HOUR = "SunriseHour";
    public static final String KEY_SUNRISE_MINUTE = "SunriseMinute";
    public static final String KEY_SUNSET_HOUR = "SunsetHour";
    public static final String KEY_SUNSET_MINUTE = "SunsetMinute";
    public static final String KEY_CITY = "City";

    /**
     * Returned by getId, so Model.equals and hashCode compare weathers by this value.
     */
    private long epoch;
    private String conditions;
    private Double currentTemp;
    private long currentTimeHour;
    private long currentTimeMinute;
    private long highFahrenheit;
    private String icon;
    private long lowFahrenheit;
    private String popmm;
    private long sunriseHour;
    private long sunriseMinute;
    private long sunsetHour;
    private long sunsetMinute;
    private String city;

    @Override
    public long getId() {
        return epoch;
    }
    
    public String getConditions() {
        return conditions;
    }
    
    public Double getCurrentTemp() {
        return currentTemp;
    }
    
    public long getCurrentTimeHour() {
        return currentTimeHour;
    }
    
    public long getCurrentTimeMinute() {
        return currentTimeMinute;
    }
    
    public long getEpoch() {
        return epoch;
    }
    
    public long getHighFahrenheit() {
        return highFahrenheit;
    }
    
    public long getLowFahrenheit() {
        return lowFahrenheit;
    }
    
    public String getIcon() {
        return icon;
    }
    
    public String getPop() {
        return popmm;
    }
    
    public long getSunriseHour() {
        return sunriseHour;
    }
    
    public long getSunriseMinute() {
        return sunriseMinute;
    }
    
    public long getSunsetMinute() {
        return sunsetMinute;
    }
    
    public long getSunsetHour() {
        return sunsetHour;
    }
    
    public String getCity() {
        return city;
    }

    @Override
    public ModelType getModelType() {
        return ModelType.WEATHERS;
    }

    /**
     * Deletes with a null selection; the importer calls this inside its transaction just before a
     * new Weathers array is written, so old rows go only if the new ones commit.
     */
    public static void dropDBTable(Database database) {
        database.delete(KEY_TABLE_NAME, null);
    }

    static class WeatherLoader extends ModelLoader {

        /**
         * Registers one JSON parser per column, each typed like its column in getSqlCreateString:
         * Long for INTEGER, String for TEXT, Double for the DOUBLE column; a column added to the
         * table needs a parser here as well.
         */
        private WeatherLoader() {
            putParserHelper(KEY_EPOCH, new JsonLongParser(KEY_EPOCH));
            putParserHelper(KEY_CONDITIONS, new JsonStringParser(KEY_CONDITIONS));
            putParserHelper(KEY_CURRENT_TEMP, new JsonDoubleParser(KEY_CURRENT_TEMP));
            putParserHelper(KEY_CURRENT_TIME_HOUR, new JsonLongParser(KEY_CURRENT_TIME_HOUR));
            putParserHelper(KEY_CURRENT_TIME_MINUTE, new JsonLongParser(KEY_CURRENT_TIME_MINUTE));
            putParserHelper(KEY_HIGH_FAHRENHEIGHT, new JsonLongParser(KEY_HIGH_FAHRENHEIGHT));
            putParserHelper(KEY_ICON, new JsonStringParser(KEY_ICON));
            putParserHelper(KEY_LOW_FAHRENHEIGHT, new JsonLongParser(KEY_LOW_FAHRENHEIGHT));
            putParserHelper(KEY_POP, new JsonStringParser(KEY_POP));
            putParserHelper(KEY_SUNRISE_HOUR, new JsonLongParser(KEY_SUNRISE_HOUR));
            putParserHelper(KEY_SUNRISE_MINUTE, new JsonLongParser(KEY_SUNRISE_MINUTE));
            putParserHelper(KEY_SUNSET_HOUR, new JsonLongParser(KEY_SUNSET_HOUR));
            putParserHelper(KEY_SUNSET_MINUTE, new JsonLongParser(KEY_SUNSET_MINUTE));
            putParserHelper(KEY_CITY, new JsonStringParser(KEY_CITY));
        }

        @Override
        public Collection<String> getSupportedSubpackages() {
            // One-element list holding only the table name.
            return Arrays.asList(new String[]{KEY_TABLE_NAME});
        }

        @Override
        public String getTableName() {
            return KEY_TABLE_NAME;
        }

        @Override
        public String getIdColumnName() {
            // persistData looks rows up by this column, so an incoming row whose epoch is already
            // stored updates that row in place.
            return KEY_EPOCH;
        }

        @Override
        public HashMap<String, HashMap<String, String>> getTableHashMap() {
            // Returns null; no table map is given for weathers.
            return null;
        }

        @Override
        public String getSqlCreateString() {
            // Column names are the same KEY_ constants read back in loadModel, so renaming one
            // changes both the schema and the lookup; IF NOT EXISTS lets the statement run again
            // without failing on an existing table.
            return "CREATE TABLE IF NOT EXISTS "
                    + KEY_TABLE_NAME
                    + "("
                    + KEY_EPOCH + " INTEGER PRIMARY KEY,"
                    + KEY_CONDITIONS + " TEXT,"
                    + KEY_CURRENT_TEMP + " DOUBLE,"
                    + KEY_CURRENT_TIME_HOUR + " INTEGER,"
                    + KEY_CURRENT_TIME_MINUTE + " INTEGER,"
                    + KEY_HIGH_FAHRENHEIGHT + " INTEGER,"
                    + KEY_ICON + " TEXT,"
                    + KEY_LOW_FAHRENHEIGHT + " INTEGER,"
                    + KEY_POP + " TEXT,"
                    + KEY_SUNRISE_HOUR + " INTEGER,"
                    + KEY_SUNRISE_MINUTE + " INTEGER,"
                    + KEY_SUNSET_HOUR + " INTEGER,"
                    + KEY_SUNSET_MINUTE + " INTEGER,"
                    + KEY_CITY + " TEXT" + ")";
        }

        @Override
        public ModelType getModelType() {
            return ModelType.WEATHERS;
        }

        @Override
        public Model loadModel(Cursor cursor) {
            // Fields are set directly because the nested loader can reach the outer class's
            // private fields; the cursor must already be positioned on a row.
            Weathers weather = new Weathers();

            weather.epoch = readLong(cursor, KEY_EPOCH);
            weather.conditions = readString(cursor, KEY_CONDITIONS);
            weather.currentTemp = readDouble(cursor, KEY_CURRENT_TEMP);
            weather.currentTimeHour = readLong(cursor, KEY_CURRENT_TIME_HOUR);
            weather.currentTimeMinute = readLong(cursor, KEY_CURRENT_TIME_MINUTE);
            weather.highFahrenheit = readLong(cursor, KEY_HIGH_FAHRENHEIGHT);
            weather.icon = readString(cursor, KEY_ICON);
            weather.lowFahrenheit = readLong(cursor, KEY_LOW_FAHRENHEIGHT);
            weather.popmm = readString(cursor, KEY_POP);
            weather.sunriseHour = readLong(cursor, KEY_SUNRISE_HOUR);
            weather.sunriseMinute = readLong(cursor, KEY_SUNRISE_MINUTE);
            weather.sunsetHour = readLong(cursor, KEY_SUNSET_HOUR);
            weather.sunsetMinute = readLong(cursor, KEY_SUNSET_MINUTE);
            weather.city = readString(cursor, KEY_CITY);


            return weather;
        }
    }
}
