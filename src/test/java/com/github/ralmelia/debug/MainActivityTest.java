/*
 * Launches MainActivity under Robolectric and captures standard error to see where its startup
 * work fails. System.err is replaced by an in-memory stream before the activity starts. A finally
 * block puts the real stream back and replays the captured text into it, so even a failing run
 * shows what was printed.
 */
package com.github.ralmelia.debug;

import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.github.ralmelia.spider.Init;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    // The debug run starts with the API body round trip, which stops at the hidden cipher transformation:
    // it prints that stack trace and ends there.
    @Test
    public void theDebugRunPrintsWhereItStops() throws Exception {
        PrintStream err = System.err;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        // Autoflush is true, so each printed line reaches the buffer at once and the polling loop
        // below can see it.
        System.setErr(new PrintStream(printed, true));
        try {
            MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
            // setup() drives the activity through its lifecycle, and that must register this exact
            // instance with Init.
            assertSame(activity, Init.getActivity());
            // Polls up to 250 times at 20 ms each, about 5 seconds, because the failing work can
            // print after setup() has already returned.
            for (int i = 0; i < 250 && !printed.toString().contains("encryptPayload"); i++) Thread.sleep(20);
        } finally {
            System.setErr(err);
            // Replays the captured text to the real stream whatever the outcome, before the
            // assertions run.
            err.print(printed);
        }
        assertTrue(printed.toString().contains("NullPointerException"));
        assertTrue(printed.toString().contains("SourceParser.encryptPayload"));
    }
}
