package com.github.ralmelia.parser.merge.cache;

public class CacheKeys extends com.github.ralmelia.parser.merge.util.CacheKeys {
}
