/*
 * Runs the skin module's download and install tasks against LocalServer and checks that NL widgets
 * show the skin's resources after SkinManager.refreshViews. installSkin chains a SkinDownloadTask
 * and then a SkinInstallTask for the same SkinInfo. runToEnd drives each to completion by pumping
 * the main looper until the task stops or ten seconds pass. Both tasks override onError to put the
 * status in mError, so tests assert on status codes. setUp initialises the module with the
 * application, which @Config makes a SkinApp.
 */
package com.garlavo.android.theme;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.util.AttributeSet;

import com.garlavo.android.theme.interfaces.MuitlTaskSupport;
import com.garlavo.android.theme.nlviews.widget.NLRelativeLayout;
import com.garlavo.android.theme.nlviews.widget.NLTextView;
import com.garlavo.android.theme.nlviews.widget.NLZoomButton;
import com.garlavo.android.theme.skin.SkinManager;
import com.garlavo.android.theme.skin.bean.SkinInfo;
import com.garlavo.android.theme.skin.bean.SkinManagerBuilder;
import com.garlavo.android.theme.skin.exception.SkinNotFoundException;
import com.garlavo.android.theme.skin.interfaces.SkinModuleAppSupport;
import com.garlavo.android.theme.skin.task.BaseInstallTask;
import com.garlavo.android.theme.skin.task.SkinDownloadTask;
import com.garlavo.android.theme.skin.task.SkinInstallTask;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.InputStream;
import java.net.URL;
import java.util.Scanner;

import localserver.LocalServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * A skin downloaded from the local server, checked, unzipped and installed, re-skins NL views.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = SkinInstallTest.SkinApp.class)
public class SkinInstallTest {

    /** The skin module needs an Application implementing SkinModuleAppSupport. */
    public static class SkinApp extends Application implements SkinModuleAppSupport {
        /**
         * The refresh-flag methods do nothing, and getRefreshFlag always returns false.
         */
        public void setRefreshFlag(int clazz, boolean flag) { }
        public boolean getRefreshFlag(int clazz) { return false; }
        public void initRefreshFlagMap() { }
        public void setAllRefreshFlagOpen() { }
        public void removeRefreshFlag(int clazz) { }
    }

    private static final int SKIN_COLOR = 0xFF0D47A1; // theme_comp_color in the skin
    private static final int SKIN_CHECKED_COLOR = 0xFFEF6C00; // main_tab_checked in the skin

    private Application mApp;
    private String mSkinUrl;
    /**
     * Stays null unless a task reports an error; JUnit builds a new instance per test, so it
     * starts null each time.
     */
    private Integer mError;

    @Before
    public void setUp() throws Exception {
        mApp = RuntimeEnvironment.getApplication();
        // LocalServer.start returns the server's base URL; the ".md5" and ".zip" suffixes are
        // appended to this path later.
        mSkinUrl = LocalServer.start() + "/skins/ahl-dark";
        SkinManager.initSkinModule(mApp, new SkinManagerBuilder());
        // Enabled so NL views resolve their resources through the skin module.
        SkinManager.setUseSkinModule(true);
    }

    @Test
    public void installedSkinRecoloursViews() throws Exception {
        // The attributes name the app's own resources; after install, the skin's resources of the
        // same names are used instead.
        AttributeSet attrs = Robolectric.buildAttributeSet()
                .addAttribute(android.R.attr.background, "@color/theme_comp_color")
                .addAttribute(android.R.attr.textColor, "@color/main_tab_text_color")
                .addAttribute(android.R.attr.src, "@drawable/ic_launcher").build();
        NLRelativeLayout root = new NLRelativeLayout(mApp);
        NLTextView text = new NLTextView(mApp, attrs);
        NLZoomButton image = new NLZoomButton(mApp, attrs);
        root.addView(text);
        root.addView(image);
        // Before installing, the background is not the skin's colour.
        assertNotEquals(SKIN_COLOR, ((ColorDrawable) text.getBackground()).getColor());

        // The digest is read from the server's .md5 file, so it matches the served zip and the
        // install succeeds.
        installSkin(fetch(mSkinUrl + ".md5"));
        assertNull(mError);
        SkinManager.refreshViews(root);

        assertEquals(SKIN_COLOR, ((ColorDrawable) text.getBackground()).getColor());
        // The text colour is a state list; the checked state picks up the skin's colour.
        assertEquals(SKIN_CHECKED_COLOR, text.getTextColors().getColorForState(
                new int[] {android.R.attr.state_checked}, 0));
        Bitmap skinImage = ((BitmapDrawable) image.getDrawable()).getBitmap();
        // The skin's image is 16 wide, so a width of 16 proves the drawable came from the skin.
        assertEquals(16, skinImage.getWidth()); // the app's ic_launcher is 24 wide
    }

    @Test
    public void wrongMd5IsRefused() throws Exception {
        // The download still succeeds, which installSkin asserts, and the install task reports
        // S_MD5_NOT_MATCHING through onError.
        installSkin("00000000000000000000000000000000");
        assertEquals(BaseInstallTask.S_MD5_NOT_MATCHING, (int) mError);
    }

    @Test
    public void missingZipAndMissingInstallAreReported() throws Exception {
        // No zip exists at the "-none.zip" URL.
        SkinInfo skin = new SkinInfo("none", mSkinUrl + "-none.zip", "0");
        // Run without runToEnd: the assertion straight after execute expects onError to have been
        // called before execute returns.
        new SkinInstallTask(mApp, skin) {
            @Override
            protected void onError(Integer status) {
                super.onError(status);
                mError = status;
            }
        }.execute();
        assertEquals(BaseInstallTask.S_ZIP_NOTFOUND, (int) mError);
        try {
            // A skin that was never installed cannot be saved; the exception carries the same
            // SkinInfo instance.
            SkinManager.saveSkin(skin);
            fail();
        } catch (SkinNotFoundException e) {
            assertSame(skin, e.getSkin());
        }
    }

    private void installSkin(String md5) throws Exception {
        SkinInfo skin = new SkinInfo("ahl-dark", mSkinUrl + ".zip", md5);
        runToEnd(new SkinDownloadTask(mApp, skin) {
            @Override
            protected void onError(Integer status) {
                // Unlike the install task's override, this one does not call super.
                mError = status;
            }
        });
        assertNull(mError);
        // The install step reads the zip the download stored, so the download is confirmed first.
        assertTrue(SkinManager.isDownloaded(skin));
        runToEnd(new SkinInstallTask(mApp, skin) {
            @Override
            protected void onError(Integer status) {
                super.onError(status);
                mError = status;
            }
        });
    }

    private static void runToEnd(MuitlTaskSupport task) throws InterruptedException {
        task.execute();
        // Ten-second deadline; on timeout the loop exits and the assertion below fails.
        long end = System.currentTimeMillis() + 10000;
        while (task.isRunning() && System.currentTimeMillis() < end) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(!task.isRunning());
    }

    private static String fetch(String url) throws Exception {
        InputStream in = new URL(url).openStream();
        try {
            // The "\\A" delimiter matches only at the start of input, so next() returns the whole
            // stream, and trim drops a trailing newline; an empty response makes next() throw.
            return new Scanner(in, "UTF-8").useDelimiter("\\A").next().trim();
        } finally {
            in.close();
        }
    }
}
