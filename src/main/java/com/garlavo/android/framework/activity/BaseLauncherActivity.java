/*
 * Starts the app and reports launch progress to BaseApplication: the launch on creation, then
 * server config, custom data and finished initialization through the protected notify methods,
 * which only forward. The bundle version of onCreate is final, so subclasses implement the
 * no-argument onCreate.
 */
package com.garlavo.android.framework.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.garlavo.android.framework.application.BaseApplication;
import com.garlavo.android.framework.application.BaseCustomData;

import java.util.HashMap;

public abstract class BaseLauncherActivity extends FragmentActivity
{
    @Override
    protected final void onCreate(Bundle savedInstanceState)
    {
        // The application hears of the launch before super.onCreate runs.
        getBaseApplication().notifyApplicationLaunched();
        super.onCreate(savedInstanceState);
        onBeforeCreated();
        onCreate();
    }

    /**
     * Package-private hook that runs between super.onCreate and onCreate(), so only classes in
     * this package, such as BaseSplashActivity, can override it.
     */
    void onBeforeCreated()
    {
    }

    protected abstract void onCreate();

    protected void notifyServerConfigLoaded(HashMap<String, String> serverConfig)
    {
        getBaseApplication().notifyServerConfigLoaded(serverConfig);
    }

    protected void notifyCustomDataCreated(BaseCustomData customData)
    {
        getBaseApplication().notifyCustomDataCreated(customData);
    }

    protected void notifyInitialized()
    {
        getBaseApplication().notifyInitialized();
    }

    public final BaseApplication getBaseApplication()
    {
        return (BaseApplication) this.getApplication();
    }
}
