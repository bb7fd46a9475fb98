// Stand-in for the app's backend: live-score actions (GET 182, live; POST 119, 114, 116, 117).
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.time.Duration;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;
import java.util.function.Predicate;

public final class LiveScoreActions {

    static final DateTimeFormatter DAY = DateTimeFormatter.ofPattern("yyyy-MM-dd");
    static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm");
    /** The live Stamp: the server's clock to the second, digits only (the app sends it back unencoded as pts). */
    static final DateTimeFormatter STAMP = DateTimeFormatter.ofPattern("yyyyMMddHHmmss");
    private static final String[] WEEK = {"星期一", "星期二", "星期三", "星期四", "星期五", "星期六", "星期日"};
    private static final String[] PUSH_FLAGS = {"isopen", "isstart", "isend", "isgoal", "isred", "istime"};

    static void register(StandInServer s) {
        Football.get(); // loaded now, so "now-75" kick-offs count from the server's start
        s.get("182", LiveScoreActions::matches);
        s.get("live", LiveScoreActions::live);
        s.post("119", LiveScoreActions::follow);
        s.post("114", LiveScoreActions::ignore);
        s.post("116", LiveScoreActions::savePush);
        s.post("117", LiveScoreActions::loadPush);
    }

    /** Test hook: sets the server's clock (Football.CLOCK_PROPERTY) to that many minutes after the match's kick-off. */
    public static void clockAt(int matchId, int minutes) {
        LocalDateTime to = kickoff(matchId).plusMinutes(minutes);
        long seconds = Duration.between(LocalDateTime.now(), to).getSeconds();
        System.setProperty(Football.CLOCK_PROPERTY, String.valueOf(Math.floorDiv(seconds + 59, 60)));
    }

    /** Test hook: the server's clock is the machine's again. */
    public static void clockReset() {
        System.clearProperty(Football.CLOCK_PROPERTY);
    }

    /** Test hook: the match kicks off on the machine's today (the day whose live changes the app shows). */
    public static boolean kicksOffToday(int matchId) {
        return kickoff(matchId).toLocalDate().equals(LocalDate.now());
    }

    private static LocalDateTime kickoff(int matchId) {
        return Football.get().matches.stream().filter(m -> m.f.id == matchId).findFirst().get().kickoff;
    }

    /** Match ids the owner follows (Attention). */
    static Set<Integer> follows(Req r) {
        return r.state.of(r.owner(), "follows", HashSet::new);
    }

    /** Match ids the owner stopped messages for (Ignore). */
    static Set<Integer> ignores(Req r) {
        return r.state.of(r.owner(), "ignores", HashSet::new);
    }

    /**
     * The matches of a list type: "" all, hot, gz (followed), custom / cc (of the owner's customisation,
     * CustomActions), jc (竞彩); null for an unknown type.
     */
    static Predicate<Football.Match> ofType(Req r, String type) {
        switch (type) {
            case "":
                return m -> true;
            case "hot":
                return Football.Match::hot;
            case "gz":
                Set<Integer> followed = follows(r);
                return m -> followed.contains(m.f.id);
            case "custom":
            case "cc":
                return CustomActions.saved(r)::has;
            case "jc":
                return m -> m.f.jc > 0;
            default:
                return null;
        }
    }

    /**
     * 182: type=hot / gz / custom / cc, those matches of every day; date=yyyy-MM-dd, all matches of that day;
     * type=jc&issue=yyyy-MM-dd, that day's 竞彩 issue.
     */
    static JsonObject matches(Req r) {
        Football fb = Football.get();
        String type = r.field("type");
        if (type.equals("jc")) {
            try {
                return issue(r, LocalDate.parse(r.field("issue"), DAY));
            } catch (DateTimeParseException e) {
                return Action.fail(1, "期号有误: " + r.field("issue"));
            }
        }
        if (type.isEmpty() && !r.field("date").isEmpty()) {
            try {
                return dayMatches(r, fb.on(LocalDate.parse(r.field("date"), DAY)), Football.dates(fb.matches));
            } catch (DateTimeParseException e) {
                return Action.fail(1, "日期有误: " + r.field("date"));
            }
        }
        Predicate<Football.Match> which = type.isEmpty() ? null : ofType(r, type);
        if (which == null) {
            return Action.fail(1, "不支持的类型: " + type);
        }
        List<Football.Match> list = fb.matches(which);
        return dayMatches(r, list, Football.dates(list));
    }

