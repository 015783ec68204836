/*
 * Jsoup and text helpers: iterate decodes a CSS selector and walks the document's matches, and
 * join glues strings with a separator.
 */
package com.github.ralmelia.parser.merge.task;

import android.text.TextUtils;

import com.github.ralmelia.parser.merge.util.ByteStrings;

import java.util.Iterator;
import java.util.List;

import org.jsoup.nodes.Document;

public class ElementUtil {
    public static Iterator iterate(byte[] data, byte[] key, Document doc) {
        // select always returns an Elements list, so no match gives an empty iterator rather than
        // null.
        return doc.select(ByteStrings.decode(data, key)).iterator();
    }

    public static String join(String separator, List<String> values) {
        // TextUtils.join calls toString on each item, and an empty list gives "".
        return TextUtils.join(separator, values);
    }
}
