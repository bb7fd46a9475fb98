// Stand-in for the app's backend: accounts (users, passwords, tokens).
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

final class AccountActions {

    static void register(StandInServer s) {
        s.post("101", AccountActions::login);
    }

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

    /** 101: by name (or mobile) and pw, or again by userid and token (an unknown token is -2). */
    static JsonObject login(Req r) {
        String userid = r.str("userid");
        if (!userid.isEmpty()) {
            JsonObject u = users(r).get(userid);
            if (u == null || !r.state.tokenValid(userid, r.str("token"))) {
                return Action.fail(-2, "登录已过期，请重新登录");
            }
            return loggedIn(r, u);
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
}
