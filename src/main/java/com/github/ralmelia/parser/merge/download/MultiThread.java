package com.github.ralmelia.parser.merge.download;

public final class MultiThread {
    public static String buildUrl(String urlPath, int flag, String fileName, int threadCount, boolean ignoreSid) {
        return ProxyHandler.buildProxyUrl(urlPath, flag, fileName, threadCount, ignoreSid);
    }
}
