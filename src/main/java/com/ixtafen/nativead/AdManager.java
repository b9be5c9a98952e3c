/*
 * Chooses which native ad apps to show in each activity, caches their images on disk and hands
 * both to NativeAdWrapAdapter instances. A lazily created singleton hooks into the Application.
 * Its activity lifecycle callbacks track the resumed activity, replay adapters registered while
 * ads were switched off, and drop per-activity state when an activity is destroyed. A connectivity
 * receiver, debounced by one second, re-posts queued ad injections once the network returns. Ad
 * images are downloaded through NativeAdExecutorService into files named by the URL hash, recorded
 * in SharedPreferences, and decoded off the main thread. When a URL finishes, a main-thread
 * message tells every registered adapter.
 */
package com.ixtafen.nativead;

import android.app.Activity;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.ComponentCallbacks2;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.widget.ImageView;

import androidx.appcompat.widget.AppCompatImageView;

import com.ew.sdk.SDKAgent;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 广告控制类
 */
class AdManager {
    /**
     * What code sent by enqueueDownload once an image file is written; msg.obj carries the URL.
     */
    private static final int MSG_DOWNLOAD_COMPLETE = 1;
    private static final String PREF_WEIGHT = ".ad_weight";
    private static final String PREF_DOWNLOAD = ".ad_download";
    private static AdManager instance;

    /**
     * Filled from the package info in the constructor; adAvailable compares it with the online
     * param no_ad_version_name to turn ads off for one app version.
     */
    static String versionName = "x.x.x";

