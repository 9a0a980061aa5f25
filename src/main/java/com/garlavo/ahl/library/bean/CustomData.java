/*
 * Holds the app-wide data shared across screens: the team and game lists, the selected team id,
 * and the AppConfig sections copied in from a loaded configuration. The instance in use is the one
 * BaseCustomData keeps as current, reached through getCurrentInstance with a cast. The team id is
 * read lazily from saved settings on first access. Setting it updates the cache, persists it and
 * calls SettingsUtil.notifyCurrentTeamChanged, in that order.
 */
package com.garlavo.ahl.library.bean;

import android.content.Context;

import com.garlavo.ahl.library.bean.appconfig.AppConfig;
import com.garlavo.ahl.library.bean.appconfig.AppConfig_App;
import com.garlavo.ahl.library.bean.appconfig.AppConfig_AppURL;
import com.garlavo.ahl.library.bean.appconfig.AppConfig_ExternalURL;
import com.garlavo.ahl.library.bean.appconfig.AppConfig_Geo;
import com.garlavo.ahl.library.bean.appconfig.AppConfig_Messages;
import com.garlavo.ahl.library.bean.appconfig.AppConfig_PollInterval;
import com.garlavo.ahl.library.bean.appconfig.AppConfig_Qos;
import com.garlavo.ahl.library.bean.dl.Team;
import com.garlavo.ahl.library.bean.game.Game;
import com.garlavo.ahl.library.interfaces.ActionBarSupport;
import com.garlavo.ahl.library.util.SettingsUtil;
import com.garlavo.android.framework.application.BaseCustomData;

import java.io.Serializable;

/**
 * AHL项目的全局数据（配置、球队、比赛等）
 *
 */
public class CustomData extends BaseCustomData implements Serializable, ActionBarSupport {
    private static final long serialVersionUID = 3870468285897793327L;
    /**
     * The teams and games setters store the caller's arrays directly, and the getters return those
     * same references.
     */
    private Team[] teams;
    private AppConfig_AppURL appURL;
    /**
     * Cache of the selected team id; null means it has not yet been loaded from settings.
     */
    private String currentTeamId;
    private AppConfig_Geo geo;
    private AppConfig_Messages messages;
    private AppConfig_PollInterval pollInterval;
    private AppConfig_App app;
    private AppConfig_ExternalURL externalURL;
    private AppConfig_Qos qos;


    private Game[] games;

    public CustomData() {
    }

    /**
     * Casts whatever BaseCustomData holds as current, so this throws ClassCastException if that
     * instance is some other subclass.
     */
    public static CustomData getCurrentInstance() {
        return (CustomData) BaseCustomData.getCurrentInstance();
    }

    public Team[] getTeams() {
        return teams;
    }

    public void setTeams(Team[] teams) {
        this.teams = teams;
    }

    public AppConfig_AppURL getAppURL() {
        return appURL;
    }

    public String getCurrentTeamId(Context context) {
        // Only a null field triggers the settings read, so after the first call the cached value
        // wins; if settings also return null, the next call reads them again.
        if (currentTeamId == null) {
            currentTeamId = SettingsUtil.getSelectedTeamIdFromSaver(context);
        }
        return currentTeamId;
    }

    /**
     * The field is updated before the notification, so listeners that call getCurrentTeamId see
     * the new id without another settings read.
     */
    public void setCurrentTeamId(Context context, String currentTeamId) {
        this.currentTeamId = currentTeamId;
        SettingsUtil.saveSelectedTeamId(context, currentTeamId);
        SettingsUtil.notifyCurrentTeamChanged(context);
    }

    public void setAppURL(AppConfig_AppURL appURL) {
        this.appURL = appURL;
    }

    public AppConfig_Geo getGeo() {
        return geo;
    }

    public void setGeo(AppConfig_Geo geo) {
        this.geo = geo;
    }

    public AppConfig_Messages getMessages() {
        return messages;
    }

    public void setMessages(AppConfig_Messages messages) {
        this.messages = messages;
    }

    public AppConfig_PollInterval getPollInterval() {
        return pollInterval;
    }

    public void setPollInterval(AppConfig_PollInterval pollInterval) {
        this.pollInterval = pollInterval;
    }

    public AppConfig_App getApp() {
        return app;
    }

    public void setApp(AppConfig_App app) {
        this.app = app;
    }

    public AppConfig_ExternalURL getExternalURL() {
        return externalURL;
    }

    public void setExternalURL(AppConfig_ExternalURL externalURL) {
        this.externalURL = externalURL;
    }

    public AppConfig_Qos getQos() {
        return qos;
    }

    public void setQos(AppConfig_Qos qos) {
        this.qos = qos;
    }


    /**
     * A null config leaves everything as it was; otherwise all seven config sections are
     * overwritten, with nulls where the config lacks them, while teams, games and the team id stay
     * untouched.
     */
    public void copyFromConfig(AppConfig config) {
        if (config != null) {
            setQos(config.getQos());
            setApp(config.getApp());
            setAppURL(config.getAppURL());
            setExternalURL(config.getExternalURL());
            setGeo(config.getGeo());
            setMessages(config.getMessages());
            setPollInterval(config.getPollInterval());
        }
    }

    public Game[] getGames() {
        return games;
    }

    public void setGames(Context context, Game[] games) {
        this.games = games;
    }
}
