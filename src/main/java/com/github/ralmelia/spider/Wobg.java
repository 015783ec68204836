/*
 * Scrapes a video listing site into the VodResponse JSON the Spider contract returns. The home
 * page yields categories plus a video list, category and search pages yield item lists, and a
 * detail page yields metadata and play lists. The play lists come from cloud share links on the
 * detail page, which are handed to the embedded Ali and Quark spiders; playback goes to whichever
 * of those the flag selects. init should run first, since it sets the site root and proxy mode and
 * initialises both delegates. In proxy mode detailContent keeps its VodItem in detailVod so that a
 * later playerContent can build a proxy URL from it.
 */
package com.github.ralmelia.spider;

import android.content.Context;
import android.text.TextUtils;

import com.github.ralmelia.crawler.Spider;
import com.github.ralmelia.crawler.SpiderDebug;
import org.jsoup.nodes.Element;
import org.jsoup.nodes.Document;
import org.jsoup.Jsoup;
import com.github.ralmelia.parser.merge.util.ByteStrings;
import com.github.ralmelia.parser.merge.util.Selectors;
import com.github.ralmelia.parser.merge.session.ByteAppender;
import com.github.ralmelia.parser.merge.session.TextAppender;
import com.github.ralmelia.parser.merge.session.Builders;
import com.github.ralmelia.parser.merge.session.BuilderSuffix;
import com.github.ralmelia.parser.merge.model.VodClass;
import com.github.ralmelia.parser.merge.model.VodItem;
import com.github.ralmelia.parser.merge.model.VodResponse;
import com.github.ralmelia.parser.merge.tls.HttpClient;
import com.github.ralmelia.parser.merge.search.CipherUtil;
import com.github.ralmelia.parser.merge.search.PrefUtil;
import com.github.ralmelia.parser.merge.search.SubtitleResolver;
import com.github.ralmelia.parser.merge.util.CacheKeys;
import com.github.ralmelia.parser.merge.task.ElementUtil;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.net.URLEncoder;
import java.util.AbstractCollection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.OkHttpClient;

import org.json.JSONException;
import org.json.JSONObject;

public class Wobg extends Spider {
    /**
     * Site root put in front of every request URL; init replaces it with the second part of extend
     * when that part is longer than seven characters.
     */
    private String baseUrl = ByteStrings.decode(new byte[]{}, new byte[]{});
    /**
     * Capture group 1 of a match in a link's href becomes the category id in homeContent.
     */
    private final Pattern itemIdPattern = Pattern.compile(ByteStrings.decode(new byte[]{}, new byte[]{}));
    /**
     * Group 1 is parsed as the total record count in categoryContent; with no match the total
     * stays 0.
     */
    private final Pattern pageCountPattern = Pattern.compile(ByteStrings.decode(new byte[]{}, new byte[]{}));

    /**
     * Set only in init. It makes detailContent keep its item and makes playerContent add a proxy
     * URL to the delegate's answer.
     */
    private boolean proxyMode = false;
    private final Ali aliSpider = new Ali();
    private final Quark quarkSpider = new Quark();
    /**
     * Shared between detailContent and playerContent and assigned only in proxy mode, so proxy
     * playback relies on an earlier detailContent call.
     */
    private VodItem detailVod;

    public String homeContent(boolean filter) {
        ArrayList<VodClass> classes = new ArrayList<>();
        // The home page is fetched once and parsed once, then reused for both the category links
        // and parseVodList.
        Document doc = Jsoup.parse(HttpClient.get(client(), this.baseUrl, defaultHeaders()));
        Iterator n = ElementUtil.iterate(new byte[]{}, new byte[]{}, doc);
        while (n.hasNext()) {
            Element ele = (Element)n.next();
            String href = ele.attr(ByteStrings.decode(new byte[]{}, new byte[]{}));
            Matcher matcher = this.itemIdPattern.matcher(href);
            
            // Links whose href does not match are skipped; a matching link's trimmed text becomes
            // the category name.
            if (matcher.find()) {
                classes.add(new VodClass(matcher.group(1), ele.text().trim()));
            }
        }
        
        return VodResponse.ofClassList(classes, parseVodList(doc));
    }

