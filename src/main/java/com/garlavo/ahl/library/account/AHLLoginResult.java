/*
 * Holds the data of one login response: the constructor copies strings from the response data map,
 * parses the boolean flags with ParseUtil, and turns the two game counts into ints with 0 as the
 * fallback. The session PPV entry arrives as a brace-wrapped, comma-separated list of key=value
 * pairs; it is parsed into a map that drops pairs whose value is false. updateGameAccess later
 * overwrites the counts and marks one id in that map. writeToParcel and the private Parcel
 * constructor let the whole object travel in a Bundle, which is how the account service backs it
 * up and restores it.
 */
package com.garlavo.ahl.library.account;

import android.os.Parcel;
import android.os.Parcelable;

import com.garlavo.ahl.library.bean.access.AccessData;
import com.garlavo.android.account.common.bean.AccountResponse;
import com.garlavo.android.account.projects.bean.BaseResult;
import com.garlavo.android.common.util.ParseUtil;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * The Result container after user login.
 *
 */
public class AHLLoginResult extends BaseResult implements Serializable {

    /**
     * Fixed so that a serialized copy stays readable as long as the fields do not change.
     */
    private static final long serialVersionUID = -3538205917538892335L;

    /**
     * Data map keys for the session fields, also used for the parsing below.
     */
    private final static String S_KEY_SESSIONPPVMAP = "sessionPPVMap";
    private final static String S_KEY_SESSIONUSER5GAMELEFT = "sessionUser5GameLeft";
    private final static String S_KEY_SESSIONUSER10GAMELEFT = "sessionUser10GameLeft";

    private String token;
    private String currentTime;
    private String userName;
    private String givenName;
    private String currentDate;
    private String ppvGames;
    private boolean isLoggedIn;
    private boolean isVIP;
    private String teamSub;
    private String mso;
    private boolean premium;
    private boolean live;
    private boolean refresh;
    private boolean teamPlayoffs;
    /**
     * Null when the response had no sessionPPVMap entry; otherwise holds only entries whose value
     * was not "false".
     */
    private Map<String, String> sessionPPVMap;
    /**
     * 0 is the fallback passed to ParseUtil.parseInt for a missing or unparsable count.
     */
    private int sessionUser5GameLeft;
    private int sessionUser10GameLeft;

    /**
     * Leaves every field at its default: null strings and map, false flags and zero counts.
     */
    public AHLLoginResult() {

    }

    public AHLLoginResult(AccountResponse response) {
        super(response);
        // A key missing from the map leaves the matching String field null.
        final HashMap<String, String> dataMap = response.getDataMap();
        token = dataMap.get("token");
        currentTime = dataMap.get("currentTime");
        userName = dataMap.get("userName");
        givenName = dataMap.get("givenName");
        currentDate = dataMap.get("currentDate");
        ppvGames = dataMap.get("ppvGames");
        teamSub = dataMap.get("teamSub");
        mso = dataMap.get("mso");
        isLoggedIn = ParseUtil.parseBoolean(dataMap.get("isLoggedIn"));
        isVIP = ParseUtil.parseBoolean(dataMap.get("isVIP"));

        premium = ParseUtil.parseBoolean(dataMap.get("premium"));
        live = ParseUtil.parseBoolean(dataMap.get("live"));
        refresh = ParseUtil.parseBoolean(dataMap.get("refresh"));
        teamPlayoffs = ParseUtil.parseBoolean(dataMap.get("teamPlayoffs"));
        sessionPPVMap = parseSessionString(dataMap.get(S_KEY_SESSIONPPVMAP));
        sessionUser5GameLeft = ParseUtil.parseInt(dataMap.get(S_KEY_SESSIONUSER5GAMELEFT), 0);
        sessionUser10GameLeft = ParseUtil.parseInt(dataMap.get(S_KEY_SESSIONUSER10GAMELEFT), 0);
    }

    /**
     * Example: "{123=true, 456=false, abc}" loses its braces and splits on commas; "123=true" is
     * kept, " 456=false" is dropped for its value, and " abc" is dropped for having no '=', giving
     * {123=true}. A null input gives null; an empty string gives an empty map.
     */
    private HashMap<String, String> parseSessionString(final String session) {
        HashMap<String, String> sessMap = null;
        if (session != null) {
            final String[] entries = session
                    .replace("{", "")
                    .replace("}", "").split(",");
            if (entries != null) {
                String key, value;
                String[] keyValue;
                sessMap = new HashMap<String, String>();
                for (final String entry : entries) {
                    if (entry != null) {

                        keyValue = entry.split("=");
                        // Pairs such as "a=b=c" (three parts) or "a=" (split drops the trailing
                        // empty part, leaving one) are skipped.
                        if (keyValue != null && keyValue.length == 2) {
                            key = keyValue[0];
                            value = keyValue[1];
                            // value is never null after split; the test drops "false" in any
                            // letter case, after trimming.
                            if (value == null || !value.trim().equalsIgnoreCase("false")) {
                                sessMap.put(key.trim(), value.trim());
                            }
                        }//end of if

                    }//end of if
                }//end of for loop
            }//end of if
        }//end of if
        return sessMap;
    }

    public Map<String, String> getSessionPPVMap() {
        return sessionPPVMap;
    }

    public void setSessionPPVMap(final Map<String, String> sessionPPVMap) {
        this.sessionPPVMap = sessionPPVMap;
    }

