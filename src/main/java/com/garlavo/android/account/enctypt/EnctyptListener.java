/*
 * Receives the signed url and response, or the unsigned url on failure.
 */
package com.garlavo.android.account.enctypt;

public interface EnctyptListener {

    public void onSucess(String authUrl, String responce);

    public void onFailed(String videoUrl);
}
