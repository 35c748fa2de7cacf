package viewer;

/**
 * 图片查看器中的一个条目（图片、大图或视频）的数据.
 */
public interface ImageData {

    /** 条目的唯一标识（同一列表内不重复） */
    String id();

    /** 条目类型：1 普通图片，2 支持分块显示的大图，3 视频 */
    int itemType();
}
