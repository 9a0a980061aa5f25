/*
 * Tracks quality-of-service reports for one video. onEvent takes each activity or player status,
 * records it in a VideoCounter, and then starts, pauses, resumes or stops a Handler-based Timer.
 * While running, the Timer sends a heartbeat at the configured interval. Heartbeats, stop events
 * and error events are built from the per-video map, turned into form name/value pairs and posted
 * over HTTP on a fixed thread pool. NLQosFactory must be initialized before a tracker is built or
 * used, because the pool, its threads and every HTTP task read the factory's config through
 * getInstance().
 */
package com.garlavo.media.qos;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.http.AndroidHttpClient;
import android.os.Handler;
import android.os.Message;

import com.garlavo.media.controller.widget.neu.INeuPlayer;
import com.garlavo.media.qos.bean.CONST;
import com.garlavo.media.qos.common.QosHelpUtil;
import com.garlavo.media.qos.common.QosLogger;
import com.garlavo.media.qos.common.VideoCounter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;

@Deprecated
public class NLQosTracker {
    private final int mTrackerID;
    private final QosExecutorService mNLQosService;
    /**
     * Parameter map for this video, built by the factory from config and video info. Heartbeats
     * write their values straight into it, so each send carries over the fields set by the
     * previous one. It is cleared on destroy.
     */
    private final HashMap<String, String> mMaps;
    private final String mServerUrl;
    private final Timer mTimer;
    private final VideoCounter mCounter;

    private INeuPlayer mNeuPlayer;
    private String mUserAgent;

    protected NLQosTracker(int trackerID,
                           final INeuPlayer neuPlayer,
                           HashMap<String, String> maps) {
        mMaps = maps;
        this.mTrackerID = trackerID;
        this.mNeuPlayer = neuPlayer;
        // The target URL is read once here, so later changes to the map's serverUrl entry do not
        // redirect reports.
        mServerUrl = mMaps.get("serverUrl");
        mUserAgent = null;
        // The factory stores the fullscreen flag here as "true" or "false". Boolean.valueOf gives
        // false for null or any other text.
        final String widowMode = mMaps.get("windowMode");

        mTimer = new Timer();
        mCounter = new VideoCounter(Boolean.valueOf(widowMode));
        // Building the executor reads NLQosFactory's config for the pool size, so the factory must
        // already be initialized.
        mNLQosService = new QosExecutorService();

        // Construction still goes ahead without a player. Every player read below is null-guarded
        // and falls back to zero.
        if (mNeuPlayer == null) QosLogger.e("qos can not find INeuPlayer Provider.");
    }

    /**
     * @note Track center event control.
     */
    public void onEvent(CONST.STATUS status, int... value) {
        QosLogger.log("onEvent: " + status.name());
        // The counter is updated before the switch, so counter state read in the branches, such as
        // isVideoRestored, already includes this event.
        mCounter.onEvent(status, value);
        switch (status) {
            case ACTIVITY_PAUSE:
                onPause();
                break;
            case ACTIVITY_RESUME:
                onResume();
                break;
            case ACTIVITY_DESTROY:
                onDestroy();
                break;
            case OPEN:
                // A restored video keeps its existing viewID. Only a fresh open gets a new UUID,
                // so reports from a resumed view stay grouped together.
                if (!mCounter.isVideoRestored()) generateNewViewID();
                break;
            case PREPARED:
                // The first heartbeat goes out immediately, because startTimer queues its first
                // message with no delay.
                start();
                break;
            case COMPLETION:
            case RELEASE:
                // The stop event is sent before stop(), because trackStopEvent checks the timer
                // state. Stopping first would turn RUNNING into STOP, and the event would be
                // skipped.
                trackEvent(CONST.EVENTTYPE.STOP, mNeuPlayer, value);
                stop();
                break;
            case ERROR:
                // Unlike the stop path, the error event does not depend on the timer state; it
                // needs only a recorded error and a live executor. Statuses not listed here only
                // update the counter.
                trackEvent(CONST.EVENTTYPE.ERROR, mNeuPlayer, value);
                stop();
                break;

        }
    }

    public void setUserAgent(String userAgent) {
        mUserAgent = userAgent;
    }

    public boolean isRunning() {
        // A paused timer does not count as running.
        return mTimer.state == Timer.STATE_RUNNING;
    }

