/*
 * Loads the phone container config from assets before each test and checks ConfigManager's
 * lookups. These cover plain keys, ${...} templates filled from caller pairs, tabs and their
 * pages, and a Parcel round trip of the whole config. The second test encrypts an XML config with
 * the key read from that same asset config and serves it Base64-encoded from a local HttpServer.
 * It then checks that AdvanceConfigParser decrypts it into an AppConfig. ConfigManager is static,
 * so every test depends on the load in the @Before method.
 */
package com.garlavo.android.framework.application.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Parcel;

import com.garlavo.ahl.library.bean.appconfig.AppConfig;
import com.garlavo.ahl.library.component.AdvanceConfigParser;
import com.garlavo.android.common.connection.HttpDataService;
import com.garlavo.android.common.connection.util.ClearUriUtil;
import com.garlavo.android.common.parser.AESUtils;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.util.ArrayList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class ConfigManagerTest {

    @Before
    public void loadAssetConfig() {
        // Reloaded before every test, so a config replaced by the parcel reload in one test does
        // not reach another.
        ConfigManager.load(new ContainerConfigParser(RuntimeEnvironment.getApplication()), "config_phone.xml", true);
    }

    @Test
    public void assetConfigResolvesKeysPagesAndTabs() {
        assertEquals("http://localhost:18080/config/app.xml", ConfigManager.getValue("configFeedUrl"));
        // Caller values fill ${...}; unknown keys vanish and ClearUriUtil drops the empty pair.
        String url = ConfigManager.getValue("scheduleFeedUrl", null, new String[]{"teamid", "5"});
        assertEquals("http://localhost:18080/feeds/schedule.json?teamid=5&date=", url);
        // Clearing with true removes the pair whose value is empty, leaving only teamid=5.
        assertEquals("http://localhost:18080/feeds/schedule.json?teamid=5", ClearUriUtil.clearUri(url, true));

        ArrayList<Tab> tabs = ConfigManager.getTabs("main");
        assertEquals(3, tabs.size());
        assertEquals("FeaturedTab", tabs.get(0).getId());
        // The tab's default page id resolves to a page whose name is already text, not an
        // "@string/" reference.
        Page page = ConfigManager.getPage(tabs.get(0).getDefaultPage());
        assertFalse(page.getName().startsWith("@string/"));
        // Values can be looked up within a page by passing its id.
        assertTrue(ConfigManager.getValue("content", page.getId()).endsWith(".FeaturedContentFragment"));

        // The config survives the parcel round trip used by BaseApplication's backup / restore.
        Parcel parcel = Parcel.obtain();
        parcel.writeParcelable(ConfigManager.getParcelableConfig(), 0);
        // Rewinds to the start; without it the read would begin after the written data.
        parcel.setDataPosition(0);
        // Replaces the loaded config with the one read back; the page value and tab parameter
        // below show its contents survived.
        ConfigManager.load(parcel.readParcelable(ContainerConfig.class.getClassLoader()));
        assertTrue(ConfigManager.getValue("content", "featured").endsWith(".FeaturedContentFragment"));
        assertEquals("main_tab_featured_bg", ConfigManager.getTabs("main").get(0).getParams().get("tab_icon"));
    }

    @Test
    public void encryptedServerConfigIsDecryptedAndFilled() throws Exception {
        String xml = "<config><app><enable>true</enable></app><geoBlockCheckMsg>blocked</geoBlockCheckMsg>"
                + "<dlFeedUrl>http://localhost/feeds/dl.json</dlFeedUrl></config>";
        // Encrypted with the key the app itself reads, then Base64-encoded, which is the body form
        // the parser receives from the server.
        final byte[] body = java.util.Base64.getEncoder()
                .encode(AESUtils.encrypt(xml, ConfigManager.getValue("nmcDecryptKey")));
        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        server.createContext("/config/app.xml", new HttpHandler() {
            @Override
            public void handle(HttpExchange ex) throws java.io.IOException {
                ex.sendResponseHeaders(200, body.length);
                ex.getResponseBody().write(body);
                ex.close();
            }
        });
        server.start();
        try {
            HttpDataService.initialize(RuntimeEnvironment.getApplication());
            AppConfig config = AdvanceConfigParser.parse(
                    "http://localhost:" + server.getAddress().getPort() + "/config/app.xml", "dev1", new AppConfig());
            assertTrue(config.getApp().isEnable());
            // Elements with no matching bean field, such as geoBlockCheckMsg and dlFeedUrl, end up
            // in the params map.
            assertEquals("blocked", config.getParams().get("geoBlockCheckMsg"));
            assertEquals("http://localhost/feeds/dl.json", config.getParams().get("dlFeedUrl"));
        } finally {
            // Stops the server even when an assertion fails.
            server.stop(0);
        }
    }
}
