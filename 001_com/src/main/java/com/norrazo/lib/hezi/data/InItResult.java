/*
 * Holds a game's name, image, icon and appId plus two DatUpdate values. Each has a plain getter
 * and setter with no checks, so any value, null included, is stored as given.
 */
package com.norrazo.lib.hezi.data;

public class InItResult {

    String game_name;
    String game_img;
    String icon;
    String appId;

    /**
     * Both entries share the DatUpdate type; which one a caller reads depends on the getter it
     * uses.
     */
    DatUpdate game_source_info;
    DatUpdate dat_info;

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public String getGame_name() {
        return game_name;
    }

    public void setGame_name(String game_name) {
        this.game_name = game_name;
    }

    public String getGame_img() {
        return game_img;
    }

    public void setGame_img(String game_img) {
        this.game_img = game_img;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public DatUpdate getGame_source_info() {
        return game_source_info;
    }

    public void setGame_source_info(DatUpdate game_source_info) {
        this.game_source_info = game_source_info;
    }

    public DatUpdate getDat_info() {
        return dat_info;
    }

    public void setDat_info(DatUpdate dat_info) {
        this.dat_info = dat_info;
    }
}
