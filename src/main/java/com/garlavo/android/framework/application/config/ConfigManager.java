package com.garlavo.android.framework.application.config;

import android.os.Parcelable;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Static holder of the one current ContainerConfig. Most accessors throw NullPointerException
 * until load has run.
 */
public class ConfigManager {

    private static ContainerConfig sConfig;

    private ConfigManager() {
    }

    /**
     * With renew true, parsing starts from an empty config. Otherwise it merges into the current
     * config, which must already exist, and later keys override earlier ones. On renew false,
     * entries parsed before a failure stay in the live config.
     */
    public static void load(ContainerConfigParser parser, String path, boolean renew) {
        final ContainerConfig config;
        if (renew) {
            config = new ContainerConfig();
        } else {
            config = sConfig;
        }
        parser.parse(path, config);
        sConfig = config;
    }

    /**
     * Replaces the config with the instance from a saved bundle; null clears it.
     */
    public static void load(Parcelable parcelable) {
        sConfig = (ContainerConfig) parcelable;
    }

    public static Parcelable getParcelableConfig() {
        return sConfig;
    }

    /**
     * Retrieves a config parameter value from global level. If <code>enforced</code>
     * is <code>true</code>, the raw value is returned without resolving references,
     * otherwise this method behaves like {@link #getValue(String)}, which also
     * resolves references to other parameters written like <code>${google.url}</code>.
     *
     * @param key      The parameter key string.
     * @param enforced <code>true</code> to retrieve the raw global value,
     *                 <code>false</code> to retrieve the resolved value.
     * @return The parameter value.
     * @throws NullPointerException if this method is called before the config
     *                              is parsed.
     * @see #getValue(String)
     */
    public static String getValue(final String key, boolean enforced) {
        // With enforced true, the raw value is returned without ${...} resolution, or null when
        // there are no global params.
        return enforced ? (sConfig.params != null) ? sConfig.params.get(key) : null : getValue(key);
    }

    /**
     * Retrieves a config parameter value from the top level(the default level).
     * This method also support the old format of parameter(as param value) like
     * <code>${http://www.google.com}</code>, if you want to use this feature,
     * just surround a valid parameter key with {<code>${</code>} just like
     * <code>${google.url}</code>.
     *
     * @param key The parameter key string.
     * @return The parameter value.
     * @throws NullPointerException if this method is called before the config
     *                              is parsed.
     */
    public static String getValue(String key) {
        return getValue(key, sConfig.params);
    }

    /**
     * Retrieves a config parameter value from the specific page level. This
     * method also support the old format of parameter(as param value) like
     * <code>${http://www.google.com}</code>, if you want to use this feature,
     * just surround a valid parameter key with {<code>${</code>} just like
     * <code>${google.url}</code>.
     *
     * @param key    The parameter key string.
     * @param pageId The specific page level id string.
     * @return The parameter value.
     * @throws NullPointerException if this method is called before the config
     *                              is parsed.
     */
    public static String getValue(String key, String pageId) {
        // Passes one empty user array, which the length check below ignores, so only global and
        // page params apply.
        return getValue(key, pageId, new String[][]{new String[0]});
    }

    /**
     * Retrieves a config parameter value from the specific page level. This
     * method also support the old format of parameter(as param value) like
     * <code>${http://www.google.com}</code>, if you want to use this feature,
     * just surround a valid parameter key with {<code>${</code>} just like
     * <code>${google.url}</code>.
     *
     * @param key    The parameter key string.
     * @param pageId The specific page level id string.
     * @param user   User defined parameters, NOTICE, this parameter may be <code>null</code>, if not,
     *               the valid parameter will be put to highest layer level.
     * @return The parameter value.
     * @throws NullPointerException if this method is called before the config
     *                              is parsed.
     * @see #getValue(String)
     */
    public static String getValue(String key, String pageId, String[]... user) {
        // Layers are merged into a new map, so the stored params are never changed. The order is
        // global, then page, then user pairs, with later layers winning. Example: global a=1, page
        // a=2, user {"a","3"} gives a = "3".
        HashMap<String, String> params = null;
        if (sConfig.params != null) {
            if (true) {
                params = new HashMap<String, String>();
            }
            params.putAll(sConfig.params);
        }
        if (pageId != null && sConfig.pages != null) {
            Page page = sConfig.pages.get(pageId);
            if (page != null && page.params != null) {
                if (params == null) {
                    params = new HashMap<String, String>();
                }
                params.putAll(page.params);
            }
        }
        if (user != null && user.length > 0) {
            for (String[] userParam : user) {
                // Only two-element arrays count as key/value pairs; all others are skipped.
                if (userParam != null && userParam.length == 2) {
                    if (params == null) {
                        params = new HashMap<String, String>();
                    }
                    params.put(userParam[0], userParam[1]);
                }
            }
        }
        return getValue(key, params);
    }