    @Override
    public String categoryContent(String tid, String page, boolean filter, HashMap<String, String> extend) {
        // Twelve path slots joined into the URL: slot 0 is tid, slot 8 is page, and the rest stay
        // empty unless extend fills them. Keys of extend must be integer strings from 0 to 11, or
        // parseInt or the array index throws; for example {"3": "x"} fills slot 3, and a key "8"
        // would replace the page in the URL.
        String[] cate = new String[]{tid, "", "", "", "", "", "", "", page, "", "", ""};
        if (extend != null && extend.size() > 0) {
            for(String key : extend.keySet()) {
                cate[Integer.parseInt(key)] = extend.get(key);
            }
        }
        String cateUrl = String.format(ByteStrings.decode(new byte[]{}, new byte[]{}), this.baseUrl, TextUtils.join(ByteStrings.decode(new byte[]{}, new byte[]{}), cate));
        Document doc = Jsoup.parse(HttpClient.get(this.client(), cateUrl, this.defaultHeaders()));
        // page must be numeric or parseInt throws; pg goes only into the paging fields, while the
        // URL uses cate[8].
        int pg = Integer.parseInt(page);
        String content = doc.html();
        Matcher matcher = this.pageCountPattern.matcher(content);
        int totalRecords = 0;
       
        if (matcher.find()) {
            totalRecords = Integer.parseInt(matcher.group(1));
        }
        
        // A fixed 72 items per page is assumed. For example, 150 records gives ceil(150/72) = 3
        // pages, while exactly 72 records is not greater than size, so pageCount stays 1.
        int size = 72;
        int pageCount = 1;
        
        if (totalRecords > size) {
            pageCount = (int) Math.ceil((double) totalRecords / size);
        }
        
        VodResponse response = new VodResponse();
        response.setList(parseVodList(doc));
        response.setPaging(pg, pageCount, size, totalRecords);
      
        return response.toString();
    }

