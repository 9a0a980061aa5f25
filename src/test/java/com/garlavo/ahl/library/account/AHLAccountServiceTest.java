/*
 * Exercises the account service against the local server: password and token sign-in, saved-state
 * restore, sign-out, session timeout, password reset and stream addresses, plus the parser for
 * server answers. Each test starts from a newly created singleton. That singleton is initialised,
 * loaded with the server's lib config, and has its stored token deleted, so no test sees another's
 * sign-in. Destroying and recreating the singleton plays the part of a process restart.
 */
package com.garlavo.ahl.library.account;

import android.content.Context;
import android.os.Bundle;
import android.os.Parcel;

import com.garlavo.android.account.common.bean.AccountResponse;
import com.garlavo.android.account.common.bean.PublishPoint;
import com.garlavo.android.account.common.exception.GarlavoAccountException;
import com.garlavo.android.account.common.parser.ServerResponseParser;
import com.garlavo.android.account.projects.base.AccountService;
import com.garlavo.android.framework.application.BaseApplication;
import com.garlavo.android.framework.application.config.ConfigManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import localserver.LocalServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

/**
 * Play access, sign in, forgot password and sign out through the app's AHLAccountService against
 * the local server, set up as the launch and the splash screen do it (asset config loaded, lib
 * config loaded, locServer_Secure put into the config).
 */
@RunWith(RobolectricTestRunner.class)
public class AHLAccountServiceTest {

    private Context mContext;
    private AHLAccountService mService;

    @Before
    public void setUp() throws Exception {
        mContext = RuntimeEnvironment.getApplication();
        ((BaseApplication) mContext).notifyApplicationLaunched();
        final String server = LocalServer.start();
        // Destroying before getInstance gives this test a new instance, not one left signed in by
        // an earlier test.
        AHLAccountService.destroyAccountService();
        mService = AHLAccountService.getInstance();
        mService.initialize(mContext, true);
        mService.loadAccountServerConfig(server + "/config/lib.xml");
        // The secure server parameter read from the lib config is copied into the app-wide config
        // under the same key. This means the lib config must load before this line.
        ConfigManager.putParam("locServer_Secure", mService.getAccountConfig().getParams().get("locServer_Secure"));
        // The stored token is cleared here, and the first isHasToken checks in each test depend on
        // that.
        mService.deleteToken(mContext);
    }

    @Test
    public void loginBadPasswordThenLoginAndTokenLogin() throws Exception {
        // A wrong password yields "loginfailed" and leaves neither a session nor a stored token.
        assertEquals("loginfailed", mService.login(mContext, "fan@example.com", "wrong").getCode());
        assertFalse(mService.isAccountLogin());
        assertFalse(mService.isHasToken(mContext));

        assertEquals("loginsuccess", mService.login(mContext, "fan@example.com", "hockey123").getCode());
        assertTrue(mService.isAccountLogin());
        // A successful sign-in also marks the base account service as signed in.
        assertTrue(AccountService.getInstance().isLogin());

        // Saved state, written to a parcel and read back in a new process, keeps the signed-in result.
        final Bundle saved = new Bundle();
        mService.backup(saved);
        final Parcel parcel = Parcel.obtain();
        parcel.writeBundle(saved);
        // The parcel is rewound to the start before being read back, so restoreIfNeeded gets only
        // what survives parceling.
        parcel.setDataPosition(0);
        final Bundle restoredState = parcel.readBundle(getClass().getClassLoader());
        parcel.recycle();
        // The token is read before the instance is destroyed, so it can be compared with the
        // restored one.
        final String token = mService.getLoginResult().getToken();
        AHLAccountService.destroyAccountService();
        final AHLAccountService restored = AHLAccountService.getInstance();
        restored.restoreIfNeeded(mContext, restoredState);
        assertTrue(restored.isAccountLogin());
        assertEquals(token, restored.getLoginResult().getToken());

        // A new process: the stored token logs in again.
        AHLAccountService.destroyAccountService();
        final AHLAccountService restarted = AHLAccountService.getInstance();
        // After a restart the stored token is still there, but there is no login result until
        // loginByToken runs.
        assertTrue(restarted.isHasToken(mContext));
        assertNull(restarted.getLoginResult());
        assertEquals("loginsuccess", restarted.loginByToken(mContext).getCode());
        assertTrue(restarted.isAccountLogin());
        assertTrue(AccountService.getInstance().isLogin());
    }

    @Test
    public void logoutSessionTimeOutAndUnknownToken() throws Exception {
        mService.login(mContext, "fan@example.com", "hockey123");
        // Logout returns "logout" and removes both the session and the stored token.
        assertEquals("logout", mService.logout(mContext).getCode());
        assertFalse(mService.isAccountLogin());
        assertFalse(mService.isHasToken(mContext));

        mService.login(mContext, "fan@example.com", "hockey123");
        // A session timeout clears the session and the stored token in the same way that logout
        // does.
        mService.doSessionTimeOut(mContext);
        assertFalse(mService.isAccountLogin());
        assertFalse(mService.isHasToken(mContext));

        // With a token the server never issued, login by token fails and the stored token is
        // dropped.
        mService.setAccToken(mContext, "not-issued");
        assertFalse("loginsuccess".equals(mService.loginByToken(mContext).getCode()));
        assertFalse(mService.isHasToken(mContext));
    }

    @Test
    public void forgotPassword() throws Exception {
        assertEquals("passwordsent", mService.forgotPassword("fan@example.com").getCode());
        // An unknown address gives "loginnotfound" rather than an exception.
        assertEquals("loginnotfound", mService.forgotPassword("nobody@example.com").getCode());
    }

    @Test
    public void streamUrlAndUnknownId() throws Exception {
        final PublishPoint publishPoint = newPublishPoint("5001");
        // A known id yields an address containing "/hls/". An unknown id must throw, with a cause
        // whose message contains "400 error".
        assertTrue(mService.fetchStreamsUrl(publishPoint).contains("/hls/"));
        try {
            mService.fetchStreamsUrl(newPublishPoint("999999"));
            fail();
        } catch (GarlavoAccountException e) {
            // VideoStreamTask shows videoUnavailable on this message.
            assertTrue(e.getCause().getMessage().contains("400 error"));
        }
    }

    @Test
    public void parsesServerAnswers() throws Exception {
        // The parser trims the code, so " loginsuccess " becomes "loginsuccess". Each data child
        // becomes a map entry. AHLLoginResult turns the sessionPPVMap text into a map keyed by id,
        // so "5001" maps to "true".
        final AccountResponse response = ServerResponseParser.parser(
                "<result>\n <code> loginsuccess </code>\n <data>\n  <token>t1</token>\n"
                        + "  <sessionPPVMap>{5001=true, 5002=false}</sessionPPVMap>\n </data>\n</result>");
        assertEquals("loginsuccess", response.getCode());
        assertEquals("t1", response.getDataMap().get("token"));
        assertEquals("true", new AHLLoginResult(response).getSessionPPVMap().get("5001"));

        // An answer without a data element gives an empty map rather than a missing one.
        final AccountResponse bare = ServerResponseParser.parser("<result><code>logout</code></result>");
        assertEquals("logout", bare.getCode());
        assertTrue(bare.getDataMap().isEmpty());
    }

    /**
     * Only the id varies between calls; type, nt and gt are fixed for every publish point built
     * here.
     */
    private static PublishPoint newPublishPoint(String id) {
        final PublishPoint publishPoint = new PublishPoint();
        publishPoint.setId(id);
        publishPoint.setType("game");
        publishPoint.setNt("1");
        publishPoint.setGt("archive");
        return publishPoint;
    }
}
