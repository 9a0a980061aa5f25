/*
 * Skin exception variant with the same four constructors as its base class, each passing the skin
 * and error text straight through.
 */
package com.garlavo.android.theme.skin.exception;

import com.garlavo.android.theme.skin.bean.SkinInfo;

public class SkinSupportAppException extends SkinBaseException {
	private static final long serialVersionUID = 1L;

	public SkinSupportAppException(){
		super();
	}
	
	public SkinSupportAppException(SkinInfo skin, String error) {
		super(skin, error);
	}

	public SkinSupportAppException(SkinInfo skin) {
		super(skin);
	}
	public SkinSupportAppException(String error) {
		super(error);
	}
}
