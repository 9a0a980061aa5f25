/*
 * Holds one cast media item as a MediaMetadata plus several JSON objects, and converts it to and
 * from a Cast MediaInfo and an Android Parcel. Most setters write flat keys into customData, team
 * fields go into data, and id and device fields go into appdata. The ppt, pptAd and tracking maps
 * stay separate until buildCustomData nests them, with data and appdata, into customData when
 * getMediaInfo runs. The MediaInfo constructor splits those nested objects back out as copies. The
 * toProgram, toGame and toChannel methods read appdata's "paramsType" to decide which typed object
 * to fill.
 */
package com.garlavo.android.chromecast.provider;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.cast.MediaInfo;
import com.google.android.gms.cast.MediaMetadata;
import com.google.android.gms.common.images.WebImage;
import com.garlavo.android.chromecast.utils.CastUtil;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 *  这个类存放 google cast 相关的数据
 */

public class NLCastProvider implements Parcelable {

    public static final String KEY = NLCastProvider.class.getName();

    /**
     * Carries the title, the subtitle and the image list, where index 0 is the small image and
     * index 1 the big one, as kept by resetImages.
     */
    private final MediaMetadata metadata;

    /**
     * Flat key-value store behind most getters and setters; buildCustomData also writes the nested
     * objects into it under fixed keys.
     */
    private final JSONObject customData;

    private final JSONObject data;

    private final JSONObject appdata;

    private boolean live;

    /**
     * Not final because setPptParams replaces the whole object; stays null after the no-argument
     * constructor until a setter runs.
     */
    private JSONObject ppt;

    private JSONObject pptAd;

    private JSONObject tracking;

    /**
     * Replaced by the MediaInfo constructor with that MediaInfo's content type, so this default
     * only applies to the other constructors.
     */
    private String contentType = "video/mp4";

