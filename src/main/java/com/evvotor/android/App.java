/*
 * Application class that, on creation, stores itself and its context in statics, opens a private
 * preferences file, reads the device's ANDROID_ID, and builds the NemoApi client, a Picasso
 * instance with a heap-sized memory cache, and an analytics tracker. Static lists hold the loaded
 * catalogue (categories, recordings, search results, recommendations, packages), and the lookup
 * helpers scan them. Per-channel aspect ratios and per-program playback positions are kept as
 * Gson-serialized maps, each in a single preference string. Statistics events are buffered,
 * mirrored to the analytics tracker, and sent to the server in batches. The static getters return
 * null, and getInstance throws, until onCreate has run.
 */
package com.evvotor.android;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.provider.Settings;
import androidx.annotation.NonNull;
import android.util.Log;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.evvotor.android.analytics.EventAppStart;
import com.evvotor.android.analytics.EventButtonAction;
import com.evvotor.android.analytics.EventPathChange;
import com.evvotor.android.analytics.StatEvent;
import com.evvotor.android.analytics.TranslitUtils;
import com.evvotor.android.api.ApiErrorThrowable;
import com.evvotor.android.api.NemoApi;
import com.evvotor.android.api.UtilsApi;
import com.evvotor.android.api.models.Category;
import com.evvotor.android.api.models.Channel;
import com.evvotor.android.api.models.Packages;
import com.evvotor.android.api.models.Program;
import com.evvotor.android.authentication.login.ActivityLogin;
import com.evvotor.android.launch.ActivityPhoneLauncher;
import com.evvotor.android.launch.ActivityTVLauncher;
import com.evvotor.tv.R;
import com.squareup.picasso.LruCache;
import com.squareup.picasso.Picasso;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;

public class App extends Application implements NemoApi.AuthKeyCallback {

    /**
     * sendChangePathEvent does nothing unless this is true.
     */
    public static final boolean DEBUG_PATH_EVENTS = true;
    public static GoogleAnalytics analytics;
    public static Tracker tracker;
    private static String sDeviceId;
    private static String sDeviceModel;
    private static Picasso sPicasso;
    /**
     * Set in onCreate. getInstance throws until then.
     */
    private static App sApp;
    private static Context sContext;
    private static SharedPreferences sSharedPreferences;
    public static AppType appType;
    public static NemoApi nemoApi;
    /**
     * These collections start empty, so the lookups below return null or false until other code
     * fills them.
     */
    public static List<Category> categories = new ArrayList<>();
    public static List<Program> recorded = new ArrayList<>();
    public static List<Program> searchResults = new ArrayList<>();
    public static Map<String, List<Program>> recomended = new HashMap<>();
    public static List<Packages> packages = new ArrayList<>();
    public static final String PROGRAM_SETTINGS_KEY = "PROGRAM_SETTINGS_KEY";
    public static final String DEVICE_ID_KEY = "DEVICE_ID_KEY";
    public static final String APP_TYPE_KEY = "APP_TYPE_KEY";
    /**
     * Buffer for registerEvent. trySendStatsData empties it once it reaches STAT_MESSAGES_TO_SENT
     * entries.
     */
    public static List<StatEvent> statEvents = new ArrayList<>();
    public static final int STAT_MESSAGES_TO_SENT = 5;
    public static List<String> currentPath = new ArrayList<>();
    public static Packages currentPackages;
    /**
     * Weak references, so the drawables can be collected, and the getters then return null.
     */
    private static WeakReference<Drawable> sSelectedProgramIconDrawable;
    private static WeakReference<Drawable> sBackgroundDrawable;
    public static final String PROGRAM_CURRENT_POSITION_KEY = "PROGRAM_CURRENT_POSITION_KEY";

    public static App getInstance() {
        if (sApp == null)
            throw new IllegalStateException("Application isn't initialized yet!");
        return sApp;
    }

    /**
     * The TV check runs first, so a TV build reports "android_tv" whatever its screen size.
     * Otherwise a large or xlarge screen counts as a tablet.
     */
    public String getDeviceType() {
        if (appType == AppType.TV)
            return "android_tv";
        else if (isTablet(App.this))
            return "android_tablet";
        else
            return "android_phone";
    }

