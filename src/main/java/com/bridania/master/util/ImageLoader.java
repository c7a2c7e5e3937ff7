package com.bridania.master.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.text.TextUtils;
import android.widget.ImageView;

import androidx.annotation.DrawableRes;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;
import com.squareup.picasso.Transformation;

/**
 * Loads web images into image views (Picasso). A view given a null or empty URL shows its
 * placeholder, or nothing, and drops any earlier load still on its way to it.
 */
public class ImageLoader {

    public static void loadImage(Context context, String url, ImageView imageView) {
        request(context, url).into(imageView);
    }

    public static void loadImageWithPlaceholder(Context context, String url, ImageView imageView, @DrawableRes int placeholder) {
        request(context, url).placeholder(placeholder).into(imageView);
    }

    /**
     * Scales the image to fill the view, cropping the overflow, and rounds its corners.
     *
     * @param cornerRadius in dp
     */
    public static void loadRoundedFitImageWithPlaceholder(Context context, String url, ImageView imageView, @DrawableRes int placeholder, int cornerRadius) {
        // Dp to pixels, e.g. 8 dp at density 2.0 gives 16 px.
        float radius = cornerRadius * context.getResources().getDisplayMetrics().density;
        // fit() waits for the view's size, which centerCrop needs. Transformations run after the
        // crop, so the corners are rounded on the cropped bitmap.
        request(context, url).placeholder(placeholder).fit().centerCrop().transform(new RoundedCorners(radius)).into(imageView);
    }

    private static RequestCreator request(Context context, String url) {
        // Picasso refuses an empty path, while a null one only shows the placeholder.
        return Picasso.with(context).load(TextUtils.isEmpty(url) ? null : url);
    }

    private static final class RoundedCorners implements Transformation {
        private final float radius;

        RoundedCorners(float radius) {
            this.radius = radius;
        }

        @Override
        public Bitmap transform(Bitmap source) {
            // ARGB_8888 has an alpha channel, so the cut-off corners stay transparent.
            Bitmap rounded = Bitmap.createBitmap(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);
            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            // The shader paints the source's pixels inside the rounded rectangle only.
            paint.setShader(new BitmapShader(source, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
            new Canvas(rounded).drawRoundRect(new RectF(0, 0, source.getWidth(), source.getHeight()), radius, radius, paint);
            // Picasso requires a transformation that returns a new bitmap to recycle the source.
            source.recycle();
            return rounded;
        }

        @Override
        public String key() {
            // Part of Picasso's cache key, so each radius is cached as its own image.
            return "rounded(" + radius + ")";
        }
    }
}
