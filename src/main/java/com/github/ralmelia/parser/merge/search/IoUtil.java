/*
 * Mixes file helpers, URL resolution and integer hashing. The file helpers read and write whole
 * files as strings and place cache files in a directory under external storage, which getAppDir
 * creates on demand. resolveUrl resolves a relative reference against a base URL. It uses
 * parseUrlParts, which returns index positions of the URL parts, and removeDotSegments, which
 * edits "." and ".." path segments in place in a StringBuilder. readText, getFile and resolve only
 * delegate.
 */
package com.github.ralmelia.parser.merge.search;

import android.os.Environment;
import android.text.TextUtils;

import com.github.ralmelia.parser.merge.util.CacheKeys;
import com.github.ralmelia.spider.merge.TextCodec;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Locale;

public class IoUtil {
    /**
     * Decodes the bytes with a charset named by TextCodec. If the file cannot be opened, or
     * anything else throws, the result is "".
     */
    public static String readFile(File file) {
        String res = "";
        try {
            InputStream inputStream = new FileInputStream(file);
            try {
                int length = inputStream.available();
                byte[] buffer = new byte[length];
                inputStream.read(buffer);
                inputStream.close();
                res = new String(buffer, TextCodec.decode(""));
            } catch (IOException e) {
                e.printStackTrace();
                inputStream.close();
                return res;
            }

        } catch (Exception e) {
            // Do nothing
        }
        return res;
    }
    public static File getAppDir() {
        // The path is the external storage root, a separator and a decoded directory name. Missing
        // directories are created on every call.
        File cacheFile = new File(CacheKeys.join(new StringBuilder().append(Environment.getExternalStorageDirectory()), File.separator, TextCodec.decode("")));
        if (!cacheFile.exists()) {
            cacheFile.mkdirs();
        }
        return cacheFile;
    }
    /**
     * Encodes with the platform default charset and replaces the file's contents. After a
     * successful write it grants owner read, write and execute permission. Failures are swallowed,
     * and the stream is closed if it was opened.
     */
    public static void writeFile(File file, String rawData) {
        byte[] data = rawData.getBytes();
        FileOutputStream outputStream = null;
        try {
            outputStream = new FileOutputStream(file);
            outputStream.write(data);
            outputStream.flush();
            outputStream.close();
            try {
                file.setReadable(true);
                file.setWritable(true);
                file.setExecutable(true);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } catch (Exception e) {
            try {
                if (outputStream != null) outputStream.close();
            } catch (IOException closeError) {
            }
        }
    }
    /**
     * Multiplies rawData by 4 and XORs it into the seed, then applies two xor-shift-and-multiply
     * rounds and a final xor-shift by 16. All arithmetic wraps in 32 bits.
     */
    public static int hashMix(int a1a2a3Xor, int rawData) {
        int a1a2a3 = a1a2a3Xor ^ (rawData * 4);

        a1a2a3 = (a1a2a3 ^ (a1a2a3 >>> 16)) * -2048144789;
        a1a2a3 = (a1a2a3 ^ (a1a2a3 >>> 13)) * -1028477387;
        a1a2a3 ^= a1a2a3 >>> 16;
        return a1a2a3;
    }
    private static int[] parseUrlParts(String url) {
        int[] results = new int[4]; // [schemeIndex, authorityEnd, queryIndex, fragmentIndex]
        if (TextUtils.isEmpty(url)) {
            results[0] = -1; // schemeIndex is -1, indicating an invalid or empty url
            return results;
        }

        // Without a fragment, the end of the url is used
        int fragmentIndex = url.length();
        int hashIndex = url.indexOf('#');
        if (hashIndex != -1) {
            fragmentIndex = hashIndex;
        }

        // Without a query before the fragment, the fragment start is used
        int queryIndex = url.indexOf('?');
        if (queryIndex == -1 || queryIndex > fragmentIndex) {
            queryIndex = fragmentIndex;
        }

        // When there are no slashes, the query start is used
        int slashIndex = url.indexOf('/');
        if (slashIndex == -1 || slashIndex > queryIndex) {
            slashIndex = queryIndex;
        }

        // A colon after the first slash does not end a scheme
        int schemeIndex = url.indexOf(':');
        if (schemeIndex > slashIndex) {
            schemeIndex = -1;
        }

        // Two slashes must follow the colon. When schemeIndex is -1, they are checked at indices 0
        // and 1, so "//host/p" also counts and gives [-1,3,5,5].
        boolean hasScheme = (schemeIndex + 2 < queryIndex)
                && (url.charAt(schemeIndex + 1) == '/')
                && (url.charAt(schemeIndex + 2) == '/');

        int doubleSlashIndex = -1;
        if (hasScheme) {
            doubleSlashIndex = url.indexOf('/', schemeIndex + 3);
            if (doubleSlashIndex == -1 || doubleSlashIndex > queryIndex) {
                doubleSlashIndex = queryIndex;
            }
        } else {
            // Without "//" there is no authority, so the path begins right after the colon, or at
            // 0 when there is no scheme.
            doubleSlashIndex = schemeIndex + 1;
        }

        results[0] = schemeIndex;
        results[1] = doubleSlashIndex;
        results[2] = queryIndex;
        results[3] = fragmentIndex;
        return results;
    }

    public static String toLowerLocale(String str) {
        return str != null ? str.toLowerCase(Locale.ENGLISH) : "";
    }
    public static String trimLower(String str) {
        return toLowerLocale(str).trim();
    }

    /**
     * Works on builder[start,end) and keeps a leading slash. Each deletion also shrinks end so it
     * keeps pointing at the same logical character. For example, "/a/./b" becomes "/a/b". If start
     * >= end, the builder is returned untouched.
     */
    private static String removeDotSegments(final StringBuilder builder, int start, int end) {
        if (start >= end) {
            return builder.toString();
        }
        if (builder.charAt(start) == '/') {
            ++start;
        }
        int i = start;
        int j = i;
        while (i <= end) {
            final int nextSlashIndex;
            if (i == end) {
                nextSlashIndex = i;
            } else {
                if (builder.charAt(i) != '/') {
                    ++i;
                    continue;
                }
                nextSlashIndex = i + 1;
            }
            // A "." segment is removed together with its trailing slash, and scanning resumes
            // where it began.
            if (i == j + 1 && builder.charAt(j) == '.') {
                builder.delete(j, nextSlashIndex);
                end -= nextSlashIndex - j;
                i = j;
                continue;
            }
            else if (i == j + 2 && builder.charAt(j) == '.' && builder.charAt(j + 1) == '.') {
                j -= 2;
                // Deletion starts one past the last occurrence of the decoded string before the
                // ".." segment, clamped to start so it never reaches text before the path.
                final int lastIndexOf = builder.lastIndexOf(TextCodec.decode(""), j) + 1;
                final int replaceStart = (lastIndexOf > start) ? lastIndexOf : start;
                builder.delete(replaceStart, nextSlashIndex);
                end -= nextSlashIndex - replaceStart;
                i = (j = lastIndexOf);
                continue;
            }
            i++;
            j = i;
        }
        return builder.toString();
    }
    /**
     * Null inputs become "". A relative URL with a scheme is kept whole, and only its path is
     * normalised.
     */
    public static String resolveUrl(String baseUrl, String relativeUrl) {
        StringBuilder builder = new StringBuilder();
        if(baseUrl == null) {
            baseUrl = "";
        }
        if(relativeUrl == null) {
            relativeUrl = "";
        }

        int[] urlBase = parseUrlParts(relativeUrl);
        if(urlBase[0] != -1) {
            builder.append(relativeUrl);
            return removeDotSegments(builder, urlBase[1], urlBase[2]);
        } else {
            int[] url = parseUrlParts(baseUrl);
            // A fragment-only reference such as "#f" keeps the base up to its fragment and appends
            // the new one.
            if(urlBase[3] == 0) {
                return builder.append(baseUrl, 0, url[3]).append(relativeUrl).toString();
            } else if(urlBase[2] == 0) {
                return builder.append(baseUrl, 0, url[2]).append(relativeUrl).toString();
            } else if(urlBase[1] != 0) {
                int base = url[0] + 1;
                return removeDotSegments(builder.append(baseUrl, 0, base).append(relativeUrl), urlBase[1] + base, base + urlBase[2]);
            } else if(relativeUrl.charAt(urlBase[1]) == '/') {
                builder = builder.append(baseUrl, 0, url[1]).append(relativeUrl);
                return removeDotSegments(builder, url[1], urlBase[2] + url[1]);
            } else {
                int base = url[0] + 2;
                if(base < url[1] && url[1] == url[2]) {
                    builder = builder.append(baseUrl, 0, url[1]).append('/').append(relativeUrl);
                    return removeDotSegments(builder, url[1], urlBase[2] + url[1] + 1);
                } else {
                    final int lastSlash = baseUrl.lastIndexOf('/', url[2] - 1);
                    final int baseEnd = (lastSlash == -1) ? url[1] : (lastSlash + 1);
                    builder.append(baseUrl, 0, baseEnd).append(relativeUrl);
                    return removeDotSegments(builder, url[1], baseEnd + urlBase[2]);
                }
            }
        }
    }
    public static String readText(File file) {
        return readFile(file);
    }

    public static File getFile(String cacheKey) {
        return getCacheFile(cacheKey);
    }

    public static String resolve(String baseUrl, String relativeUrl) {
        return resolveUrl(baseUrl, relativeUrl);
    }

    /**
     * The decoded prefix is added only if missing, so a key that already has it maps to the same
     * file as one without it.
     */
    public static File getCacheFile(String cacheKey) {
        String prefix = TextCodec.decode("");
        String cacheFileKey = cacheKey.startsWith(prefix) ? cacheKey : prefix.concat(cacheKey);

        return new File(getAppDir(), cacheFileKey);
    }
    /**
     * Multiplies a2 by a constant, rotates it left by 15 and multiplies again, then XORs it into
     * the seed. The seed is then rotated left by 13 and set to x*5 plus a constant, all in
     * wrapping 32-bit arithmetic.
     */
    public static int mixInt(int a1a2a3, int a2) {
        a2 = a2 * -862048943;
        a1a2a3 ^= ((a2 << 15) | (a2 >>> 17)) * 461845907;
        a1a2a3 = (a1a2a3 << 13) | (a1a2a3 >>> 19);
        a1a2a3 = a1a2a3 * 5 + -430675100;
        return a1a2a3;
    }

    public static int combineHash(int seed, Object value) {
        int hash;
        // A null value contributes 0, so combineHash(s, null) equals mixInt(s, 0).
        if (value != null) {
            hash = value.hashCode();
        } else {
            hash = 0;
        }
        return mixInt(seed, hash);
    }
}
