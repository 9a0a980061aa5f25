/*
 * Subscribes each content fragment to a fixed set of app-wide broadcasts while its view exists,
 * and routes every one of them into a single abstract callback. onCreateView builds one receiver
 * and registers it on the hosting activity against eight single-action filters, one per
 * K.BROADCAST value. onDestroyView unregisters that same receiver, so the subscription follows the
 * view lifecycle rather than the fragment's. Incoming intents are matched by action string and
 * passed to onAppStateChanged as the enum value, but only while BaseFragment does not report the
 * fragment as destroyed.
 */
package com.garlavo.ahl.library.base;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.garlavo.ahl.K;
import com.garlavo.android.common.application.Log;
import com.garlavo.android.common.application.extra.Extras;

/**
 * Activities们的Fragment的基类，每个Fragment都监听[球队]、[账号]、[比分]等的变化以及刷新广播，更新UI
 */
public abstract class BaseContentFragment extends BaseAHLFragment {
    /**
     * Public type codes for highlights lists; nothing in this class reads them.
     */
    public static final int S_HIGHLIGHTS_TYPE_ALL_VIDEOS = 0;
    public static final int S_HIGHLIGHTS_TYPE_HIGHLIGHTS = 1;
    public static final int S_HIGHLIGHTS_TYPE_SHOWS = 2;
    private static final String S_TAG = "CHECKGAMES_BaseContentFragment";
    /**
     * One receiver shared by all eight filters; the reference stored here in onCreateView is the
     * one handed to unregister in onDestroyView.
     */
    private BroadcastReceiver mGameRefreshReceiver;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // 注册对全局状态变化（账号、球队、比分、刷新等）的监听
        mGameRefreshReceiver = createBroadcastReceiver();
        // The same receiver is registered once per non-null filter, so any of the eight actions
        // reaches it.
        IntentFilter[] filters = getIntentFilterArray();
        if (filters != null) {
            for (int i = 0; i < filters.length; i++) {
                if (filters[i] != null)
                    registerTeamChangedBroadcastReceiver(mGameRefreshReceiver, filters[i]);

            }
        }

        // View creation itself is left to the parent class; this override only adds the receiver
        // registration before delegating.
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    private IntentFilter[] getIntentFilterArray() {
        // Adding an action needs an entry here and a matching branch in onReceive, otherwise it is
        // delivered but ignored; the order here does not affect dispatch, which compares strings.
        IntentFilter[] filters = new IntentFilter[]{
                createTeamChangedIntentFilter(K.BROADCAST.ACTION_ACCOUNT_STATE_CHANGED),
                createTeamChangedIntentFilter(K.BROADCAST.ACTION_CURRENT_TEAM_CHANGED),
                createTeamChangedIntentFilter(K.BROADCAST.ACTION_REFRESH),
                createTeamChangedIntentFilter(K.BROADCAST.ACTION_SCORE_CHANGED),
                createTeamChangedIntentFilter(K.BROADCAST.ACTION_SCOREBOARD_REFRESH),
                createTeamChangedIntentFilter(K.BROADCAST.ACTION_ACCOUNT_SESSION_TIME_OUT),
                createTeamChangedIntentFilter(K.BROADCAST.ACTION_REFRESH_FEATURE),
                createTeamChangedIntentFilter(K.BROADCAST.ACTION_REFRESH_SCHEDULE)
        };
        return filters;
    }

    @Override
    public void onDestroyView() {
        // A single unregister call removes the receiver from every filter it was registered with,
        // which mirrors the loop in onCreateView.
        unRegisterTeamChangedBroadcastReceiver(mGameRefreshReceiver);
        super.onDestroyView();
    }

