package com.github.ralmelia.parser.merge.util;

public class FileUtil extends com.github.ralmelia.parser.merge.search.IoUtil {
}
