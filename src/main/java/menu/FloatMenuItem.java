/*
 * Holds one floating menu entry's title, icon resource and caller-chosen id. Each setter returns
 * the item, so setup can be chained, e.g. new FloatMenuItem().setTitle(t).setId(1).
 */
package menu;

/**
 * 浮动菜单（com.renvovan.rainbowchat.widgt.FloatMenu）中的一项：标题、左侧图标与调用方自定的 id.
 */
public class FloatMenuItem {
    private String title;
    /** 图标资源id，0 表示无图标 */
    private int icon;
    private int id;

    public FloatMenuItem setTitle(String title) {
        this.title = title;
        return this;
    }

    public FloatMenuItem setIconRes(int icon) {
        this.icon = icon;
        return this;
    }

    public FloatMenuItem setId(int id) {
        this.id = id;
        return this;
    }

    public String getTitle() {
        return title;
    }

    public int getIcon() {
        return icon;
    }

    public int getId() {
        return id;
    }
}
