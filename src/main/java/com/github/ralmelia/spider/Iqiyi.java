/*
 * Queries a JSON search endpoint for a keyword and a JSON episode endpoint for a title id, both at
 * hidden addresses, and turns the answers into VodResponse text. The field names read from the
 * answers are hidden keys. searchContent builds one VodItem per result, and detailContent folds
 * every episode into a single play route.
 */
package com.github.ralmelia.spider;

import android.text.TextUtils;

import com.github.ralmelia.crawler.Spider;
import com.github.ralmelia.parser.merge.model.VodItem;
import com.github.ralmelia.parser.merge.model.VodResponse;
import com.github.ralmelia.parser.merge.tls.HttpClient;
import com.github.ralmelia.spider.merge.TextCodec;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

// The video site the danmaku lookup searches: the titles found for a keyword, and the episode pages of one title.
public class Iqiyi extends Spider {

    @Override
    public String searchContent(String key, boolean quick) throws Exception {
        // The keyword is URL-encoded with the platform default charset before it is appended to
        // the hidden base address.
        String url = TextCodec.decode("") + URLEncoder.encode(key);
        // A missing object or array key makes getJSONObject or getJSONArray throw, and the
        // exception leaves the method. The optString reads below fall back to empty text instead.
        JSONArray results = new JSONObject(HttpClient.get(client(), url, null)).getJSONObject(TextCodec.decode("")).getJSONArray(TextCodec.decode(""));
        ArrayList<VodItem> list = new ArrayList<>();
        // quick is not read, and every result in the array is kept, in order.
        for (int i = 0; i < results.length(); i++) {
            JSONObject result = results.getJSONObject(i);
            VodItem vod = new VodItem(result.optString(TextCodec.decode("")), result.optString(TextCodec.decode("")), result.optString(TextCodec.decode("")), result.optString(TextCodec.decode("")));
            vod.setTypeName(result.optString(TextCodec.decode("")));
            list.add(vod);
        }
        return VodResponse.ofList(list);
    }

    @Override
    public String detailContent(List<String> ids) throws Exception {
        String url = TextCodec.decode("") + ids.get(0);
        JSONArray episodes = new JSONObject(HttpClient.get(client(), url, null)).getJSONObject(TextCodec.decode("")).getJSONArray(TextCodec.decode(""));
        ArrayList<String> playUrls = new ArrayList<>();
        for (int i = 0; i < episodes.length(); i++) {
            JSONObject episode = episodes.getJSONObject(i);
            // Each entry joins two fields of one episode with a hidden separator between them.
            playUrls.add(episode.optString(TextCodec.decode("")) + TextCodec.decode("") + episode.optString(TextCodec.decode("")));
        }
        VodItem vod = new VodItem();
        vod.setId(ids.get(0));
        vod.setPlayFrom(TextCodec.decode(""));
        // The entries are joined with another hidden separator into one route, under a hidden
        // play-from name.
        vod.setPlayUrl(TextUtils.join(TextCodec.decode(""), playUrls));
        return VodResponse.ofVod(vod);
    }
}
