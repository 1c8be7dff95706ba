// Stand-in for the app's backend server, which cannot be had: the API behind rKey/rData,
// dispatched on RequestParams.interfaceName and answered from the data in the Store.
package backend;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Predicate;
import java.util.function.ToIntFunction;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.serializer.SerializerFeature;

/**
 * Replies are {"Result":{"resultCode","resultDescr"},"data":...} with the codes of the app's
 * ServerResponseState. Requests that change data or read private lists need User.sessionId of
 * a live session (1003 when missing or unknown, 1002 when a later login replaced it) and, when
 * User.userId is given, that it is the session's user.
 */
final class Api {

    static final int OK = 0;
    static final int DATA_EMPTY = 1001;
    static final int OTHER_DEVICE = 1002;
    static final int NOT_LOGGED_IN = 1003;
    static final int KEY_ERROR = 1004;
    static final int API_ERROR = 1005;
    static final int USER_NOT_EXIST = 1006;
    static final int DATA_NULL = 101;
    static final int PARAM_MISSING = 102;
    static final int PARAM_ERROR = 1010;
    static final int WORD_TOO_LONG = 1021;
    static final int VOICE_TOO_SHORT = 1022;
    static final int EMAIL_ERROR = 1023;
    static final int PASSWORD_NOT_MATCH = 1025;
    static final int ACCOUNT_EXISTS = 1026;
    static final int CONTENT_NOT_EXIST = 1031;
    static final int PRAISED = 1032;
    static final int TREADED = 1033;
    static final int REPORTED = 1035;
    static final int NICK_TOO_LONG = 1037;
    static final int EMAIL_NOT_EXIST = 1038;
    static final int DEL_FORBIDDEN = 1044;
    static final int PASSWORD_ERROR = 1046;
    static final int NOTICE_NOT_EXIST = 1051;
    static final int COMMENT_NOT_EXIST = 1052;

    static final int PAGE = 10;

    private static final Map<Integer, String> DESCR = new HashMap<>();

    static {
        DESCR.put(OK, "成功");
        DESCR.put(DATA_EMPTY, "暂无数据");
        DESCR.put(OTHER_DEVICE, "账户在其它设备登入");
        DESCR.put(NOT_LOGGED_IN, "账户未登入");
        DESCR.put(KEY_ERROR, "键值对错误");
        DESCR.put(API_ERROR, "访问的API错误");
        DESCR.put(USER_NOT_EXIST, "用户不存在");
        DESCR.put(DATA_NULL, "传给服务器的数据为空");
        DESCR.put(PARAM_MISSING, "传给服务器的必要参数缺失");
        DESCR.put(PARAM_ERROR, "参数错误");
        DESCR.put(WORD_TOO_LONG, "字数过长，请缩减字数");
        DESCR.put(VOICE_TOO_SHORT, "录音时长太短");
        DESCR.put(EMAIL_ERROR, "邮箱格式错误");
        DESCR.put(PASSWORD_NOT_MATCH, "两次密码输入不一致");
        DESCR.put(ACCOUNT_EXISTS, "账号已被注册");
        DESCR.put(CONTENT_NOT_EXIST, "内容不存在");
        DESCR.put(PRAISED, "动态被赞过");
        DESCR.put(TREADED, "动态被踩过");
        DESCR.put(REPORTED, "该动态已被举报");
        DESCR.put(NICK_TOO_LONG, "用户昵称太长");
        DESCR.put(EMAIL_NOT_EXIST, "该邮箱没有注册过，请重新输入");
        DESCR.put(DEL_FORBIDDEN, "该内容不能被删除");
        DESCR.put(PASSWORD_ERROR, "密码错误，请检查");
        DESCR.put(NOTICE_NOT_EXIST, "该消息不存在");
        DESCR.put(COMMENT_NOT_EXIST, "该评论不存在，请检查");
    }

    /** Posts of the home feed; JiYu posts (4, 5) have their own lists. */
    private static final Set<Integer> FEED = set(Store.JOKE, Store.WEB_VIDEO, Store.APP, Store.LOCAL_VIDEO, Store.AD);
    /** Posts users publish themselves (counted as contributions). */
    private static final Set<Integer> CONTRIBUTIONS = set(Store.JOKE, Store.WEB_VIDEO, Store.APP, Store.LOCAL_VIDEO);
    private static final Set<Integer> JIYU = set(Store.WORD, Store.JIYU);
    /** Everything the feed rows can show, for collections and hot comments. */
    private static final Set<Integer> ROWS = set(Store.JOKE, Store.WEB_VIDEO, Store.APP, Store.LOCAL_VIDEO,
            Store.COMIC, Store.HOT_VIDEO, Store.HOT_PICTURE, Store.HOT_TEXT, Store.AD);

    /** A refusal with a result code. */
    static final class Fail extends RuntimeException {
        final int code;

        Fail(int code) {
            super(null, null, false, false);
            this.code = code;
        }
    }

    /** One call as the server saw it. */
    static final class Outcome {
        String name;
        String request;
        String reply;
    }

    /** The sections of a request's plain JSON. */
    static final class Req {
        final String name;
        final JSONObject rp;
        final JSONObject info;
        final JSONObject user;
        final JSONObject review;
        final JSONObject search;
        final JSONObject adv;
        final JSONObject message;
        final Forms form;

        Req(JSONObject root, Forms form) {
            this.rp = section(root, "RequestParams");
            this.info = section(root, "Info");
            this.user = section(root, "User");
            this.review = section(root, "Review");
            this.search = section(root, "Search");
            this.adv = section(root, "Adv");
            this.message = section(root, "Message");
            this.name = str(rp, "interfaceName");
            this.form = form;
        }
    }

    private final Store store;

    Api(Store store) {
        this.store = store;
    }

    Outcome call(Forms form) {
        Outcome o = new Outcome();
        String rKey = form.field("rKey");
        String rData = form.field("rData");
        if (empty(rKey) || empty(rData)) {
            o.reply = text(fail(DATA_NULL));
            return o;
        }
        JSONObject root;
        try {
            o.request = Crypto.openRequest(rKey, rData);
            root = JSON.parseObject(o.request);
        } catch (Exception e) {
            o.reply = text(fail(KEY_ERROR));
            return o;
        }
        if (root == null) {
            o.reply = text(fail(DATA_NULL));
            return o;
        }
        Req r = new Req(root, form);
        o.name = r.name;
        JSONObject reply;
        synchronized (store) {
            try {
                reply = dispatch(r);
            } catch (Fail f) {
                reply = fail(f.code);
            }
        }
        o.reply = text(reply);
        return o;
    }

