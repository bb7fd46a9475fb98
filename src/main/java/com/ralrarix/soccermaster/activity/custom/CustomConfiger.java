/*
 * Keeps the user's selected matches and teams in memory as one process-wide instance. It stores
 * them in a private SharedPreferences file as string sets and exchanges them with the server
 * through Volley POST requests. read() rebuilds the lists from preferences, write() stores them
 * back, and end() sets a separate stored "customed" flag that read() turns into isCustomed. save()
 * uploads the current lists under action "111". load() fetches action "112", replaces the lists,
 * writes them and then notifies CustomProxy listeners.
 */
package com.ralrarix.soccermaster.activity.custom;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.android.volley.VolleyError;
import com.ralrarix.soccermaster.AppContext;
import com.ralrarix.soccermaster.bean.CommonBean;
import com.ralrarix.soccermaster.bean.CustomBean;
import com.ralrarix.soccermaster.utils.network.HttpListener;
import com.ralrarix.soccermaster.utils.network.VolleyUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CustomConfiger {

    private static final String TAG = "CustomConfiger";

    /**
     * Created eagerly; the load() callback reaches state through getSingleInstance(), so it
     * updates these same shared lists.
     */
    private static final CustomConfiger singleInstance = new CustomConfiger();

    /**
     * Name of the preferences file that getSharedPref() opens for every read and write here.
     */
    public static final String CUSTOM_CONFIG_FILE_NAME = "customConfigFile";

    /**
     * The getters return this list itself, so callers that add to it change what write() and
     * save() send.
     */
    private List<CMatches.MatchesSelectes> matcheInfoList = new ArrayList<>();

    private List<CTeams.TeamSelected> teamInfoList = new ArrayList<>();

    /**
     * Set only by read() from the stored flag and reset by clear(); end() writes the flag but
     * leaves this field unchanged until the next read().
     */
    private boolean isCustomed;

    public static CustomConfiger getSingleInstance() {
        return singleInstance;
    }

    public boolean isCustomed() {
        return isCustomed;
    }

    public List<CMatches.MatchesSelectes> getMatcheInfo() {
        return matcheInfoList;
    }

    /**
     * Replaces the reference, so later clear() or read() calls empty and refill the caller's own
     * list.
     */
    public void setMatcheInfo(List<CMatches.MatchesSelectes> matcheInfo) {
        this.matcheInfoList = matcheInfo;
    }

    public List<CTeams.TeamSelected> getTeamInfo() {
        return teamInfoList;
    }

    public void setTeamInfo(List<CTeams.TeamSelected> teamInfo) {
        this.teamInfoList = teamInfo;
    }

    /**
     * Clears first, so stored entries replace the in-memory lists rather than extending them;
     * missing keys fall back to empty sets and leave the lists empty.
     */
    public void read() {
        clear();
        SharedPreferences sp = getSharedPref();
        Set<String> matches = new HashSet<>();
        matches = sp.getStringSet("matches", matches);
        if (matches.size() > 0) {
            String[] matcheArray = matches.toArray(new String[matches.size()]);
            for (int i = 0; i < matcheArray.length; ++i) {
                // For example "12,Cup" gives id 12 and name "Cup"; a string that does not split
                // into exactly two parts is skipped, and a non-numeric id is caught and skipped as
                // well.
                String[] infoArray = matcheArray[i].split(",");
                if (infoArray.length == 2) {
                    try {
                        matcheInfoList.add(new CMatches.MatchesSelectes(Integer.parseInt(infoArray[0]), infoArray[1]));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }

        Set<String> teams = new HashSet<>();
        teams = sp.getStringSet("teams", teams);
        if (teams.size() > 0) {
            String[] teamArray = teams.toArray(new String[teams.size()]);
            for (int i = 0; i < teamArray.length; ++i) {
                // The limit keeps trailing empty fields, so a team with no nation or tournament
                // ids still splits into four parts. A bad id anywhere in it drops the whole team.
                String[] infoArray = teamArray[i].split(",", -1);
                if (infoArray.length == 4) {
                    try {
                        List<Integer> nids = new ArrayList<>();
                        // An empty field gives an empty list, matching what write() stores for a
                        // team with no ids: "7,Reds,3;5," splits into ["7","Reds","3;5",""] and
                        // yields nids [3,5] and uids [].
                        if (!TextUtils.isEmpty(infoArray[2])) {
                            String[] str_nids = infoArray[2].split(";");
                            for (int j = 0; j < str_nids.length; ++j) {
                                nids.add(Integer.parseInt(str_nids[j]));
                            }
                        }
                        List<Integer> uids = new ArrayList<>();
                        if (!TextUtils.isEmpty(infoArray[3])) {
                            String[] str_uids = infoArray[3].split(";");
                            for (int j = 0; j < str_uids.length; ++j) {
                                uids.add(Integer.parseInt(str_uids[j]));
                            }
                        }
                        teamInfoList.add(new CTeams.TeamSelected(Integer.parseInt(infoArray[0]), infoArray[1], nids, uids));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }

        // Any stored value other than "1", including a missing key, leaves isCustomed false.
        isCustomed = "1".equals(sp.getString("customed", "0"));
    }

    // Stored as "id,name" per match and "id,name,nid;nid,uid;uid" per team
    public void write() {
        SharedPreferences.Editor editor = getSharedPref().edit();

        Set<String> matcheInfo = new HashSet<>();
        for (int i = 0; i < this.matcheInfoList.size(); ++i) {
            matcheInfo.add(this.matcheInfoList.get(i).UniTouId + "," + this.matcheInfoList.get(i).UniTouName);
        }
        Set<String> teamInfo = new HashSet<>();
        for (int i = 0; i < this.teamInfoList.size(); ++i) {
            // Each id is followed by ';' and the last one is trimmed: [3,5] builds "3;5;" and
            // becomes "3;5", [4] becomes "4", and an empty list stays "".
            String nids = "";
            for (int j = 0; j < this.teamInfoList.get(i).NationId.size(); ++j) {
                nids += String.valueOf(this.teamInfoList.get(i).NationId.get(j)) + ";";
            }
            if (nids.length() > 1) {
                nids = nids.substring(0, nids.length() - 1);
            }
            String uids = "";
            for (int j = 0; j < this.teamInfoList.get(i).UniTouId.size(); ++j) {
                uids += String.valueOf(this.teamInfoList.get(i).UniTouId.get(j)) + ";";
            }
            if (uids.length() > 1) {
                uids = uids.substring(0, uids.length() - 1);
            }
            teamInfo.add(this.teamInfoList.get(i).TeamId + "," + this.teamInfoList.get(i).TeamName + "," + nids + "," + uids);
        }

        // Both sets replace the stored ones whole; the customed flag is left as it is.
        editor.putStringSet("matches", matcheInfo);
        editor.putStringSet("teams", teamInfo);

        // commit() writes synchronously, so a read() that follows sees the new sets.
        editor.commit();
    }

    /**
     * Empties the lists in place, so references already handed out by the getters see the change;
     * preferences are not touched.
     */
    public void clear() {
        matcheInfoList.clear();
        teamInfoList.clear();
        isCustomed = false;
    }

    /**
     * Marks the stored configuration as customized for later read() calls; nothing in this class
     * writes the flag back to "0".
     */
    public void end() {
        SharedPreferences.Editor editor = getSharedPref().edit();
        editor.putString("customed", "1");
        editor.commit();
    }

    /**
     * Goes through the application context, so the caller's Context plays no part in which file is
     * used.
     */
    private SharedPreferences getSharedPref() {
        return AppContext.getInstance().getSharedPreferences(CUSTOM_CONFIG_FILE_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Uses source id 1 when the caller gives none.
     */
    public void save(Context ctx, HttpListener<CommonBean> httpListener) {
        save(ctx, 1, httpListener);
    }

    /**
     * Builds the body as JSON with typeid 0, the given sourceid, and match and team arrays; team
     * id lists go out joined by ',' rather than ';', so [3,5] is sent as "3,5".
     */
    public void save(Context ctx, int sourceid, HttpListener<CommonBean> httpListener) {
        JSONObject jsonParam = new JSONObject();
        try {
            jsonParam.put("typeid", 0);
            jsonParam.put("sourceid", sourceid);
            JSONArray matchArray = new JSONArray();
            for (int i = 0; i < this.matcheInfoList.size(); ++i) {
                JSONObject obj = new JSONObject();
                obj.put("id", this.matcheInfoList.get(i).UniTouId);
                obj.put("name", this.matcheInfoList.get(i).UniTouName);
                matchArray.put(obj);
            }
            jsonParam.put("matcheInfo", matchArray);

            JSONArray teamArray = new JSONArray();
            for (int i = 0; i < this.teamInfoList.size(); ++i) {
                JSONObject obj = new JSONObject();
                obj.put("id", this.teamInfoList.get(i).TeamId);
                obj.put("name", this.teamInfoList.get(i).TeamName);
                String nids = "";
                for (int j = 0; j < this.teamInfoList.get(i).NationId.size(); ++j) {
                    nids += String.valueOf(this.teamInfoList.get(i).NationId.get(j)) + ",";
                }
                if (nids.length() > 1) {
                    nids = nids.substring(0, nids.length() - 1);
                }
                obj.put("nids", nids);
                String uids = "";
                for (int j = 0; j < this.teamInfoList.get(i).UniTouId.size(); ++j) {
                    uids += String.valueOf(this.teamInfoList.get(i).UniTouId.get(j)) + ",";
                }
                if (uids.length() > 1) {
                    uids = uids.substring(0, uids.length() - 1);
                }
                obj.put("uids", uids);
                teamArray.put(obj);
            }
            jsonParam.put("teamInfo", teamArray);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Map<String, String> params = new HashMap<>();
        // The JSON travels as the single "params" form field beside the action code, and the
        // listener receives the response parsed as CommonBean.
        params.put("action", "111");
        params.put("params", jsonParam.toString());
        VolleyUtil.sendStringRequestByPost(ctx, TAG, params, CommonBean.class, httpListener);
    }

    /**
     * Sends an empty JSON parameter object under action "112"; only a success response with data
     * changes anything, and the error handlers leave local state as it was.
     */
    public void load(Context ctx) {
        Map<String, String> params = new HashMap<>();
        JSONObject param = new JSONObject();
        params.put("action", "112");
        params.put("params", param.toString());
        VolleyUtil.sendStringRequestByPost(ctx, TAG, params, CustomBean.class, new HttpListener<CustomBean>() {
            @Override
            public void onSuccess(CustomBean customBean) {
                CustomBean.CustomData customData = customBean.getData();
                if (customData != null) {
                    // Clearing first makes the server copy replace the local selection instead of
                    // merging with it, and also resets isCustomed.
                    getSingleInstance().clear();

                    if (customData.getMatcheInfo() != null) {
                        for (int i = 0; i < customData.getMatcheInfo().size(); ++i) {
                            getSingleInstance().getMatcheInfo().add(new CMatches.MatchesSelectes(
                                    customData.getMatcheInfo().get(i).getId(),
                                    customData.getMatcheInfo().get(i).getName())
                            );
                        }
                    }

                    if (customData.getTeamInfo() != null) {
                        for (int i = 0; i < customData.getTeamInfo().size(); ++i) {
                            List<Integer> NationId = new ArrayList<>();
                            List<Integer> UniTouId = new ArrayList<>();
                            // Server ids arrive comma-separated; each id that fails to parse is
                            // skipped on its own, whereas read() drops the whole team.
                            if (!TextUtils.isEmpty(customData.getTeamInfo().get(i).getNids())) {
                                String[] nids = customData.getTeamInfo().get(i).getNids().split(",");
                                for (int j = 0; j < nids.length; ++j) {
                                    try {
                                        NationId.add(Integer.parseInt(nids[j]));
                                    } catch (Exception ignored) {}
                                }
                            }
                            if (!TextUtils.isEmpty(customData.getTeamInfo().get(i).getUids())) {
                                String[] uids = customData.getTeamInfo().get(i).getUids().split(",");
                                for (int j = 0; j < uids.length; ++j) {
                                    try {
                                        UniTouId.add(Integer.parseInt(uids[j]));
                                    } catch (Exception ignored) {}
                                }
                            }
                            CTeams.TeamSelected teamSelected = new CTeams.TeamSelected(
                                    customData.getTeamInfo().get(i).getId(),
                                    customData.getTeamInfo().get(i).getName(),
                                    NationId, UniTouId
                            );
                            getSingleInstance().getTeamInfo().add(teamSelected);
                        }
                    }
                    // Only a non-empty result sets the stored flag; an empty result is still
                    // written, so the stored sets become empty while an earlier "1" flag stays.
                    if (getSingleInstance().getMatcheInfo().size() > 0
                            || getSingleInstance().getTeamInfo().size() > 0) {
                        getSingleInstance().end();
                    }
                    // Writing before notifying lets listeners that call read() find the new data
                    // in preferences.
                    getSingleInstance().write();
                    CustomProxy.getInstance().notifyCustomChanged();
                }
            }

            @Override
            public void onCodeError(int status, String msg) {

            }

            @Override
            public void onVolleyError(VolleyError error) {

            }

            @Override
            public void onException(Exception e) {

            }
        });
    }

}