    /**
     * Retrieves a config parameter value from the specific page level. This
     * method also support the old format of parameter(as param value) like
     * <code>${http://www.google.com}</code>, if you want to use this feature,
     * just surround a valid parameter key with {<code>${</code>} just like
     * <code>${google.url}</code>.
     *
     * @param key    The parameter key string.
     * @param params The specific level parameters.
     * @return The parameter value.
     */
    public static String getValue(String key, HashMap<String, String> params) {
        if (params == null) {
            return null;
        }
        String value = params.get(key);
        if (value == null) {
            return null;
        }
        int length = value.length();
        // The shortest reference, "${a}", is 4 chars long, so a value of 3 chars or fewer is
        // returned unchanged.
        if (length > 3) {
            StringBuffer sb = new StringBuffer(length * 2);
            StringBuffer temp = new StringBuffer(length);
            for (int i = 0; i < length; i++) {
                char curr = value.charAt(i);
                // '$' needs at least three more chars after it. "${}" is copied literally because
                // nt is '}'.
                if (curr == '$' && i < length - 3) {
                    char it = value.charAt(i + 1);
                    char nt = value.charAt(i + 2);
                    if (it == '{' && nt != '}') {
                        temp.setLength(0);
                        for (i += 2; i < length; i++) {
                            char ft = value.charAt(i);
                            if (ft == '}') {
                                // The key being resolved is left out, so a reference back to it
                                // counts as an unknown name.
                                HashMap<String, String> rest = new HashMap<String, String>(params);
                                rest.remove(key);
                                String string = getValue(temp.toString(), rest);
                                // An unknown name drops the whole reference: "x${nope}y" becomes
                                // "xy".
                                if (string != null) {
                                    sb.append(string);
                                }
                                break;
                            }
                            // Example: "x${ab" has no closing brace and is returned as "x${ab".
                            if (i >= length - 1) {
                                // Unterminated reference, keep the text as it is.
                                sb.append(curr);
                                sb.append(it);
                                sb.append(temp);
                                sb.append(ft);
                                value = sb.toString();
                                return value;
                            }
                            temp.append(ft);
                        }
                        // Skips appending the '$' because the reference was consumed. The loop's
                        // i++ then moves past '}'.
                        continue;
                    }
                }
                sb.append(curr);
            }
            value = sb.toString();
        }
        return value;
    }

    /**
     * Retrieves the tab collection(group based) from the global level.
     *
     * @return The tab collection.
     * @throws NullPointerException if this method is called before the config
     *                              is parsed.
     */
    public static HashMap<String, ArrayList<Tab>> getTabs() {
        return sConfig.tabs;
    }

    /**
     * Retrives a list of tab definition.
     *
     * @param tabId The group of the tab set
     * @return The tab list whose group is equals to parameter tabId
     */
    public static ArrayList<Tab> getTabs(String tabId) {
        // Returns null when there are no tabs or the group is unknown.
        return (sConfig.tabs != null) ? sConfig.tabs.get(tabId) : null;
    }

    /**
     * Retrieves the global level parameters collection.
     *
     * @return The global parameters collection.
     * @throws NullPointerException if this method is called before the config
     *                              is parsed.
     */
    public static HashMap<String, String> getParams() {
        return sConfig.params;
    }

    /**
     * Puts all entries of a map into the global parameters,
     * creating the global parameters if they are not available.
     */
    public static void putParams(HashMap<String, String> params) {
        // Needs a loaded config. Incoming entries replace existing keys.
        if (sConfig.params == null) {
            sConfig.params = new HashMap<String, String>();
        }
        sConfig.params.putAll(params);
    }

    public static void putParam(String key, String value) {
        if (sConfig.params == null) {
            sConfig.params = new HashMap<String, String>();
        }
        sConfig.params.put(key, value);
    }

    /**
     * Retrieves the page level id to definition map.
     *
     * @return The map consists of all pages
     * @throws NullPointerException if this method is called before the config
     *                              is parsed.
     */
    public static HashMap<String, Page> getPages() {
        return sConfig.pages;
    }

    /**
     * Retrieves a page definition based on the page id.
     *
     * @param id The page id.
     * @return The page whose id is equals to parameter id or null if no such page found.
     * @throws NullPointerException if this method is called before the config
     *                              is parsed.
     */
    public static Page getPage(String id) {
        return (sConfig.pages == null) ? null : sConfig.pages.get(id);
    }
}
