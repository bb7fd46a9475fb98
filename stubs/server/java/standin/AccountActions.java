// Stand-in for the app's backend: accounts (users, passwords, tokens).
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.security.SecureRandom;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

final class AccountActions {

    static void register(StandInServer s) {
        s.post("101", AccountActions::login);
        s.post("1031", r -> sendCode(r, "check:" + r.str("mobile")));
        s.post("1032", AccountActions::checkCode);
        s.post("1035", AccountActions::signUp);
        s.post("102", AccountActions::nickname);
        s.post("104", AccountActions::profile);
        s.post("105", AccountActions::face);
        s.post("1036", AccountActions::password);
        s.post("1037", AccountActions::bindCode);
        s.post("1038", AccountActions::bind);
        s.post("108", AccountActions::collected);
        s.post("120", AccountActions::feedback);
    }

    private static final SecureRandom RANDOM = new SecureRandom();

    /** All users by id: the seed users, then those who registered. */
    static Map<String, JsonObject> users(Req r) {
        return r.state.of(State.GLOBAL, "users", () -> {
            Map<String, JsonObject> m = new LinkedHashMap<>();
            for (JsonElement e : StandInServer.<JsonArray>load("users.json", JsonArray.class)) {
                m.put(e.getAsJsonObject().get("id").getAsString(), e.getAsJsonObject());
            }
            return m;
        });
    }

    /** The user with this login name or mobile, or null. */
    static JsonObject byName(Req r, String name) {
        for (JsonObject u : users(r).values()) {
            if (name.equals(u.get("name").getAsString()) || name.equals(u.get("mobile").getAsString())) {
                return u;
            }
        }
        return null;
    }

    /** A new token for the user, answered as 101 answers: Data {id, name, usertype, token}. */
    static JsonObject loggedIn(Req r, JsonObject u) {
        String token = UUID.randomUUID().toString().replace("-", "");
        r.state.tokens.put(u.get("id").getAsString(), token);
        JsonObject data = new JsonObject();
        data.add("id", u.get("id"));
        data.add("name", u.get("name"));
        data.addProperty("usertype", 1);
        data.addProperty("token", token);
        JsonObject o = Action.ok();
        o.add("Data", data);
        return o;
    }

    /** 101: by name (or mobile) and pw with usertype 1, or again by userid and token (an unknown token is -2). */
    static JsonObject login(Req r) {
        String userid = r.str("userid");
        if (!userid.isEmpty()) {
            JsonObject u = users(r).get(userid);
            if (u == null || !r.state.tokenValid(userid, r.str("token"))) {
                return Action.fail(-2, "登录已过期，请重新登录");
            }
            return loggedIn(r, u);
        }
        if (r.num("usertype", 1) != 1) {
            return Action.fail(3, "暂不支持该登录方式");
        }
        JsonObject u = byName(r, r.str("name"));
        if (u == null) {
            return Action.fail(1, "用户不存在");
        }
        if (!u.get("pw").getAsString().equals(r.str("pw"))) {
            return Action.fail(2, "密码错误");
        }
        return loggedIn(r, u);
    }

    /** The logged-in user of the request, or null. */
    static JsonObject me(Req r) {
        return users(r).get(r.userId());
    }

    /** Code 0 with this Msg. */
    private static JsonObject ok(String msg) {
        JsonObject o = Action.ok();
        o.addProperty("Msg", msg);
        return o;
    }

    /** Codes sent, by purpose and mobile ("check:<mobile>", "bind:<userId>:<mobile>"). */
    private static Map<String, String> codes(Req r) {
        return r.state.of(State.GLOBAL, "codes", HashMap::new);
    }

    /** Mobiles whose code was checked (1032), each good for one 1035 or 1036 type 1. */
    private static Set<String> verified(Req r) {
        return r.state.of(State.GLOBAL, "verified", HashSet::new);
    }

    /** A new 6-digit code for the key; SMS can't be sent, so the code is in Msg. */
    private static JsonObject sendCode(Req r, String key) {
        if (!r.str("mobile").matches("1\\d{10}")) {
            return Action.fail(1, "手机号码格式不正确");
        }
        String code = String.format("%06d", RANDOM.nextInt(1000000));
        codes(r).put(key, code);
        return ok("验证码已发送：" + code);
    }