    private JSONObject dispatch(Req r) {
        if (r.name == null) {
            throw new Fail(PARAM_MISSING);
        }
        switch (r.name) {
            case "reg": return reg(r);
            case "sendPhoneCode": return sendPhoneCode(r);
            case "login": return login(r);
            case "thirdLogin": return thirdLogin(r);
            case "userInfo": return userInfo(r);
            case "modifyUserInfo": return modifyUserInfo(r);
            case "logout": return logout(r);
            case "forgetPwd": return forgetPwd(r);
            case "phoneRestPwd": return phoneRestPwd(r);
            case "modifyPwd": return modifyPwd(r);
            case "buildUser": return buildUser(r);
            case "buildUserInfo": return buildUserInfo(r);
            case "buildThirdUser": return buildThirdUser(r);
            case "unBuildUser": return unBuildUser(r);
            case "getInfoCount": return getInfoCount(r);
            case "getUnreadMesCount": return ok(object("Message", unreadCounts(auth(r))));
            case "setAttention": return setAttention(r);
            case "attentionList": return attentionList(r);
            case "recommendList": return recommendList(r);
            case "searchUser": return searchUser(r);
            case "getContributeList": return rows(page(posts(i -> FEED.contains(i.typeId)), r), viewer(r), 3);
            case "attentionNews": return attentionNews(r);
            case "lookBack": return lookBack(r);
            case "getHotReviewList": return hotReviewList(r);
            case "topicList": return topicList(r);
            case "topicInfoList": return topicInfoList(r);
            case "myContList": return myContList(r);
            case "getCartoonList": return cartoonList(r);
            case "getJyjyList": return rows(page(posts(i -> JIYU.contains(i.typeId)), r), viewer(r), 5);
            case "myJyjyList": return myJyjyList(r);
            case "getInfo": return ok(row(info(num(r.info, "infoId")), viewer(r), 5));
            case "getReserved": return adList(a -> a.reservedType == num(r.rp, "reservedType"));
            case "getCartoonAdList": return adList(a -> a.advType == 3);
            case "advCount": return advCount(r);
            case "setDuan": return setDuan(r);
            case "setApp": return setApp(r);
            case "setVideo": return setVideo(r);
            case "setJyjy": return setJyjy(r);
            case "setReview": return setReview(r);
            case "getReview": return getReview(r);
            case "setOperate": return setOperate(r);
            case "setCollection": return setCollection(r);
            case "delInfo": return delInfo(r);
            case "report": return report(r);
            case "getColumnList": return columnList(r);
            case "getColumnDetail": return columnDetail(r);
            case "getColumnInfo": return columnInfo(r);
            case "subscribe": return subscribe(r);
            case "mySubscribeList": return mySubscribeList(r);
            case "getPictureList": return pictureList(r);
            case "setCreate": return setCreate(r);
            case "getMesList": return mesList(r);
            case "delMessage": return delMessage(r);
            case "boot": return boot();
            case "searchVideo": return searchVideo(r);
            case "itemInfo": return itemInfo(r);
            case "upload": return upload(r);
            case "uploadAudio": return uploadAudio(r);
            default: throw new Fail(API_ERROR);
        }
    }

    // ---------------------------------------------------------------- users

    private JSONObject reg(Req r) {
        String name = trim(str(r.user, "userName"));
        String password = str(r.user, "password");
        String check = str(r.rp, "checkPassword");
        if (empty(name) || empty(password)) {
            throw new Fail(PARAM_MISSING);
        }
        if (check != null && !check.equals(password)) {
            throw new Fail(PASSWORD_NOT_MATCH);
        }
        int acType = accountType(name);
        if (store.findAccount(name) != null) {
            throw new Fail(ACCOUNT_EXISTS);
        }
        if (acType == Store.PHONE) {
            checkPhoneCode(name, str(r.rp, "phoneCode"));
        }
        store.addUser(acType, name, null, password, "");
        return ok(null);
    }

    private JSONObject sendPhoneCode(Req r) {
        String phone = trim(str(r.user, "userName"));
        if (accountType(phone) != Store.PHONE) {
            throw new Fail(PARAM_ERROR);
        }
        Store.User owner = store.findAccount(phone);
        int pageSource = num(r.rp, "pageSource");
        if (pageSource == 4 && owner == null) {
            throw new Fail(USER_NOT_EXIST);
        }
        if (pageSource == 3 && owner != null) {
            throw new Fail(ACCOUNT_EXISTS);
        }
        String code = str(r.user, "phoneCode");
        store.phoneCodes.put(phone, code == null ? "" : code);
        return ok(null);
    }

    private JSONObject login(Req r) {
        String name = trim(str(r.user, "userName"));
        String password = str(r.user, "password");
        if (empty(name) || empty(password)) {
            throw new Fail(PARAM_MISSING);
        }
        Store.User u = store.findAccount(name);
        if (u == null) {
            throw new Fail(USER_NOT_EXIST);
        }
        if (!password.equals(u.password)) {
            throw new Fail(PASSWORD_ERROR);
        }
        store.openSession(u);
        return ok(loginData(u));
    }

    private JSONObject thirdLogin(Req r) {
        int acType = num(r.user, "acType");
        String uid = str(r.user, "thirdUid");
        String thirdName = str(r.user, "thirdName");
        if (acType < Store.WEIBO || acType > Store.WECHAT || empty(uid)) {
            throw new Fail(PARAM_MISSING);
        }
        Store.User u = store.findThird(acType, uid);
        if (u == null) {
            u = store.addUser(acType, thirdName, uid, null, "");
        } else if (thirdName != null) {
            u.bindings.get(acType).name = thirdName;
        }
        store.openSession(u);
        return ok(loginData(u));
    }

    private JSONObject loginData(Store.User u) {
        JSONObject user = userJson(u, u.userId);
        user.put("sessionId", u.sessionId);
        user.put("unreadCount", unread(u.userId));
        JSONObject data = object("User", user);
        data.put("Easemob", easemob(u, true));
        data.put("Message", unreadCounts(u));
        return data;
    }

    private JSONObject userInfo(Req r) {
        Store.User u = user(num(r.user, "userId"));
        int viewer = num(r.user, "myUserId");
        JSONObject data = object("User", userJson(u, viewer));
        data.put("Easemob", easemob(u, viewer == u.userId));
        return ok(data);
    }

    private JSONObject modifyUserInfo(Req r) {
        Store.User u = auth(r);
        String nickName = str(r.user, "nickName");
        if (nickName != null) {
            nickName = nickName.trim();
            if (nickName.length() > 20) {
                throw new Fail(NICK_TOO_LONG);
            }
            u.nickName = nickName;
        }
        String avatar = str(r.user, "avatar");
        if (avatar != null) {
            u.avatar = avatar;
        }
        if (has(r.user, "sex")) {
            u.sex = num(r.user, "sex");
        }
        String signature = str(r.user, "signature");
        if (signature != null) {
            u.signature = signature;
        }
        return ok(object("User", userJson(u, u.userId)));
    }

    private JSONObject logout(Req r) {
        store.closeSession(auth(r));
        return ok(null);
    }

    private JSONObject forgetPwd(Req r) {
        String email = trim(str(r.user, "userName"));
        Store.User u = store.findAccount(email);
        if (empty(email) || u == null || accountType(email) != Store.EMAIL) {
            throw new Fail(EMAIL_NOT_EXIST);
        }
        store.resetMails.add(email);
        return ok(null);
    }

    private JSONObject modifyPwd(Req r) {
        Store.User u = auth(r);
        String password = str(r.rp, "newPassword");
        if (empty(password)) {
            throw new Fail(PARAM_MISSING);
        }
        String check = str(r.rp, "checkPassword");
        if (check != null && !check.equals(password)) {
            throw new Fail(PASSWORD_NOT_MATCH);
        }
        String old = str(r.user, "password");
        if (empty(old) || !old.equals(u.password)) {
            throw new Fail(PASSWORD_ERROR);
        }
        u.password = password;
        return ok(null);
    }

    private JSONObject phoneRestPwd(Req r) {
        String phone = trim(str(r.user, "userName"));
        String password = str(r.user, "password");
        if (empty(phone) || empty(password)) {
            throw new Fail(PARAM_MISSING);
        }
        String check = str(r.rp, "checkPassword");
        if (check != null && !check.equals(password)) {
            throw new Fail(PASSWORD_NOT_MATCH);
        }
        Store.User u = store.findAccount(phone);
        if (u == null) {
            throw new Fail(USER_NOT_EXIST);
        }
        checkPhoneCode(phone, str(r.rp, "phoneCode"));
        u.password = password;
        return ok(null);
    }