    public String detailContent(List<String> ids) {
    	// Clears the subtitle cache before every detail load.
    	SubtitleResolver.clearCache();
    	
        String id = ids.get(0);
        String url = CacheKeys.build(new StringBuilder(), this.baseUrl, id);
      
        String html = HttpClient.fetch(this.client(), url, this.defaultHeaders());
       
        // The detail HTML is turned into a Document by CipherUtil.getSource rather than by
        // Jsoup.parse directly.
        Document doc = CipherUtil.getSource(html);  
        VodItem vod = new VodItem();
        
        // In normal mode detailVod keeps whatever value it had before.
        if (proxyMode) {
        	detailVod = vod;
        }
        
        vod.setId(id);
        // The name lookup is outside any try, so a null from selectFirst makes detailContent
        // throw.
        String name = doc.selectFirst(ByteStrings.decode(new byte[]{}, new byte[]{})).text();
        vod.setName(name);
        
        // All optional fields share one try, so the first failure silently skips the rest; a
        // missing area element leaves typeName unset as well.
        try {
            String pic = doc.selectFirst(ByteStrings.decode(new byte[]{}, new byte[]{})).attr(ByteStrings.decode(new byte[]{}, new byte[]{}));
            vod.setPic(pic);
            
            String area = doc.select(ByteStrings.decode(new byte[]{}, new byte[]{})).first().text();
            vod.setArea(area);
            
            String typeName = ElementUtil.join(ByteStrings.decode(new byte[]{}, new byte[]{}), doc.select(ByteStrings.decode(new byte[]{}, new byte[]{})).eachText());
            vod.setTypeName(typeName);
        } catch (Exception e) {
        }

        List<String> anthology = doc.select(ByteStrings.decode(new byte[]{}, new byte[]{})).eachAttr(ByteStrings.decode(new byte[]{}, new byte[]{}));
        List<String> aliLinks = new ArrayList<>();
        List<String> quarkLinks = new ArrayList<>();
        // cnt counts matched links of both kinds, and the loop breaks once it reaches 11, so at
        // most eleven links are collected. Quark is tested first, so an href matching both
        // patterns is treated as a Quark link.
        int cnt = 0;
        
        for (int i = 0; i < anthology.size(); ++i) {
            String href = anthology.get(i).trim();
            Matcher matcher = Quark.sharePattern.matcher(href);
            
            if (matcher.find()) {
                ++cnt;
                quarkLinks.add(href);   
            } else {
                matcher = Ali.sharePattern.matcher(href);
                
                if (matcher.find()) {
                    ++cnt;
                    aliLinks.add(href);
                }
            }
            
            if (cnt > 10) {
                break;
            }
        }
        
        // play[0] collects source names and play[1] collects the matching URL lists, built as Ali
        // first and then Quark.
        String[] play = new String[]{"", ""};
        String playFrom = "";
        String playUrl = "";
        
        // playFrom and playUrl record what the Ali results added, so the Quark block can tell
        // whether a separator is needed.
        if (aliLinks.size() > 0) {
            String[] playAli = this.aliSpider.detailContentVodPlayList(aliLinks);
            // Ali results count only when their name part is non-empty.
            if (!TextUtils.isEmpty(playAli[0])) {
                play[0] = play[0] + (TextUtils.isEmpty(playFrom) ? "" : ByteStrings.decode(new byte[]{}, new byte[]{}));
                play[0] = play[0] + playAli[0];
                play[1] = play[1] + (TextUtils.isEmpty(playUrl) ? "" : ByteStrings.decode(new byte[]{}, new byte[]{}));
                play[1] = play[1] + playAli[1];
                playFrom = play[0];
                playUrl = play[1];
            }
        }
        
        // Quark entries are appended after any Ali entries, with the separator inserted only when
        // Ali contributed something.
        if (quarkLinks.size() > 0) {
            String[] playQuark = this.quarkSpider.detailContentVodPlayList(quarkLinks);
            if (!TextUtils.isEmpty(playQuark[0])) {
                // existing entries get a separator appended before the new ones
                play[0] = (TextUtils.isEmpty(playFrom) ? "" : BuilderSuffix.finish(new byte[]{}, new byte[]{}, Builders.of(play[0]))) + playQuark[0];
                play[1] = (TextUtils.isEmpty(playUrl) ? "" : BuilderSuffix.finish(new byte[]{}, new byte[]{}, Builders.of(play[1]))) + playQuark[1];
            }
        }
        
        vod.setPlayFrom(play[0]);
        vod.setPlayUrl(play[1]);

        // The text of the first child of each info row decides which field it fills. Each row has
        // its own try, so a malformed row is logged and the next row is still read.
        Iterator n = ElementUtil.iterate(new byte[]{}, new byte[]{}, doc);
        while (n.hasNext()) {
            Element infoEle = (Element) n.next();
            
            try {
                String info = infoEle.child(0).text();
                
                if (info.contains(ByteStrings.decode(new byte[]{}, new byte[]{}))) {
                    vod.setDirector(ElementUtil.join(ByteStrings.decode(new byte[]{}, new byte[]{}), infoEle.select(ByteStrings.decode(new byte[]{111}, new byte[]{14, 53, 110, -27, -72, -59, -43, -87})).eachText()));
                } else if (info.contains(ByteStrings.decode(new byte[]{}, new byte[]{7, -2, 90, -19, 73, 78, -128, 112}))) {
                    vod.setActor(ElementUtil.join(ByteStrings.decode(new byte[]{}, new byte[]{}), infoEle.select(ByteStrings.decode(new byte[]{-81}, new byte[]{-50, -45, -49, -113, 98, -25, -23, -3})).eachText()));
                } else if (info.contains(ByteStrings.decode(new byte[]{}, new byte[]{}))) {
                    vod.setRemarks(infoEle.selectFirst(ByteStrings.decode(new byte[]{}, new byte[]{})).text().trim());
                } else if (info.contains(ByteStrings.decode(new byte[]{}, new byte[]{}))) {
                    vod.setYear(infoEle.text().trim());
                } else if (info.contains(ByteStrings.decode(new byte[]{}, new byte[]{}))) {
                    String desc = infoEle.selectFirst(ByteStrings.decode(new byte[]{}, new byte[]{-67, 33, -4, 99, -41, 57, -56, -83})).text();
                    // A fixed text is removed from the description before trimming.
                    desc = desc.replace(ByteStrings.decode(new byte[]{-27, -102, -33, 124, -66, 75, -2, 69, 61, -44, -82, 66, -48, -93}, new byte[]{-66, 124, 75, -54, 86, -2, 73, -84}), "");
                    vod.setContent(desc.trim());
                }
            }
            catch(Exception e) {
            	e.printStackTrace();
            }
        }
        
        return VodResponse.ofVod(vod);
    }