    /** The NewLiveScoresBean answer: Data {MatchDateList, DayMatches [{MatchTime "yyyy-MM-dd 星期X", MatchList}]}. */
    static JsonObject dayMatches(Req r, List<Football.Match> list, Collection<LocalDate> dates) {
        LocalDateTime now = Football.now();
        JsonArray days = new JsonArray();
        for (LocalDate d : Football.dates(list)) {
            JsonArray ms = new JsonArray();
            for (Football.Match m : list) {
                if (m.date().equals(d)) {
                    ms.add(match(r, m, now));
                }
            }
            JsonObject day = new JsonObject();
            day.addProperty("MatchTime", DAY.format(d) + " " + WEEK[d.getDayOfWeek().getValue() - 1]);
            day.add("MatchList", ms);
            days.add(day);
        }
        JsonArray dateList = new JsonArray();
        dates.forEach(d -> dateList.add(DAY.format(d)));
        JsonObject data = new JsonObject();
        data.add("MatchDateList", dateList);
        data.add("DayMatches", days);
        JsonObject o = Action.ok();
        o.addProperty("Stamp", STAMP.format(now));
        o.add("Data", data);
        return o;
    }

    /** One NewLiveScoresBean.MatchList (key spellings as the bean has them). */
    static JsonObject match(Req r, Football.Match m, LocalDateTime now) {
        Football.Snap s = m.at(now);
        JsonObject o = new JsonObject();
        o.addProperty("UniTouId", m.t.id);
        o.addProperty("UniTouName", m.t.name);
        o.addProperty("IsCurrentRound", m.f.round == Football.get().currentRound(m.t, now));
        o.addProperty("MatchId", m.f.id);
        o.addProperty("HomeTeamId", m.home.id);
        o.addProperty("HomeTeamName", m.home.name);
        o.addProperty("AwatTeamId", m.away.id);
        o.addProperty("AwayTeamName", m.away.name);
        o.addProperty("MatchTime", TIME.format(m.kickoff));
        o.addProperty("MatchScore", s.score());
        o.addProperty("MatchInProgress", s.phase.progress);
        o.addProperty("MatchStatus", s.status());
        o.addProperty("HalfScore", s.halfScore());
        o.addProperty("HomeRedCards", s.redHome);
        o.addProperty("AwayRedCards", s.redAway);
        o.addProperty("IsLiveText", m.f.live ? 1 : 0);
        o.addProperty("IsHotMatch", m.f.hot ? 1 : 0);
        o.addProperty("Url", "");
        o.addProperty("Ignore", ignores(r).contains(m.f.id) ? 1 : 0);
        o.addProperty("Attention", follows(r).contains(m.f.id) ? 1 : 0);
        return o;
    }

    /**
     * 182 type=jc: the JcOddsBean answer, Data {Issue, IssueList (the days with 竞彩 matches, and today),
     * JcMatches}; a 竞彩 issue here is the day its matches kick off.
     */
    static JsonObject issue(Req r, LocalDate day) {
        Football fb = Football.get();
        LocalDateTime now = Football.now();
        List<Football.Match> jc = fb.matches(m -> m.f.jc > 0);
        TreeSet<LocalDate> issues = Football.dates(jc);
        issues.add(now.toLocalDate());
        JsonArray list = new JsonArray();
        issues.forEach(d -> list.add(DAY.format(d)));
        JsonArray ms = new JsonArray();
        for (Football.Match m : jc) {
            if (m.date().equals(day)) {
                ms.add(jcMatch(r, m, now));
            }
        }
        JsonObject data = new JsonObject();
        data.addProperty("Issue", DAY.format(day));
        data.add("IssueList", list);
        data.add("JcMatches", ms);
        JsonObject o = Action.ok();
        o.addProperty("Stamp", STAMP.format(now));
        o.add("Data", data);
        return o;
    }