    private JSONObject buildUser(Req r) {
        Store.User u = auth(r);
        String name = trim(str(r.user, "userName"));
        String password = str(r.user, "password");
        if (empty(name) || empty(password)) {
            throw new Fail(PARAM_MISSING);
        }
        int acType = accountType(name);
        Store.User owner = store.findAccount(name);
        if (owner != null && owner != u) {
            throw new Fail(ACCOUNT_EXISTS);
        }
        if (acType == Store.PHONE) {
            checkPhoneCode(name, str(r.rp, "phoneCode"));
        }
        if (num(r.rp, "isCheckPwd") == 1 || u.password == null) {
            String check = str(r.rp, "checkPassword");
            if (check != null && !check.equals(password)) {
                throw new Fail(PASSWORD_NOT_MATCH);
            }
            u.password = password;
        } else if (!password.equals(u.password)) {
            throw new Fail(PASSWORD_ERROR);
        }
        store.bind(u, acType, name, null, u.acType == acType ? 1 : 2);
        return ok(object("User", userJson(u, u.userId)));
    }

    /** One entry per account type 0-4 in that order; buildStatus 0 marks an unbound type. */
    private JSONObject buildUserInfo(Req r) {
        Store.User u = auth(r);
        JSONArray list = new JSONArray();
        for (int type = Store.EMAIL; type <= Store.WECHAT; type++) {
            Store.Binding b = u.bindings.get(type);
            JSONObject j = new JSONObject(true);
            j.put("userId", u.userId);
            j.put("acType", type);
            j.put("thirdName", b == null ? "" : orEmpty(b.name));
            j.put("thirdUid", b == null ? "" : orEmpty(b.uid));
            j.put("buildStatus", b == null ? 0 : b.status);
            list.add(j);
        }
        return ok(object("User", list));
    }

    private JSONObject buildThirdUser(Req r) {
        Store.User u = auth(r);
        int acType = num(r.user, "acType");
        String uid = str(r.user, "thirdUid");
        if (acType < Store.WEIBO || acType > Store.WECHAT || empty(uid)) {
            throw new Fail(PARAM_MISSING);
        }
        Store.User owner = store.findThird(acType, uid);
        if (owner != null && owner != u) {
            throw new Fail(ACCOUNT_EXISTS);
        }
        store.bind(u, acType, str(r.user, "thirdName"), uid, u.acType == acType ? 1 : 2);
        return ok(null);
    }

    private JSONObject unBuildUser(Req r) {
        Store.User u = auth(r);
        int acType = num(r.user, "acType");
        Store.Binding b = u.bindings.get(acType);
        if (b == null || b.status == 1) {
            throw new Fail(PARAM_ERROR);
        }
        u.bindings.remove(acType);
        return ok(null);
    }

    private JSONObject getInfoCount(Req r) {
        Store.User u = user(num(r.user, "userId"));
        int infoCount = 0;
        int jyCount = 0;
        int fineCount = 0;
        for (Store.Info i : store.infos.values()) {
            if (i.userId != u.userId) {
                continue;
            }
            if (CONTRIBUTIONS.contains(i.typeId)) {
                infoCount++;
            } else if (JIYU.contains(i.typeId)) {
                jyCount++;
            }
            if (i.status == 1) {
                fineCount++;
            }
        }
        JSONObject counts = new JSONObject(true);
        counts.put("userId", u.userId);
        counts.put("infoCount", infoCount);
        counts.put("jyCount", jyCount);
        counts.put("fineCount", fineCount);
        return ok(object("User", counts));
    }

    // ---------------------------------------------------------------- follows

    private JSONObject setAttention(Req r) {
        Store.User u = auth(r);
        int actType = num(r.rp, "actType");
        String others = str(r.user, "otherUserId");
        if (empty(others)) {
            throw new Fail(PARAM_MISSING);
        }
        for (String id : others.split(",")) {
            int other = toInt(id);
            if (other <= 0) {
                continue;
            }
            if (actType == 1) {
                store.follow(u.userId, other);
            } else {
                store.unfollow(u.userId, other);
            }
        }
        return ok(null);
    }

    private JSONObject attentionList(Req r) {
        int subject = user(num(r.user, "userId")).userId;
        boolean fans = num(r.rp, "actType") == 2;
        int viewer = num(r.user, "myUserId");
        List<Store.Follow> list = new ArrayList<>();
        for (Store.Follow f : store.follows) {
            if ((fans ? f.otherUserId : f.userId) == subject) {
                list.add(f);
            }
        }
        list.sort((a, b) -> b.attentionId - a.attentionId);
        JSONArray users = new JSONArray();
        for (Store.Follow f : paged(list, f -> f.attentionId, 0, num(r.user, "attentionId"))) {
            JSONObject j = userJson(store.users.get(fans ? f.userId : f.otherUserId), viewer);
            j.put("attentionId", f.attentionId);
            users.add(j);
        }
        return users.isEmpty() ? fail(DATA_EMPTY) : ok(object("User", users));
    }

    /** type 2 most followed, 3 newest, 1 or none: most posts; without type those already followed are left out. */
    private JSONObject recommendList(Req r) {
        int viewer = num(r.user, "userId");
        int type = num(r.rp, "type");
        List<Store.User> list = new ArrayList<>();
        for (Store.User u : store.users.values()) {
            if (u.userId != viewer && !empty(u.nickName) && (type > 1 || !store.follows(viewer, u.userId))) {
                list.add(u);
            }
        }
        if (type == 2) {
            list.sort((a, b) -> store.fansCount(b.userId) - store.fansCount(a.userId));
        } else if (type == 3) {
            list.sort((a, b) -> b.userId - a.userId);
        } else {
            list.sort((a, b) -> postCount(b.userId) != postCount(a.userId)
                    ? postCount(b.userId) - postCount(a.userId) : store.fansCount(b.userId) - store.fansCount(a.userId));
        }
        int cursor = num(r.info, "recommendId");
        JSONArray users = new JSONArray();
        for (int rank = cursor + 1; rank <= list.size() && users.size() < PAGE; rank++) {
            JSONObject j = userJson(list.get(rank - 1), viewer);
            j.put("recommendId", rank);
            users.add(j);
        }
        return users.isEmpty() ? fail(DATA_EMPTY) : ok(object("User", users));
    }

    private JSONObject searchUser(Req r) {
        String keyword = str(r.user, "keyword");
        if (empty(keyword)) {
            keyword = str(r.rp, "keyword");
        }
        if (empty(keyword)) {
            throw new Fail(PARAM_MISSING);
        }
        String key = keyword.trim().toLowerCase();
        int viewer = num(r.user, "myUserId");
        int cursor = num(r.user, "userId");
        JSONArray users = new JSONArray();
        for (Store.User u : store.users.values()) {
            if (u.userId > cursor && u.userId != viewer && u.nickName.toLowerCase().contains(key)
                    && users.size() < PAGE) {
                users.add(userJson(u, viewer));
            }
        }
        return users.isEmpty() ? fail(DATA_EMPTY) : ok(object("User", users));
    }

    // ---------------------------------------------------------------- content lists

    private JSONObject attentionNews(Req r) {
        Store.User u = auth(r);
        return rows(page(posts(i -> CONTRIBUTIONS.contains(i.typeId) && store.follows(u.userId, i.userId)), r),
                u.userId, 3);
    }

    /** 穿越: from a random older post on (infoId 0), then on from the given post. */
    private JSONObject lookBack(Req r) {
        List<Store.Info> all = posts(i -> CONTRIBUTIONS.contains(i.typeId));
        int cursor = num(r.info, "infoId");
        List<Store.Info> list;
        if (cursor > 0 || all.isEmpty()) {
            list = paged(all, i -> i.infoId, 0, cursor);
        } else {
            int from = store.randomInt(all.size());
            list = all.subList(from, Math.min(all.size(), from + PAGE));
        }
        return rows(list, viewer(r), 3);
    }

