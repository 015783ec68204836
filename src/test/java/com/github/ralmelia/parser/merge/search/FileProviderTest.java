/*
 * Checks how file paths become content URIs. FileUriMapper picks the registered root that covers
 * most of a file's path. FileProvider's static lookup fails for a provider that is registered with
 * the package manager but has no matching meta-data.
 */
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
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class FileProviderTest {
    @Test
    public void mapsAFileUnderTheLongestRoot() throws Exception {
        File dir = RuntimeEnvironment.getApplication().getCacheDir();
        FileUriMapper mapper = new FileUriMapper("plugin.files");
        // Two roots, one inside the other, so a file under sub matches both and the longer root
        // must win.
        mapper.addRoot(dir, "cache");
        mapper.addRoot(new File(dir, "sub"), "sub");
        // The file name contains a space, which must come through the mapping intact.
        Uri uri = mapper.getUriForFile(new File(dir, "sub/a b.txt"));
        assertEquals("plugin.files", uri.getAuthority());
        // the hidden separator ("") joins root name and path, and keeps the path's "/" encoded: one segment (the stop)
        assertEquals(Arrays.asList("sub/a b.txt"), uri.getPathSegments());
        // A file directly in the cache directory matches only the cache root.
        assertEquals(Arrays.asList("cache/x.txt"), mapper.getUriForFile(new File(dir, "x.txt")).getPathSegments());
        try {
            // Lies under neither root, so no URI can be built for it.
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
        // Registers the provider with Robolectric's package manager, so the authority lookup finds
        // it.
        Shadows.shadowOf(application.getPackageManager()).addOrUpdateProvider(info);
        try {
            FileProvider.getUriForFile(application, new File(application.getCacheDir(), "x.txt"), "plugin.files");
            fail("no meta-data XML is registered under the hidden name");
        } catch (IllegalArgumentException expected) {
            assertEquals("", expected.getMessage()); // the unregistered branch would name the authority
        }
    }
}
