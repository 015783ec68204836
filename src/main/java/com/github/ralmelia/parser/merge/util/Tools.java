package com.github.ralmelia.parser.merge.util;

public class Tools extends com.github.ralmelia.parser.merge.search.PrefUtil {
}
