/*
 * Implements PathStrategy by mapping files under named root directories to content URIs of one
 * authority. FileProvider.parseRoots fills the roots through addRoot before the mapper is cached.
 * getUriForFile then picks the deepest root that contains the file and encodes the root name
 * followed by the relative path.
 */
package com.github.ralmelia.parser.merge.search;

import android.net.Uri;
import android.text.TextUtils;

import com.github.ralmelia.spider.merge.TextCodec;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

final class FileUriMapper implements PathStrategy {

    private final String authority;
    /**
     * Maps each root name to its canonical directory.
     */
    private final HashMap<String, File> roots = new HashMap<>();

    FileUriMapper(String authority) {
        this.authority = authority;
    }

    /**
     * Canonicalising here and again in getUriForFile keeps both sides comparable after symlinks
     * and ".." are resolved. A null or empty name throws.
     */
    final void addRoot(File file, String str) {
        if (TextUtils.isEmpty(str)) {
            throw new IllegalArgumentException(TextCodec.decode(""));
        } else {
            try {
                file = file.getCanonicalFile();
                this.roots.put(str, file);
                return;
            } catch (IOException exception) {
                throw new IllegalArgumentException(new StringBuilder(TextCodec.decode("")).append(file).toString(), exception);
            }
        }
    }

    @Override
    public final Uri getUriForFile(File file) {
        String s;
        try {
            s = file.getCanonicalPath();
            Map.Entry<String, File> entry = null;
            // Pick the longest root that contains the file.
            for (Map.Entry<String, File> temp : this.roots.entrySet()) {
                String path = temp.getValue().getPath();
                // A separator is appended to the root before the prefix test so that root /a/cache
                // does not match /a/cache2/x. With roots /data/app and /data/app/files and the
                // file /data/app/files/x.txt, both roots match and the longer one wins.
                if (s.startsWith(path.endsWith(File.separator) ? path : path + File.separator) && (entry == null || path.length() > entry.getValue().getPath().length())) {
                    entry = temp;
                }
            }
            if (entry != null) {
                String rootPath = entry.getValue().getPath();
                String separator = TextCodec.decode("");
                // If the root path already ends with the separator string, the relative part
                // starts right after it; otherwise it starts one character later, skipping the
                // separator.
                int start = rootPath.endsWith(separator) ? rootPath.length() : rootPath.length() + 1;
                String relativePath = s.substring(start);
                // The root name is fully encoded, but the separator is allowed through in the
                // relative path so its directory structure stays visible in the URI.
                String encodedPath = new StringBuilder().append(Uri.encode(entry.getKey())).append(separator).append(Uri.encode(relativePath, separator)).toString();
                return new Uri.Builder().scheme(TextCodec.decode("")).authority(this.authority).encodedPath(encodedPath).build();
            } else {
                // The canonical file lies under no registered root.
                throw new IllegalArgumentException(new StringBuilder(TextCodec.decode("")).append(s).toString());
            }
        } catch (IOException exception) {
            // Canonicalisation failed, so no path could be compared.
            throw new IllegalArgumentException(new StringBuilder(TextCodec.decode("")).append(file).toString());
        }
    }
}