    /** Whether the code given matches the one sent for the key; a match uses the code up. */
    private static boolean codeMatches(Req r, String key) {
        String code = codes(r).get(key);
        if (code == null || !code.equals(r.str("verifycode"))) {
            return false;
        }
        codes(r).remove(key);
        return true;
    }

    /** 1032 {mobile, verifycode}: the mobile is verified for one 1035 or 1036 type 1. */
    static JsonObject checkCode(Req r) {
        if (!codeMatches(r, "check:" + r.str("mobile"))) {
            return Action.fail(1, "验证码错误");
        }
        verified(r).add(r.str("mobile"));
        return ok("验证成功");
    }

    /** 1035 {mobile, pw, confpw}: a verified mobile nobody uses becomes a user, logged in as by 101. */
    static JsonObject signUp(Req r) {
        String mobile = r.str("mobile");
        if (!verified(r).contains(mobile)) {
            return Action.fail(1, "请先验证手机号");
        }
        if (byName(r, mobile) != null) {
            return Action.fail(2, "该手机号已注册");
        }
        if (!validPassword(r.str("pw")) || !r.str("pw").equals(r.str("confpw"))) {
            return Action.fail(3, "两次输入的密码不一致");
        }
        verified(r).remove(mobile);
        int id = 0;
        for (String k : users(r).keySet()) {
            id = Math.max(id, Integer.parseInt(k));
        }
        JsonObject u = new JsonObject();
        u.addProperty("id", String.valueOf(id + 1));
        u.addProperty("name", mobile);
        u.addProperty("mobile", mobile);
        u.addProperty("pw", r.str("pw"));
        u.addProperty("nickname", "");
        u.addProperty("userface", "");
        u.addProperty("fans", 0);
        u.addProperty("follows", 0);
        users(r).put(u.get("id").getAsString(), u);
        JsonObject o = loggedIn(r, u);
        o.addProperty("Msg", "注册成功");
        return o;
    }

    private static boolean validPassword(String pw) {
        return pw.length() >= 6 && pw.length() <= 15;
    }

    /** 102 {nickname, sex, cityid}: the logged-in user's nickname. */
    static JsonObject nickname(Req r) {
        JsonObject u = me(r);
        if (u == null) {
            return Action.fail(1, "请先登录");
        }
        if (r.str("nickname").trim().isEmpty()) {
            return Action.fail(2, "昵称不能为空");
        }
        u.addProperty("nickname", r.str("nickname").trim());
        return ok("修改成功");
    }

    /** 104 {}: Data {nickname, name, userface, mobile, fanscount, followcount} of the logged-in user. */
    static JsonObject profile(Req r) {
        JsonObject u = me(r);
        if (u == null) {
            return Action.fail(1, "请先登录");
        }
        JsonObject data = new JsonObject();
        for (String k : new String[] {"nickname", "name", "userface", "mobile"}) {
            data.addProperty(k, u.get(k).getAsString());
        }
        data.addProperty("userface", r.url(u.get("userface").getAsString()));
        data.add("fanscount", u.get("fans"));
        data.add("followcount", u.get("follows"));
        JsonObject o = Action.ok();
        o.add("Data", data);
        return o;
    }

    /** 105 multipart, part file: a JPEG or PNG becomes the logged-in user's avatar; Data {userface: its address}. */
    static JsonObject face(Req r) {
        JsonObject u = me(r);
        if (u == null) {
            return Action.fail(1, "请先登录");
        }
        Req.Part f = r.file("file");
        boolean jpeg = f != null && f.bytes.length > 3 && (f.bytes[0] & 0xff) == 0xff && (f.bytes[1] & 0xff) == 0xd8;
        boolean png = f != null && f.bytes.length > 8 && (f.bytes[0] & 0xff) == 0x89 && f.bytes[1] == 'P' && f.bytes[2] == 'N';
        if (!jpeg && !png) {
            return Action.fail(2, "请上传图片");
        }
        int[] count = r.state.of(State.GLOBAL, "faces", () -> new int[1]);
        String name = "face" + u.get("id").getAsString() + "-" + (++count[0]) + (jpeg ? ".jpg" : ".png");
        String url = r.url(r.state.upload(name, new Req.Part(name, jpeg ? "image/jpeg" : "image/png", f.bytes)));
        u.addProperty("userface", url);
        JsonObject data = new JsonObject();
        data.addProperty("userface", url);
        JsonObject o = Action.ok();
        o.add("Data", data);
        return o;
    }

