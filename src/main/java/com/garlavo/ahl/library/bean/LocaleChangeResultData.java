package com.garlavo.ahl.library.bean;

/**
 * The "data" element of the locale-change response. No caller reads its content.
 */
public class LocaleChangeResultData {
}