    public int getTrackerID() {
        return mTrackerID;
    }

    /**
     * @note Stop the timer.But if video is pause,the timer will continue to wait for
     * resume event.
     */
    public void stop() {
        // Stopping from a paused state leaves PAUSE_STOP rather than STOP, so a later resume can
        // still restart heartbeats.
        mTimer.stopTimer();
    }

    /**
     * HEARTBEAT ignores the extra values. STOP and ERROR read playback time and error details from
     * them.
     */
    private void trackEvent(CONST.EVENTTYPE eventType, INeuPlayer neuPlayer, int... value) {
        switch (eventType) {
            case HEARTBEAT:
                trackHeartbeatEvent(neuPlayer);
                break;
            case STOP:
                trackStopEvent(neuPlayer, value);
                break;
            case ERROR:
                trackErrorEvent(value);
                break;
        }
    }

    /**
     * @note Track the heartbeat event.
     */
    private void trackHeartbeatEvent(final INeuPlayer neuPlayer) {
        if (mMaps != null) {
            // The network type comes from the config's Context, so this also relies on
            // NLQosFactory being initialized.
            final Context context = NLQosFactory.getInstance().mConfig.getContext();
            mMaps.put("eventType", CONST.EVENTTYPE.HEARTBEAT.name());
            mMaps.put("networkType", QosHelpUtil.getNetworkType(context));

            long bytesloaded = 0;
            if (neuPlayer != null) bytesloaded = neuPlayer.getBytesLoaded();

            // Every send takes the next message ID from the counter. Stop and error events reset
            // the sequence afterwards.
            mMaps.put("msgID", mCounter.getAndIncrement());
            mMaps.put("playTime",
                    String.valueOf(neuPlayer != null ? neuPlayer.getPlayTime() : 0));

            // Streams typed "0" report length -1; any other type reports the player's length, or 0
            // without a player. When no streamType key exists, streamLength is left as it was.
            if (mMaps.containsKey("streamType")) {
                if (mMaps.get("streamType").equalsIgnoreCase(String.valueOf(0))) {
                    mMaps.put("streamLength", String.valueOf(-1));
                } else {
                    int streamLength = 0;
                    if (neuPlayer != null) streamLength = neuPlayer.getStreamLength();
                    mMaps.put("streamLength", String.valueOf(streamLength));
                }
            }
            mMaps.put("bitrate", getVideoBitrate(neuPlayer));
            final int dropFrame = (neuPlayer != null) ? neuPlayer.getDropFrame() : 0;
            // The raw dropped-frame count goes through the counter, and the map gets the counter's
            // result rather than the player's number.
            mMaps.put("dropFrameCount", mCounter.getDropFrame(dropFrame));
            // The delta is worked out by the counter from the current total, and the total is
            // stored next to it.
            mMaps.put("bytesLoadedDelta", String.valueOf(mCounter.getBytesLoadedDelta(bytesloaded)));
            mMaps.put("bytesLoaded", String.valueOf(bytesloaded));
            mMaps.put("startupTime", String.valueOf(mCounter.getStartupTime()));
            // This overwrites the factory's "true"/"false" value with "fullscreen" or "normal",
            // taken from the counter's current state.
            mMaps.put("windowMode", mCounter.isFullscreen() ? "fullscreen" : "normal");
            final String bufferLength = mMaps.get("bufferLength");
            // A missing or empty bufferLength is sent as "0", so the field is always present.
            if (bufferLength == null || bufferLength.length() == 0)
                mMaps.put("bufferLength", String.valueOf(0));
            mMaps.put("bandwidth", String.valueOf(0));//always 0

            /**
             * @note
             * switchMethod: 0 when the bitrate status is auto, 1 otherwise.
             */
            final CONST.BITRATE bitrateStatus = mCounter.getBitrateStatus();
            if (bitrateStatus != CONST.BITRATE.UNKNOWN) {
                mMaps.put("switchMethod",
                        ((bitrateStatus == CONST.BITRATE.AUTO) ? "0" : "1"));
            } else {
                // When the bitrate mode is unknown, the key is removed so a value left by an
                // earlier heartbeat is not sent again.
                if (mMaps.containsKey("switchMethod"))
                    mMaps.remove("switchMethod");
            }

            // The parameter list is built now, on this thread. Later edits to mMaps do not change
            // a request that is already queued.
            mNLQosService.submit(mNLQosService.new HttpRunnable(mServerUrl,
                    createNameValuePair(mMaps, mCounter.getBufferList())));
        }

    }