    /** Posts with comments, latest comment first; numId (the latest comment's id) is the cursor. */
    private JSONObject hotReviewList(Req r) {
        final Map<Integer, Integer> latest = new HashMap<>();
        for (Store.Review rv : store.reviews.values()) {
            Store.Info i = store.infos.get(rv.infoId);
            if (i != null && ROWS.contains(i.typeId)) {
                latest.merge(rv.infoId, rv.reviewId, Math::max);
            }
        }
        List<Store.Info> list = new ArrayList<>();
        for (int id : latest.keySet()) {
            list.add(store.infos.get(id));
        }
        list.sort((a, b) -> latest.get(b.infoId) - latest.get(a.infoId));
        int updateWay = num(r.rp, "updateWay");
        int cursor = num(r.info, "infoId");
        if (updateWay == 1 && cursor > 0) {
            cursor = latest.containsKey(cursor) ? latest.get(cursor) : 0;
        }
        int viewer = viewer(r);
        JSONArray rows = new JSONArray();
        for (Store.Info i : paged(list, i -> latest.get(i.infoId), updateWay, cursor)) {
            JSONObject row = row(i, viewer, 3);
            row.getJSONObject("Info").put("numId", latest.get(i.infoId));
            rows.add(row);
        }
        return rows.isEmpty() ? fail(DATA_EMPTY) : ok(rows);
    }

    private JSONObject topicList(Req r) {
        List<Store.Topic> topics = topicsNewestFirst();
        BigDecimal time = decimal(str(r.info, "topicPublishTime"));
        boolean newer = num(r.rp, "pagePrev") == 1;
        JSONArray list = new JSONArray();
        for (Store.Topic t : topics) {
            int cmp = time == null ? -1 : decimal(t.topicPublishTime).compareTo(time);
            if ((time == null || (newer ? cmp > 0 : cmp < 0)) && list.size() < PAGE) {
                list.add(topicJson(t));
            }
        }
        return list.isEmpty() ? fail(DATA_EMPTY) : ok(object("Info", list));
    }

    /** The posts of one topic: the given one (pageSource 2), the next newer (pagePrev 1) or the next older. */
    private JSONObject topicInfoList(Req r) {
        List<Store.Topic> topics = topicsNewestFirst();
        BigDecimal time = decimal(str(r.info, "topicPublishTime"));
        Store.Topic topic = null;
        if (time == null) {
            topic = topics.isEmpty() ? null : topics.get(0);
        } else if (num(r.rp, "pageSource") == 2) {
            for (Store.Topic t : topics) {
                if (decimal(t.topicPublishTime).compareTo(time) == 0) {
                    topic = t;
                }
            }
        } else if (num(r.rp, "pagePrev") == 1) {
            for (Store.Topic t : topics) {
                if (decimal(t.topicPublishTime).compareTo(time) > 0) {
                    topic = t;
                }
            }
        } else {
            for (Store.Topic t : topics) {
                if (topic == null && decimal(t.topicPublishTime).compareTo(time) < 0) {
                    topic = t;
                }
            }
        }
        if (topic == null) {
            throw new Fail(DATA_EMPTY);
        }
        final int topicId = topic.topicId;
        return rows(posts(i -> i.topicId == topicId), viewer(r), 3);
    }

    /** contType 1: posts of User.userId; contType 2: their collection (own only). Info.typeId filters. */
    private JSONObject myContList(Req r) {
        boolean collection = num(r.rp, "contType") == 2;
        final int subject = collection ? auth(r).userId : user(num(r.user, "userId")).userId;
        final Set<Integer> types = typeFilter(num(r.info, "typeId"), collection ? ROWS : CONTRIBUTIONS);
        List<Store.Info> list = posts(i -> types.contains(i.typeId)
                && (collection ? store.collected(subject, i.infoId) : i.userId == subject));
        return rows(page(list, r), viewer(r), 3);
    }

    private JSONObject cartoonList(Req r) {
        int findId = num(r.info, "columntypeId");
        return rows(page(posts(i -> i.findcolumnId == findId), r), viewer(r), 3);
    }

    private JSONObject myJyjyList(Req r) {
        boolean collection = num(r.rp, "contType") == 2;
        final int subject = collection ? auth(r).userId : user(num(r.user, "userId")).userId;
        List<Store.Info> list = posts(i -> JIYU.contains(i.typeId)
                && (collection ? store.collected(subject, i.infoId) : i.userId == subject));
        return rows(page(list, r), viewer(r), 5);
    }

    private JSONObject adList(Predicate<Store.Ad> which) {
        JSONArray list = new JSONArray();
        for (Store.Ad a : store.ads.values()) {
            if (which.test(a)) {
                list.add(object("Adv", advJson(a)));
            }
        }
        return list.isEmpty() ? fail(DATA_EMPTY) : ok(list);
    }

    private JSONObject advCount(Req r) {
        Store.Ad a = store.ads.get(num(r.adv, "advId"));
        if (a == null) {
            throw new Fail(PARAM_ERROR);
        }
        a.clicks++;
        return ok(null);
    }

    // ---------------------------------------------------------------- publishing and actions

    private JSONObject setDuan(Req r) {
        Store.User u = auth(r);
        String content = orEmpty(str(r.info, "content")).trim();
        List<String> images = list(r.info, "imgPath");
        if (content.isEmpty() && images.isEmpty()) {
            throw new Fail(DATA_NULL);
        }
        Store.Info i = store.addInfo(Store.JOKE, u.userId, content);
        i.imgPath.addAll(images);
        return published(i);
    }

    private JSONObject setApp(Req r) {
        Store.User u = auth(r);
        String appName = str(r.info, "appName");
        String packageName = str(r.info, "packageName");
        if (empty(appName) || empty(packageName)) {
            throw new Fail(PARAM_MISSING);
        }
        Store.Info i = store.addInfo(Store.APP, u.userId, str(r.info, "content"));
        i.appName = appName;
        i.packageName = packageName;
        i.icon = orEmpty(str(r.info, "icon"));
        i.imgPath.addAll(list(r.info, "imgPath"));
        i.url = store.media.appFile(packageName, appName);
        return published(i);
    }

    private JSONObject setVideo(Req r) {
        Store.User u = auth(r);
        String url = str(r.info, "url");
        String html = str(r.info, "v_html");
        if (empty(url) && empty(html)) {
            throw new Fail(PARAM_MISSING);
        }
        int type = !empty(html) || num(r.info, "typeId") == Store.WEB_VIDEO ? Store.WEB_VIDEO : Store.LOCAL_VIDEO;
        Store.Info i = store.addInfo(type, u.userId, str(r.info, "content"));
        i.url = orEmpty(url);
        // a web video given by its page only is played through an embed of that page
        i.v_html = empty(html) && type == Store.WEB_VIDEO
                ? "<iframe src=\"" + url + "\" width=\"100%\" height=\"200\" frameborder=\"0\"></iframe>" : orEmpty(html);
        i.imgPath.addAll(list(r.info, "imgPath"));
        i.videoHourlong = num(r.info, "videoHourlong");
        return published(i);
    }

    private JSONObject setJyjy(Req r) {
        Store.User u = auth(r);
        String content = orEmpty(str(r.info, "content")).trim();
        String url = orEmpty(str(r.info, "url"));
        int audioLength = num(r.info, "audioLength");
        if (content.isEmpty() && url.isEmpty()) {
            throw new Fail(DATA_NULL);
        }
        if (content.length() > 140) {
            throw new Fail(WORD_TOO_LONG);
        }
        if (!url.isEmpty() && audioLength < 1) {
            throw new Fail(VOICE_TOO_SHORT);
        }
        Store.Info i = store.addInfo(Store.JIYU, u.userId, content);
        i.url = url;
        i.audioLength = url.isEmpty() ? 0 : audioLength;
        return published(i);
    }

