/*
 * Finds team logo URLs from the "teamLogoUrl" config entry, maps team abbreviations to color
 * resources by name, and resolves the current team from the CustomData singleton. getTeamTagName
 * builds on getCurrentTeam, which in turn builds on getCurrentTeamId.
 */
package com.garlavo.ahl.library.util;

import android.app.Activity;
import android.content.Context;
import android.widget.ImageView;

import com.garlavo.ahl.library.base.BaseActivity;
import com.garlavo.ahl.library.bean.CustomData;
import com.garlavo.ahl.library.bean.dl.Team;
import com.garlavo.ahl.library.interfaces.SupportSellected;
import com.garlavo.android.common.util.StringUtil;
import com.garlavo.android.framework.application.config.ConfigManager;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Locale;

public class TeamUtil {
	/**
	 * 根据简称加载球队标志，如果没有配置该team的url则不加载任何图片
	 */
	public static void loadTeamLogoByAbbr(BaseActivity baseActivity, SupportSellected teamAbbrSupport, ImageView imageView) {
		// Skips loading when no URL is found; the String overload below fetches without that
		// check.
		String url = getTeamLogoUrl(teamAbbrSupport);
		if (!StringUtil.isBlankSpace(url)) {
			baseActivity.fetchThemedImage(url, imageView);
		}
	}

	/**
	 * Null for a null support object or an empty id; otherwise the id is passed to ConfigManager
	 * under the name teamId.
	 */
	public static String getTeamLogoUrl(SupportSellected teamAbbrSupport) {
		String url = null;
		if (teamAbbrSupport != null) {
			String teamId = teamAbbrSupport.getId();
			if (teamId != null && teamId.length() > 0) {
				url = ConfigManager.getValue(
						"teamLogoUrl",
						null, new String[][]{{"teamId",
								teamId}});
			}
		}
		return url;
	}

	/**
	 * Only a null id is rejected; an empty id still goes to the config lookup, and baseActivity
	 * must be non-null.
	 */
	public static void loadTeamLogoByAbbr(BaseActivity baseActivity, String teamId, ImageView imageView) {
		if (teamId != null) {
			String url = ConfigManager.getValue(
					"teamLogoUrl",
					null, new String[][] { { "teamId", teamId }, });
			baseActivity.fetchThemedImage(url, imageView);
		}
	}

	private static final String TEAM_COLOR_PREFIX = "team_";

	/**
	 * 根据球队简称，获取颜色配置，如果没有则返回默认白色
	 */
	public static int getTeamColorByAbbr(Activity activity, String teamAbbr) {
		// Returns a resource id, not a color value: "TOR" becomes the name "team_tor" in the app
		// package, and a missing resource gives android.R.color.white. Locale.US keeps lowercasing
		// independent of the device language; a null abbreviation yields the name "team_null".
		String packageName = activity.getPackageName();

		String key = TEAM_COLOR_PREFIX;
		if (teamAbbr != null) {
			teamAbbr = teamAbbr.toLowerCase(Locale.US);
		}
		key = key + teamAbbr;
		int id = activity.getResources().getIdentifier(key, "color",
				packageName);
		if (id == 0) {
			id = android.R.color.white;
		}
		return id;
	}

	public static String getCurrentTeamId(Context context) {
		CustomData customData = CustomData.getCurrentInstance();
		return customData == null ? null : customData.getCurrentTeamId(context);
	}

	public static Team getCurrentTeam(Context context) {
		String id = getCurrentTeamId(context);
		// Blank or whitespace-only ids count as no current team.
		if (id == null || id.trim().equalsIgnoreCase("")) {
			return null;
		}
		CustomData customData = CustomData.getCurrentInstance();
		if (customData == null) {
			return null;
		}
		Team[] teams = customData.getTeams();
		if (teams != null && teams.length > 0) {
			// Linear scan that skips null entries; the id match is case-sensitive.
			for (Team team : teams) {
				if (team == null) {
					continue;
				}
				if (id.equals(team.getId())) {
					return team;
				}
			}
		}
		return null;
	}

	public static String getTeamTagName(Context context) {
		String tagName = "";
		Team currentTeam = getCurrentTeam(context);
		if (currentTeam == null) {
			return tagName;
		}
		tagName = currentTeam.getName();
		// A missing team or a blank name both give an empty string.
		if (tagName == null || tagName.trim().equalsIgnoreCase("")) {
			return "";
		}
		// URL-encodes as UTF-8, e.g. "St. John's" becomes "St.+John%27s"; if encoding failed, the
		// raw name would be returned.
		try {
			tagName = URLEncoder.encode(tagName, "utf-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return tagName;
	}
}
