/*
 * Turns files into content URIs; apart from that, the provider does nothing. getUriForFile looks
 * up a per-authority PathStrategy in a static map. On first use it builds one by parsing the XML
 * meta-data of the provider registered under that authority. parseRoots reads only start tags,
 * maps two tag names to the app cache directory or the external storage root, and registers each
 * directory with a FileUriMapper under a name attribute. The CRUD overrides hold no data and
 * return null or 0.
 */
package com.github.ralmelia.parser.merge.search;

import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;

import com.github.ralmelia.parser.merge.pullparser.LoadException;
import com.github.ralmelia.spider.merge.TextCodec;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public final class FileProvider extends ContentProvider {

    /**
     * Cache of parsed strategies keyed by authority. Entries are only added, never removed, so
     * each authority's meta-data is parsed at most once per process.
     */
    private static final HashMap<String, PathStrategy> providers = new HashMap<>();

    /**
     * The lookup and the insertion sit in one synchronized block, so two threads asking for a new
     * authority cannot both parse it. Parse failures become IllegalArgumentException, while
     * XmlPullParserException passes through unchanged. The final mapping throws
     * IllegalArgumentException for files outside every root.
     */
    public static Uri getUriForFile(Application application, File file, String str) throws XmlPullParserException {
        HashMap<String, PathStrategy> hashMap = providers;
        PathStrategy pathStrategy;
        synchronized (hashMap) {
            pathStrategy = hashMap.get(str);
            if (pathStrategy == null) {
                try {
                    // Lets the checked LoadException be caught below.
                    if (false) {
                        throw (LoadException) null;
                    }
                    pathStrategy = parseRoots(application, str);
                    // The strategy is stored only after a successful parse, so a failure leaves no
                    // entry and the next call retries.
                    hashMap.put(str, pathStrategy);
                } catch (IOException e) {
                    throw new IllegalArgumentException(TextCodec.decode(""), e);
                } catch (LoadException loadException) {
                    throw new IllegalArgumentException(TextCodec.decode(""), loadException);
                }
            }
        }
        return pathStrategy.getUriForFile(file);
    }

    private static FileUriMapper parseRoots(Application application, String materialAuthority) throws IOException, XmlPullParserException {
        FileUriMapper fileUriMapper = new FileUriMapper(materialAuthority);
        // GET_META_DATA is required so that the returned ProviderInfo carries the meta-data that
        // loadXmlMetaData reads.
        ProviderInfo resolveContentProvider = application.getPackageManager().resolveContentProvider(materialAuthority, PackageManager.GET_META_DATA);
        if (resolveContentProvider != null) {
            Bundle bundle = resolveContentProvider.metaData;
            XmlPullParser loadXmlMetaData = resolveContentProvider.loadXmlMetaData(application.getPackageManager(), TextCodec.decode(""));
            // Null means the provider has no meta-data entry under the decoded name.
            if (loadXmlMetaData == null) {
                throw new IllegalArgumentException(TextCodec.decode(""));
            }
            // Loops until END_DOCUMENT. Text, end tags and nesting depth are ignored, and each
            // start tag is handled on its own.
            while (true) {
                File externalStorageDirectory;
                int next = loadXmlMetaData.next();
                if (next == XmlPullParser.END_DOCUMENT) {
                    return fileUriMapper;
                }
                if (next == XmlPullParser.START_TAG) {
                    String name = loadXmlMetaData.getName();
                    // The first attribute is the root name passed to addRoot. The second is an
                    // optional sub-path under the base directory.
                    String attributeValue = loadXmlMetaData.getAttributeValue(null, TextCodec.decode(""));
                    String attributeValue2 = loadXmlMetaData.getAttributeValue(null, TextCodec.decode(""));
                    if (TextCodec.decode("").equals(name)) {
                        externalStorageDirectory = application.getCacheDir();
                    } else if (TextCodec.decode("").equals(name)) {
                        externalStorageDirectory = Environment.getExternalStorageDirectory();
                    } else {
                        // Unrecognised tag names give null, and the tag is skipped without error.
                        externalStorageDirectory = null;
                    }
                    if (externalStorageDirectory != null) {
                        File file;
                        // For example, a cache base with sub-path "images" registers
                        // cacheDir/images, while a missing sub-path registers the base directory
                        // itself.
                        if (attributeValue2 != null) {
                            file = new File(externalStorageDirectory, attributeValue2);
                        } else {
                            file = externalStorageDirectory;
                        }
                        // addRoot throws if the name attribute is missing or empty, and a repeated
                        // name replaces the earlier root.
                        fileUriMapper.addRoot(file, attributeValue);
                    }
                }
            }
        } else {
            // No provider is registered under this authority.
            throw new IllegalArgumentException(new StringBuilder(TextCodec.decode("")).append(materialAuthority).toString());
        }
    }

    @Override
    public boolean onCreate() {
        // No setup is needed, because all state is static and built lazily by getUriForFile.
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] strArr, String str, String[] strArr2, String str2) {
        // This and the other overrides below expose no data: nothing can be queried, inserted,
        // updated, deleted or typed through this provider.
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues contentValues) {
        return null;
    }

    @Override
    public int update(Uri uri, ContentValues contentValues, String str, String[] strArr) {
        return 0;
    }

    @Override
    public int delete(Uri uri, String str, String[] strArr) {
        return 0;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }
}