    private JSONObject published(Store.Info i) {
        JSONObject info = new JSONObject(true);
        info.put("infoId", i.infoId);
        info.put("typeId", i.typeId);
        info.put("createtime", i.createtime);
        return ok(object("Info", info));
    }

    private JSONObject setReview(Req r) {
        Store.User u = auth(r);
        Store.Info info = info(num(r.info, "infoId"));
        String content = orEmpty(str(r.review, "content")).trim();
        String url = orEmpty(str(r.review, "url"));
        int audioLength = num(r.review, "audioLength");
        if (content.isEmpty() && url.isEmpty()) {
            throw new Fail(DATA_NULL);
        }
        if (content.length() > 140) {
            throw new Fail(WORD_TOO_LONG);
        }
        int replyTo = num(r.review, "reviewId");
        if (replyTo > 0) {
            Store.Review answered = store.reviews.get(replyTo);
            if (answered == null || answered.infoId != info.infoId) {
                throw new Fail(COMMENT_NOT_EXIST);
            }
        }
        Store.Review rv = store.addReview(info, u.userId, replyTo, content, url, url.isEmpty() ? 0 : audioLength);
        JSONArray list = new JSONArray();
        list.add(reviewJson(rv, u.userId));
        return ok(object("Review", list));
    }

    /** Comments, newest first; Review.reviewId is the id of the last comment already shown. */
    private JSONObject getReview(Req r) {
        Store.Info info = info(num(r.info, "infoId"));
        int viewer = viewer(r);
        JSONArray list = new JSONArray();
        for (Store.Review rv : paged(store.reviewsOf(info.infoId), rv -> rv.reviewId, 0, num(r.review, "reviewId"))) {
            list.add(reviewJson(rv, viewer));
        }
        return list.isEmpty() ? fail(DATA_EMPTY) : ok(object("Review", list));
    }

    /** actType 1 praise, 2 step, once per user; with Review.reviewId it praises that comment. */
    private JSONObject setOperate(Req r) {
        Store.User u = auth(r);
        int actType = num(r.rp, "actType");
        if (actType != 1 && actType != 2) {
            throw new Fail(PARAM_ERROR);
        }
        int reviewId = num(r.review, "reviewId");
        if (reviewId > 0) {
            Store.Review rv = store.reviews.get(reviewId);
            if (rv == null) {
                throw new Fail(COMMENT_NOT_EXIST);
            }
            if (!rv.praisers.add(u.userId)) {
                throw new Fail(PRAISED);
            }
            rv.praise++;
            return ok(null);
        }
        Store.Info info = info(num(r.info, "infoId"));
        Integer done = info.operates.get(u.userId);
        if (done != null) {
            throw new Fail(done == 1 ? PRAISED : TREADED);
        }
        info.operates.put(u.userId, actType);
        if (actType == 1) {
            info.praise++;
            if (info.userId > 0 && info.userId != u.userId) {
                Store.Message m = store.addMessage(info.userId, 3, u.userId, info.infoId, null);
                m.myContent = info.content;
                m.myUrl = info.url;
                m.myAudioLength = info.audioLength;
            }
        } else {
            info.tread++;
        }
        return ok(null);
    }

    /** Info.isCollect is the state the app shows now: 0 collects, 1 removes the collection. */
    private JSONObject setCollection(Req r) {
        Store.User u = auth(r);
        Store.Info info = info(num(r.info, "infoId"));
        store.collect(u.userId, info.infoId, num(r.info, "isCollect") == 0);
        return ok(null);
    }

    private JSONObject delInfo(Req r) {
        Store.User u = auth(r);
        Store.Info info = info(num(r.info, "infoId"));
        if (info.userId != u.userId) {
            throw new Fail(DEL_FORBIDDEN);
        }
        store.removeInfo(info.infoId);
        return ok(null);
    }

    private JSONObject report(Req r) {
        Store.User u = auth(r);
        Store.Info info = info(num(r.info, "infoId"));
        for (Store.Report rep : store.reports) {
            if (rep.userId == u.userId && rep.infoId == info.infoId) {
                throw new Fail(REPORTED);
            }
        }
        Store.Report rep = new Store.Report();
        rep.userId = u.userId;
        rep.infoId = info.infoId;
        rep.reportType = num(r.rp, "reportType");
        store.reports.add(rep);
        return ok(null);
    }

    // ---------------------------------------------------------------- columns, comics, pictures

    private JSONObject columnList(Req r) {
        int typeId = num(r.info, "typeId");
        int cursor = num(r.info, "findId");
        int viewer = num(r.user, "userId");
        List<Store.Column> list = new ArrayList<>(store.columns.values());
        list.sort((a, b) -> b.findId - a.findId);
        JSONArray columns = new JSONArray();
        for (Store.Column c : list) {
            if ((typeId == 0 || c.typeId == typeId) && (cursor <= 0 || c.findId < cursor) && columns.size() < PAGE) {
                columns.add(columnJson(c, viewer));
            }
        }
        return columns.isEmpty() ? fail(DATA_EMPTY) : ok(object("column", columns));
    }

    private JSONObject columnDetail(Req r) {
        Store.Column c = column(num(r.info, "columntypeId") > 0 ? num(r.info, "columntypeId") : num(r.info, "findId"));
        JSONArray columns = new JSONArray();
        columns.add(columnJson(c, num(r.user, "userId")));
        JSONArray sections = new JSONArray();
        for (Store.Info i : store.postsOf(c.findId)) {
            JSONObject j = new JSONObject(true);
            j.put("infoId", i.infoId);
            j.put("showId", i.numberId);
            sections.add(j);
        }
        JSONObject data = object("column", columns);
        data.put("xuanji", sections);
        return ok(data);
    }

    /** A comic chapter: Info.type 2 the given one, 1 the one before it, 3 the one after it. */
    private JSONObject columnInfo(Req r) {
        Store.Info chapter = info(num(r.info, "infoId"));
        int type = num(r.info, "type");
        if (type == 1 || type == 3) {
            List<Store.Info> chapters = store.postsOf(chapter.findcolumnId);
            int at = chapters.indexOf(chapter) + (type == 1 ? -1 : 1);
            if (at < 0 || at >= chapters.size()) {
                throw new Fail(DATA_EMPTY);
            }
            chapter = chapters.get(at);
        }
        JSONObject j = new JSONObject(true);
        j.put("infoId", chapter.infoId);
        j.put("infoPlatform", 1);
        j.put("content", chapter.content);
        j.put("picCou", chapter.imgPath.size());
        j.put("imgPath", new JSONArray(new ArrayList<Object>(chapter.imgPath)));
        j.put("numberId", chapter.numberId);
        j.put("findcolumnId", chapter.findcolumnId);
        return ok(object("Info", j));
    }

    private JSONObject subscribe(Req r) {
        Store.User u = auth(r);
        Store.Column c = column(num(r.info, "findId"));
        int actType = has(r.info, "actType") ? num(r.info, "actType") : num(r.rp, "actType");
        store.subscribe(u.userId, c.findId, actType == 1);
        return ok(null);
    }

    private JSONObject mySubscribeList(Req r) {
        Store.User u = auth(r);
        List<Store.Subscription> list = new ArrayList<>();
        for (Store.Subscription sub : store.subscriptions) {
            if (sub.userId == u.userId && store.columns.containsKey(sub.findId)) {
                list.add(sub);
            }
        }
        list.sort((a, b) -> b.numId - a.numId);
        JSONArray items = new JSONArray();
        for (Store.Subscription sub : paged(list, x -> x.numId, 0, num(r.info, "numId"))) {
            JSONObject j = columnJson(store.columns.get(sub.findId), u.userId);
            j.put("numId", sub.numId);
            items.add(j);
        }
        return items.isEmpty() ? fail(DATA_EMPTY) : ok(object("subscribe", items));
    }

