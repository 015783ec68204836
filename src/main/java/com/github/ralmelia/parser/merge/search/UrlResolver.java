/*
 * Rewrites text so that the URLs in it become absolute against the given URL. resolveVariables
 * takes the content returned by HttpClient.substitute. If a second pattern matches, it restarts
 * from the URL that pattern captures. Otherwise it walks the content line by line, resolving
 * untagged lines whole and replacing one captured URL inside tagged lines.
 */
package com.github.ralmelia.parser.merge.search;

import com.github.ralmelia.parser.merge.tls.HttpClient;
import com.github.ralmelia.spider.merge.TextCodec;

import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class UrlResolver {
    /**
     * Compiled once and reused for every tagged line, where group 1 is the URL to resolve.
     */
    private static final Pattern pattern = Pattern.compile(TextCodec.decode(""));

    public static String resolveVariables(String url, HashMap json, boolean referer) {
        String content = HttpClient.substitute(url, json, referer);
        Matcher matcher = Pattern.compile(TextCodec.decode("")).matcher(content);
        // With at least two groups, group 2 is resolved against url and the whole process restarts
        // from that target. This repeats until the content stops matching.
        if (matcher.find() && matcher.groupCount() > 1) {
            return resolveVariables(IoUtil.resolveUrl(url, matcher.group(2)), json, referer);
        } else {
            StringBuilder sb = new StringBuilder();
            String separator = TextCodec.decode("");
            for (String line : content.split(separator)) {
                boolean hasFirstPrefix = line.startsWith(TextCodec.decode(""));
                String taggedPrefix = TextCodec.decode("");
                // Lines starting with the tagged prefix, or with neither of the other two
                // prefixes, are rewritten. Lines with either of the other two prefixes pass
                // through unchanged.
                if (!hasFirstPrefix && !line.startsWith(TextCodec.decode("")) || line.startsWith(taggedPrefix)) {
                    if (line.startsWith(taggedPrefix)) {
                        String extractedUrl = null;
                        Matcher matcher2 = pattern.matcher(line);
                        if (matcher2.find()) {
                            extractedUrl = matcher2.group(1);
                        }
                        if (extractedUrl != null) {
                            String resolved = IoUtil.resolveUrl(url, extractedUrl);
                            // String.replace swaps every occurrence of the captured text in the
                            // line, not just the first.
                            line = line.replace(extractedUrl, resolved);
                        }
                    } else {
                        line = IoUtil.resolveUrl(url, line);
                    }
                }
                // Each line gets the separator appended, so the output always ends with one even
                // if the input did not.
                sb.append(line).append(separator);
            }
            return sb.toString();
        }
    }
}