    /**
     * When completed or released,track the stop event.
     */
    private void trackStopEvent(final INeuPlayer neuPlayer, int... value) {
        int currentTime = (neuPlayer != null) ? neuPlayer.getPlayTime() : 0;
        // The player's time is used first. With no player time and exactly one value, that value
        // is taken as milliseconds, so 45000 gives 45 through integer division.
        if (currentTime == 0 && value != null && value.length == 1) currentTime = (int) (value[0] / 1000);
        final int status = mTimer.getTimerStatus();
        // The event is sent only if the timer ran or was paused. For example, COMPLETION sends
        // one, and its stop() sets STOP, so a following RELEASE sends nothing. A video that never
        // reached PREPARED (UNKNOWN) sends nothing either.
        if (status == Timer.STATE_RUNNING || status == Timer.STATE_PAUSE ||
                (status == Timer.STATE_PAUSE_STOP && !mNLQosService.isShutDown())) {
            HashMap<String, String> hashMap = new HashMap<String, String>();
            hashMap.put("eventType", CONST.EVENTTYPE.STOP.name());
            hashMap.put("serverUrl", mMaps.get("serverUrl"));
            hashMap.put("siteID", mMaps.get("siteID"));
            hashMap.put("clientID", mMaps.get("clientID"));
            hashMap.put("viewID", mMaps.get("viewID"));
            hashMap.put("msgID", mCounter.getAndIncrement());
            hashMap.put("playTime", String.valueOf(currentTime));
            hashMap.put("deviceType", mMaps.get("deviceType"));
            hashMap.put("appType", mMaps.get("appType"));
            hashMap.put("updateInterval", mMaps.get("updateInterval"));
            hashMap.put("convention", mMaps.get("convention"));
            hashMap.put("appVersion", mMaps.get("appVersion"));

            mNLQosService.submit(mNLQosService.new HttpRunnable(mServerUrl,
                    createNameValuePair(hashMap)));
        }
        // The message ID resets whether or not an event was sent, so the next view starts its
        // numbering again.
        mCounter.resetMsgID();
    }

    /**
     * When video has error,track the error event.
     */
    private void trackErrorEvent(int... value) {
        int currentTime = -1;
        // playTime stays -1 unless exactly three values are given. Then value[0] is milliseconds
        // and value[1] is the code, so (12500, -1004, x) reports playTime 12 and code -1004.
        if (value != null && value.length == 3) currentTime = (int) (value[0] / 1000);
        // Nothing is sent unless the counter holds an error message, and never after destroy has
        // shut the pool down.
        if (mCounter.hasErrorMessage() && !mNLQosService.isShutDown()) {
            HashMap<String, String> hashMap = new HashMap<String, String>();
            hashMap.put("eventType", CONST.EVENTTYPE.ERROR.name());
            hashMap.put("serverUrl", mMaps.get("serverUrl"));
            hashMap.put("siteID", mMaps.get("siteID"));
            hashMap.put("clientID", mMaps.get("clientID"));
            hashMap.put("viewID", mMaps.get("viewID"));
            hashMap.put("msgID", mCounter.getAndIncrement());
            hashMap.put("playTime", String.valueOf(currentTime));
            hashMap.put("deviceType", mMaps.get("deviceType"));
            hashMap.put("appType", mMaps.get("appType"));
            hashMap.put("updateInterval", mMaps.get("updateInterval"));

            //stream info
            hashMap.put("streamURL", mMaps.get("streamURL"));
            hashMap.put("streamDescription", mMaps.get("streamDescription"));
            hashMap.put("streamType", mMaps.get("streamType"));
            if (value != null && value.length == 3)
                hashMap.put("code", String.valueOf(value[1]));

            mNLQosService.submit(mNLQosService.new HttpRunnable(mServerUrl,
                    createNameValuePair(hashMap)));
        }
        mCounter.resetMsgID();
    }

