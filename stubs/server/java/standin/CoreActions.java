// Stand-in for the app's backend: core actions (update check, banners).
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

final class CoreActions {

    static void register(StandInServer s) {
        s.post("1", CoreActions::update);
        s.post("27", CoreActions::banners);
    }

    /** The published version: version.json, with what a test published (StandInServer.publishVersion) over it. */
    static JsonObject version() {
        JsonObject v = StandInServer.load("version.json", JsonObject.class);
        String published = System.getProperty(StandInServer.VERSION_PROPERTY);
        if (published != null) {
            for (Map.Entry<String, JsonElement> e : JsonParser.parseString(published).getAsJsonObject().entrySet()) {
                v.add(e.getKey(), e.getValue());
            }
        }
        return v;
    }

    /** 1: {} -> Data {vercode, bupdate, message, apkname}; {"type":1,"verh5":N} -> Data {zipname} when newer than N. */
    static JsonObject update(Req r) {
        JsonObject v = version();
        JsonObject data = new JsonObject();
        if (r.num("type", 0) == 1) {
            if (v.get("h5version").getAsInt() <= r.num("verh5", 0)) {
                return Action.fail(2, "H5已是最新版本");
            }
            data.add("zipname", v.get("zipname"));
        } else {
            for (String k : new String[] {"vercode", "bupdate", "message", "apkname"}) {
                data.add(k, v.get(k));
            }
        }
        JsonObject o = Action.ok();
        o.add("Data", data);
        return o;
    }

    /** 27: Data [{title, imageurl, linkurl, sort}] by sort; paths of this server become full addresses. */
    static JsonObject banners(Req r) {
        List<JsonObject> list = new ArrayList<>();
        JsonArray seed = StandInServer.load("banners.json", JsonArray.class);
        for (JsonElement e : seed) {
            JsonObject b = e.getAsJsonObject();
            for (String k : new String[] {"imageurl", "linkurl"}) {
                b.addProperty(k, r.url(b.get(k).getAsString()));
            }
            list.add(b);
        }
        list.sort(Comparator.comparingInt(b -> b.get("sort").getAsInt()));
        JsonArray data = new JsonArray();
        list.forEach(data::add);
        JsonObject o = Action.ok();
        o.add("Data", data);
        return o;
    }
}
