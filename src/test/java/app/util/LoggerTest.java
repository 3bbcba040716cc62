/*
 * Shows that of these calls only logDebug writes anything: info and warning add nothing under tag
 * T. An empty tag is replaced by the logger's default tag.
 */
package app.util;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class LoggerTest {
    @Test
    public void onlyDebugIsWrittenAndAnEmptyTagFallsBack() {
        Logger.logInfo("T", "info");
        Logger.logWarning("T", "warning");
        Logger.logTrace("trace");
        Logger.logDebug("T", "debug");
        Logger.logDebug("", "untagged");
        assertEquals(1, ShadowLog.getLogsForTag("T").size());
        assertEquals("debug", ShadowLog.getLogsForTag("T").get(0).msg);
        assertEquals("untagged", ShadowLog.getLogsForTag("ACME_Common").get(0).msg);
    }
}
