// Stand-in for the app's backend: the older main screen's actions (GET matches, todaymatch, odds, todayodds,
// tournament, integral, match, goals, assists), worked out from the seed fixtures, goals, odds and the clock.
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.stream.Collectors;

final class OldActions {

    /** Cup rounds up to this one are group-stage match days; later rounds are knockout rounds. */
    static final int GROUP_ROUNDS = 6;
    private static final String GROUP = "A组";
    private static final String[] KNOCKOUT = {"1/8决赛", "1/4决赛", "半决赛", "决赛"};
    /** The average line of the 1X2 bookmakers, which the odds screens know by this name. */
    private static final String AVERAGE = "欧";
    private static final String HANDICAP = "亚";

    static void register(StandInServer s) {
        s.get("matches", OldActions::matches);
        s.get("todaymatch", LiveScoreActions::live); // today's changes since pts: the live diffs of every match
        s.get("odds", OldActions::odds);
        s.get("todayodds", OldActions::todayOdds);
        s.get("tournament", OldActions::tournaments);
        s.get("integral", OldActions::integral);
        s.get("match", OldActions::fixtures);
        s.get("goals", OldActions::goals);
        s.get("assists", OldActions::assists);
    }

    /** matches date=D (LiveScoresBean): that day's matches by tournament, and every day that has matches. */
    static JsonObject matches(Req r) {
        Football fb = Football.get();
        LocalDate day;
        try {
            day = LocalDate.parse(r.field("date"), LiveScoreActions.DAY);
        } catch (DateTimeParseException e) {
            return Action.fail(1, "日期有误: " + r.field("date"));
        }
        LocalDateTime now = Football.now();
        List<Football.Match> list = fb.on(day);
        JsonArray days = new JsonArray();
        if (!list.isEmpty()) {
            JsonArray ts = new JsonArray();
            for (Football.Tournament t : inOrder(fb)) {
                JsonArray ms = new JsonArray();
                for (Football.Match m : list) {
                    if (m.t == t) {
                        ms.add(oldMatch(m, now));
                    }
                }
                if (ms.size() > 0) {
                    JsonObject o = new JsonObject();
                    o.addProperty("UniqueTournamentId", t.id);
                    o.addProperty("UniqueTournamentName", t.name);
                    o.add("MatchList", ms);
                    ts.add(o);
                }
            }
            JsonObject d = new JsonObject();
            d.addProperty("MatchDate", LiveScoreActions.DAY.format(day));
            d.add("TournamentList", ts);
            days.add(d);
        }
        JsonArray dates = new JsonArray();
        Football.dates(fb.matches).forEach(d -> dates.add(LiveScoreActions.DAY.format(d)));
        JsonObject data = new JsonObject();
        data.add("DayMatches", days);
        data.add("MatchDateList", dates);
        JsonObject o = Action.ok();
        o.add("Data", data);
        return o;
    }

    /** One LiveScoresBean.MatchList (key spellings as the bean has them). */
    private static JsonObject oldMatch(Football.Match m, LocalDateTime now) {
        JsonObject o = new JsonObject();
        o.addProperty("UniqueTournamentName", m.t.name);
        o.addProperty("RoundNo", m.f.round);
        o.addProperty("MatchId", m.f.id);
        o.addProperty("HomeTeamId", m.home.id);
        o.addProperty("HomeTeamName", m.home.name);
        o.addProperty("AwatTeamId", m.away.id);
        o.addProperty("AwayTeamName", m.away.name);
        o.addProperty("MatchTime", LiveScoreActions.TIME.format(m.kickoff));
        o.addProperty("IsCurrentRound", m.f.round == Football.get().currentRound(m.t, now));
        state(o, m.at(now));
        return o;
    }

    private static void state(JsonObject o, Football.Snap s) {
        o.addProperty("MatchScore", s.score());
        o.addProperty("StatusCode", s.phase.code);
        o.addProperty("MatchStatus", s.status());
        o.addProperty("MatchInProgess", s.phase.progress);
    }

    /** odds date=D (MatchOddsInfoBean): that day's matches with each bookmaker's first and last odds. */
    static JsonObject odds(Req r) {
        LocalDate day;
        try {
            day = LocalDate.parse(r.field("date"), LiveScoreActions.DAY);
        } catch (DateTimeParseException e) {
            return Action.fail(1, "日期有误: " + r.field("date"));
        }
        return oddsList(day, false);
    }

    /** todayodds (TodayMatchOddsInfoBean): today's matches with odds, plus IsJc and IsMatchEnd. */
    static JsonObject todayOdds(Req r) {
        return oddsList(Football.now().toLocalDate(), true);
    }

