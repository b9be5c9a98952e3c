// Stand-in replacement for the TJ framework's ImageDownloader, written from this app's callers.
package com.tjbaobao.framework.utils;

import android.widget.ImageView;

import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.List;

public class ImageDownloader {
    private final List<ImageView> views = new ArrayList<>();

    public static ImageDownloader getInstance() {
        return new ImageDownloader();
    }

    /** Loads a URL or a local path into view through Glide. */
    public void load(String url, ImageView view) {
        views.add(view);
        Glide.with(view).load(url).into(view);
    }

    /** Cancels this downloader's loads. */
    public void stop() {
        for (ImageView view : views) {
            Glide.with(view.getContext().getApplicationContext()).clear(view);
        }
        views.clear();
    }
}
