/*
 * Drives AIManager's engine bridge from the app's started state. setUp ends any engine left open
 * and waits until it is closed. The tests then check the key calls and the cycle of opening the
 * engine, sending commands and closing it. Replies are written by worker threads, so both helpers
 * poll GetEngineInfo every 10 ms for up to five seconds instead of reading once.
 */
package com.gardavio.qizhe.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import com.gardavio.qizhe.AppActivityTest;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AIManagerTest {

    private static final long WAIT_MS = 5000;

    @Before
    public void setUp() throws Exception {
        AppActivityTest.launch();
        AIManager.EndEngine();
        awaitClosed();
    }

    /** Reads the engine's replies, which its worker threads write, until they hold {@code last}. */
    private static String awaitReply(String last) throws InterruptedException {
        StringBuilder replies = new StringBuilder();
        long deadline = System.currentTimeMillis() + WAIT_MS;
        // Replies can arrive in several pieces, so they are joined until the text ends with the
        // expected last line.
        while (!replies.toString().endsWith(last) && System.currentTimeMillis() < deadline) {
            String reply = AIManager.GetEngineInfo();
            if (reply != null) {
                replies.append(reply);
            }
            Thread.sleep(10);
        }
        return replies.toString();
    }

    private static void awaitClosed() throws InterruptedException {
        long deadline = System.currentTimeMillis() + WAIT_MS;
        while (AIManager.GetEngineInfo() != null && System.currentTimeMillis() < deadline) {
            Thread.sleep(10);
        }
        // A null reply means the engine is closed. The assertion fails if it is still open when
        // the deadline passes.
        assertNull(AIManager.GetEngineInfo());
    }

    @Test
    public void engineRefusesKeysAndStaysStopped() throws Exception {
        assertEquals("", AIManager.GetEngineKey("device"));
        assertFalse(AIManager.InitEngineKey("any-key"));
        // The engine must give no reply for the next 300 ms, which shows that a refused key does
        // not start it.
        long deadline = System.currentTimeMillis() + 300;
        while (System.currentTimeMillis() < deadline) {
            assertNull(AIManager.GetEngineInfo());
            Thread.sleep(10);
        }
    }

    @Test
    public void engineStartsTakesCommandsInOrderAndCloses() throws Exception {
        AIManager.StartEngine();
        // Starting sends a thread count of one less than the core count, a hash size of 64 and a
        // depth setting. On 4 cores, for example, the first line is "mt 3".
        assertEquals("mt " + (AIManager.getCoreNum() - 1) + "\nhash 64\nsetdepth 17 17 2\n",
                awaitReply("setdepth 17 17 2\n"));
        // "&&" splits one call into separate commands, sent in order, each echoed back as its own
        // line.
        AIManager.EngineCMD("a&&b");
        assertEquals("a\nb\n", awaitReply("b\n"));
        AIManager.EndEngine();
        awaitClosed();
    }
}