    /** One JcOddsBean.DataList. */
    static JsonObject jcMatch(Req r, Football.Match m, LocalDateTime now) {
        Football.Snap s = m.at(now);
        String week = WEEK[m.date().getDayOfWeek().getValue() - 1];
        JsonObject o = new JsonObject();
        o.addProperty("Issue", DAY.format(m.date()));
        o.addProperty("Num", "周" + week.substring(2) + String.format("%03d", m.f.jc));
        o.addProperty("MatchId", m.f.id);
        o.addProperty("HomeTeamId", m.home.id);
        o.addProperty("HomeTeamName", m.home.name);
        o.addProperty("AwatTeamId", m.away.id);
        o.addProperty("AwayTeamName", m.away.name);
        o.addProperty("UniTouId", m.t.id);
        o.addProperty("UniTouName", m.t.name);
        o.addProperty("MatchScore", s.score());
        o.addProperty("HalfScore", s.halfScore());
        o.addProperty("HomeRedCards", s.redHome);
        o.addProperty("AwayRedCards", s.redAway);
        o.addProperty("MatchInProgress", s.phase.progress);
        o.addProperty("MatchStatus", s.status());
        o.addProperty("MatchTime", TIME.format(m.kickoff));
        o.addProperty("Attention", follows(r).contains(m.f.id) ? 1 : 0);
        o.addProperty("IsLiveText", m.f.live ? 1 : 0);
        o.addProperty("IsHotMatch", m.f.hot ? 1 : 0);
        o.addProperty("IsLiveMatch", s.phase == Football.Phase.ENDED ? 0 : 1);
        o.add("JcOdds", jcOdds(m));
        o.add("Events", new JsonArray());
        return o;
    }

    /** JcOddsInfo: the last 竞彩 odds with their move since the first (1 up, -1 down, 0 none); all 0 when not open. */
    static JsonObject jcOdds(Football.Match m) {
        float[] j = m.f.jcodds;
        JsonObject o = new JsonObject();
        o.addProperty("Handicap", 0);
        String[] names = {"Win", "Draw", "Loss"};
        for (int i = 0; i < 3; i++) {
            o.addProperty(names[i], j == null ? 0f : j[i + 3]);
            o.addProperty("Change" + names[i], j == null ? 0 : (int) Math.signum(j[i + 3] - j[i]));
        }
        o.addProperty("UpdateTime", j == null ? "" : TIME.format(m.kickoff.minusHours(2)));
        return o;
    }

    /**
     * live: the changes (LiveScoresDifferentiationBean) of the type's matches since pts, a Stamp of this
     * answer; a match changed when its score, phase, minute, half score or red cards differ, and its goals
     * since then come as Events (EventType 3). Without pts: the state of today's matches, no events.
     */
    static JsonObject live(Req r) {
        Predicate<Football.Match> which = ofType(r, r.field("type"));
        if (which == null) {
            return Action.fail(1, "不支持的类型: " + r.field("type"));
        }
        LocalDateTime now = Football.now();
        LocalDateTime since = null;
        try {
            since = LocalDateTime.parse(r.field("pts"), STAMP);
        } catch (DateTimeParseException none) {
            // no or unreadable pts: start from today's state
        }
        JsonArray data = new JsonArray();
        for (Football.Match m : Football.get().matches(which)) {
            Football.Snap s = m.at(now);
            if (since == null) {
                if (m.date().equals(now.toLocalDate())) {
                    data.add(diff(m, s, new JsonArray()));
                }
                continue;
            }
            Football.Snap was = m.at(since);
            if (s.phase != was.phase || s.minute != was.minute || !s.score().equals(was.score())
                    || !s.halfScore().equals(was.halfScore()) || s.redHome != was.redHome || s.redAway != was.redAway) {
                JsonArray events = new JsonArray();
                for (Football.Goal g : m.f.goals) {
                    if (s.phase != Football.Phase.PENDING && g.min > was.minute && g.min <= s.minute) {
                        events.add(goal(m, g));
                    }
                }
                data.add(diff(m, s, events));
            }
        }
        JsonObject o = Action.ok();
        o.addProperty("Stamp", STAMP.format(now));
        o.add("Data", data);
        return o;
    }