    public String getDevicePlatform() {
        if (appType == AppType.TV)
            return "android_tv";
        else
            return "mobile";
    }

    /**
     * Always false, so every log overload below writes nothing.
     */
    public static boolean isDebug() {
        return false;
    }

    public static Picasso getPicasso() {
        return sPicasso;
    }

    /**
     * Uses the large memory class when the manifest asks for a large heap. Example: memoryClass
     * 192 gives 1024*1024*192/3 = 67,108,864 bytes for the LRU cache.
     */
    private static int calculateMemoryCacheSize(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        boolean largeHeap = (context.getApplicationInfo().flags & ApplicationInfo.FLAG_LARGE_HEAP) != 0;
        int memoryClass = am.getMemoryClass();
        if (largeHeap && Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            memoryClass = am.getLargeMemoryClass();
        }
        // Use a third of the available heap for the image cache.
        return 1024 * 1024 * memoryClass / 3;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Set before anything else, because generateDeviceId and the NemoApi constructor below go
        // through sApp, and getContext needs sContext.
        sApp = this;
        sContext = this;
        sDeviceModel = Build.MANUFACTURER + "::" + Build.MODEL;
        sSharedPreferences = getContext().getSharedPreferences("nemo_storage_key_value", MODE_PRIVATE);
        sDeviceId = generateDeviceId();
        log("App", "sDeviceId = " + sDeviceId);
        // App is passed as the AuthKeyCallback, so the API reads and saves its key and token
        // through the preference methods at the end of this class.
        nemoApi = new NemoApi(sApp);
        sPicasso = new Picasso.Builder(sApp.getApplicationContext())
                .memoryCache(new LruCache(calculateMemoryCacheSize(sApp.getApplicationContext())))
                .build();

        analytics = GoogleAnalytics.getInstance(this);
        // With dry run off, hits are really dispatched and not just built.
        analytics.setDryRun(false);
        tracker = analytics.newTracker(R.xml.google_analytics_config);
        tracker.enableExceptionReporting(true);
        tracker.enableAutoActivityTracking(true);
        // After the tracker exists, so the start also opens the analytics session.
        registerEvent(new EventAppStart());



    }

    public static final String SELECTED_ASPECT_RATIO_KEY = "SELECTED_ASPECTRATIO_KEY";
    public static final String SELECTED_QUALITY_KEY = "SELECTED_QUALITY_KEY";

    /**
     * Read-modify-write of the whole map: it loads every stored ratio, puts or overwrites this
     * channel's entry, then writes everything back as one JSON string.
     */
    public void saveAspectRatio(int channel_id, int aspectRatio) {
        HashMap<Integer, Integer> settingsMap = getAllAspectsRatio();
        if (settingsMap == null) {
            settingsMap = new HashMap<>();
        }
        settingsMap.put(channel_id, aspectRatio);


        // Gson writes the Integer keys as JSON object names, and the TypeToken in the readers
        // turns them back into Integers.
        Gson gson = new Gson();
        String hashMapString = gson.toJson(settingsMap);

        SharedPreferences prefs = getPreferences();
        prefs.edit().putString(SELECTED_ASPECT_RATIO_KEY, hashMapString).apply();
    }

    /**
     * Returns null when nothing has been saved yet. Callers such as saveAspectRatio replace that
     * with an empty map.
     */
    public HashMap<Integer, Integer> getAllAspectsRatio() {
        SharedPreferences prefs = getPreferences();
        Gson gson = new Gson();
        String storedHashMapString = prefs.getString(SELECTED_ASPECT_RATIO_KEY, null);
        java.lang.reflect.Type type = new TypeToken<HashMap<Integer, Integer>>() {
        }.getType();
        HashMap<Integer, Integer> rezult = null;
        if (storedHashMapString != null) {
            rezult = gson.fromJson(storedHashMapString, type);
        }
        return rezult;
    }