    /** 1036 {type:1, mobile, newpwd}: reset after 1032; {type:"2", oldpwd, newpwd}: the logged-in user's change. */
    static JsonObject password(Req r) {
        JsonObject u;
        if (r.num("type", 0) == 1) {
            u = byName(r, r.str("mobile"));
            if (u == null || !r.str("mobile").equals(u.get("mobile").getAsString())) {
                return Action.fail(1, "该手机号未注册");
            }
            if (!verified(r).contains(r.str("mobile"))) {
                return Action.fail(2, "请先验证手机号");
            }
        } else if (r.num("type", 0) == 2) {
            u = me(r);
            if (u == null) {
                return Action.fail(1, "请先登录");
            }
            if (!u.get("pw").getAsString().equals(r.str("oldpwd"))) {
                return Action.fail(2, "原密码错误");
            }
        } else {
            return Action.fail(1, "未知的类型");
        }
        if (!validPassword(r.str("newpwd"))) {
            return Action.fail(3, "密码须为6-15位");
        }
        verified(r).remove(r.str("mobile"));
        u.addProperty("pw", r.str("newpwd"));
        return ok("密码修改成功");
    }

    /** 1037 {mobile, oldmobile}: a code for binding a mobile nobody uses to the logged-in user. */
    static JsonObject bindCode(Req r) {
        JsonObject u = me(r);
        if (u == null) {
            return Action.fail(1, "请先登录");
        }
        if (byName(r, r.str("mobile")) != null) {
            return Action.fail(2, "该手机号已被绑定");
        }
        return sendCode(r, "bind:" + u.get("id").getAsString() + ":" + r.str("mobile"));
    }

    /** 1038 {mobile, verifycode}: the mobile of the code sent by 1037 becomes the logged-in user's. */
    static JsonObject bind(Req r) {
        JsonObject u = me(r);
        if (u == null) {
            return Action.fail(1, "请先登录");
        }
        if (!codeMatches(r, "bind:" + u.get("id").getAsString() + ":" + r.str("mobile"))) {
            return Action.fail(2, "验证码错误");
        }
        if (byName(r, r.str("mobile")) != null) {
            return Action.fail(3, "该手机号已被绑定");
        }
        u.addProperty("mobile", r.str("mobile"));
        return ok("绑定成功");
    }

    /** 108 {type:3, pageno, pagesize}: a page of the logged-in user's collected news, newest collection first. */
    static JsonObject collected(Req r) {
        JsonObject u = me(r);
        if (u == null) {
            return Action.fail(1, "请先登录");
        }
        List<JsonObject> all = new ArrayList<>();
        for (int id : NewsActions.collected(r, u.get("id").getAsString())) {
            JsonObject row = NewsActions.row(r, id);
            if (row != null) {
                all.add(row);
            }
        }
        int size = Math.max(1, r.num("pagesize", 10));
        int from = Math.max(0, (r.num("pageno", 1) - 1) * size);
        JsonArray item = new JsonArray();
        for (int i = from; i < Math.min(all.size(), from + size); i++) {
            item.add(all.get(i));
        }
        JsonObject data = new JsonObject();
        data.add("item", item);
        JsonObject o = Action.ok();
        o.add("Data", data);
        return o;
    }

    /** 120 {content}: feedback kept with who sent it and when. */
    static JsonObject feedback(Req r) {
        if (r.str("content").trim().isEmpty()) {
            return Action.fail(1, "请填写反馈内容");
        }
        List<JsonObject> all = r.state.of(State.GLOBAL, "feedback", ArrayList::new);
        JsonObject f = new JsonObject();
        f.addProperty("owner", r.owner());
        f.addProperty("content", r.str("content"));
        f.addProperty("time", LocalDateTime.now().toString());
        all.add(f);
        return ok("感谢您的反馈");
    }
}