    /**
     * ppt, pptAd and tracking are left null here, so their getters return null and buildCustomData
     * drops their keys until they are set.
     */
    public NLCastProvider() {
        metadata = new MediaMetadata();
        customData = new JSONObject();
        data = new JSONObject();
        appdata = new JSONObject();

        putToJson(appdata, "deviceType", "Android");
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them; the two must change together.
     * Final fields may end up null when the stored string was "-1" or fails to parse, which is why
     * the getters check for null.
     */
    protected NLCastProvider(Parcel in) {
        metadata = in.readParcelable(MediaMetadata.class.getClassLoader());
        customData = readJson(in);
        data = readJson(in);
        appdata = readJson(in);
        ppt = readJson(in);
        pptAd = readJson(in);
        tracking = readJson(in);
        live = in.readByte() != 0;
        contentType = in.readString();
    }


    /**
     * Each nested object is copied out of the copied custom data; a missing key gives an empty
     * object, not null, unlike the no-argument constructor. Only a live stream type sets live, and
     * every other type counts as buffered.
     */
    public NLCastProvider(MediaInfo mediaInfo) {
        metadata = createDefault(mediaInfo.getMetadata());
        customData = createDefault(mediaInfo.getCustomData());
        ppt = createDefault(customData, "ppt");
        data = createDefault(customData, "data");
        appdata = createDefault(customData, "appdata");
        pptAd = createDefault(customData, "pptad");
        tracking = createDefault(customData, "tracking");
        setLive(MediaInfo.STREAM_TYPE_LIVE == mediaInfo.getStreamType());
        setContentType(mediaInfo.getContentType());
    }

    /**
     * buildCustomData changes customData as a side effect, so each call rewrites the nested keys
     * in this object's own customData, and that same instance is handed to the builder.
     */
    public MediaInfo getMediaInfo() {
        MediaInfo.Builder builder = new MediaInfo.Builder(getContentId());
        builder.setMetadata(metadata);
        builder.setCustomData(buildCustomData());
        builder.setStreamType(live ? MediaInfo.STREAM_TYPE_LIVE : MediaInfo.STREAM_TYPE_BUFFERED);
        builder.setContentType(contentType);
        return builder.build();
    }

    /**
     * A null nested object removes its key through putToJson rather than storing null. The
     * returned object is customData itself, not a copy.
     */
    protected JSONObject buildCustomData() {
        putToJson(customData, "ppt", ppt);
        putToJson(customData, "data", data);
        putToJson(customData, "appdata", appdata);
        putToJson(customData, "pptad", pptAd);
        putToJson(customData, "tracking", tracking);
        return customData;
    }

    /**
     * Returns null when no "id" has been set.
     */
    public String getContentId() {
        return (String) getFromJson(appdata, "id");
    }

    public void setContentId(String contentId) {
        putToJson(appdata, "id", contentId);
    }

    public void setDeviceId(String deviceId){
        putToJson(appdata, "deviceId", deviceId);
    }

    public String getDeviceId(){
        return getStringFromJson(appdata, "deviceId");
    }

    //------------------------------------metadata---------------------

    public String getName() {
        return getCustomString("name");
    }

    public void setName(String name) {
        // A null name removes the key from customData but leaves any title already in metadata
        // unchanged.
        putCustomData("name", name);
        if (name != null) {
            metadata.putString(MediaMetadata.KEY_TITLE, name);
        }
    }

    public String getDescription() {
        return getCustomString("description");
    }

    public void setDescription(String description) {
        // As with setName, a null description leaves the old subtitle in metadata.
        putCustomData("description", description);
        if (description != null) {
            metadata.putString(MediaMetadata.KEY_SUBTITLE, description);
        }
    }

    public boolean isLive() {
        return live;
    }

    public void setLive(boolean live) {
        this.live = live;
    }

    public String getUserType() {
        return getCustomString("userType");
    }

    public void setUserType(String userType) {
        putCustomData("userType", userType);
    }

    public String getEpgShowName() {
        return getCustomString("epgShowName");
    }

    public void setEpgShowName(String epgShowName) {
        putCustomData("epgShowName", epgShowName);
    }

    public String getEpgShowTime() {
        return getCustomString("epgShowTime");
    }

    public void setEpgShowTime(String epgShowTime) {
        putCustomData("epgShowTime", epgShowTime);
    }

    public String getJsessionId() {
        return getCustomString("jsessionid");
    }

    public void setJsessionId(String jsessionId) {
        putCustomData("jsessionid", jsessionId);
    }

    public boolean isSessionpoll() {
        return getCustomBoolean("sessionpoll");
    }

    public void setSessionpoll(boolean sessionpoll) {
        putCustomData("sessionpoll", sessionpoll);
    }

    public String getContentType(){ return contentType;}

    public void setContentType(String contentType) {
        this.contentType = contentType;
    }

    public boolean isCc608(){
        return getCustomBoolean("cc608");
    }

    public void setCc608(boolean cc608){
        putCustomData("cc608", cc608);
    }

    public boolean isHighRes(){
        return getCustomBoolean("highRes");
    }

    public void setHighRes(boolean highRes){
        putCustomData("highRes", highRes);
    }

    public String getAccessToken(){
        return getCustomString("accessToken");
    }

    public void setAccessToken(String accessToken){
        putCustomData("accessToken", accessToken);
    }

    public String getPublishPoint(){
        return getCustomString("publishPoint");
    }

    @Deprecated
    public void setPublishPoint(String publishPoint){
        putCustomData("publishPoint", publishPoint);
    }

    public String getUid(){
        return getCustomString("uid");
    }

    public void setUid(String uid){
        putCustomData("uid", uid);
    }

    public String getTuid(){
        return getCustomString("tuid");
    }

    public void setTuid(String tuid){
        putCustomData("tuid", tuid);
    }

    public String getNldc(){
        return getCustomString("nldc");
    }

    public void setNldc(String nldc){
        putCustomData("nldc", nldc);
    }

    public boolean isGame() {
        return getCustomBoolean("isGame");
    }

    public void setGame(boolean game) {
        putCustomData("isGame", game);
    }

    public int getFreetrial() {
        // optInt gives 0 when the key is absent or its value is not numeric.
        return customData == null ? 0 : customData.optInt("freetrial");
    }

    public void setFreetrial(int freetrial) {
        putCustomData("freetrial", freetrial);
    }


    public String getDeviceType(){
        return getStringFromJson(appdata, "deviceType");
    }


    public void setDateTimeGMT(String dateTimeGMT) {
        putCustomData("dateTimeGMT", dateTimeGMT);
    }

    public String getDateTimeGMT() {
        return getCustomString("dateTimeGMT");
    }

    /**
     * Rebuilds the image list from scratch, so the small image always comes from customData and
     * only the big image is taken from the argument.
     */
    private void resetImages(String newBigImage) {
        metadata.clearImages();
        //small image always comes first, so the big image sits at index 1
        String image = getImage();
        // An empty URI fills index 0 when no small image is set, so the big image still lands at
        // index 1.
        metadata.addImage(new WebImage(Uri.parse(image == null ? "" : image)));
        if (newBigImage != null) {
            metadata.addImage(new WebImage(Uri.parse(newBigImage)));
        }
    }

    public void setImage(String image) {
        // The current big image must be read before resetImages clears the list. Example: images
        // [a, B], setImage("c") reads B, and the list becomes [c, B].
        putCustomData("image", image);
        resetImages(getBigImage());
    }

    public String getImage() {
        return getCustomString("image");
    }

    public void setDrm(boolean drm) {
        putCustomData("drm", drm);
    }

    public boolean isDrm() {
        return getCustomBoolean("drm");
    }

    public void setBigImage(String image) {
        // A null argument drops the big image and leaves only the small one.
        resetImages(image);
    }

    public String getBigImage() {
        List<WebImage> images = metadata.getImages();
        // Only the second entry counts as the big image; with zero or one image the result is
        // null.
        if (images.size() >= 2) {
            WebImage image = images.get(1);
            Uri url = image == null ? null : image.getUrl();
            return url == null ? null : url.toString();
        }
        return null;
    }

    public void setSportHomeFirst(boolean sportHomeFirst) {
        putCustomData("sportHomeFirst", sportHomeFirst);
    }

    public boolean isSportHomeFirst() {
        return getCustomBoolean("sportHomeFirst");
    }

    //-----------------------------------------params-----------------
    public Map<String, String> getPptParams() {
        // Values come back as strings; returns null if ppt was never set.
        return convertToStringMap(ppt);
    }

    public void setPptParams(Map<String, String> pptMap) {
        // A null map stores an empty object instead of null, so "ppt" is then written to
        // customData as {} rather than removed.
        ppt = pptMap == null ? new JSONObject() : new JSONObject(pptMap);
    }

    public Map<String, String> getPptAdParams() {
        return convertToStringMap(pptAd);
    }

    public void setPptAdParams(Map<String, String> pptAdMap) {
        pptAd = pptAdMap == null ? new JSONObject() : new JSONObject(pptAdMap);
    }

    public Map<String, String> getTrackingParams() {
        return convertToStringMap(tracking);
    }

    public void setTrackingParams(Map<String, String> trackingMap) {
        tracking = trackingMap == null ? new JSONObject() : new JSONObject(trackingMap);
    }

    public Map<String, String> getAppDataParams() {
        return convertToStringMap(appdata);
    }

    public void addAppDataParams(Map<String, String> appMap) {
        // Merges into the existing appdata; entries with null values remove their keys.
        addToJson(appdata, appMap);
    }

    public void putAppDataParams(String key, Object value) {
        putToJson(appdata, key, value);
    }

    public void addCustomData(Map<String, Object> otherCustomDataMap) {
        addToJson(customData, otherCustomDataMap);
    }

    public void putCustomData(String key, Object value) {
        // A null value removes the key.
        putToJson(customData, key, value);
    }

    public Object getCustomData(String key) {
        return getFromJson(customData, key);
    }


    public String getCustomString(String key) {
        // optString returns an empty string for a missing key, not null, unlike getStringFromJson;
        // non-string values come back in their string form.
        return customData == null || key == null ? null : customData.optString(key);
    }

    public boolean getCustomBoolean(String key) {
        // A missing key or an unusable value gives false; org.json's optBoolean also accepts the
        // strings "true" and "false".
        return customData == null || key == null ? false : customData.optBoolean(key);
    }


    //------------------------------ data------------
    public String getHomeTeamId() {
        // getStringFromJson passes null as the fallback, so missing team fields read as null
        // rather than an empty string.
        return getStringFromJson(data, "homeTeamId");
    }

    public void setHomeTeamId(String homeTeamId) {
        putToJson(data, "homeTeamId", homeTeamId);
    }

    public String getHomeTeamName() {
        return getStringFromJson(data, "homeTeamName");
    }

    public void setHomeTeamName(String homeTeamName) {
        putToJson(data, "homeTeamName", homeTeamName);
    }

    public String getHomeTeamLogo() {
        return getStringFromJson(data, "homeTeamLogo");
    }

    public void setHomeTeamLogo(String homeTeamLogo) {
        putToJson(data, "homeTeamLogo", homeTeamLogo);
    }

    public String getAwayTeamId() {
        return getStringFromJson(data, "awayTeamId");
    }

    public void setAwayTeamId(String awayTeamId) {
        putToJson(data, "awayTeamId", awayTeamId);
    }

    public String getAwayTeamName() {
        return getStringFromJson(data, "awayTeamName");
    }

    public void setAwayTeamName(String awayTeamName) {
        putToJson(data, "awayTeamName", awayTeamName);
    }

    public String getAwayTeamLogo() {
        return getStringFromJson(data, "awayTeamLogo");
    }

    public void setAwayTeamLogo(String awayTeamLogo) {
        putToJson(data, "awayTeamLogo", awayTeamLogo);
    }

    //------------------------------util------------------------------
    private static MediaMetadata createDefault(MediaMetadata source) {
        MediaMetadata result = new MediaMetadata();
        if (source != null) {
            result.putString(MediaMetadata.KEY_TITLE, source.getString(MediaMetadata.KEY_TITLE));
            result.putString(MediaMetadata.KEY_SUBTITLE, source.getString(MediaMetadata.KEY_SUBTITLE));
        }
        List<WebImage> images = source == null ? null : source.getImages();
        if (images != null) {
            for (WebImage image : images) {
                result.addImage(image);
            }
        }
        return result;
    }

    private static JSONObject createDefault(JSONObject source, String key) {
        // A missing key or a value that is not a JSON object yields an empty object.
        return source == null || key == null ? new JSONObject() : createDefault(source.optJSONObject(key));
    }

    private static JSONObject createDefault(JSONObject source) {
        try {
            // Re-parsing the string form gives an independent copy, so later edits never reach the
            // source; a parse failure yields an empty object.
            return source == null ? new JSONObject() : new JSONObject(source.toString());
        } catch (JSONException e) {
            e.printStackTrace();
            return new JSONObject();
        }
    }

    private static boolean getBooleanFromJson(JSONObject json, String key) {
        return json == null || key == null ? false : json.optBoolean(key);
    }

    private static String getStringFromJson(JSONObject json, String key) {
        return json == null || key == null ? null : json.optString(key, null);
    }

    private static Object getFromJson(JSONObject json, String key) {
        return json == null || key == null ? null : json.opt(key);
    }

    /**
     * A null object or key is ignored, and a null value removes the key. A JSONException from
     * putOpt, such as for NaN or infinite numbers, is printed and swallowed, leaving the key
     * unchanged.
     */
    private static void putToJson(JSONObject json, String key, Object value) {
        if (json == null || key == null) {
            return;
        }
        if (value == null) {
            json.remove(key);
        } else {
            try {
                json.putOpt(key, value);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Entries are applied in the map's iteration order through putToJson, so null values remove
     * keys.
     */
    private static void addToJson(JSONObject json, Map<String, ? extends Object> map) {
        if (json == null || map == null) {
            return;
        }
        Iterator<? extends Map.Entry<String, ? extends Object>> iterator = map.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<String, ? extends Object> entry = iterator.next();
            putToJson(json, entry.getKey(), entry.getValue());
        }
    }

    /**
     * Every value is turned into text by optString: numbers become their decimal form, and nested
     * objects or arrays become JSON text.
     */
    private static Map<String, String> convertToStringMap(JSONObject json) {
        if (json == null) {
            return null;
        } else {
            Map<String, String> params = new HashMap<>();
            Iterator<String> keys = json.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                String value = json.optString(key, null);
                params.put(key, value);
            }
            return params;
        }
    }

    /**
     * Values are kept as raw objects, so nested JSONObject or JSONArray values are shared with the
     * source, not copied.
     */
    private static Map<String, Object> convertToMap(JSONObject json) {
        if (json == null) {
            return null;
        } else {
            Map<String, Object> params = new HashMap<>();
            Iterator<String> keys = json.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                Object value = json.opt(key);
                params.put(key, value);
            }
            return params;
        }
    }

    //--------------- to object ------------
    public NLCastProgram toProgram() {
        // Returns null unless appdata's "paramsType" is exactly "program"; liveState is stored as
        // a string and parsed through CastUtil.
        String paramsType = getStringFromJson(appdata, "paramsType");
        if (!"program".equals(paramsType)) {
            return null;
        } else {
            NLCastProgram program = new NLCastProgram();
            setDataTo(program);
            program.setDescription(getDescription());
            program.setLiveState(CastUtil.parseInt(getStringFromJson(appdata, "liveState")));
            return program;
        }
    }

    public NLCastGame toGame() {
        String paramsType = getStringFromJson(appdata, "paramsType");
        // Same gate as toProgram with "game"; gameState is parsed the same way as liveState.
        if (!"game".equals(paramsType)) {
            return null;
        } else {
            NLCastGame game = new NLCastGame();
            setDataTo(game);
            game.setGame(isGame());
            game.setAwayTeamId(getAwayTeamId());
            game.setAwayTeamName(getAwayTeamName());
            game.setAwayTeamLogo(getAwayTeamLogo());
            game.setHomeTeamId(getHomeTeamId());
            game.setHomeTeamName(getHomeTeamName());
            game.setHomeTeamLogo(getHomeTeamLogo());
            game.setSportHomeFirst(isSportHomeFirst());
            game.setGameState(CastUtil.parseInt(getStringFromJson(appdata, "gameState")));
            return game;
        }

    }

    public NLCastChannel toChannel() {
        String paramsType = getStringFromJson(appdata, "paramsType");
        // Same gate with "channel"; this type gets no state field.
        if (!"channel".equals(paramsType)) {
            return null;
        } else {
            NLCastChannel channel = new NLCastChannel();
            setDataTo(channel);
            channel.setEpgShowName(getEpgShowName());
            channel.setEpgShowTime(getEpgShowTime());
            channel.setDescription(getDescription());
            return channel;
        }
    }

    //将本类数据设置到castObj 中去
    private <T extends NLCastBase> T setDataTo(T castObj) {
        // Fills only the fields shared by every type; the callers add the type-specific ones.
        // getImage may pass an empty string, while getBigImage may pass null.
        castObj.setId(getContentId());
        castObj.setContentType(getContentType());

        castObj.setName(getName());
        castObj.setHighRes(isHighRes());
        castObj.setImage(getImage());
        castObj.setBigImage(getBigImage());
        castObj.setDateTimeGMT(getDateTimeGMT());
        castObj.setFreetrial(getFreetrial());
        castObj.setSessionpoll(isSessionpoll());

        castObj.setTrackingParams(getTrackingParams());
        castObj.setPublishPointParams(getPptParams());
        castObj.setPptAdParams(getPptAdParams());

        // The map carries customData's raw values, including the nested objects last written by
        // buildCustomData.
        castObj.setCustomData(convertToMap(customData));
        return castObj;
    }


    @Override
    public String toString() {
        return "NLCastProvider{" +
                "metadata=" + metadata +
                ", customData=" + customData +
                ", data=" + data +
                ", appdata=" + appdata +
                ", ppt=" + ppt +
                ", pptAd=" + pptAd +
                ", tracking=" + tracking +
                ", live=" + live +
                ", contentType='" + contentType + '\'' +
                '}';
    }

    //-------------------implements Parcelable-----------
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order must match the Parcel constructor. "-1" marks a null object, and it
        // cannot clash with real data because a JSON object's text always starts with "{".
        dest.writeParcelable(this.metadata, flags);
        dest.writeString(customData == null ? "-1" : customData.toString());
        dest.writeString(data == null ? "-1" : data.toString());
        dest.writeString(appdata == null ? "-1" : appdata.toString());
        dest.writeString(ppt == null ? "-1" : ppt.toString());
        dest.writeString(pptAd == null ? "-1" : pptAd.toString());
        dest.writeString(tracking == null ? "-1" : tracking.toString());
        dest.writeByte(this.live ? (byte) 1 : (byte) 0);
        dest.writeString(this.contentType);
    }


    private JSONObject readJson(Parcel in) {
        // Returns null for the "-1" marker or for text that fails to parse.
        String jsonStr = in.readString();
        JSONObject jsonObject = null;
        try {
            if (!"-1".equals(jsonStr)) {
                jsonObject = new JSONObject(jsonStr);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject;
    }

    /**
     * Needed by the Parcelable contract so that a Parcel can be turned back into an NLCastProvider
     * through the Parcel constructor.
     */
    public static final Creator<NLCastProvider> CREATOR = new Creator<NLCastProvider>() {
        @Override
        public NLCastProvider createFromParcel(Parcel source) {
            return new NLCastProvider(source);
        }

        @Override
        public NLCastProvider[] newArray(int size) {
            return new NLCastProvider[size];
        }
    };


}
