/*
 * Sets up the Chromecast library and describes videos for casting. setChromeCastConfig copies cast
 * settings from ConfigManager into the default SharedPreferences, and initChromeCaste reads them
 * back to build an NLCastConfiguration. That setup also registers a global-data provider that
 * supplies the logged-in username and two HTTP cookies. builderCastProvider turns an
 * AHLVideoResuest into an NLCastProvider carrying game or program metadata, a session-poll flag,
 * PPT parameters with an optional uao entry, and tracking parameters flattened to strings. A
 * single instance is created when the class loads and is reached through getChromeCastManager.
 */
package com.garlavo.ahl.library.manager;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.garlavo.ahl.R;
import com.garlavo.ahl.library.account.AHLAccountService;
import com.garlavo.ahl.library.bean.game.Game;
import com.garlavo.ahl.library.bean.highlights.Program;
import com.garlavo.ahl.library.player.AHLVideoResuest;
import com.garlavo.ahl.library.player.PublishPointSupport;
import com.garlavo.ahl.library.util.TrackingUtil;
import com.garlavo.ahl.phone.activity.MainActivity;
import com.garlavo.android.account.projects.base.AccountService;
import com.garlavo.android.chromecast.NLCast;
import com.garlavo.android.chromecast.NLCastConfiguration;
import com.garlavo.android.chromecast.provider.NLCastGame;
import com.garlavo.android.chromecast.provider.NLCastGlobalData;
import com.garlavo.android.chromecast.provider.NLCastProgram;
import com.garlavo.android.chromecast.provider.NLCastProvider;
import com.garlavo.android.chromecast.provider.NLGlobalDataProvider;
import com.garlavo.android.common.connection.HttpDataService;
import com.garlavo.android.common.util.ParseUtil;
import com.garlavo.android.framework.application.config.ConfigManager;
import com.garlavo.android.tracking.core.param.media.NLTrackingMediaParams;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.cookie.Cookie;

public class ChromeCastManager {

    private static final String APP_ID="YOUR_CAST_APP_ID";
    /**
     * Created eagerly when the class loads, and the constructor is private, so
     * getChromeCastManager returns this same object on every call.
     */
    private static ChromeCastManager chromeCastManager = new ChromeCastManager();

    private ChromeCastManager() {
    }

    public static ChromeCastManager getChromeCastManager() {
        return chromeCastManager;
    }

    public static final String NLPARAMS_KEY_CAST_APPID = "appId";
    /**
     * ConfigManager keys read by setChromeCastConfig; their values go through
     * ParseUtil.parseBoolean before being stored.
     */
    public static final String NLPARAMS_KEY_CAST_SUPPORT_QUEUE = "enablePlayList";
    public static final String NLPARAMS_KEY_CAST_CC = "enableCastCC";

    /**
     * Preference keys written by setChromeCastConfig and read back by initChromeCaste, so both
     * methods must use these same strings.
     */
    public static final String SHARE_PREFERENCES_CAST_APP_ID = "com.garlavo.android.espn.share.preferences.SHARE_PREFERENCES_CAST_APP_ID";
    public static final String SHARE_PREFERENCES_CAST_ISUSECHROMECAST = "com.garlavo.android.espn.share.preferences.SHARE_PREFERENCES_CAST_ISUSECHROMECAST";
    public static final String SHARE_PREFERENCES_CAST_SUPPORTQUEUE = "com.garlavo.android.espn.share.preferences.SHARE_PREFERENCES_CAST_SUPPORTQUEUE";
    public static final String SHARE_PREFERENCES_CAST_ISDEBUG = "com.garlavo.android.nfl.espn.preferences.SHARE_PREFERENCES_CAST_ISDEBUG";
    public static final String SHARE_PREFERENCES_CAST_ISENABLECC = "com.garlavo.android.nfl.espn.preferences.SHARE_PREFERENCES_CAST_ISEBABLE_CC";



    /**
     * ConfigManager key whose value is the cast app id; an empty value makes setChromeCastConfig
     * store casting as disabled.
     */
    public static final String NLID_SERVICE_CHROMECAST = "chromecast";
    /**
     * ConfigManager key whose value, when non-empty, is added to the PPT parameters under KEY_UAO.
     */
    public static final String NLID_SERVICE_CHROMECASTUAO = "chromecastuao";

