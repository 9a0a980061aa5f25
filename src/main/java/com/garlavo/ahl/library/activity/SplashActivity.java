/*
 * Drives app start-up as a chain of handler messages that alternate between loading off the main
 * thread and applying results on it. The chain fetches and applies the app config, then fetches
 * the account library config and stores its server keys. It then builds custom data, starts
 * scoreboard checks, tracking and the start-up message, and finally requests the locale feed. Each
 * apply step queues the next fetch through a callback, so an error dialog at any step stops the
 * chain there. mAppConfig and mAccountService are shared between steps, and openHomeActivity picks
 * the phone or tablet main screen by device type.
 */
package com.garlavo.ahl.library.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Message;

import com.garlavo.ahl.R;
import com.garlavo.ahl.library.account.AHLAccountService;
import com.garlavo.ahl.library.account.AHLLoginResult;
import com.garlavo.ahl.library.bean.CustomData;
import com.garlavo.ahl.library.bean.LocaleChangeResult;
import com.garlavo.ahl.library.bean.appconfig.AppConfig;
import com.garlavo.ahl.library.bean.dl.Sports;
import com.garlavo.ahl.library.component.AdvanceConfigParser;
import com.garlavo.ahl.library.component.CheckScoreboardService;
import com.garlavo.ahl.library.util.DeviceTypeHelper;
import com.garlavo.ahl.library.util.DialogUtil;
import com.garlavo.ahl.library.util.ExceptionUtil;
import com.garlavo.ahl.library.util.FeedUtil;
import com.garlavo.ahl.phone.activity.MainActivity;
import com.garlavo.ahl.tablet.activity.MainActivityTablet;
import com.garlavo.android.account.common.bean.AccountConfig;
import com.garlavo.android.account.common.exception.GarlavoAccountException;
import com.garlavo.android.common.connection.HttpDataService;
import com.garlavo.android.common.connection.exception.ConnectionException;
import com.garlavo.android.common.connection.exception.NotFoundException;
import com.garlavo.android.common.parser.CommonParser;
import com.garlavo.android.common.parser.exception.ParserException;
import com.garlavo.android.common.util.CommonUtil;
import com.garlavo.android.common.util.DialogHelper;
import com.garlavo.android.common.util.ParseUtil;
import com.garlavo.android.common.util.StringUtil;
import com.garlavo.android.framework.activity.BaseSplashActivity;
import com.garlavo.android.framework.application.config.ConfigManager;
import com.garlavo.android.tracking.core.NLTracking;
import com.garlavo.android.tracking.ga.NLGATracker;
import com.garlavo.android.tracking.qos.NLQoSTracker;

import java.util.HashMap;

import org.json.JSONException;

public class SplashActivity extends BaseSplashActivity {
    /**
     * Codes are consecutive from 1. Each GET code is handled off the main thread and answered with
     * the matching SET code, which is handled on the main thread.
     */
    private static final int MSG_GET_CONFIG = 1;
    private static final int MSG_SET_CONFIG = MSG_GET_CONFIG + 1;
    private static final int MSG_GET_LIB_CONFIG = MSG_SET_CONFIG + 1;
    private static final int MSG_SET_LIB_CONFIG = MSG_GET_LIB_CONFIG + 1;
    private static final int MSG_GET_CUSTOMDATA = MSG_SET_LIB_CONFIG + 1;
    private static final int MSG_SET_CUSTOMDATA = MSG_GET_CUSTOMDATA + 1;
    private static final int MSG_GET_LOCALE = MSG_SET_CUSTOMDATA + 1;
    private static final int MSG_SET_LOCALE = MSG_GET_LOCALE + 1;

    private AppConfig mAppConfig;
    private AHLAccountService mAccountService;

    @Override
    protected void onCreate() {
        // Orientation is set before the layout is inflated: portrait on phones, landscape
        // otherwise.
        setRequestedOrientation();
        setContentView(R.layout.page_splash);
        // The device id is stored in ConfigManager under "deviceId" before the config fetch is
        // queued.
        ConfigManager.putParam("deviceId", getDeviceId_2());
        // Starts the chain; the false flag routes MSG_GET_CONFIG to the non-main-thread branch of
        // handleMessage.
        sendEmptyMessage(MSG_GET_CONFIG, false);
        // getLibConfig, the second fetch, reads this field, so the first queued step does not
        // depend on it being set yet.
        mAccountService = AHLAccountService.getInstance();
        mAccountService.initialize(this, DeviceTypeHelper.isPhone(this));
    }

    private void setRequestedOrientation() {
        if (DeviceTypeHelper.isPhone(this)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }
    }