    private JSONObject pictureList(Req r) {
        String title = str(r.info, "title");
        JSONArray images = new JSONArray();
        for (Store.Picture p : store.pictures) {
            if (empty(title) || title.equals(p.title)) {
                JSONObject j = new JSONObject(true);
                j.put("id", p.id);
                j.put("title", p.title);
                j.put("imgPath", p.imgPath);
                j.put("displaybox", p.displaybox);
                images.add(j);
            }
        }
        return images.isEmpty() ? fail(DATA_EMPTY) : ok(object("Img", images));
    }

    private JSONObject setCreate(Req r) {
        Store.User u = auth(r);
        String url = store(r);
        store.addCreation(u.userId, url);
        return ok(object("System", object("imagePaths", array(url))));
    }

    // ---------------------------------------------------------------- messages, boot, search, uploads

    /** Message.mesType lists the types ("1,2"); Message.messageId is the last one shown. Read ones are marked. */
    private JSONObject mesList(Req r) {
        Store.User u = auth(r);
        Set<Integer> types = new HashSet<>();
        for (String t : orEmpty(str(r.message, "mesType")).split(",")) {
            if (toInt(t) > 0) {
                types.add(toInt(t));
            }
        }
        List<Store.Message> list = new ArrayList<>();
        for (Store.Message m : store.messages) {
            if (m.userId == u.userId && (types.isEmpty() || types.contains(m.mesType))) {
                list.add(m);
            }
        }
        list.sort((a, b) -> b.messageId - a.messageId);
        JSONArray rows = new JSONArray();
        for (Store.Message m : paged(list, m -> m.messageId, 0, num(r.message, "messageId"))) {
            m.read = true;
            Store.User from = store.users.get(m.sourceUserId);
            JSONObject j = new JSONObject(true);
            j.put("messageId", m.messageId);
            j.put("reviewId", m.reviewId);
            j.put("mesType", m.mesType);
            j.put("sourceUserId", m.sourceUserId);
            j.put("sourceNickName", from == null ? "" : from.nickName);
            j.put("sourceAvatar", from == null ? "" : from.avatar);
            j.put("createtime", m.createtime);
            j.put("content", m.content);
            j.put("url", m.url);
            j.put("audioLength", m.audioLength);
            if (m.myContent != null) {
                j.put("myContent", m.myContent);
                j.put("myUrl", m.myUrl);
                j.put("myAudioLength", m.myAudioLength);
            }
            JSONObject row = object("Message", j);
            Store.Info info = store.infos.get(m.infoId);
            if (info != null) {
                row.put("Info", infoJson(info, u.userId));
            }
            rows.add(row);
        }
        return rows.isEmpty() ? fail(DATA_EMPTY) : ok(rows);
    }

    private JSONObject delMessage(Req r) {
        Store.User u = auth(r);
        int id = num(r.message, "messageId");
        if (!store.messages.removeIf(m -> m.messageId == id && m.userId == u.userId)) {
            throw new Fail(NOTICE_NOT_EXIST);
        }
        return ok(null);
    }

    /** Splash ad (the first ad of reservedType 1), tab icons and the robot entry; times in seconds. */
    private JSONObject boot() {
        int start = Store.now() - 24 * 3600;
        int end = Store.now() + 30 * 24 * 3600;
        JSONObject system = new JSONObject(true);
        system.put("isAudit", "0");
        JSONObject robot = new JSONObject(true);
        robot.put("title", "豆鸡机器人");
        robot.put("image", mediaUrl("robot.png"));
        robot.put("url", "http://app.example/robot/");
        system.put("Robot", robot);
        for (Store.Ad a : store.ads.values()) {
            if (a.reservedType == 1 && !system.containsKey("Start")) {
                JSONObject splash = new JSONObject(true);
                splash.put("image", new JSONArray(new ArrayList<Object>(a.imgPath)));
                splash.put("actType", a.url.endsWith(".apk") ? "2" : "1");
                splash.put("url", a.url);
                splash.put("title", a.title);
                splash.put("startTime", String.valueOf(start));
                splash.put("endTime", String.valueOf(end));
                splash.put("lastUpdateTime", String.valueOf(start));
                system.put("Start", splash);
            }
        }
        JSONObject nav = new JSONObject(true);
        for (String tab : new String[] {"index", "jy", "xx", "my"}) {
            JSONObject icons = new JSONObject(true);
            for (String state : new String[] {"day", "dayOn", "night", "nightOn"}) {
                icons.put(state, mediaUrl("nav_" + tab + "_" + state + ".png"));
            }
            nav.put(tab, icons);
        }
        JSONObject ui = object("nav", nav);
        ui.put("startTime", String.valueOf(start));
        ui.put("endTime", String.valueOf(end));
        ui.put("lastUpdateTime", String.valueOf(start));
        system.put("Ui", ui);
        return ok(object("System", system));
    }

    private JSONObject searchVideo(Req r) {
        String keyword = orEmpty(str(r.rp, "keyword")).trim().toLowerCase();
        int page = Math.max(1, num(r.rp, "page"));
        List<Store.Video> found = new ArrayList<>();
        for (Store.Video v : store.videos) {
            if (keyword.isEmpty() || v.title.toLowerCase().contains(keyword)
                    || v.siteName.toLowerCase().contains(keyword)) {
                found.add(v);
            }
        }
        JSONArray list = new JSONArray();
        for (int i = (page - 1) * PAGE; i < found.size() && i < page * PAGE; i++) {
            Store.Video v = found.get(i);
            JSONObject j = new JSONObject(true);
            j.put("sid", v.sid);
            j.put("siteId", v.siteId);
            j.put("siteName", v.siteName);
            j.put("title", v.title);
            j.put("imgUrl", v.imgUrl);
            j.put("typeId", v.typeId);
            j.put("url", v.url);
            j.put("order", String.valueOf(v.episodes.size()));
            list.add(object("Search", j));
        }
        return list.isEmpty() ? fail(DATA_EMPTY) : ok(list);
    }

    private JSONObject itemInfo(Req r) {
        int sid = num(r.search, "sid");
        int siteId = num(r.search, "siteId");
        for (Store.Video v : store.videos) {
            if (v.sid == sid && v.siteId == siteId) {
                JSONArray list = new JSONArray();
                for (int i = 0; i < v.episodes.size(); i++) {
                    JSONObject j = new JSONObject(true);
                    j.put("sid", v.sid);
                    j.put("siteId", v.siteId);
                    j.put("title", v.title);
                    j.put("order", String.valueOf(i + 1));
                    j.put("url", v.episodes.get(i));
                    list.add(object("Search", j));
                }
                return list.isEmpty() ? fail(DATA_EMPTY) : ok(list);
            }
        }
        throw new Fail(CONTENT_NOT_EXIST);
    }

    private JSONObject upload(Req r) {
        auth(r);
        return ok(object("System", object("imagePaths", array(store(r)))));
    }

    private JSONObject uploadAudio(Req r) {
        auth(r);
        return ok(object("System", object("audioPath", store(r))));
    }

    private String store(Req r) {
        Forms.Upload file = r.form.upload();
        if (file == null || file.bytes.length == 0) {
            throw new Fail(DATA_NULL);
        }
        return store.media.store(file.bytes, file.fileName, file.contentType);
    }

    // ---------------------------------------------------------------- views