    private ExecutorService singleThreadExecutor = Executors.newSingleThreadExecutor();
    /**
     * Synchronized because markDownloaded adds to it on a download thread while isDownload reads
     * it from the caller's thread. After a restart it holds the hashed pref keys rather than raw
     * URLs, so lookups by URL fall through to prefDownload.
     */
    private Set<String> downloadStateCache = Collections.synchronizedSet(new HashSet<String>());
    private SharedPreferences prefWeight;
    private SharedPreferences prefDownload;
    private Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            // Runs on the main looper, so adapters are notified on the UI thread. Each adapter in
            // every activity gets the URL and decides for itself whether it shows that image.
            switch (msg.what) {
                case MSG_DOWNLOAD_COMPLETE:
                    String url = (String) msg.obj;
                    for (Set<NativeAdWrapAdapter> adapters : nativeAdAdapters.values()) {
                        for (NativeAdWrapAdapter adapter : adapters) {
                            adapter.notifyAdChange(url);
                        }
                    }
                    break;
            }
        }
    };

    private BroadcastReceiver networkStateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The state is read now but applied later. Each broadcast cancels the previously
            // scheduled runnable, so only the last state within
            // PREVENT_NETWORK_STATE_REBOUND_DELAY takes effect. Example: off at 0 ms, then on at
            // 300 ms, applies only "on" at 1300 ms.
            final boolean b = Utils.isNetworkConnected(context);
            if (pendingHandleConnectStateRunnable != null) {
                handler.removeCallbacks(pendingHandleConnectStateRunnable);
                pendingHandleConnectStateRunnable = null;
            }
            pendingHandleConnectStateRunnable = new Runnable() {
                @Override
                public void run() {
                    handleConnectStateChange(b);
                    pendingHandleConnectStateRunnable = null;
                }
            };
            handler.postDelayed(pendingHandleConnectStateRunnable, PREVENT_NETWORK_STATE_REBOUND_DELAY);
            // Unlike the ad handling, the install-referrer re-upload runs immediately on every
            // connected broadcast, without the debounce.
            if (b) {
                InstallRef.reUploadIfNeed(context);
            }
        }
    };

    private Runnable pendingHandleConnectStateRunnable;
    /**
     * Set back to true when the UI is hidden, so the next resumed activity registers the receiver
     * again; registered records whether unregisterReceiver is needed.
     */
    private boolean shouldRegister = true;
    private boolean registered = false;

    /**
     * Full injection runnables for activities that were offline at registration, keyed by activity
     * class name; handleConnectStateChange posts and clears them all when the network comes back.
     */
    private Map<String, Set<Runnable>> pendingInjectAdRunnables = new HashMap<>();

    private Map<String, Set<NativeAdWrapAdapter>> nativeAdAdapters = new HashMap<>();
    /**
     * Adapters registered while adAvailable was false, keyed by activity class name, replayed in
     * onActivityResumed once ads are allowed.
     */
    private Map<String, Set<NativeAdWrapAdapter>> pendingNativeAdAdapters = new HashMap<>();
    private String currentActivityName;

    /**
     * Backup apps beyond config.count for each adapter, plus the adapter's position in that list;
     * both are reset at registration and dropped when the owning activity is destroyed.
     */
    Map<NativeAdWrapAdapter, List<Configs.App>> pendingApps = new HashMap<>();
    Map<NativeAdWrapAdapter, Integer> pendingAppIndex = new HashMap<>();
    /**
     * Shared by every decode; the constructor sets inSampleSize 2 on narrow screens, so a 400x400
     * image decodes as 200x200.
     */
    private BitmapFactory.Options options = new BitmapFactory.Options();

    /**
     * 以下配置可修改
     */
    private static long CACHE_AD_MAX_FILE_SIZE = 1024 * 1024 * 32;
    /**
     * Debounce window in milliseconds for connectivity broadcasts; the cache limit above is 32
     * MiB, checked once in initCache.
     */
    private static long PREVENT_NETWORK_STATE_REBOUND_DELAY = 1000;

    private NativeAdExecutorService nativeAdExecutorService;

    /**
     * Touched only by enqueueDownload; a URL stays here after success or failure, so each URL is
     * submitted at most once per process.
     */
    private Set<String> submittedSet = new HashSet<>();
    private File cacheDir;

    boolean test;
    private boolean uploadStats;
    private boolean isConnected;

    private String pendingUpdateActivityName;
    private NativeAdWrapAdapter pendingUpdateAdapter;
    Stats stats;

    /**
     * All four checks must pass: the check control is off, native_switch is "1", native_ads is
     * non-empty, and the running versionName differs from no_ad_version_name.
     */
    static boolean adAvailable() {
        //此处要确保 SDKAgent 所有初始化完毕，应在split或init onCreate等执行完毕才调用此方法
        return !SDKAgent.getCheckCtrl()
                && "1".equals(SDKAgent.getOnlineParam("native_switch"))
                && !TextUtils.isEmpty(SDKAgent.getOnlineParam("native_ads"))
                && !versionName.equals(SDKAgent.getOnlineParam("no_ad_version_name"));
    }


    /**
     * 广告和Activity绑定
     *
     * @param activity
     */
    public void registerNativeAdWrapAdapter(final Activity activity, final NativeAdWrapAdapter adWrapAdapter) {
        registerNativeAdWrapAdapter(activity, adWrapAdapter, true);
    }

    /**
     * removePending is false only when replaying from onActivityResumed, which is iterating the
     * same pending set; removing from it there would break that iteration.
     */
    public void registerNativeAdWrapAdapter(final Activity activity, final NativeAdWrapAdapter adWrapAdapter, boolean removePending) {
        //检查广告总开关
        if (test || adAvailable()) {
            String activityName = activity.getClass().getName();
            Set<NativeAdWrapAdapter> adAdapters = nativeAdAdapters.get(activityName);

            if (adAdapters == null) {
                adAdapters = new HashSet<>();
            }
            adAdapters.add(adWrapAdapter);
            nativeAdAdapters.put(activityName, adAdapters);
            if (removePending && pendingNativeAdAdapters.containsKey(activityName)) {
                pendingNativeAdAdapters.get(activityName).remove(adWrapAdapter);
            }

            // In test mode the config comes from assets/test.json, read line by line and joined
            // without separators; a read failure leaves a partial or empty string for Configs to
            // parse.
            String adsJson = "";
            if (test) {
                AssetManager assetManager = activity.getAssets();
                StringBuilder builder = new StringBuilder();
                try {
                    InputStream ins = assetManager.open("test.json");
                    BufferedReader reader = new BufferedReader(new InputStreamReader(ins));
                    String line;
                    while ((line = reader.readLine()) != null) {
                        builder.append(line);
                    }
                    reader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                adsJson = builder.toString();
            } else adsJson = SDKAgent.getOnlineParam("native_ads");
            try {
                // Any parse failure lands in the catch at the end, so the adapter stays registered
                // but gets no ads and no pendingApps entry.
                Configs configs = Configs.fromJsonString(this, adsJson, adWrapAdapter.nonSquare);
                String country = Locale.getDefault().getCountry().toLowerCase();
                List<Configs.App> allApps = new ArrayList<>();

                Configs.Config config;

                if (adWrapAdapter.isTopBanner) config = configs.bannerAdConfig;
                else config = configs.listAdConfig;


                for (int i = 0; i < configs.apps.size(); i++) {
                    Configs.App app = configs.apps.get(i);
                    // An app qualifies only if it is not installed on the device, supports banner
                    // placement when the adapter is a top banner, and either has no zones or lists
                    // the lowercase device country.
                    if (!Utils.queryInstalled(activity, app.pkg) && (!adWrapAdapter.isTopBanner || app.bannerAd)) {
                        if (app.zones.isEmpty() || app.zones.contains(country)) {
                            //可显示广告计算权重
                            app.weight = getWeight(app.pkg, app.weight);
                            allApps.add(app);
                        }
                    }
                }

                Collections.sort(allApps);//根据权重排序

                // Example: with 7 qualifying apps and config.count 5, the first 5 stay in allApps
                // for display and the last 2 are moved to pendingApps as backups. Backups are kept
                // only while online; offline the list is empty.
                if (allApps.size() > config.count) {
                    //进行切割，超出数量的广告留作备用
                    Iterator<Configs.App> iterator = allApps.iterator();
                    for (int i = 0; i < config.count; i++) {
                        iterator.next();
                    }
                    List<Configs.App> startApps = new ArrayList<>();
                    while (iterator.hasNext()) {
                        startApps.add(iterator.next());
                        iterator.remove();
                    }

                    if (isConnected) {
                        pendingApps.put(adWrapAdapter, startApps);
                    } else {
                        pendingApps.put(adWrapAdapter, Collections.<Configs.App>emptyList());
                    }
                } else {
                    pendingApps.put(adWrapAdapter, Collections.<Configs.App>emptyList());
                }
                // Backup consumption restarts from the first entry on every registration of this
                // adapter.
                pendingAppIndex.put(adWrapAdapter, 0);

                final Configs.Config thisConfig = config;
                final List<Configs.App> thisApps = allApps;

                final Runnable injectRunnable = new Runnable() {
                    @Override
                    public void run() {
                        adWrapAdapter.injectAds(thisApps, thisConfig);
                    }
                };

                //未联网的情况下只显示已经缓存的广告
                if (isConnected) {
                    // Posted instead of called so injection always runs on the main looper, even
                    // when registration comes from another thread.
                    handler.post(injectRunnable);
                } else {
                    // Offline, only apps whose image is already cached are injected at once, so
                    // nothing is shown that cannot load.
                    List<Configs.App> readyApps = new ArrayList<>();
                    for (Configs.App app : allApps) {
                        if (isDownload(app.imageUrl)) {
                            readyApps.add(app);
                        }
                    }
                    adWrapAdapter.injectAds(readyApps, config);
                    // The queued runnable injects the full allApps list, not just the missing
                    // ones, and replaces the offline result when the network returns.
                    if (readyApps.size() < allApps.size()) {//如果缓存不足，待联网后再显示
                        Set<Runnable> runnables = pendingInjectAdRunnables.get(activityName);
                        if (runnables == null) {
                            runnables = new HashSet<>();
                            pendingInjectAdRunnables.put(activityName, runnables);
                        }
                        runnables.add(injectRunnable);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            // Ads are not allowed yet; the adapter waits here until an activity of the same class
            // resumes while adAvailable is true.
            String activityName = activity.getClass().getName();
            Set<NativeAdWrapAdapter> adapters = pendingNativeAdAdapters.get(activityName);

            if (adapters == null) {
                adapters = new HashSet<>();
            }

            adapters.add(adWrapAdapter);
            pendingNativeAdAdapters.put(activityName, adapters);
            Logs.d("pendingNativeAdAdapters add, from:" + activityName);
        }
    }

    /**
     * Only one pending update is held; a later call replaces the earlier adapter. It fires on the
     * next resume of the activity that was current at call time.
     */
    void updateWhenActivityResume(NativeAdWrapAdapter adapter) {
        pendingUpdateActivityName = currentActivityName;
        pendingUpdateAdapter = adapter;
    }

    /**
     * Referencing AppCompatImageView makes a missing appcompat dependency show up when the manager
     * is built rather than when an ad view is inflated.
     */
    private void checkDependency() {
        try {
            AppCompatImageView.class.getName();
        } catch (Exception e) {
            e.printStackTrace();
            throw new RuntimeException("miss dependency com.android.support:appcompat-v7");
        }
    }

    /**
     * The context is used only by the first call that creates the instance; later calls ignore it.
     */
    public static AdManager getInstance(Context context) {
        if (instance == null) {
            synchronized (AdManager.class) {
                instance = new AdManager(context);
            }
        }
        return instance;
    }

    private AdManager(Context context) {
        checkDependency();

        try {
            // If the package lookup fails, versionName keeps the "x.x.x" placeholder for the
            // adAvailable comparison.
            versionName = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        prefWeight = context.getSharedPreferences(PREF_WEIGHT, Context.MODE_PRIVATE);
        prefDownload = context.getSharedPreferences(PREF_DOWNLOAD, Context.MODE_PRIVATE);
        //预加载下载状态
        Map<String, ?> map = prefDownload.getAll();
        if(map!=null){
            for (String key : map.keySet()) {
                downloadStateCache.add(key);
            }
        }
        stats = new Stats(context);
        if (context.getResources().getDisplayMetrics().widthPixels < 600) {
            options.inSampleSize = 2;
        }

        try {
            // Absent meta-data makes metaData null; the resulting exception is caught and test
            // stays false.
            ApplicationInfo appInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            Bundle mateData = appInfo.metaData;
            if (mateData.containsKey("native.ad.test")) {
                test = mateData.getBoolean("native.ad.test");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Test mode never uploads stats; otherwise uploading is enabled only when the online param
        // upload_stats is "1" at construction.
        if (test) uploadStats = false;
        else if ("1".equals(SDKAgent.getOnlineParam("upload_stats"))) uploadStats = true;
        initCache(context);

        // Both callbacks are registered on the Application, so they outlive any single activity
        // and last for the process.
        final Application application = (Application) context.getApplicationContext();
        isConnected = Utils.isNetworkConnected(application);
        application.registerComponentCallbacks(new ComponentCallbacks2() {
            @Override
            public void onTrimMemory(int level) {
                switch (level) {
                    // Called when all app UI is hidden. The receiver is dropped until the next
                    // resume, and stats are uploaded on the single background thread if enabled
                    // and online.
                    case ComponentCallbacks2.TRIM_MEMORY_UI_HIDDEN:
                        shouldRegister = true;
                        if (registered) {
                            try {
                                application.unregisterReceiver(networkStateReceiver);
                                registered = false;
                            } catch (Throwable th) {
                                th.printStackTrace();
                            }
                        }
                        if (uploadStats && isConnected) {
                            singleThreadExecutor.execute(new Runnable() {
                                @Override
                                public void run() {
                                    stats.upload();
                                }
                            });
                        }
                        break;
                }
            }

            @Override
            public void onConfigurationChanged(Configuration newConfig) {
            }

            @Override
            public void onLowMemory() {
            }
        });

        application.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityResumed(Activity activity) {
                // The class name is the key for every per-activity map, so two live instances of
                // one activity class share one entry.
                currentActivityName = activity.getClass().getName();
                if (shouldRegister) {
                    shouldRegister = false;
                    application.registerReceiver(networkStateReceiver, new IntentFilter(
                            ConnectivityManager.CONNECTIVITY_ACTION));
                    registered = true;
                }

                //update when activity resume
                if (currentActivityName.equals(pendingUpdateActivityName) && pendingUpdateAdapter != null) {
                    pendingUpdateAdapter.notifyPendingUpdate();
                    pendingUpdateActivityName = null;
                    pendingUpdateAdapter = null;
                }

                //pending native ad impl
                if (pendingNativeAdAdapters.containsKey(currentActivityName) && adAvailable()) {
                    Set<NativeAdWrapAdapter> pendingAdapters = pendingNativeAdAdapters.get(currentActivityName);
                    for (NativeAdWrapAdapter adapter : pendingAdapters) {
                        registerNativeAdWrapAdapter(activity, adapter, false);
                    }
                    pendingAdapters.clear();
                    pendingNativeAdAdapters.remove(currentActivityName);
                }
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
            }

            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            }

            @Override
            public void onActivityStarted(Activity activity) {
            }


            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                // Clears everything kept for this activity class, including backup apps of its
                // adapters, so destroyed adapters are no longer notified or injected.
                String name = activity.getClass().getName();
                pendingInjectAdRunnables.remove(name);
                pendingNativeAdAdapters.remove(name);
                Set<NativeAdWrapAdapter> adapters = nativeAdAdapters.remove(name);
                if (adapters != null) {
                    for (NativeAdWrapAdapter adapter : adapters) {
                        pendingApps.remove(adapter);
                        pendingAppIndex.remove(adapter);
                    }
                }
                if (name.equals(pendingUpdateActivityName)) pendingUpdateAdapter = null;
            }
        });
    }

    /**
     * Acts only on a real change of state. Queued injections run only on a transition to
     * connected, and they are cleared after posting so each runs once.
     */
    void handleConnectStateChange(boolean connected) {
        if (isConnected != connected) {
            isConnected = connected;
            if (connected && !pendingInjectAdRunnables.isEmpty()) {
                for (Set<Runnable> runnables : pendingInjectAdRunnables.values()) {
                    for (Runnable runnable : runnables) {
                        handler.post(runnable);
                    }
                }
                pendingInjectAdRunnables.clear();
            }
        }
    }

    /**
     * Returns the weight stored for the package, or defaultValue if none has been stored yet.
     */
    public int getWeight(String pkg, int defaultValue) {
        return prefWeight.getInt(pkg, defaultValue);
    }

    /**
     * Weight 0 persists across launches, and getWeight applies it at the next registration.
     */
    public void markWeightLowest(String pkg) {
        prefWeight.edit().putInt(pkg, 0).apply();
    }

    /**
     * Checks the in-memory set by raw URL first, then the prefs by hashed key.
     */
    public boolean isDownload(String url) {
        if (downloadStateCache.contains(url)) return true;
        return prefDownload.contains(getKey(url));
    }

    /**
     * The pref is written asynchronously with apply; the memory set makes the new state visible at
     * once.
     */
    public void markDownloaded(String url) {
        if (!downloadStateCache.contains(url)) {
            prefDownload.edit().putBoolean(getKey(url), true).apply();
            downloadStateCache.add(url);
        }
    }

    /**
     * The same hash names both the pref key and the cache file, so different URLs with equal hash
     * codes would share one file.
     */
    private String getKey(String url) {
        return String.valueOf(url.hashCode());
    }

    private ExecutorService bitmapDecodeExecutor;

    /**
     * When the image is cached, it is decoded on a pooled thread and set on the main thread. The
     * weak reference lets the view be collected meanwhile, and the result is dropped if it is.
     */
    void loadToImageView(ImageView imageView, final String url) {
        if (isDownload(url)) {
            final WeakReference<ImageView> reference = new WeakReference<>(imageView);
            bitmapDecodeExecutor.submit(new Runnable() {
                @Override
                public void run() {
                    final Bitmap bitmap = BitmapFactory.decodeFile(getCacheFilePath(url), options);
                    final ImageView imageView = reference.get();
                    if (bitmap != null && imageView != null) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                imageView.setImageBitmap(bitmap);
                            }
                        });
                    }
                }
            });
        } else {
            // Clears any recycled bitmap. The adapter learns about the finished download through
            // notifyAdChange and can then call this again.
            imageView.setImageBitmap(null);
            enqueueDownload(url);
        }
    }

    /**
     * Must run in the constructor before loadToImageView or enqueueDownload, because it creates
     * both executors and cacheDir.
     */
    private void initCache(Context context) {
        bitmapDecodeExecutor = Executors.newCachedThreadPool();
        nativeAdExecutorService = new NativeAdExecutorService();
        cacheDir = context.getFilesDir();
        if (!cacheDir.exists()) cacheDir.mkdir();
        cacheDir = new File(cacheDir, "ad_image");
        if (!cacheDir.exists()) cacheDir.mkdir();
        // Total size is the sum of all file lengths in files/ad_image, checked only at startup.
        File[] files = cacheDir.listFiles();
        long size = 0; //获取该文件夹大小
        for (int i = 0; i < files.length; i++) {
            File file = files[i];
            size += file.length();
        }
        if (size > CACHE_AD_MAX_FILE_SIZE) {
            // Once over the limit, files are sorted oldest-modified first and the oldest half by
            // count is deleted, whatever their sizes. Example: 10 files totalling 40 MiB lose the
            // 5 oldest.
            List<File> l = new ArrayList<>();
            l.addAll(Arrays.asList(files));
            Collections.sort(l, new Comparator<File>() {
                @Override
                public int compare(File o1, File o2) {
                    return o1.lastModified() > o2.lastModified() ? 1 : (o1.lastModified() == o2.lastModified() ? 0 : -1);
                }
            });//按时间升序
            //找到一半删除
            for (int i = 0; i < l.size() / 2; i++) {
                File ori = l.get(i);
                ori.delete();
            }
        }
    }

    /**
     * Every cached image is stored with a .png suffix after the hashed key, whatever its actual
     * format.
     */
    public String getCacheFilePath(String url) {
        return new File(cacheDir, getKey(url)).getAbsolutePath() + ".png";
    }

    public void enqueueDownload(final String url) {
        // Returns at once if this URL was already submitted in this process.
        if (!submittedSet.add(url)) {
            return;
        }
        Logs.d("enqueueDownload " + url);
        nativeAdExecutorService.submit(new Runnable() {
            @Override
            public void run() {
                URL downloadUrl;
                try {
                    downloadUrl = new URL(url);
                } catch (MalformedURLException e) {
                    e.printStackTrace();
                    Logs.d("MalformedURLException " + url);
                    return;
                }
                InputStream ins = null;
                OutputStream outs = null;
                try {
                    // The file is created before the connection opens, so a failed download can
                    // leave an empty or partial file. It is never marked downloaded, so isDownload
                    // stays false.
                    outs = new FileOutputStream(getCacheFilePath(url));
                    ins = new BufferedInputStream(downloadUrl.openStream());
                    Utils.copy(ins, outs, new byte[8192]);
                    outs.flush();
                    Utils.closeQuietly(outs);
                    // Marked only after the copy is flushed and closed, so a true isDownload means
                    // a complete file on disk.
                    markDownloaded(url);

                    Logs.d("download success " + url);
                    Message msg = Message.obtain();
                    msg.what = MSG_DOWNLOAD_COMPLETE;
                    msg.obj = url;
                    // Hands the URL to the main-thread handler, which notifies every registered
                    // adapter.
                    handler.sendMessage(msg);
                } catch (IOException e) {
                    e.printStackTrace();
                    Logs.d("download failed " + url);
                } finally {
                    Utils.closeQuietly(ins);
                    Utils.closeQuietly(outs);
                }
            }
        });
    }
}
