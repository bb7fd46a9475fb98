// Stand-in for the app's backend: news, comments and collections.
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Predicate;
import java.util.stream.Collectors;

final class NewsActions {

    static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    /** A comment with at least this many likes is a hot one. */
    static final int HOT_LIKES = 5;

    /** A news item of news.json. */
    static final class News {
        int id;
        List<Integer> types = new ArrayList<>();
        int typeid;
        int listtype;
        String title;
        int ago;
        int readcount;
        String duration = "";
        List<Img> images = new ArrayList<>();
        transient LocalDateTime time;
    }

    static final class Img {
        String file;
        String content = "";
    }

    /** A comment (parent 0) or a reply to one (parent: the comment's id), of comments.json or posted. */
    static final class Comment {
        int id;
        int category;
        int target;
        int parent;
        String userid;
        String nickname;
        String userface = "";
        int ago;
        int likes;
        String content;
        transient LocalDateTime time;
        final Set<String> likers = new HashSet<>();
        final Set<String> reporters = new HashSet<>();
    }

    static void register(StandInServer s) {
        s.post("24", NewsActions::types);
        s.post("502", r -> r.num("categoryid", 1) == 2 ? CommunityActions.posts(r) : list(r));
        s.post("503", NewsActions::detail);
        s.post("504", NewsActions::comments);
        s.post("505", NewsActions::like);
        s.post("113", NewsActions::report);
        s.post("110", NewsActions::collect);
        s.post("511", NewsActions::post);
    }

    /** The seed news by id, times counted back from the first use. */
    static Map<Integer, News> news(Req r) {
        return r.state.of(State.GLOBAL, "news", () -> {
            LocalDateTime start = LocalDateTime.now();
            Map<Integer, News> m = new LinkedHashMap<>();
            for (News n : StandInServer.<List<News>>load("news.json", new TypeToken<List<News>>() { }.getType())) {
                n.time = start.minusMinutes(n.ago);
                m.put(n.id, n);
            }
            return m;
        });
    }

    /** Comments by "category:target"; a reply sits in its comment's list. */
    static Map<String, List<Comment>> threads(Req r) {
        return r.state.of(State.GLOBAL, "comments", () -> {
            LocalDateTime start = LocalDateTime.now();
            Map<String, List<Comment>> m = new HashMap<>();
            for (Comment c : StandInServer.<List<Comment>>load("comments.json", new TypeToken<List<Comment>>() { }.getType())) {
                c.time = start.minusMinutes(c.ago);
                m.computeIfAbsent(c.category + ":" + c.target, k -> new ArrayList<>()).add(c);
            }
            return m;
        });
    }

    /** The comments and replies on a news item (category 1; 0 is sent for it too), community post (2) or match (3). */
    static List<Comment> thread(Req r, int category, int id) {
        return threads(r).computeIfAbsent((category == 0 ? 1 : category) + ":" + id, k -> new ArrayList<>());
    }

    /** How many comments and replies a target has (news list and 503 reply counts; community posts' reply counts). */
    static int replyCount(Req r, int category, int id) {
        return thread(r, category, id).size();
    }

    /** The news ids the user collected, latest first (110 keeps it; the accounts area's 108 lists it). */
    static List<Integer> collected(Req r, String userId) {
        return r.state.of("u:" + userId, "collects", ArrayList::new);
    }

    /** A news row as 502 answers it (NewsListBean.DataList); null for an unknown id. */
    static JsonObject row(Req r, int id) {
        News n = news(r).get(id);
        if (n == null) {
            return null;
        }
        JsonObject o = new JsonObject();
        o.addProperty("id", n.id);
        o.addProperty("typeid", n.typeid);
        o.addProperty("listtype", n.listtype);
        o.addProperty("title", n.title);
        o.addProperty("createtime", n.time.format(TIME));
        o.addProperty("replycount", replyCount(r, 1, n.id));
        o.addProperty("readcount", n.readcount);
        o.addProperty("duration", n.duration);
        JsonArray imgs = new JsonArray();
        for (Img i : n.images) {
            JsonObject img = new JsonObject();
            img.addProperty("imgthumbnailurl", imageUrl(r, i));
            imgs.add(img);
        }
        o.add("imglist", imgs);
        return o;
    }

    static String imageUrl(Req r, Img i) {
        return r.url("/app/news/img/" + i.file);
    }

    /** 24: Data [{id, name}], the tabs of the news screen. */
    static JsonObject types(Req r) {
        JsonObject o = Action.ok();
        o.add("Data", StandInServer.load("news_types.json", JsonArray.class));
        return o;
    }