    @Override
    protected void openHomeActivity() {
        Intent intent = new Intent();
        // Phone devices open MainActivity, all others open MainActivityTablet.
        if (DeviceTypeHelper.isPhone(this)) {
            intent.setClass(this, MainActivity.class);
        } else {
            intent.setClass(this, MainActivityTablet.class);
        }
        startActivity(intent);
    }

    private void showMessage(final Runnable callback) {
        // When "isValid" does not parse as true, a dialog is shown and callback never runs, so
        // start-up does not continue. With an "invalidLink" the link dialog offers that link;
        // otherwise an error dialog shows the invalid title and message.
        if (!ParseUtil.parseBoolean(ConfigManager
                .getValue("isValid"))) {
            String link = ConfigManager.getValue("invalidLink");
            if (!StringUtil.isBlankSpace(link)) {
                DialogHelper.showLinkDialog(this,
                        ConfigManager.getValue("invalidTitle"),
                        ConfigManager.getValue("invalidMessage"),
                        getString(R.string.COMMON_DIALOG_BUTTON_GET_IT_NOW),
                        getString(R.string.COMMON_DIALOG_BUTTON_NO_THANKS),
                        link, true);
            } else {
                DialogHelper.showErrorDialog(this,
                        ConfigManager.getValue("invalidTitle"),
                        ConfigManager.getValue("invalidMessage"),
                        getString(R.string.ALERT_DIALOG_BUTTON_OK));
            }
        } else {
            // For a valid config, a non-blank "sysAlertMsg" is shown first and callback is handed
            // to that message dialog; with no message the callback runs at once.
            String message = ConfigManager.getValue("sysAlertMsg");
            if (!StringUtil.isBlankSpace(message)) {
                DialogHelper.showMessageDialog(this,
                        getString(R.string.COMMON_DIALOG_TITLE_ALERT), message,
                        getString(R.string.COMMON_DIALOG_BUTTON_OK), callback);
            } else {
                callback.run();
            }
        }
    }

    /**
     * config qos and ga
     */
    private void initQos() {
        NLTracking nlTracking = NLTracking.getInstance();
        nlTracking.setDebugMode(true);
        // The heartbeat interval comes from "qosPeriodTime" through formatPeriodTime, which always
        // returns a numeric string, so Long.parseLong sees "0" rather than bad text.
        NLQoSTracker qosTracker = new NLQoSTracker.Builder(getApplication())
                .setServerUrl(ConfigManager.getValue("qosServer"))
                .setAppHBInterval(Long.parseLong(formatPeriodTime(ConfigManager.getValue("qosPeriodTime"))))
                .setSiteId(ConfigManager.getValue("qosSiteID"))
                .setProductId(ConfigManager.getValue("qosProductID"))
                .build();
        nlTracking.addTracker(qosTracker);
        initTracker(nlTracking);
    }

    /**
     * config ga
     */
    private void initTracker(NLTracking nlTracking) {
        String gaServer = ConfigManager.getValue("gaa");
        // The GA tracker is added only when a "gaa" value is configured; a null value skips it.
        if (gaServer != null) {
            NLGATracker tracker = new NLGATracker.Builder(getApplication())
                    .setGaa(gaServer)
                    .build();
            nlTracking.addTracker(tracker);
        }
    }

