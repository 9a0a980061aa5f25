/*
 * Checks how QosWarning grades and queues errors and warnings. A throwaway tracker is added to
 * NLTracking only to supply a JS setting for code 1002. The test then feeds two errors and three
 * warnings and reads the queue twice.
 */
package com.garlavo.android.tracking.qos;

import com.garlavo.android.tracking.core.NLTracking;
import com.garlavo.android.tracking.core.param.NLTrackingBasicParams;
import com.garlavo.android.tracking.core.tracker.JSRequest;
import com.garlavo.android.tracking.core.tracker.NLCollectorExecutor;
import com.garlavo.android.tracking.core.tracker.NLCommonTracker;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

@RunWith(RobolectricTestRunner.class)
public class QosWarningTest {

    /**
     * Errors take severity 1 before prepare and 2 after; warnings 3, counted when repeated; a code
     * whose configured severity is above the track level is not sent.
     */
    @Test
    public void severityLevelsDecideWhatIsSent() {
        // Only getJSSettings matters here; every other override returns null or does nothing. The
        // setting gives code 1002 a severity of 4, so the 1002 warning is expected to be left out
        // of the list.
        NLTracking.getInstance().addTracker(new NLCommonTracker(RuntimeEnvironment.getApplication()) {
            @Override public Map<String, String> getJSSettings() {
                return Collections.singletonMap("videoErrorSeverity.1002", "4");
            }
            @Override public NLCollectorExecutor newCollectorExecutor() { return null; }
            @Override public String getDefaultId() { return "test"; }
            @Override public String getJsPath() { return "js/test.js"; }
            @Override public void track(NLTrackingBasicParams params) { }
            @Override public void onJSResult(JSRequest request, Map<String, String> result) { }
        });
        QosWarning warning = new QosWarning();

        Map<String, Object> beforePrepare = new HashMap<String, Object>();
        // The first argument says whether the player had prepared: false leads to severity 1 and
        // true to severity 2, as asserted below.
        warning.addError(false, "3", "{code:3,message:open}", beforePrepare);
        Map<String, Object> afterPrepare = new HashMap<String, Object>();
        warning.addError(true, "5", "{code:5,message:decode}", afterPrepare);
        // Two identical 1001 warnings merge into one entry with errorCount 2. Five calls therefore
        // give three entries: two errors, one merged warning, and no 1002.
        warning.addWarning("{code:1001,message:stall}", new HashMap<String, Object>());
        warning.addWarning("{code:1001,message:stall}", new HashMap<String, Object>());
        warning.addWarning("{code:1002,message:minor}", new HashMap<String, Object>());

        List<Map<String, Object>> sent = warning.getWarningList();
        assertEquals(3, sent.size());
        assertEquals("1", sent.get(0).get("errorSeverity"));
        assertEquals("2", sent.get(1).get("errorSeverity"));
        assertEquals("3", sent.get(2).get("errorSeverity"));
        assertEquals(2, sent.get(2).get("errorCount"));
        // Reading the list drains it, and a second read returns null rather than an empty list.
        assertNull(warning.getWarningList());
    }
}
