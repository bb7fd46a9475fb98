// Stand-in for the app's backend: customisation actions (GET nation, nteam, search; POST 118, 111, 112).
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;
import java.util.stream.Collectors;

final class CustomActions {

    /** One chosen tournament (nids/uids empty) or team (nids/uids: its nations' / tournaments' ids, "1,2"). */
    static final class Pick {
        int id;
        String name;
        String nids = "";
        String uids = "";
    }

    /** One owner's customisation as its last 111 sent it (both empty before the first). */
    static final class Custom {
        List<Pick> matches = new ArrayList<>();
        List<Pick> teams = new ArrayList<>();
    }

    /**
     * What the owner chose, for 182 type=custom / cc (LiveScoreActions): tournament ids and team ids, in the
     * order saved; both empty when nothing is saved. has(m) tells whether a match belongs to them.
     */
    static final class Saved {
        final Set<Integer> tournaments = new LinkedHashSet<>();
        final Set<Integer> teams = new LinkedHashSet<>();

        /** The match is of a chosen tournament, or one of its teams is chosen. */
        boolean has(Football.Match m) {
            return tournaments.contains(m.t.id) || teams.contains(m.home.id) || teams.contains(m.away.id);
        }
    }

    static void register(StandInServer s) {
        s.getKeepingNulls("nation", CustomActions::nations); // type=2 needs "Tournaments": null
        s.get("nteam", CustomActions::nationTeams);
        s.get("search", CustomActions::search);
        s.post("118", CustomActions::hot);
        s.post("111", CustomActions::save);
        s.post("112", CustomActions::load);
    }

    /** The asker's customisation (Req.owner(): the user when logged in, else the device). */
    static Custom custom(Req r) {
        return r.state.of(r.owner(), "custom", Custom::new);
    }

    /** The asker's chosen tournament ids and team ids (see Saved). */
    static Saved saved(Req r) {
        Saved s = new Saved();
        Custom c = custom(r);
        c.matches.forEach(p -> s.tournaments.add(p.id));
        c.teams.forEach(p -> s.teams.add(p.id));
        return s;
    }

    /**
     * GET nation: type=1, every nation with its tournaments, and HotTournaments; type=2, every nation with
     * "Tournaments": null (CTeams asks nteam for them) and HotTeams, the hot teams under their leagues.
     */
    static JsonObject nations(Req r) {
        Football fb = Football.get();
        String type = r.field("type");
        if (!type.equals("1") && !type.equals("2")) {
            return Action.fail(1, "不支持的类型: " + type);
        }
        JsonArray nations = new JsonArray();
        for (Football.Nation n : fb.nations) {
            JsonObject o = new JsonObject();
            o.addProperty("NationId", n.id);
            o.addProperty("NationName", n.name);
            if (type.equals("1")) {
                JsonArray ts = new JsonArray();
                tournaments(fb, n.id).forEach(t -> ts.add(tour(t)));
                o.add("Tournaments", ts);
            } else {
                o.add("Tournaments", JsonNull.INSTANCE);
            }
            nations.add(o);
        }
        JsonObject data = new JsonObject();
        data.add("Nations", nations);
        if (type.equals("1")) {
            JsonArray hot = new JsonArray();
            hotTournaments(fb).forEach(t -> hot.add(tour(t)));
            data.add("HotTournaments", hot);
        } else {
            JsonArray groups = new JsonArray();
            List<Football.Team> hot = hotTeams(fb);
            for (Football.Tournament t : sorted(fb.tournaments.values())) {
                List<Football.Team> of = hot.stream().filter(m -> m.tournament == t.id).collect(Collectors.toList());
                if (!of.isEmpty()) {
                    JsonObject g = tour(t);
                    g.add("Teams", teams(fb, of, hot));
                    groups.add(g);
                }
            }
            data.add("HotTeams", groups);
        }
        JsonObject o = Action.ok();
        o.add("Data", data);
        return o;
    }

