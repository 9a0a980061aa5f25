/*
 * Stand-in for the longevitysoft android-xml-plist library (not served on the registries): a small
 * replacement of the domain classes the player reads. Parsing is done by dd-plist (com.dd.plist)
 * in com.garlavo.media.core.PListUtil.
 */
package com.longevitysoft.android.xml.plist.domain;

/**
 * Base of every property list value.
 */
public abstract class PListObject {
}
