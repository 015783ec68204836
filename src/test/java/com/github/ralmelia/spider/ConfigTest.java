/*
 * Tests the Config spider from init through its detail and player answers, watching SourceParser's
 * config for the token that init passes on, and checks DriveFile's name and extension for a folder
 * entry.
 */
package com.github.ralmelia.spider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.github.ralmelia.parser.merge.model3.DriveFile;
import com.github.ralmelia.parser.merge.model3.SessionConfig;
import com.github.ralmelia.parser.merge.session.SourceParser;
import com.google.gson.Gson;

import java.util.Arrays;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ConfigTest {
    // Without a token the detail is an empty item. init hands the site config to the executor, which hands its
    // token to SourceParser and then stops at the thread setting's hidden preference default. With the token the
    // share listing stops at the hidden cipher (no item); the player answer stops at the hidden marker that every
    // play id starts with (an empty url).
    @Test
    public void initOnTheExecutorThenShareToPlayListAndPlayIdToPlayerAnswer() throws Exception {
        Init.init(RuntimeEnvironment.getApplication());
        SourceParser parser = SourceParser.getInstance();
        // A fresh SessionConfig has no token, so the first detail call takes the path without a
        // token.
        parser.config = new SessionConfig();
        Config config = new Config();
        // That path yields a list whose first item is an empty JSON object of length 0.
        assertEquals(0, new JSONObject(config.detailContent(Arrays.asList("share"))).getJSONArray("list").getJSONObject(0).length());
        config.init(RuntimeEnvironment.getApplication(), "{\"yd_auth\":\"token\"}");
        // init works on an executor, so the loop polls up to 200 × 50 ms (about ten seconds) until
        // the parser's config holds "token" from the yd_auth key.
        for (int i = 0; i < 200 && !"token".equals(parser.config.getToken()); i++) Thread.sleep(50);
        assertEquals("token", parser.config.getToken());
        // With the token set, the first list entry is JSON null instead of an empty object.
        assertTrue(new JSONObject(config.detailContent(Arrays.asList("share"))).getJSONArray("list").isNull(0));
        // The play id has four '+'-joined parts, and the answer's url is still "".
        assertEquals("", new JSONObject(config.playerContent("flag", "share+drive+file+1", null)).getString("url"));
    }

    // A folder entry has a folder name and no file name: it has no extension.
    @Test
    public void folderEntryHasNoExtension() {
        // Gson fills the entry from caID and caName alone, and getName then reads "Films" from
        // caName.
        DriveFile folder = new Gson().fromJson("{\"caID\":\"1\",\"caName\":\"Films\"}", DriveFile.class);
        assertEquals("Films", folder.getName());
        assertEquals("", folder.getExtension());
    }
}
