/*
 * Manages one application-wide skin through static state: the Application given to initSkinModule,
 * an optional SkinManagerBuilder, and lazily cached copies of the current skin and the on/off
 * flag. Settings live in two private SharedPreferences files. One holds the on/off flag and the
 * other holds the serialized current skin. Turning the module on or saving a skin leads to
 * initCurrentSkin, which checks the installed skin directory, optionally verifies its MD5, and
 * loads its drawables and colors through ResUtil and ColorUtil. The refreshViews methods then push
 * the change to an activity or a view tree. initSkinModule must run first, because every
 * preference lookup needs the stored Application.
 */
package com.garlavo.android.theme.skin;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;

import com.garlavo.android.theme.nlviews.tools.actions.NLActionRefresh;
import com.garlavo.android.theme.parser.SharedPreferencesParser;
import com.garlavo.android.theme.skin.bean.SkinInfo;
import com.garlavo.android.theme.skin.bean.SkinManagerBuilder;
import com.garlavo.android.theme.skin.exception.MD5NotMatchingException;
import com.garlavo.android.theme.skin.exception.SkinNotFoundException;
import com.garlavo.android.theme.skin.interfaces.SkinModuleActivitySupport;
import com.garlavo.android.theme.skin.interfaces.SkinModuleAppSupport;
import com.garlavo.android.theme.skin.util.ColorUtil;
import com.garlavo.android.theme.skin.util.ViewUtil;
import com.garlavo.android.theme.util.MD5Util;
import com.garlavo.android.theme.util.ResUtil;
import com.garlavo.android.theme.util.ThemeFileUtil;
import com.garlavo.android.theme.util.ThemeLog;

import java.io.File;

public class SkinManager {

	/**
	 * Set only by initSkinModule; while it is null, both preference getters return null.
	 */
	private static Application sApplication;
	private static final String S_SHAREPRE_NAME_OBJ_SAVER = "S_SHAREPRE_NAME_OBJ_SAVER";
	private static final String S_SHAREPRE_NAME_SKIN_MAIN = "S_SHAREPRE_NAME_SKIN_MAIN";
	private static final String S_SHAREPRE_KEY_SKIN_IF_USE = "IF_USE_SKIN";
	private static final String S_SKINMANAGER_TAG = "SkinManager";
	private static SkinManagerBuilder sSkinManagerBuilder;
	/**
	 * Boxed so that null can mean "not yet read from preferences"; isUseSkinModule fills it on the
	 * first successful read.
	 */
	private static Boolean sIsUseSkinModule;
	/**
	 * Lazy cache of the persisted skin; getCurrentSkin loads it and saveSkin replaces it.
	 */
	private static SkinInfo sCurrentSkin;

	public static void initSkinModule(Application application) {
		if (application == null || !(application instanceof SkinModuleAppSupport)) {
			throw new RuntimeException("Application must be a subclass of SkinModuleAppSupport!!!");
		}
		sApplication = application;
		log("Init Skin module with SkinManagerBuilder:" + "Application[" + application + "] SkinManagerBuilder["
				+ sSkinManagerBuilder + "]");
		log("isUseSkinModule:" + sIsUseSkinModule);
	}
	
	public static void initSkinModule(Application application, SkinManagerBuilder builder) {
		// The builder and its log flag are stored before the application is validated, so they
		// stay set even if the one-argument call throws.
		sSkinManagerBuilder = builder;
		if (null != sSkinManagerBuilder) {
			ThemeLog.setNeedLog(sSkinManagerBuilder.isNeedLog());
		}
		initSkinModule(application);
	}
	
	private static void log(String msg) {
		ThemeLog.i(S_SKINMANAGER_TAG, msg);
	}

	public static SkinManagerBuilder getSkinManagerBuilder() {
		return sSkinManagerBuilder;
	}