    private JSONObject row(Store.Info i, int viewer, int reviewCount) {
        JSONObject row = object("Info", infoJson(i, viewer));
        JSONArray list = new JSONArray();
        for (Store.Review rv : store.reviewsOf(i.infoId)) {
            if (list.size() < reviewCount) {
                list.add(reviewJson(rv, viewer));
            }
        }
        row.put("Review", list);
        if (i.typeId == Store.APP) {
            JSONObject market = new JSONObject(true);
            market.put("marketId", 1);
            market.put("title", "应用市场");
            market.put("icon", mediaUrl("market_1.png"));
            market.put("url", "market://details?id=" + i.packageName);
            market.put("packageName", i.packageName);
            JSONArray markets = new JSONArray();
            markets.add(market);
            row.put("AppMarket", markets);
        }
        Store.Ad ad = store.ads.get(i.advId);
        if (ad != null) {
            row.put("Adv", advJson(ad));
        }
        return row;
    }

    private JSONObject rows(List<Store.Info> list, int viewer, int reviewCount) {
        JSONArray rows = new JSONArray();
        for (Store.Info i : list) {
            rows.add(row(i, viewer, reviewCount));
        }
        return rows.isEmpty() ? fail(DATA_EMPTY) : ok(rows);
    }

    private JSONObject infoJson(Store.Info i, int viewer) {
        JSONObject j = new JSONObject(true);
        j.put("infoId", i.infoId);
        j.put("typeId", i.typeId);
        j.put("userId", i.userId);
        Store.User author = store.users.get(i.userId);
        Store.Column column = store.columns.get(i.findcolumnId);
        Store.Ad ad = store.ads.get(i.advId);
        if (author != null) {
            j.put("nickName", author.nickName);
            j.put("avatar", author.avatar);
        } else if (column != null) {
            j.put("nickName", column.title);
            j.put("avatar", column.colpic);
        } else {
            j.put("nickName", "赞豆鸡");
            j.put("avatar", "");
        }
        j.put("content", i.content);
        List<Object> images = new ArrayList<>(i.imgPath);
        if (images.isEmpty() && ad != null) {
            images.addAll(ad.imgPath);
        }
        j.put("imgPath", new JSONArray(images));
        j.put("url", ad != null ? ad.url : i.url);
        j.put("icon", i.icon);
        j.put("appName", i.appName);
        j.put("packageName", i.packageName);
        j.put("v_html", i.v_html);
        j.put("audioLength", i.audioLength);
        j.put("createtime", i.createtime);
        j.put("praise", i.praise);
        j.put("tread", i.tread);
        j.put("comments", store.reviewsOf(i.infoId).size());
        Integer op = viewer > 0 ? i.operates.get(viewer) : null;
        j.put("operate", op == null ? 0 : op);
        j.put("isCollect", viewer > 0 && store.collected(viewer, i.infoId) ? 1 : 0);
        j.put("status", i.status);
        j.put("isHot", i.isHot);
        j.put("infoPlatform", 1);
        Store.Topic topic = store.topics.get(i.topicId);
        if (topic != null) {
            j.put("topicId", topic.topicId);
            j.put("topicName", topic.topicName);
            j.put("topicPublishTime", topic.topicPublishTime);
            j.put("topicImgUrl", topic.topicImgUrl);
        }
        if (column != null) {
            j.put("findcolumnId", column.findId);
            j.put("numberId", i.numberId);
        }
        return j;
    }

    private JSONObject reviewJson(Store.Review rv, int viewer) {
        JSONObject j = new JSONObject(true);
        Store.User u = store.users.get(rv.userId);
        Store.User to = store.users.get(rv.receiveUserId);
        j.put("reviewId", rv.reviewId);
        j.put("infoId", rv.infoId);
        j.put("createtime", rv.createtime);
        j.put("praise", rv.praise);
        j.put("operate", viewer > 0 && rv.praisers.contains(viewer) ? 1 : 0);
        j.put("content", rv.content);
        j.put("url", rv.url);
        j.put("audioLength", rv.audioLength);
        j.put("userId", rv.userId);
        j.put("nickName", u == null ? "" : u.nickName);
        j.put("avatar", u == null ? "" : u.avatar);
        j.put("receiveUserId", rv.receiveUserId);
        j.put("receiveNickName", to == null ? "" : to.nickName);
        return j;
    }

    /** The fields of the app's UserBean and AttentionBean; isAttention: the viewer follows this user. */
    private JSONObject userJson(Store.User u, int viewer) {
        JSONObject j = new JSONObject(true);
        j.put("userId", u.userId);
        j.put("nickName", u.nickName);
        j.put("avatar", u.avatar);
        j.put("sex", u.sex);
        j.put("signature", u.signature);
        j.put("acType", u.acType);
        j.put("attentionCount", store.attentionCount(u.userId));
        j.put("fansCount", store.fansCount(u.userId));
        j.put("isAttention", viewer > 0 && store.follows(viewer, u.userId) ? 1 : 0);
        return j;
    }

    private JSONObject easemob(Store.User u, boolean self) {
        JSONObject j = new JSONObject(true);
        j.put("username", u.easemobName);
        if (self) {
            j.put("password", u.easemobPassword);
        }
        j.put("appkey", "zandouji#app");
        return j;
    }

    private JSONArray unreadCounts(Store.User u) {
        JSONArray list = new JSONArray();
        for (int type = 1; type <= 5; type++) {
            int n = 0;
            for (Store.Message m : store.messages) {
                if (m.userId == u.userId && m.mesType == type && !m.read) {
                    n++;
                }
            }
            JSONObject j = new JSONObject(true);
            j.put("mesType", String.valueOf(type));
            j.put("unreadCount", n);
            list.add(j);
        }
        return list;
    }

    private int unread(int userId) {
        int n = 0;
        for (Store.Message m : store.messages) {
            if (m.userId == userId && !m.read) {
                n++;
            }
        }
        return n;
    }

    private JSONObject advJson(Store.Ad a) {
        JSONObject j = new JSONObject(true);
        j.put("advId", String.valueOf(a.advId));
        j.put("title", a.title);
        j.put("url", a.url);
        j.put("imgPath", new JSONArray(new ArrayList<Object>(a.imgPath)));
        j.put("advType", a.advType);
        j.put("attri", a.attri);
        j.put("reservedType", a.reservedType);
        return j;
    }

    private JSONObject columnJson(Store.Column c, int viewer) {
        JSONObject j = new JSONObject(true);
        j.put("findId", c.findId);
        j.put("typeId", c.typeId);
        j.put("title", c.title);
        j.put("colpic", c.colpic);
        j.put("subscribe", String.valueOf(store.subscriberCount(c.findId)));
        j.put("number", store.postsOf(c.findId).size());
        j.put("describe", c.describe);
        j.put("issubscribe", viewer > 0 && store.findSubscription(viewer, c.findId) != null ? 1 : 0);
        return j;
    }

    private JSONObject topicJson(Store.Topic t) {
        JSONObject j = new JSONObject(true);
        j.put("topicId", t.topicId);
        j.put("infoId", t.topicId);
        j.put("topicName", t.topicName);
        j.put("topicPublishTime", t.topicPublishTime);
        j.put("topicImgUrl", t.topicImgUrl);
        return j;
    }

    // ---------------------------------------------------------------- lookups and paging

    /** The user of the request's live session; see the class comment. */
    private Store.User auth(Req r) {
        String sessionId = str(r.user, "sessionId");
        if (empty(sessionId)) {
            throw new Fail(NOT_LOGGED_IN);
        }
        Integer owner = store.sessions.get(sessionId);
        if (owner == null) {
            throw new Fail(store.replacedSessions.contains(sessionId) ? OTHER_DEVICE : NOT_LOGGED_IN);
        }
        int userId = num(r.user, "userId");
        if (userId != 0 && userId != owner) {
            throw new Fail(NOT_LOGGED_IN);
        }
        return store.users.get(owner);
    }