    /**
     * Treats values under 1000 as seconds and scales them to milliseconds: "30" becomes "30000",
     * while "5000" stays "5000". Null or non-numeric input is caught and yields "0".
     */
    private static String formatPeriodTime(String instream) {
        String duration = "0";
        try {
            int periodTime = Integer.valueOf(instream);
            if (periodTime < 1000) {
                duration = String.valueOf(periodTime * 1000);
            } else {
                duration = String.valueOf(periodTime);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return duration;
    }

    @Override
    public void handleMessage(Message msg, boolean isOnMainThread) {
        if (isOnMainThread) {
            // Main-thread steps are dropped once the activity is finishing, so no dialogs and no
            // further fetches follow a closing splash.
            if (isFinishing()) {
                return;
            }
            switch (msg.what) {
                case MSG_SET_CONFIG:
                    mAppConfig = (AppConfig) msg.obj;
                    // setConfig runs the callback only for a non-null config, so a failed config
                    // fetch ends the chain at its error dialog.
                    setConfig(mAppConfig, new Runnable() {
                        @Override
                        public void run() {
                            sendMessage(MSG_GET_LIB_CONFIG, null, false);
                        }
                    });
                    break;
                case MSG_SET_LIB_CONFIG:
                    setLibConfig((AccountConfig) msg.obj, new Runnable() {
                        @Override
                        public void run() {
                            sendMessage(MSG_GET_CUSTOMDATA, null, false);
                        }
                    });
                    break;
                case MSG_SET_CUSTOMDATA:
                    // After custom data is published, scoreboard checks and tracking start and the
                    // start-up message is shown before the locale feed is requested.
                    setCustomData((CustomData) msg.obj, new Runnable() {

                        @Override
                        public void run() {
                            startCheckGames();
                            checkAppMessage();
                            sendMessage(MSG_GET_LOCALE, null, false);
                        }
                    });
                    break;
            }
        } else {
            switch (msg.what) {
                case MSG_GET_CONFIG:
                    AppConfig config = getConfig();
                    // A null config is still forwarded so the main thread can show the offline
                    // error.
                    sendMessage(MSG_SET_CONFIG, config, true);
                    break;
                case MSG_GET_LIB_CONFIG:
                    AccountConfig libConfig = getLibConfig();
                    sendMessage(MSG_SET_LIB_CONFIG, libConfig, true);
                    break;
                case MSG_GET_CUSTOMDATA:
                    CustomData cd = getCustomData();
                    // A null result, which getCustomData returns on any feed failure, is not
                    // forwarded, so the chain stops here.
                    if (cd != null) {
                        sendMessage(MSG_SET_CUSTOMDATA, cd, true);
                    }
                    break;
                case MSG_GET_LOCALE:
                    // This is the final step; nothing is sent after it.
                    getLocaleResult();
                    break;
            }
        }
    }


    /**
     * Tracking is set up first. notifyInitialized is reached only when showMessage runs its
     * callback, which it does not do for an invalid config.
     */
    protected void checkAppMessage() {
        initQos();
        showMessage(new Runnable() {
            @Override
            public void run() {
                notifyInitialized();
            }
        });
    }

    private void startCheckGames() {
        // The service is initialized with the application context before its check is started.
        CheckScoreboardService.getInstance().initialize(getApplicationContext());
        CheckScoreboardService.getInstance().startCheck();
    }

    private AppConfig getConfig() {
        // Any connection, parse or not-found failure is only printed and leaves config null, which
        // setConfig turns into the offline error dialog.
        AppConfig config = null;
        try {
            config = AdvanceConfigParser.parse(
                    ConfigManager.getValue("configFeedUrl"), getDeviceId_2(), new AppConfig());
        } catch (ConnectionException e) {
            e.printStackTrace();
        } catch (ParserException e) {
            e.printStackTrace();
        } catch (NotFoundException e) {
            e.printStackTrace();
        }
        return config;
    }

    private LocaleChangeResult getLocaleResult() {
        LocaleChangeResult result = new LocaleChangeResult();
        // Only one specific package name fetches the locale feed; for any other package an empty
        // result object is returned.
        if ("com.garlavo.qmjhl".equals(getPackageName())) {
            String url = null;
            // The locale parameter is fr_FR when CommonUtil reports French and en_US otherwise,
            // appended to the URL taken from the current CustomData.
            if (CommonUtil.isFrench()) {
                url = CustomData.getCurrentInstance().getAppURL().getLocChangeLocale() + "?locale=fr_FR";
            } else {
                url = CustomData.getCurrentInstance().getAppURL().getLocChangeLocale() + "?locale=en_US";
            }
            try {
                String feed = HttpDataService.getRemoteData(url);
                CommonParser.parseFromString(feed, result);
            } catch (ConnectionException e) {
                e.printStackTrace();
            } catch (NotFoundException e) {
                e.printStackTrace();
            } catch (ParserException e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    private AccountConfig getLibConfig() {
        try {
            // A load failure is only printed. The method still returns whatever getAccountConfig
            // holds, and a null there makes setLibConfig show the offline error.
            mAccountService
                    .loadAccountServerConfig(ConfigManager.getValue("libConfigFeedUrl"));
        } catch (GarlavoAccountException e) {
            e.printStackTrace();
        }
        return mAccountService.getAccountConfig();
    }

    private CustomData getCustomData() {
        CustomData cd = new CustomData();
        AppConfig config = mAppConfig;
        // App config fields are copied into the new CustomData before the teams feed is fetched,
        // reading the mAppConfig set by the earlier main-thread step.
        addAppConfigData(config, cd);
        Sports sports = new Sports();
        String content = null;
        try {
            content = HttpDataService.getRemoteData(ConfigManager.getValue("dlFeedUrl"));
            sports = CommonParser.parseFromString(content, sports);
            cd.setTeams(sports.getTeams());
        } catch (Exception e) {
            //check GEO blocked
            if (FeedUtil.isGEO(content)) {
                // content is still null when getRemoteData itself failed, and holds the raw body
                // when only parsing failed.
                DialogUtil.showGeoAlert(SplashActivity.this, R.string.ALERT_DIALOG_BLOCKED_GEO, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        SplashActivity.this.finish();
                    }
                });
            }
            //JSONException.
            if (e instanceof ParserException) {
                // A parse failure caused by a JSONException is checked against the body. The
                // conversion-failure marker plus the configured "geoBlockCheckMsg" means a geo
                // block; otherwise the server-down marker means an outage. A body matching neither
                // falls through to return null without a further dialog.
                Throwable ter = e.getCause();
                if (ter instanceof JSONException) {
                    String blockMsg = ConfigManager.getValue("geoBlockCheckMsg");
                    String errMsg = ter.getMessage();
                    if (errMsg.contains(ExceptionUtil.ERROR_JSON_CONVENT_FAILED) && content.contains(blockMsg)) {
                        DialogUtil.showGeoAlert(SplashActivity.this, R.string.ALERT_DIALOG_BLOCKED_GEO, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                SplashActivity.this.finish();
                            }
                        });
                        return null;
                    } else {
                        if (content.contains(ExceptionUtil.ERROR_SERVER_DOWN_FAILED)) {
                            DialogUtil.showError(SplashActivity.this, R.string.ALERT_DIALOG_SERVER_DOWN, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    SplashActivity.this.finish();
                                }
                            });
                            return null;
                        }
                    }
                }
            } else {
                // Connection failures and any other non-parser exception both show the server-down
                // dialog, whose button finishes the splash.
                if (e instanceof ConnectionException) {
                    DialogUtil.showError(this, R.string.ALERT_DIALOG_SERVER_DOWN, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            SplashActivity.this.finish();
                        }
                    });
                    return null;
                }
                DialogUtil.showError(this, R.string.ALERT_DIALOG_SERVER_DOWN, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        SplashActivity.this.finish();
                    }
                });
            }
            return null;
        }
        // Token login is attempted only after the teams feed parsed, still on the worker thread.
        checkAutoLogin();
        return cd;
    }

    /**
     * add appConfig to customData
     */
    private void addAppConfigData(AppConfig config, CustomData cd) {
        if (cd != null) {
            cd.copyFromConfig(config);
        }
    }

    /**
     * apply the loaded config, or show an error when it is missing
     */
    private void setConfig(AppConfig config, Runnable callback) {
        if (config == null) {
            DialogHelper.showErrorDialog(SplashActivity.this,
                    getString(R.string.COMMON_DIALOG_TITLE_ERROR),
                    getString(R.string.APP_OFF_LINE_ERROR),
                    getString(R.string.COMMON_DIALOG_BUTTON_EXIT));
        } else {
            notifyServerConfigLoaded(config.getParams());
            callback.run();
        }
    }

    private void setLibConfig(AccountConfig config, Runnable callback) {
        if (config == null) {
            DialogHelper.showErrorDialog(SplashActivity.this,
                    getString(R.string.COMMON_DIALOG_TITLE_ERROR),
                    getString(R.string.APP_OFF_LINE_ERROR),
                    getString(R.string.COMMON_DIALOG_BUTTON_EXIT));
        } else {
            // Copies three account-library params into ConfigManager. The two server keys go
            // through getLibConfigKeyName so they do not overwrite same-named app config entries,
            // while sessionPollInterval is stored under its own name.
            HashMap<String, String> params = config.getParams();
            String locServer_SecureKey = getLibConfigKeyName("locServer_Secure");
            ConfigManager.putParam(locServer_SecureKey, params.get("locServer_Secure"));
            String locServerKey = getLibConfigKeyName("locServer");
            ConfigManager.putParam(locServerKey, params.get("locServer"));
            ConfigManager.putParam("sessionPollInterval", params.get("sessionPollInterval"));
            callback.run();
        }
    }

    private void setCustomData(CustomData customData, Runnable runnable) {
        // Custom data is published before runnable starts the remaining steps.
        notifyCustomDataCreated(customData);
        runnable.run();
    }

    private void checkAutoLogin() {
        try {
            AHLLoginResult result = mAccountService.loginByToken(SplashActivity.this);
            // A null result leaves the tracking identity untouched; on success the user name and
            // VIP flag become global tracking params.
            if (result != null) {
                NLTracking.getInstance().getGlobalParams().setUserId(result.getUserName());
                NLTracking.getInstance().getGlobalParams().setVip(result.isVIP());
            }
        } catch (GarlavoAccountException e) {
            e.printStackTrace();
        }
    }


    private String getLibConfigKeyName(String key) {
        HashMap<String, String> appConfigParams = ConfigManager.getParams();
        // Prefixes "lib_" when the app params already hold the key or are null. With "locServer"
        // present, the library value is stored as "lib_locServer"; otherwise it is stored as
        // "locServer".
        return (appConfigParams == null || appConfigParams.containsKey(key)) ? "lib_" + key : key;
    }
}