    private static JsonObject oddsList(LocalDate day, boolean today) {
        LocalDateTime now = Football.now();
        JsonArray data = new JsonArray();
        for (Football.Match m : Football.get().on(day)) {
            if (m.f.odds.isEmpty()) {
                continue;
            }
            Football.Snap s = m.at(now);
            JsonObject o = new JsonObject();
            o.addProperty("UniqueTournamentId", m.t.id);
            o.addProperty("UniqueTournamentName", m.t.name);
            o.addProperty("MatchID", m.f.id);
            o.addProperty("MatchTime", LiveScoreActions.TIME.format(m.kickoff));
            o.addProperty("MatchStatus", s.status());
            o.addProperty("HomeTeamId", m.home.id);
            o.addProperty("HomeTeamName", m.home.name);
            o.addProperty("AwayTeamId", m.away.id);
            o.addProperty("AwayTeamName", m.away.name);
            o.addProperty("MatchScore", s.score());
            if (today) {
                o.addProperty("IsJc", m.f.jc != 0);
                o.addProperty("IsMatchEnd", s.phase == Football.Phase.ENDED);
            }
            o.add("Odds", lines(m));
            data.add(o);
        }
        JsonObject o = Action.ok();
        o.add("Data", data);
        return o;
    }

    /** The match's lines in bookmaker order, then the 欧 line: the average of the 1X2 bookmakers (not 亚). */
    private static JsonArray lines(Football.Match m) {
        JsonArray lines = new JsonArray();
        float[] sum = new float[6];
        int n = 0;
        for (Football.Bookmaker b : Football.get().bookmakers) {
            float[] v = m.f.odds.get(b.name);
            if (v != null) {
                lines.add(line(b.id, b.name, v));
                if (!b.name.equals(HANDICAP)) {
                    for (int i = 0; i < 6; i++) {
                        sum[i] += v[i];
                    }
                    n++;
                }
            }
        }
        if (n > 0) {
            for (int i = 0; i < 6; i++) {
                sum[i] = Math.round(sum[i] * 100 / n) / 100f;
            }
            lines.add(line(0, AVERAGE, sum));
        }
        return lines;
    }

    /** v = first win, draw, loss, last win, draw, loss; a change is 1 up, -1 down, 0 none. */
    private static JsonObject line(int id, String name, float[] v) {
        JsonObject o = new JsonObject();
        o.addProperty("BookMarkerId", id);
        o.addProperty("BookMarkerName", name);
        String[] keys = {"Win", "Draw", "Loss"};
        for (int i = 0; i < 3; i++) {
            o.addProperty("First" + keys[i], v[i]);
            o.addProperty("Last" + keys[i], v[i + 3]);
            o.addProperty("LastChange" + keys[i], (int) Math.signum(v[i + 3] - v[i]));
        }
        return o;
    }

    /** tournament (TournamentInfoBean): every tournament in its sort order. */
    static JsonObject tournaments(Req r) {
        JsonArray data = new JsonArray();
        for (Football.Tournament t : inOrder(Football.get())) {
            JsonObject o = new JsonObject();
            o.addProperty("UniqueTournamentId", t.id);
            o.addProperty("UniqueTournamentName", t.name);
            o.addProperty("SortOrder", t.sort);
            data.add(o);
        }
        JsonObject o = Action.ok();
        o.add("Data", data);
        return o;
    }

    private static List<Football.Tournament> inOrder(Football fb) {
        return fb.tournaments.values().stream().sorted(Comparator.comparingInt((Football.Tournament t) -> t.sort))
                .collect(Collectors.toList());
    }

    private static Football.Tournament tournament(Req r) {
        try {
            return Football.get().tournaments.get(Integer.parseInt(r.field("uniquetuid")));
        } catch (NumberFormatException e) {
            return null;
        }
    }

    private static boolean cup(Football.Tournament t) {
        return t.type.equals("cup");
    }

    /** A cup round's name: the group for group-stage match days, then 1/8决赛, 1/4决赛, 半决赛, 决赛. */
    private static String cupRound(int round) {
        return round <= GROUP_ROUNDS ? GROUP : KNOCKOUT[Math.min(round - GROUP_ROUNDS, KNOCKOUT.length) - 1];
    }

    /** The tournament's matches by round name (cup) or round number (league), rounds in order. */
    private static Map<String, List<Football.Match>> rounds(Football.Tournament t) {
        Map<String, List<Football.Match>> rounds = new LinkedHashMap<>();
        Football.get().matches.stream().filter(m -> m.t == t).sorted(Comparator.comparingInt(m -> m.f.round))
                .forEach(m -> rounds.computeIfAbsent(cup(t) ? cupRound(m.f.round) : String.valueOf(m.f.round),
                        k -> new ArrayList<>()).add(m));
        return rounds;
    }

