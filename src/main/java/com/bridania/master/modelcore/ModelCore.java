/*
 * Process-wide singleton that imports a JSON stream into the database, serves single models
 * through a cache, and loads data sets on a thread pool. An import reads the JSON tag by tag,
 * picks a loader per tag, and writes each row through persistData inside one transaction per tag;
 * the importing flag lets only one import run at a time. requestModel checks the active model
 * cache before asking the loader. Data set requests and processing run on an eight-thread executor
 * and hand results back through a Handler made on the caller's thread.
 */
package com.bridania.master.modelcore;

import android.content.ContentValues;
import android.database.Cursor;
import android.os.Handler;

import com.bridania.master.database.Database;
import com.bridania.master.dispatch.DispatchSettings;
import com.bridania.master.model.MasterModelLoader;
import com.bridania.master.model.POI;
import com.bridania.master.model.Parking;
import com.bridania.master.model.Weathers;
import com.bridania.master.modelcore.cache.ModelCache;
import com.bridania.master.modelcore.cache.ModelCacheFactory;
import com.bridania.master.modelcore.dataset.DataSet;
import com.bridania.master.modelcore.dataset.DataSetFactory;
import com.bridania.master.preferences.PreferencesFactory;
import com.bridania.master.util.Utils;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.sqlite.database.sqlite.SQLiteException;

public class ModelCore {

    private static final String LOG_TAG = ModelCore.class.getSimpleName();

    private static ModelCore instance;

    /**
     * Only the first call takes effect; later calls return before the loader is checked, so a null
     * loader is rejected only while no instance exists.
     */
    public static synchronized void initialize(ModelLoader loader) {
        if (ModelCore.instance != null) {
            return;
        }
        if (loader == null) {
            throw new IllegalArgumentException("null loader not allowed");
        }
        ModelCore.instance = new ModelCore(loader);
    }
    
    /**
     * Emptying the data set map makes the next requestDataSet for any key call load rather than
     * reload; the active model cache is purged as well.
     */
    public static void purgeCache() {
        DataSetFactory.getDataSetMap().clear();
        ModelCacheFactory.getActiveModelCache().purge();
    }

    public static synchronized boolean isInitialized() {
        return ModelCore.instance != null;
    }

    /**
     * Returns the Modelcore instance. This should only be used if {@link ModelCore#initialize(ModelLoader)}
     * has already been called and will cause a default instance to be created if it hasn't.
     */
    public static synchronized ModelCore getCore() {
        // Falls back to a MasterModelLoader, after which any later initialize call with another
        // loader is ignored.
        if (ModelCore.instance == null) {
            ModelCore.initialize(new MasterModelLoader());
            if (ModelCore.instance == null) {
                throw new IllegalStateException("ModelCore not initialized");
            }
        }
        return ModelCore.instance;
    }

    private final ModelLoader loader;
    private final ExecutorService executor;

    /**
     * True while an import runs; volatile because it is cleared outside the synchronized block on
     * each exit path, and a path that returned without clearing it would make every later import
     * return at once.
     */
    private volatile boolean importing = false;

    private ModelCore(ModelLoader loader) {
        this.loader = loader;
        // Fixed pool of 8 threads running DataSetRequest and DataSetProcessor tasks; further tasks
        // wait in the pool's queue.
        this.executor = Executors.newFixedThreadPool(8);
    }

    public void updateCoreData(InputStream stream, Database database, boolean hadData) {
        // Runs the importer on the calling thread, not on the executor, so this call blocks until
        // the stream has been read.
        new DataImporter(this.loader, stream, database, hadData).run();
    }

    final class DataImporter implements Runnable {
        private final ModelLoader loader;
        private final InputStream stream;
        private final Database database;
        private final boolean hadData;

        public DataImporter(ModelLoader importLoader, InputStream importStream, Database db, boolean hadData) {
            this.loader = importLoader;
            this.stream = importStream;
            this.database = db;
            this.hadData = hadData;
        }

