/*
 * Hosts an AudioControl inside an Android service and hands it to bound clients through
 * AudioBinder. A process-wide PLAYER can be made to wrap the service's player. startService with
 * global true binds CONNECTION and creates a one-shot latch. onServiceConnected wraps the bound
 * player and releases the latch, and getGlobalPlayer blocks on that latch until then. The latch
 * and the enabled flag are only touched while holding the PLAYER lock. Deprecated AudioReceiver
 * support turns the bound player's prepared, error and completion events into broadcasts when it
 * is enabled.
 */
package com.garlavo.media.control;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.Binder;
import android.os.IBinder;

import java.util.concurrent.CountDownLatch;

/**
 * 创建 AudioService 的服务例子.
 * <pre>
 * &lt;service
 *   android:name="com.garlavo.media.control.AudioService"
 *   android:enabled="true"
 *   android:exported="false" /&gt;
 * </pre>
 */
public class AudioService extends Service {

    public static final String TAG = "AudioService";

    /**
     * The static helpers cast the IBinder to AudioBinder, so they only work with the binder
     * returned by this service's onBind in the same process. Any other binder throws
     * ClassCastException.
     */
    public static class AudioBinder extends Binder {

        private final AudioService mService;

        private AudioBinder(AudioService service) {
            mService = service;
        }

        public static AudioService getService(IBinder binder) {
            return ((AudioBinder) binder).getService();
        }

        public AudioService getService() {
            return mService;
        }

        public static AudioControl getPlayer(IBinder binder) {
            return ((AudioBinder) binder).getPlayer();
        }

        public AudioControl getPlayer() {
            // Returns null only if the binder was built without a service; otherwise returns the
            // service's own player.
            return mService != null ? mService.getPlayer() : null;
        }
    }

    @Deprecated
    public static abstract class AudioReceiver extends BroadcastReceiver {
        public static final String ACTION = "com.garlavo.media.control.AudioService.AudioReceiver.ACTION";
        public static final String EXTRA_STATUS = "status";
        public static final String EXTRA_ERROR = "error";
        public static final int STATUS_NONE = 0;
        public static final int STATUS_PREPARED = 1;
        public static final int STATUS_ERROR = 2;
        public static final int STATUS_COMPLETED = 3;

        /**
         * Volatile because the broadcast listeners read it without a lock, on whatever thread the
         * player reports events.
         */
        static volatile boolean sEnabled = false;

        static void setEnabled(boolean enabled) {
            sEnabled = enabled;
        }

        protected abstract void onBuffer(boolean buffering);

        protected abstract void onPrepared();

        protected abstract void onError(CharSequence errorMsg);

        protected abstract void onCompleted();

        @Override
        public final void onReceive(Context context, Intent intent) {
            // A missing status defaults to STATUS_NONE, which matches no case, so nothing is
            // called. onBuffer is not called from this method for any status.
            final int status = intent.getIntExtra(EXTRA_STATUS, STATUS_NONE);
            switch (status) {
                case STATUS_PREPARED:
                    onPrepared();
                    break;
                case STATUS_ERROR:
                    onError(intent.getCharSequenceExtra(EXTRA_ERROR));
                    break;
                case STATUS_COMPLETED:
                    onCompleted();
                    break;
            }
        }
    }

    private final AudioBinder mBinder;
    private final AudioControl mPlayer;


