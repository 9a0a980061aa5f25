/*
 * Stores the score-display flag, selected team id and highlights type in one private preferences
 * file, and sends a broadcast when the score flag or the current team changes. All access goes
 * through getSharedPreferences, which gives null for a null context, so each method falls back to
 * a default then. The score flag and highlights type are cached in static fields after their first
 * read or write.
 */
package com.garlavo.ahl.library.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;

import com.garlavo.ahl.K;
import com.garlavo.android.common.application.extra.Extras;
import com.garlavo.android.common.connection.HttpDataService;
import com.garlavo.android.common.connection.exception.ConnectionException;
import com.garlavo.android.common.connection.exception.NotFoundException;
import com.garlavo.android.common.util.StringUtil;
import com.garlavo.android.framework.application.config.ConfigManager;

public class SettingsUtil {
	private static final String KEY_DISPLAY_SCORES = "displays_cores";
	/**
	 * Null means not loaded yet; once set, reads never consult the preferences file again.
	 */
	private static Boolean sIsDisplayScore;

	public static void notifyCurrentTeamChanged(Context context) {
		if (context != null) {
			context.sendBroadcast(new Intent(Extras.key(K.BROADCAST.ACTION_CURRENT_TEAM_CHANGED)));
		}
	}

	/**
	 * Commits synchronously, then updates the cache, then broadcasts, so a receiver that calls
	 * isDisplayScores already sees the new value. With a null context nothing is saved, cached or
	 * sent.
	 */
	public static void saveDisplayScore(Context context, boolean isDisplay) {
		SharedPreferences saver = getSharedPreferences(context);
		if (saver != null) {
			SharedPreferences.Editor editor = saver.edit();
			editor.putBoolean(KEY_DISPLAY_SCORES, isDisplay);
			editor.commit();
			sIsDisplayScore = isDisplay;
			sendBroadcast(context);
		}
	}

	private static void sendBroadcast(Context context) {
		context.sendBroadcast(new Intent(Extras.key(K.BROADCAST.ACTION_SCORE_CHANGED)));
	}

	/**
	 * With no cache and no context the answer is false and is not cached, while a missing key in
	 * the file means true, so the first call with a context on a fresh install caches true.
	 */
	public static boolean isDisplayScores(Context context) {
		if (sIsDisplayScore != null) {
			return sIsDisplayScore;
		}
		SharedPreferences saver = getSharedPreferences(context);
		if (saver == null) {
			return false;
		}
		sIsDisplayScore = saver.getBoolean(KEY_DISPLAY_SCORES, true);
		return sIsDisplayScore;
	}

	private final static String KEY_SHARE_SAVER_KEY_SELECTED_TEAM = "CurrentSelectedTeamId";

	/**
	 * 保存用户选中的team
	 */
	public static void saveSelectedTeamId(Context context, String currentId) {
		SharedPreferences saver = getSharedPreferences(context);
		if (saver != null) {
			SharedPreferences.Editor editor = saver.edit();
			editor.putString(KEY_SHARE_SAVER_KEY_SELECTED_TEAM, currentId);
			editor.commit();
		}
	}

	/**
	 * Returns null without a context but an empty string when no id was saved, so callers must
	 * handle both.
	 */
	public static String getSelectedTeamIdFromSaver(Context context) {
		SharedPreferences saver = getSharedPreferences(context);
		if (saver == null) {
			return null;
		}
		return saver.getString(KEY_SHARE_SAVER_KEY_SELECTED_TEAM, "");
	}

	/**
	 * Boolean.valueOf never throws and is true only for "true" in any letter case, so a missing or
	 * different value gives false.
	 */
	public static boolean isUseByPass() {
		boolean result = false;
		String v = ConfigManager.getValue("isByPassBlock");
		if (v != null) {
			try {
				result = Boolean.valueOf(v);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return result;
	}

	/**
	 * When enabled and a URL is configured, requests that URL and ignores the returned data;
	 * connection and not-found errors are only printed.
	 */
	public static void blockBypass() {
		if (isUseByPass()) {
			String url = ConfigManager.getValue("testCycleGeo");
			if (url != null) {
				try {
					HttpDataService.getRemoteData(url);
				} catch (ConnectionException e) {
					e.printStackTrace();
				} catch (NotFoundException e) {
					e.printStackTrace();
				}
			}
		}
	}

	private static final String KEY_SHARE_SAVER_NAME = "CurrentSelectedTeamSaverName";
	private static final String KEY_SHARE_SAVER_KEY_HIGH_LIGHTS_TYPE = "KEY_SHARE_SAVER_KEY_HIGH_LIGHTS_TYPE";

	private static SharedPreferences getSharedPreferences(Context context) {
		return context == null ? null : context.getSharedPreferences(KEY_SHARE_SAVER_NAME, Context.MODE_PRIVATE);
	}

	private static Integer sHighLightsType;

	/**
	 * The cache is set before writing, so the in-memory value changes even when a null context
	 * prevents saving.
	 */
	public static void setHighLightsType(Context context, int type) {
		sHighLightsType = type;
		SharedPreferences saver = getSharedPreferences(context);
		if (saver != null) {
			SharedPreferences.Editor editor = saver.edit();
			editor.putInt(KEY_SHARE_SAVER_KEY_HIGH_LIGHTS_TYPE, type);
			editor.commit();
		}
	}

	/**
	 * Defaults to 0; a null-context result is not cached, so a later call with a context still
	 * reads the file.
	 */
	public static int getHighLightsType(Context context) {
		if (sHighLightsType == null) {
			SharedPreferences saver = getSharedPreferences(context);
			if (saver == null) {
				return 0;
			}
			sHighLightsType = saver.getInt(KEY_SHARE_SAVER_KEY_HIGH_LIGHTS_TYPE, 0);
		}
		return sHighLightsType;
	}

	/**
	 * Ignores a null activity or blank URL; any failure, such as no app able to view the URI, is
	 * swallowed.
	 */
	public static void openLink(Activity activity, String url) {
		if (activity != null && !StringUtil.isBlankSpace(url)) {
			try {
				Uri uri = Uri.parse(url);
				Intent intent = new Intent(Intent.ACTION_VIEW, uri);
				activity.startActivity(intent);
			} catch (Exception e) {
			}
		}
	}

}
