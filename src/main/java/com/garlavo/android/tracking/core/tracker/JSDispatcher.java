package com.garlavo.android.tracking.core.tracker;

import android.content.Context;

import com.garlavo.android.tracking.js.JSTrackingEngine;
import com.garlavo.android.tracking.js.JSTrackingModule;

import org.mozilla.javascript.Scriptable;

import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * Runs the JS tracking modules for the trackers. A Rhino context belongs to the thread that entered
 * it, so the engine is made on, and only used on, one thread of its own.
 */
public class JSDispatcher {

    private static final String TAG = "JSDispatcher";

    /**
     * Receives the result of a JS request, on the dispatcher's thread.
     */
    public interface JSResultDelivery {
        void onJSResult(JSRequest request, Map<String, String> result);
    }

    private final Context mAppContext;
    private final ExecutorService mExecutor;
    private volatile Thread mThread;

    /**
     * Only touched on the dispatcher's thread.
     */
    private JSTrackingEngine mEngine;
    private final Map<String, JSTrackingModule> mModules = new HashMap<String, JSTrackingModule>();

    public JSDispatcher(Context context) {
        mAppContext = context.getApplicationContext();
        mExecutor = Executors.newSingleThreadExecutor(new ThreadFactory() {
            @Override
            public Thread newThread(Runnable runnable) {
                Thread thread = new Thread(runnable, "NLTracking-JS");
                thread.setDaemon(true);
                mThread = thread;
                return thread;
            }
        });
    }

    /**
     * Queues the request. A null JS result is not delivered.
     */
    public void addRequest(final JSRequest request) {
        mExecutor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    JSTrackingModule module = getModule(request.jsPath);
                    Map<String, String> result = request.isMedia()
                            ? module.trackMedia(request.params)
                            : module.track(request.params);
                    if (result != null && request.delivery != null) {
                        request.delivery.onJSResult(request, result);
                    }
                } catch (Exception e) {
                    // One bad request must not stop the thread the engine is bound to.
                    NLTrackerLog.e(TAG, "JS request to " + request.jsPath + " failed: " + e);
                }
            }
        });
    }

    /**
     * @return the module's settings as text, empty when it has none or cannot be loaded
     */
    public Map<String, String> getJSSettings(final String jsPath) {
        Callable<Map<String, String>> task = new Callable<Map<String, String>>() {
            @Override
            public Map<String, String> call() {
                Map<String, String> settings = new TreeMap<String, String>();
                JSTrackingModule module = getModule(jsPath);
                Scriptable raw = module.getSettings();
                if (raw != null) {
                    for (Object id : raw.getIds()) {
                        String value = module.getSetting(id.toString());
                        if (value != null) {
                            settings.put(id.toString(), value);
                        }
                    }
                }
                return settings;
            }
        };
        try {
            // Run in place when already on the dispatcher's thread, where waiting would deadlock.
            return Thread.currentThread() == mThread ? task.call() : mExecutor.submit(task).get();
        } catch (Exception e) {
            NLTrackerLog.e(TAG, "JS settings of " + jsPath + " failed: " + e);
            return new TreeMap<String, String>();
        }
    }

    private JSTrackingModule getModule(String jsPath) {
        if (mEngine == null) {
            mEngine = new JSTrackingEngine(new JSTrackingEngine.JSModuleSourceProvider(mAppContext));
        }
        JSTrackingModule module = mModules.get(jsPath);
        if (module == null) {
            module = mEngine.require(jsPath);
            mModules.put(jsPath, module);
        }
        return module;
    }
}
