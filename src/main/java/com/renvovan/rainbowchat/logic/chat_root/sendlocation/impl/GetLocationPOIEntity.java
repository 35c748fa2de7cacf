/*
 * Location result item that extends the map SDK's PoiItem with one extra display string,
 * contentForShow, which the list adapter shows and sends in place of the address it would
 * otherwise assemble from province, city, district and snippet.
 */
package com.renvovan.rainbowchat.logic.chat_root.sendlocation.impl;

import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;

/**
 * 继承自高德地图的PoiItem类，只是为了便于后面对变量进行扩展而已。
 *
 */
public class GetLocationPOIEntity extends PoiItem
{
    private String contentForShow = null;

    public GetLocationPOIEntity(String poiId, LatLonPoint point, String title, String snippet)
    {
        super(poiId, point, title, snippet);
    }

    public String getContentForShow()
    {
        return contentForShow;
    }

    public void setContentForShow(String contentForShow)
    {
        this.contentForShow = contentForShow;
    }
}
