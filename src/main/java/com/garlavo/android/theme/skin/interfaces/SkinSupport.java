package com.garlavo.android.theme.skin.interfaces;

/**
 * 
 *         可支持换肤的特征的接口
 * 
 */
public interface SkinSupport {
}