    /**
     * Protected so subclasses can supply their own receiver; whatever is returned here is what
     * gets registered and later unregistered.
     */
    protected BroadcastReceiver createBroadcastReceiver() {
        return new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                Log.i(S_TAG, intent.getAction());
                // Drops the broadcast once BaseFragment has flagged the fragment destroyed, so
                // onAppStateChanged is not called on a torn-down fragment.
                if (BaseContentFragment.this.isDestroyed())
                    return;

                // Each branch compares the raw action with Extras.key of one enum value, the same
                // string createTeamChangedIntentFilter built the filter from, and passes the enum
                // rather than the string on to subclasses.
                String action = intent.getAction();
                if (action != null) {
                    if (action.equals(Extras.key(K.BROADCAST.ACTION_ACCOUNT_STATE_CHANGED))) {
                        Log.i(S_TAG, "ACTION:" + K.BROADCAST.ACTION_ACCOUNT_STATE_CHANGED);
                        onAppStateChanged(K.BROADCAST.ACTION_ACCOUNT_STATE_CHANGED);
                    } else if (action.equals(Extras.key(K.BROADCAST.ACTION_CURRENT_TEAM_CHANGED))) {
                        Log.i(S_TAG, "ACTION:" + K.BROADCAST.ACTION_CURRENT_TEAM_CHANGED);
                        onAppStateChanged(K.BROADCAST.ACTION_CURRENT_TEAM_CHANGED);
                    } else if (action.equals(Extras.key(K.BROADCAST.ACTION_REFRESH))) {
                        Log.i(S_TAG, "ACTION:" + K.BROADCAST.ACTION_REFRESH);
                        onAppStateChanged(K.BROADCAST.ACTION_REFRESH);
                    } else if (action.equals(Extras.key(K.BROADCAST.ACTION_SCORE_CHANGED))) {
                        Log.i(S_TAG, "ACTION:" + K.BROADCAST.ACTION_SCORE_CHANGED);
                        onAppStateChanged(K.BROADCAST.ACTION_SCORE_CHANGED);
                    } else if (action.equals(Extras.key(K.BROADCAST.ACTION_SCOREBOARD_REFRESH))) {
                        Log.i(S_TAG, "ACTION:" + K.BROADCAST.ACTION_SCOREBOARD_REFRESH);
                        onAppStateChanged(K.BROADCAST.ACTION_SCOREBOARD_REFRESH);
                    } else if (action.equals(Extras.key(K.BROADCAST.ACTION_ACCOUNT_SESSION_TIME_OUT))) {
                        Log.i(S_TAG, "ACTION:" + K.BROADCAST.ACTION_ACCOUNT_SESSION_TIME_OUT);
                        onAppStateChanged(K.BROADCAST.ACTION_ACCOUNT_SESSION_TIME_OUT);
                    } else if (action.equals(Extras.key(K.BROADCAST.ACTION_REFRESH_FEATURE))) {
                        Log.i(S_TAG, "ACTION:" + K.BROADCAST.ACTION_REFRESH_FEATURE);
                        onAppStateChanged(K.BROADCAST.ACTION_REFRESH_FEATURE);
                    } else if (action.equals(Extras.key(K.BROADCAST.ACTION_REFRESH_SCHEDULE))) {
                        Log.i(S_TAG, "ACTION:" + K.BROADCAST.ACTION_REFRESH_SCHEDULE);
                        onAppStateChanged(K.BROADCAST.ACTION_REFRESH_SCHEDULE);
                    }
                }

            }
        };
    }

    protected void registerTeamChangedBroadcastReceiver(BroadcastReceiver receiver,
            IntentFilter filter) {
        // A null receiver or filter is skipped without error; registration goes through
        // getActivity(), so the fragment must be attached when this runs.
        if (receiver == null || filter == null)
            return;
        getActivity().registerReceiver(receiver, filter);
    }

    protected void unRegisterTeamChangedBroadcastReceiver(BroadcastReceiver receiver) {
        if (receiver == null)
            return;
        // Expects a receiver registered earlier through the same activity; the null guard only
        // covers the case where no receiver was created.
        getActivity().unregisterReceiver(receiver);
    }

    protected IntentFilter createTeamChangedIntentFilter(K.BROADCAST action) {
        // Builds a one-action filter keyed by Extras.key(action), the same key onReceive compares
        // against.
        return new IntentFilter(Extras.key(action));
    }

    /**
     * Receives the matched action on the main thread, since registration uses no handler; each
     * subclass decides what to reload for each action.
     */
    protected abstract void onAppStateChanged(K.BROADCAST action);


}