    /** GET nteam&nationid: the nation's tournaments, each with the teams that play in it. */
    static JsonObject nationTeams(Req r) {
        Football fb = Football.get();
        Football.Nation n = fb.nations.stream().filter(x -> String.valueOf(x.id).equals(r.field("nationid")))
                .findFirst().orElse(null);
        if (n == null) {
            return Action.fail(1, "没有这个国家: " + r.field("nationid"));
        }
        List<Football.Team> hot = hotTeams(fb);
        JsonArray ts = new JsonArray();
        for (Football.Tournament t : tournaments(fb, n.id)) {
            JsonObject o = tour(t);
            o.add("Teams", teams(fb, playing(fb, t), hot));
            ts.add(o);
        }
        JsonObject data = new JsonObject();
        data.addProperty("NationId", n.id);
        data.addProperty("NationName", n.name);
        data.add("Tournaments", ts);
        JsonObject o = Action.ok();
        o.add("Data", data);
        return o;
    }

    /** GET search&key: the tournaments (Tours) and teams whose names contain the key. */
    static JsonObject search(Req r) {
        Football fb = Football.get();
        String key = r.field("key").trim();
        JsonArray tours = new JsonArray();
        JsonArray teams = new JsonArray();
        if (!key.isEmpty()) {
            for (Football.Tournament t : sorted(fb.tournaments.values())) {
                if (t.name.contains(key)) {
                    JsonObject o = new JsonObject();
                    o.addProperty("Id", t.id);
                    o.addProperty("Name", t.name);
                    tours.add(o);
                }
            }
            for (Football.Team t : byId(fb.teams.values())) {
                if (t.name.contains(key)) {
                    JsonObject o = new JsonObject();
                    o.addProperty("Id", t.id);
                    o.addProperty("Name", t.name);
                    o.add("ExtNation", ints(nationsOf(fb, t)));
                    o.add("ExtTour", ints(toursOf(fb, t)));
                    teams.add(o);
                }
            }
        }
        JsonObject data = new JsonObject();
        data.add("Tours", tours);
        data.add("Teams", teams);
        JsonObject o = Action.ok();
        o.add("Data", data);
        return o;
    }

    /** POST 118: the hot tournaments and hot teams for the search page (nids / uids as int arrays). */
    static JsonObject hot(Req r) {
        Football fb = Football.get();
        JsonArray matches = new JsonArray();
        for (Football.Tournament t : hotTournaments(fb)) {
            JsonObject o = new JsonObject();
            o.addProperty("id", t.id);
            o.addProperty("name", t.name);
            matches.add(o);
        }
        JsonArray teams = new JsonArray();
        for (Football.Team t : hotTeams(fb)) {
            JsonObject o = new JsonObject();
            o.addProperty("id", t.id);
            o.addProperty("name", t.name);
            o.add("nids", ints(nationsOf(fb, t)));
            o.add("uids", ints(toursOf(fb, t)));
            teams.add(o);
        }
        JsonObject data = new JsonObject();
        data.add("matchinfo", matches);
        data.add("teaminfo", teams);
        JsonObject o = Action.ok();
        o.add("Data", data);
        return o;
    }

    /** POST 111: replaces the asker's customisation with matcheInfo [{id, name}] and teamInfo [{id, name, nids, uids}]. */
    static JsonObject save(Req r) {
        List<Pick> matches = picks(r.params.get("matcheInfo"));
        List<Pick> teams = picks(r.params.get("teamInfo"));
        if (matches == null || teams == null) {
            return Action.fail(1, "定制数据有误");
        }
        Custom c = custom(r);
        c.matches = matches;
        c.teams = teams;
        return Action.ok();
    }

    /** POST 112: the asker's customisation as 111 saved it (empty lists before the first 111). */
    static JsonObject load(Req r) {
        Custom c = custom(r);
        JsonArray matches = new JsonArray();
        for (Pick p : c.matches) {
            JsonObject o = new JsonObject();
            o.addProperty("id", p.id);
            o.addProperty("name", p.name);
            matches.add(o);
        }
        JsonArray teams = new JsonArray();
        for (Pick p : c.teams) {
            JsonObject o = new JsonObject();
            o.addProperty("id", p.id);
            o.addProperty("name", p.name);
            o.addProperty("nids", p.nids);
            o.addProperty("uids", p.uids);
            teams.add(o);
        }
        JsonObject data = new JsonObject();
        data.add("matcheInfo", matches);
        data.add("teamInfo", teams);
        JsonObject o = Action.ok();
        o.add("Data", data);
        return o;
    }

