/*
 * Drives a cast session end to end under Robolectric. Each test first nulls the static singletons
 * and re-initialises the cast manager, then connects through the route button's chooser dialog and
 * loads a game built by playGame. It then checks the loaded media info, the expanded controller or
 * the mini controller. The helpers share the activity and container built in setUp, and every UI
 * step is followed by idle() so that posted main-looper work has run before the assertions. Each
 * test connects before it plays a game.
 */
package com.garlavo.android.chromecast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.app.MediaRouteChooserDialog;
import android.support.v7.media.MediaRouter;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.garlavo.ahl.library.manager.ChromeCastManager;
import com.garlavo.android.chromecast.provider.NLCastGame;
import com.garlavo.android.chromecast.provider.NLQueueDataProvider;
import com.garlavo.android.chromecast.ui.activity.NLCastVideoControllerActivity;
import com.garlavo.android.chromecast.ui.widget.NLMediaRouteButton;
import com.google.android.gms.cast.MediaInfo;
import com.google.android.gms.cast.MediaStatus;
import com.google.android.gms.cast.framework.CastContext;
import com.google.android.gms.cast.framework.media.RemoteMediaClient;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.util.concurrent.TimeUnit;

/**
 * Casting: the route button, the stand-in device, a game loaded on it, the controllers, disconnect.
 */
@RunWith(RobolectricTestRunner.class)
public class CastJourneyTest {

    /**
     * Rebuilt in every setUp; it hosts the route button, the mini controller and the dialogs they
     * open.
     */
    private AppCompatActivity activity;
    /**
     * Content view of the activity; the route button and mini controller are added here, and mini
     * controller views are looked up inside it.
     */
    private FrameLayout container;

    @Before
    public void setUp() throws Exception {
        // singletons of the cast library and the stand-ins must not outlive a test
        clearStatic(NLCast.class, "sCastManager");
        clearStatic(CastContext.class, "sInstance");
        clearStatic(MediaRouter.class, "sInstance");
        clearStatic(NLQueueDataProvider.class, "sInstance");
        // Runs after the fields above are nulled, so it starts from empty statics rather than a
        // previous test's session.
        ChromeCastManager.getChromeCastManager().initChromeCaste(RuntimeEnvironment.getApplication());
        activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        container = new FrameLayout(activity);
        activity.setContentView(container);
        // Flushes work posted while the activity was created and its content view set.
        idle();
    }

    @Test
    public void routeButtonConnectsTheDeviceAndAGameLoadsWithItsCustomData() throws Exception {
        connectFromRouteButton();
        // The chooser offered a single route and it was picked, so the manager is connected and
        // reports that route's name.
        assertTrue(NLCast.getManager().isConnected());
        assertEquals("Living Room TV", NLCast.getManager().getDeviceName());

        playGame(1);
        // The media info is what playNow sent: customData carries isGame, an appdata object
        // (paramsType, gameState) and a data object (team names) built from the NLCastGame.
        MediaInfo info = NLCast.getManager().getMediaInfo();
        assertEquals("2026121701", info.getContentId());
        JSONObject customData = info.getCustomData();
        assertTrue(customData.getBoolean("isGame"));
        assertEquals("game", customData.getJSONObject("appdata").getString("paramsType"));
        assertEquals(1, customData.getJSONObject("appdata").getInt("gameState"));
        assertEquals("Home Team", customData.getJSONObject("data").getString("homeTeamName"));
        // gameState 1 (live, per playGame) yields a live stream type.
        assertEquals(MediaInfo.STREAM_TYPE_LIVE, info.getStreamType());
        assertTrue(NLCast.getManager().isCasting("2026121701"));
    }