    /**
     * integral uniquetuid=T (IntegralInfoBean): a league's table, or a cup's group tables and knockout rounds,
     * from the matches ended by now; zones: the top (a cup group's top two) go on, the bottom goes down / out.
     */
    static JsonObject integral(Req r) {
        Football.Tournament t = tournament(r);
        if (t == null) {
            return Action.fail(1, "没有该赛事");
        }
        LocalDateTime now = Football.now();
        JsonArray total = new JsonArray();
        JsonArray cups = new JsonArray();
        if (!cup(t)) {
            Set<Integer> teams = Football.get().teams.values().stream().filter(tm -> tm.tournament == t.id)
                    .map(tm -> tm.id).collect(Collectors.toCollection(LinkedHashSet::new));
            total = table(t, teams, now, 1);
        } else {
            for (Map.Entry<String, List<Football.Match>> round : rounds(t).entrySet()) {
                JsonObject c = new JsonObject();
                c.addProperty("CupRoundName", round.getKey());
                boolean group = round.getKey().equals(GROUP);
                c.addProperty("IsCupGroupStage", group);
                Set<Integer> teams = new LinkedHashSet<>();
                round.getValue().forEach(m -> {
                    teams.add(m.home.id);
                    teams.add(m.away.id);
                });
                c.add("TotalIntegrals", group ? table(t, teams, now, 2) : new JsonArray());
                c.add("QualifierMatches", new JsonArray());
                JsonArray ko = new JsonArray();
                if (!group) {
                    round.getValue().forEach(m -> ko.add(fixture(m, now)));
                }
                c.add("KnockoutMatches", ko);
                cups.add(c);
            }
        }
        JsonObject data = new JsonObject();
        data.addProperty("UniqueTournamentId", t.id);
        data.addProperty("UniqueTournamentName", t.name);
        data.addProperty("LeagueOrCup", cup(t) ? 2 : 1);
        data.add("TotalIntegrals", total);
        data.add("CupIntegrals", cups);
        JsonObject o = Action.ok();
        o.add("Data", data);
        return o;
    }

    /** The teams' table from the tournament's ended matches: 3 points a win, 1 a draw; ties by goal difference, goals. */
    private static JsonArray table(Football.Tournament t, Set<Integer> teams, LocalDateTime now, int goOn) {
        Map<Integer, int[]> rows = new LinkedHashMap<>(); // played, won, drawn, lost, for, against
        teams.forEach(id -> rows.put(id, new int[6]));
        for (Football.Match m : Football.get().matches) {
            Football.Snap s = m.at(now);
            if (m.t == t && s.phase == Football.Phase.ENDED && rows.containsKey(m.home.id) && rows.containsKey(m.away.id)) {
                add(rows.get(m.home.id), s.home, s.away);
                add(rows.get(m.away.id), s.away, s.home);
            }
        }
        List<Integer> order = new ArrayList<>(rows.keySet());
        order.sort(Comparator.<Integer>comparingInt(id -> -points(rows.get(id)))
                .thenComparingInt(id -> rows.get(id)[5] - rows.get(id)[4])
                .thenComparingInt(id -> -rows.get(id)[4]));
        JsonArray table = new JsonArray();
        for (int i = 0; i < order.size(); i++) {
            int[] row = rows.get(order.get(i));
            JsonObject o = new JsonObject();
            o.addProperty("TeamId", order.get(i));
            o.addProperty("TeamName", Football.get().teams.get(order.get(i)).name);
            o.addProperty("PositionTotal", i + 1);
            o.addProperty("MatchesTotal", row[0]);
            o.addProperty("WinTotal", row[1]);
            o.addProperty("DrawTotal", row[2]);
            o.addProperty("LossTotal", row[3]);
            o.addProperty("PointsTotal", points(row));
            if (i < goOn) {
                zone(o, 1, cup(t) ? "出线" : "洲际赛事", "#2e8b57");
            } else if (i == order.size() - 1) {
                zone(o, -1, cup(t) ? "淘汰" : "降级", "#c0392b");
            } else {
                zone(o, 0, null, null);
            }
            table.add(o);
        }
        return table;
    }

    private static void add(int[] row, int scored, int conceded) {
        row[0]++;
        row[scored > conceded ? 1 : scored == conceded ? 2 : 3]++;
        row[4] += scored;
        row[5] += conceded;
    }

    private static int points(int[] row) {
        return 3 * row[1] + row[2];
    }

    private static void zone(JsonObject o, int type, String name, String colour) {
        o.addProperty("PromotionType", type);
        o.addProperty("PromotionName", name);
        o.addProperty("ColorCode", colour);
    }

