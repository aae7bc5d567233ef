/*
 * Feeds a list view with rows of one image and one line of text, one row for each entry of images.
 * Each row's picture comes from ImageLoader, which fetches the URL on one of two background
 * threads, caches the bitmap by URL and posts it back to the UI thread. The list recycles rows, so
 * the loader tags each ImageView with the URL it last asked for and drops late results that no
 * longer match that tag.
 */
package com.talleria.connect;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.InputStream;
import java.net.URL;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The exchange's list: a row an app, its image loaded lazily by imageLoader and its text. The
 * item id is the position, which AppExchange uses to index its image URLs.
 */
public class LazyAdapter extends BaseAdapter {

	private Activity activity;
	private String[] images;
	private String[] texts;
	public ImageLoader imageLoader;

	public LazyAdapter(Activity activity, String[] images, String[] texts) {
		this.activity = activity;
		this.images = images;
		this.texts = texts;
		imageLoader = new ImageLoader(activity);
	}

	public int getCount() {
		// The row count follows images alone; texts may be shorter or null, and getView shows an
		// empty string for those rows.
		return images == null ? 0 : images.length;
	}

	public Object getItem(int position) {
		return position;
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled row is reused as it is; its children are always the image at 0 and the text
		// at 1, because only this method builds rows.
		LinearLayout row = (LinearLayout) convertView;
		if (row == null) {
			row = new LinearLayout(activity);
			row.addView(new ImageView(activity), 64, 64);
			row.addView(new TextView(activity));
		}
		((TextView) row.getChildAt(1)).setText(texts != null
				&& position < texts.length ? texts[position] : "");
		// images[position] is safe here only because getCount is images.length.
		imageLoader.DisplayImage(images[position], (ImageView) row.getChildAt(0));
		return row;
	}

	/** Loads images over HTTP on a background thread and keeps them until clearCache. */
	public static class ImageLoader {

		private final Activity activity;
		/**
		 * Synchronized because pool threads write it while the UI thread reads it; entries stay
		 * until clearCache, so every fetched bitmap is kept.
		 */
		private final Map<String, Bitmap> cache = Collections
				.synchronizedMap(new HashMap<String, Bitmap>());
		/**
		 * At most two downloads run at once; further requests wait in the pool's queue.
		 */
		private final ExecutorService executor = Executors.newFixedThreadPool(2);

		public ImageLoader(Activity activity) {
			this.activity = activity;
		}

		public void DisplayImage(final String url, final ImageView imageView) {
			// The tag is set before anything else so a download started for an earlier row of this
			// recycled view finds a different URL and does not paint over it.
			imageView.setTag(url);
			Bitmap bitmap = cache.get(url);
			// On a miss this sets null, clearing the picture a recycled view still shows from its
			// previous row.
			imageView.setImageBitmap(bitmap);
			if (bitmap != null)
				return;
			executor.submit(new Runnable() {
				public void run() {
					try {
						InputStream in = new URL(url).openStream();
						final Bitmap loaded = BitmapFactory.decodeStream(in);
						in.close();
						// A stream that does not decode caches nothing, so a later DisplayImage
						// for the URL fetches it again.
						if (loaded == null)
							return;
						cache.put(url, loaded);
						activity.runOnUiThread(new Runnable() {
							public void run() {
								if (url.equals(imageView.getTag()))
									imageView.setImageBitmap(loaded);
							}
						});
					} catch (Exception e) {
					}
				}
			});
		}

		public void clearCache() {
			cache.clear();
		}
	}
}
