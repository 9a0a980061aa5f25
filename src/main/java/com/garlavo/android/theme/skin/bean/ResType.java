/*
 * Kinds of skin resource a Res can name: drawables or colors.
 */
package com.garlavo.android.theme.skin.bean;

/**
 * Resource type 
 */
public enum ResType {
	drawable, color;
}