    /**
     * @note Start the timer.
     */
    private void start() {
        final String enabled = mMaps.get("enabled");
        // Reporting is blocked only when an enabled key exists and does not parse as true; a
        // missing key leaves it on.
        if (enabled != null && !Boolean.parseBoolean(enabled)) {
            QosLogger.e("qos service is disabled.");
            return;
        }
        // Integer.valueOf throws if updateInterval is missing or not numeric. The value then goes
        // through formatDuration, so 20 becomes 20000 ms.
        if (mTimer.state != Timer.STATE_RUNNING)
            mTimer.startTimer(Integer.valueOf(mMaps.get("updateInterval")));
    }

    /**
     * @note Pause the timer.If timer's interval time is 20s,pause time will record
     * and wait for resume event,it may be 5s later. Resume timer will start new
     * timer with 15s,it will be 20s later before next heartbeat event send.
     */
    private void onPause() {
        // This only has an effect while running; pausing an idle or stopped timer does nothing.
        mTimer.pause();
    }

    private void onResume() {
        // The timer resumes only when the counter reports the video as restored; otherwise it
        // stays paused.
        if (mCounter.isVideoRestored()) mTimer.resume();
    }

    private void onDestroy() {
        // The timer is stopped first so no heartbeat can run against the map after it is cleared.
        // Tasks already queued still finish after shutDown, because their parameter lists were
        // copied when they were built.
        stop();
        mNLQosService.shutDown();
        mNeuPlayer = null;
        mMaps.clear();
        mCounter.clear();
    }

    private void generateNewViewID() {
        mMaps.put("viewID", UUID.randomUUID().toString());
    }

    private String getVideoBitrate(INeuPlayer mNeuPlayer) {
        int bitrate = 0;
        if (mNeuPlayer != null) bitrate = mNeuPlayer.getBitrate();
        return String.valueOf(bitrate);
    }

    /**
     * This overload is for stop and error events, which carry no buffer times.
     */
    private List<NameValuePair> createNameValuePair(HashMap<String, String> map) {
        return createNameValuePair(map, null);
    }

    /**
     * @param param The HashMap param contains base keys,such as eventType.
     * @param array The buffer times, each added under the key bufferTime.
     * @return The list contains List<BasicNameValuePair>,This http request
     * params which encode by {@link org.apache.http.HttpEntity}
     */
    private List<NameValuePair> createNameValuePair(HashMap<String, String> param, List<Long> array) {
        List<NameValuePair> pair = new ArrayList<NameValuePair>();
        // Pairs follow HashMap iteration order, so the order of parameters in the request is not
        // fixed.
        final Set<String> keys = param.keySet();

        for (String key : keys) {
            // serverUrl and enabled control the tracker itself and are never posted as report
            // fields.
            if (key.equals("serverUrl") || key.equals("enabled"))
                continue;
            pair.add(new BasicNameValuePair(key, param.get(key)));
        }

        // Each buffer time becomes its own bufferTime pair, so [120, 340] posts bufferTime=120 and
        // bufferTime=340.
        if (array != null) {
            final int size = array.size();
            for (int i = 0; i < size; i++)
                pair.add(new BasicNameValuePair("bufferTime", String.valueOf(array.get(i))));
        }

        return pair;
    }

    /**
     * @note The timer is for update,it only manager the send heartbeat
     * event.
     * The interval time of timer is not absolute for the CPU does not good
     * enough,and update time in main thread will delay to next execute.
     */
    @SuppressLint("HandlerLeak")
    private class Timer extends Handler {
        private final int MESSAGE_UPDATE = 100;

        public static final int STATE_UNKNOWN = 0;
        public static final int STATE_RUNNING = 1;
        public static final int STATE_PAUSE = 2;
        public static final int STATE_PAUSE_STOP = 3;
        public static final int STATE_STOP = 4;

        /**
         * Lifecycle: UNKNOWN until first start, then RUNNING, PAUSE, PAUSE_STOP or STOP.
         */
        private int state;
        /**
         * Milliseconds between heartbeats, as set by formatDuration.
         */
        private int duration;
        /**
         * Milliseconds left in the current interval when pause was called.
         */
        private long nextPosition;
        /**
         * Wall-clock time of the last heartbeat or start, used to measure how much of the interval
         * has passed.
         */
        private long position;

