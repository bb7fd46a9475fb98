// Stand-in for the app's backend: community boards, circles and posts.
package standin;

import com.google.gson.JsonObject;

final class CommunityActions {

    static void register(StandInServer s) {
    }

    /** 502 with categoryid 2: a circle's header and a page of its posts. */
    static JsonObject posts(Req r) {
        return Action.fail(1, "暂无帖子");
    }
}
