// Stand-in for the app's backend: the football seed data, and each match's state worked out from the clock.
package standin;

import com.google.gson.reflect.TypeToken;

import java.time.Duration;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;
import java.util.function.Predicate;
import java.util.stream.Collectors;

final class Football {

    static final class Nation { int id; String name; }

    /** type "league" or "cup"; hot: its matches are in the 重要 list. */
    static final class Tournament { int id; String name; int nation; String type; String colour; int sort; boolean hot; }

    static final class Team { int id; String name; int tournament; }

    static final class Player { int id; String name; int team; }

    static final class Bookmaker { int id; String name; }

    /** side "home" or "away"; assist 0 = none. */
    static final class Goal { int min; String side; int player; int assist; }

    static final class Card { int min; String side; int player; }

    /**
     * day: offset from today; time "HH:mm", or "now-75" / "now+90" (minutes from the server's start);
     * jc: 竞彩 number of the day's issue (0 = not a 竞彩 match); hot: a hot match; live: text live;
     * odds: bookmaker name -> [first win, draw, loss, last win, draw, loss] (for "亚" draw is the handicap);
     * jcodds: the 竞彩 win/draw/loss odds, [first win, draw, loss, last win, draw, loss] (absent: not open yet).
     */
    static final class Fixture {
        int id, tournament, home, away, day, round, jc;
        String time;
        boolean hot, live;
        List<Goal> goals = new ArrayList<>();
        List<Card> reds = new ArrayList<>();
        Map<String, float[]> odds = new HashMap<>();
        float[] jcodds;
    }

    /**
     * The phases of a match and the codes the app reads, in one place: MatchInProgress (0 not started,
     * 1 running, 2 ended), StatusCode, and the MatchStatus text (digits = the running minute).
     */
    enum Phase {
        PENDING(0, 0, "未开始"), FIRST_HALF(1, 1, null), HALF_TIME(1, 2, "中场"), SECOND_HALF(1, 3, null), ENDED(2, 4, "完场");

        final int progress;
        final int code;
        private final String text;

        Phase(int progress, int code, String text) {
            this.progress = progress;
            this.code = code;
            this.text = text;
        }

        String status(int minute) {
            return text != null ? text : String.valueOf(minute);
        }
    }

    static final int HALF = 45, BREAK = 15;

    /** A match at one moment. */
    static final class Snap {
        Phase phase;
        int minute, home, away, halfHome, halfAway, redHome, redAway;

        /** "h:a", or "" before kick-off. */
        String score() {
            return phase == Phase.PENDING ? "" : home + ":" + away;
        }

        /** "h:a" once the first half is over, else "". */
        String halfScore() {
            return phase.ordinal() >= Phase.HALF_TIME.ordinal() ? halfHome + ":" + halfAway : "";
        }

        String status() {
            return phase.status(minute);
        }
    }

    final class Match {
        final Fixture f;
        final Tournament t;
        final Team home, away;
        final LocalDateTime kickoff;

        Match(Fixture f, LocalDateTime start) {
            this.f = f;
            t = tournaments.get(f.tournament);
            home = teams.get(f.home);
            away = teams.get(f.away);
            kickoff = f.time.startsWith("now")
                    ? start.plusMinutes(Integer.parseInt(f.time.substring(3)))
                    : start.toLocalDate().plusDays(f.day).atTime(LocalTime.parse(f.time));
        }

        LocalDate date() {
            return kickoff.toLocalDate();
        }

        boolean hot() {
            return f.hot || t.hot;
        }

        Snap at(LocalDateTime now) {
            Snap s = new Snap();
            long m = Duration.between(kickoff, now).toMinutes();
            if (now.isBefore(kickoff)) {
                s.phase = Phase.PENDING;
                return s;
            } else if (m < HALF) {
                s.phase = Phase.FIRST_HALF;
                s.minute = (int) m + 1;
            } else if (m < HALF + BREAK) {
                s.phase = Phase.HALF_TIME;
                s.minute = HALF;
            } else if (m < 2 * HALF + BREAK) {
                s.phase = Phase.SECOND_HALF;
                s.minute = (int) m - BREAK + 1;
            } else {
                s.phase = Phase.ENDED;
                s.minute = 2 * HALF;
            }
            for (Goal g : f.goals) {
                if (g.min <= s.minute) {
                    if (g.side.equals("home")) { s.home++; } else { s.away++; }
                    if (g.min <= HALF) {
                        if (g.side.equals("home")) { s.halfHome++; } else { s.halfAway++; }
                    }
                }
            }
            for (Card c : f.reds) {
                if (c.min <= s.minute) {
                    if (c.side.equals("home")) { s.redHome++; } else { s.redAway++; }
                }
            }
            return s;
        }

