/*
 * Drives a splash screen through a chain of startup steps passed as message codes: fetch and apply
 * a remote config, optionally fetch and apply a library config for the account service (with an
 * optional location fix), then build custom data and report initialization. handleMessage runs
 * each GET step off the main thread, where network and parsing work happens, and posts the result
 * as the matching SET step on the main thread. There the result is checked, any dialogs are shown,
 * and a Step callback schedules the next GET. A config may carry an olisturl list; the user then
 * picks one entry, and that config is fetched in its place. mStrs must be filled by readResources
 * before any step shows a dialog; subclasses supply getAccountServer and may hook extra step
 * codes, custom data and location blocking.
 */
package com.garlavo.android.framework.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.os.Message;

import com.garlavo.android.account.common.bean.AccountConfig;
import com.garlavo.android.account.location.LocationService;
import com.garlavo.android.account.location.LocationUtil;
import com.garlavo.android.account.projects.base.AccountService;
import com.garlavo.android.common.assist.ResourcesManager;
import com.garlavo.android.common.connection.exception.ConnectionException;
import com.garlavo.android.common.connection.exception.NotFoundException;
import com.garlavo.android.common.parser.CommonConfigParser;
import com.garlavo.android.common.parser.DOMParser;
import com.garlavo.android.common.parser.exception.ParserException;
import com.garlavo.android.common.util.DialogHelper;
import com.garlavo.android.common.util.ParseUtil;
import com.garlavo.android.common.util.StringUtil;
import com.garlavo.android.framework.application.BaseCustomData;
import com.garlavo.android.framework.application.config.ConfigManager;

import java.util.HashMap;

import org.w3c.dom.Element;

public abstract class NlBaseSplashActivity extends BaseSplashActivity
{

    /**
     * Dialog titles used by setOlist; unlike the other dialog texts, these are literal and not
     * read from resources.
     */
    private static final String DIALOG_TITLE_SELECT_CONFIG = "Select config";
    private static final String DIALOG_TITLE_SELECT_LIB_CONFIG = "Select lib config";

    /**
     * Step codes carried in Message.what. The GET codes are handled off the main thread and the
     * SET codes on it, as handleMessage routes them; any other code reaches handleMainThreadStep
     * or handleNotMainThreadStep.
     */
    protected static final int MSG_GET_CONFIG = 1001;
    protected static final int MSG_SET_CONFIG = 1002;
    protected static final int MSG_GET_OLIST = 1003;
    protected static final int MSG_GET_LIB_CONFIG = 1004;
    protected static final int MSG_SET_LIB_CONFIG = 1005;
    protected static final int MSG_GET_CUSTOMDATA = 1006;
    protected static final int MSG_SET_CUSTOMDATA = 1007;

    /**
     * Resource names of the localized texts; readResources looks up each one and stores its text
     * in mStrs under the same name.
     */
    protected static final String RESOURCE_ID_DIALOG_TITLE_ERROR =
            "COMMON_DIALOG_TITLE_ERROR";
    protected static final String RESOURCE_ID_DIALOG_TITLE_ALERT =
            "COMMON_DIALOG_TITLE_ALERT";
    protected static final String RESOURCE_ID_DIALOG_TITLE_INFO =
            "COMMON_DIALOG_TITLE_INFO";
    protected static final String RESOURCE_ID_BUTTON_NO_THANKS =
            "COMMON_DIALOG_BUTTON_NO_THANKS";
    protected static final String RESOURCE_ID_BUTTON_GET_IT_NOW =
            "COMMON_DIALOG_BUTTON_GET_IT_NOW";
    protected static final String RESOURCE_ID_BUTTON_CANCEL =
            "COMMON_DIALOG_BUTTON_CANCEL";
    protected static final String RESOURCE_ID_BUTTON_OK =
            "COMMON_DIALOG_BUTTON_OK";
    protected static final String RESOURCE_ID_BUTTON_EXIT =
            "COMMON_DIALOG_BUTTON_EXIT";
    protected static final String RESOURCE_ID_APP_OFF_LINE_ERROR =
            "APP_OFF_LINE_ERROR";
    protected static final String RESOURCE_ID_APP_NOT_AVAILABLE_ERROR =
            "APP_NOT_AVAILABLE_ERROR";
    protected static final String RESOURCE_ID_BUTTON_OPEN_LOCATION =
            "COMMON_DIALOG_BUTTON_OPEN";
    protected static final String RESOURCE_ID_APP_LOCATION_NOT_OPEN =
            "APP_LOCATION_NOT_OPEN";
    protected static final String RESOURCE_ID_APP_GETTING_LOCATION =
            "APP_LOCATION_GET";