    /** Whose counts and flags a list shows: User.myUserId, else User.userId. */
    private static int viewer(Req r) {
        int my = num(r.user, "myUserId");
        return my > 0 ? my : num(r.user, "userId");
    }

    private Store.User user(int userId) {
        Store.User u = store.users.get(userId);
        if (u == null) {
            throw new Fail(USER_NOT_EXIST);
        }
        return u;
    }

    private Store.Info info(int infoId) {
        Store.Info i = store.infos.get(infoId);
        if (i == null) {
            throw new Fail(CONTENT_NOT_EXIST);
        }
        return i;
    }

    private Store.Column column(int findId) {
        Store.Column c = store.columns.get(findId);
        if (c == null) {
            throw new Fail(CONTENT_NOT_EXIST);
        }
        return c;
    }

    private int postCount(int userId) {
        int n = 0;
        for (Store.Info i : store.infos.values()) {
            if (i.userId == userId) {
                n++;
            }
        }
        return n;
    }

    private List<Store.Info> posts(Predicate<Store.Info> which) {
        List<Store.Info> list = new ArrayList<>();
        for (Store.Info i : store.infos.values()) {
            if (which.test(i)) {
                list.add(i);
            }
        }
        list.sort((a, b) -> b.infoId - a.infoId);
        return list;
    }

    private List<Store.Topic> topicsNewestFirst() {
        List<Store.Topic> topics = new ArrayList<>(store.topics.values());
        topics.sort((a, b) -> decimal(b.topicPublishTime).compareTo(decimal(a.topicPublishTime)));
        return topics;
    }

    /** One page of posts after Info.infoId, older (RequestParams.updateWay 0) or newer (1). */
    private static List<Store.Info> page(List<Store.Info> newestFirst, Req r) {
        return paged(newestFirst, i -> i.infoId, num(r.rp, "updateWay"), num(r.info, "infoId"));
    }

    /**
     * Up to PAGE items of a list ordered by key, highest first: with cursor 0 the first ones, with
     * updateWay 1 those above the cursor, otherwise those below it.
     */
    static <T> List<T> paged(List<T> highestFirst, ToIntFunction<T> key, int updateWay, int cursor) {
        List<T> out = new ArrayList<>();
        for (T t : highestFirst) {
            int k = key.applyAsInt(t);
            if (cursor > 0 && (updateWay == 1 ? k <= cursor : k >= cursor)) {
                continue;
            }
            out.add(t);
            if (out.size() == PAGE) {
                break;
            }
        }
        return out;
    }

    private static Set<Integer> typeFilter(int typeId, Set<Integer> all) {
        switch (typeId) {
            case 0:
                return all;
            case Store.WEB_VIDEO:
                return set(Store.WEB_VIDEO, Store.LOCAL_VIDEO);
            case Store.GAME:
                return set(Store.GAME, Store.AD);
            default:
                return set(typeId);
        }
    }

    private void checkPhoneCode(String phone, String code) {
        String confirmed = store.phoneCodes.get(phone);
        if (confirmed == null || (code != null && !confirmed.isEmpty() && !confirmed.equals(code))) {
            throw new Fail(PARAM_ERROR);
        }
    }

    private static int accountType(String name) {
        if (name != null && name.contains("@")) {
            if (!name.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) {
                throw new Fail(EMAIL_ERROR);
            }
            return Store.EMAIL;
        }
        if (name == null || !name.matches("\\d{11}")) {
            throw new Fail(PARAM_ERROR);
        }
        return Store.PHONE;
    }

    // ---------------------------------------------------------------- JSON helpers

    static JSONObject ok(Object data) {
        JSONObject j = new JSONObject(true);
        j.put("Result", result(OK));
        if (data != null) {
            j.put("data", data);
        }
        return j;
    }

    static JSONObject fail(int code) {
        JSONObject j = new JSONObject(true);
        j.put("Result", result(code));
        return j;
    }

    private static JSONObject result(int code) {
        JSONObject j = new JSONObject(true);
        j.put("resultCode", code);
        j.put("resultDescr", DESCR.containsKey(code) ? DESCR.get(code) : "未知错误");
        return j;
    }

    static String text(JSONObject json) {
        return JSON.toJSONString(json, SerializerFeature.DisableCircularReferenceDetect);
    }

    private static JSONObject object(String key, Object value) {
        JSONObject j = new JSONObject(true);
        j.put(key, value);
        return j;
    }

    private static JSONArray array(Object... values) {
        return new JSONArray(new ArrayList<Object>(Arrays.asList(values)));
    }

    private String mediaUrl(String name) {
        Media.StoredFile f = store.media.get(name);
        int[] size = f == null ? null : Media.imageSize(f.bytes);
        return size == null ? Media.BASE + name : Media.BASE + name + "?" + size[0] + "X" + size[1];
    }

    /** A section by name, any letter case ("Adv" and "adv"); empty when missing. */
    static JSONObject section(JSONObject root, String name) {
        Object v = value(root, name);
        return v instanceof JSONObject ? (JSONObject) v : new JSONObject();
    }

    private static Object value(JSONObject o, String key) {
        if (o.containsKey(key)) {
            return o.get(key);
        }
        for (Map.Entry<String, Object> e : o.entrySet()) {
            if (e.getKey().equalsIgnoreCase(key)) {
                return e.getValue();
            }
        }
        return null;
    }

    private static boolean has(JSONObject o, String key) {
        return value(o, key) != null;
    }

    static String str(JSONObject o, String key) {
        Object v = value(o, key);
        if (v == null) {
            return null;
        }
        if (v instanceof JSONArray) {
            return String.join(",", ((JSONArray) v).toJavaList(String.class));
        }
        return v.toString();
    }

    /** An int from a number or numeric text; 0 when missing or not a number. */
    static int num(JSONObject o, String key) {
        Object v = value(o, key);
        if (v instanceof Number) {
            return ((Number) v).intValue();
        }
        if (v instanceof Boolean) {
            return (Boolean) v ? 1 : 0;
        }
        return v == null ? 0 : toInt(v.toString());
    }

    /** A list from a JSON array, from JSON array text or from comma-separated text. */
    private static List<String> list(JSONObject o, String key) {
        Object v = value(o, key);
        List<String> out = new ArrayList<>();
        if (v instanceof String && ((String) v).trim().startsWith("[")) {
            try {
                v = JSON.parseArray((String) v);
            } catch (RuntimeException e) {
                return out;
            }
        }
        if (v instanceof JSONArray) {
            for (Object item : (JSONArray) v) {
                if (item != null && !item.toString().isEmpty()) {
                    out.add(item.toString());
                }
            }
        } else if (v != null) {
            for (String item : v.toString().split(",")) {
                if (!item.trim().isEmpty()) {
                    out.add(item.trim());
                }
            }
        }
        return out;
    }

    static int toInt(String text) {
        if (text == null) {
            return 0;
        }
        try {
            return Integer.parseInt(text.trim());
        } catch (NumberFormatException e) {
            try {
                return (int) Double.parseDouble(text.trim());
            } catch (NumberFormatException e2) {
                return 0;
            }
        }
    }

    private static BigDecimal decimal(String text) {
        if (empty(text)) {
            return null;
        }
        try {
            return new BigDecimal(text.trim());
        } catch (NumberFormatException e) {
            return null;
        }
    }

    private static boolean empty(String s) {
        return s == null || s.trim().isEmpty();
    }

    private static String trim(String s) {
        return s == null ? null : s.trim();
    }

    private static String orEmpty(String s) {
        return s == null ? "" : s;
    }

    private static Set<Integer> set(Integer... values) {
        return new HashSet<>(Arrays.asList(values));
    }
}