    public String searchContent(String key, boolean quick) {
        // Forwards to the paged overload with a fixed default page string.
        return this.searchContent(key, quick, ByteStrings.decode(new byte[]{}, new byte[]{}));
    }

    public String searchContent(String key, boolean quick, String page) {
        // The single-argument URLEncoder.encode uses the platform default charset.
        String url = this.baseUrl + String.format(ByteStrings.decode(new byte[]{}, new byte[]{}), URLEncoder.encode(key), page);
        Document doc = Jsoup.parse(HttpClient.get(this.client(), url, this.defaultHeaders()));
        AbstractCollection<Element> eles = doc.select(ByteStrings.decode(new byte[]{}, new byte[]{}));
        ArrayList<VodItem> list = new ArrayList<>();
        
        for (Element ele : eles) {
            try {
                String id = ele.select(ByteStrings.decode(new byte[]{}, new byte[]{})).attr(ByteStrings.decode(new byte[]{}, new byte[]{}));
                String name = ele.select(ByteStrings.decode(new byte[]{}, new byte[]{})).attr(ByteStrings.decode(new byte[]{}, new byte[]{})).trim();
                // In quick search, when the title and the key contain each other, the key replaces
                // the title; for example, key "abc" with title "abc 2" gives "abc".
                if (quick && (name.contains(key) || key.contains(name))) {
                    name = key;
                }
                String pic = ele.select(ByteStrings.decode(new byte[]{0, -85, 94, -28, -85, 69, -46, -111, 71, -78, 84, -19, -13, 89, -34, -33, 14, -8, 17, -23, -77, 78}, new byte[]{})).attr(ByteStrings.decode(new byte[]{}, new byte[]{}));
                String remarks = ele.select(ByteStrings.decode(new byte[]{}, new byte[]{})).text();
                // A result whose selectors fail is logged and left out, and the loop goes on.
                list.add(new VodItem(id, name, pic, remarks)); 
            } catch (Exception e) {
            	e.printStackTrace();
            }
        }
        
        return VodResponse.ofList(list);
    }

    @Override
    public String playerContent(String flag, String id, List<String> vipFlags) {
        StringBuilder builder = new StringBuilder();
        ByteAppender.append(new byte[]{}, new byte[]{}, builder, flag);
        TextAppender.append(new byte[]{}, new byte[]{}, builder, id);
        
        // Outside proxy mode the delegate's answer is returned unchanged; a flag containing a
        // fixed marker goes to Quark and every other flag goes to Ali.
        if (!this.proxyMode) {
            if (flag.contains(ByteStrings.decode(new byte[]{}, new byte[]{}))) {
                return this.quarkSpider.playerContent(flag, id, vipFlags);
            } else {
                return this.aliSpider.playerContent(flag, id, vipFlags);
            }
        } else {
            client();
            // The proxy URL is built from the detailVod stored by the last detailContent call.
            String urlPlay = SubtitleResolver.buildProxyUrl(detailVod, flag, id);
            
            String videoPlay;
            
            if (flag.contains(ByteStrings.decode(new byte[]{}, new byte[]{}))) {
            	videoPlay = this.quarkSpider.playerContent(flag, id, vipFlags);
            } else {
            	videoPlay = this.aliSpider.playerContent(flag, id, vipFlags);
            }
            
            // The delegate must return a JSON object; the proxy URL is added as one extra
            // property, replacing any property of the same name.
            JsonObject videoObj = JsonParser.parseString(videoPlay).getAsJsonObject();
            videoObj.addProperty(ByteStrings.decode(new byte[]{}, new byte[]{}), urlPlay);
            
            return videoObj.toString();
        }
    }

