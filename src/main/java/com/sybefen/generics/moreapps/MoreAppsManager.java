/*
 * Supplies a list of other apps, read from a JSON array that is either downloaded from a list of
 * URLs or read back from a persistent cache, with the running app's own package removed.
 * getMoreApps picks an expiry of 0 or 24 hours, and loadJson compares it with the stored timestamp
 * and the network state to choose between download and cache. downloadJson tries each URL in turn
 * until one body parses as a JSON array, and saveJson stores it with the current time.
 * preloadIcons runs the same lookup away from the main thread and asks Glide to store each
 * thumbnail on disk. One process-wide instance holds the application context, the cache and the
 * isPreloading flag.
 */
package com.sybefen.generics.moreapps;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.text.TextUtils;

import com.bumptech.glide.Glide;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.sybefen.generics.c.MoreAppsCache;
import com.sybefen.generics.model.AppInfoModel;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import timber.log.Timber;

public class MoreAppsManager{

    /**
     * Created lazily; getInstance is synchronized, so two threads calling it together cannot each
     * build a separate instance.
     */
    private static MoreAppsManager instance;

    private Context appContext;
    private MoreAppsCache cache;

    //Avoid runtime parallel preloads
    private boolean isPreloading;

    private MoreAppsManager(Context context) {
        Timber.tag("MoreAppsManager");
        // The application context is kept rather than the one passed in, so this long-lived
        // singleton does not hold on to an activity.
        this.appContext = context.getApplicationContext();
        this.cache = MoreAppsCache.getInstance(context);
    }

    public static synchronized MoreAppsManager getInstance(Context context) {
        if (instance == null) {
            instance = new MoreAppsManager(context);
        }
        return instance;
    }

    /**
     * Decides between download and cache. Hours are truncated: a copy cached 23h59m ago counts as
     * 23 hours, which is not expired under a 24-hour limit, while one cached 30 hours ago is. With
     * an expiration of 0, every age, 0 included, counts as expired, so any call made while online
     * downloads.
     */
    private String loadJson(int expirationInHours) throws MoreAppsException, IOException {
        long cachedTime = cache.getCachedTime();
        long systemTime = System.currentTimeMillis();
        long difTime = systemTime - cachedTime;
        long difTimeInHours = TimeUnit.MILLISECONDS.toHours(difTime);

        boolean cacheExpired = difTimeInHours >= expirationInHours;

        String jsonMoreApps;
        long startTime = System.currentTimeMillis();
        // Downloads only when the data was never cached (time 0) or is expired, and the device is
        // online. When offline with an expired copy, control goes to the else branch, which
        // returns the stale cache.
        if ((cachedTime == 0 || cacheExpired) && isNetworkAvailable()) {
            //Trying to load from internet
            try {
                jsonMoreApps = downloadJson(System.getProperty("moreapps.primary_url", "https://goo.gl/imaLPT"),
                        System.getProperty("moreapps.fallback_url", "https://goo.gl/wqKOCr"));
                Timber.d("MoreApps : Loaded from internet!");
                Timber.d("MoreApps : Time elapsed: %s", String.valueOf(System.currentTimeMillis() - startTime));
                // Only a downloaded copy is stamped with the current time; the cache fallback
                // keeps its old time, so the next load tries the download again.
                saveJson(jsonMoreApps);
            } catch (IOException e) {
                //Trying to load it from cache
                Timber.d("MoreApps : Trying to load it from cache - FALLBACK!");
                // A download failure with no cache is reported as IOException. Having no cache
                // while offline is reported as MoreAppsException in the else branch, so callers
                // can tell the two apart.
                if (cachedTime != 0L) {
                    //Load from cache
                    Timber.d("MoreApps : Loaded from cache properly - FALLBACK!");
                    jsonMoreApps = cache.getJson();
                } else {
                    //There is no json
                    Timber.d("MoreApps : Load from cache is not possible - FALLBACK!");
                    throw new IOException();
                }
            }
        } else {
            // A stored time of 0 is treated as never cached.
            if (cachedTime == 0L) {
                throw new MoreAppsException("There is no JSON available");
            }
            //Load from cache
            Timber.d("Loaded from cache!");
            jsonMoreApps = cache.getJson();
            Timber.d("Time elapsed: %s", String.valueOf(System.currentTimeMillis() - startTime));
        }

        return jsonMoreApps;
    }

    /**
     * Tries the URLs in the given order, with a 3-second connect timeout and a 3-second read
     * timeout for each. The loop stops at the first body that is a JSON array or after the last
     * URL. Example with two URLs: the primary answers 200 with "{}", which fails validation, so
     * index becomes 1 and the fallback is tried; if that throws, the method throws IOException. A
     * non-2xx status leaves isValidJson false and moves on.
     */
    private String downloadJson(String... urls) throws IOException {
        String jsonMoreApps = "";
        boolean isValidJson = false;
        boolean isLastUrl = false;
        int index = 0;
        if (urls == null || urls.length == 0) {
            throw new IOException();
        }
        OkHttpClient client = new OkHttpClient.Builder()
                .connectTimeout(3L, TimeUnit.SECONDS)
                .readTimeout(3L, TimeUnit.SECONDS)
                .build();
        do {
            String url = urls[index];
            Timber.d("Downloading from %s", (index == 0) ? "Primary URL" : "Fallback URL");
            Request request = new Request.Builder()
                    .url(url)
                    .header("user-agent", System.getProperty("http.agent"))
                    .build();
            Response response = null;
            try {
                response = client.newCall(request).execute();

                if (response.isSuccessful()) {
                    String result = response.body().string();
                    jsonMoreApps = result;
                    isValidJson = isValidJson(jsonMoreApps);
                }

            } catch (IOException e) {
                Timber.w("Exception reading more apps json from url %s", (index == 0) ? "Primary URL" : "Fallback URL");
            } finally {
                // The response is closed in finally, so its connection is released even when
                // reading the body throws.
                if (response != null) {
                    response.close();
                }
            }
            index++;
            isLastUrl = index >= urls.length;
        } while (!isValidJson && !isLastUrl);

        if (!isValidJson) {
            Timber.d("JSON Download failed.");
            throw new IOException();
        } else {
            Timber.d("JSON Downloaded correctly.");
        }

        return jsonMoreApps;
    }

