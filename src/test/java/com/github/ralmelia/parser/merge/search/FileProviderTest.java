package com.github.ralmelia.parser.merge.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import android.app.Application;
import android.content.pm.ProviderInfo;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class FileProviderTest {
    @Test
    public void mapsAFileUnderTheLongestRoot() throws Exception {
        File dir = RuntimeEnvironment.getApplication().getCacheDir();
        FileUriMapper mapper = new FileUriMapper("plugin.files");
        mapper.addRoot(dir, "cache");
        mapper.addRoot(new File(dir, "sub"), "sub");
        Uri uri = mapper.getUriForFile(new File(dir, "sub/a b.txt"));
        assertEquals("plugin.files", uri.getAuthority());
        assertEquals("/sub/a b.txt", uri.getPath());
        assertEquals("/cache/x.txt", mapper.getUriForFile(new File(dir, "x.txt")).getPath());
        try {
            mapper.getUriForFile(new File("/outside/x.txt"));
            fail("a file under no root has no URI");
        } catch (IllegalArgumentException expected) {
        }
    }

    @Test
    public void registeredProviderStopsAtTheHiddenMetaDataName() throws Exception {
        Application application = RuntimeEnvironment.getApplication();
        ProviderInfo info = new ProviderInfo();
        info.authority = "plugin.files";
        info.name = FileProvider.class.getName();
        info.packageName = application.getPackageName();
        Shadows.shadowOf(application.getPackageManager()).addOrUpdateProvider(info);
        try {
            FileProvider.getUriForFile(application, new File(application.getCacheDir(), "x.txt"), "plugin.files");
            fail("no meta-data XML is registered under the hidden name");
        } catch (IllegalArgumentException expected) {
            assertEquals("", expected.getMessage()); // the unregistered branch would name the authority
        }
    }
}
