/*
 * Copies the given list into its own ArrayList and reports where the viewer should start.
 */
package app.media;

import com.github.iielse.imageviewer.core.DataProvider;

import java.util.ArrayList;
import java.util.List;

import chat.MyData;
import viewer.ImageData;

/**
 * 聊天图片查看器的数据：某个聊天中的全部图片/视频，打开时停在被点击的那一项。
 */
public class MediaDataProvider implements DataProvider {

    /** 被点击的项. */
    private final MyData clicked;
    /** 聊天中的全部项（按消息顺序）. */
    private final List<ImageData> items;

    public MediaDataProvider(MyData clicked, List<MyData> items) {
        this.clicked = clicked;
        // Because of the copy, later changes to the caller's list do not reach the viewer; a null
        // list throws NullPointerException here.
        this.items = new ArrayList<>(items);
    }

    @Override
    public List<ImageData> getDataList() {
        return items;
    }

    /** 被点击项在列表中的下标：先按 id 找，再按地址找，找不到时为 0. */
    @Override
    public int getInitialPosition() {
        // The id match requires a non-null id on clicked. Example: ids a, b, c with a clicked id
        // of b give 1, and if no id matches, the first item with an equal URL wins.
        if (clicked == null) return 0;
        for (int i = 0; i < items.size(); i++) {
            if (clicked.getId().equals(items.get(i).id())) return i;
        }
        for (int i = 0; i < items.size(); i++) {
            ImageData p = items.get(i);
            if (p instanceof MyData && clicked.getUrl().equals(((MyData) p).getUrl())) return i;
        }
        return 0;
    }
}