    /**
     * Inserted between the two parts of a program image name by getImgUrl.
     */
    public static final String DEVICE_TYPE_PHONE = "android";
    public static final String DEVICE_TYPE_TABLET = "androidtab";

    public static final String KEY_UAO = "uao";


    /**
     * Reads the values stored by setChromeCastConfig and initialises the cast manager with them;
     * if nothing was stored yet, the fallback branch applies.
     */
    public void initChromeCaste(Context context) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        String appid = sharedPreferences.getString(SHARE_PREFERENCES_CAST_APP_ID, null);
        boolean isSupportMuitEpisode = sharedPreferences.getBoolean(SHARE_PREFERENCES_CAST_SUPPORTQUEUE, false);
        boolean isUseChromecast = sharedPreferences.getBoolean(SHARE_PREFERENCES_CAST_ISUSECHROMECAST, false);
        sharedPreferences.getBoolean(SHARE_PREFERENCES_CAST_ISDEBUG, false);
        boolean isEnableCC = sharedPreferences.getBoolean(SHARE_PREFERENCES_CAST_ISENABLECC, false);
        // With no stored app id, the stored flags are ignored: the manager gets a null app id with
        // casting enabled and both playlist and captions turned off.
        if (!TextUtils.isEmpty(appid)) {
            initCastManager(context, appid, isUseChromecast, isSupportMuitEpisode, isEnableCC);
        } else {
            initCastManager(context, null, true, false, false);
        }
    }


    /**
     * Builds the library configuration from the arguments plus fixed values: volume control on, a
     * notification icon, MainActivity as the controller's parent and a showcase overlay colour.
     */
    private void initCastManager(Context application, String appID, boolean enable, boolean enablePlaylist, boolean enableCC) {
        NLCastConfiguration.Builder builder = new NLCastConfiguration.Builder(appID);
        builder.setNotificationSmallIcon(R.drawable.ic_stat_action_notification);
        builder.setEnablePlaylist(enablePlaylist);
        builder.setEnableVolumeControl(true);
        builder.setEnableChromeCast(enable);
        builder.setVideoControllerParentActivity(MainActivity.class);
        builder.setEnableCaptionsPreference(enableCC);
        builder.setShowcaseOverlayColorResId(R.color.colorPrimaryDark);
        // The global-data provider is registered only after init, on the same manager returned by
        // NLCast.getManager().
        NLCast.getManager().init(application, builder.build());
        NLCast.getManager().setGlobalDataProvider(mNLGlobalDataProvider);
    }

    /**
     * Called by the cast library to get session data. It builds a new object on each call, so the
     * cookie values reflect HttpDataService at that moment. The username is set only when the
     * account is logged in and has a non-null login result.
     */
    NLGlobalDataProvider mNLGlobalDataProvider = new NLGlobalDataProvider() {
        @Override
        public NLCastGlobalData getGlobalData() {
            NLCastGlobalData globalData = new NLCastGlobalData();
            if (AHLAccountService.getInstance().isAccountLogin() && AHLAccountService.getInstance().getLoginResult() != null) {
                globalData.setUsername(AHLAccountService.getInstance().getLoginResult().getUserName());
            }
            globalData.setNldc(getNldc());
            globalData.setJsessionid(getJESSIONID());
            return globalData;
        }
    };

    /**
     * Returns the value of the first cookie named X-NL-DC, or null when the cookie list is null,
     * empty or has no such cookie.
     */
    private String getNldc() {
        List<Cookie> cookies = HttpDataService.getCookies();
        if (cookies != null && !cookies.isEmpty()) {
            for (Cookie cookie : cookies) {
                if (TextUtils.equals(cookie.getName(), "X-NL-DC")) {
                    return cookie.getValue();
                }
            }
        }
        return null;
    }

    /**
     * Same lookup as getNldc, but for the JSESSIONID cookie.
     */
    private String getJESSIONID() {
        List<Cookie> cookies = HttpDataService.getCookies();
        if (cookies != null && !cookies.isEmpty()) {
            for (Cookie cookie : cookies) {
                if (TextUtils.equals(cookie.getName(), "JSESSIONID")) {
                    return cookie.getValue();
                }
            }
        }
        return null;
    }


    /**
     * Stores the current ConfigManager cast settings so that a later initChromeCaste call can use
     * them.
     */
    public void setChromeCastConfig(Context mContext) {

        //get config form config manger
        String appid = ConfigManager.getValue(NLID_SERVICE_CHROMECAST);
        // Casting counts as enabled exactly when an app id is configured; for example, a missing
        // or empty value stores false together with that empty app id.
        boolean isUserChromecast = !TextUtils.isEmpty(appid);
        boolean isSupportMutSelect = ParseUtil.parseBoolean(ConfigManager.getValue(NLPARAMS_KEY_CAST_SUPPORT_QUEUE));
        boolean isEnableCC = ParseUtil.parseBoolean(ConfigManager.getValue(NLPARAMS_KEY_CAST_CC));
        SharedPreferences share = PreferenceManager.getDefaultSharedPreferences(mContext);
        if (share != null) {
            SharedPreferences.Editor edit = share.edit();
            edit.putString(SHARE_PREFERENCES_CAST_APP_ID, appid);
            edit.putBoolean(SHARE_PREFERENCES_CAST_ISUSECHROMECAST, isUserChromecast);
            edit.putBoolean(SHARE_PREFERENCES_CAST_SUPPORTQUEUE, isSupportMutSelect);
            edit.putBoolean(SHARE_PREFERENCES_CAST_ISENABLECC, isEnableCC);
            edit.apply();
        }
    }

    /**
     * Returns null for a null request; otherwise the request type picks the game branch, the
     * program branch or a bare provider keyed by publish point id.
     */
    public NLCastProvider builderCastProvider(final AHLVideoResuest videoReuqest, final Context mContext) {
        if (videoReuqest == null) {
            return null;
        }
        NLCastProvider provider;
        PublishPointSupport support = videoReuqest.getSupport();
        Game game = null;
        Program program = null;
        if (videoReuqest.getType() == PublishPointSupport.TYPE.GAME) {
            NLCastGame nlCastGame = new NLCastGame();
            if (support != null) {
                // In the game branch, a non-null support must be a Game, since the cast throws
                // otherwise.
                game = (Game) support;
                nlCastGame.setAwayTeamId(support.getGameAwayTeamId());
                nlCastGame.setHomeTeamId(support.getGameHomeTeamId());
                // game state: 1 live, 2 dvr, 3 archive, 0 unknown
                if ("live".equals(support.getPublishPointGtType())) {
                    nlCastGame.setGameState(1);
                } else if ("dvr".equals(support.getPublishPointGtType())) {
                    nlCastGame.setGameState(2);
                } else if ("archive".equals(support.getPublishPointGtType())) {
                    nlCastGame.setGameState(3);
                } else {
                    nlCastGame.setGameState(0);
                }
            }
            nlCastGame.setGame(true);
            nlCastGame.setAwayTeamName(videoReuqest.getAwayTeamName());
            nlCastGame.setHomeTeamName(videoReuqest.getHomeTeamName());
            // The provider comes from the game object built above, and the fields set afterwards
            // are added to that provider.
            provider = nlCastGame.toCastProvider();
            provider.setContentId(videoReuqest.getGameID());
            if (game != null) {
                // Logos and the GMT time come only from the Game support; without it, only the
                // team names and content id are set.
                provider.setAwayTeamLogo(getTeamLogo(game.getGameAwayTeamId()));
                provider.setHomeTeamLogo(getTeamLogo(game.getGameHomeTeamId()));
                provider.setDateTimeGMT(game.getDateTimeGMT());
            }
        } else if (videoReuqest.getType() == PublishPointSupport.TYPE.PROGRAM) {
            NLCastProgram nlCastPrgram = new NLCastProgram();
            if (support != null) {
                // In the program branch, a non-null support must be a Program for this cast to
                // succeed.
                program = (Program) support;
                // live state: 1 live, 2 dvr, 0 unknown
                if ("live".equals(support.getPublishPointGtType())) {
                    nlCastPrgram.setLiveState(1);
                } else if ("dvr".equals(support.getPublishPointGtType())) {
                    nlCastPrgram.setLiveState(2);
                } else {
                    nlCastPrgram.setLiveState(0);
                }
            }
            nlCastPrgram.setDescription(videoReuqest.getVideoDescription());
            provider = nlCastPrgram.toCastProvider();
            provider.setContentId(videoReuqest.getProgramID());
            if (program != null) {
                provider.setName(program.getName());
                // The image is resolved through getImgUrl, so the program image name must contain
                // an underscore.
                provider.setImage(getImgUrl(mContext, program.getImage()));
                provider.setDateTimeGMT(program.getReleaseDate());
            }
        } else {
            // Any other type dereferences support directly, so this branch needs a non-null
            // support whose publish point id becomes the content id.
            provider = new NLCastProvider();
            provider.setContentId(support.getPublishPointId());
        }
        // The login check uses AccountService, not the AHLAccountService used for the username in
        // global data.
        provider.setSessionpoll(AccountService.getInstance().isLogin());
        if (videoReuqest.getPpt() != null) {
            Map<String, String> pptParams = videoReuqest.getPpt().getDefaultParams();
            // The uao entry is added to the map returned by getDefaultParams before that map is
            // handed to the provider.
            addPPTParamsUao(pptParams);
            provider.setPptParams(pptParams);
        }
        // Tracking parameters are built once for the null check and again for the map. Every value
        // is converted with toString, so each value must be non-null.
        if (setRequestByGame(videoReuqest.getVideoUrl(), videoReuqest) != null) {
            Map<String, Object> map = setRequestByGame(videoReuqest.getVideoUrl(), videoReuqest).toMap();
            Map<String, String> mapResult = new HashMap<>();
            for(Map.Entry<String, Object> objectEntry:map.entrySet()){
                mapResult.put(objectEntry.getKey(),objectEntry.getValue().toString())  ;
            }
            provider.setTrackingParams(mapResult);
        }
        return provider;
    }


    /**
     * Adds the configured uao value only when it is non-empty and the map exists; an existing uao
     * entry is overwritten.
     */
    private void addPPTParamsUao(Map<String, String> pptParams) {
        String uaoKeyValue = ConfigManager.getValue(NLID_SERVICE_CHROMECASTUAO);
        if (!TextUtils.isEmpty(uaoKeyValue) && pptParams != null) {
            pptParams.put(KEY_UAO, uaoKeyValue);
        }
    }

    /**
     * Splits the name on underscores and inserts the device type after the first part; for
     * example, "abc_123" becomes "abc_android_123" and "a_b_c" becomes "a_android_b". A name
     * without an underscore throws ArrayIndexOutOfBoundsException. The result replaces imgName in
     * the programImgUrl template.
     */
    private String getImgUrl(Context mContext, String source) {
        String[] programId = source.split("_");
        String item = programId[0] + "_" + DEVICE_TYPE_PHONE + "_" + programId[1];
        return ConfigManager.getValue("programImgUrl", null, new String[][]{{"imgName", item}});
    }

    private String getTeamLogo(String teamId) {
        // A null team id yields an empty string instead of a template lookup; otherwise teamId is
        // substituted into the teamLogoUrl template.
        String s = teamId == null ? "" : ConfigManager.getValue("teamLogoUrl", null, new String[][]{{"teamId", teamId}});
        return s;
    }


    /**
     * Live requests pass the video URL to TrackingUtil; other requests use the overload without
     * it.
     */
    private NLTrackingMediaParams setRequestByGame(String videoUrl, AHLVideoResuest videoResuest) {
        NLTrackingMediaParams nlTrackingMediaParams = null;
        if (videoResuest.isVideoLive()) {
            nlTrackingMediaParams = TrackingUtil.newTrackingMediaParams(videoResuest, videoUrl);
        } else {
            nlTrackingMediaParams = TrackingUtil.newTrackingMediaParams(videoResuest);
        }
        return nlTrackingMediaParams;
    }

    public void disConnect() {
        // Ends the current cast session through the shared NLCast manager.
        NLCast.getManager().disconnect();

    }
}
