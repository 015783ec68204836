package com.github.ralmelia.parser.merge.util;

public class Prefs extends com.github.ralmelia.parser.merge.search.PrefUtil {
}
