/*
 * Contract for a skinnable application that keeps a boolean refresh flag per integer key, with
 * init, open-all and remove operations.
 */
package com.garlavo.android.theme.skin.interfaces;

public interface SkinModuleAppSupport extends SkinSupport {
	public void setRefreshFlag(int clazz, boolean flag);

	public boolean getRefreshFlag(int clazz);

	public void initRefreshFlagMap();

    public void setAllRefreshFlagOpen();
    
    public void removeRefreshFlag(int clazz);
}
