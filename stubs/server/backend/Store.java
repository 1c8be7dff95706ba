// Stand-in for the app's backend server, which cannot be had: the data it keeps in memory
// (users, sessions, posts, comments, follows, collections, columns, messages ...) and its seed.
package backend;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Everything the server holds. Fields are public so tests can look at them; change them only
 * under the store's lock (synchronized on the store), as the request handling does.
 */
public final class Store {

    /** Content types as the app reads them (InfoBean.typeId). */
    public static final int JOKE = 1, WEB_VIDEO = 2, APP = 3, WORD = 4, JIYU = 5, GAME = 6,
            LOCAL_VIDEO = 7, COMIC = 8, HOT_VIDEO = 10, HOT_PICTURE = 11, HOT_TEXT = 12, AD = 99;

    /** Account types (UserRequest.acType). */
    public static final int EMAIL = 0, PHONE = 1, WEIBO = 2, QQ = 3, WECHAT = 4;

    /** One account. */
    public static final class User {
        public int userId;
        public String password;
        public String nickName = "";
        public String avatar = "";
        public int sex;
        public String signature = "";
        /** Type of the account the user signed up with (EMAIL ... WECHAT). */
        public int acType;
        /** Accounts bound to the user by type: the sign-up one (status 1) and added ones (status 2). */
        public final Map<Integer, Binding> bindings = new HashMap<>();
        public String sessionId;
        public String easemobName;
        public String easemobPassword;
        public int createtime;
    }

    /** An account name (email, phone or third-party name) bound to a user. */
    public static final class Binding {
        public String name;
        public String uid;
        public int status;
    }

    /** A post of any type (joke, video, app, JiYu, comic chapter, column post, ad entry). */
    public static final class Info {
        public int infoId;
        public int typeId;
        public int userId;
        public String content = "";
        public List<String> imgPath = new ArrayList<>();
        public String url = "";
        public String icon = "";
        public String appName = "";
        public String packageName = "";
        public String v_html = "";
        public int audioLength;
        public int videoHourlong;
        public int createtime;
        /** 1 marks a selected ("精选") post. */
        public int status;
        public int isHot;
        public int praise;
        public int tread;
        public int topicId;
        /** Column (findId) of a comic chapter or column post. */
        public int findcolumnId;
        /** Chapter number within its column. */
        public int numberId;
        /** Ad shown by an AD entry. */
        public int advId;
        /** Operation per user: 1 praised, 2 stepped. */
        public final Map<Integer, Integer> operates = new HashMap<>();
    }

    /** A comment; receiveUserId is set on a reply to another comment. */
    public static final class Review {
        public int reviewId;
        public int infoId;
        public int userId;
        public String content = "";
        public String url = "";
        public int audioLength;
        public int createtime;
        public int replyTo;
        public int receiveUserId;
        public int praise;
        public final Set<Integer> praisers = new HashSet<>();
    }

    /** userId follows otherUserId. */
    public static final class Follow {
        public int attentionId;
        public int userId;
        public int otherUserId;
    }

    /** userId collected infoId. */
    public static final class Collect {
        public int userId;
        public int infoId;
    }

    /** A column: typeId 1 net-hot column, 2 comic. */
    public static final class Column {
        public int findId;
        public int typeId;
        public String title = "";
        public String colpic = "";
        public String describe = "";
    }

    /** userId subscribed column findId. */
    public static final class Subscription {
        public int numId;
        public int userId;
        public int findId;
    }

    /** A topic grouping posts (专题). */
    public static final class Topic {
        public int topicId;
        public String topicName = "";
        /** Seconds with a fraction, as text ("1443075596.0926"); topics are ordered by it. */
        public String topicPublishTime;
        public String topicImgUrl = "";
    }

    /** An ad: advType 3 opens a comic column (url = findId), other types open url. */
    public static final class Ad {
        public int advId;
        public String title = "";
        public String url = "";
        public List<String> imgPath = new ArrayList<>();
        public int advType;
        /** 1: only for logged-in users. */
        public int attri;
        public int reservedType;
        public int clicks;
    }

