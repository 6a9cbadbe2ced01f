/*
 * Stand-in for the droid-fu library's image loader (com.github.droidfu.imageloader.ImageLoader),
 * which is not on Maven Central. Written from this app's callers: it fetches pictures over HTTP
 * for WebImageView off the main thread and keeps them in an in-memory cache that clearCache and
 * clearDefaultCache empty.
 */
package com.github.droidfu.imageloader;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

public class ImageLoader {
	private static final int MAX_CACHED = 64;

	/** url -> picture, the least recently used one dropped first. */
	private static final Map<String, Bitmap> cache = Collections
			.synchronizedMap(new LinkedHashMap<String, Bitmap>(16, 0.75f, true) {
				private static final long serialVersionUID = 1L;

				@Override
				protected boolean removeEldestEntry(Map.Entry<String, Bitmap> eldest) {
					return size() > MAX_CACHED;
				}
			});

	private static final ExecutorService executor = Executors.newFixedThreadPool(3, new ThreadFactory() {
		public Thread newThread(Runnable r) {
			Thread t = new Thread(r, "ImageLoader");
			t.setDaemon(true);
			return t;
		}
	});

	private static final Handler handler = new Handler(Looper.getMainLooper());

	/** Empties the in-memory picture cache (low memory). */
	public static void clearCache() {
		cache.clear();
	}

	/** Empties the picture cache (settings, "clear image cache"). */
	public static void clearDefaultCache() {
		cache.clear();
	}

	/** The cached picture of url, or null. */
	public static Bitmap getCachedImage(String url) {
		return url == null ? null : cache.get(url);
	}

	/**
	 * Shows the picture at url in view: at once when cached, else once it is fetched. A view that
	 * was given another url meanwhile keeps that one.
	 */
	public static void start(final String url, final ImageView view) {
		view.setTag(url);
		Bitmap cached = getCachedImage(url);
		if (cached != null) {
			view.setImageBitmap(cached);
			return;
		}
		executor.execute(new Runnable() {
			public void run() {
				final Bitmap bitmap = fetch(url);
				if (bitmap == null) {
					return;
				}
				cache.put(url, bitmap);
				handler.post(new Runnable() {
					public void run() {
						if (url.equals(view.getTag())) {
							view.setImageBitmap(bitmap);
						}
					}
				});
			}
		});
	}

	private static Bitmap fetch(String url) {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(15000);
			conn.setReadTimeout(15000);
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return null;
			}
			InputStream in = conn.getInputStream();
			try {
				return BitmapFactory.decodeStream(in);
			} finally {
				in.close();
			}
		} catch (Exception e) {
			return null;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}
}
