/*
 * Checks DelegatingLogger's two modes before a delegate is set. In one mode each call is put on
 * the given queue as a LogRecord; in the other it is dropped. After setDelegate, later calls go to
 * the delegate and the queue is left as it was.
 */
package com.github.ralmelia.parser.merge.loghelper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.github.ralmelia.parser.merge.logapi.Logger;
import com.github.ralmelia.parser.merge.logevent.LogRecord;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;

@RunWith(RobolectricTestRunner.class)
public class DelegatingLoggerTest {
    @Test
    public void queuesCallsUntilADelegateIsSetThenHandsThemOn() {
        LinkedBlockingQueue<LogRecord> queue = new LinkedBlockingQueue<>();
        // The final false selects queueing; the second test passes true and gets dropping instead.
        DelegatingLogger logger = new DelegatingLogger("spider", queue, false);
        Exception failure = new Exception();
        // Logged before any delegate exists, so it is queued together with its exception.
        logger.log("before", failure);
        List<String> handedOn = new ArrayList<>();
        logger.setDelegate(new Logger() {
            @Override
            public String getName() {
                return "delegate";
            }

            @Override
            public void log(String message, Exception exception) {
                handedOn.add(message);
            }
        });
        logger.log("after", null);
        // Still exactly one record: the call made after setDelegate was not queued. handedOn
        // holding only "after" shows the queued record was not replayed to the delegate either.
        assertEquals(1, queue.size());
        assertEquals("before", queue.peek().getMessage());
        assertSame(failure, queue.peek().getException());
        assertEquals(Arrays.asList("after"), handedOn);
    }

    @Test
    public void silentLoggerDropsCallsWithoutADelegate() {
        LinkedBlockingQueue<LogRecord> queue = new LinkedBlockingQueue<>();
        new DelegatingLogger("spider", queue, true).log("dropped", null);
        assertTrue(queue.isEmpty());
    }
}
