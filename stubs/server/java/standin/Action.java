// Stand-in for the app's backend: one action of the stand-in server (StandInServer says how to add one).
package standin;

import com.google.gson.JsonObject;

public interface Action {

    /** Returns the answer: a JSON object with int Code (0 = success), Msg and the fields the app reads. */
    JsonObject handle(Req r);

    static JsonObject ok() {
        return fail(0, "成功");
    }

    static JsonObject fail(int code, String msg) {
        JsonObject o = new JsonObject();
        o.addProperty("Code", code);
        o.addProperty("Msg", msg);
        return o;
    }
}