    /** The picks of a 111 list; null when it is absent or not a list of {id, name, ...}. */
    private static List<Pick> picks(JsonElement e) {
        if (e == null || !e.isJsonArray()) {
            return null;
        }
        List<Pick> out = new ArrayList<>();
        for (JsonElement x : e.getAsJsonArray()) {
            try {
                JsonObject o = x.getAsJsonObject();
                Pick p = new Pick();
                p.id = o.get("id").getAsInt();
                p.name = o.has("name") ? o.get("name").getAsString() : "";
                p.nids = o.has("nids") ? o.get("nids").getAsString() : "";
                p.uids = o.has("uids") ? o.get("uids").getAsString() : "";
                out.add(p);
            } catch (RuntimeException bad) {
                return null;
            }
        }
        return out;
    }

    /** Hot tournaments (Tournament.hot), in their sort order. */
    private static List<Football.Tournament> hotTournaments(Football fb) {
        return sorted(fb.tournaments.values()).stream().filter(t -> t.hot).collect(Collectors.toList());
    }

    /** Hot teams: those that play in a hot match (Fixture.hot), by id. */
    private static List<Football.Team> hotTeams(Football fb) {
        Set<Integer> ids = new TreeSet<>();
        for (Football.Match m : fb.matches) {
            if (m.f.hot) {
                ids.add(m.home.id);
                ids.add(m.away.id);
            }
        }
        return ids.stream().map(fb.teams::get).collect(Collectors.toList());
    }

    /** A nation's tournaments, in their sort order. */
    private static List<Football.Tournament> tournaments(Football fb, int nation) {
        return sorted(fb.tournaments.values()).stream().filter(t -> t.nation == nation).collect(Collectors.toList());
    }

    /** The teams of a tournament: those of its league, and those in its fixtures (a cup's), by id. */
    private static List<Football.Team> playing(Football fb, Football.Tournament t) {
        Set<Football.Team> in = new LinkedHashSet<>();
        fb.teams.values().stream().filter(m -> m.tournament == t.id).forEach(in::add);
        for (Football.Match m : fb.matches) {
            if (m.t == t) {
                in.add(m.home);
                in.add(m.away);
            }
        }
        return byId(in);
    }

    /** A team's tournaments: its league and every tournament it has a fixture in. */
    private static Set<Integer> toursOf(Football fb, Football.Team team) {
        Set<Integer> ids = new TreeSet<>();
        ids.add(team.tournament);
        for (Football.Match m : fb.matches) {
            if (m.home == team || m.away == team) {
                ids.add(m.t.id);
            }
        }
        return ids;
    }

    /** The nations of a team's tournaments. */
    private static Set<Integer> nationsOf(Football fb, Football.Team team) {
        Set<Integer> ids = new TreeSet<>();
        toursOf(fb, team).forEach(t -> ids.add(fb.tournaments.get(t).nation));
        return ids;
    }

    /** One NationHotInfoBean.TourInfo without its Teams. */
    private static JsonObject tour(Football.Tournament t) {
        JsonObject o = new JsonObject();
        o.addProperty("UniTouId", t.id);
        o.addProperty("UniTouName", t.name);
        o.addProperty("IsHotTournament", t.hot ? 1 : 0);
        return o;
    }

    /** NationHotInfoBean.TourTeamInfo entries. */
    private static JsonArray teams(Football fb, List<Football.Team> teams, List<Football.Team> hot) {
        JsonArray out = new JsonArray();
        for (Football.Team t : teams) {
            JsonObject o = new JsonObject();
            o.addProperty("TeamId", t.id);
            o.addProperty("TeamName", t.name);
            o.addProperty("IsHotTeam", hot.contains(t) ? 1 : 0);
            o.add("ExtTour", ints(toursOf(fb, t)));
            o.add("ExtNation", ints(nationsOf(fb, t)));
            out.add(o);
        }
        return out;
    }

    private static JsonArray ints(Set<Integer> ids) {
        JsonArray a = new JsonArray();
        ids.forEach(a::add);
        return a;
    }

    private static List<Football.Tournament> sorted(Collection<Football.Tournament> ts) {
        return ts.stream().sorted(Comparator.comparingInt(t -> t.sort)).collect(Collectors.toList());
    }

    private static List<Football.Team> byId(Collection<Football.Team> ts) {
        return ts.stream().sorted(Comparator.comparingInt(t -> t.id)).collect(Collectors.toList());
    }
}
