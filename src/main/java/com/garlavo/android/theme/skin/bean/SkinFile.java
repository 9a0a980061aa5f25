/*
 * File subtype that adds a nine-patch test: a name ending in ".9.png" counts, so "btn.9.png" gives
 * true and "btn.png" false.
 */
package com.garlavo.android.theme.skin.bean;

import java.io.File;
import java.net.URI;

public class SkinFile extends File {

	private static final long serialVersionUID = 1L;
	
	public SkinFile(File dir, String name) {
		super(dir, name);
	}

	public SkinFile(String dirPath, String name) {
		super(dirPath, name);
	}

	public SkinFile(String path) {
		super(path);
	}

	public SkinFile(URI uri) {
		super(uri);
	}

	public boolean isNinePatch() {
		String fileName = this.getName();
		return fileName != null ? fileName.endsWith(".9.png") : false;
	}

}
