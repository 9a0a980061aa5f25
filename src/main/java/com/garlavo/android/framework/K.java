/*
 * Declares two enums of ExtraKey constants: one for backup entries and one, PARAMS, holding a
 * single PAGE key.
 */
package com.garlavo.android.framework;

import com.garlavo.android.common.application.extra.ExtraKey;

public final class K
{
    public enum BACKUP implements ExtraKey
    {
        CUSTOM_DATA_PARCELABLE, CUSTOM_DATA_SERIALIZABLE, SERVER_CONFIG;
    }

    public enum PARAMS implements ExtraKey
    {
        PAGE;
    }
}
