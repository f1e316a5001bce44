/*
 * Process-wide singleton holding one Volley RequestQueue and one ImageLoader, whose cache is sized
 * to three screens of 4-byte pixels. getInstance is synchronized, and only the context from the
 * first call is used.
 */
package net.vallevel.go4goClientFree;

import android.content.Context;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;
import com.android.volley.RequestQueue;

public class NetworkManager {
  private static NetworkManager instance;
  private static Context appContext;
  private RequestQueue requestQueue;
  private ImageLoader imageLoader;

  private NetworkManager(Context context) {
    // appContext is static and taken from the first caller's application context.
    appContext = context.getApplicationContext();
    // requestQueue is still null here, so this call creates it.
    requestQueue = getRequestQueue();
    // On a 1080 by 1920 screen the cache limit is 1080 × 1920 × 4 × 3 = 24,883,200 bytes.
    imageLoader = new ImageLoader(
				requestQueue,
				new BitmapLruCache(BitmapLruCache.calculateCacheSize(appContext)));
  }

  public static synchronized NetworkManager getInstance(Context context) {
    if (instance == null) {
      instance = new NetworkManager(context);
    }
    return instance;
  }

  public RequestQueue getRequestQueue() {
    if (requestQueue == null) {
      requestQueue = Volley.newRequestQueue(appContext.getApplicationContext());
    }
    return requestQueue;
  }

  public ImageLoader getImageLoader() {
    return imageLoader;
  }
}
