/*
 * Public-field holder for one applet entry, carrying no behaviour of its own.
 */
package com.renvovan.rainbowchat.bean;

public class AppletListBean {
    public String appletId; //小程序ID
    public String appletImage;
    public String appletName;
    public String appletTitle;
    public String appletUrl;

    public String idNum; //标识
}
