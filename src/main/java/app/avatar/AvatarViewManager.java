/*
 * Holds one piece of mutable state, the uid whose avatar is being viewed, which stays null until a
 * caller sets it.
 */
package app.avatar;

/**
 * 头像查看器的当前状态：记录正在查看的是哪个用户的头像（打开查看器前设置），
 * 以便查看器中的操作（如删除、更换头像后的回调）知道头像属于谁.
 */
public class AvatarViewManager {
    /** 当前正在查看的头像所属用户的uid */
    private String ownerUid = null;

    public void setOwnerUid(String ownerUid) {
        this.ownerUid = ownerUid;
    }

    public String getOwnerUid() {
        return ownerUid;
    }
}
