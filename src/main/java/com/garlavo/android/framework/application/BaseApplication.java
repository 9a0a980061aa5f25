package com.garlavo.android.framework.application;

import android.app.AlarmManager;
import android.app.Application;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.os.Parcelable;

import com.garlavo.android.common.application.Log;
import com.garlavo.android.common.application.extra.Extras;
import com.garlavo.android.common.connection.HttpDataService;
import com.garlavo.android.common.connection.cookie.CookieDispatcher;
import com.garlavo.android.common.connection.image.ImageFetcher;
import com.garlavo.android.common.connection.image.ImageFetcherConfiguration;
import com.garlavo.android.common.util.DateUtil;
import com.garlavo.android.common.util.DeviceUtil;
import com.garlavo.android.common.util.ParseUtil;
import com.garlavo.android.common.widget.ToastManager;
import com.garlavo.android.framework.K;
import com.garlavo.android.framework.application.config.ConfigManager;
import com.garlavo.android.framework.application.config.ContainerConfigParser;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * This class is the base of the whole Android Application level framework.
 * <p/>
 * This class is responsible for initializing the variable and components, this
 * means the {@link HttpDataService}, {@link ImageFetcher} will be initialized
 * while application created, there are also a couple of methods
 * provided to backup and restore the whole app in case of app been killed.
 * <p/>
 * Use {@link #notifyApplicationLaunched()}, {@link #notifyServerConfigLoaded(java.util.HashMap)},
 * {@link #notifyCustomDataCreated(BaseCustomData)} and {@link #notifyInitialized()} to drive
 * the initialization, {@link #backup(android.os.Bundle)} to save the state and
 * {@link #restoreIfNeeded(android.os.Bundle)} to restore it.
 * <p/>
 * Subclass of this class must implement at least following methods:
 * {@link #getAppName()}
 */
public abstract class BaseApplication extends Application {

    /**
     * Delay before the alarm set in restoreIfNeeded relaunches the launcher activity. The process
     * exits right after the alarm is scheduled.
     */
    private static final long RESTART_MILLISECOND = 1000;

    private static final String DEFAULT_CONFIG = "config.xml";  // The default config file name must be
    // saved in the assets directory.

    protected static final int IMAGE_TYPE_THEMED = 1;

    protected static final int IMAGE_TYPE_TEMPORARY = 2;

    protected static final int IMAGE_TYPE_PERSISTENT = 3;

    /**
     * This is static so that BaseCustomData.getCurrentInstance can reach it without an application
     * reference. It is set by notifyCustomDataCreated and restoreIfNeeded, and may be null.
     */
    private static BaseCustomData sCustomData;

    /**
     * One builder is shared by all image configs. onServerConfigLoaded drops it once the last
     * config of the startup sequence is built.
     */
    private ImageFetcherConfiguration.Builder mBuilder;

    private boolean mInitialized;

    private boolean mCustomDataCreated;

    private boolean mServerConfigLoaded;

    /**
     * Holds the parser from notifyApplicationLaunched until notifyServerConfigLoaded, so the debug
     * config is parsed into the same config object. It is null outside that window.
     */
    private ContainerConfigParser mTempConfigParser;

    /**
     * The launcher class is looked up lazily, the first time restoreIfNeeded finds no saved state.
     */
    private Class<?> mLauncherClass;

    protected abstract String getAppName();

    public BaseApplication() {
    }

    /**
     * This method is called when the application is created.
     *
     * @see android.app.Application#onCreate()
     */
    @Override
    public void onCreate() {
        super.onCreate();
        ToastManager.initToastManager(this);
        Extras.initialize(getPackageName());
        // Logging starts enabled here. onServerConfigLoaded initializes it again using the
        // "logging" config parameter.
        Log.initialize(getAppName(), DeviceUtil.getAppVersionName(this), true);
        HttpDataService.initialize(this);
        HttpDataService.setCookieDispatcher(getCookieDispatcher());
        final Map<String, String> headers = new HashMap<String, String>();
        // Every request gets a User-Agent built from the app name. initHttpDataService runs after
        // these defaults so subclasses can add to them.
        headers.put("User-Agent", DeviceUtil.getNLUserAgent(this, getAppName()));
        HttpDataService.setHttpHeaders(headers);
        initHttpDataService();

        // Calls This method to reset all ImageFetcher instances.
        ImageFetcher.shutdownAll();

        // Set up persistent ImageFetcher instance.
        if (isSupportPersistentImage()) {
            // The persistent config is set once per process. The temporary and themed configs are
            // set later, at the launch and server config notifications.
            ImageFetcherConfiguration.Builder builder = resetBuilder();
            ImageFetcherConfiguration config = getPersistentImageConfig(builder);
            ImageFetcher.setPersistentConfiguration(config);
        }

        // Clears the initialization flags, so restoreIfNeeded treats a new process as not yet
        // initialized.
        reset();
    }

    /**
     * Receives notification that the application is terminating.
     *
     * @see android.app.Application#onTerminate()
     */
    @Override
    public void onTerminate() {
        reset();
        super.onTerminate();
    }

    /**
     * Call this method to notify the this application and all it's
     * subclass as well. It loads the default config and then calls
     * {@link #onApplicationLaunched()}, whose default behavior is to set up
     * a {@link ImageFetcher} instance with {@link #IMAGE_TYPE_TEMPORARY}.
     */
    public final void notifyApplicationLaunched() {
        // Starting over clears the flags, so the next notifyServerConfigLoaded takes effect again.
        reset();
        mTempConfigParser = new ContainerConfigParser(this);
        // With renew true, a new empty ContainerConfig replaces any previous one before the
        // default config is parsed into it.
        ConfigManager.load(mTempConfigParser, getDefaultConfig(), true);
        onApplicationLaunched();
    }

    /**
     * Call this method to notify the this application and all it's
     * subclass as well. The default behavior of {@link #onServerConfigLoaded()}
     * is to set up a {@link ImageFetcher} instance with {@link #IMAGE_TYPE_THEMED}.
     * Only the first call after a reset has any effect.
     *
     * @param params The global server config parameters, may be null.
     *               These parameters will be put into the app's
     *               config parameters directly.
     */
    public final void notifyServerConfigLoaded(HashMap<String, String> params) {
        if (!mServerConfigLoaded) {
            mServerConfigLoaded = true;

            // notifyApplicationLaunched must have run first in this cycle. Otherwise no config is
            // loaded for putParams, and mTempConfigParser is null when load is called.
            if (params != null) {
                ConfigManager.putParams(params);
            }
            // Server params go in before the debug config, so debug entries override them key by
            // key. A null debug config name parses nothing.
            ConfigManager.load(mTempConfigParser, getDebugConfig(), false);
            mTempConfigParser = null;
            onServerConfigLoaded();
        }
    }

    /**
     * Call this method to notify the this application and all it's
     * subclass as well.
     *
     * @param data The app custom data object. Be noted that this object
     *             must implement Parcelable or Serializable interface.
     */
    public final void notifyCustomDataCreated(BaseCustomData data) {
        // Unlike notifyServerConfigLoaded there is no guard here. Each call replaces the custom
        // data and runs the callback again.
        mCustomDataCreated = true;
        sCustomData = data;
        onCustomDataCreated(sCustomData);
    }

    /**
     * Call this method to notify the this application and all it's
     * subclass as well. If the server config or the custom data have not
     * been notified yet, they are notified here with null.
     */
    public final void notifyInitialized() {
        // The flag is set first, so isInitialized already returns true inside the callbacks fired
        // below.
        mInitialized = true;

        // Missing steps are filled in with null, so onInitialized always comes after both
        // callbacks.
        if (!mServerConfigLoaded) {
            notifyServerConfigLoaded(null);
        }
        if (!mCustomDataCreated) {
            notifyCustomDataCreated(null);
        }
        onInitialized();
    }

    /**
     * Call this method to restore this application if needed.
     * <p/>
     * If this application is not initialized and the saved state is null, the
     * launcher activity is scheduled to start again and the process exits.
     * Otherwise the config and the custom data object are restored from the
     * saved state and all the notification callbacks are invoked.
     *
     * @param savedInstanceState The saved instance state object.
     */
    public final void restoreIfNeeded(Bundle savedInstanceState) {
        if (mInitialized) {
            return;
        }
        // The process was recreated without a saved bundle. Instead of running with no config, the
        // app is relaunched from its launcher activity.
        if (savedInstanceState == null) {
            if (mLauncherClass == null) {
                mLauncherClass = getLauncherClass();
            }
            // Thrown when no launcher activity of this package can be resolved and loaded.
            if (mLauncherClass == null) {
                throw new NullPointerException("Saved instance state is null.");
            }
            Intent intent = new Intent();
            intent.setClass(this, mLauncherClass);
            AlarmManager alarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);
            // An RTC alarm fires RESTART_MILLISECOND (1000 ms) from now, after System.exit below
            // has ended this process. RTC does not wake the device.
            alarmManager.set(AlarmManager.RTC, System.currentTimeMillis() + RESTART_MILLISECOND,
                    PendingIntent.getActivity(this, 0, intent, 0));
            System.exit(0);
        }

        // Flags are set before the callbacks, so a notifyServerConfigLoaded made from inside them
        // is ignored.
        mCustomDataCreated = true;
        mServerConfigLoaded = true;
        mInitialized = true;

        // The config comes straight from the bundle and no file is parsed. If the key is missing,
        // the config becomes null and the getValue calls in onServerConfigLoaded throw
        // NullPointerException.
        ConfigManager.load(savedInstanceState.getParcelable(Extras.key(K.BACKUP.SERVER_CONFIG)));
        // Callbacks replay in the same order as a normal launch, followed by onRestoreFinished.
        onApplicationLaunched();
        onServerConfigLoaded();
        sCustomData = restoreCustomData(savedInstanceState);
        onCustomDataCreated(sCustomData);
        onInitialized();
        onRestoreFinished();
    }

    /**
     * Package-private accessor for BaseCustomData.getCurrentInstance.
     */
    static BaseCustomData getCustomData() {
        return sCustomData;
    }
    
    /**
     * Call this method to backup this application and all it's
     * subclass as well. The config and the custom data object are saved,
     * the custom data object as Parcelable if possible, otherwise as Serializable.
     *
     * @param outState Input params typically is the onSavedInstanceState's saved state.
     */
    public final void backup(Bundle outState) {
        // This is null before any config is loaded, and then no config entry is written.
        final Parcelable config = ConfigManager.getParcelableConfig();
        if (config != null) {
            outState.putParcelable(Extras.key(K.BACKUP.SERVER_CONFIG), config);
        }
        if (sCustomData != null) {
            // Parcelable wins when the data implements both interfaces. restoreCustomData checks
            // the Parcelable key first to match.
            if (sCustomData.isParcelable()) {
                outState.putParcelable(Extras.key(K.BACKUP.CUSTOM_DATA_PARCELABLE), (Parcelable) sCustomData);
            } else if (sCustomData.isSerializable()) {
                outState.putSerializable(Extras.key(K.BACKUP.CUSTOM_DATA_SERIALIZABLE), (Serializable) sCustomData);
            }
        }
    }

    /**
     * @return true if this app is initialized
     */
    public boolean isInitialized() {
        return mInitialized;
    }

    /**
     * Call this method to reset this application and all it's
     * subclass as well.
     */
    protected void reset() {
        // The custom data and the loaded config are left as they are; they stay until replaced.
        mInitialized = false;
        mCustomDataCreated = false;
        mServerConfigLoaded = false;
        HttpDataService.clearCookies(false);
    }

    /**
     * Invokes this method while the application is launched.
     */
    protected void onApplicationLaunched() {
        if (isSupportTemporaryImage()) {
            ImageFetcherConfiguration.Builder builder = resetBuilder();
            ImageFetcherConfiguration config = getTemporaryImageConfig(builder);
            ImageFetcher.setTemporaryConfiguration(config);
        }
    }

    /**
     * Invokes this method while the global server config is loaded, see
     * {@link #notifyServerConfigLoaded(java.util.HashMap)}.
     */
    protected void onServerConfigLoaded() {
        Log.initialize(getAppName(), DeviceUtil.getAppVersionName(this),
                ParseUtil.parseBoolean(ConfigManager.getValue("logging")));
        DateUtil.initialize(ConfigManager.getValue("timezone"), ConfigManager.getValue("timezone_format"));
        if (isSupportThemedImage()) {
            ImageFetcherConfiguration.Builder builder = resetBuilder();
            ImageFetcherConfiguration config = getThemedImageConfig(builder);
            ImageFetcher.setThemedConfiguration(config);
        }
        // The themed config is the last one built in the startup sequence, so the builder is
        // released. resetBuilder creates a new one if needed.
        mBuilder = null;
    }

    /**
     * Invokes this method before initialized, the input custom data object
     * can be null.
     *
     * @param data The app custom data object. Be noted that this object
     *             must implement Parcelable or Serializable interface.
     */
    protected void onCustomDataCreated(BaseCustomData data) {
    }

    /**
     * Invokes this method after initialized.
     */
    protected void onInitialized() {
    }

    /**
     * Invokes this method while the application has been restored
     */
    protected void onRestoreFinished() {
    }

    /**
     * @return The default config file name, must be saved in the assets directory.
     */
    protected String getDefaultConfig() {
        return DEFAULT_CONFIG;
    }

    /**
     * @return The debug config file name, must be saved in the assets directory.
     */
    protected String getDebugConfig() {
        return null;
    }

    protected boolean isSupportThemedImage() {
        return false;
    }

    protected boolean isSupportTemporaryImage() {
        return false;
    }

    protected boolean isSupportPersistentImage() {
        return true;
    }

    protected ImageFetcherConfiguration getThemedImageConfig(ImageFetcherConfiguration.Builder b) {
        // A missing or unparsable "imageVersion" falls back to 0, the default passed to
        // ParseUtil.parseInt.
        final int version = ParseUtil.parseInt(ConfigManager.getValue("imageVersion"), 0);
        b.setVersion(version);
        b.setDiscCacheCount(0);
        b.setStubImage(getStubImageResource(IMAGE_TYPE_THEMED));
        b.setErrorImage(getErrorImageResource(IMAGE_TYPE_THEMED));
        b.setDiscCacheDirectory("images-themed");
        return b.build();
    }

    protected ImageFetcherConfiguration getTemporaryImageConfig(ImageFetcherConfiguration.Builder b) {
        // A new random version is chosen each time this config is built, on every launch and every
        // restore.
        b.setVersionRandomly();
        b.setStubImage(getStubImageResource(IMAGE_TYPE_TEMPORARY));
        b.setErrorImage(getErrorImageResource(IMAGE_TYPE_TEMPORARY));
        b.setDiscCacheDirectory("images-temporary");
        return b.build();
    }

    protected ImageFetcherConfiguration getPersistentImageConfig(ImageFetcherConfiguration.Builder b) {
        // The version is fixed at 0, unlike the themed config (from config) and the temporary
        // config (random).
        b.setVersion(0);
        b.setStubImage(getStubImageResource(IMAGE_TYPE_PERSISTENT));
        b.setErrorImage(getErrorImageResource(IMAGE_TYPE_PERSISTENT));
        b.setDiscCacheDirectory("images-persistent");
        return b.build();
    }

    /**
     * The default is 0, which is never a valid resource id. Override this per IMAGE_TYPE_*
     * constant.
     */
    protected int getStubImageResource(int type) {
        return 0;
    }

    protected int getErrorImageResource(int type) {
        return 0;
    }

    protected CookieDispatcher getCookieDispatcher() {
        return null;
    }

    protected void initHttpDataService() {
        //do nothing.
    }

    /**
     * Creates the shared builder on first use. Every config starts from mBuilder.reset() on that
     * one instance.
     */
    private ImageFetcherConfiguration.Builder resetBuilder() {
        if (mBuilder == null) {
            mBuilder = new ImageFetcherConfiguration.Builder(this, false);
        }
        return mBuilder.reset();
    }

    /**
     * Mirrors backup by trying the Parcelable key first, then the Serializable one. Returns null
     * when the bundle holds neither.
     */
    private BaseCustomData restoreCustomData(Bundle savedInstanceState) {
        BaseCustomData customData;
        String key = Extras.key(K.BACKUP.CUSTOM_DATA_PARCELABLE);
        if (savedInstanceState.containsKey(key)) {
            customData = savedInstanceState.getParcelable(key);
        } else {
            key = Extras.key(K.BACKUP.CUSTOM_DATA_SERIALIZABLE);
            if (savedInstanceState.containsKey(key)) {
                customData = (BaseCustomData) savedInstanceState.getSerializable(key);
            } else {
                customData = null;
            }
        }
        return customData;
    }

    /**
     * Returns the first MAIN/LAUNCHER activity of this package, skipping entries with an empty
     * package or class name. Returns null if none is found or the class fails to load.
     */
    private Class<?> getLauncherClass() {
        final PackageManager pm = getPackageManager();
        final Intent main = new Intent(Intent.ACTION_MAIN);
        main.addCategory(Intent.CATEGORY_LAUNCHER);
        final List<ResolveInfo> launchers = pm.queryIntentActivities(main, 0);
        try {
            for (ResolveInfo rf : launchers) {
                String packageName = rf.activityInfo.packageName;
                if (packageName == null || packageName.length() == 0) {
                    continue;
                }
                if (packageName.equals(getPackageName())) {
                    String className = rf.activityInfo.name;
                    if (className == null || className.length() == 0) {
                        continue;
                    }
                    return Class.forName(className);
                }
            }
        } catch (Exception e) {
        }
        return null;
    }
}
