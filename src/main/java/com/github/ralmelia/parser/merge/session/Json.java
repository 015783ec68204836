package com.github.ralmelia.parser.merge.session;

public class Json extends JsonUtil {
}
