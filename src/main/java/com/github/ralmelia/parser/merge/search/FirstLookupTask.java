/*
 * Fetches comment records for a page URL from a source, formats each record into a string and
 * joins them between a decoded head and tail. source is a plain field that SecondLookupTask
 * replaces in its constructor, so the same call body queries another source.
 */
package com.github.ralmelia.parser.merge.search;

import android.os.SystemClock;
import android.text.TextUtils;

import com.github.ralmelia.parser.merge.tls.HttpClient;
import com.github.ralmelia.spider.merge.TextCodec;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

// The comment records of a page URL from another source (id, position, colour, text). Like queryCandidates it
// answers late (5 s) when it found none, so that invokeAny takes a source that did.
class FirstLookupTask implements Callable<String> {
    String source = TextCodec.decode("");
    private final String url;

    FirstLookupTask(String url) {
        this.url = url;
    }

    @Override
    public String call() {
        List<String> records = new ArrayList<>();
        try {
            // Uses a copy of the shared client with 10-second connect and read timeouts. The page
            // URL is URL-encoded and appended to the source address.
            String json = HttpClient.execute(HttpClient.client().newBuilder().connectTimeout(10, TimeUnit.SECONDS).readTimeout(10, TimeUnit.SECONDS).build(), source + URLEncoder.encode(url), null);
            for (JsonElement element : JsonParser.parseString(json).getAsJsonObject().getAsJsonArray(TextCodec.decode(""))) {
                JsonObject record = element.getAsJsonObject();
                // Each record contributes four fields, read as strings, to one formatted entry. A
                // record missing a field throws, which ends the loop but keeps the records
                // gathered before it.
                records.add(String.format(TextCodec.decode(""), record.get(TextCodec.decode("")).getAsString(), record.get(TextCodec.decode("")).getAsString(), record.get(TextCodec.decode("")).getAsString(), record.get(TextCodec.decode("")).getAsString()));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (records.isEmpty()) {
            // Waits 5 seconds before returning an empty answer; this delay is what lets another
            // task's non-empty answer arrive first.
            SystemClock.sleep(5000);
            return "";
        }
        return TextCodec.decode("") + TextUtils.join("", records) + TextCodec.decode("");
    }
}
