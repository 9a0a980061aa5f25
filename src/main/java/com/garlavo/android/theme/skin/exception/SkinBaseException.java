/*
 * Checked base exception for skin failures that carries an optional SkinInfo and error text, both
 * settable after construction; a constructor leaves whichever argument it does not take as null.
 */
package com.garlavo.android.theme.skin.exception;

import com.garlavo.android.theme.skin.bean.SkinInfo;

/**
 *           Skin的异常基类
 *
 */
public class SkinBaseException extends Exception{
	private static final long serialVersionUID = 1L;
	protected SkinInfo mSkin;
	/**
	 * Kept apart from the Throwable message: no constructor passes it to super, so getMessage()
	 * does not return it.
	 */
	protected String mError;
	public SkinBaseException(SkinInfo skin, String error) {
		mSkin = skin;
		mError = error;
	}

	public SkinBaseException(SkinInfo skin) {
		mSkin = skin;
	}

	public SkinBaseException(String error) {
		mError = error;
	}

	public String getError() {
		return mError;
	}

    public void setError(String error) {
        this.mError = error;
    }

	public SkinBaseException() {
	}

	
	
	public SkinInfo getSkin(){
		return mSkin;
	}

	public void setSkin(SkinInfo skin) {
		this.mSkin = skin;
	}
}
