/*
 * Checked exception for a missing skin; it can carry the affected SkinInfo but has no error-text
 * constructor.
 */
package com.garlavo.android.theme.skin.exception;

import com.garlavo.android.theme.skin.bean.SkinInfo;

public class SkinNotFoundException extends SkinBaseException {
	private static final long serialVersionUID = 1L;
	
	public SkinNotFoundException(){
		super();
	}

	public SkinNotFoundException(SkinInfo skin) {
		super(skin);
	}

	
}
