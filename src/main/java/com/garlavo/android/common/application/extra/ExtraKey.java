/*
 * Marks keys that Extras.key turns into package-qualified strings; enums already provide name().
 */
package com.garlavo.android.common.application.extra;

public interface ExtraKey {
	public String name();
}
