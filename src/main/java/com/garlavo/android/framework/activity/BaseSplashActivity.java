/*
 * Keeps the splash screen up for at least getSplashTime milliseconds from creation, then finishes
 * it and opens the home activity once notifyInitialized is called. Subclasses can also post
 * messages either to a main-thread handler or to the handler of a LooperThread. Both share one
 * callback, which routes each message to the abstract handleMessage with a flag telling which
 * handler received it.
 */
package com.garlavo.android.framework.activity;

import android.os.Handler;
import android.os.Message;

import com.garlavo.android.common.component.LooperThread;
import com.garlavo.android.common.util.DeviceUtil;

public abstract class BaseSplashActivity extends BaseLauncherActivity
{
    public static final long DEFAULT_SPLASH_TIME = 1000L;
    public static final long MIN_REST_TIME = 10L;

    private LooperThread mLooperThread;
    private Handler mHandler;
    private long mStartTime;
    private String mDeviceId;

    @Override
    void onBeforeCreated()
    {
        // The splash timer starts here, before the subclass onCreate runs.
        mStartTime = System.currentTimeMillis();
        mDeviceId = DeviceUtil.getDeviceId(this);
        HandlerCallback callback = new HandlerCallback();
        mHandler = new Handler(callback);
        mLooperThread = new LooperThread(callback);
    }

    @Override
    protected void onDestroy()
    {
        // Drops the delayed runnable that notifyInitialized may have posted, so a splash destroyed
        // before the delay ends does not open the home activity afterwards.
        mHandler.removeCallbacksAndMessages(null);
        mLooperThread.quit();
        super.onDestroy();
    }

    @Override
    protected void notifyInitialized()
    {
        super.notifyInitialized();
        // Remaining wait: a 1000 ms splash initialized after 400 ms waits 600 ms. One initialized
        // after 995 ms has 5 ms left, which is at most MIN_REST_TIME, so it moves on at once, as
        // it also does when the result is negative.
        long restTime = getSplashTime() - (System.currentTimeMillis() - mStartTime);
        if (restTime <= MIN_REST_TIME)
        {
            BaseSplashActivity.this.finish();
            openHomeActivity();
        }
        else
        {
            mHandler.postDelayed(new Runnable()
            {
                @Override
                public void run()
                {
                    BaseSplashActivity.this.finish();
                    openHomeActivity();
                }
            }, restTime);
        }
    }

    protected long getSplashTime()
    {
        return DEFAULT_SPLASH_TIME;
    }

    protected void sendMessage(int what, Object obj, boolean isHandleInMainThread)
    {
        Handler handler = getHandler(isHandleInMainThread);
        handler.sendMessage(handler.obtainMessage(what, obj));
    }

    protected void sendMessage(Message message, boolean isHandleInMainThread)
    {
        getHandler(isHandleInMainThread).sendMessage(message);
    }

    protected void sendEmptyMessage(int what, boolean isHandleInMainThread)
    {
        getHandler(isHandleInMainThread).sendEmptyMessage(what);
    }

    private Handler getHandler(boolean isHandleInMainThread)
    {
        return isHandleInMainThread ? mHandler : mLooperThread.getHandler();
    }

    public final String getDeviceId_2()
    {
        return mDeviceId;
    }

    protected abstract void openHomeActivity();

    protected abstract void handleMessage(Message message, boolean isHandleInMainThread);

    private class HandlerCallback implements Handler.Callback
    {
        @Override
        public boolean handleMessage(Message message)
        {
            // Messages targeted at mHandler are being handled on the main thread
            BaseSplashActivity.this.handleMessage(message, message.getTarget() == mHandler);
            // Returning true marks the message handled, so the Handler's own handleMessage is not
            // called.
            return true;
        }
    }
}
