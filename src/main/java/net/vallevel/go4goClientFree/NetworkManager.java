package net.vallevel.go4goClientFree;

import android.content.Context;

import com.a.a.a.p;
import com.a.a.m;

/**
 * Single shared request queue and image loader for the whole process.
 */
public class NetworkManager {
  private static NetworkManager instance;
  private static Context appContext;
  private m requestQueue;
  private com.a.a.a.h imageLoader;

  private NetworkManager(Context context) {
    // appContext is static and taken from the first caller's context.
    appContext = context;
    // getRequestQueue reads appContext, so appContext must be assigned first.
    requestQueue = getRequestQueue();
    imageLoader = new com.a.a.a.h(
				requestQueue,
				new BitmapLruCache(BitmapLruCache.calculateCacheSize(appContext)));
  }

  public static synchronized NetworkManager getInstance(Context context) {
    if (instance == null) {
      instance = new NetworkManager(context);
    }
    return instance;
  }

  public m getRequestQueue() {
    if (requestQueue == null) {
      requestQueue = p.a(appContext.getApplicationContext());
    }
    return requestQueue;
  }

  public com.a.a.a.h getImageLoader() {
    return imageLoader;
  }
}
