/*
 * Holds two values, a flag for whether the SDK is legal and a plugin code string. The flag comes
 * from the constructor or its setter; the plugin code is set only by its setter, so it stays null
 * until set.
 */
package com.norrazo.lib.core;

public class PropertiesInfo {
    private boolean isSDKLegal;

    public boolean isSDKLegal() {
        return isSDKLegal;
    }

    public void setSDKLegal(boolean SDKLegal) {
        isSDKLegal = SDKLegal;
    }

    private String pluginCode;

    public String getPluginCode() {
        return pluginCode;
    }

    public void setPluginCode(String pluginCode) {
        this.pluginCode = pluginCode;
    }

    /**
     * @param isSDKLegal      SDK是否合法
     */
    public PropertiesInfo(boolean isSDKLegal) {
        this.isSDKLegal = isSDKLegal;
    }
}