        /** The goals scored by that moment. */
        List<Goal> goalsBy(LocalDateTime now) {
            Snap s = at(now);
            return f.goals.stream().filter(g -> s.phase != Phase.PENDING && g.min <= s.minute).collect(Collectors.toList());
        }
    }

    /** JVM-wide test hook: minutes by which the server's clock runs ahead of the machine's (see now()). */
    static final String CLOCK_PROPERTY = "standin.clock";

    /** The server's clock: the machine's, moved on by CLOCK_PROPERTY minutes when a test sets it. */
    static LocalDateTime now() {
        return LocalDateTime.now().plusMinutes(Long.getLong(CLOCK_PROPERTY, 0));
    }

    private static Football instance;

    final List<Nation> nations;
    final Map<Integer, Tournament> tournaments = new HashMap<>();
    final Map<Integer, Team> teams = new HashMap<>();
    final Map<Integer, Player> players = new HashMap<>();
    final List<Bookmaker> bookmakers;
    /** Every match, by kick-off, then tournament order. */
    final List<Match> matches = new ArrayList<>();

    /** JVM-wide: the start that "now" fixtures count from, so every class loader's copy agrees with the server's. */
    static final String START_PROPERTY = "standin.start";

    /** The data, loaded the first time (at the server's start); "now" fixtures count from that moment. */
    static synchronized Football get() {
        if (instance == null) {
            String start = System.getProperty(START_PROPERTY);
            LocalDateTime at = start == null ? LocalDateTime.now().truncatedTo(ChronoUnit.MINUTES) : LocalDateTime.parse(start);
            System.setProperty(START_PROPERTY, at.toString());
            instance = new Football(at);
        }
        return instance;
    }

    private Football(LocalDateTime start) {
        nations = StandInServer.load("nations.json", new TypeToken<List<Nation>>() { }.getType());
        bookmakers = StandInServer.load("bookmakers.json", new TypeToken<List<Bookmaker>>() { }.getType());
        List<Tournament> ts = StandInServer.load("tournaments.json", new TypeToken<List<Tournament>>() { }.getType());
        ts.forEach(t -> tournaments.put(t.id, t));
        List<Team> tm = StandInServer.load("teams.json", new TypeToken<List<Team>>() { }.getType());
        tm.forEach(t -> teams.put(t.id, t));
        List<Player> ps = StandInServer.load("players.json", new TypeToken<List<Player>>() { }.getType());
        ps.forEach(p -> players.put(p.id, p));
        List<Fixture> fs = StandInServer.load("fixtures.json", new TypeToken<List<Fixture>>() { }.getType());
        fs.forEach(f -> matches.add(new Match(f, start)));
        matches.sort(Comparator.<Match, LocalDateTime>comparing(m -> m.kickoff).thenComparingInt(m -> m.t.sort));
    }

    List<Match> matches(Predicate<Match> which) {
        return matches.stream().filter(which).collect(Collectors.toList());
    }

    /** The matches of one day. */
    List<Match> on(LocalDate day) {
        return matches(m -> m.date().equals(day));
    }

    /** The days that have matches among these, in order. */
    static TreeSet<LocalDate> dates(List<Match> some) {
        return some.stream().map(Match::date).collect(Collectors.toCollection(TreeSet::new));
    }

    /** The tournament's current round: that of its first match not ended, else its last round. */
    int currentRound(Tournament t, LocalDateTime now) {
        int last = 0;
        for (Match m : matches) {
            if (m.t == t) {
                if (m.at(now).phase != Phase.ENDED) {
                    return m.f.round;
                }
                last = m.f.round;
            }
        }
        return last;
    }
}
