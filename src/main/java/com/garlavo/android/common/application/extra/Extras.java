/*
 * Builds keys shaped prefix.SimpleClassName.key. For example, initialize("com.app.extra") with
 * enum constant Foo.BAR gives "com.app.extra.Foo.BAR". initialize must run before key.
 */
package com.garlavo.android.common.application.extra;

public final class Extras {
	private static final String SEPARATOR = ".";

	private static String sPackagePrefix;

	public static void initialize(String extraPackage) {
		sPackagePrefix = extraPackage + SEPARATOR;
	}

	public static String key(ExtraKey extraKey) {
		return sPackagePrefix + extraKey.getClass().getSimpleName() + SEPARATOR + extraKey;
	}

}
