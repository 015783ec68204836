/*
 * Android entry point for debugging: when created, it sets up the plug-in with this activity as
 * the context, then hands a DebugRunTask to the plug-in's background executor.
 */
package com.github.ralmelia.debug;

import android.app.Activity;
import android.os.Bundle;

import com.github.ralmelia.parser.merge.session.DebugRunTask;
import com.github.ralmelia.spider.Init;

// The debug program: starts the plug-in and runs the debug run (DebugRunTask case 2) in the background.
public class MainActivity extends Activity {
    public static int mode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Init.init(this);
        Init.execute(new DebugRunTask(2, this));
    }
}