    /** A notice for userId: mesType 1 comment, 2 reply, 3 praise. */
    public static final class Message {
        public int messageId;
        public int userId;
        public int mesType;
        public int sourceUserId;
        public int infoId;
        public int reviewId;
        public String content = "";
        public String url = "";
        public int audioLength;
        public String myContent;
        public String myUrl = "";
        public int myAudioLength;
        public int createtime;
        public boolean read;
    }

    /** A picture of the 图说动漫 maker; displaybox 1 shows a text box on it. */
    public static final class Picture {
        public int id;
        public String title = "";
        public String imgPath = "";
        public int displaybox;
    }

    /** A picture made with the maker and published (setCreate). */
    public static final class Creation {
        public int id;
        public int userId;
        public String url;
        public int createtime;
    }

    /** A video that searchVideo finds; typeId 1 has episodes. */
    public static final class Video {
        public int sid;
        public int siteId;
        public String siteName = "";
        public String title = "";
        public String imgUrl = "";
        public int typeId;
        public String url = "";
        public final List<String> episodes = new ArrayList<>();
    }

    /** userId reported infoId. */
    public static final class Report {
        public int userId;
        public int infoId;
        public int reportType;
    }

    public final Media media = new Media();
    public final Map<Integer, User> users = new LinkedHashMap<>();
    public final Map<Integer, Info> infos = new LinkedHashMap<>();
    public final Map<Integer, Review> reviews = new LinkedHashMap<>();
    public final List<Follow> follows = new ArrayList<>();
    public final List<Collect> collections = new ArrayList<>();
    public final Map<Integer, Column> columns = new LinkedHashMap<>();
    public final List<Subscription> subscriptions = new ArrayList<>();
    public final Map<Integer, Topic> topics = new LinkedHashMap<>();
    public final Map<Integer, Ad> ads = new LinkedHashMap<>();
    public final List<Message> messages = new ArrayList<>();
    public final List<Picture> pictures = new ArrayList<>();
    public final List<Creation> creations = new ArrayList<>();
    public final List<Video> videos = new ArrayList<>();
    public final List<Report> reports = new ArrayList<>();
    /** Phone numbers whose SMS code was confirmed (sendPhoneCode), with that code. */
    public final Map<String, String> phoneCodes = new HashMap<>();
    /** Email addresses a password reset mail was asked for (forgetPwd). */
    public final List<String> resetMails = new ArrayList<>();
    /** Live sessions to their user. */
    public final Map<String, Integer> sessions = new HashMap<>();
    /** Sessions replaced by a later login of the same user. */
    public final Set<String> replacedSessions = new HashSet<>();

    private final SecureRandom random = new SecureRandom();
    private int nextUserId = 1;
    private int nextInfoId = 1;
    private int nextReviewId = 1;
    private int nextAttentionId = 1;
    private int nextNumId = 1;
    private int nextMessageId = 1;
    private int nextCreationId = 1;

    public Store() {
        Seed.fill(this);
    }

    static int now() {
        return (int) (System.currentTimeMillis() / 1000L);
    }

    // ---- users and sessions

    public User findAccount(String name) {
        if (name == null) {
            return null;
        }
        for (User u : users.values()) {
            for (Map.Entry<Integer, Binding> b : u.bindings.entrySet()) {
                if (b.getKey() <= PHONE && name.equalsIgnoreCase(b.getValue().name)) {
                    return u;
                }
            }
        }
        return null;
    }

    public User findThird(int acType, String uid) {
        for (User u : users.values()) {
            Binding b = u.bindings.get(acType);
            if (b != null && b.uid != null && b.uid.equals(uid)) {
                return u;
            }
        }
        return null;
    }

    public User addUser(int acType, String name, String uid, String password, String nickName) {
        User u = new User();
        u.userId = nextUserId++;
        u.acType = acType;
        u.password = password;
        u.nickName = nickName == null ? "" : nickName;
        u.easemobName = "zdj" + u.userId;
        u.easemobPassword = token(8);
        u.createtime = now();
        bind(u, acType, name, uid, 1);
        users.put(u.userId, u);
        return u;
    }

    public void bind(User u, int acType, String name, String uid, int status) {
        Binding b = new Binding();
        b.name = name;
        b.uid = uid;
        b.status = status;
        u.bindings.put(acType, b);
    }

