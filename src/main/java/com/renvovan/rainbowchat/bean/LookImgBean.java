/*
 * Image-with-caption pair; note the constructor takes the text first and the image address second.
 */
package com.renvovan.rainbowchat.bean;

public class LookImgBean {
    public String imgUrl;
    public String text;

    public LookImgBean(String text, String imgUrl) {
        this.text = text;
        this.imgUrl = imgUrl;
    }
}
