// Stand-in for the app's backend: community boards, circles and posts.
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

final class CommunityActions {

    static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm");

    /** community.json: the boards with their circles, and the posts; posts written since are added to it. */
    static final class Community {
        List<Board> boards;
        List<Post> posts;
    }

    static final class Board {
        int id;
        String name;
        List<Circle> circles;
    }

    static final class Circle {
        int id;
        String name;
        String faceurl;
        int followcount;
    }

    static final class Post {
        int id;
        int circle;
        boolean top;
        String title;
        String userid;
        int minutes;
        String content;
        int likes;
        List<String> images;
        transient LocalDateTime time;
    }

    static void register(StandInServer s) {
        s.post("501", CommunityActions::boards);
        s.post("510", CommunityActions::newPost);
    }

    /** The community all users share; seed posts are dated back from the first use. */
    static Community community(Req r) {
        return r.state.of(State.GLOBAL, "community", () -> {
            Community c = StandInServer.load("community.json", Community.class);
            LocalDateTime now = LocalDateTime.now();
            for (Post p : c.posts) {
                p.time = now.minusMinutes(p.minutes);
            }
            return c;
        });
    }

    static Circle circle(Req r, int id) {
        for (Board b : community(r).boards) {
            for (Circle c : b.circles) {
                if (c.id == id) {
                    return c;
                }
            }
        }
        return null;
    }

    static int postCount(Req r, int circle) {
        return (int) community(r).posts.stream().filter(p -> p.circle == circle).count();
    }

    /** 501: Data [{id, name, cirlist [{id, name, postcount, followcount, faceurl}]}]. */
    static JsonObject boards(Req r) {
        JsonArray data = new JsonArray();
        for (Board b : community(r).boards) {
            JsonArray circles = new JsonArray();
            for (Circle c : b.circles) {
                JsonObject o = new JsonObject();
                o.addProperty("id", c.id);
                o.addProperty("name", c.name);
                o.addProperty("postcount", postCount(r, c.id));
                o.addProperty("followcount", c.followcount);
                o.addProperty("faceurl", r.url(c.faceurl));
                circles.add(o);
            }
            JsonObject o = new JsonObject();
            o.addProperty("id", b.id);
            o.addProperty("name", b.name);
            o.add("cirlist", circles);
            data.add(o);
        }
        JsonObject o = Action.ok();
        o.add("Data", data);
        return o;
    }

    /**
     * 502 with categoryid 2: Data {name, faceurl, postcount, followcount, item}. freshtype 0 and 1: the pinned
     * posts, then the newest pagesize others; 2: the pagesize others next older than maxnewsid.
     */
    static JsonObject posts(Req r) {
        Circle c = circle(r, r.num("clltypeid", 0));
        if (c == null) {
            return Action.fail(1, "圈子不存在");
        }
        boolean older = r.num("freshtype", 0) == 2;
        int below = older ? r.num("maxnewsid", 0) : Integer.MAX_VALUE;
        List<Post> mine = new ArrayList<>();
        for (Post p : community(r).posts) {
            if (p.circle == c.id) {
                mine.add(p);
            }
        }
        mine.sort(Comparator.comparingInt((Post p) -> -p.id));
        JsonArray items = new JsonArray();
        if (!older) {
            mine.stream().filter(p -> p.top).forEach(p -> items.add(item(r, p)));
        }
        mine.stream().filter(p -> !p.top && p.id < below).limit(r.num("pagesize", 20)).forEach(p -> items.add(item(r, p)));
        JsonObject data = new JsonObject();
        data.addProperty("name", c.name);
        data.addProperty("faceurl", r.url(c.faceurl));
        data.addProperty("postcount", mine.size());
        data.addProperty("followcount", c.followcount);
        data.add("item", items);
        JsonObject o = Action.ok();
        o.add("Data", data);
        return o;
    }

    /** A post in a list: {id, istop, title, userface, nickname, createtime, replycount, likecount, summary, count, imglist}. */
    static JsonObject item(Req r, Post p) {
        JsonObject author = AccountActions.users(r).get(p.userid);
        JsonArray imgs = new JsonArray();
        for (String path : p.images) {
            JsonObject img = new JsonObject();
            img.addProperty("imgthumbnailurl", r.url(path));
            imgs.add(img);
        }
        JsonObject o = new JsonObject();
        o.addProperty("id", p.id);
        o.addProperty("istop", p.top);
        o.addProperty("title", p.title);
        o.addProperty("userface", r.url(author.get("userface").getAsString()));
        o.addProperty("nickname", author.get("nickname").getAsString());
        o.addProperty("createtime", TIME.format(p.time));
        o.addProperty("replycount", NewsActions.replyCount(r, 2, p.id));
        o.addProperty("likecount", p.likes);
        o.addProperty("summary", p.content.length() > 40 ? p.content.substring(0, 40) + "..." : p.content);
        o.addProperty("count", p.images.size());
        o.add("imglist", imgs);
        return o;
    }

    /** 510: {clltypeid, title, file, content}: a new post by the logged-in user; the title may be empty. */
    static JsonObject newPost(Req r) {
        String user = r.userId();
        if (user.isEmpty()) {
            return Action.fail(1, "请先登录");
        }
        Circle c = circle(r, r.num("clltypeid", 0));
        if (c == null) {
            return Action.fail(1, "圈子不存在");
        }
        if (r.str("content").trim().isEmpty()) {
            return Action.fail(1, "内容不能为空");
        }
        Post p = new Post();
        p.id = community(r).posts.stream().mapToInt(q -> q.id).max().orElse(0) + 1;
        p.circle = c.id;
        p.title = r.str("title");
        p.userid = user;
        p.content = r.str("content");
        p.images = new ArrayList<>();
        p.time = LocalDateTime.now();
        community(r).posts.add(p);
        JsonObject o = Action.ok();
        o.addProperty("Msg", "发帖成功");
        return o;
    }
}