    /**
     * Localized dialog texts keyed by the RESOURCE_ID_ names; filled in onCreate before the first
     * step is sent, so every later step can read it.
     */
    protected HashMap<String, String> mStrs;

    private ResourcesManager mResourcesManager;

    /**
     * Set by getLocation; kept so onDestroy can unregister it.
     */
    private BroadcastReceiver mLocationReceiver;

    @Override
    protected void onCreate()
    {
        // The device id is stored before any fetch; parseCommonConfig also passes it to the
        // parser.
        ConfigManager.putParam("deviceId", getDeviceId_2());
        mResourcesManager = ResourcesManager.getInstance(this);
        // Must run before the chain starts, since the error dialogs of later steps read mStrs.
        readResources();
        // false sends the first step off the main thread, where getConfig does the network fetch.
        sendEmptyMessage(MSG_GET_CONFIG, false);
    }

    @Override
    protected void onDestroy()
    {
        // Still null when getLocation never ran.
        if (mLocationReceiver != null)
        {
            unregisterReceiver(mLocationReceiver);
        }
        super.onDestroy();
    }

    /**
     * Off the main thread each GET step fetches its data and posts the result to the main thread
     * as the matching SET step; on the main thread each SET step hands that result to its handler.
     * Codes not listed go to the subclass hooks.
     */
    @Override
    protected final void handleMessage(Message msg, boolean mainThread)
    {
        if (mainThread)
        {
            // Main-thread steps are dropped once the activity is finishing, so a closing screen
            // shows no dialogs; background steps still run.
            if (!isFinishing())
            {
                // if not finishing
                switch (msg.what)
                {
                case MSG_SET_CONFIG:
                {
                    ResponseCommonConfig rConfig = (ResponseCommonConfig) msg.obj;
                    handSetConfig(rConfig);
                    break;
                }
                case MSG_SET_LIB_CONFIG:
                {
                    ResponseCommonConfig rLibConfig = (ResponseCommonConfig) msg.obj;
                    handSetLibConfig(rLibConfig);
                    break;
                }
                case MSG_SET_CUSTOMDATA:
                    // Last built-in step: once custom data is applied, the splash reports that it
                    // is initialized.
                    Step nextStep = new Step(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            notifyInitialized();
                        }
                    });
                    setCustomData((ResponseCustomData) msg.obj, nextStep);
                    break;
                default:
                    handleMainThreadStep(msg.what, msg.obj);
                }
            }
        }
        else
        {
            switch (msg.what)
            {
            case MSG_GET_CONFIG:
                // configFeedUrl is read from ConfigManager, so it has to be set before this first
                // step runs.
                scheduleNextStep(MSG_SET_CONFIG,
                        getConfig(ConfigManager.getValue("configFeedUrl")),
                        true);
                break;
            case MSG_GET_OLIST:
            {
                // obj is the pair built by setOlist: [0] is the SET code to post, as text, and [1]
                // is the chosen URL. For example, {"1002", url} fetches url and posts
                // MSG_SET_CONFIG; a non-numeric [0] falls back to MSG_GET_CONFIG.
                String[] olist = (String[]) msg.obj;
                scheduleNextStep(ParseUtil.parseInt(olist[0], MSG_GET_CONFIG),
                        getConfig(olist[1]), true);
                break;
            }
            case MSG_GET_LIB_CONFIG:
                scheduleNextStep(MSG_SET_LIB_CONFIG,
                        getConfig(ConfigManager.getValue("libConfigFeedUrl")),
                        true);
                break;
            case MSG_GET_CUSTOMDATA:
                scheduleNextStep(MSG_SET_CUSTOMDATA, getCustomData(), true);
                break;
            default:
                handleNotMainThreadStep(msg.what, msg.obj);
            }
        }
    }

    /**
     * Hook for subclass step codes received on the main thread; the base does nothing.
     */
    protected void handleMainThreadStep(int step, Object msg)
    {
        // NOOP
    }

    /**
     * Hook for subclass step codes received off the main thread; the base does nothing.
     */
    protected void handleNotMainThreadStep(int step, Object msg)
    {
        // NOOP
    }
    
    /**
     * Every built-in transition after the first one, sent in onCreate, goes through here.
     * isRunOnMainThread picks which branch of handleMessage receives the step.
     */
    protected void scheduleNextStep(int next, Object o, boolean isRunOnMainThread){
        sendMessage(next, o, isRunOnMainThread);
    }

    // MSG_GET_CUSTOMDATA
    protected ResponseCustomData getCustomData()
    {
        // Runs off the main thread and is meant to be overridden. A null return is allowed:
        // setCustomData then passes null on to notifyCustomDataCreated.
        return null;
    }

    // MSG_SET_CONFIG
    protected void setConfig(ResponseCommonConfig rConfig, final Step nextStep)
    {
        // The params are reported before the checks run. The step starts only if the app is valid,
        // no system alert took over and no subclass has disabled the step.
        if (checkConfig(rConfig))
        {
            notifyServerConfigLoaded(rConfig.config.getParams());
            if (checkAppState() && (!checkSysAlert(nextStep)) && nextStep.isEnabledStep())
            {
                nextStep.startStep();
            }
        }
    }

    // MSG_SET_CONFIG + olist
    protected void setOlist(String olists, boolean isLibConfig)
    {
        // The first entry is the default URL, used on cancel; the other entries are the choices.
        // For example, "base/main.xml,cfg/test.xml,cfg/prod.v2.xml" shows "test" and "prod": each
        // name is the last path segment, cut at its first dot.
        final String[] olist = olists.split(",");
        // Shared by both click handlers: [0] is the SET code to post after the fetch, [1] the URL
        // to fetch.
        final String[] obj = new String[2];
        // One name per choice, so list index which maps to olist[which + 1]. An entry that splits
        // into no segments leaves its name null.
        final String[] olistNames = new String[olist.length - 1];
        for (int i = 1; i < olist.length; i++)
        {
            String[] didUrl = olist[i].split("/");
            if (didUrl != null && didUrl.length > 0)
            {
                String name = didUrl[didUrl.length - 1];
                int index = name.indexOf(".");
                olistNames[i - 1] = index < 0 ? name : name.substring(0, index);
            }
        }
        obj[0] = String.valueOf(isLibConfig ? MSG_SET_LIB_CONFIG : MSG_SET_CONFIG);
        
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(isLibConfig ? DIALOG_TITLE_SELECT_LIB_CONFIG : DIALOG_TITLE_SELECT_CONFIG);
        builder.setItems(olistNames, new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                // Choices are trimmed, since spaces may follow the commas.
                obj[1] = olist[which + 1].trim();
                // The fetch runs off the main thread, and its result comes back through
                // MSG_GET_OLIST.
                scheduleNextStep(MSG_GET_OLIST, obj, false);
            }
        });

        builder.setNegativeButton(mStrs.get(RESOURCE_ID_BUTTON_CANCEL), new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                // Cancel still goes on, using the default first entry.
                obj[1] = olist[0];
                scheduleNextStep(MSG_GET_OLIST, obj, false);
            }
        });

        AlertDialog mAlertDialog = builder.create();
        mAlertDialog.show();
    }

    // MSG_SET_LIB_CONFIG
    protected void setLibConfig(AccountConfig config, final Step nextStep){
        // Without a server the step is never started, and the chain stops here.
        AccountService server = getAccountServer();
        if (server != null)
        {
            AccountConfig configure = new AccountConfig();
            configure.setParams(config.getParams());
            server.handleServerConfig(configure);
            if (nextStep.isEnabledStep()) {
                nextStep.startStep();
            }
        }
    }

    // MSG_SET_CUSTOMDATA
    protected void setCustomData(ResponseCustomData rCustomData, final Step nextStep){
        // Null data, whether from a null response or a null customData, is passed on as null.
        notifyCustomDataCreated(rCustomData == null ? null : rCustomData.customData);
        if (nextStep.isEnabledStep()) {
            nextStep.startStep();
        }
    }

    protected boolean checkConfig(ResponseCommonConfig config)
    {
        // A null response or any non-blank error counts as a failure: an error dialog with an Exit
        // button is shown, and since callers go on only on true, the chain stops.
        if (config == null || !StringUtil.isBlankSpace(config.error))
        {
            DialogHelper.showErrorDialog(
                    this,
                    mStrs.get(RESOURCE_ID_DIALOG_TITLE_ERROR),
                    config.error,
                    mStrs.get(RESOURCE_ID_BUTTON_EXIT));
            return false;
        }
        else
        {
            return true;
        }
    }

    protected boolean checkAppState(){
        // When isValid parses to false, the app is refused. With an invalidLink, the user is
        // offered that link; otherwise an OK dialog shows invalidTitle and invalidMessage. Either
        // way false stops setConfig.
        String isValidString = ConfigManager.getValue("isValid");
        boolean isValid = ParseUtil.parseBoolean(isValidString);
        if (!isValid)
        {
            // isValid=false,then
            String invalidLink = ConfigManager.getValue("invalidLink");
            if (!StringUtil.isBlankSpace(invalidLink))
            {
                DialogHelper.showLinkDialog(
                        this,
                        ConfigManager.getValue("invalidTitle"),
                        ConfigManager.getValue("invalidMessage"),
                        mStrs.get(RESOURCE_ID_BUTTON_GET_IT_NOW),
                        mStrs.get(RESOURCE_ID_BUTTON_NO_THANKS),
                        invalidLink,
                        true);
            }
            else
            {
                DialogHelper.showErrorDialog(
                        this,
                        ConfigManager.getValue("invalidTitle"),
                        ConfigManager.getValue("invalidMessage"),
                        mStrs.get(RESOURCE_ID_BUTTON_OK));

            }
            return false;
        }
        else
        {
            return true;
        }
    }

    protected boolean checkSysAlert(final Step nextStep)
    {
        boolean isTimeExpired = false;
        // A non-blank sysAlertMsg is shown in a dialog that is handed the next step's runnable.
        // Returning true stops setConfig from starting that step itself.
        String sysAlertMsg = ConfigManager.getValue("sysAlertMsg");
        if (!StringUtil.isBlankSpace(sysAlertMsg))
        {
            DialogHelper.showMessageDialog(
                    this,
                    mStrs.get(RESOURCE_ID_DIALOG_TITLE_ALERT),
                    sysAlertMsg,
                    mStrs.get(RESOURCE_ID_BUTTON_OK),
                    nextStep.getStep());
            return true;
        }
        return isTimeExpired;
    }

    protected boolean checkLocationServicesState()
    {
        // When location services are off, the dialog's button opens the location settings and then
        // finishes this activity, even if opening the settings throws. The false result stops
        // innerSetLibConfig.
        if (!LocationUtil.isLocationServicesEnabled(this))
        {
            DialogHelper.showMessageDialog(
                    this,
                    mStrs.get(RESOURCE_ID_DIALOG_TITLE_ALERT),
                    mStrs.get(RESOURCE_ID_APP_LOCATION_NOT_OPEN),
                    mStrs.get(RESOURCE_ID_BUTTON_OPEN_LOCATION),
                    new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            try
                            {
                                startActivity(new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS));
                            }
                            catch (Exception e)
                            {
                            }
                            finish();
                        }
                    });
            return false;
        }
        return true;
    }

    /**
     * Shows a progress dialog and starts nextStep on the first location fix. The runnable handed
     * to the dialog and the fix listener both try to continue; stepTaken lets only the first of
     * them go on.
     */
    protected void getLocation(final Step nextStep)
    {
        String negativeButton;
        // isBlockedByLocation is read here, for the dialog and inside the runnable, so an override
        // should keep returning the same value. When it is true the button reads Exit and the
        // runnable finishes the activity; otherwise it reads Cancel and continues without a fix.
        if (isBlockedByLocation())
        {
            negativeButton = mStrs.get(RESOURCE_ID_BUTTON_EXIT);
        }
        else
        {
            negativeButton = mStrs.get(RESOURCE_ID_BUTTON_CANCEL);
        }
        // Set once the next step has been taken, so it runs only once.
        final boolean[] stepTaken = new boolean[] { false };
        final ProgressDialog dialog = DialogHelper.showProgressDialog(
                this,
                mStrs.get(RESOURCE_ID_DIALOG_TITLE_INFO),
                mStrs.get(RESOURCE_ID_APP_GETTING_LOCATION),
                negativeButton,
                true,
                !isBlockedByLocation(),
                false,
                new Runnable()
                {
                    @Override
                    public void run()
                    {
                        if (stepTaken[0])
                        {
                            return;
                        }
                        stepTaken[0] = true;
                        if (isBlockedByLocation())
                        {
                            finish();
                        }
                        else
                        {
                            nextStep.startStep();
                        }
                    }
                });

        // Stored so that onDestroy can unregister it.
        mLocationReceiver = LocationUtil.registerLocationReceiver(
                this,
                new LocationService.LocationReceiverListener()
                {
                    @Override
                    public void requestLocation(int reqCode)
                    {
                    }

                    @Override
                    public void locationChanged()
                    {
                        // Fixes that arrive after the step was taken, by an earlier fix or by the
                        // dialog, are ignored.
                        Location coord = LocationUtil.getLocation();
                        if (coord != null && !stepTaken[0])
                        {
                            stepTaken[0] = true;
                            if (dialog != null)
                            {
                                dialog.dismiss();
                            }
                            // Stores the fix through LocationUtil before the next step runs.
                            LocationUtil.setGeoCoord();
                            nextStep.startStep();
                        }
                    }

                    @Override
                    public void destroyLocationService()
                    {
                    }
                });
        // The request is made after the receiver is registered, so a fix from it has a listener.
        LocationUtil.requestLocation(this, true);
    }

    /**
     * If the config carries olisturl, the user picks another config, which is fetched and comes
     * back here. Otherwise the config is applied, and its step goes on to the library config when
     * libConfigFeedUrl is set and a server exists, or else straight to custom data.
     */
    private void handSetConfig(ResponseCommonConfig rConfig)
    {
        String olist = null;
        if (rConfig != null && rConfig.config.getParams() != null)
        {
            olist = (String) rConfig.config.getParams().get("olisturl");
        }
        if (!StringUtil.isBlankSpace(olist))
        {
            setOlist(olist, false);
        }
        else
        {
            Step nextStep = new Step(new Runnable()
            {
                @Override
                public void run()
                {
                    String libUrl = ConfigManager.getValue("libConfigFeedUrl");
                    AccountService server = getAccountServer();
                    // This check is why innerSetLibConfig uses the server without a null test.
                    if (StringUtil.isBlankSpace(libUrl) || server == null)
                    {
                        scheduleNextStep(MSG_GET_CUSTOMDATA, null, false);
                    }
                    else
                    {
                        scheduleNextStep(MSG_GET_LIB_CONFIG, null, false);
                    }
                }
            });

            setConfig(rConfig, nextStep);
        }
    }

    /**
     * Same olisturl choice as handSetConfig, but posting MSG_SET_LIB_CONFIG; after the library
     * config, the next step is always custom data.
     */
    private void handSetLibConfig(ResponseCommonConfig rLibConfig)
    {
        String libOlist = null;
        if (rLibConfig != null && rLibConfig.config.getParams() != null)
        {
            libOlist = (String) rLibConfig.config.getParams().get("olisturl");
        }
        if (!StringUtil.isBlankSpace(libOlist))
        {
            setOlist(libOlist, true);
        }
        else
        {
            Step nextStep = new Step(new Runnable()
            {
                @Override
                public void run()
                {
                    scheduleNextStep(MSG_GET_CUSTOMDATA, null, false);
                }
            });
            innerSetLibConfig(rLibConfig, nextStep);
        }
    }

    /**
     * Runs off the main thread and catches the listed exceptions: a connection error sets the
     * offline text in rr.error; a parse or not-found error, or a config with no params, sets the
     * not-available text. On an exception the empty CommonConfig made up front is kept, so
     * rr.config is still set.
     */
    private ResponseCommonConfig getConfig(String url)
    {
        CommonConfigParser.CommonConfig cc = new CommonConfigParser.CommonConfig();
        ResponseCommonConfig rr = new ResponseCommonConfig();
        try
        {
            cc = parseCommonConfig(DOMParser.parseFromUrl(url)
                    .getDocumentElement());
            if (cc.getParams() == null)
            {
                rr.error = mStrs.get(RESOURCE_ID_APP_NOT_AVAILABLE_ERROR);
            }
        }
        catch (ConnectionException e)
        {
            e.printStackTrace();
            rr.error = mStrs.get(RESOURCE_ID_APP_OFF_LINE_ERROR);
        }
        catch (ParserException e)
        {
            e.printStackTrace();
            rr.error = mStrs.get(RESOURCE_ID_APP_NOT_AVAILABLE_ERROR);
        }
        catch (NotFoundException e)
        {
            e.printStackTrace();
            rr.error = mStrs.get(RESOURCE_ID_APP_NOT_AVAILABLE_ERROR);
        }
        rr.config = cc;
        return rr;
    }

    /**
     * Override point for parsing the fetched document; the default parser also receives the device
     * id.
     */
    protected CommonConfigParser.CommonConfig parseCommonConfig(Element root)
            throws ConnectionException, ParserException, NotFoundException
    {
        return CommonConfigParser.parse2(root, getDeviceId_2());
    }

    /**
     * Applies the library config to the account server, then decides on location. Without geo use
     * it goes straight to setLibConfig; with geo use, location services must be on, and a real fix
     * is awaited unless the server is in test-geo mode. If the services are off, the chain stops
     * behind the settings dialog.
     */
    private void innerSetLibConfig(ResponseCommonConfig rLibConfig,
            final Step nextStep)
    {
        if (checkConfig(rLibConfig))
        {
            final AccountService server = getAccountServer();
            final AccountConfig accountConfig = new AccountConfig();
            accountConfig.setParams(rLibConfig.config.getParams());
            server.handleServerConfig(accountConfig);
            if (server.isUseGeoCoord()) {
                if (checkLocationServicesState()) {
                    if (server.isUseTestGeo()) {
                        setLibConfig(accountConfig, nextStep);
                    } else {
                        getLocation(new Step(new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                setLibConfig(accountConfig, nextStep);
                            }
                        }));
                    }
                }
            }
            else{
                setLibConfig(accountConfig, nextStep);
            }
        }
    }

    /**
     * Subclasses return true to require a location fix: the progress dialog then exits instead of
     * continuing without one.
     */
    protected boolean isBlockedByLocation()
    {
        return false;
    }

    /**
     * A null result makes handSetConfig skip the library config and go straight to custom data.
     */
    protected abstract AccountService getAccountServer();

    /**
     * Creates mStrs if needed and stores the text found through ResourcesManager for each resource
     * name.
     */
    private void readResources()
    {
        if (mStrs == null)
        {
            mStrs = new HashMap<String, String>();
        }
        mStrs.put(RESOURCE_ID_DIALOG_TITLE_ALERT, getString(mResourcesManager.getStringResource(
                RESOURCE_ID_DIALOG_TITLE_ALERT, -1)));
        mStrs.put(RESOURCE_ID_DIALOG_TITLE_ERROR, getString(mResourcesManager.getStringResource(
                RESOURCE_ID_DIALOG_TITLE_ERROR, -1)));
        mStrs.put(RESOURCE_ID_DIALOG_TITLE_INFO, getString(mResourcesManager.getStringResource(
                RESOURCE_ID_DIALOG_TITLE_INFO, -1)));
        mStrs.put(RESOURCE_ID_DIALOG_TITLE_INFO, getString(mResourcesManager.getStringResource(
                RESOURCE_ID_DIALOG_TITLE_INFO, -1)));
        mStrs.put(RESOURCE_ID_BUTTON_OK, getString(mResourcesManager.getStringResource(
                RESOURCE_ID_BUTTON_OK, -1)));
        mStrs.put(RESOURCE_ID_BUTTON_CANCEL, getString(mResourcesManager.getStringResource(
                RESOURCE_ID_BUTTON_CANCEL, -1)));
        mStrs.put(RESOURCE_ID_BUTTON_EXIT, getString(mResourcesManager.getStringResource(
                RESOURCE_ID_BUTTON_EXIT, -1)));
        mStrs.put(RESOURCE_ID_BUTTON_GET_IT_NOW, getString(mResourcesManager.getStringResource(
                RESOURCE_ID_BUTTON_GET_IT_NOW, -1)));
        mStrs.put(RESOURCE_ID_BUTTON_NO_THANKS, getString(mResourcesManager.getStringResource(
                RESOURCE_ID_BUTTON_NO_THANKS, -1)));
        mStrs.put(RESOURCE_ID_APP_OFF_LINE_ERROR, getString(mResourcesManager.getStringResource(
                RESOURCE_ID_APP_OFF_LINE_ERROR, -1)));
        mStrs.put(RESOURCE_ID_APP_NOT_AVAILABLE_ERROR, getString(mResourcesManager.getStringResource(
                RESOURCE_ID_APP_NOT_AVAILABLE_ERROR, -1)));
        mStrs.put(RESOURCE_ID_BUTTON_OPEN_LOCATION, getString(mResourcesManager.getStringResource(
                RESOURCE_ID_BUTTON_OPEN_LOCATION, -1)));
        mStrs.put(RESOURCE_ID_APP_LOCATION_NOT_OPEN, getString(mResourcesManager.getStringResource(
                RESOURCE_ID_APP_LOCATION_NOT_OPEN, -1)));
        mStrs.put(RESOURCE_ID_APP_GETTING_LOCATION, getString(mResourcesManager.getStringResource(
                RESOURCE_ID_APP_GETTING_LOCATION, -1)));
    }

    /**
     * Result of getConfig: a non-blank error marks a failure, and config holds the parsed params,
     * if any.
     */
    public static class ResponseCommonConfig
    {
        public String error;
        public CommonConfigParser.CommonConfig config;
    }

    /**
     * Result of getCustomData; only customData is read by setCustomData.
     */
    public static class ResponseCustomData
    {
        public String error;
        public BaseCustomData customData;
    }

    /**
     * Wraps the runnable that schedules the next step, with a flag that starts enabled. setConfig,
     * setLibConfig and setCustomData start the step only while the flag is set, so an override
     * that calls super can disable it and start the step itself. getLocation and checkSysAlert do
     * not check the flag.
     */
    public static class Step {

        private Runnable mCallBack;
        private boolean mIsEnableCallBack;

        public Step(Runnable callback){
            mCallBack = callback;
            mIsEnableCallBack = true;
        }

        public boolean isEnabledStep(){
            return mIsEnableCallBack;
        }

        public void enableSuperCallNextStep(){
            mIsEnableCallBack = true;
        }

        public void disableSuperCallNextStep(){
            mIsEnableCallBack = false;
        }

        /**
         * The bare runnable, as checkSysAlert hands it to a dialog; using it bypasses the enabled
         * flag.
         */
        public Runnable getStep(){
            return mCallBack;
        }

        public void startStep(){
            mCallBack.run();
        }
    }

}
