/*
 * Loads a comma-separated class list from a classpath resource and sorts each listed class.
 * XmlPullParser implementations are collected, and the first listed PullParserFactory instance, or
 * else a new plain factory, receives that list. newPullParser tries the collected classes in
 * order, applies every feature enabled through enableFeature, and returns the first parser that
 * builds. Failures are gathered into a LoadException.
 */
package com.github.ralmelia.parser.merge.pullparser;

import com.github.ralmelia.spider.merge.TextCodec;

import java.io.InputStream;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import org.xmlpull.v1.XmlPullParser;

public final class PullParserFactory {
    /**
     * Anchor class for the resource lookup in loadFactory.
     */
    static final Class selfClass;

    static {
        new PullParserFactory();
        selfClass = PullParserFactory.class;
    }

    protected Vector parserClasses;
    protected String sourceName;
    protected Hashtable features = new Hashtable();

    protected PullParserFactory() {
    }

    public static PullParserFactory loadFactory() throws LoadException {
        Class<? extends PullParserFactory> clazz = selfClass;
        String classList;
        try {
            // A missing resource raises a LoadException with a fixed message, and any read error
            // is wrapped by the catch below.
            InputStream inputStream = clazz.getResourceAsStream(TextCodec.decode(""));
            if (inputStream == null) {
                throw new LoadException(TextCodec.decode(""));
            }
            // Whitespace and control characters in the resource are skipped.
            StringBuffer stringBuffer = new StringBuffer();
            while (true) {
                int ch = inputStream.read();
                if (ch < 0) break;
                // Every character with code 32 or less is dropped, so a resource reading "A,\n B"
                // yields the list "A,B".
                if ((char) ch <= (char) 32) continue;
                stringBuffer.append((char) ch);
            }
            inputStream.close();
            classList = stringBuffer.toString();
        } catch (Exception exception) {
            throw new LoadException(exception);
        }
        // This wrapped list becomes sourceName, which newPullParser puts in its error messages.
        String source = new StringBuffer(TextCodec.decode("")).append(classList).append(TextCodec.decode("")).toString();
        Vector classes = new Vector();
        new Vector();
        PullParserFactory pullParserFactory = null;
        int length = classList.length();
        int start = 0;
        // Each comma-separated class must be a parser or a factory.
        while (start < length) {
            // For "A,B", the first pass takes indices 0 to 1, giving "A", then start becomes 2.
            // The last entry has no comma, so end falls back to the length.
            int end = classList.indexOf(',', start);
            if (end == -1) {
                end = length;
            }
            String className = classList.substring(start, end);
            Class parserClass = null;
            Object instance = null;
            // An entry whose class is not found leaves parserClass null and is skipped. A class
            // that loads but cannot be instantiated leaves instance null, and the check below
            // rejects it.
            try {
                parserClass = Class.forName(className);
                instance = parserClass.newInstance();
            } catch (Exception exception) {
            }
            if (parserClass != null) {
                boolean recognized = false;
                // One class can be both a parser and a factory; it then counts as both.
                if (instance instanceof XmlPullParser) {
                    classes.addElement(parserClass);
                    recognized = true;
                }
                if (instance instanceof PullParserFactory) {
                    // Only the first factory instance is kept; later factories are accepted but
                    // ignored.
                    if (pullParserFactory == null) {
                        pullParserFactory = (PullParserFactory) instance;
                    }
                    recognized = true;
                }
                if (!recognized) {
                    throw new LoadException(new StringBuffer(TextCodec.decode("")).append(className).toString());
                }
            }
            // An empty entry, as in "A,,B", gives an empty class name. That name fails to load and
            // is skipped.
            start = end + 1;
        }
        if (pullParserFactory == null) {
            pullParserFactory = new PullParserFactory();
        }
        // The chosen factory keeps its own features table, which starts empty for each new
        // instance.
        pullParserFactory.parserClasses = classes;
        pullParserFactory.sourceName = source;
        return pullParserFactory;
    }

    public final XmlPullParser newPullParser() throws LoadException {
        // A null list means this factory did not come out of loadFactory, which is distinct from a
        // loaded list that holds no parsers.
        if (this.parserClasses == null) {
            throw new LoadException(new StringBuffer(TextCodec.decode("")).append(this.sourceName).toString());
        }
        if (this.parserClasses.size() == 0) {
            throw new LoadException(new StringBuffer(TextCodec.decode("")).append(this.sourceName).toString());
        }
        StringBuffer stringBuffer = new StringBuffer();
        int index = 0;
        while (index < this.parserClasses.size()) {
            Class parserClass = (Class) this.parserClasses.elementAt(index);
            try {
                XmlPullParser pullParser = (XmlPullParser) parserClass.newInstance();
                Enumeration enumeration = this.features.keys();
                while (enumeration.hasMoreElements()) {
                    String feature = (String) enumeration.nextElement();
                    Boolean enabled = (Boolean) this.features.get(feature);
                    // Only entries mapped to TRUE are applied, and no feature is ever set to
                    // false.
                    if (enabled == null || !enabled.booleanValue()) continue;
                    pullParser.setFeature(feature, true);
                }
                return pullParser;
            } catch (Exception exception) {
                stringBuffer.append(new StringBuffer().append(parserClass.getName()).append(TextCodec.decode("")).append(exception.toString()).append(TextCodec.decode("")).toString());
                ++index;
            }
        }
        // Reached only after every collected class has failed; the message lists each failure in
        // order.
        throw new LoadException(new StringBuffer(TextCodec.decode("")).append(stringBuffer).toString());
    }

    public final void enableFeature() {
        // Marks one decoded feature name as enabled; it applies to parsers created by later
        // newPullParser calls.
        this.features.put(TextCodec.decode(""), new Boolean(true));
    }
}
