package com.norrazo.plugin.bridge;

import android.app.Activity;

/**
 * What the host hands the plugin at start: the game activity, the event channel (host -> plugin),
 * the message bridge and the result interface (plugin -> host).
 */
public class LaunchParameter {
    private Activity activity;
    private HostObservable hostObservable;
    private HostToPluginBridge hostToPluginBridge;
    private SDKInterface sdkInterface;

    public LaunchParameter(Activity activity) {
        this.activity = activity;
    }

    public Activity getActivity() {
        return activity;
    }

    public HostObservable getHostObservable() {
        return hostObservable;
    }

    public void setHostObservable(HostObservable hostObservable) {
        this.hostObservable = hostObservable;
    }

    public void setHostToPluginBridge(HostToPluginBridge hostToPluginBridge) {
        this.hostToPluginBridge = hostToPluginBridge;
    }

    public SDKInterface getSdkInterface() {
        return sdkInterface;
    }

    public void setSdkInterface(SDKInterface sdkInterface) {
        this.sdkInterface = sdkInterface;
    }
}
