// Stand-in for the ShanYan (Chuanglan) one-key login SDK's ConfigPrivacyBean: one extra agreement link on the auth page.
package com.chuanglan.shanyan_sdk.tool;

public class ConfigPrivacyBean {
    private final String name;
    private final String url;
    private final int color;
    private final String separator;

    public ConfigPrivacyBean(String name, String url, int color, String separator) {
        this.name = name;
        this.url = url;
        this.color = color;
        this.separator = separator;
    }

    @Override
    public String toString() {
        return separator + name + "(" + url + ", #" + Integer.toHexString(color) + ")";
    }
}
