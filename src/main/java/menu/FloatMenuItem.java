package menu;

/**
 * 浮动菜单（FloatMenu）的一个菜单项：标题、图标资源id与调用方自定的菜单id。
 */
public class FloatMenuItem {

    /** 菜单项标题 */
    private String title;
    /** 菜单项图标的资源id（0 表示没有图标） */
    private int iconRes;
    /** 调用方自定的菜单id，点击时据此区分菜单项 */
    private int id;

    public FloatMenuItem() {
    }

    public String getTitle() {
        return title;
    }

    public FloatMenuItem setTitle(String title) {
        this.title = title;
        return this;
    }

    public int getIcon() {
        return iconRes;
    }

    public FloatMenuItem setIconRes(int iconRes) {
        this.iconRes = iconRes;
        return this;
    }

    public int getId() {
        return id;
    }

    public FloatMenuItem setId(int id) {
        this.id = id;
        return this;
    }
}
