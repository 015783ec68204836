/*
 * Adds read, which returns readFile of the given file, to IoUtil.
 */
package com.github.ralmelia.parser.merge.helper;

import java.io.File;

public class FileUtil extends com.github.ralmelia.parser.merge.search.IoUtil {
    public static String read(File file) {
        return readFile(file);
    }
}