    /**
     * Used by both homeContent and categoryContent. Each element from ElementUtil.iterate gives
     * one item, and elements whose selectors fail are logged and skipped.
     */
    private static ArrayList<VodItem> parseVodList(Document doc) {
        ArrayList<VodItem> list = new ArrayList<>();
        Iterator n = ElementUtil.iterate(new byte[]{}, new byte[]{}, doc);
        
        while (n.hasNext()) {
            Element ele = (Element) n.next();
            
            try {
                String name = Selectors.first(ByteStrings.decode(new byte[]{}, new byte[]{}), ele).attr(ByteStrings.decode(new byte[]{}, new byte[]{}));
                String href = Selectors.first(ByteStrings.decode(new byte[]{}, new byte[]{}), ele).attr(ByteStrings.decode(new byte[]{}, new byte[]{}));
                String pic = Selectors.first(ByteStrings.decode(new byte[]{}, new byte[]{}), ele).attr(ByteStrings.decode(new byte[]{}, new byte[]{}));
                String remarks = Selectors.first(ByteStrings.decode(new byte[]{}, new byte[]{}), ele).text();
                list.add(new VodItem(href, name, pic, remarks));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        
        return list;
    }

    /**
     * Builds a new one-entry header map on each call, so callers never share it.
     */
    private static HashMap<String, String> defaultHeaders() {
        HashMap<String, String> headers = new HashMap<>();
        headers.put(ByteStrings.decode(new byte[]{}, new byte[]{}), ByteStrings.decode(new byte[]{}, new byte[]{}));
        return headers;
    }

    /**
     * Any Throwable from the base client, errors included, falls back to HttpClient.defaultClient.
     */
    @Override
    public OkHttpClient client() {
        try {
            return super.client();
        } catch (Throwable e) {
            return HttpClient.defaultClient();
        }
    }

    @Override
    public void init(Context context, String extend) {
        try {
        	// Both delegates receive the first part of extend. A failure here is only logged, and
        	// the rest of init still runs.
        	aliSpider.init(context, extend.split(ByteStrings.decode(new byte[]{}, new byte[]{}))[0]);
        	quarkSpider.init(context, extend.split(ByteStrings.decode(new byte[]{}, new byte[]{}))[0]);
        } catch (Exception e) {
        	e.printStackTrace();
        }
        
        String[] parts = extend.split(ByteStrings.decode(new byte[]{}, new byte[]{}));
        // A second part of seven characters or fewer leaves the default baseUrl in place.
        if (parts.length > 1 && parts[1].length() > 7) {
            baseUrl = parts[1];
        }
        if (parts.length > 2) {
        	// proxyMode is true only when the third part equals a fixed value and the stored
        	// preference is false. With fewer than three parts, proxyMode keeps its current value.
        	proxyMode = !TextUtils.isEmpty(parts[2]) && parts[2].equals(ByteStrings.decode(new byte[]{}, new byte[]{})) && !PrefUtil.getBoolean(ByteStrings.decode(new byte[]{}, new byte[]{}));
        }
        
        try {
			// A JSONException from this parse is printed and passed to SpiderDebug.log; init does
			// not rethrow it.
			new JSONObject(ByteStrings.decode(new byte[]{}, new byte[]{}));
		} catch (JSONException e) {
			e.printStackTrace();
			SpiderDebug.log(e);
		} 
    }
}