    /**
     * The player object exists from construction, so getPlayer never returns null, but it wraps no
     * media player until onCreate runs.
     */
    public AudioService() {
        mBinder = new AudioBinder(this);
        mPlayer = new AudioControl();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Kept so that the static receiver-registration methods and the broadcast listeners have a
        // context. Until the first onCreate it is null and they do nothing.
        sApplicationContext = getApplicationContext();

        if (MediaLog.isLoggingEnabled()) {
            MediaLog.d(TAG, "Audio Service: onCreate().");
        }

        mPlayer.wrap(MediaPlayerManager.newAudioInstance(this));
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (MediaLog.isLoggingEnabled()) {
            MediaLog.d(TAG, "Audio Service: onStartCommand(...).");
        }

        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy() {
        mPlayer.destroy();

        if (MediaLog.isLoggingEnabled()) {
            MediaLog.d(TAG, "Audio Service: onDestroy().");
        }

        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        if (MediaLog.isLoggingEnabled()) {
            MediaLog.d(TAG, "Audio Service: onBind(...).");
        }

        return mBinder;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        if (MediaLog.isLoggingEnabled()) {
            MediaLog.d(TAG, "Audio Service: onUnbind(...).");
        }
        // Returning false means onRebind is not called when clients bind again later.
        return false;
    }

    /**
     * Starts the service and specifies if the global AudioControl instance will be bound.
     *
     * @param context
     * @param global  true, the service is bound and the global AudioControl instance wraps its
     *                player; getGlobalPlayer waits until the binding is done.<br/>
     *                false, no binding is made; getGlobalPlayer returns immediately.
     *
     * @see #getGlobalPlayer()
     */
    public static void startService(Context context, boolean global) {
        if (context != null) {
            // The application context is used so that the start and the binding are not tied to
            // the caller's own lifecycle.
            context = context.getApplicationContext();
            Intent intent = generateIntent(context);
            context.startService(intent);
            synchronized (PLAYER) {
                // Only the first global call binds. Later calls do nothing while the flag stays
                // set. The new latch has a count of one and is released once by CONNECTION.
                if (global && !sGlobalPlayerEnabled) {
                    sGlobalPlayerEnabled = true;
                    sGlobalCountDownLatch = new CountDownLatch(1);
                    context.bindService(intent, CONNECTION, Service.BIND_AUTO_CREATE);
                }
            }
        }
    }

    public static void stopService(Context context) {
        if (context != null) {
            context = context.getApplicationContext();
            synchronized (PLAYER) {
                // Unbinds only if a global binding was made, and does so before stopping the
                // service.
                if (sGlobalPlayerEnabled) {
                    sGlobalPlayerEnabled = false;
                    context.unbindService(CONNECTION);
                }
            }
            Intent intent = generateIntent(context);
            context.stopService(intent);
        }
    }

    public static void bindService(Context context, ServiceConnection conn) {
        if (context != null) {
            context = context.getApplicationContext();
            Intent intent = generateIntent(context);
            context.bindService(intent, conn, Service.BIND_AUTO_CREATE);
        }
    }

    public static void unbindService(Context context, ServiceConnection conn) {
        if (context != null) {
            context = context.getApplicationContext();
            context.unbindService(conn);
        }
    }

    /**
     * Return the global AudioControl instance while {@code startService(Context, true)} called.
     *
     * @see #startService(Context, boolean)
     */
    public static AudioControl getGlobalPlayer() {
        // The latch is read under the lock but awaited outside it. CONNECTION needs the PLAYER
        // lock to count down, so waiting while holding the lock would block forever.
        final CountDownLatch latch;
        synchronized (PLAYER) {
            latch = sGlobalCountDownLatch;
        }
        if (latch != null) {
            try {
                // If the thread is interrupted, waiting stops and PLAYER is returned as it stands,
                // possibly before it wraps anything.
                latch.await();
            } catch (InterruptedException e) {
            }
        }

        // When no latch is set (global binding never requested, or already connected), this
        // returns at once, and PLAYER may wrap nothing.
        return PLAYER;
    }

    public static void setAudioServiceClass(Class audioServiceClass) {
        // generateIntent uses this class for every later start, stop and bind, so set it before
        // startService to launch a subclass.
        sAudioServiceClass = audioServiceClass;
    }

    @Deprecated
    public static void setAudioReceiverEnabled(boolean enabled) {
        AudioReceiver.setEnabled(enabled);
    }

    @Deprecated
    public static void registerAudioReceiver(AudioReceiver receiver) {
        // Does nothing if no service has run onCreate yet, because there is no application context
        // to register with.
        if (sApplicationContext != null) {
            final IntentFilter filter = new IntentFilter(AudioReceiver.ACTION);
            sApplicationContext.registerReceiver(receiver, filter);
        }
    }

    @Deprecated
    public static void unregisterAudioReceiver(AudioReceiver receiver) {
        if (receiver != null && sApplicationContext != null) {
            sApplicationContext.unregisterReceiver(receiver);
        }
    }

    private static Intent generateIntent(Context context) {
        return new Intent(context, sAudioServiceClass);
    }

    public AudioControl getPlayer() {
        return mPlayer;
    }

    private static volatile Context sApplicationContext;
    private static CountDownLatch sGlobalCountDownLatch;
    private static boolean sGlobalPlayerEnabled = false;
    private static Class<AudioService> sAudioServiceClass = AudioService.class;
    private static final AudioControl PLAYER = new AudioControl();
    private static final ServiceConnection CONNECTION = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // Wrapping, adding the listeners and releasing the latch all happen under the PLAYER
            // lock, so threads waiting in getGlobalPlayer see the setup complete.
            final AudioControl audioControl = AudioBinder.getPlayer(service);
            synchronized (PLAYER) {
                PLAYER.wrap(audioControl);
                audioControl.addOnPreparedListener(ON_PREPARED_LISTENER);
                audioControl.addOnErrorListener(ON_ERROR_LISTENER);
                audioControl.addOnCompletionListener(ON_COMPLETION_LISTENER);
                countDown();
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            synchronized (PLAYER) {
                if (PLAYER != null) {
                    PLAYER.removeOnPreparedListener(ON_PREPARED_LISTENER);
                    PLAYER.removeOnErrorListener(ON_ERROR_LISTENER);
                    PLAYER.removeOnCompletionListener(ON_COMPLETION_LISTENER);
                    // The global player's media player is destroyed on disconnect. The latch is
                    // still counted down so that waiters are not left blocked.
                    PLAYER.destroy();
                }
                countDown();
            }
        }

        private void countDown() {
            // Clearing the latch after counting down makes later getGlobalPlayer calls return
            // without waiting. Both callbacks call this only while holding the PLAYER lock.
            if (sGlobalCountDownLatch != null) {
                sGlobalCountDownLatch.countDown();
                sGlobalCountDownLatch = null;
            }
        }
    };