	/**
	 * return the full path of a resource in the installed skin
	 */
	public static String getResourceFullPath(String shortPath) {
		log("getResourceFullPath:" + shortPath);
		// Example: shortPath "drawable/a.png" gives the install directory, the platform separator,
		// then "drawable/a.png"; the result is null when no install directory can be resolved.
		File path = ThemeFileUtil.getSkinInstallStorage(sApplication);
		return path == null ? null : path + File.separator + shortPath;
	}

	public static SkinInfo getCurrentSkin() {
		// The persisted skin is read once. Without an Application this returns null and caches
		// nothing, so a call made after init still loads it.
		if (sCurrentSkin == null) {
			SharedPreferences sharePre = getObjSaverPreference();
			if (sharePre == null) {
				return null;
			}

			// Fills a fresh SkinInfo from the stored fields.
			sCurrentSkin = SharedPreferencesParser.parse(sharePre, newInstance());
		}
		log("getCurrentSkin:" + sCurrentSkin);
		return sCurrentSkin;
	}

	/**
	 * Clears the saved skin, printing and dropping the checked exceptions that saveSkin declares.
	 */
	private static void setCurrentNull() {
		log("setCurrentNull");
		try {
			saveSkin(null);
		} catch (SkinNotFoundException e) {
			e.printStackTrace();
		} catch (MD5NotMatchingException e) {
			e.printStackTrace();
		}
	}

	@Deprecated
	public static void saveSkin(SkinInfo skin) throws SkinNotFoundException, MD5NotMatchingException {
		log("saveSkin:" + skin);
		SharedPreferences sharePre = getObjSaverPreference();
		// Persists first and then updates the cache, so the stored and in-memory skin agree before
		// any resources are loaded.
		SharedPreferencesParser.saveObj(sharePre, skin);

		sCurrentSkin = skin;
		// A null skin drops loaded skin data. A non-null skin is loaded right away and may throw
		// if it is not installed or fails the MD5 check.
		if (sCurrentSkin == null) {
			ResUtil.cleanData();
		} else {
			initCurrentSkin();
		}
	}

	public static boolean isCurrentSkin(SkinInfo skin) {
		SkinInfo curSkin = getCurrentSkin();
		// Matches by id only; a null skin, no current skin, or a null id on either side gives
		// false.
		if (null != skin && null != curSkin) {
			String curSkinId = curSkin.getId();
			String skinId = skin.getId();
			if (null != curSkinId && null != skinId) {
				boolean result = curSkinId.equals(skinId);
				log("isCurrentSkin:" + result);
				return result;
			}
		}
		log("isCurrentSkin:false");
		return false;
	}

	public static boolean isUseSkinModule() {
		if (sIsUseSkinModule == null) {
			SharedPreferences sharePre = getSkinConfigPreference();
			// Without an Application this reports false but leaves the cache empty, so the stored
			// value is read once init has run.
			if (sharePre == null) {
				return false;
			}
			sIsUseSkinModule = sharePre.getBoolean(S_SHAREPRE_KEY_SKIN_IF_USE, false);
		}
		return sIsUseSkinModule;
	}

	public static boolean setUseSkinModule(boolean isUse) {
		boolean result = false;
		try {
			SharedPreferences sharePre = getSkinConfigPreference();
			if (sharePre != null) {
				SharedPreferences.Editor editor = sharePre.edit();
				editor.putBoolean(S_SHAREPRE_KEY_SKIN_IF_USE, isUse);
				// commit writes synchronously, so the flag is on disk before any resources are
				// touched.
				editor.commit();

				sIsUseSkinModule = isUse;

				// Turning the module on reloads the resource tables and the current skin; turning
				// it off discards skin data.
				if (sIsUseSkinModule) {
					ResUtil.initData();
					initCurrentSkin();
				} else {
					ResUtil.cleanData();
				}
				log("setUseSkinModule:" + isUse);
				result = true;
			}
		} catch (Exception e) {
			e.printStackTrace();
			log("setUseSkinModule:Function on error!");
		}
		return result;
	}