        public final void run() {
            // The check and set happen together, so of two threads entering together only one
            // imports.
            synchronized (ModelCore.this) {
                if (ModelCore.this.importing) {
                    return;
                }

                ModelCore.this.importing = true;
            }

            // A null stream ends here with the flag cleared, as every later exit also does.
            if (this.stream == null) {
                ModelCore.this.importing = false;
                return;
            }

            final String ENCODING = "UTF8";
            long parseTime = 0l;
            long insertTime = 0l;
            long preImportTime = 0l;

            try {
                InputStreamReader streamReader = new InputStreamReader(this.stream, ENCODING);
                JsonReader jReader = new JsonReader(streamReader);
                // Lenient mode makes the reader accept JSON that strict mode would reject instead
                // of failing the import.
                jReader.setLenient(true);
                try {
                    jReader.beginObject();
                } catch (IOException ioe) {
                    ModelCore.this.importing = false;
                    return;
                }
                // The first member's name is read and discarded; its value decides the path: a
                // string ends the import, anything else must be the array of entries.
                jReader.nextName();

                if (jReader.peek().toString().equals("STRING")) {
                    // Data is up to date; nothing to parse
                    ModelCore.this.importing = false;
                    return;
                } else {
                    jReader.beginArray();
                }

                preImportTime = System.nanoTime();

                ModelLoader specificLoader = null;
                List<String> seenTag = new ArrayList<String>();

                boolean isMap = false;
                boolean waitForMapPin = false;
                boolean mapPinTypesLoaded = false;

                // Each array element is an object with one tag holding an array of rows, e.g.
                // {"Weathers":[...]}; a MapPins element wraps an object of several such tags, and
                // isMap keeps that inner object open across passes so beginObject is skipped for
                // its later tags.
                while (jReader.hasNext()) {

                    boolean createBeginObject = false;

                    if (!isMap) {
                        createBeginObject = true;
                        jReader.beginObject();
                    }

                    String tag = jReader.nextName();

                    // Steps into the MapPins object and takes its first tag in place of MapPins.
                    if (tag.equalsIgnoreCase("MapPins")) {
                        jReader.beginObject();
                        tag = jReader.nextName();
                        isMap = true;
                        createBeginObject = true;
                        waitForMapPin = true;
                    }

                    JsonToken nextToken = jReader.peek();
                    // Handle Settings import outside the normal packages
                    if (tag.equalsIgnoreCase("Settings") && nextToken == JsonToken.BEGIN_OBJECT) {
                        // Settings objects go to the dispatch settings loader, which also receives
                        // hadData.
                        DispatchSettings.LOADER.parseModel(jReader, database, this.hadData);
                    } else {
                        // Map pin type names are parsed with the POI loader
                        if (seenTag.contains(tag) || (isMap && tag.equals(Parking.LOADER.getTableName()))) {
                            // Inside MapPins the Parking table name is sent to the POI loader too,
                            // found by the POI model type's enum name.
                            specificLoader = this.loader.getSpecificLoader(POI.LOADER.getModelType().name());
                        } else {
                            specificLoader = this.loader.getSpecificLoader(tag);
                        }


                        // Unknown tags are skipped whole so the reader stays aligned with the next
                        // entry; inside MapPins the wrapper is closed below once its last tag is read.
                        if (specificLoader == null) {
                            jReader.skipValue();

                            // Outside MapPins the entry's wrapping object is closed here, because
                            // continue skips the close at the end of the loop.
                            if (createBeginObject && !isMap) {
                                jReader.endObject();
                            }


                            if (isMap) {
                                String nextTokenName = jReader.peek().toString();
                                if (nextTokenName.equalsIgnoreCase("END_OBJECT")) {
                                    jReader.endObject();
                                    jReader.endObject();
                                    isMap = false;

                                    seenTag.clear();
                                } else {
                                    waitForMapPin = true;
                                }
                            }
                            continue;
                        }
                        jReader.beginArray();

                        try {
                            // One immediate-mode transaction per tag: every row of the array is
                            // written before setTransactionSuccessful, and endTransaction in
                            // finally runs whether or not a row threw.
                            this.database.beginTransactionImmediateMode();
                            // Weather rows are replaced, not merged: the table is emptied before the
                            // new array is written, inside the transaction, so a failure keeps them.
                            if (tag.equalsIgnoreCase(Weathers.KEY_TABLE_NAME)) {
                                Weathers.dropDBTable(this.database);
                            }
                            // Pin type names are read from MapPinTypes into seenTag when a MapPins
                            // tag first needs them; the flag is set only when a row is read, so an
                            // empty table is queried again for the next tag.
                            if (waitForMapPin && !mapPinTypesLoaded) {
                                Cursor cursor = this.database.query("MapPinTypes", new String[]{"MapPinTypeName"}, null, null, null, null, null);
                                try {
                                    cursor.moveToFirst();
                                    while (cursor.getPosition() < cursor.getCount()) {
                                        seenTag.add(cursor.getString(cursor.getColumnIndex("MapPinTypeName")));
                                        cursor.moveToNext();
                                        mapPinTypesLoaded = true;
                                    }
                                } finally {
                                    cursor.close();
                                }
                            }
                            // Each row is parsed into ContentValues and upserted by persistData;
                            // parse time and insert time are summed separately.
                            while (jReader.hasNext()) {
                                final long start = System.nanoTime();
                                final ContentValues values;
                                values = specificLoader.parseModel(jReader, this.loader, this.database);
                                parseTime += (System.nanoTime() - start);

                                final long preInsertTime = System.nanoTime();
                                ModelCore.this.persistData(this.database, specificLoader.getTableName(), specificLoader.getIdColumnName(), values);
                                insertTime += (System.nanoTime() - preInsertTime);
                            }

                            this.database.setTransactionSuccessful();

                        } finally {
                            this.database.endTransaction();
                        }
                        jReader.endArray();
                    }

                    // Inside MapPins, an END_OBJECT next means its last tag was read: the inner
                    // MapPins object and the array element's object are both closed and the pin
                    // names dropped; otherwise the next pass reads another tag from the still-open
                    // object.
                    if (isMap) {
                        String nextTokenName = jReader.peek().toString();
                        if (nextTokenName.equalsIgnoreCase("END_OBJECT")) {
                            jReader.endObject();
                            jReader.endObject();
                            isMap = false;

                            seenTag.clear();
                        } else {
                            waitForMapPin = true;
                        }
                    } else {
                        jReader.endObject();
                    }

                }


                // Closes the top-level array if it is still open, then the root object.
                if (jReader.peek().toString().equalsIgnoreCase("END_ARRAY")) {
                    jReader.endArray();
                }
                jReader.endObject();
            } catch (Exception ex) {
                // Any failure, such as a row that fails to parse or a database error, clears the
                // flag and returns, so markFirstRun is not reached; finally still closes the
                // stream, and it also runs for the early returns inside this try.
                ModelCore.this.importing = false;
                return;
            } finally {
                Utils.closeStream(this.stream);
            }

            // Only an import that reached this point on a device without prior data marks the
            // first run.
            if (!hadData) {
                PreferencesFactory.getActiveAppPreferences().markFirstRun();
            }

            // Timing figures of the import; they are not reported anywhere
            final long endTime = System.nanoTime();
            final long totalProcessTime = endTime - preImportTime;

            // Cleared last, after the first-run mark, so a new import cannot start before this one
            // has fully finished.
            ModelCore.this.importing = false;
        }
    }