        public Timer() {
            state = STATE_UNKNOWN;
            duration = 0;
            nextPosition = 0;
            position = 0;
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MESSAGE_UPDATE:
                    // Messages that arrive after a pause or stop are dropped without rescheduling.
                    if (state == Timer.STATE_RUNNING) {
                        QosLogger.d("qos timer update,next time: " + duration + "(ms)");
                        position = System.currentTimeMillis();
                        trackEvent(CONST.EVENTTYPE.HEARTBEAT, mNeuPlayer);
                        // The next tick is scheduled only after this one has been handled, so
                        // main-thread delays push every later heartbeat back.
                        sendEmptyMessageDelayed(MESSAGE_UPDATE, duration);
                    }
                    break;
            }
        }

        private void startTimer(int interval) {
            startTimer(0, interval);
        }

        private void startTimer(int delayMills, int interval) {
            // Calling start again while running does not reset the interval.
            if (state == STATE_RUNNING) return;

            duration = formatDuration(interval);
            position = System.currentTimeMillis();
            // The raw interval is tested, not the formatted one, so 0 or less never starts the
            // timer.
            if (interval > 0) {
                state = STATE_RUNNING;
                // Any pending tick is cleared so a restart does not leave two update messages
                // queued.
                removeMessages(MESSAGE_UPDATE);
                sendEmptyMessageDelayed(MESSAGE_UPDATE, delayMills);
            } else {
                QosLogger.log("qos will not start, if period timer is less or equals zero.");
            }
        }

        private void stopTimer() {
            if (hasMessages(MESSAGE_UPDATE)) {
                QosLogger.log("stop");
                removeMessages(MESSAGE_UPDATE);
            }
            // PAUSE maps to PAUSE_STOP so both resume and the stop event still work; every other
            // state becomes STOP.
            state = (state == STATE_PAUSE) ? STATE_PAUSE_STOP : STATE_STOP;
        }

        private void pause() {
            if (state == STATE_RUNNING) {
                QosLogger.log("pause");
                state = STATE_PAUSE;
                // Remaining time is the interval minus the time since the last tick. With 20000 ms
                // and a pause 5000 ms after a tick, 15000 remains. If the tick is already overdue,
                // the result is clamped to 0.
                nextPosition = (duration - (System.currentTimeMillis() - position));
                nextPosition = (nextPosition < 0) ? 0 : nextPosition;
                removeMessages(MESSAGE_UPDATE);
                QosLogger.d("next time: " + nextPosition + "(ms)");
            }
        }

        private void resume() {
            if (state == STATE_PAUSE || state == STATE_PAUSE_STOP) {
                QosLogger.log("resume");
                state = STATE_RUNNING;
                // Shift the tick time so a later pause measures what remains of this interval.
                position = System.currentTimeMillis() - (duration - nextPosition);
                // Resuming from PAUSE_STOP restarts heartbeats as well, after the time left at
                // pause.
                sendEmptyMessageDelayed(MESSAGE_UPDATE, nextPosition);
            }
        }

        private int getTimerStatus() {
            return state;
        }

