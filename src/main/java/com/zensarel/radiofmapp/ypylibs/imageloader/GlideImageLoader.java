/*
 * Loads an image URL into an ImageView with Glide, showing the placeholder while loading and on
 * error, with an optional bitmap transformation.
 */
package com.zensarel.radiofmapp.ypylibs.imageloader;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.Transformation;

public class GlideImageLoader {

    public static void displayImage(Context context, ImageView imageView, String url, int placeholderRes) {
        displayImage(context, imageView, url, null, placeholderRes);
    }

    public static void displayImage(Context context, ImageView imageView, String url, Transformation<Bitmap> transformation, int placeholderRes) {
        // A null or empty URL sets the placeholder directly and makes no Glide request.
        if (TextUtils.isEmpty(url)) {
            imageView.setImageResource(placeholderRes);
            return;
        }
        RequestBuilder<Drawable> request = Glide.with(context).load(url).placeholder(placeholderRes).error(placeholderRes);
        if (transformation != null) {
            // transform returns the builder to continue with, so the result is reassigned before
            // into is called.
            request = request.transform(transformation);
        }
        request.into(imageView);
    }
}
