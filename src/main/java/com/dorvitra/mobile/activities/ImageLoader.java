package com.dorvitra.mobile.activities;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import com.dorvitra.mobile.R;
import com.dorvitra.mobile.utils.Server;

import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The app's own lazy image loader (the adapters that hold one: LazyAdapter, SettingsAdapter,
 * ProfileSettingsAdapter): an image URL is fetched off the UI thread, kept in MemoryCache and set
 * on its ImageView on the UI thread, unless the view has been given another URL meanwhile
 * (recycled rows). The placeholder shows until then and when the fetch fails.
 */
public class ImageLoader {

	private final MemoryCache memoryCache = new MemoryCache();
	/** The URL each view should show now; a recycled view's earlier fetch is then dropped. */
	private final Map<ImageView, String> imageViews = Collections.synchronizedMap(new WeakHashMap<ImageView, String>());
	private final ExecutorService executorService = Executors.newFixedThreadPool(3);
	private final Handler handler = new Handler(Looper.getMainLooper());
	private final int stubId = R.drawable.emptyimage;

	public ImageLoader(Context context) {
	}

	/** Shows the cached image at once, or the placeholder while the image is fetched. */
	public void displayImage(final String url, final ImageView imageView) {
		imageViews.put(imageView, url);
		Bitmap bitmap = memoryCache.get(url);
		if (bitmap != null) {
			imageView.setImageBitmap(bitmap);
			return;
		}
		imageView.setImageResource(stubId);
		executorService.submit(new Runnable() {
			@Override
			public void run() {
				if (isReused(imageView, url)) {
					return;
				}
				final Bitmap fetched = Server.fetchImage(url);
				if (fetched != null) {
					memoryCache.put(url, fetched);
				}
				handler.post(new Runnable() {
					@Override
					public void run() {
						if (isReused(imageView, url)) {
							return;
						}
						if (fetched != null) {
							imageView.setImageBitmap(fetched);
						}
						else {
							imageView.setImageResource(stubId);
						}
					}
				});
			}
		});
	}

	private boolean isReused(ImageView imageView, String url) {
		String current = imageViews.get(imageView);
		return current == null || !current.equals(url);
	}

	public void clearCache() {
		memoryCache.clear();
	}
}