    /**
     * Returns -1 when the channel is null, when no map is stored, or when no entry's key equals
     * the channel id. The loop stops at the first match.
     */
    public int getAspectRatioByChannelId(Channel channel) {
        int rezult = -1;
        if (channel != null) {
            SharedPreferences prefs = getPreferences();
            Gson gson = new Gson();

            String storedHashMapString = prefs.getString(SELECTED_ASPECT_RATIO_KEY, null);
            java.lang.reflect.Type type = new TypeToken<HashMap<Integer, Integer>>() {
            }.getType();
            if (storedHashMapString != null) {
                HashMap<Integer, Integer> settingsMap = gson.fromJson(storedHashMapString, type);

                Set<Map.Entry<Integer, Integer>> entries = settingsMap.entrySet();
                for (Map.Entry<Integer, Integer> entry : entries) {
                    if (entry.getKey().equals(channel.getId())) {
                        rezult = entry.getValue();
                        break;
                    }
                }
            }
        }
        return rezult;
    }

    public void saveSelectedQuality(UtilsApi.QualityTypes qualityName) {
        SharedPreferences prefs = getPreferences();
        // The enum's server name is stored, not its Java name, so getSelectedQuality matches on
        // getServerName.
        prefs.edit().putString(SELECTED_QUALITY_KEY, qualityName.getServerName()).apply();
    }

    /**
     * The key selects which preference string holds the map, so several independent position maps
     * could share this code.
     */
    public HashMap<String, Long> getAllProgramsPositions(String key) {
        SharedPreferences prefs = getPreferences();
        Gson gson = new Gson();
        String storedHashMapString = prefs.getString(key, null);
        java.lang.reflect.Type type = new TypeToken<HashMap<String, Long>>() {
        }.getType();
        HashMap<String, Long> rezult = null;
        if (storedHashMapString != null) {
            rezult = gson.fromJson(storedHashMapString, type);
        }
        return rezult;
    }

    /**
     * Keys are stored as strings, for example program 42 becomes "42", so readers must also look
     * up String.valueOf(id).
     */
    private void saveCurrentPosition(int id_program_event, String key, long curentPositionMilliseconds) {
        HashMap<String, Long> settingsMap = getAllProgramsPositions(key);
        if (settingsMap == null) {
            settingsMap = new HashMap<>();
        }
        settingsMap.put(String.valueOf(id_program_event), curentPositionMilliseconds);


        Gson gson = new Gson();
        String hashMapString = gson.toJson(settingsMap);

        SharedPreferences prefs = getPreferences();
        prefs.edit().putString(key, hashMapString).apply();
    }

    /**
     * A null program is ignored and nothing is written.
     */
    public void saveProgrammCurrentPosition(Program program, long curentPositionMilliseconds) {
        if (program != null) {
            saveCurrentPosition(program.id, PROGRAM_CURRENT_POSITION_KEY, curentPositionMilliseconds);
        }
    }

    /**
     * Returns null when no quality type's server name equals the stored string. The loop does not
     * break, so a later match would replace an earlier one.
     */
    public UtilsApi.QualityTypes getSelectedQuality() {
        String qualityTypesName = getPreferences().getString(SELECTED_QUALITY_KEY, "");
        UtilsApi.QualityTypes selectedQualityTypes = null;

        for (UtilsApi.QualityTypes qualityTypes : UtilsApi.QualityTypes.values()) {
            if (qualityTypes.getServerName().equals(qualityTypesName)) {
                selectedQualityTypes = qualityTypes;
            }
        }
        return selectedQualityTypes;
    }

    public static Drawable getSelectedProgramIconDrawable() {
        return (sSelectedProgramIconDrawable.get());

    }

    public static void setSelectedProgramIconDrawable(Drawable drawable) {
        sSelectedProgramIconDrawable = new WeakReference<Drawable>(drawable);
    }

    public static Drawable getBackgroundDrawable() {
        return (sBackgroundDrawable.get());

    }

    public static void setBackgroundDrawable(Drawable drawable) {
        sBackgroundDrawable = new WeakReference<Drawable>(drawable);
    }


    public static Context getContext() {
        return (sContext);
    }


    public static SharedPreferences getPreferences() {
        return (sSharedPreferences);
    }


