/*
 * Resolves resource ids from names at runtime by reflecting over the app's generated R inner
 * classes, named package + ".R$" + type. On first use of a type, all its public static int fields
 * are read into a name-to-value map. Later lookups are served from that map. Unknown names, null
 * names and classes that fail to load all yield the caller's default value.
 */
package com.garlavo.android.common.assist;

import android.content.Context;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.HashMap;

public class ResourcesManager {
	private static final String TYPE_ID = "id";
	private static final String TYPE_STRING = "string";
	private static final String TYPE_DRAWABLE = "drawable";

	private static ResourcesManager sInstance;
	private final String mClassPrefix;
	private HashMap<String, TypedResourcesManager> mTypedResourcesManagers;

	private ResourcesManager(Context context) {
		mClassPrefix = context.getPackageName() + ".R$";
	}

	/**
	 * The first Context passed here fixes the package prefix; Contexts passed in later calls are
	 * ignored.
	 */
	public static ResourcesManager getInstance(Context context) {
		if (sInstance == null) {
			sInstance = new ResourcesManager(context);
		}
		return sInstance;
	}

	public int getResource(String type, String name, int defValue) {
		return getTypedResourcesManager(type).get(name, defValue);
	}

	public int getIdResource(String name) {
		// Ids default to -1, while drawables default to 0.
		return getResource(TYPE_ID, name, -1);
	}

	public int getStringResource(String name, int defValue) {
		return getResource(TYPE_STRING, name, defValue);
	}

	public int getDrawableResource(String name) {
		return getDrawableResource(name, 0);
	}

	public int getDrawableResource(String name, int defValue) {
		return getResource(TYPE_DRAWABLE, name, defValue);
	}

	/**
	 * Managers are created lazily and cached per type. A type whose R class could not be loaded
	 * still caches a manager, which returns the default every time, so the class is not looked up
	 * again.
	 */
	private TypedResourcesManager getTypedResourcesManager(String type) {
		TypedResourcesManager manager = null;
		if (mTypedResourcesManagers == null) {
			mTypedResourcesManagers = new HashMap<String, TypedResourcesManager>();
		} else {
			manager = mTypedResourcesManagers.get(type);
		}
		if (manager == null) {
			manager = new TypedResourcesManager(mClassPrefix, type);
			mTypedResourcesManagers.put(type, manager);
		}
		return manager;
	}

	private static class TypedResourcesManager {

		private HashMap<String, Integer> mMappedResources;

		TypedResourcesManager(String prefix, String type) {
			Class<?> c;
			try {
				// For a package "com.app" and type "string", this loads "com.app.R$string".
				c = Class.forName(prefix + type);
				loadFields(c);
			} catch (ClassNotFoundException e) {
				e.printStackTrace();
			}
		}

		int get(String keyName, int defValue) {
			if (keyName != null && mMappedResources != null) {
				Integer value = mMappedResources.get(keyName);
				if (value != null) {
					return value;
				}
			}
			return defValue;
		}

		private void loadFields(Class<?> c) {
			Field[] fields = c.getDeclaredFields();
			if (fields != null) {
				for (Field field : fields) {
					// Only fields of exact type int are kept, so int[] fields such as styleable
					// arrays are skipped.
					if (field.getType() == int.class) {
						int modifier = field.getModifiers();
						if ((modifier & Modifier.PUBLIC) != 0 && (modifier & Modifier.STATIC) != 0) {
							if (mMappedResources == null) {
								mMappedResources = new HashMap<String, Integer>();
							}
							try {
								// getInt(null) reads the static field's value. A field that cannot
								// be read is silently left out of the map.
								mMappedResources.put(field.getName(), field.getInt(null));
							} catch (IllegalAccessException | IllegalArgumentException ignored) {
							}
						}
					}
				}
			}
		}
	}

}
