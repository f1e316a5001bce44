package net.vallevel.go4goClientFree;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v4.util.LruCache;
import android.util.DisplayMetrics;

import com.android.volley.toolbox.ImageLoader;

/**
 * LRU bitmap cache for the image loader, sized in bytes rather than entries.
 */
public class BitmapLruCache extends LruCache<String, Bitmap> implements ImageLoader.ImageCache {

  public BitmapLruCache(int max) {
    super(max);
  }
	
  public static int calculateCacheSize(Context ctx) {
    final DisplayMetrics displayMetrics = ctx.getResources().getDisplayMetrics();
    final int width = displayMetrics.widthPixels;
    final int height = displayMetrics.heightPixels;
    // 4 bytes per pixel
    final int screenBytes = width * height * 4;

    // Three screens at 4 bytes per pixel, e.g. 1080x1920 gives 8,294,400 × 3 = 24,883,200 bytes.
    return screenBytes * 3;
  }

  @Override
  protected int sizeOf(String key, Bitmap value) {
    // The cache size will be measured in bytes rather than number of items.
    return value.getRowBytes() * value.getHeight();
  }

  @Override
  public Bitmap getBitmap(String url) {
    // LruCache's own get and put hold the bitmaps under their URLs.
    return get(url);
  }

  @Override
  public void putBitmap(String url, Bitmap bitmap) {
    put(url, bitmap);
  }
}