    /** One LiveScoresDifferentiationBean.DataList (MatchInProgess spelled as that bean has it). */
    static JsonObject diff(Football.Match m, Football.Snap s, JsonArray events) {
        JsonObject o = new JsonObject();
        o.addProperty("MatchId", m.f.id);
        o.addProperty("HomeTeamId", m.home.id);
        o.addProperty("AwayTeamId", m.away.id);
        o.addProperty("MatchTime", TIME.format(m.kickoff));
        o.addProperty("StatusCode", s.phase.code);
        o.addProperty("MatchStatus", s.status());
        o.addProperty("MatchInProgess", s.phase.progress);
        o.addProperty("MatchScore", s.score());
        o.addProperty("HalfScore", s.halfScore());
        o.addProperty("HomeRedCards", s.redHome);
        o.addProperty("AwayRedCards", s.redAway);
        o.add("Events", events);
        if (m.f.jc > 0) {
            o.add("JcOdds", jcOdds(m));
            o.addProperty("JcMatchScore", s.score());
            o.addProperty("JcHalfScore", s.halfScore());
        }
        return o;
    }

    /** A goal as an EventInfo. */
    static JsonObject goal(Football.Match m, Football.Goal g) {
        boolean home = g.side.equals("home");
        Football.Player p = Football.get().players.get(g.player);
        JsonObject o = new JsonObject();
        o.addProperty("EventId", m.f.id * 100 + m.f.goals.indexOf(g) + 1);
        o.addProperty("EventType", 3);
        o.addProperty("HomeOrAway", home ? 1 : 2);
        o.addProperty("TeamName", (home ? m.home : m.away).name);
        o.addProperty("PlayerName", p == null ? "" : p.name);
        o.addProperty("Time", String.valueOf(g.min));
        return o;
    }

    /** The match of params matchid, or null. */
    private static Football.Match byId(Req r) {
        int id = r.num("matchid", 0);
        return Football.get().matches.stream().filter(m -> m.f.id == id).findFirst().orElse(null);
    }

    /** POST 119: {"matchid", "type": 1 follow / 0 unfollow}, for the user or, logged out, the device. */
    static JsonObject follow(Req r) {
        Football.Match m = byId(r);
        int type = r.num("type", -1);
        if (m == null || (type != 0 && type != 1)) {
            return Action.fail(1, "参数有误");
        }
        if (type == 1) {
            follows(r).add(m.f.id);
            return done("关注成功");
        }
        follows(r).remove(m.f.id);
        return done("已取消关注");
    }

    /** POST 114: {"matchid", "matchtime", "type": 1 stop / 0 allow this match's messages}. */
    static JsonObject ignore(Req r) {
        Football.Match m = byId(r);
        int type = r.num("type", -1);
        if (m == null || (type != 0 && type != 1)) {
            return Action.fail(1, "参数有误");
        }
        if (type == 1) {
            ignores(r).add(m.f.id);
            return done("已设置不接受本场消息");
        }
        ignores(r).remove(m.f.id);
        return done("已设置接受本场消息");
    }

    /** A success with this Msg (the app shows it). */
    private static JsonObject done(String msg) {
        JsonObject o = Action.ok();
        o.addProperty("Msg", msg);
        return o;
    }

    /** The owner's push settings (FreeBean.Free keys); before the first 116: on for every event, quiet 22:00-08:00 off. */
    static JsonObject push(Req r) {
        return r.state.of(r.owner(), "push", () -> {
            JsonObject p = new JsonObject();
            for (String k : PUSH_FLAGS) {
                p.addProperty(k, !k.equals("istime"));
            }
            p.addProperty("starttime", "22:00");
            p.addProperty("endtime", "08:00");
            return p;
        });
    }

    /** POST 116: saves {"isopen".."istime": "true"/"false", "starttime", "endtime": "HH:mm"}; answers Data as 117. */
    static JsonObject savePush(Req r) {
        try {
            LocalTime.parse(r.str("starttime"));
            LocalTime.parse(r.str("endtime"));
        } catch (DateTimeParseException e) {
            return Action.fail(1, "免打扰时间有误");
        }
        JsonObject p = push(r);
        for (String k : PUSH_FLAGS) {
            p.addProperty(k, Boolean.parseBoolean(r.str(k)));
        }
        p.addProperty("starttime", r.str("starttime"));
        p.addProperty("endtime", r.str("endtime"));
        return loadPush(r);
    }

    /** POST 117: Data = the owner's push settings. */
    static JsonObject loadPush(Req r) {
        JsonObject o = Action.ok();
        o.add("Data", push(r).deepCopy());
        return o;
    }
}
