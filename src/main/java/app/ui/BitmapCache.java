/*
 * Holds one process-wide LRU map from integer keys to bitmaps, sized in kilobytes and capped at a
 * quarter of the heap limit.
 */
package app.ui;

import android.graphics.Bitmap;
import android.util.LruCache;

public final class BitmapCache {

    public static LruCache<Integer, Bitmap> cache = new LruCache<Integer, Bitmap>((int) (Runtime.getRuntime().maxMemory() / 1024) / 4) { // 1/4th of max app memory
        @Override
        public int sizeOf(Integer key, Bitmap value) {
            return value == null ? 0 : value.getByteCount() / 1024;
        }
    };
}
