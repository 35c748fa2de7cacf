/*
 * Holds three strings, app_id, name and upic, set through the constructor or the setters; the
 * no-argument constructor leaves all three null.
 */
package com.renvovan.rainbowchat.logic.add.entity;

public class H5Bean {
    private String app_id;
    private String name;
    private String upic;

    public H5Bean() {
    }

    public H5Bean(String app_id, String name, String upic) {
        this.app_id = app_id;
        this.name = name;
        this.upic = upic;
    }

    public String getApp_id() {
        return app_id;
    }

    public String getName() {
        return name;
    }

    public String getUpic() {
        return upic;
    }

    public void setApp_id(String app_id) {
        this.app_id = app_id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setUpic(String upic) {
        this.upic = upic;
    }
}
