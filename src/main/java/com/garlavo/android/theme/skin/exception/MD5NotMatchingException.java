/*
 * Checked exception for a skin whose checksum does not match; each constructor passes its skin
 * and/or error text straight to the base class.
 */
package com.garlavo.android.theme.skin.exception;

import com.garlavo.android.theme.skin.bean.SkinInfo;

public class MD5NotMatchingException extends SkinBaseException {
	private static final long serialVersionUID = 1L;

	public MD5NotMatchingException(){
		super();
	}
	
	public MD5NotMatchingException(SkinInfo skin, String error) {
		super(skin, error);
	}

	public MD5NotMatchingException(SkinInfo skin) {
		super(skin);
	}
	public MD5NotMatchingException(String error) {
		super(error);
	}
}
