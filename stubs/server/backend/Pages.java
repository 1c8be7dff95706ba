// Stand-in for the app's backend server, which cannot be had: the few web pages the app opens
// (the discover tab, the 秀圈 page, the page of a shared post, the robot page).
package backend;

import java.util.Map;

import com.alibaba.fastjson.JSONObject;

/**
 * HTML pages. The discover page calls the JavaScript bridge the discover tab adds as "android":
 * function3(json, name) opens a screen by the last path segment of RequestParams.url (1001-1007)
 * with RequestParams.params; function2(json, name) opens an H5 page. The 秀圈 page calls
 * function5(json, name) with RequestParams.url and title.
 */
public final class Pages {

    private Pages() {
    }

    /** Answers the page for a GET, or null when there is none. */
    static String find(Store store, String path, Map<String, String> query) {
        String m = query.get("m");
        if ("Find".equals(m)) {
            return discover();
        }
        if ("Showpic".equals(m)) {
            if ("detail".equals(query.get("a"))) {
                return creation(store, toInt(query.get("id")));
            }
            return showRing(store);
        }
        if ("Index".equals(m) && query.containsKey("id")) {
            return post(store, toInt(query.get("id")));
        }
        if (path.startsWith("/robot")) {
            return simple("机器人聊天", "<p>你好，我是豆鸡机器人。</p>");
        }
        return null;
    }

    static String discover() {
        StringBuilder body = new StringBuilder("<ul>");
        String[][] entries = {
                {"1001", "热门人物", "热门人物"},
                {"1002", "热评", "热评"},
                {"1003", "漫画频道", "漫画频道"},
                {"1004", "网红大厅", "网红大厅"},
                {"1005", "智能机器人", ""},
                {"1006", "图说动漫", "图说动漫"},
        };
        for (String[] e : entries) {
            JSONObject params = new JSONObject(true);
            params.put("url", "http://web.example/" + e[0]);
            params.put("params", e[2]);
            body.append(link("function3", params, e[1]));
        }
        JSONObject ring = new JSONObject(true);
        ring.put("url", "http://h5.example/index.php?m=Showpic&a=showpic_android");
        ring.put("title", "秀圈");
        ring.put("displays", "1");
        body.append(link("function2", ring, "秀圈"));
        body.append("</ul>");
        return simple("发现", body.toString());
    }

    static String showRing(Store store) {
        StringBuilder body = new StringBuilder();
        synchronized (store) {
            if (store.creations.isEmpty()) {
                body.append("<p>还没有作品</p>");
            }
            for (int i = store.creations.size() - 1; i >= 0; i--) {
                Store.Creation c = store.creations.get(i);
                Store.User u = store.users.get(c.userId);
                JSONObject params = new JSONObject(true);
                params.put("url", "http://h5.example/index.php?m=Showpic&a=detail&id=" + c.id);
                params.put("title", u == null ? "作品" : u.nickName + "的作品");
                body.append("<div><img src=\"").append(escape(c.url)).append("\" width=\"100%\"/>")
                        .append(link("function5", params, params.getString("title"))).append("</div>");
            }
        }
        return simple("秀圈", body.toString());
    }

    static String creation(Store store, int id) {
        synchronized (store) {
            for (Store.Creation c : store.creations) {
                if (c.id == id) {
                    return simple("作品", "<img src=\"" + escape(c.url) + "\" width=\"100%\"/>");
                }
            }
        }
        return null;
    }

    static String post(Store store, int infoId) {
        synchronized (store) {
            Store.Info info = store.infos.get(infoId);
            if (info == null) {
                return null;
            }
            StringBuilder body = new StringBuilder("<p>").append(escape(info.content)).append("</p>");
            for (String img : info.imgPath) {
                body.append("<img src=\"").append(escape(img)).append("\" width=\"100%\"/>");
            }
            return simple("赞豆鸡", body.toString());
        }
    }

    private static String link(String function, JSONObject requestParams, String text) {
        JSONObject json = new JSONObject(true);
        json.put("RequestParams", requestParams);
        String arg = json.toJSONString().replace("\\", "\\\\").replace("'", "\\'");
        return "<li><a href=\"javascript:void(0)\" onclick=\"android." + function + "('" + escape(arg)
                + "','" + function + "')\">" + escape(text) + "</a></li>";
    }

    static String simple(String title, String body) {
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"/>"
                + "<meta name=\"viewport\" content=\"width=device-width\"/><title>" + escape(title)
                + "</title></head><body><h3>" + escape(title) + "</h3>" + body + "</body></html>";
    }

    static String escape(String text) {
        if (text == null) {
            return "";
        }
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    private static int toInt(String s) {
        try {
            return Integer.parseInt(s.trim());
        } catch (RuntimeException e) {
            return 0;
        }
    }
}
