package viewer;

import android.view.View;

/**
 * 按条目的唯一键找到界面上显示该条目的视图（查看器打开/关闭时做过渡动画用）.
 */
public interface ViewLookup {

    /** @return 键对应的视图；没有时返回null */
    View getViewByKey(String key);
}
