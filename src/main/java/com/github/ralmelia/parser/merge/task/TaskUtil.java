/*
 * select only forwards to ElementUtil.iterate, which decodes a CSS selector and iterates the
 * document's matching elements.
 */
package com.github.ralmelia.parser.merge.task;

import java.util.Iterator;

import org.jsoup.nodes.Document;

public class TaskUtil {
    public static Iterator select(byte[] data, byte[] key, Document doc) {
        return ElementUtil.iterate(data, key, doc);
    }
}
