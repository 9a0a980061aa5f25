/*
 * Contract for skinnable activities: refresh on demand and hand back a class loader derived from a
 * given one.
 */
package com.garlavo.android.theme.skin.interfaces;

public interface SkinModuleActivitySupport extends SkinSupport {
	public void refresh();

    public ClassLoader getNlClassLoader(ClassLoader classloader);
}