	/**
	 * check whether the skin has been downloaded
	 */
	public static boolean isDownloaded(SkinInfo skin) {
		// Only checks that the downloaded zip exists, not that it has been installed.
		File f = ThemeFileUtil.getSkinZipFile(sApplication, skin);
		boolean result = f != null && f.exists();
		log("isDownloaded:Skin[" + skin + "] is[" + result + "]");
		return result;
	}

	private static SharedPreferences getSharedPreferences(String shareName) {
		if (sApplication == null) {
			log("getSharedPreferences: NULL!");
			return null;
		} else {
			// MODE_PRIVATE keeps both preference files private to this app.
			SharedPreferences sharePre = sApplication.getSharedPreferences(shareName, Context.MODE_PRIVATE);
			log("getSharedPreferences:" + sharePre);
			return sharePre;
		}
	}

	private static SharedPreferences getSkinConfigPreference() {
		return getSharedPreferences(S_SHAREPRE_NAME_SKIN_MAIN);
	}

	private static SharedPreferences getObjSaverPreference() {
		return getSharedPreferences(S_SHAREPRE_NAME_OBJ_SAVER);
	}

	public static String getZipName(SkinInfo skin) {
		// Throws NullPointerException for a null skin; the zip name is derived from the skin's
		// download link.
		String link = skin.getLink();
		String result = ThemeFileUtil.getZipName(link);
		log("getZipName:Skin[" + skin + "] ZipName:[" + result + "]");
		return result;
	}

	private static SkinInfo newInstance() {
		return new SkinInfo();
	}

	public static boolean initCurrentSkin() throws SkinNotFoundException, MD5NotMatchingException {
		// Cached drawables are dropped first, even when no skin is current.
		ResUtil.clearDrawableCache();
		SkinInfo curSkin = getCurrentSkin();
		boolean result = false;
		// Having no current skin is not an error; the method simply returns false.
		if (null == curSkin) {
			log("initCurrentSkin:" + curSkin);
		} else {
			File skinPath = ThemeFileUtil.getSkinInstallStorage(sApplication);
			// An existing install directory is required; otherwise the current skin is reported
			// through SkinNotFoundException.
			if (skinPath == null || !skinPath.exists()) {
				log("initCurrentSkin:SkinNotFoundException");
				throw new SkinNotFoundException(curSkin);
			}

			// The resource set is reset only after the directory check, so a missing skin leaves
			// the previous set in place.
			ResUtil.resetResourceSet();

			// MD5 checking stays on unless the builder turns it off; with checking off, the skin
			// loads unverified.
			if (!isCheckMd5() || checkSkinMD5(curSkin)) {
				// Only the drawable subfolder of the install directory is scanned, and its files
				// are registered under the separator plus "drawable" prefix.
				ResUtil.uploadResources(new File(skinPath.getPath() + File.separator + "drawable"), File.separator
						+ "drawable");
				ColorUtil.initColors(sApplication, curSkin);
				log("initCurrentSkin: function OK");
				result = true;
			} else {
				log("initCurrentSkin:MD5NotMatchingException");
				throw new MD5NotMatchingException(curSkin);
			}
		}
		return result;
	}

	private static boolean isCheckMd5() {
		// Defaults to true when no builder was given, matching the builder's own default.
		boolean result = true;
		SkinManagerBuilder builder = getSkinManagerBuilder();
		if (null != builder) {
			result = builder.isCheckMd5();
			log("isCheckMd5:" + result);
		} else {
			log("isCheckMd5:" + result);
		}
		return result;
	}

	public static void refreshViews(Activity activity) {
		refreshViews(activity, true);
	}
	
	/**
	 * Activities that implement SkinModuleActivitySupport refresh themselves. Any other activity
	 * has its whole decor view tree walked instead.
	 */
	public static void refreshViews(Activity activity, boolean isNeedToSetOpenFlag) {
		if (null != activity) {
			if (activity instanceof SkinModuleActivitySupport) {
				if (isNeedToSetOpenFlag) {
					setFlagAllOpen(activity);
				}
				SkinModuleActivitySupport acc = (SkinModuleActivitySupport)activity;
				acc.refresh();
			} else {
				// The open flag, if requested, is then set by the view overload through the decor
				// view's context.
				View root = activity.getWindow().getDecorView();
				refreshViews(root, isNeedToSetOpenFlag);
			}
		}
	}

