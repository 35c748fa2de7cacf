/*
 * Fetches emoji category definitions from the server on a background executor and caches them for
 * getEmojiClasses. Each category's "key" field is treated as an address whose SVG text is
 * downloaded and recolored twice, once for the normal icon and once for the selected icon. The
 * cached list is replaced whole only after the entire JSON array has been processed.
 */
package app.util;

import android.text.TextUtils;

import com.selsatec.framework.dto.DataFromServer;
import com.renvovan.rainbowchat.adapter.EmojiClsAdapter;
import com.renvovan.rainbowchat.bean.EmojiClsBean;
import com.renvovan.rainbowchat.network.http.RainbowHttpApi;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import executor.BackgroundExecutor;

public class EmojiClsCache {
    /**
     * Volatile so the background thread's replacement list becomes visible to readers; it starts
     * empty.
     */
    private static volatile List<EmojiClsBean> emojiClasses = new ArrayList<>();

    public static void loadEmojiClasses() {
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                DataFromServer dfs = RainbowHttpApi.fetchDefaultResources();
                Object returnValue = dfs.getReturnValue();

                if (returnValue != null) {
                    String ret = returnValue.toString();

                    if (!TextUtils.isEmpty(ret)) {
                        try {
                            AppLog.logVerbose("emojiCls", "请求到的表情包分类结果是：" + ret);
                            JSONArray emojiClassesJArr = new JSONArray(ret);
                            // This local list shadows the static field, which is why the final
                            // assignment names the class explicitly.
                            List<EmojiClsBean> emojiClasses = new ArrayList<>();

                            for (int i = 0; i < emojiClassesJArr.length(); i++) {
                                // Entries that are not objects return null here and are skipped
                                // without stopping the loop.
                                JSONObject jsonObject = emojiClassesJArr.optJSONObject(i);

                                if (jsonObject != null) {

                                    EmojiClsBean entity = new EmojiClsBean();
                                    entity.id = jsonObject.optString("id");
                                    String svgUrl = jsonObject.optString("key");
                                    // Downloads run one after another on this background thread,
                                    // so the cache fills only after every icon has been fetched.
                                    String svgConten = EmojiClsAdapter.fetchUrlContent(svgUrl);
                                    if (!TextUtils.isEmpty(svgConten)) {
                                        // The normal icon gets these three replacements; the
                                        // selected icon below starts from this already edited
                                        // text, so it inherits them.
                                        svgConten = svgConten.replace("fill=\"none\"", "fill=\"#F6F6F6\"");
                                        svgConten = svgConten.replace("stroke-width=\"1\"", "stroke-width=\"0\"");
                                        svgConten = svgConten.replace("stroke=\"none\"", "stroke=\"#F6F6F6\"");
                                        entity.key = svgConten;
                                        // 选中状态的图标
                                        svgConten = svgConten.replace("fill=\"#666666\"", "fill=\"#00E1EA\"");
                                        // Makes the 27 by 27 rectangle written with exactly this
                                        // attribute order fully transparent; text written
                                        // differently is left unchanged.
                                        svgConten = svgConten.replace("x=\"0\" y=\"0\" width=\"27\" height=\"27\"", "x=\"0\" y=\"0\" width=\"27\" height=\"27\" fill-opacity=\"0\" fill=\"0\"");
                                        entity.selectKey = svgConten;
                                    } else {
                                        // An empty download leaves key empty and selectKey
                                        // untouched.
                                        entity.key = "";
                                    }
                                    emojiClasses.add(entity);
                                }
                            }

                            // 缓存表情包分类
                            EmojiClsCache.emojiClasses = emojiClasses;
                        } catch (JSONException e) {
                        }
                    }
                }
            }
        };
        BackgroundExecutor.execute(runnable);
    }

    /**
     * 获取表情包分类
     */
    public static List<EmojiClsBean> getEmojiClasses() {
        return emojiClasses;
    }
}