    /** Starts a new session for the user; an earlier one is marked as replaced. */
    public String openSession(User u) {
        if (u.sessionId != null) {
            sessions.remove(u.sessionId);
            replacedSessions.add(u.sessionId);
        }
        u.sessionId = token(32);
        sessions.put(u.sessionId, u.userId);
        return u.sessionId;
    }

    public void closeSession(User u) {
        if (u.sessionId != null) {
            sessions.remove(u.sessionId);
            u.sessionId = null;
        }
    }

    String token(int len) {
        String chars = "abcdefghijklmnopqrstuvwxyz0123456789";
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < len; i++) {
            sb.append(chars.charAt(random.nextInt(chars.length())));
        }
        return sb.toString();
    }

    int randomInt(int bound) {
        return random.nextInt(bound);
    }

    // ---- follows

    public boolean follows(int userId, int otherUserId) {
        return findFollow(userId, otherUserId) != null;
    }

    public Follow findFollow(int userId, int otherUserId) {
        for (Follow f : follows) {
            if (f.userId == userId && f.otherUserId == otherUserId) {
                return f;
            }
        }
        return null;
    }

    public void follow(int userId, int otherUserId) {
        if (userId != otherUserId && users.containsKey(otherUserId) && !follows(userId, otherUserId)) {
            Follow f = new Follow();
            f.attentionId = nextAttentionId++;
            f.userId = userId;
            f.otherUserId = otherUserId;
            follows.add(f);
        }
    }

    public void unfollow(int userId, int otherUserId) {
        Follow f = findFollow(userId, otherUserId);
        if (f != null) {
            follows.remove(f);
        }
    }

    public int attentionCount(int userId) {
        int n = 0;
        for (Follow f : follows) {
            if (f.userId == userId) {
                n++;
            }
        }
        return n;
    }

    public int fansCount(int userId) {
        int n = 0;
        for (Follow f : follows) {
            if (f.otherUserId == userId) {
                n++;
            }
        }
        return n;
    }

    // ---- posts

    public Info addInfo(int typeId, int userId, String content) {
        Info i = new Info();
        i.infoId = nextInfoId++;
        i.typeId = typeId;
        i.userId = userId;
        i.content = content == null ? "" : content;
        i.createtime = now();
        infos.put(i.infoId, i);
        return i;
    }

    /** Removes a post together with its comments, collections, messages and reports. */
    public void removeInfo(int infoId) {
        infos.remove(infoId);
        reviews.values().removeIf(r -> r.infoId == infoId);
        collections.removeIf(c -> c.infoId == infoId);
        messages.removeIf(m -> m.infoId == infoId);
        reports.removeIf(r -> r.infoId == infoId);
    }

    public List<Review> reviewsOf(int infoId) {
        List<Review> list = new ArrayList<>();
        for (Review r : reviews.values()) {
            if (r.infoId == infoId) {
                list.add(r);
            }
        }
        list.sort((a, b) -> b.reviewId - a.reviewId);
        return list;
    }

    /** Adds a comment and the notices it causes: to the post's author and to the answered commenter. */
    public Review addReview(Info info, int userId, int replyTo, String content, String url, int audioLength) {
        Review r = new Review();
        r.reviewId = nextReviewId++;
        r.infoId = info.infoId;
        r.userId = userId;
        r.content = content == null ? "" : content;
        r.url = url == null ? "" : url;
        r.audioLength = audioLength;
        r.createtime = now();
        Review answered = replyTo > 0 ? reviews.get(replyTo) : null;
        if (answered != null) {
            r.replyTo = answered.reviewId;
            r.receiveUserId = answered.userId;
        }
        reviews.put(r.reviewId, r);
        if (info.userId > 0 && info.userId != userId) {
            Message m = addMessage(info.userId, 1, userId, info.infoId, r);
            m.myContent = info.content;
            m.myUrl = info.url;
            m.myAudioLength = info.audioLength;
        }
        if (answered != null && answered.userId != userId && answered.userId != info.userId) {
            Message m = addMessage(answered.userId, 2, userId, info.infoId, r);
            m.myContent = answered.content;
            m.myUrl = answered.url;
            m.myAudioLength = answered.audioLength;
        }
        return r;
    }

    public Message addMessage(int toUserId, int mesType, int sourceUserId, int infoId, Review review) {
        Message m = new Message();
        m.messageId = nextMessageId++;
        m.userId = toUserId;
        m.mesType = mesType;
        m.sourceUserId = sourceUserId;
        m.infoId = infoId;
        if (review != null) {
            m.reviewId = review.reviewId;
            m.content = review.content;
            m.url = review.url;
            m.audioLength = review.audioLength;
        }
        m.createtime = now();
        messages.add(m);
        return m;
    }

    public boolean collected(int userId, int infoId) {
        for (Collect c : collections) {
            if (c.userId == userId && c.infoId == infoId) {
                return true;
            }
        }
        return false;
    }

    public void collect(int userId, int infoId, boolean on) {
        if (on && !collected(userId, infoId)) {
            Collect c = new Collect();
            c.userId = userId;
            c.infoId = infoId;
            collections.add(c);
        } else if (!on) {
            collections.removeIf(c -> c.userId == userId && c.infoId == infoId);
        }
    }

    // ---- columns

    public Column addColumn(int typeId, String title, String colpic, String describe) {
        Column c = new Column();
        c.findId = columns.size() + 1;
        c.typeId = typeId;
        c.title = title;
        c.colpic = colpic;
        c.describe = describe;
        columns.put(c.findId, c);
        return c;
    }

    public Subscription findSubscription(int userId, int findId) {
        for (Subscription s : subscriptions) {
            if (s.userId == userId && s.findId == findId) {
                return s;
            }
        }
        return null;
    }

    public void subscribe(int userId, int findId, boolean on) {
        Subscription s = findSubscription(userId, findId);
        if (on && s == null) {
            s = new Subscription();
            s.numId = nextNumId++;
            s.userId = userId;
            s.findId = findId;
            subscriptions.add(s);
        } else if (!on && s != null) {
            subscriptions.remove(s);
        }
    }

    public int subscriberCount(int findId) {
        int n = 0;
        for (Subscription s : subscriptions) {
            if (s.findId == findId) {
                n++;
            }
        }
        return n;
    }

    /** Posts of a column in chapter order. */
    public List<Info> postsOf(int findId) {
        List<Info> list = new ArrayList<>();
        for (Info i : infos.values()) {
            if (i.findcolumnId == findId) {
                list.add(i);
            }
        }
        list.sort((a, b) -> a.numberId != b.numberId ? a.numberId - b.numberId : a.infoId - b.infoId);
        return list;
    }

    // ---- topics, ads, pictures, videos

    public Topic addTopic(String name, String imgUrl, int time) {
        Topic t = new Topic();
        t.topicId = topics.size() + 1;
        t.topicName = name;
        t.topicImgUrl = imgUrl;
        t.topicPublishTime = time + "." + String.format("%04d", randomInt(10000));
        topics.put(t.topicId, t);
        return t;
    }

    public Ad addAd(String title, String url, String img, int advType, int attri, int reservedType) {
        Ad a = new Ad();
        a.advId = ads.size() + 1;
        a.title = title;
        a.url = url;
        a.imgPath.add(img);
        a.advType = advType;
        a.attri = attri;
        a.reservedType = reservedType;
        ads.put(a.advId, a);
        return a;
    }

    public Picture addPicture(String title, String imgPath, int displaybox) {
        Picture p = new Picture();
        p.id = pictures.size() + 1;
        p.title = title;
        p.imgPath = imgPath;
        p.displaybox = displaybox;
        pictures.add(p);
        return p;
    }

    public Creation addCreation(int userId, String url) {
        Creation c = new Creation();
        c.id = nextCreationId++;
        c.userId = userId;
        c.url = url;
        c.createtime = now();
        creations.add(c);
        return c;
    }

    public Video addVideo(int sid, int siteId, String siteName, String title, String imgUrl,
            String... episodes) {
        Video v = new Video();
        v.sid = sid;
        v.siteId = siteId;
        v.siteName = siteName;
        v.title = title;
        v.imgUrl = imgUrl;
        v.episodes.addAll(Arrays.asList(episodes));
        v.typeId = episodes.length > 1 ? 1 : 2;
        v.url = episodes.length > 0 ? episodes[0] : "";
        videos.add(v);
        return v;
    }
}
