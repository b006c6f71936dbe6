// Stand-in for the Analysys analytics SDK (com.analysys): the settings handed to
// AnalysysAgent.init, kept as given.
package com.analysys;

public class AnalysysConfig {
    public String appKey;
    public String channel;
    public boolean autoProfile;
    public boolean autoInstallation;
    public EncryptEnum encryptType;
    public boolean allowTimeCheck;
    public long maxDiffTimeInterval;
    public boolean autoHeatMap;
    public boolean autoTrackPageView;
    public boolean autoTrackFragmentPageView;
    public boolean autoTrackClick;
    public boolean autoPageViewDuration;
    public boolean autoTrackDeviceId;

    public void setAppKey(String appKey) {
        this.appKey = appKey;
    }

    public void setChannel(String channel) {
        this.channel = channel;
    }

    public void setAutoProfile(boolean autoProfile) {
        this.autoProfile = autoProfile;
    }

    public void setAutoInstallation(boolean autoInstallation) {
        this.autoInstallation = autoInstallation;
    }

    public void setEncryptType(EncryptEnum encryptType) {
        this.encryptType = encryptType;
    }

    public void setAllowTimeCheck(boolean allowTimeCheck) {
        this.allowTimeCheck = allowTimeCheck;
    }

    public void setMaxDiffTimeInterval(long maxDiffTimeInterval) {
        this.maxDiffTimeInterval = maxDiffTimeInterval;
    }

    public void setAutoHeatMap(boolean autoHeatMap) {
        this.autoHeatMap = autoHeatMap;
    }

    public void setAutoTrackPageView(boolean autoTrackPageView) {
        this.autoTrackPageView = autoTrackPageView;
    }

    public void setAutoTrackFragmentPageView(boolean autoTrackFragmentPageView) {
        this.autoTrackFragmentPageView = autoTrackFragmentPageView;
    }

    public void setAutoTrackClick(boolean autoTrackClick) {
        this.autoTrackClick = autoTrackClick;
    }

    public void setAutoPageViewDuration(boolean autoPageViewDuration) {
        this.autoPageViewDuration = autoPageViewDuration;
    }

    public void setAutoTrackDeviceId(boolean autoTrackDeviceId) {
        this.autoTrackDeviceId = autoTrackDeviceId;
    }
}
