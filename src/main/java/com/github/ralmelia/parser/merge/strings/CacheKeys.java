package com.github.ralmelia.parser.merge.strings;

public class CacheKeys extends com.github.ralmelia.parser.merge.util.CacheKeys {
}
