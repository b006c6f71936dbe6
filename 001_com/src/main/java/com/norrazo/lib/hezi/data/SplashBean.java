/*
 * Read-only holder for a splash entry: game id, image path and sort, all strings without setters.
 */
package com.norrazo.lib.hezi.data;

public class SplashBean {
    String game_id;
    String image_path;
    String sort;

    public String getGame_id() {
        return game_id;
    }

    public String getImage_path() {
        return image_path;
    }

    public String getSort() {
        return sort;
    }

}
