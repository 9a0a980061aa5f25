/*
 * Checks that CommonParser.parseFromString fills a fresh, empty bean from JSON or XML by matching
 * keys to field names. The cases include nested objects, arrays of beans, booleans, explicit
 * nulls, long numbers, XML paths and attributes. Each test reads the filled bean back through its
 * getters.
 */
package com.garlavo.android.common.parser.reflect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.garlavo.ahl.library.bean.CheckGamesResult;
import com.garlavo.ahl.library.bean.appconfig.AppConfig;
import com.garlavo.ahl.library.bean.dl.Dl;
import com.garlavo.ahl.library.bean.dl.Sports;
import com.garlavo.android.common.parser.CommonParser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class AutoFillTest {

    @Test
    public void jsonFillsNestedBeansAndArraysByFieldName() throws Exception {
        String json = "{\"currentTime\":{\"date\":17},"
                + "\"teams\":[{\"id\":\"1\",\"MODELNAME\":\"team\",\"feed_id\":\"MIL\"},{\"id\":\"2\"}],"
                + "\"dl\":[{\"type\":1,\"rank\":\"3\",\"noAccess\":true,\"name\":null,"
                + "\"game_date\":{\"time\":1797000000000,\"year\":126}}]}";
        // teams holds two objects, so the bean array gets two elements even though the second
        // carries only an id.
        Sports sports = CommonParser.parseFromString(json, new Sports());

        assertEquals(17, sports.getCurrentTime().getDate());
        assertEquals(2, sports.getTeams().length);
        assertEquals("team", sports.getTeams()[0].getMODELNAME());
        assertEquals("MIL", sports.getTeams()[0].getFeed_id());
        Dl dl = sports.getDl()[0];
        assertEquals(1, dl.getType());
        assertTrue(dl.isNoAccess());
        // An explicit JSON null leaves the field null.
        assertNull(dl.getName());
        // A number beyond int range is kept as a long.
        assertEquals(1797000000000L, dl.getGame_date().getTime());
        assertEquals(126, dl.getGame_date().getYear());
    }

    @Test
    public void xmlFillsByPathKeyAndAttribute() throws Exception {
        // currentDate and isLoggedIn sit inside <data> yet are read through CheckGamesResult's own
        // getters, so the XML mapping follows the path rather than requiring a nested bean.
        CheckGamesResult check = CommonParser.parseFromString("<result><code>refresh</code>"
                + "<data><currentDate>2026-12-17</currentDate><isLoggedIn>true</isLoggedIn></data></result>",
                new CheckGamesResult());
        assertEquals("refresh", check.getCode());
        assertEquals("2026-12-17", check.getCurrentDate());
        assertTrue(check.isLoggedIn());

        AppConfig config = CommonParser.parseFromString("<config><logging>true</logging>"
                + "<app><enable>true</enable><invalidTitle>Off</invalidTitle></app>"
                + "<messages><introMsg version=\"3\">Hi</introMsg></messages></config>", new AppConfig());
        assertTrue(config.getApp().isEnable());
        assertEquals("Off", config.getApp().getInvalidTitle());
        assertEquals("Hi", config.getMessages().getIntroMsg());
        // The version attribute of introMsg is stored apart from its text and read through
        // getIntroMsgVersion.
        assertEquals("3", config.getMessages().getIntroMsgVersion());
    }
}
