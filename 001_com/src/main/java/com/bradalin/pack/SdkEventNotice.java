package com.bradalin.pack;

import java.util.Map;

/**
 * Open tracking event for the game's event callback, copied from the internal NamedParams.
 */
public class SdkEventNotice {
    private String name;
    private Map<String, Object> params;

    public SdkEventNotice(NamedParams event) {
        this.name = event.getName();
        this.params = event.getParams();
    }

    public String getName() {
        return name;
    }

    public Map<String, Object> getParams() {
        return params;
    }
}
