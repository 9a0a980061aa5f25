/*
 * Parsed result of a locale change request, whose data child is filled by AutoFill into a
 * LocaleChangeResultData.
 */
package com.garlavo.ahl.library.bean;

import com.garlavo.android.common.parser.CommonParser;
import com.garlavo.android.common.parser.reflect.AutoFill;

public class LocaleChangeResult implements CommonParser.IXMLObject {


    @AutoFill(key = "data")
    private LocaleChangeResultData data;

    public LocaleChangeResultData getData() {
        return data;
    }

    public void setData(LocaleChangeResultData data) {
        this.data = data;
    }


}
