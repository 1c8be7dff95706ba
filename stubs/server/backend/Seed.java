// Stand-in for the app's backend server, which cannot be had: the small seed it starts with,
// so that the app's lists have something to show. It is data only; answers come from requests.
package backend;

import java.nio.charset.StandardCharsets;

/**
 * A few users, posts of each type, two topics, a net-hot column and a comic with chapters,
 * pictures for the maker, two ads, nav icons and videos for the video search.
 * Seed accounts: doudou@mail.example, 13800000001 and jiyou@mail.example, password 123456.
 */
final class Seed {

    private Seed() {
    }

    static void fill(Store s) {
        Media m = s.media;
        int base = Store.now() - 3 * 24 * 3600;

        Store.User doudou = s.addUser(Store.EMAIL, "doudou@mail.example", null, "123456", "豆豆");
        doudou.sex = 1;
        doudou.signature = "每天一个段子";
        doudou.avatar = m.image("avatar_1.png", 120, 120, 0xF5A623);
        Store.User xiaoji = s.addUser(Store.PHONE, "13800000001", null, "123456", "小鸡");
        xiaoji.sex = 2;
        xiaoji.signature = "爱笑的小鸡";
        xiaoji.avatar = m.image("avatar_2.png", 120, 120, 0x7ED321);
        Store.User jiyou = s.addUser(Store.EMAIL, "jiyou@mail.example", null, "123456", "叽友");
        jiyou.sex = 1;
        jiyou.avatar = m.image("avatar_3.png", 120, 120, 0x4A90E2);
        s.follow(doudou.userId, xiaoji.userId);
        s.follow(xiaoji.userId, doudou.userId);
        s.follow(jiyou.userId, doudou.userId);

        Store.Topic weekend = s.addTopic("周末段子", m.image("topic_1.png", 720, 300, 0xBD10E0), base + 3600);
        Store.Topic pets = s.addTopic("萌宠时光", m.image("topic_2.png", 720, 300, 0x50E3C2), base + 30 * 3600);

        Store.Info joke1 = post(s, Store.JOKE, xiaoji, "老师问：你为什么迟到？我说：梦里的闹钟响了。", base + 2 * 3600);
        joke1.topicId = weekend.topicId;
        joke1.status = 1;
        Store.Info joke2 = post(s, Store.JOKE, doudou, "周末计划：睡觉；周末实际：睡觉。完美执行！", base + 3 * 3600);
        joke2.topicId = weekend.topicId;
        joke2.imgPath.add(m.image("joke_2.png", 600, 400, 0xF8E71C));

        Store.Column comic = s.addColumn(2, "豆鸡漫画", m.image("column_2.png", 200, 200, 0xE74C3C),
                "小鸡豆豆的日常冒险。");
        int[] colours = {0xFADBD8, 0xD6EAF8, 0xD5F5E3};
        for (int c = 1; c <= 3; c++) {
            Store.Info chapter = post(s, Store.COMIC, 0, "第" + c + "话", base + (10 + c) * 3600);
            chapter.findcolumnId = comic.findId;
            chapter.numberId = c;
            for (int p = 1; p <= 3; p++) {
                chapter.imgPath.add(m.image("comic_" + c + "_" + p + ".png", 600, 900, colours[(c + p) % 3]));
            }
        }

        Store.Column hot = s.addColumn(1, "搞笑日常", m.image("column_1.png", 200, 200, 0xF39C12),
                "每天更新的搞笑视频、图片和段子。");
        Store.Info h1 = post(s, Store.HOT_VIDEO, 0, "办公室里的小插曲", base + 20 * 3600);
        h1.imgPath.add(m.image("hot_1.png", 640, 360, 0x16A085));
        h1.url = m.put("hot_1.html", page("办公室里的小插曲"), "text/html; charset=utf-8");
        h1.v_html = "<iframe src=\"" + h1.url + "\" width=\"100%\" height=\"200\" frameborder=\"0\"></iframe>";
        Store.Info h2 = post(s, Store.HOT_PICTURE, 0, "今天的天空像一幅画", base + 21 * 3600);
        h2.imgPath.add(m.image("hot_2.png", 600, 800, 0x2980B9));
        Store.Info h3 = post(s, Store.HOT_TEXT, 0, "听说笑一笑十年少，那我今天已经回到幼儿园了。", base + 22 * 3600);
        int n = 1;
        for (Store.Info i : new Store.Info[] {h1, h2, h3}) {
            i.findcolumnId = hot.findId;
            i.numberId = n++;
        }
        s.subscribe(doudou.userId, hot.findId, true);

        Store.Info video = post(s, Store.WEB_VIDEO, jiyou, "猫咪第一次见到黄瓜", base + 31 * 3600);
        video.topicId = pets.topicId;
        video.imgPath.add(m.image("video_1.png", 640, 360, 0x9013FE));
        video.url = m.put("video_1.html", page("猫咪第一次见到黄瓜"), "text/html; charset=utf-8");
        video.v_html = "<iframe src=\"" + video.url + "\" width=\"100%\" height=\"200\" frameborder=\"0\"></iframe>";

        Store.Info app = post(s, Store.APP, doudou, "好玩的小游戏，推荐给大家", base + 40 * 3600);
        app.appName = "豆鸡跳跳";
        app.packageName = "com.example.doujitiaotiao";
        app.icon = m.image("app_icon_1.png", 96, 96, 0xD0021B);
        app.imgPath.add(m.image("app_shot_1.png", 360, 640, 0x417505));
        app.imgPath.add(m.image("app_shot_2.png", 360, 640, 0x8B572A));
        app.url = m.appFile(app.packageName, app.appName);

        Store.Info word = post(s, Store.WORD, xiaoji, "生活不止眼前的段子，还有明天的段子。", base + 45 * 3600);

        Store.Ad web = s.addAd("赞豆鸡新版上线", "http://share.example/index.php?m=Index&a=index&id=" + joke1.infoId,
                m.image("ad_1.png", 720, 300, 0xFF6F61), 1, 0, 1);
        Store.Info adRow = post(s, Store.AD, 0, web.title, base + 46 * 3600);
        adRow.advId = web.advId;
        s.addAd("豆鸡漫画连载中", String.valueOf(comic.findId), m.image("ad_2.png", 720, 300, 0x34495E), 3, 0, 2);

        post(s, Store.JIYU, jiyou, "今天的叽语：早睡早起身体好。", base + 50 * 3600);

        s.addPicture("图说动漫", m.image("picture_1.png", 600, 400, 0xFDEBD0), 1);
        s.addPicture("图说动漫", m.image("picture_2.png", 600, 400, 0xE8DAEF), 1);
        s.addPicture("图说动漫", m.image("picture_3.png", 600, 400, 0xD1F2EB), 0);

        s.addVideo(101, 1, "豆鸡视频", "豆鸡剧场", m.image("series_1.png", 320, 180, 0xAF7AC5),
                m.put("series_1_1.html", page("豆鸡剧场 第1集"), "text/html; charset=utf-8"),
                m.put("series_1_2.html", page("豆鸡剧场 第2集"), "text/html; charset=utf-8"),
                m.put("series_1_3.html", page("豆鸡剧场 第3集"), "text/html; charset=utf-8"));
        s.addVideo(102, 1, "豆鸡视频", "萌宠合集", m.image("series_2.png", 320, 180, 0x5DADE2),
                m.put("series_2_1.html", page("萌宠合集"), "text/html; charset=utf-8"));

        String[] tabs = {"index", "jy", "xx", "my"};
        int[] tabColours = {0xF5A623, 0x7ED321, 0x4A90E2, 0xBD10E0};
        for (int t = 0; t < tabs.length; t++) {
            m.image("nav_" + tabs[t] + "_day.png", 60, 52, 0x9B9B9B);
            m.image("nav_" + tabs[t] + "_dayOn.png", 60, 52, tabColours[t]);
            m.image("nav_" + tabs[t] + "_night.png", 60, 52, 0x4A4A4A);
            m.image("nav_" + tabs[t] + "_nightOn.png", 60, 52, tabColours[t] & 0x7F7F7F);
        }
        m.image("robot.png", 120, 120, 0x1ABC9C);
        m.image("market_1.png", 48, 48, 0x2ECC71);

        Store.Review first = s.addReview(joke1, doudou.userId, 0, "哈哈哈，太真实了", null, 0);
        s.addReview(joke1, jiyou.userId, first.reviewId, "我也是这样", null, 0);
        s.addReview(word, doudou.userId, 0, "说得好！", null, 0);
        for (Store.Review r : s.reviews.values()) {
            r.createtime = s.infos.get(r.infoId).createtime + 600 + r.reviewId;
        }
        for (Store.Message msg : s.messages) {
            msg.createtime = s.reviews.get(msg.reviewId).createtime;
        }
    }

    private static Store.Info post(Store s, int typeId, Store.User author, String content, int time) {
        return post(s, typeId, author == null ? 0 : author.userId, content, time);
    }

    private static Store.Info post(Store s, int typeId, int userId, String content, int time) {
        Store.Info i = s.addInfo(typeId, userId, content);
        i.createtime = time;
        return i;
    }

    private static byte[] page(String title) {
        return Pages.simple(title, "<p>" + Pages.escape(title) + "</p>").getBytes(StandardCharsets.UTF_8);
    }
}
