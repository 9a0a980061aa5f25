/*
 * While a Cast session is connected, this controller swaps the local player's subtitle and audio
 * track lists for lists built from the receiver's media tracks, and sends each selection to the
 * cast manager. updateRemoteData rebuilds paired lists: IdLanguage entries for the menus and
 * NLCastMediaTrack objects for the manager. Index i in one list always matches index i in the
 * other, so getMediaTrack can map a choice back to its track by position. Attaching the view
 * registers a connection listener, and that listener hooks a remote client listener which
 * refreshes the lists on each metadata or status update. The chosen subtitle id is saved in shared
 * preferences and restored in onPrepared.
 */
package com.garlavo.android.chromecast.nlplayer;

import android.content.Context;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.AttributeSet;

import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.garlavo.android.chromecast.NLCast;
import com.garlavo.android.chromecast.NLCastManager;
import com.garlavo.android.chromecast.R;
import com.garlavo.android.chromecast.interfaces.CastRemoteListenerImpl;
import com.garlavo.android.chromecast.interfaces.OnCastConnectionChangeListener;
import com.garlavo.android.chromecast.interfaces.OnPlayNowListener;
import com.garlavo.android.chromecast.provider.NLCastMediaTrack;
import com.garlavo.android.chromecast.provider.NLCastProvider;
import com.garlavo.android.chromecast.ui.player.widget.CastControllerConnectionView;
import com.garlavo.android.chromecast.utils.CastUtil;
import com.garlavo.media.control.MediaConfigurator;
import com.garlavo.media.control.MediaConnection;
import com.garlavo.media.control.MediaRequest;
import com.garlavo.media.control.impl.CommonControlBar;
import com.garlavo.media.control.impl.CommonVideoController;
import com.garlavo.media.core.DataType;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

public class NLCastCommonVideoController extends CommonVideoController {

    /**
     * Id 0 marks the "Off" subtitle entry and is the fallback when no stored id exists. Id -1 is
     * the current audio id reported when no remote audio track is enabled.
     */
    private static final int S_ID_TEXT_DEFAULT = 0;
    private static final int S_ID_AUDIO_DEFAULT = -1;

    private static final String NL_CAST_PLAYER_SHARE = "NL_CAST_PLAYER_SHARE";
    private static final String NL_CAST_PLAYER_SUBTITLE = "subtitle";

    /**
     * Roles in the first set are never shown as names; getDisplayName uses the language's English
     * name instead. The second set holds the ISO 639 codes from Locale, so a role such as "en" is
     * shown as "English".
     */
    private static final Set<String> S_ROLE_FILTER;
    private static final Set<String> S_AVAILABLE_LANGUAGE_CODE;

    static {
        S_ROLE_FILTER = new HashSet<>(
                Arrays.asList("caption", "subtitle", "main", "alternate", "supplementary", "commentary", "dub"));
        S_AVAILABLE_LANGUAGE_CODE = new HashSet<>(Arrays.asList(Locale.getISOLanguages()));
    }

    private CastControllerConnectionView mCastConnectionView;
    private CommonControlBar mCastBtnContainer;

    /**
     * Each IdLanguage list is paired index by index with its NLCastMediaTrack list; both are null
     * when the receiver reports no tracks of that kind.
     */
    private List<DataType.IdLanguage> mRemoteSubtitles;
    private List<DataType.IdLanguage> mRemoteAudios;
    private List<NLCastMediaTrack> mRemoteSubtitlesMediaTracks;
    private List<NLCastMediaTrack> mRemoteAudiosMediaTracks;

    /**
     * The current remote selections; null when no remote track is enabled and none has been
     * chosen.
     */
    private DataType.IdLanguage mRemoteCurrentSubtitle;
    private DataType.IdLanguage mRemoteCurrentAudio;

    public NLCastCommonVideoController(Context context) {
        super(context);
    }

