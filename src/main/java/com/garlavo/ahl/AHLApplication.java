/*
 * Configures the application's startup through BaseApplication callbacks. When the base context is
 * attached it installs MultiDex and initializes the common utilities, and tracking starts in
 * onCreate. It picks the default config file by device type and sets the HTTP data service
 * defaults. It starts the account and scoreboard services once initialization completes and sets
 * up Chromecast after the server config loads.
 */
package com.garlavo.ahl;

import android.content.Context;
import android.support.multidex.MultiDex;

import com.garlavo.ahl.library.account.AHLAccountService;
import com.garlavo.ahl.library.component.CheckScoreboardService;
import com.garlavo.ahl.library.manager.ChromeCastManager;
import com.garlavo.ahl.library.util.DeviceTypeHelper;
import com.garlavo.android.common.connection.HttpDataService;
import com.garlavo.android.common.connection.HttpDataTask;
import com.garlavo.android.common.util.CommonUtil;
import com.garlavo.android.framework.application.BaseApplication;
import com.garlavo.android.tracking.core.NLTracking;

public class AHLApplication extends BaseApplication {

    private static final String S_DEFAULT_CONFIG_NAME_PHONE = "config_phone.xml";
    private static final String S_DEFAULT_CONFIG_NAME_TABLET = "config_tablet.xml";

    @Override
    protected String getAppName() {
        return getString(R.string.APP_NAME);
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // MultiDex is installed here, before onCreate, so classes in secondary dex files can load
        // before any other application code needs them.
        MultiDex.install(this);
        CommonUtil.init(this);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        NLTracking.init(this);
    }


    @Override
    protected String getDefaultConfig() {
        // Phones get config_phone.xml; every other device type falls back to config_tablet.xml.
        return DeviceTypeHelper.isPhone(this) ? S_DEFAULT_CONFIG_NAME_PHONE
                : S_DEFAULT_CONFIG_NAME_TABLET;
    }

    @Override
    protected void onInitialized() {
        super.onInitialized();
        // AHLAccountService keeps this application context in a static field and uses it to send
        // its account broadcasts.
        AHLAccountService.initAccountService(this.getApplicationContext());
        CheckScoreboardService.getInstance().initialize(this.getApplicationContext());
    }

    @Override
    protected boolean isSupportThemedImage() {
        return true;
    }

    @Override
    protected void initHttpDataService() {
        // These defaults apply to requests made through HttpDataService; the disc cache is created
        // from this application.
        HttpDataService.setDefaultCacheMode(HttpDataTask.CacheMode.READ_CACHE_IF_NEEDED);
        HttpDataService.setDefaultRequestMode(HttpDataTask.RequestMode.AUTO);
        HttpDataService.setDiscCache(HttpDataService.newDiscCache(this));

    }

    @Override
    public void onServerConfigLoaded() {
        super.onServerConfigLoaded();
        // The Chromecast config is set from this application before initChromeCaste is called on
        // the same manager.
        ChromeCastManager.getChromeCastManager().setChromeCastConfig(AHLApplication.this);
        ChromeCastManager.getChromeCastManager().initChromeCaste(AHLApplication.this);
    }
}