	public static void refreshViews(View rootView) {
		refreshViews(rootView, true);
	}
	
	public static void refreshViews(View rootView, boolean isNeedToSetOpenFlag) {
		log("refreshViews:rootView[" + rootView + "] isNeedToSetOpenFlag[" + isNeedToSetOpenFlag + "]");
		if (null != rootView) {
			if (isNeedToSetOpenFlag) {
				// Passes a Context; setFlagAllOpen acts on it only when that context is an
				// Activity.
				setFlagAllOpen(rootView.getContext());
			}
			// Visits the tree and calls refresh on each view; only views that implement
			// NLActionRefresh react.
			ViewUtil.everyView(rootView, new ViewUtil.EveryViewListener() {

				@Override
				public boolean actionIn(View view) {
					SkinManager.refresh(view);
					return true;
				}
			});
		}
	}

	/**
	 * Accepts a View or an Activity; for a View, its context must itself be an Activity. Any other
	 * object is ignored, as is an application that does not implement SkinModuleAppSupport.
	 */
	private static void setFlagAllOpen(Object obj) {
		log("setFlagAllOpen:" + obj);
		if (null != obj) {
			Activity activity = null;
			if (obj instanceof View) {
				View view = (View)obj;
				Context context = view.getContext();
				if (context instanceof Activity) {
					activity = (Activity)context;
				}
			} else if (obj instanceof Activity) {
				activity = (Activity)obj;
			}
			if (activity != null) {
				Application app = activity.getApplication();
				if (app instanceof SkinModuleAppSupport) {
					SkinModuleAppSupport supportApp = (SkinModuleAppSupport)app;
					supportApp.setAllRefreshFlagOpen();
				}
			}
		}
	}

	public static void refresh(View view) {
		log("refresh:" + view);
		if (view instanceof NLActionRefresh) {
			NLActionRefresh action = (NLActionRefresh)view;
			action.refresh();
		}
	}
	
	/**
	 * Returns false when the skin, its MD5, or an existing install directory is missing. Otherwise
	 * MD5Util compares the whole install directory against the skin's MD5.
	 */
	private static boolean checkSkinMD5(SkinInfo skin) {
		boolean result = false;
		if (null == skin) {
			log("checkSkinMD5:" + skin + "[" + result + "]");
		} else {
			String md5 = skin.getMd5();
			if (null == md5) {
				log("checkSkinMD5:" + skin + "[" + result + "]");
			} else {
				File skinPath = ThemeFileUtil.getSkinInstallStorage(sApplication);
				if (skinPath == null || !skinPath.exists() || !skinPath.isDirectory()) {
					log("checkSkinMD5:" + skin + "[" + result + "]");
				} else {
					result = MD5Util.checkFileMD5(skinPath, skin.getMd5());
					log("checkSkinMD5:" + skin + "[" + result + "]");
				}
			}
		}
		return result;
	}

	public static void deleteDownloadedSkin(SkinInfo skin) {
		log("deleteDownloadedSkin:" + skin);
		File skinZip = ThemeFileUtil.getSkinZipFile(sApplication, skin);
		if (skinZip == null) {
			return;
		}
		if (skinZip.exists()) {
			skinZip.delete();
		}
	}

	/**
	 * Removes the installed skin files and forgets the current skin; the downloaded zip is left
	 * alone.
	 */
	public static void deleteInstalledSkin() {
		File skinPath = ThemeFileUtil.getSkinInstallStorage(sApplication);
		log("deleteInstalledSkin:" + skinPath);
		if (skinPath != null && skinPath.exists()) {
			// Directory contents are removed through deleteAllInDir; a plain file is deleted
			// directly.
			if (skinPath.isDirectory()) {
				ThemeFileUtil.deleteAllInDir(skinPath);
			} else {
				skinPath.delete();
			}
		}
		setCurrentNull();
	}

}