    /**
     * 502 with categoryid 1: Data {item} of type clltypeid, newest first, pagesize rows: freshtype 0 the newest,
     * 1 those newer than maxnewsid, 2 those older than maxnewsid.
     */
    static JsonObject list(Req r) {
        int type = r.num("clltypeid", 0);
        int cursor = r.num("maxnewsid", 0);
        int fresh = r.num("freshtype", 0);
        List<News> all = news(r).values().stream()
                .filter(n -> n.types.contains(type))
                .filter(n -> fresh == 1 ? n.id > cursor : fresh != 2 || n.id < cursor)
                .sorted(Comparator.comparingInt((News n) -> n.id).reversed())
                .collect(Collectors.toList());
        if (fresh == 1) {
            all = all.subList(Math.max(0, all.size() - r.num("pagesize", 20)), all.size());
        }
        JsonArray items = new JsonArray();
        all.stream().limit(r.num("pagesize", 20)).forEach(n -> items.add(row(r, n.id)));
        JsonObject data = new JsonObject();
        data.add("item", items);
        JsonObject o = Action.ok();
        o.add("Data", data);
        return o;
    }

    /** 503: Data {replycount, isfavor (the asker collected it), imglist}. */
    static JsonObject detail(Req r) {
        News n = news(r).get(r.num("newsid", 0));
        if (n == null) {
            return Action.fail(1, "资讯不存在");
        }
        JsonArray imgs = new JsonArray();
        for (int k = 0; k < n.images.size(); k++) {
            Img i = n.images.get(k);
            JsonObject img = new JsonObject();
            img.addProperty("id", n.id * 100 + k + 1);
            img.addProperty("content", i.content);
            img.addProperty("imagename", i.file);
            img.addProperty("imageurl", imageUrl(r, i));
            img.addProperty("linkurl", "");
            img.addProperty("thumbnailurl", imageUrl(r, i));
            imgs.add(img);
        }
        JsonObject data = new JsonObject();
        data.addProperty("replycount", replyCount(r, 1, n.id));
        data.addProperty("isfavor", !r.userId().isEmpty() && collected(r, r.userId()).contains(n.id) ? 1 : 0);
        data.add("imglist", imgs);
        JsonObject o = Action.ok();
        o.add("Data", data);
        return o;
    }

    /**
     * 504: comments on newsid in categoryid with their replies (child). type 1: the hot ones (HOT_LIKES likes or
     * more), most liked first. type 0: the latest, count = all comments; from maxreplyid on when it is set (freshtype
     * 1 the newer ones, else the older ones).
     */
    static JsonObject comments(Req r) {
        List<Comment> thread = thread(r, r.num("categoryid", 1), r.num("newsid", 0));
        List<Comment> top = thread.stream().filter(c -> c.parent == 0).collect(Collectors.toList());
        int size = r.num("pagesize", 10);
        int cursor = r.num("maxreplyid", 0);
        int fresh = r.num("freshtype", 0);
        List<Comment> page;
        if (r.num("type", 0) == 1) {
            page = top.stream().filter(c -> c.likes >= HOT_LIKES)
                    .sorted(Comparator.comparingInt((Comment c) -> c.likes).reversed()).limit(size)
                    .collect(Collectors.toList());
        } else {
            Predicate<Comment> from = cursor == 0 ? c -> true : fresh == 1 ? c -> c.id > cursor : c -> c.id < cursor;
            page = top.stream().filter(from).sorted(Comparator.comparingInt((Comment c) -> c.id).reversed())
                    .collect(Collectors.toList());
            if (fresh == 1) {
                page = page.subList(Math.max(0, page.size() - size), page.size());
            }
            page = page.stream().limit(size).collect(Collectors.toList());
        }
        JsonArray items = new JsonArray();
        for (Comment c : page) {
            JsonObject o = comment(c);
            List<Comment> replies = thread.stream().filter(x -> x.parent == c.id).collect(Collectors.toList());
            JsonArray child = new JsonArray();
            for (Comment x : replies) {
                JsonObject ch = comment(x);
                ch.addProperty("username", x.nickname);
                child.add(ch);
            }
            o.addProperty("likecount", c.likes);
            o.addProperty("replycount", replies.size());
            o.addProperty("hasDianZan", c.likers.contains(r.owner()) ? 1 : 0);
            // no reply / like / report menu on one's own comment
            o.addProperty("isshow", c.userid.equals(r.userId()) ? 1 : 0);
            o.add("child", child);
            items.add(o);
        }
        JsonObject data = new JsonObject();
        data.addProperty("count", top.size());
        data.add("item", items);
        JsonObject o = Action.ok();
        o.add("Data", data);
        return o;
    }

