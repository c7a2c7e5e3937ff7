/*
 * Shows one map image, loaded from the asset URL of the map whose id the fragment receives in its
 * arguments. newInstance stores the id and onViewCreated looks the map up through ModelCore.
 * Picasso then delivers the bitmap to a Target that switches between the loading row, the zoomable
 * image and the empty view. The empty view appears when the lookup throws, when the map has no
 * asset URL, or when the image fails to load.
 */
package com.bridania.master.map.basic;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.bridania.master.R;
import com.bridania.master.model.Map;
import com.bridania.master.modelcore.Model;
import com.bridania.master.modelcore.ModelCore;
import com.bridania.master.view.TouchImageView;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

public class BasicMapFragment extends Fragment {
    public static final String MAP_ID = "map_id";

    /**
     * Passes the map id through the arguments Bundle so it survives the fragment being recreated;
     * onViewCreated reads it back under the same key.
     */
    public static BasicMapFragment newInstance(long mapId) {
        BasicMapFragment basicMapFragment = new BasicMapFragment();
        Bundle args = new Bundle();
        args.putLong(MAP_ID, mapId);
        basicMapFragment.setArguments(args);
        return basicMapFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.map_basic_activity, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        final View nothingHere = view.findViewById(R.id.map_basic_empty);
        final LinearLayout progressBar = view.findViewById(R.id.map_loading);
        long mapId = getArguments().getLong(MAP_ID);
        Map map;

        try {
            ModelCore modelCore = ModelCore.getCore();
            // Any failure of the lookup, including a failed cast to Map, lands in the catch below
            // and ends setup with the empty view shown instead of the image.
            map = (Map) modelCore.requestModel(Model.ModelType.MAP, mapId);
        } catch (Exception e) {
            e.printStackTrace();
            nothingHere.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.GONE);
            return;
        }

        if (map.getAssetUrl() == null) {
            nothingHere.setVisibility(View.VISIBLE);
            return;
        }

        nothingHere.setVisibility(View.GONE);
        final TouchImageView touchImageView = view.findViewById(R.id.map_image);

        // Picasso calls onPrepareLoad before loading, then onBitmapLoaded or onBitmapFailed, on
        // the main thread.
        final Target target = new Target() {

            @Override
            public void onBitmapLoaded(@NonNull Bitmap bitmap, Picasso.LoadedFrom from) {
                progressBar.setVisibility(View.GONE);

                touchImageView.setVisibility(View.VISIBLE);
                // Drops the previous drawable before the new bitmap is set.
                touchImageView.setImageDrawable(null);
                touchImageView.invalidateDrawable(touchImageView.getDrawable());

                touchImageView.setImageBitmap(bitmap);
            }

            @Override
            public void onBitmapFailed(Drawable errorDrawable) {
                progressBar.setVisibility(View.GONE);
                nothingHere.setVisibility(View.VISIBLE);
            }

            @Override
            public void onPrepareLoad(Drawable placeHolderDrawable) {
                touchImageView.setVisibility(View.GONE);
                progressBar.setVisibility(View.VISIBLE);
            }
        };

        touchImageView.setMaxZoom(20f);
        // Picasso keeps targets only by weak reference, so storing the Target as the view's tag
        // holds it as long as the view lives and its callbacks are not lost.
        touchImageView.setTag(target);
        LinearLayout backgroundLayout = view.findViewById(R.id.map_background);

        String backgroundColor = map.getMapBackgroundColor();

        if (backgroundColor != null) {
            // The colour is expected without '#', so it is prefixed here: "1A2B3C" becomes
            // "#1A2B3C"; a value Color.parseColor rejects throws from this line.
            backgroundLayout.setBackgroundColor(Color.parseColor("#" + backgroundColor));
        }

        Picasso.with(getContext()).load(map.getAssetUrl()).into(target);
    }
}