    public void persistData(Database database, String tableName, String idColumnName, ContentValues values) {

        // do removal bit here
        final boolean shouldRemove;
        // IsRemoved is honoured for every table but ImageOverlays, ColorOverlays and Weathers, and
        // it is stripped from values in every case so it is never written as a column.
        if (!(tableName.equals("ImageOverlays") || tableName.equals("ColorOverlays") || tableName.equals("Weathers")) && values.containsKey("IsRemoved")) {
            shouldRemove = values.getAsBoolean("IsRemoved");
        } else {
            shouldRemove = false;
        }
        values.remove("IsRemoved");

        long id = 0;
        try {
            // getAsLong returns null when the id column is absent; unboxing that null throws, the
            // exception is printed, and the lookup goes on with id 0.
            id = values.getAsLong(idColumnName);
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        boolean alreadyExists;
        String idQueryString = idColumnName + "= ?";

        // Do the query
        database.yieldIfContendedSafely();
        // Table and column names are joined into the SQL, while the id is bound as an argument.
        Cursor idCursor = database.rawQuery("SELECT " + idColumnName + " FROM " + tableName + " WHERE " + idQueryString,
                new String[]{String.valueOf(id)});
        try {
            alreadyExists = idCursor.moveToFirst();
        } catch (SQLiteException sqle) {
            // A failed lookup counts as a missing row
            alreadyExists = false;
        } finally {
            idCursor.close();
        }

        // remove or update or ignore as needed
        if (alreadyExists) {
            if (shouldRemove) {
                database.delete(tableName, idQueryString, new String[]{String.valueOf(id)});
            } else {
                // This where clause embeds the numeric id directly rather than binding it.
                database.update(tableName, values, idColumnName + "=" + id);
            }
        } else if (!shouldRemove) {
            database.insert(tableName, values);
        }
    }

    /**
     * Request a single {@link com.bridania.master.modelcore.Model} from
     * ModelCore. This call will check to see if an instance of the requested model exists in the
     * Cache. If it does not, the {@link ModelLoader} will be
     * called to return the requested Model.
     *
     * @param type The {@link Model.ModelType} of the {@link Model}.
     * @param id   The ID of the requested {@link Model}.
     */
    public Model requestModel(Model.ModelType type, long id) throws Exception {
        return requestModel(type, id, true);
    }

    /**
     * With cacheResult false the cache is neither read nor written.
     */
    public Model requestModel(Model.ModelType type, long id, boolean cacheResult) throws Exception {
        ModelCache cache = null;
        if (cacheResult) {
            cache = ModelCacheFactory.getActiveModelCache();
            Model result = cache.getModel(type, id);
            if (result != null) {
                return result;
            }
        }
        // A cache miss goes to the loader; a null result is thrown as a NullPointerException
        // naming type and id, so callers never receive null.
        final Model loadedModel = this.loader.loadModel(type, id);
        if (loadedModel == null) {
            throw new NullPointerException("Null model returned from a loader for request: " + type + "@" + id);
        }
        if (cacheResult) {
            cache.putModel(type, loadedModel);
        }
        return loadedModel;
    }

    public void processDataSet(DataSet dataSet, DataSet.DataSetLoader loader, Object extra) {
        // process runs on a pool thread; onReady is then posted through the Handler created when
        // the task was built, on the caller's Looper.
        executor.execute(new DataSetProcessor(dataSet, loader, extra));
    }

    public void requestDataSet(String dataSetKey, DataSet.DataSetLoader loader) {
        executor.execute(new DataSetRequest(dataSetKey, loader));
    }

    final class DataSetRequest implements Runnable {
        public final String dataSetKey;
        public final DataSet.DataSetLoader loader;
        public final Handler handler;

        public DataSetRequest(String dataSetKey, DataSet.DataSetLoader dataSetLoader) {
            this.dataSetKey = dataSetKey;
            this.loader = dataSetLoader;

            // The no-argument Handler binds to the Looper of the thread calling requestDataSet, so
            // that thread must have a Looper, and onReady runs there rather than on the pool.
            this.handler = new Handler();
        }

        public final void run() {
            // Data sets are held by soft references under their key, so the collector may clear
            // one; a cleared or absent entry leads to load, a live one to reload with the old data
            // set.
            Map<String, SoftReference<DataSet>> dataSetMap = DataSetFactory.getDataSetMap();
            SoftReference<DataSet> dataSetReference = dataSetMap.get(this.dataSetKey);

            DataSet dataSet = null;

            if (dataSetReference != null) {
                dataSet = dataSetReference.get();
            }

            final DataSet loadedDataSet;

            // Did we actually get a dataset/DataSetLoader?
            if (dataSet != null) {
                loadedDataSet = this.loader.reload(dataSet);
            } else {
                loadedDataSet = this.loader.load();
            }
            // The result replaces the map entry even when reload gave back the same object.
            dataSetMap.put(this.dataSetKey, new SoftReference<DataSet>(loadedDataSet));

            // Release our client thread to let them deal with this new loadedDataSet
            handler.post(new Runnable() {
                public final void run() {
                    DataSetRequest.this.
                            loader.onReady(loadedDataSet);
                }
            });
        }

    }

    final class DataSetProcessor implements Runnable {
        public final DataSet dataSet;
        public final DataSet.DataSetLoader loader;
        public final Object argument;
        public final Handler handler;

        public DataSetProcessor(DataSet loadedDataSet, DataSet.DataSetLoader dataSetLoader, Object extra) {
            this.dataSet = loadedDataSet;
            this.loader = dataSetLoader;
            this.argument = extra;

            // As in DataSetRequest, this binds to the Looper of the thread calling processDataSet.
            this.handler = new Handler();
        }

        public final void run() {
            // The same dataSet object that process works on is passed to onReady once process
            // returns.
            this.loader.process(this.dataSet, this.argument);
            handler.post(new Runnable() {
                public final void run() {
                    DataSetProcessor.this.loader.onReady(DataSetProcessor.this.dataSet);
                }
            });
        }

    }

}