    public NLCastCommonVideoController(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NLCastCommonVideoController(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        mCastConnectionView = (CastControllerConnectionView) findViewById(R.id.m_connection_panel);
        mCastBtnContainer = (CommonControlBar) findViewById(R.id.m_controller_cast_btn_panel);
        addCastButton();
    }

    /**
     * The cast button is marked supported only in full screen; onFullScreenChanged keeps this in
     * step later. Nothing happens if onFinishInflate found no container view.
     */
    protected void addCastButton() {
        NLCastManager castManager = NLCast.getManager();
        if (castManager != null && mCastBtnContainer != null) {
            mCastBtnContainer.setSupported(isFullScreen());
            castManager.addMediaRouterButton(getContext(), mCastBtnContainer);
        }
    }

    @Override
    protected void onFullScreenChanged(boolean isFullScreen) {
        super.onFullScreenChanged(isFullScreen);
        if (mCastBtnContainer != null) {
            mCastBtnContainer.setSupported(isFullScreen);
        }
    }

    @Override
    public void setMediaConnection(MediaConnection mediaConnection) {
        // The outgoing connection is destroyed before the new one is installed, but only when it
        // is an NLCastMediaConnection.
        MediaConnection last = getMediaConnection();
        if (last != null) {
            if (last instanceof NLCastMediaConnection) {
                ((NLCastMediaConnection) last).destroy();
            }
        }

        super.setMediaConnection(mediaConnection);
    }

    @Override
    public void openMedia(final MediaRequest request) throws NullPointerException {
        // The cast path is taken only when a manager exists, it is connected, the request is
        // non-null, the request carries a provider and the connection panel exists. In that case
        // the method returns early, and local playback starts only when the panel calls onPlay. In
        // every other case the request opens locally at once. The forcePlay param is read as a
        // String; a missing value parses to false.
        final NLCastManager castManager = NLCast.getManager();
        if (castManager != null && request != null && castManager.isConnected()) {
            if (request.getDataSource() == null) {
                request.setDataSource("NLChromecast");
            }

            // Load Media to cast
            NLCastProvider provider = (NLCastProvider) request.getParam(NLCastProvider.KEY);
            boolean isPlay = Boolean.parseBoolean((String) request.getParam("forcePlay"));
            MediaConfigurator configuration = getConfigurator();

            if (provider != null) {
                if (castManager.getCastConfiguration() != null &&
                        castManager.getCastConfiguration().isEnableCaptionsPreference() &&
                        configuration != null) {
                    // A default closed-caption channel of 1 turns CC608 on for the cast; any other
                    // value turns it off.
                    provider.setCc608(1 == configuration.getDefaultClosedCaption());
                }

                if (mCastConnectionView != null) {
                    mCastConnectionView.cast(provider, isPlay, new OnPlayNowListener() {
                        @Override
                        public boolean onPlay() {
                            open(request);
                            return true;
                        }
                    });
                    return;
                }
            }
        }
        open(request);
    }

    /**
     * Calls the base openMedia directly, so the onPlay callback does not loop back into the cast
     * check.
     */
    protected void open(MediaRequest request) throws NullPointerException {
        super.openMedia(request);
    }

    @Override
    protected void onClosedCaptionDetected(int channel) {
        super.onClosedCaptionDetected(channel);
        NLCastManager castManager = NLCast.getManager();
        if (castManager != null && castManager.isConnected()) {
            // A null value means the receiver has no CC608 preference, so the detected channel is
            // left as the base class set it.
            Boolean enableCC608 = castManager.isEnableCC608();
            if (enableCC608 != null) {
                switchClosedCaption(enableCC608? 1: 0);
            }
        }
    }

    @Override
    protected void onPrepared() {
        super.onPrepared();
        NLCastManager castManager = NLCast.getManager();
        // The stored id is read before remote data is refreshed, so it reflects the user's last
        // saved choice.
        int lastSubtitleId = getLastSubtitleId();
        if (castManager != null && castManager.isConnected()) {
            Boolean enableCC608 = castManager.isEnableCC608();
            if (enableCC608 != null) {
                switchClosedCaption(enableCC608? 1: 0);
            }

            updateRemoteData();

            // The arguments are placeholders here; the onAudioStreamLoaded override replaces them
            // with the remote list and current id while connected.
            onAudioStreamLoaded(mRemoteAudios, S_ID_AUDIO_DEFAULT);

            // A saved id that matches a remote entry overrides the receiver's enabled track. For
            // example, a saved id of 3 selects the entry with id 3 even if a different track is
            // enabled. A saved 0 keeps whatever updateRemoteData chose.
            if (lastSubtitleId != S_ID_TEXT_DEFAULT && mRemoteSubtitles != null) {
                for (DataType.IdLanguage i: mRemoteSubtitles) {
                    if (lastSubtitleId == i.id) {
                        mRemoteCurrentSubtitle = i;
                        break;
                    }
                }
            }

            if (mRemoteCurrentSubtitle == null) {
                mRemoteCurrentSubtitle = new DataType.IdLanguage(S_ID_TEXT_DEFAULT, "Off", "Off");
            }

            onSubtitleLoaded(mRemoteSubtitles, mRemoteCurrentSubtitle.id);
            // Goes through the switchSubtitle override, so the choice is also sent to the receiver
            // and saved again.
            switchSubtitle(mRemoteCurrentSubtitle);
        } else {
            // When not connected, the local subtitle is forced off only when the saved choice was
            // "Off"; otherwise the base class's selection stands.
            if (lastSubtitleId == S_ID_TEXT_DEFAULT) {
                switchSubtitle(new DataType.IdLanguage(S_ID_TEXT_DEFAULT, "Off", "Off"));
            }
        }
    }

    /**
     * Optimistic update: the channel is applied locally at once, then confirmed once the receiver
     * answers. Channel 1 sends true; any other channel sends false. On failure, channel 1 rolls
     * back to 0, and any other channel rolls back to 1.
     */
    @Override
    public void switchClosedCaption(final int channel) {
        NLCastManager castManager = NLCast.getManager();
        if (castManager != null && castManager.isConnected()) {
            final boolean enablePreviousCc = channel == 1;
            super.switchClosedCaption(channel);

            castManager.setEnableCC608(enablePreviousCc, new ResultCallback<Status>() {
                @Override
                public void onResult(@NonNull Status status) {
                    if (status != null && status.isSuccess()) {
                        NLCastCommonVideoController.super.switchClosedCaption(channel);
                    } else {// Rollback
                        NLCastCommonVideoController.super.switchClosedCaption(channel == 1 ? 0 : 1);
                    }
                }
            });
        } else {
            super.switchClosedCaption(channel);
        }
    }

    /**
     * If a session is already connected, no connection change will arrive, so the remote listener
     * is added here. The lists are refreshed even when disconnected.
     */
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        NLCast.getManager().addConnectionChangeListener(mCastConnectionChangeListener);
        if (NLCast.getManager().isConnected()) {
            addRemoteListener();
        }
        updateRemoteData();
    }

