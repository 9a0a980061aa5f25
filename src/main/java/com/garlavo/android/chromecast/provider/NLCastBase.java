/*
 * Abstract description of a castable item: metadata fields and parameter maps are filled through
 * setters, then toCastProvider turns them into an NLCastProvider. The conversion combines session
 * values read from the cast manager's global data at call time, the manager's device id, and this
 * item's own fields. Subclasses override toCastProvider, call this version first and then add
 * their own fields. The custom data map is created lazily by putCustomData or replaced as a whole
 * by setCustomData.
 */
package com.garlavo.android.chromecast.provider;

import com.garlavo.android.chromecast.NLCast;

import java.util.HashMap;
import java.util.Map;

public abstract class NLCastBase {

    private String id;

    /**
     * Defaults to MP4 video; this value is passed to the provider unless setContentType replaces
     * it.
     */
    private String contentType = "video/mp4";

    private String name;

    private String image;

    private String bigImage;

    private boolean drm;

    private String dateTimeGMT;

    private boolean sessionpoll;

    private int freetrial;

    private boolean highRes;

    /**
     * These parameter maps are stored by reference as given, so later changes to the caller's map
     * show up in the next conversion.
     */
    private Map<String, String> trackingParams;

    private Map<String, String> publishPointParams;

    private Map<String, String> pptAdParams;

    private Map<String, String> appdataParams;

    private Map<String, Object> customParams;

    public NLCastBase() {
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getContentType() {
        return contentType;
    }

    public void setContentType(String contentType) {
        this.contentType = contentType;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getBigImage() {
        return bigImage;
    }

    public void setBigImage(String bigImage) {
        this.bigImage = bigImage;
    }

    public boolean isDrm() {
        return drm;
    }

    public void setDrm(boolean drm) {
        this.drm = drm;
    }

    public String getDateTimeGMT() {
        return dateTimeGMT;
    }

    public void setDateTimeGMT(String dateTimeGMT) {
        this.dateTimeGMT = dateTimeGMT;
    }

    public boolean isSessionpoll() {
        return sessionpoll;
    }

    public void setSessionpoll(boolean sessionpoll) {
        this.sessionpoll = sessionpoll;
    }

    public int getFreetrial() {
        return freetrial;
    }

    public void setFreetrial(int freetrial) {
        this.freetrial = freetrial;
    }

    public boolean isHighRes() {
        return highRes;
    }

    public void setHighRes(boolean highRes) {
        this.highRes = highRes;
    }

    /**
     * Kept as an alias that forwards to setHighRes.
     */
    @Deprecated
    public void setHr(boolean highRes) {
        setHighRes(highRes);
    }

    public Map<String, String> getTrackingParams() {
        return trackingParams;
    }

    public void setTrackingParams(Map<String, String> trackingParams) {
        this.trackingParams = trackingParams;
    }

    public Map<String, String> getPublishPointParams() {
        return publishPointParams;
    }

    public void setPublishPointParams(Map<String, String> publishPointParams) {
        this.publishPointParams = publishPointParams;
    }

    public Map<String, String> getPptAdParams() {
        return pptAdParams;
    }

    public void setPptAdParams(Map<String, String> pptAdParams) {
        this.pptAdParams = pptAdParams;
    }

    public Map<String, String> getAppdataParams() {
        return appdataParams;
    }

    public void setAppdataParams(Map<String, String> appdataParams) {
        this.appdataParams = appdataParams;
    }

    /**
     * Returns null both when no custom data map exists and when the key is absent.
     */
    public Object getCustomData(String key) {
        return customParams == null ? null : customParams.get(key);
    }

    /**
     * Replaces the whole map with the caller's reference; later putCustomData calls write into
     * that same map.
     */
    public void setCustomData(Map<String, Object> customData) {
        this.customParams = customData;
    }

    /**
     * Creates a HashMap on first use, so callers can add single entries without supplying a map.
     */
    public void putCustomData(String key, Object value) {
        if (customParams == null) {
            customParams = new HashMap<>();
        }
        customParams.put(key, value);
    }

    /**
     * Session fields and the global custom data are applied first, then this item's fields, and
     * this item's custom data last. Because global data is read on each call, converting the same
     * item again after the user or session changes yields the new values.
     */
    public NLCastProvider toCastProvider() {
        NLCastProvider provider = new NLCastProvider();

        NLCastGlobalData globalData = NLCast.getManager().getGlobalDataProvider().getGlobalData();
        provider.setJsessionId(globalData.getJsessionid());
        provider.setNldc(globalData.getNldc());
        provider.setUid(globalData.getUsername());
        provider.setTuid(globalData.getTrackUsername());
        provider.setAccessToken(globalData.getAccessToken());
        provider.setUserType(globalData.getUserType());
        provider.addCustomData(globalData.getCustomData());

        provider.setContentId(id);
        provider.setDeviceId(NLCast.getManager().getDeviceId());
        provider.setContentType(contentType);

        provider.setName(name);
        provider.setImage(image);
        provider.setDrm(drm);
        provider.setBigImage(bigImage);
        provider.setDateTimeGMT(dateTimeGMT);
        provider.setFreetrial(freetrial);
        provider.setSessionpoll(sessionpoll);
        provider.setHighRes(highRes);

        provider.setTrackingParams(trackingParams);
        // The publish-point map goes into the provider's ppt params, which NLCastChannel reads
        // back to decide whether the item is live.
        provider.setPptParams(publishPointParams);
        provider.setPptAdParams(pptAdParams);
        // App data is added rather than set, so subclasses can put further app data entries
        // afterwards.
        provider.addAppDataParams(appdataParams);

        provider.addCustomData(customParams);
        return provider;
    }

    /**
     * The drm flag is not included in this text.
     */
    @Override
    public String toString() {
        return "NLCastBase{" +
                "id='" + id + '\'' +
                ", contentType='" + contentType + '\'' +
                ", name='" + name + '\'' +
                ", image='" + image + '\'' +
                ", bigImage='" + bigImage + '\'' +
                ", dateTimeGMT='" + dateTimeGMT + '\'' +
                ", sessionpoll=" + sessionpoll +
                ", freetrial=" + freetrial +
                ", highRes=" + highRes +
                ", trackingParams=" + trackingParams +
                ", publishPointParams=" + publishPointParams +
                ", pptAdParams=" + pptAdParams +
                ", appdataParams=" + appdataParams +
                ", customParams=" + customParams +
                '}';
    }
}
