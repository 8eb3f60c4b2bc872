/*
 * Requests ad-position configurations from the ad server through Retrofit and passes each answer
 * to an AdConfigRequestCallback along with the caller's AdPositionCallback. initRetrofit builds
 * two Retrofit instances once per process and keeps them in static fields that every client
 * shares. Both instances use one OkHttpClient and differ only in the executor that runs callbacks.
 * requestAd calls initRetrofit itself, and its sync flag only chooses which instance serves the
 * call. A six-digit randomId with no repeated digit is fixed when the class loads.
 */
package com.lorvevia.union.ad;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.lorvevia.union.ad.model.AdPositionModel;

import java.util.Random;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import okhttp3.OkHttpClient;

import retrofit2.Call;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class AdApiClient {

  public static final String randomId;
  public volatile static Retrofit callbackRetrofit = null;
  public volatile static Retrofit plainRetrofit = null;
  public String appId;
  public Context context;
  public String requestTag = "";
  /** Where ad events are reported: the log server named by the last position config. */
  public volatile String reportUrl;
  public static final AtomicInteger requestCounter = new AtomicInteger();

  // Six distinct random digits, fixed for the lifetime of the process
  static {
    // Each slot draws a digit from 0 to 9. On a repeat, index steps back and the outer increment
    // redraws the same slot, so draws 4, 7, 4 keep 4 and 7 and retry the third slot. Ten digits
    // always leave six distinct ones, so the loop ends.
    int[] array = new int[6];
    for (int index = 0; index < array.length; index++) {
      array[index] = new Random().nextInt(10);
      for (int j = 0; j < index; j++) {
        if (array[j] == array[index]) {
          index--;
          break;
        }
      }
    }
    String randomChars = "";
    for (int index = 0; index < array.length; index++) {
      randomChars += array[index];
    }
    randomId = randomChars;
  }

  /**
   * Builds a "key=value&key=value" string, and params stays null until the first pair is accepted.
   * Pairs with an empty key or value, or a key containing '=' or '&', are dropped silently. For
   * example, appending a/1 and then b/2 gives "a=1&b=2".
   */
  public static class QueryBuilder {
    public StringBuilder params = null;

    public void append(String key, String value) {
      if (!TextUtils.isEmpty(key) && !TextUtils.isEmpty(value)) {
        if (key.contains("=")) {
          return;
        }
        if (key.contains("&")) {
          return;
        }
        if (params == null) {
          params = new StringBuilder();
        }
        if (params.length() > 0) {
          params.append("&");
        }
        params.append(key);
        params.append("=");
        params.append(value);
      }
    }
  }

  public AdApiClient(Context context, String appId) {
    this.context = context;
    this.appId = appId;
  }

  /**
   * Uses double-checked locking: the outer test skips the lock once the instances exist, and the
   * inner test under the class lock keeps two clients from building at once. plainRetrofit is
   * assigned before callbackRetrofit, so a non-null callbackRetrofit means both exist. The header
   * interceptor keeps the context and appId of whichever client built first.
   */
  public final synchronized void initRetrofit() {
    if (callbackRetrofit == null) {
      synchronized (AdApiClient.class) {
        if (callbackRetrofit == null) {
          OkHttpClient httpClient = new OkHttpClient.Builder()
              .addInterceptor(new HeaderInterceptor(context, appId))
              .connectTimeout(30000L, TimeUnit.MILLISECONDS)
              .readTimeout(30000L, TimeUnit.MILLISECONDS)
              .writeTimeout(30000L, TimeUnit.MILLISECONDS)
              .retryOnConnectionFailure(true)
              .build();

          plainRetrofit = new Retrofit.Builder()
              .baseUrl("https://adserver.example/api/")
              .addConverterFactory(GsonConverterFactory.create())
              .client(httpClient)
              .build();
          callbackRetrofit = new Retrofit.Builder()
              .baseUrl("https://adserver.example/api/")
              .addConverterFactory(GsonConverterFactory.create())
              .callbackExecutor(
                  new ThreadPoolExecutor(
                      0,
                      8,
                      30L,
                      TimeUnit.SECONDS,
                      new SynchronousQueue<Runnable>())
              )
              .client(httpClient)
              .build();
        }
      }
    }
  }

  /**
   * Both branches use enqueue, so the call is asynchronous either way. With sync set, callbacks go
   * through plainRetrofit's default executor, which is the main thread on Android; otherwise they
   * run on the eight-thread pool.
   */
  public void requestAd(final String adId, String sceneId, boolean sync, final AdPositionCallback callback) {
    AdApiService apiService = null;
    if (sync) {
      initRetrofit();
      apiService = plainRetrofit.create(AdApiService.class);
    } else {
      initRetrofit();
      apiService = callbackRetrofit.create(AdApiService.class);
    }
    if (TextUtils.isEmpty(sceneId)) {
      sceneId = "default";
    }
    final String scene = sceneId;
    apiService.fetchAdsByPosition(adId, sceneId).enqueue(new AdConfigRequestCallback(this, adId, scene, callback));
  }
}
