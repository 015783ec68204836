package com.github.ralmelia.parser.merge.utils;

public class Notify extends com.github.ralmelia.parser.merge.search.Messenger {
}
