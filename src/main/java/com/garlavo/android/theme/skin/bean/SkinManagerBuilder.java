/*
 * Mutable settings passed to SkinManager.initSkinModule. SkinManager reads the log flag once at
 * init and the MD5 flag on every skin load.
 */
package com.garlavo.android.theme.skin.bean;

import java.io.File;

public class SkinManagerBuilder {

	private boolean isNeedLog;

	/**
	 * On by default, so skins are verified unless a caller opts out.
	 */
	private boolean isCheckMd5 = true;
	
	private File mDownloadPath;
	
	private File mInstallPath;

	public boolean isNeedLog() {
		return isNeedLog;
	}

	public void setNeedLog(boolean isNeedLog) {
		this.isNeedLog = isNeedLog;
	}

	public boolean isCheckMd5() {
		return isCheckMd5;
	}

	public void setCheckMd5(boolean isCheckMd5) {
		this.isCheckMd5 = isCheckMd5;
	}

	public File getDownloadPath() {
		return mDownloadPath;
	}

	public void setDownloadPath(File downloadPath) {
		mDownloadPath = downloadPath;
	}

	public File getInstallPath() {
		return mInstallPath;
	}

	public void setInstallPath(File installPath) {
		mInstallPath = installPath;
	}
	
	@Override
	public String toString() {
		// The bracketed values are concatenated with no separators between them.
		String s = "";
		s += "isNeedLog[" + isNeedLog + "]";
		s += "isCheckMd5[" + isCheckMd5 + "]";
		s += "mDownloadPath[" + mDownloadPath + "]";
		s += "mInstallPath[" + mInstallPath + "]";
		return s;
	}

}
