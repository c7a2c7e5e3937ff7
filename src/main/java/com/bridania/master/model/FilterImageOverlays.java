/*
 * FilterImageOverlays represents one row of the ImageOverlays table, where each overlay has its
 * own FilterOverlayId and a FilterId column that links it to a filter. The loader defines nine
 * column keys, registers a parser helper for each and creates the table with all nine. The model
 * object keeps only the overlay id: loadModel reads that one column, and getId returns it.
 */
package com.bridania.master.model;

import android.database.Cursor;

import com.bridania.master.modelcore.Model;
import com.bridania.master.modelcore.ModelLoader;

import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;

public class FilterImageOverlays extends Model {
    private long mId;

    /**
     * Private; instances come from FilterImageOverlaysLoader.loadModel.
     */
    private FilterImageOverlays() { }

    @Override
    public long getId() { return mId; }

    @Override
    public ModelType getModelType() { return ModelType.IMAGE_OVERLAYS; }

    public static final ModelLoader LOADER = new FilterImageOverlaysLoader();

    /**
     * Keys are used as given for both parsers and table columns; KEY_ISUSESOURCENOTILTER maps to
     * the IsUseSource column.
     */
    static class FilterImageOverlaysLoader extends ModelLoader {

        public static final String KEY_ISUSESOURCENOTILTER = "IsUseSource";
        public static final String KEY_BLENDMODEID = "BlendModeId";
        public static final String KEY_ORDERNUM = "OrderNum";
        public static final String KEY_FILTERID = "FilterId";
        public static final String KEY_FILTEROVERLAYSID = "FilterOverlayId";
        public static final String KEY_A = "A";
        public static final String KEY_IMAGEOVERLAYSURL = "ImageOverlayUrl";
        public static final String KEY_HEIGHT = "Height";
        public static final String KEY_WIDTH = "Width";

        /**
         * Registers a boolean parser for IsUseSource, a double for A, a string for the URL and
         * longs for the rest; each key is registered once.
         */
        private FilterImageOverlaysLoader() {
            putParserHelper(KEY_ISUSESOURCENOTILTER, new JsonBooleanParser(KEY_ISUSESOURCENOTILTER));
            putParserHelper(KEY_BLENDMODEID, new JsonLongParser(KEY_BLENDMODEID));
            putParserHelper(KEY_ORDERNUM, new JsonLongParser(KEY_ORDERNUM));
            putParserHelper(KEY_FILTERID, new JsonLongParser(KEY_FILTERID));
            putParserHelper(KEY_FILTEROVERLAYSID, new JsonLongParser(KEY_FILTEROVERLAYSID));
            putParserHelper(KEY_A, new JsonDoubleParser(KEY_A));
            putParserHelper(KEY_IMAGEOVERLAYSURL, new JsonStringParser(KEY_IMAGEOVERLAYSURL));
            putParserHelper(KEY_HEIGHT, new JsonLongParser(KEY_HEIGHT));
            putParserHelper(KEY_WIDTH, new JsonLongParser(KEY_WIDTH));
        }

        @Override
        public ModelType getModelType() {
            return ModelType.IMAGE_OVERLAYS;
        }

        @Override
        public Collection<String> getSupportedSubpackages() {
            return Arrays.asList("ImageOverlays");
        }

        @Override
        public String getTableName() {
            return "ImageOverlays";
        }

        @Override
        public String getSqlCreateString() {
            // FilterOverlayId is INTEGER PRIMARY KEY, so it is the rowid alias and unique per row.
            // FilterId is a plain INTEGER, so many rows may share a value. A is REAL to hold the
            // double its parser reads.
            return
                    "CREATE TABLE IF NOT EXISTS " + getTableName() +
                            " ("+KEY_ISUSESOURCENOTILTER+" INTEGER"+
                            ", "+KEY_BLENDMODEID+" INTEGER"+
                            ", "+KEY_FILTERID+" INTEGER"+
                            ", "+KEY_ORDERNUM+" INTEGER"+
                            ", "+KEY_FILTEROVERLAYSID+" INTEGER PRIMARY KEY" +
                            ", "+KEY_A+" REAL"+
                            ", "+KEY_IMAGEOVERLAYSURL+" TEXT"+
                            ", "+KEY_HEIGHT+" INTEGER"+
                            ", "+KEY_WIDTH+" INTEGER"+
                            ")"
                    ;
        }

        @Override
        public HashMap<String, HashMap<String, String>> getTableHashMap() {
            return null;
        }

        @Override
        public Model loadModel(final Cursor c) {
            final FilterImageOverlays model = new FilterImageOverlays();

            // The overlay's own key, the FilterOverlayId that getIdColumnName reports; several
            // overlays may share one FilterId.
            model.mId = readLong(c, KEY_FILTEROVERLAYSID);

            return model;
        }

        @Override
        public String getIdColumnName() {
            // Matches the column loadModel reads into mId, so the id that getId reports and the
            // key column agree.
            return KEY_FILTEROVERLAYSID;
        }
    }
}