    @Test
    public void expandedControllerPausesSeeksAndStops() {
        connectFromRouteButton();
        playGame(3);
        // Started after playGame, so the controller has loaded media to act on.
        NLCastVideoControllerActivity controller =
                Robolectric.buildActivity(NLCastVideoControllerActivity.class).setup().get();
        idle();
        // Kept so the stream position can be read after the seek.
        RemoteMediaClient client = NLCast.getManager().getRemoteMediaClient();

        // Controller views are found by resource name through id(), which resolves against the
        // application package.
        controller.findViewById(id("cast_expanded_play_pause")).performClick();
        idle();
        assertEquals(MediaStatus.PLAYER_STATE_PAUSED, NLCast.getManager().getPlaybackStatus());

        SeekBar seekBar = controller.findViewById(id("cast_expanded_seek_bar"));
        seekBar.setProgress(5000);
        // The listener is invoked directly as the end of a drag; the position read back equals the
        // progress value, so 5000 progress means 5000 ms.
        shadowOf(seekBar).getOnSeekBarChangeListener().onStopTrackingTouch(seekBar);
        idle();
        assertEquals(5000, client.getApproximateStreamPosition());

        controller.findViewById(id("cast_expanded_stop")).performClick();
        idle();
        assertEquals(MediaStatus.PLAYER_STATE_IDLE, NLCast.getManager().getPlaybackStatus());
        // Stop leaves the player idle with the canceled reason, and the manager no longer reports
        // video casting.
        assertEquals(MediaStatus.IDLE_REASON_CANCELED, NLCast.getManager().getIdleReason());
        assertFalse(NLCast.getManager().isCastingVideo());
    }

    @Test
    public void miniControllerShowsWhileConnectedAndDisconnectEndsTheSession() {
        // With no device connected the bar is added but hidden.
        assertTrue(NLCast.getManager().addMiniController(activity, container));
        idle();
        View title = container.findViewById(id("title_view"));
        assertEquals(View.GONE, barOf(title).getVisibility());

        connectFromRouteButton();
        playGame(1);
        // After connecting and loading, the bar shows the game's name and "Casting to" followed by
        // the device name.
        assertEquals(View.VISIBLE, barOf(title).getVisibility());
        assertEquals("Home Team vs Away Team", ((TextView) title).getText().toString());
        TextView castingTo = container.findViewById(id("casting_to_view"));
        assertEquals("Casting to Living Room TV", castingTo.getText().toString());

        // Disconnect goes through the ChromeCastManager singleton, yet NLCast's manager sees it
        // and the mini controller bar hides again.
        ChromeCastManager.getChromeCastManager().disConnect();
        idle();
        assertFalse(NLCast.getManager().isConnected());
        assertEquals(View.GONE, barOf(title).getVisibility());
    }

    private void connectFromRouteButton() {
        // Opens the chooser by clicking the route button, asserts it lists exactly one route and
        // selects position 0; the list's item listener receives position 0 with a null view and id
        // 0.
        NLMediaRouteButton button = NLCast.getManager().addMediaRouterButton(activity, container);
        button.performClick();
        idle();
        MediaRouteChooserDialog chooser = (MediaRouteChooserDialog) ShadowDialog.getLatestDialog();
        ListView routes = findListView(chooser.getWindow().getDecorView());
        assertEquals(1, routes.getCount());
        routes.performItemClick(null, 0, 0);
        idle();
    }

    /**
     * gameState 1 is live, 3 archive.
     */
    private void playGame(int gameState) {
        NLCastGame game = new NLCastGame();
        game.setId("2026121701");
        game.setName("Home Team vs Away Team");
        game.setGame(true);
        game.setHomeTeamName("Home Team");
        game.setAwayTeamName("Away Team");
        game.setGameState(gameState);
        // Fixed id, name and team names let the tests assert them on the loaded MediaInfo and the
        // mini controller.
        NLCast.getManager().playNow(game.toCastProvider());
        idle();
    }

    /**
     * The mini controller's bar: title_view sits in its text column.
     */
    private static View barOf(View title) {
        // Relies on exactly two levels between title_view and the bar; a change in that nesting
        // makes the visibility checks read a different view.
        return (View) title.getParent().getParent();
    }

    /**
     * Depth-first search that returns the first ListView in child order, or null when the tree has
     * none.
     */
    private static ListView findListView(View view) {
        if (view instanceof ListView) {
            return (ListView) view;
        }
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                ListView found = findListView(group.getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * getIdentifier returns 0 for an unknown name, and findViewById then finds nothing.
     */
    private static int id(String name) {
        return RuntimeEnvironment.getApplication().getResources()
                .getIdentifier(name, "id", RuntimeEnvironment.getApplication().getPackageName());
    }

    private static void idle() {
        // Advances the paused main looper's clock by 100 ms and runs every task due by then,
        // including delayed posts.
        shadowOf(Looper.getMainLooper()).idleFor(100, TimeUnit.MILLISECONDS);
    }

    /**
     * getDeclaredField only sees fields declared on that exact class; setAccessible opens private
     * fields, and the null receiver works because the field is static.
     */
    private static void clearStatic(Class<?> type, String name) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, null);
    }
}