    /** One IntegralInfoBean / TournamentMatchInfoBean MatchInfo. */
    private static JsonObject fixture(Football.Match m, LocalDateTime now) {
        JsonObject o = new JsonObject();
        o.addProperty("CupRoundNo", m.f.round);
        o.addProperty("MatchId", m.f.id);
        o.addProperty("MatchScore", m.at(now).score());
        o.addProperty("MatchTime", LiveScoreActions.TIME.format(m.kickoff));
        o.addProperty("HomeTeamId", m.home.id);
        o.addProperty("HomeTeamName", m.home.name);
        o.addProperty("AwayTeamId", m.away.id);
        o.addProperty("AwayTeamName", m.away.name);
        return o;
    }

    /** match uniquetuid=T (TournamentMatchInfoBean): the rounds and their fixtures, the current round flagged. */
    static JsonObject fixtures(Req r) {
        Football.Tournament t = tournament(r);
        if (t == null) {
            return Action.fail(1, "没有该赛事");
        }
        LocalDateTime now = Football.now();
        int current = Football.get().currentRound(t, now);
        JsonArray rounds = new JsonArray();
        for (Map.Entry<String, List<Football.Match>> round : rounds(t).entrySet()) {
            JsonObject o = new JsonObject();
            if (cup(t)) {
                o.addProperty("CupRoundName", round.getKey());
            } else {
                o.addProperty("RoundNo", Integer.parseInt(round.getKey()));
            }
            o.addProperty("IsCurrentRound", round.getValue().stream().anyMatch(m -> m.f.round == current));
            JsonArray ms = new JsonArray();
            round.getValue().forEach(m -> ms.add(fixture(m, now)));
            o.add("RoundMatches", ms);
            rounds.add(o);
        }
        JsonObject data = new JsonObject();
        data.addProperty("UniqueTournamentId", t.id);
        data.addProperty("UniqueTournamentName", t.name);
        data.addProperty("LeagueOrCup", cup(t) ? 2 : 1);
        data.add("LeagueMatches", cup(t) ? new JsonArray() : rounds);
        data.add("CupMatches", cup(t) ? rounds : new JsonArray());
        JsonObject o = Action.ok();
        o.add("Data", data);
        return o;
    }

    /** goals uniquetuid=T (PlayerGoalsInfoBean): the tournament's scorers so far, most goals first. */
    static JsonObject goals(Req r) {
        Football.Tournament t = tournament(r);
        if (t == null) {
            return Action.fail(1, "没有该赛事");
        }
        JsonArray data = new JsonArray();
        for (Map.Entry<Integer, Integer> e : ranking(t, false).entrySet()) {
            JsonObject o = player(e.getKey());
            o.addProperty("GoalsTotal", e.getValue());
            data.add(o);
        }
        JsonObject o = Action.ok();
        o.add("Data", data);
        return o;
    }

    /** assists uniquetuid=T (AssistsInfoBean): the assist makers so far, most first; equal counts share a rank. */
    static JsonObject assists(Req r) {
        Football.Tournament t = tournament(r);
        if (t == null) {
            return Action.fail(1, "没有该赛事");
        }
        JsonArray data = new JsonArray();
        int rank = 0;
        int last = -1;
        for (Map.Entry<Integer, Integer> e : ranking(t, true).entrySet()) {
            if (e.getValue() != last) {
                rank = data.size() + 1;
                last = e.getValue();
            }
            JsonObject o = player(e.getKey());
            o.addProperty("Ranking", rank);
            o.addProperty("AssistsCount", e.getValue());
            data.add(o);
        }
        JsonObject o = Action.ok();
        o.add("Data", data);
        return o;
    }

    /** Player id -> goals (or assists) in the tournament's matches so far, most first, then by player id. */
    private static Map<Integer, Integer> ranking(Football.Tournament t, boolean assists) {
        LocalDateTime now = Football.now();
        Map<Integer, Integer> count = new TreeMap<>();
        for (Football.Match m : Football.get().matches) {
            if (m.t == t) {
                for (Football.Goal g : m.goalsBy(now)) {
                    int p = assists ? g.assist : g.player;
                    if (p != 0) {
                        count.merge(p, 1, Integer::sum);
                    }
                }
            }
        }
        Map<Integer, Integer> sorted = new LinkedHashMap<>();
        count.entrySet().stream().sorted(Map.Entry.<Integer, Integer>comparingByValue().reversed())
                .forEach(e -> sorted.put(e.getKey(), e.getValue()));
        return sorted;
    }

    private static JsonObject player(int id) {
        Football.Player p = Football.get().players.get(id);
        Football.Team team = Football.get().teams.get(p.team);
        JsonObject o = new JsonObject();
        o.addProperty("PlayerName", p.name);
        o.addProperty("TeamName", team.name);
        o.addProperty("TeamId", team.id);
        return o;
    }
}