    @Deprecated
    private static final MediaControl.OnPreparedListener ON_PREPARED_LISTENER = new MediaControl.OnPreparedListener() {
        @Override
        public void onPrepared() {
            // Broadcasts only when receivers have been enabled and a service has recorded the
            // application context.
            if (AudioReceiver.sEnabled && sApplicationContext != null) {
                final Intent intent = new Intent(AudioReceiver.ACTION);
                intent.putExtra(AudioReceiver.EXTRA_STATUS, AudioReceiver.STATUS_PREPARED);
                sApplicationContext.sendBroadcast(intent);
            }
        }
    };

    @Deprecated
    private static final MediaControl.OnErrorListener ON_ERROR_LISTENER = new MediaControl.OnErrorListener() {
        @Override
        public void onError(CharSequence errorMsg) {
            if (AudioReceiver.sEnabled && sApplicationContext != null) {
                final Intent intent = new Intent(AudioReceiver.ACTION);
                intent.putExtra(AudioReceiver.EXTRA_STATUS, AudioReceiver.STATUS_ERROR);
                // The error message travels as a CharSequence extra, which AudioReceiver reads
                // back under EXTRA_ERROR.
                intent.putExtra(AudioReceiver.EXTRA_ERROR, errorMsg);
                sApplicationContext.sendBroadcast(intent);
            }
        }
    };

    @Deprecated
    private static final MediaControl.OnCompletionListener ON_COMPLETION_LISTENER = new MediaControl.OnCompletionListener() {
        @Override
        public void onCompletion() {
            if (AudioReceiver.sEnabled && sApplicationContext != null) {
                final Intent intent = new Intent(AudioReceiver.ACTION);
                intent.putExtra(AudioReceiver.EXTRA_STATUS, AudioReceiver.STATUS_COMPLETED);
                sApplicationContext.sendBroadcast(intent);
            }
        }
    };
}