    /**
     * Both listeners are removed so the view stops receiving cast callbacks once it is detached.
     */
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        NLCast.getManager().removeConnectionChangeListener(mCastConnectionChangeListener);
        removeRemoteListener();
    }

    /**
     * While connected, the local player's list is ignored and the remote list is reported instead,
     * with 0 ("Off") as the current id when nothing is selected.
     */
    @Override
    protected void onSubtitleLoaded(List<DataType.IdLanguage> list, int currentId) {
        if (NLCast.getManager().isConnected()) {
            list = mRemoteSubtitles;
            currentId = mRemoteCurrentSubtitle == null? 0: mRemoteCurrentSubtitle.id;
        }
        super.onSubtitleLoaded(list, currentId);
    }

    /**
     * While connected, an id missing from the remote list sends a null track to the manager. The
     * id is saved whether or not a session is connected.
     */
    @Override
    public void switchSubtitle(DataType.IdLanguage subtitle) {
        if (NLCast.getManager().isConnected()) {
            mRemoteCurrentSubtitle = subtitle;
            NLCast.getManager().setSubtitle(getMediaTrack(subtitle, mRemoteSubtitles, mRemoteSubtitlesMediaTracks));
        }
        super.switchSubtitle(subtitle);
        if (subtitle != null) {
            saveSelectedSubtitle(subtitle.id);
        }
    }

    @Override
    public DataType.IdLanguage getCurrentSubtitle() {
        return NLCast.getManager().isConnected()? mRemoteCurrentSubtitle: super.getCurrentSubtitle();
    }

    @Override
    public List<DataType.IdLanguage> getSubtitles() {
        return NLCast.getManager().isConnected()? mRemoteSubtitles: super.getSubtitles();
    }

    @Override
    protected void onAudioStreamLoaded(List<DataType.IdLanguage> list, int currentId) {
        if (NLCast.getManager().isConnected()) {
            list = mRemoteAudios;
            currentId = mRemoteCurrentAudio == null? S_ID_AUDIO_DEFAULT: mRemoteCurrentAudio.id;
        }
        super.onAudioStreamLoaded(list, currentId);
    }

    /**
     * While connected, more than one remote audio entry counts as multiple streams; a null list
     * counts as none.
     */
    @Override
    public boolean isMultiAudioStreams() {
        return NLCast.getManager().isConnected()? (mRemoteAudios != null && mRemoteAudios.size() > 1): super.isMultiAudioStreams();
    }

    @Override
    public void switchAudioStream(DataType.IdLanguage stream) {
        if (NLCast.getManager().isConnected()) {
            mRemoteCurrentAudio = stream;
            NLCast.getManager().setAudio(getMediaTrack(stream, mRemoteAudios, mRemoteAudiosMediaTracks));
        }
        super.switchAudioStream(stream);
    }

    /**
     * Finds the position of the id in idLanguages and returns the track at the same index in
     * mediaTracks. Returns null when the id is absent, when any input is null or empty, or when
     * mediaTracks is shorter than that position.
     */
    private NLCastMediaTrack getMediaTrack(DataType.IdLanguage idLanguage,
                                           List<DataType.IdLanguage> idLanguages,
                                           List<NLCastMediaTrack> mediaTracks) {
        if (idLanguage != null && idLanguages != null && !idLanguages.isEmpty() &&
                mediaTracks != null && !mediaTracks.isEmpty()) {
            for (int i = 0; i < idLanguages.size(); i++) {
                if (idLanguage.id == idLanguages.get(i).id) {
                    return i < mediaTracks.size()? mediaTracks.get(i): null;
                }
            }
        }

        return null;
    }

    @Override
    public DataType.IdLanguage getCurrentAudioStream() {
        return NLCast.getManager().isConnected()? mRemoteCurrentAudio: super.getCurrentAudioStream();
    }

    @Override
    public List<DataType.IdLanguage> getAudioStreams() {
        return NLCast.getManager().isConnected()? mRemoteAudios: super.getAudioStreams();
    }

    /**
     * Null tracks are skipped in both lists together, which keeps the indexes aligned. Ids are
     * made unique against the list being built, so the same id may appear in the audio list and
     * the subtitle list. If several tracks are enabled, the last one becomes current. A null or
     * empty source clears both lists but leaves the current selection field untouched.
     */
    protected void updateRemoteData() {
        // Audio list
        List<NLCastMediaTrack> audios = NLCast.getManager().getAudios();
        if (audios != null && audios.size() > 0) {
            mRemoteAudiosMediaTracks = new ArrayList<>(audios.size());
            mRemoteAudios = new ArrayList<>(audios.size());
            mRemoteCurrentAudio = null;
            for (int i = 0; i < audios.size(); i++) {
                NLCastMediaTrack mediaTrack = audios.get(i);
                if (mediaTrack != null) {
                    DataType.IdLanguage idLanguage = new DataType.IdLanguage(
                            buildUniqueId(mediaTrack, mRemoteAudios), mediaTrack.getLanguage(), getDisplayName(mediaTrack));
                    mRemoteAudios.add(idLanguage);
                    mRemoteAudiosMediaTracks.add(mediaTrack);
                    if (mediaTrack.isEnabled()) {
                        mRemoteCurrentAudio = idLanguage;
                    }
                }
            }
        } else {
            mRemoteAudios = null;
            mRemoteAudiosMediaTracks = null;
        }

        // Text list
        List<NLCastMediaTrack> subtitles = NLCast.getManager().getSubtitles();
        if (subtitles != null && subtitles.size() > 0) {
            mRemoteSubtitlesMediaTracks = new ArrayList<>(subtitles.size());
            mRemoteSubtitles = new ArrayList<>(subtitles.size());
            mRemoteCurrentSubtitle = null;
            for (int i = 0; i < subtitles.size(); i++) {
                NLCastMediaTrack mediaTrack = subtitles.get(i);
                if (mediaTrack != null) {
                    DataType.IdLanguage idLanguage = new DataType.IdLanguage(buildUniqueId(mediaTrack, mRemoteSubtitles), mediaTrack.getLanguage(), getDisplayName(mediaTrack));
                    mRemoteSubtitles.add(idLanguage);
                    mRemoteSubtitlesMediaTracks.add(mediaTrack);
                    if (mediaTrack.isEnabled()) {
                        mRemoteCurrentSubtitle = idLanguage;
                    }
                }
            }
        } else {
            mRemoteSubtitles = null;
            mRemoteSubtitlesMediaTracks = null;
        }
    }

    /**
     * The id is the language's hashCode, or, with no language, the hashCode of name+role+language.
     * Two tracks in one language therefore share this id; buildUniqueId separates them.
     */
    private int buildId(NLCastMediaTrack track) {
        // A null track gets -1. TextUtils.isEmpty treats a null and an empty language alike, and
        // Java concatenation writes any null part of the combined string as "null".
        return track == null? -1:
                (!TextUtils.isEmpty(track.getLanguage()) ?
                        track.getLanguage().hashCode():
                        (track.getName() + track.getRole() + track.getLanguage()).hashCode());
    }

    /**
     * Returns buildId, moved up to the next id not already used in the given list.
     */
    private int buildUniqueId(NLCastMediaTrack track, List<DataType.IdLanguage> taken) {
        // Example: taken ids are [5, 6] and buildId gives 5. The first match bumps the id to 6,
        // and i = -1 restarts the scan. The rescan matches 6 and bumps the id to 7. A final full
        // pass finds no match, so 7 is returned. Restarting the scan keeps a bumped id from
        // colliding with an earlier entry. At Integer.MAX_VALUE, the increment wraps to
        // Integer.MIN_VALUE.
        int id = buildId(track);
        for (int i = 0; i < taken.size(); i++) {
            if (taken.get(i).id == id) {
                id++;
                i = -1;
            }
        }
        return id;
    }

    /**
     * Example: name "2", role "dub", language "fr" gives "French", because "dub" is a filtered
     * role. Role "en" gives "English". Role "Director" is kept as is. A non-numeric, non-empty
     * name is always returned unchanged.
     */
    private String getDisplayName(NLCastMediaTrack track) {
        if (track == null) {
            return null;
        } else {
            String name = track.getName();
            // Empty or purely numeric names are replaced by the role or the language
            if (TextUtils.isEmpty(name) || CastUtil.parseInt(name, -6000) != -6000) {
                name = track.getRole();
                if (TextUtils.isEmpty(name) || S_ROLE_FILTER.contains(name)) {
                    name = new Locale(track.getLanguage()).getDisplayLanguage(Locale.US);
                } else if (S_AVAILABLE_LANGUAGE_CODE.contains(name)){
                    name = new Locale(name).getDisplayLanguage(Locale.US);
                }
            }
            return name;
        }
    }

    /**
     * The listener acts only when the manager has a remote media client. On connect it hooks the
     * remote listener; on disconnect it unhooks it.
     */
    private final OnCastConnectionChangeListener mCastConnectionChangeListener = new OnCastConnectionChangeListener() {

        @Override
        public void onConnectionChange(boolean connect) {
            if (NLCast.getManager().getRemoteMediaClient() != null) {
                if (connect) {
                    addRemoteListener();
                } else {
                    removeRemoteListener();
                }
            }
        }
    };

    /**
     * Each metadata or status update rebuilds the remote track lists. The menus are not notified
     * from here; they read the new lists on their next query.
     */
    private final CastRemoteListenerImpl mCastRemoteListener = new CastRemoteListenerImpl() {
        @Override
        public void onMetadataUpdated() {
            super.onMetadataUpdated();
            updateRemoteData();
        }

        @Override
        public void onStatusUpdated() {
            super.onStatusUpdated();
            updateRemoteData();
        }
    };

    /**
     * Removing before adding ensures that a call from onAttachedToWindow followed by one from the
     * connection listener leaves a single registration.
     */
    private void addRemoteListener() {
        if (NLCast.getManager().getRemoteMediaClient() != null) {
            NLCast.getManager().getRemoteMediaClient().removeListener(mCastRemoteListener);
            NLCast.getManager().getRemoteMediaClient().addListener(mCastRemoteListener);
        }
    }

    private void removeRemoteListener() {
        if (NLCast.getManager().getRemoteMediaClient() != null) {
            NLCast.getManager().getRemoteMediaClient().removeListener(mCastRemoteListener);
        }
    }

    /**
     * Returns 0 ("Off") when there is no context or no saved value.
     */
    private int getLastSubtitleId() {
        return getContext() == null? S_ID_TEXT_DEFAULT: getContext().getSharedPreferences(
                NL_CAST_PLAYER_SHARE, Context.MODE_PRIVATE).getInt(NL_CAST_PLAYER_SUBTITLE,
                S_ID_TEXT_DEFAULT);
    }

    /**
     * commit() writes synchronously on the calling thread, so the saved id is stored before the
     * method returns.
     */
    private void saveSelectedSubtitle(int id) {
        if (getContext() != null) {
            getContext().getSharedPreferences(NL_CAST_PLAYER_SHARE, Context.MODE_PRIVATE)
                    .edit().putInt(NL_CAST_PLAYER_SUBTITLE, id).commit();
        }
    }
}
