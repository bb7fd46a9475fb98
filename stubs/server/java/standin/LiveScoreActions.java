// Stand-in for the app's backend: live-score actions (GET 182).
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

final class LiveScoreActions {

    static final DateTimeFormatter DAY = DateTimeFormatter.ofPattern("yyyy-MM-dd");
    static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm");
    private static final String[] WEEK = {"星期一", "星期二", "星期三", "星期四", "星期五", "星期六", "星期日"};

    static void register(StandInServer s) {
        Football.get(); // loaded now, so "now-75" kick-offs count from the server's start
        s.get("182", LiveScoreActions::matches);
    }

    /** Match ids the owner follows (Attention). */
    static Set<Integer> follows(Req r) {
        return r.state.of(r.owner(), "follows", HashSet::new);
    }

    /** Match ids the owner stopped messages for (Ignore). */
    static Set<Integer> ignores(Req r) {
        return r.state.of(r.owner(), "ignores", HashSet::new);
    }

    /** 182: type=hot, the hot matches of every day; date=yyyy-MM-dd, all matches of that day. */
    static JsonObject matches(Req r) {
        Football fb = Football.get();
        String type = r.field("type");
        if (type.equals("hot")) {
            List<Football.Match> hot = fb.matches(Football.Match::hot);
            return dayMatches(r, hot, Football.dates(hot));
        }
        if (type.isEmpty() && !r.field("date").isEmpty()) {
            try {
                return dayMatches(r, fb.on(LocalDate.parse(r.field("date"), DAY)), Football.dates(fb.matches));
            } catch (DateTimeParseException e) {
                return Action.fail(1, "日期有误: " + r.field("date"));
            }
        }
        return Action.fail(1, "不支持的类型: " + type);
    }

    /** The NewLiveScoresBean answer: Data {MatchDateList, DayMatches [{MatchTime "yyyy-MM-dd 星期X", MatchList}]}. */
    static JsonObject dayMatches(Req r, List<Football.Match> list, Collection<LocalDate> dates) {
        LocalDateTime now = LocalDateTime.now();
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
}
