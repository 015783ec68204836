/*
 * Runs one of several jobs, chosen by an action code, from a single Runnable that holds one value.
 * Code 0 posts to a URL derived from Proxy.getUrl() and sends the stored URL as a header. Code 1
 * retries pending work on a SourceParser. Code 2 drives a debug sequence through SourceParser and
 * Config and then parks its thread. Any other code shows a Notice.
 */
package com.github.ralmelia.parser.merge.session;

import android.os.SystemClock;

import com.github.ralmelia.debug.MainActivity;
import com.github.ralmelia.parser.merge.tls.HttpClient;
import com.github.ralmelia.parser.merge.util.ByteStrings;
import com.github.ralmelia.spider.Config;
import com.github.ralmelia.spider.Notice;
import com.github.ralmelia.spider.Proxy;
import com.github.ralmelia.spider.merge.TextCodec;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

public final class DebugRunTask implements Runnable {
    public final int action;
    public final Object value;

    @Override
    public final void run() {
        switch (this.action) {
            case 0: {
                String url = (String) this.value;
                HashMap<String, String> headers = new HashMap<String, String>();
                headers.put(ByteStrings.decode(new byte[]{}, new byte[]{}), ByteStrings.decode(new byte[]{}, new byte[]{}));
                headers.put(ByteStrings.decode(new byte[]{}, new byte[]{}), url);
                // One decoded substring in Proxy.getUrl() is replaced to form the target, and the
                // second header carries the caller's URL.
                HttpClient.post(false, Proxy.getUrl().replace(ByteStrings.decode(new byte[]{}, new byte[]{}), ByteStrings.decode(new byte[]{}, new byte[]{})), headers, null);
                break;
            }
            case 1: {
                SourceParser sourceParser = (SourceParser) this.value;
                SourceParser.retryPending(sourceParser);
                break;
            }
            case 2: {
                MainActivity mainActivity = (MainActivity) this.value;
                // The separator splits the detail fields below, and only the first piece of each
                // split is used.
                String separator = TextCodec.decode("");
                String label = TextCodec.decode("");
                try {
                    // A decoded sample is encrypted and then decrypted, and both results are
                    // printed so the round trip can be compared.
                    String encrypted = SourceParser.encryptPayload(TextCodec.decode(""));
                    String decrypted = SourceParser.decryptPayload(encrypted);
                    System.out.println(new StringBuilder(label).append(encrypted).append(TextCodec.decode("")).append(decrypted).toString());
                    Config config = new Config();
                    config.init(mainActivity, TextCodec.decode(""));
                    ArrayList<String> ids = new ArrayList<String>();
                    ids.add(TextCodec.decode(""));
                    String detail = config.detailContent(ids);
                    // Takes the first object of a decoded array in the detail JSON; an empty array
                    // throws, and the catch below handles it.
                    JSONObject item = new JSONObject(detail).getJSONArray(TextCodec.decode("")).getJSONObject(0);
                    // Both arguments come from fields of the same item. The second is found by
                    // splitting twice and reading index 1, so a value with no second part throws
                    // ArrayIndexOutOfBoundsException.
                    String player = config.playerContent(item.getString(TextCodec.decode("")).split(separator)[0], item.getString(TextCodec.decode("")).split(separator)[0].split(TextCodec.decode(""))[0].split(TextCodec.decode(""))[1], null);
                    System.out.println(player);
                    // keep the thread alive
                    do {
                        SystemClock.sleep(20000L);
                    } while (true);
                }
                catch (Exception e) {
                    // The loop above never ends, so this catch and the break after it are reached
                    // only when an earlier step throws.
                    e.printStackTrace();
                }
                break;
            }
            // Every other code, negatives included, treats the value as a Notice.
            default: {
                Notice notice = (Notice) this.value;
                Notice.show(notice);
            }
        }
    }

    public DebugRunTask(int action, Object value) {
        this.action = action;
        this.value = value;
    }
}