    /**
     * A HashSet removes duplicates when one channel is listed in several categories. Only channels
     * with available > 0 count. The order of the returned ids is not defined.
     */
    public static int[] getAvailableChannelsIds() {
        Set<Integer> ids = new HashSet<>();
        for (Category cat : categories) {
            for (Channel channel : cat.channel_list) {
                if (channel.available > 0) {
                    ids.add(channel.getId());
                }
            }
        }

        Integer[] arr = ids.toArray(new Integer[ids.size()]);
        int[] arrPrimitiv = new int[arr.length];
        for (int i = 0; i < arr.length; i++) {
            arrPrimitiv[i] = arr[i];
        }
        return arrPrimitiv;
    }

    /**
     * Rebuilds the id array from every category on each call, then scans it linearly.
     */
    public static boolean isChannelAvailable(int channelId) {
        int[] availableIds = App.getAvailableChannelsIds();
        boolean available = false;
        for (int i = 0; i < availableIds.length; i++) {
            if (availableIds[i] == channelId) {
                available = true;
                break;
            }

        }

        return available;
    }

    /**
     * Checks only the recorded list, not the channel program lists.
     */
    public static boolean isProgrammRecorded(int programId) {
        boolean available = false;
        for (Program program : recorded) {
            if (program.id == programId) {
                available = true;
                break;
            }

        }

        return available;
    }

    /**
     * Same scan as getChannelFromId, but it skips channels whose available value is 0 or less.
     */
    public static Channel getAvailableChannelFromId(int channelId) {
        for (Category cat : categories) {
            for (Channel channel : cat.channel_list) {
                if (channel.available > 0 && channel.getId() == channelId) {
                    return channel;
                }
            }
        }


        return null;
    }

    public static Channel getChannelFromId(int channelId) {
        for (Category cat : categories) {
            for (Channel channel : cat.channel_list) {
                if (channel.getId() == channelId) {
                    return channel;
                }
            }
        }

        return null;
    }

    /**
     * Search order is channel program lists (skipping null ones), then recorded, then search
     * results, then every recommendation list. The first program with a matching id wins.
     */
    public static Program getProgramFromId(int programId) {
        for (Category cat : categories) {
            for (Channel channel : cat.channel_list) {
                if (channel.program_list != null) {
                    for (Program program : channel.program_list) {
                        if (program.id == programId) {
                            return program;
                        }
                    }
                }
            }
        }

        for (Program pr : recorded) {
            if (pr.id == programId) {
                return pr;
            }
        }

        for (Program pr : searchResults) {
            if (pr.id == programId) {
                return pr;
            }
        }

        for (Map.Entry<String, List<Program>> entry : recomended.entrySet()) {
            for (Program pr : entry.getValue()) {
                if (pr.id == programId) {
                    return pr;
                }
            }
        }

        return null;
    }

    /**
     * Plugin-option groups keyed "oft.tv.epg" or "oft.tv.vod" are skipped. The first package whose
     * other categories contain the channel id is returned, otherwise null.
     */
    public static Packages findPackageByChannelId(int id) {

        for (Packages packages : App.packages) {
            Map<String, List<Category>> pluginOptions = packages.getPluginOptions();
            for (Map.Entry<String, List<Category>> entry : pluginOptions.entrySet()) {
                if (!entry.getKey().equals("oft.tv.epg") && !entry.getKey().equals("oft.tv.vod")) {
                    for (Category category : entry.getValue()) {
                        Channel selectedchannel = null;
                        for (Channel channel : category.channel_list) {
                            if (id == channel.getId()) {
                                selectedchannel = channel;
                                break;
                            }
                        }
                        if (selectedchannel != null) {
                            return packages;
                        }
                    }
                }
            }
        }

        return null;

    }

