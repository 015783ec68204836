/*
 * Checks that LoginDialog.request returns a served body only when it parses as JSON, using the
 * loopback server from SessionSpiderTest.serve to answer.
 */
package com.github.ralmelia.parser.merge.session;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;

@RunWith(RobolectricTestRunner.class)
public class LoginDialogTest {
    // request hands on an answer only when it parses, else "" (a method that is none of the hidden ones is a GET)
    @Test
    public void aRequestHandsOnOnlyAnAnswerThatParses() throws Exception {
        assertEquals("{\"error_code\":1}", LoginDialog.request(SessionSpiderTest.serve("{\"error_code\":1}"), "GET", null, new HashMap()));
        // The raw text never comes back here: a body that is not JSON collapses to the empty
        // string.
        assertEquals("", LoginDialog.request(SessionSpiderTest.serve("not json"), "GET", null, new HashMap()));
    }
}
