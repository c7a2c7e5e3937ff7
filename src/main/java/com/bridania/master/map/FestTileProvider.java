package com.bridania.master.map;

import android.content.Context;
import android.graphics.Bitmap;

import com.bridania.master.model.Map;
import com.bridania.master.util.Utils;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Tile;
import com.google.android.gms.maps.model.TileProvider;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * Class that handling overlaying image tiles on top of a google map
 */
public class FestTileProvider implements TileProvider {

    private static final String TAG = FestTileProvider.class.getSimpleName();

    private Context mContext;
    private Map mMap;
    private int mAppId;

    private static final int TILE_WIDTH = 512;
    private static final int TILE_HEIGHT = 512;

    /**
     * Constructor for {@link FestTileProvider}
     * @param context The context
     * @param map The map corresponding to the tiles
     * @param appId The app id to use when accessing asset files
     */
    FestTileProvider(Context context, Map map, int appId) {
        this.mContext = context;
        this.mMap = map;
        this.mAppId = appId;
    }

    /**
     * Gets the tile for an image overlay
     * @param x the x of the tile
     * @param y the y of the tile
     * @param zoom the zoom level for the tile
     * @return The tile, read from the disk cache or downloaded, or NO_TILE if it doesn't exist or can't be loaded
     */
    @Override
    public Tile getTile(int x, int y, int zoom) {

        // First check that tile exists
        if(!checkTileExists(x, y, zoom)) {
            return NO_TILE;
        }

        // The range and bounds check uses the map's own y; only the download url and cache name
        // use the flipped value.
        y = fixYCoordinate(y, zoom);

        // Build url
        String url = String.format(mMap.getAssetUrl() + "%d/%d/%d.png", zoom, x, y);

        // File name will be formatted with mapId_lastUrlSegment_zoom_x_y.png
        String[] urlParts = mMap.getAssetUrl().split("/");
        // The last path segment of the asset url becomes part of the cache name, so two maps with
        // different asset folders never share tiles.
        String filename = urlParts[urlParts.length-1];

        String tileName = mMap.getId() + "_" + filename + "_" + zoom + "_" + x + "_" + y + ".png";

        // Directory will be context_dir/map_tiles/APP_ID/filename.png
        File tile = new File(mContext.getFilesDir() + File.separator + "map_tiles" + File.separator + mAppId + File.separator + tileName);

        // Check to see if it's cached in disk
        if (tile.exists()) {
            try {
                // The whole cached file is read into memory; a read failure falls through to
                // NO_TILE instead of downloading again.
                byte[] bytes = new byte[(int) tile.length()];
                try (DataInputStream in = new DataInputStream(
                        new BufferedInputStream(new FileInputStream(tile)))) {
                    in.readFully(bytes);
                }
                return new Tile(TILE_WIDTH, TILE_HEIGHT, bytes);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            // If we're here, the tile isn't cached yet, so download it and save to a file
            // First, check to make sure that parent directories exist
            tile.getParentFile().mkdirs();

            // Then check for a network, can't perform download without it
            if (!Utils.hasNetwork(mContext)) {
                return NO_TILE;
            }

            // Download the bitmap
            byte[] imageBytes = downloadTile(url);

            if (imageBytes == null) {
                return NO_TILE;
            }

            // Save bitmap file
            try {
                  // Bytes are written to disk before the tile is returned, so the next request for
                  // the same x, y and zoom is served from the cache.
                  BufferedOutputStream imageWriter = new BufferedOutputStream(new FileOutputStream(tile));
                  imageWriter.write(imageBytes);
                  imageWriter.flush();
                  imageWriter.close();
                  return new Tile(TILE_WIDTH, TILE_HEIGHT, imageBytes);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return NO_TILE;
    }

    private boolean checkTileExists(int x, int y, int zoom) {
        int minZoom = mMap.getMinZoom();
        int maxZoom = mMap.getMaxZoom();

        // Check the zoom level
        if ((zoom < minZoom || zoom > maxZoom)) {
            return false;
        }

        // The tile's edges, taken from the unflipped y: a tile counts as inside when any part of
        // it overlaps the padded bounds, even if its corners all lie outside them.
        double dNorth = tileToLatitude(y, zoom);
        double dWest = tileToLongitude(x, zoom);
        double dSouth = tileToLatitude(y + 1, zoom);
        double dEast = tileToLongitude(x + 1, zoom);

        // Check if the tile overlaps the map bounds
        LatLng southWest = new LatLng(mMap.getSWLat() - .05, mMap.getSWLon() - .05);
        LatLng northEast = new LatLng(mMap.getNELat() + .05, mMap.getNELon() + .05);

        return dSouth <= northEast.latitude && dNorth >= southWest.latitude
                && dWest <= northEast.longitude && dEast >= southWest.longitude;

    }

    /**
     * Synchronized, so only one tile downloads at a time even when the map asks for several tiles
     * at once.
     */
    private synchronized byte[] downloadTile(String url) {
        DefaultHttpClient client = new DefaultHttpClient(Utils.getHttpConnectionParams());
        HttpGet request = new HttpGet(url);
        InputStream in = null;

        try {
            HttpResponse response = client.execute(request);
            int code = response.getStatusLine().getStatusCode();
            // Only 200 and 403 produce data; any other status, or an exception, gives null and the
            // caller returns NO_TILE.
            if (code == 200) {
                in = response.getEntity().getContent();
            } else if (code == 403) {
                // On a 403 response, return a transparent tile
                Bitmap transparentBitmap = Bitmap.createBitmap(TILE_WIDTH, TILE_HEIGHT, Bitmap.Config.ARGB_8888);
                ByteArrayOutputStream  stream = new ByteArrayOutputStream();
                transparentBitmap.compress(Bitmap.CompressFormat.PNG, 0, stream);
                byte[] byteData = stream.toByteArray();
                in = new ByteArrayInputStream(byteData);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (in == null) {
            client.getConnectionManager().shutdown();
            return null;
        }

        // Shutting the client down closes its connection and the response stream read here.
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[16384];
            int len;

            while ((len = in.read(buffer, 0, buffer.length)) != -1) {
                out.write(buffer, 0, len);
            }
            out.flush();

            return out.toByteArray();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            client.getConnectionManager().shutdown();
        }
        return null;
    }

    // Converts a tile y number and zoom level to a latitude
    private double tileToLatitude(int y, int zoom) {
        // Inverse Web Mercator: at zoom 1, y 0 gives about 85.05 degrees, the top edge of the
        // projection.
        return Math.toDegrees(Math.atan(Math.sinh(Math.PI - (2.0 * Math.PI * y) / Math.pow(2.0, zoom))));
    }

    private double tileToLongitude(int x, int zoom) {
        // At zoom 2, x 1 gives 1/4 * 360 - 180 = -90 degrees longitude.
        return x / Math.pow(2.0, zoom) * 360.0 - 180;
    }

    // Flips the y axis of the tile coordinate between a top-left and a bottom-left origin
    private int fixYCoordinate(int y, int zoom) {
        // At zoom 3 there are 8 rows, so y 0 becomes 7 and y 7 becomes 0.
        return ((1 << zoom) - 1) - y;
    }
}
