/*
 * Caches bitmaps by id behind soft references, so the garbage collector may drop them under memory
 * pressure.
 */
package com.dorvitra.mobile.activities;

import android.graphics.Bitmap;

import java.lang.ref.SoftReference;
import java.util.HashMap;

public class MemoryCache {
	private HashMap<String, SoftReference<Bitmap>> cache = new HashMap<String, SoftReference<Bitmap>>();

	public Bitmap get(String id) {
		if (!cache.containsKey(id)) {
			return null;
		}
		SoftReference<Bitmap> bitmap = cache.get(id);

		// Returns null when the id is absent or its bitmap was already reclaimed.
		return bitmap.get();
	}

	public void put(String id, Bitmap bitmap) {
		cache.put(id, new SoftReference<Bitmap>(bitmap));
	}

	public void clear() {
		cache.clear();
	}
}