    public int getSessionUser5GameLeft() {
        return sessionUser5GameLeft;
    }

    public void setSessionUser5GameLeft(final int sessionUser5GameLeft) {
        this.sessionUser5GameLeft = sessionUser5GameLeft;
    }

    public int getSessionUser10GameLeft() {
        return sessionUser10GameLeft;
    }

    public void setSessionUser10GameLeft(final int sessionUser10GameLeft) {
        this.sessionUser10GameLeft = sessionUser10GameLeft;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getCurrentTime() {
        return currentTime;
    }

    public void setCurrentTime(String currentTime) {
        this.currentTime = currentTime;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getGivenName() {
        return givenName;
    }

    public void setGivenName(String givenName) {
        this.givenName = givenName;
    }

    public String getCurrentDate() {
        return currentDate;
    }

    public void setCurrentDate(String currentDate) {
        this.currentDate = currentDate;
    }

    public String getPpvGames() {
        return ppvGames;
    }

    public void setPpvGames(String ppvGames) {
        this.ppvGames = ppvGames;
    }

    public boolean isLoggedIn() {
        return isLoggedIn;
    }

    public void setLoggedIn(boolean isLoggedIn) {
        this.isLoggedIn = isLoggedIn;
    }

    public boolean isVIP() {
        return isVIP;
    }

    public void setVIP(boolean isVIP) {
        this.isVIP = isVIP;
    }

    public String getTeamSub() {
        return teamSub;
    }

    public void setTeamSub(String teamSub) {
        this.teamSub = teamSub;
    }

    public String getMso() {
        return mso;
    }

    public void setMso(String mso) {
        this.mso = mso;
    }

    public boolean isPremium() {
        return premium;
    }

    public void setPremium(boolean premium) {
        this.premium = premium;
    }

    public boolean isLive() {
        return live;
    }

    public void setLive(boolean live) {
        this.live = live;
    }

    public boolean isRefresh() {
        return refresh;
    }

    public void setRefresh(boolean refresh) {
        this.refresh = refresh;
    }

    public boolean isTeamPlayoffs() {
        return teamPlayoffs;
    }

    public void setTeamPlayoffs(boolean teamPlayoffs) {
        this.teamPlayoffs = teamPlayoffs;
    }

    public void updateGameAccess(final AccessData access) {
        // A null access is ignored; otherwise both counts are overwritten and the access id is
        // marked in the PPV map.
        if (access != null) {
            setSessionUser10GameLeft(access.getSessionUser10GameLeft());
            setSessionUser5GameLeft(access.getSessionUser5GameLeft());
            updatePPVMap(access.getId());
        }//end of if
    }

    private void updatePPVMap(String id) {
        if (id != null) {
            Map<String, String> map = getSessionPPVMap();
            // The map is created and stored when absent, so the new entry is visible through
            // getSessionPPVMap.
            if (map == null) {
                map = new HashMap<String, String>();
                setSessionPPVMap(map);
            }//end of if
            // "true" matches the values kept by parseSessionString.
            map.put(id, "true");
        }//end of if
    }

    /**
     * Writes the code and then every field in declaration order; the parcel constructor reads them
     * back in the same order.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(token);
        dest.writeString(currentTime);
        dest.writeString(userName);
        dest.writeString(givenName);
        dest.writeString(currentDate);
        dest.writeString(ppvGames);
        dest.writeByte((byte) (isLoggedIn ? 1 : 0));
        dest.writeByte((byte) (isVIP ? 1 : 0));
        dest.writeString(teamSub);
        dest.writeString(mso);
        dest.writeByte((byte) (premium ? 1 : 0));
        dest.writeByte((byte) (live ? 1 : 0));
        dest.writeByte((byte) (refresh ? 1 : 0));
        dest.writeByte((byte) (teamPlayoffs ? 1 : 0));
        dest.writeMap(sessionPPVMap);
        dest.writeInt(sessionUser5GameLeft);
        dest.writeInt(sessionUser10GameLeft);
    }

    @SuppressWarnings("unchecked")
    private AHLLoginResult(Parcel source) {
        super(source);
        token = source.readString();
        currentTime = source.readString();
        userName = source.readString();
        givenName = source.readString();
        currentDate = source.readString();
        ppvGames = source.readString();
        isLoggedIn = source.readByte() != 0;
        isVIP = source.readByte() != 0;
        teamSub = source.readString();
        mso = source.readString();
        premium = source.readByte() != 0;
        live = source.readByte() != 0;
        refresh = source.readByte() != 0;
        teamPlayoffs = source.readByte() != 0;
        // Loads the map with the String class loader, which fits because every key and value is a
        // String.
        sessionPPVMap = source.readHashMap(String.class.getClassLoader());
        sessionUser5GameLeft = source.readInt();
        sessionUser10GameLeft = source.readInt();
    }

    /**
     * Android looks this field up by the name CREATOR to rebuild the object from a parcel.
     */
    public static final Parcelable.Creator<AHLLoginResult> CREATOR = new Parcelable.Creator<AHLLoginResult>() {

        @Override
        public AHLLoginResult createFromParcel(Parcel source) {
            return new AHLLoginResult(source);
        }

        @Override
        public AHLLoginResult[] newArray(int size) {
            return new AHLLoginResult[size];
        }
    };
}
