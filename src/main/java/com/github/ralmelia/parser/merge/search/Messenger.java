/*
 * Shows a long toast with the given message, handing it to Init.run with Init's context.
 */
package com.github.ralmelia.parser.merge.search;

import android.widget.Toast;

import com.github.ralmelia.spider.Init;

public class Messenger {
    public static void show(String message) {
        Init.run(() -> Toast.makeText(Init.context(), message, Toast.LENGTH_LONG).show());
    }
}
