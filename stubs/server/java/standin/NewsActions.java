// Stand-in for the app's backend: news, comments and collections.
package standin;

import com.google.gson.JsonObject;

final class NewsActions {

    static void register(StandInServer s) {
        s.post("502", r -> r.num("categoryid", 1) == 2 ? CommunityActions.posts(r) : list(r));
    }

    /** 502 with categoryid 1: a page of the news of a type. */
    static JsonObject list(Req r) {
        return Action.fail(1, "暂无资讯");
    }
}
