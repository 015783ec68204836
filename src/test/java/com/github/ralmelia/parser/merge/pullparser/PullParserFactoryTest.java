/*
 * Checks PullParserFactory in two ways. With a class list set by hand it must build a working
 * parser. When built by loadFactory it must report that no parser can be made.
 */
package com.github.ralmelia.parser.merge.pullparser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import com.android.org.kxml2.io.KXmlParser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.xmlpull.v1.XmlPullParser;

import java.io.StringReader;
import java.util.Arrays;
import java.util.Vector;

@RunWith(RobolectricTestRunner.class)
public class PullParserFactoryTest {
    @Test
    public void makesAParserOfTheFirstListedClassThatWorks() throws Exception {
        PullParserFactory factory = new PullParserFactory();
        // XmlPullParser is an interface and cannot be instantiated, so getting a working parser
        // shows the factory moves past a failing class to KXmlParser.
        factory.parserClasses = new Vector<>(Arrays.asList(XmlPullParser.class, KXmlParser.class));
        XmlPullParser parser = factory.newPullParser();
        parser.setInput(new StringReader("<item id=\"7\">text</item>"));
        // Reading from the start reaches the item's start tag first and then its text.
        assertEquals(XmlPullParser.START_TAG, parser.next());
        assertEquals("7", parser.getAttributeValue(null, "id"));
        assertEquals(XmlPullParser.TEXT, parser.next());
        assertEquals("text", parser.getText());
    }

    // The class list's resource name is hidden (""), so loadFactory reads the package folder, which names no parser.
    @Test
    public void loadedFactoryHasNoParserUnderTheHiddenResourceName() throws Exception {
        PullParserFactory factory = PullParserFactory.loadFactory();
        // Failing to make a parser is reported as LoadException rather than as a null result.
        assertThrows(LoadException.class, factory::newPullParser);
    }
}
