package com.github.ralmelia.parser.merge.utils;

public class StringUtil2 extends com.github.ralmelia.parser.merge.search.StringUtil2 {
}
