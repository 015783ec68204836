package com.github.ralmelia.example;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Looper;

import com.github.ralmelia.crawler.Spider;
import com.github.ralmelia.debug.MainActivity;
import com.github.ralmelia.spider.Init;
import com.github.ralmelia.spider.Proxy;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.InputStream;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/**
 * Does the host app's part, under Robolectric (which stands in for Android):
 * HostExample SPIDER EXTEND CALL [ARGS...], where CALL is home, homeVideo, category TID PG, detail ID,
 * playlist LINK ..., search KEY, player FLAG ID or proxy k=v ...; or HostExample debug, which starts debug.MainActivity.
 * It prints the exception init ends in, if any, then the answer, or the exception the call ends in, then the
 * message of a dialog that shows.
 */
public class HostExample {
    public static void main(String[] args) {
        System.setProperty("host.args", String.join("\u0001", args));
        JUnitCore.runClasses(Run.class);
        System.exit(0);
    }

    @RunWith(RobolectricTestRunner.class)
    public static class Run {
        @Test
        public void run() throws Exception {
            List<String> args = Arrays.asList(System.getProperty("host.args").split("\u0001", -1));
            try {
                if (args.get(0).equals("debug")) {
                    Robolectric.buildActivity(MainActivity.class).setup();
                    idle(20);
                    return;
                }
                Init.init(Robolectric.buildActivity(Activity.class).setup().get());
                Spider spider = (Spider) Class.forName("com.github.ralmelia.spider." + args.get(0)).getDeclaredConstructor().newInstance();
                try {
                    spider.init(Init.context(), args.get(1));
                } catch (Throwable e) {
                    print(e);
                }
                idle(4);
                List<String> rest = args.subList(3, args.size());
                switch (args.get(2)) {
                    case "home":
                        System.out.println(spider.homeContent(true));
                        break;
                    case "homeVideo":
                        System.out.println(spider.homeVideoContent());
                        break;
                    case "category":
                        System.out.println(spider.categoryContent(rest.get(0), rest.get(1), true, new HashMap<>()));
                        break;
                    case "detail":
                        System.out.println(spider.detailContent(rest));
                        break;
                    case "playlist":
                        System.out.println(String.join("\n", (String[]) spider.getClass().getMethod("detailContentVodPlayList", List.class).invoke(spider, rest)));
                        break;
                    case "search":
                        System.out.println(spider.searchContent(rest.get(0), false));
                        break;
                    case "player":
                        System.out.println(spider.playerContent(rest.get(0), rest.get(1), null));
                        break;
                    case "proxy":
                        HashMap<String, String> params = new HashMap<>();
                        for (String pair : rest) params.put(pair.substring(0, pair.indexOf('=')), pair.substring(pair.indexOf('=') + 1));
                        Object[] answer = Proxy.proxy(params);
                        if (answer == null) {
                            System.out.println("null");
                            break;
                        }
                        System.out.println(answer.length > 0 ? answer[0] : "");
                        for (int i = 1; i < answer.length; i++) {
                            System.out.println(answer[i] instanceof InputStream ? new String(((InputStream) answer[i]).readAllBytes()) : answer[i]);
                        }
                        break;
                    default:
                        System.out.println("unknown call: " + args.get(2));
                }
                idle(4);
                AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
                if (dialog != null && dialog.isShowing()) System.out.println(shadowOf(dialog).getMessage());
            } catch (Throwable e) {
                print(e);
            }
        }

        // lets the main looper and the executor run, half a second a round, as a host's would
        private static void idle(int rounds) throws InterruptedException {
            for (int i = 0; i < rounds; i++) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(500);
            }
        }

        // prints the exception and its causes, each with its frames in the plug-in's code
        private static void print(Throwable e) {
            for (Throwable t = e; t != null; t = t.getCause()) {
                System.out.println((t == e ? "" : "caused by ") + t);
                for (StackTraceElement frame : t.getStackTrace()) {
                    if (frame.getClassName().startsWith("com.github.ralmelia.")) System.out.println("\tat " + frame);
                }
            }
        }
    }
}
