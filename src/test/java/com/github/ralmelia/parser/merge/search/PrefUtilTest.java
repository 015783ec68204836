package com.github.ralmelia.parser.merge.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.preference.PreferenceManager;

import com.github.ralmelia.spider.Init;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PrefUtilTest {
    @Test
    public void readsTheHostPreferences() {
        Init.init(RuntimeEnvironment.getApplication());
        PreferenceManager.getDefaultSharedPreferences(Init.context()).edit()
                .putString("threads", "8").putBoolean("disabled", true).commit();
        assertEquals("8", PrefUtil.getString("threads", "4"));
        assertEquals("4", PrefUtil.getString("other", "4"));
        assertTrue(PrefUtil.getBoolean("disabled"));
        assertTrue(PrefUtil.contains("disabled"));
        assertFalse(PrefUtil.isSet("other"));
    }
}