    private String generateDeviceId() {

        // Reads ANDROID_ID through sApp, so onCreate must assign sApp before calling this.
        return Settings.Secure.getString(sApp.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    public static String getAndroidId() {
        return sDeviceId;
    }

    public static String getDeviceModel() {
        return sDeviceModel;
    }

    public static void log(Object o1, Object o2) {
        if (isDebug())
            Log.w("Applog", o1 + " : " + o2);
    }

    public static void log(Object o) {
        if (isDebug())
            Log.w("Applog", o + "");
    }

    public static void log(Throwable o) {
        if (isDebug()) {
            String stackTraceString = Log.getStackTraceString(o);
            Log.w("Applog", stackTraceString);
        }
    }

    public static void log(Object o1, Throwable o2) {
        if (isDebug()) {
            String stackTraceString = Log.getStackTraceString(o2);
            Log.w("Applog", o1 + " : " + stackTraceString);
        }
    }

    public boolean isNexusPlayer() {

        // sDeviceModel is built in onCreate as MANUFACTURER + "::" + MODEL, so this matches on the
        // model part.
        return sDeviceModel.contains("Nexus Player");
    }

    public boolean isCoolech() {
        return Build.MODEL.contains("Hi3798M");
    }

    /**
     * Builds a transliterated, bracketed string for the log, for example ["A","B"] gives "[A, B]".
     * With an empty path the buffer is just "[", shorter than 2, so no trailing separator is
     * deleted and no closing bracket is added.
     */
    public static void sendChangePathEvent() {
        if (DEBUG_PATH_EVENTS) {
            // A snapshot, so later changes to currentPath do not alter the array handed to
            // EventPathChange.
            List<String> openPath = new ArrayList<>(currentPath);

            StringBuilder pathStr = new StringBuilder();
            pathStr.append("[");
            for (String s : openPath) {
                pathStr.append(TranslitUtils.transliterate(s))
                        .append(",")
                        .append(" ");
            }
            if (pathStr.length() >= 2) {
                pathStr.delete(pathStr.length() - 2, pathStr.length());
                pathStr.append("]");
            }
            log("path is: " + pathStr.toString());

            getInstance().registerEvent(new EventPathChange(openPath.toArray(new String[openPath.size()])));
        }
    }

    /**
     * Counts both large and xlarge screen-size buckets as tablets.
     */
    public static boolean isTablet(Context context) {
        boolean xlarge = ((context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_XLARGE);
        boolean large = ((context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_LARGE);
        return (xlarge || large);
    }

    /**
     * Returns true only when it acted on the error. That needs an ApiErrorThrowable, a non-null
     * context, and code -32125 or -32128. All other errors return false for the caller to handle.
     */
    public static boolean handleError(Throwable throwable) {
        Context context = App.getContext();
        if (throwable instanceof ApiErrorThrowable && context != null) {
            ApiErrorThrowable error = (ApiErrorThrowable) throwable;
            if (error.getCode() == -32125) {
                Intent intent;
                // The launcher is chosen by appType, so a restart lands on the TV or the phone
                // entry screen.
                if (App.appType == AppType.TV) {
                    intent = new Intent(context, ActivityTVLauncher.class);
                } else {
                    intent = new Intent(context, ActivityPhoneLauncher.class);
                }
                // NEW_TASK is required because the start comes from the application context, and
                // CLEAR_TASK removes the existing back stack.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                context.startActivity(intent);
            } else if (error.getCode() == -32128) {
                // Auth key blocked: drop stored credentials and go back to login
                SharedPreferences preferences = App.getPreferences();
                // The credential keys are overwritten with empty strings rather than removed, so
                // getAuthKey and getToken return "" afterwards.
                preferences.edit().putString("login", "")
                        .putString("account_auth_token", "")
                        .putString("password", "")
                        .putString("account_auth_key", "").apply();

                Intent intent = new Intent(context, ActivityLogin.class);
                // Tells the login screen to show its blocked-key dialog on arrival.
                intent.putExtra("showAuthKeyBlockedDialog", true);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                context.startActivity(intent);
            } else {
                return false;
            }
            return true;
        }
        return false;
    }

    public long getProgramCurrentPosition(Program program) {
        long rezult = 0;
        if (program != null) {
            rezult = getCurrentPositionByProgramId(program.id, PROGRAM_CURRENT_POSITION_KEY);
        }
        return rezult;
    }

    /**
     * Gson returns null for a null JSON string, so a missing preference gives a null map and the
     * method returns 0. It does the same when no key equals String.valueOf(id).
     */
    public long getCurrentPositionByProgramId(int id, String key) {
        SharedPreferences prefs = getPreferences();
        Gson gson = new Gson();
        String storedHashMapString = prefs.getString(key, null);
        java.lang.reflect.Type type = new TypeToken<HashMap<String, Long>>() {
        }.getType();
        HashMap<String, Long> positionMap = gson.fromJson(storedHashMapString, type);

        long rezult = 0;
        if (positionMap != null) {

            Set<Map.Entry<String, Long>> entries = positionMap.entrySet();
            for (Map.Entry<String, Long> entry : entries) {
                if (entry.getKey().equals(String.valueOf(id))) {
                    rezult = entry.getValue();
                    break;
                }
            }
        }
        return rezult;

    }

    /**
     * Each event is appended to the buffer and mirrored to the analytics tracker at once. The
     * server is contacted only when the buffer size reaches 5, so the fifth event triggers the
     * send.
     */
    public void registerEvent(StatEvent statEvent) {
        log("registerEvent", new Gson().toJson(statEvent));
        statEvents.add(statEvent);
        addGaEvent(statEvent);
        if (statEvents.size() >= STAT_MESSAGES_TO_SENT) {
            trySendStatsData();
        }
    }

    private void trySendStatsData() {
        // The buffer is copied and cleared before the id check, so it is emptied in both branches,
        // and events registered during the network call start a new batch.
        List<StatEvent> eventsToSend = new ArrayList<>(statEvents);
        statEvents.clear();

        String analyticsId = sSharedPreferences.getString("account_analytics_id", "");
        String deviceId = getAndroidId();
        if (!analyticsId.isEmpty()) {
            CompositeSubscription compositeSubscription = new CompositeSubscription();
            // The request runs on the computation scheduler and delivers on the main thread.
            // finallyDo unsubscribes the composite after success or error, releasing this one-shot
            // subscription.
            compositeSubscription.add(nemoApi
                    .sendStats(analyticsId, deviceId, eventsToSend)
                    .subscribeOn(Schedulers.computation())
                    .observeOn(AndroidSchedulers.mainThread())
                    .finallyDo(() -> compositeSubscription.unsubscribe())
                    .subscribe(
                            response -> {
                                App.log("stats has been sent successful");
                            },
                            throwable -> {
                                App.log("stats hasn't been sent ", throwable);
                            })
            );
        } else {
            App.log("analytics id is empty, try another time, when user is registered");
        }
    }

    /**
     * Maps each event class to a hit. App start sends an app view with custom dimension 1 set to
     * Build.DEVICE and a new session. A path change sets the screen name first. Button actions and
     * all other events become events in separate categories.
     */
    private void addGaEvent(StatEvent statEvent) {
        if (tracker != null) {
            if (statEvent instanceof EventAppStart) {
                tracker.send(new HitBuilders.AppViewBuilder().setCustomDimension(1, Build.DEVICE).setNewSession().build());
            } else if (statEvent instanceof EventPathChange) {
                String path = ((EventPathChange) statEvent).getPath();
                tracker.setScreenName(path);
                tracker.send(new HitBuilders.AppViewBuilder().build());
            } else if (statEvent instanceof EventButtonAction) {
                String button = ((EventButtonAction) statEvent).getButton();
                tracker.send(new HitBuilders.EventBuilder("tracker_event_ui_category", button).build());
            } else {
                HitBuilders.EventBuilder eventBuilder = new HitBuilders.EventBuilder("tracker_event_other_category", statEvent.getEventType());
                tracker.send(eventBuilder.build());
            }
        }
    }

    @NonNull
    @Override
    public String getAuthKey() {
        // Returns "" when no key has been stored or after handleError clears it.
        return getPreferences().getString("account_auth_key", "");
    }

    @Override
    public void saveAuthKey(String key) {
        // Uses commit, which writes synchronously, unlike the apply calls elsewhere, so the new
        // key is on disk before the method returns.
        getPreferences().edit().putString("account_auth_key", key).commit();
    }

    @NonNull
    @Override
    public String getToken() {
        return getPreferences().getString("account_auth_token", "");
    }

    /**
     * Read by getDeviceType, getDevicePlatform and handleError to choose between TV and phone
     * behaviour.
     */
    public enum AppType {
        TV, PHONE
    }
}