    /**
     * Only the top-level shape is checked: "[]" passes and later gives an empty list, "{}" fails,
     * and "" fails before any parse. Array elements are not inspected.
     */
    private boolean isValidJson(String jsonString) {
        boolean isValidJson = false;
        if (TextUtils.isEmpty(jsonString)) {
            Timber.w("JSON is empty");
        } else {
            JsonParser jsonParser = new JsonParser();
            try {
                if (jsonParser.parse(jsonString).isJsonArray()) {
                    isValidJson = true;
                }
            } catch (JsonParseException e) {
                // unparsable JSON is reported below
            }
            if (!isValidJson) {
                Timber.w("Is not a valid MoreAppsJson . JSON: %s", jsonString);
            }
        }

        return isValidJson;
    }

    /**
     * The JSON is stored before the timestamp. loadJson reads the time as the sign that data
     * exists.
     */
    private void saveJson(String json) {
        cache.setJson(json);
        cache.setCachedTime(System.currentTimeMillis());
    }


    /**
     * True only when an active network exists and reports itself connected. That says nothing
     * about reaching the URLs, so a failed download still ends up on the cache fallback.
     */
    private boolean isNetworkAvailable() {

        boolean isNetworkOnline = false;
        ConnectivityManager cm =
                (ConnectivityManager) appContext.getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        if (activeNetwork != null) {
            Timber.d("It is connected!");
            isNetworkOnline = activeNetwork.isConnected();

        } else {
            Timber.d("It is not connected!!");
        }

        return isNetworkOnline;
    }


    /**
     * Should be called from a background thread
     */
    public ArrayList<AppInfoModel> getMoreApps(boolean fetchFromInternet) throws MoreAppsException, IOException {
        //Expiration in hours
        int expiration = fetchFromInternet ? 0 : 24;
        // fetchFromInternet=true gives an expiration of 0, so the data is downloaded on every call
        // while online. Otherwise it is downloaded at most once per 24 hours of cache age.
        String moreAppsJson = loadJson(expiration);

        // Gson builds an ArrayList for a plain Collection type, which is what lets the result be
        // assigned to ArrayList.
        Type otherMap = new TypeToken<Collection<AppInfoModel>>() {}.getType();
        ArrayList<AppInfoModel> otherAppsModel = new GsonBuilder().create().fromJson(moreAppsJson, otherMap);
        //Remove same package name
        String packageName = appContext.getPackageName();
        // Entries are removed through the iterator, which avoids ConcurrentModificationException
        // while the list is being traversed.
        for (Iterator<AppInfoModel> iterator = otherAppsModel.iterator(); iterator.hasNext(); ) {
            AppInfoModel appInfoModel = iterator.next();
            String otherPackage = appInfoModel.getPackageName();
            // Case-insensitive match so this app never lists itself. An entry with a null package
            // name is no match and stays.
            boolean isTheSame = packageName.equalsIgnoreCase(otherPackage);
            if (isTheSame) {
                iterator.remove();
            }
        }
        return otherAppsModel;
    }

    /**
     * isPreloading makes a second call that arrives while a preload is running return without
     * doing anything. The flag is cleared in finally, so a failed lookup does not block later
     * preloads.
     */
    public void preloadIcons() {
        if (!isPreloading) {
            Timber.d("Starting preloading - fetching more apps data.");
            isPreloading = true;
            Runnable r = new Runnable() {
                @Override
                public void run() {
                    try {
                        // Uses the 24-hour expiry, so a preload reads the cache while it is fresh
                        // and goes to the network only after that.
                        ArrayList<AppInfoModel> moreApps = getMoreApps(false);
                        Timber.d("Caching MoreApps icons to disk.(Download if necessary)");
                        for (AppInfoModel app : moreApps) {
                            //Glide to save the image to disk
                            Glide.with(appContext)
                                    .load(app.getThumbnail())
                                    .downloadOnly(Integer.MIN_VALUE, Integer.MIN_VALUE);
                        }
                    } catch (IOException | MoreAppsException e) {
                        // nothing to preload
                    } finally {
                        isPreloading = false;
                    }
                }
            };
            //Check where is fetching, should not run from main thread
            if (Looper.myLooper() == Looper.getMainLooper()) {
                Timber.d("Called from the main thread, so new thread is created.");
                new Thread(r).start();
            } else {
                Timber.d("Called from background thread. So execute in the same thread.");
                r.run();
            }
        } else {
            Timber.d("Avoid parallel preloading. Still fetching");
        }
    }

    /**
     * Thrown when there is no cached JSON and no network to fetch it.
     */
    public static class MoreAppsException extends Exception {
        public MoreAppsException(String errorMessage) {
            super(errorMessage);
        }
    }
}