        /**
         * @note Format duration to milliseconds.
         * @param duration values below 1000 are taken as seconds, others as milliseconds.
         * @return duration in milliseconds.
         */
        private int formatDuration(int duration) {
            // 0 stays 0, 20 becomes 20000, 999 becomes 999000, and 1000 or more is used as is.
            int du = duration;
            if (du < 0) {
                du = 0;
            } else {
                if (du < 1000) du *= 1000;
            }

            return du;
        }
    }


    /**
     * ExecutorService for http request.
     */
    private class QosExecutorService {
        private ExecutorService mExecutorService;

        public QosExecutorService() {
            initialize();
        }

        public void submit(HttpRunnable runnable) {
            // execute rejects new tasks once shutDown has run, which is why the stop and error
            // paths check isShutDown first.
            mExecutorService.execute(runnable);
        }

        public void shutDown() {
            // Tasks already queued still run; only new submissions are refused.
            mExecutorService.shutdown();
        }

        public boolean isShutDown() {
            return mExecutorService.isShutdown();
        }

        private void initialize() {
            // The pool is created only when there is none or it was shut down. Its fixed size
            // comes from config, and extra requests wait in its queue.
            if (mExecutorService == null || mExecutorService.isShutdown()) {

                //Queue ExecutorService.
                mExecutorService = Executors.newFixedThreadPool(
                        NLQosFactory.getInstance().mConfig.getThreadMax(),
                        new QosThreadFactory());
            }
        }

        private class QosThreadFactory implements ThreadFactory {
            private final String NAME = "qos_thread_";
            private int count = 1;

            @Override
            public Thread newThread(Runnable r) {
                // Threads are named in creation order, as qos_thread_1, qos_thread_2 and so on.
                String name = NAME + count++;
                QosLogger.log("Factory new thread: " + name);
                Thread t = new Thread(r, name);
                // Each worker gets the priority set in the factory config.
                t.setPriority(NLQosFactory.getInstance().mConfig.getThreadPriority());
                return t;
            }
        }

        /**
         * Http request runnable.
         */
        private class HttpRunnable implements Runnable {
            private final String mServerUrl;
            private final List<NameValuePair> mHttpPostParams;
            private final String mHttpEncoderFormat;

            public HttpRunnable(String serverUrl, List<NameValuePair> postParams) {
                this.mServerUrl = serverUrl;
                this.mHttpPostParams = postParams;
                // The encoding is read when the task is built, on the submitting thread, not when
                // it runs.
                this.mHttpEncoderFormat = NLQosFactory.getInstance().mConfig.getHttpEncodeFormat();

                if (mServerUrl == null) QosLogger.e("can not get qos server url.");
                if (mHttpPostParams == null) QosLogger.e("can not get post params.");
            }

            @Override
            public void run() {
                // A task with no URL, encoding or parameters is dropped without a request; the
                // constructor has already logged the first two of these.
                if (mServerUrl == null || mHttpEncoderFormat == null
                        || mHttpPostParams == null) return;
                httpPost();
            }

            private void httpPost() {
                HttpClient httpClient = null;
                // The outer tracker's user agent is read when the task runs, so a value set after
                // submission still applies to requests still queued.
                if(mUserAgent == null) {
                    httpClient = new DefaultHttpClient();
                } else {
                    httpClient = AndroidHttpClient.newInstance(mUserAgent);
                }

                try {

                    HttpPost httpPost = new HttpPost(mServerUrl);
                    if (mHttpEncoderFormat != null) {
                        httpPost.setEntity(new UrlEncodedFormEntity(mHttpPostParams, mHttpEncoderFormat));
                    } else {
                        httpPost.setEntity(new UrlEncodedFormEntity(mHttpPostParams));
                    }

                    QosLogger.d("/**********httpClient execute. request: "
                            + mHttpPostParams.size() + "**********/");
                    QosLogger.d(logHttpRequest());

                    long startPosition = System.currentTimeMillis();
                    HttpResponse response = httpClient.execute(httpPost);
                    int statusCode = response.getStatusLine().getStatusCode();
                    // The body is read in full before the status check; it is only logged on
                    // success.
                    String entity = EntityUtils.toString(response.getEntity());
                    if (statusCode != HttpStatus.SC_OK) {
                        QosLogger.e("HttpRunnable: unsuccess");
                    } else {
                        QosLogger.d("Response:" + statusCode + " Entity:" + entity +
                                " time:" + (System.currentTimeMillis() - startPosition) + "(ms)");
                    }
                    QosLogger.d("/*********************************************/");
                } catch (Exception e) {
                    // Any failure while building, sending or reading the request is printed and
                    // not retried.
                    e.printStackTrace();
                } finally {
                    // AndroidHttpClient is closed; any other client has its connection manager shut down.
                    if(httpClient instanceof AndroidHttpClient) {
                        ((AndroidHttpClient) httpClient).close();
                    } else if (httpClient != null) {
                        // Shutting down the connection manager frees the client's connections,
                        // because a new client is created for each request.
                        httpClient.getConnectionManager().shutdown();
                    }
                }
            }

            private String logHttpRequest() {
                StringBuilder builder = new StringBuilder();
                int size = mHttpPostParams.size();
                NameValuePair pair;
                // Parameters are logged from last to first.
                for (int i = size - 1; i >= 0; i--) {
                    pair = mHttpPostParams.get(i);
                    builder.append("\n" + pair.getName() + ": " + pair.getValue());
                }
                return builder.toString();
            }
        }
    }


}
