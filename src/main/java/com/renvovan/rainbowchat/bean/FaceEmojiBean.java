/*
 * Face/emoji entry pairing an emote id with a key, plus two boolean flags that both start false.
 */
package com.renvovan.rainbowchat.bean;

public class FaceEmojiBean {
    private String emoteId;
    private String key;

    private boolean isEmoji;
    private boolean isGroup;

    /**
     * The first argument is stored as emoteId and the second as key, so swapping them at a call
     * site silently mixes the two fields up.
     */
    public FaceEmojiBean(String value, String key) {
        emoteId = value;
        this.key = key;
    }

    public String getEmoteId() {
        return emoteId;
    }

    public String getKey() {
        return key;
    }

    public boolean isEmoji() {
        return isEmoji;
    }

    public boolean isGroup() {
        return isGroup;
    }

    public void setEmoji(boolean emoji) {
        isEmoji = emoji;
    }

    public void setEmoteId(String emoteId) {
        this.emoteId = emoteId;
    }

    public void setGroup(boolean group) {
        isGroup = group;
    }

    public void setKey(String key) {
        this.key = key;
    }
}