    /** Success with a message the app shows. */
    static JsonObject ok(String msg) {
        JsonObject o = Action.ok();
        o.addProperty("Msg", msg);
        return o;
    }

    static JsonObject comment(Comment c) {
        JsonObject o = new JsonObject();
        o.addProperty("id", c.id);
        o.addProperty("userid", Integer.parseInt(c.userid));
        o.addProperty("nickname", c.nickname);
        o.addProperty("userface", c.userface);
        o.addProperty("createtime", c.time.format(TIME));
        o.addProperty("replycontent", c.content);
        return o;
    }

    /** The comment or reply with this id in any thread, or null. */
    static Comment find(Req r, int id) {
        for (List<Comment> t : threads(r).values()) {
            for (Comment c : t) {
                if (c.id == id) {
                    return c;
                }
            }
        }
        return null;
    }

    /** 505: one like per asker (user, or device when logged out) and comment, found by replyid. */
    static JsonObject like(Req r) {
        Comment c = find(r, r.num("replyid", 0));
        if (c == null) {
            return Action.fail(1, "评论不存在");
        }
        if (!c.likers.add(r.owner())) {
            return Action.fail(2, "你已经赞过了");
        }
        c.likes++;
        return Action.ok();
    }

    /** 113: a logged-in user reports a comment, once. */
    static JsonObject report(Req r) {
        if (r.userId().isEmpty()) {
            return Action.fail(3, "请先登录");
        }
        Comment c = find(r, r.num("replyid", 0));
        if (c == null) {
            return Action.fail(1, "评论不存在");
        }
        if (!c.reporters.add(r.userId())) {
            return Action.fail(2, "你已经举报过该评论");
        }
        return ok("举报成功，我们会尽快处理");
    }

    /** 110: type 1 collects newsid for the logged-in user, type 2 takes it out. */
    static JsonObject collect(Req r) {
        if (r.userId().isEmpty()) {
            return Action.fail(3, "请先登录");
        }
        Integer id = r.num("newsid", 0);
        if (!news(r).containsKey(id)) {
            return Action.fail(1, "资讯不存在");
        }
        List<Integer> mine = collected(r, r.userId());
        if (r.num("type", 1) == 2) {
            return mine.remove(id) ? ok("取消收藏成功") : Action.fail(2, "你没有收藏该资讯");
        }
        if (mine.contains(id)) {
            return Action.fail(2, "你已收藏过该资讯");
        }
        mine.add(0, id);
        return ok("收藏成功");
    }

    /**
     * 511: the logged-in user comments on newsid in categoryid (1 when absent), or replies to comment preplyid
     * (a reply to a reply goes under the same comment). Values may come as text.
     */
    static JsonObject post(Req r) {
        if (r.userId().isEmpty()) {
            return Action.fail(3, "请先登录");
        }
        String content = r.str("content").trim();
        if (content.isEmpty()) {
            return Action.fail(1, "评论内容不能为空");
        }
        int category = r.num("categoryid", 1);
        int target = r.num("newsid", 0);
        if ((category == 0 || category == 1) && !news(r).containsKey(target)) {
            return Action.fail(1, "资讯不存在");
        }
        List<Comment> thread = thread(r, category, target);
        Comment c = new Comment();
        int parent = r.num("preplyid", 0);
        if (parent != 0) {
            Comment p = thread.stream().filter(x -> x.id == parent).findFirst().orElse(null);
            if (p == null) {
                return Action.fail(1, "回复的评论不存在");
            }
            c.parent = p.parent == 0 ? p.id : p.parent;
        }
        JsonObject u = AccountActions.users(r).get(r.userId());
        c.id = threads(r).values().stream().flatMap(List::stream).mapToInt(x -> x.id).max().orElse(0) + 1;
        c.category = category == 0 ? 1 : category;
        c.target = target;
        c.userid = r.userId();
        c.nickname = u.get("nickname").getAsString().isEmpty() ? u.get("name").getAsString() : u.get("nickname").getAsString();
        c.userface = r.url(u.get("userface").getAsString());
        c.content = content;
        c.time = LocalDateTime.now();
        thread.add(c);
        return ok(parent == 0 ? "评论成功" : "回复成功");
    }
}
