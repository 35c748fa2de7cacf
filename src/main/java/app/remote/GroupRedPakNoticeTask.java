/*
 * Keeps a short, de-duplicated list of group red-packet notices in local preferences under
 * prefKey. The task fetches a notice list from the server, and saveNoticeList merges it with the
 * stored one. saveNoticeItem merges a single JSON notice the same way. mergeNotices puts new items
 * first, carries over each id's stored delete flag, drops repeated ids keeping the first copy, and
 * caps the result at five.
 */
package app.remote;

import android.content.Context;
import android.text.TextUtils;

import com.selsatec.android.widget.ProgressAsyncTask;
import com.selsatec.framework.dto.DataFromServer;
import com.google.gson.Gson;
import com.renvovan.rainbowchat.R;
import com.renvovan.rainbowchat.bean.GroupRedPakNoticeItem;
import com.renvovan.rainbowchat.bean.GroupRedPakNoticeResp;
import com.renvovan.rainbowchat.logic.chat_root.sendlocation.utils.LocationSPUtils;
import com.renvovan.rainbowchat.network.http.RainbowHttpApi;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import app.util.AppLog;

public class GroupRedPakNoticeTask extends ProgressAsyncTask<Object, Integer, DataFromServer> {
    public static String prefKey = "GroupRedPakNoticeResp";
    public GroupRedPakNoticeTask(Context context){
        super(context, context.getString(R.string.general_loading));
        AppLog.logVerbose("GroupRedPakNoticeInfo", "开始时间1：" + System.currentTimeMillis());
    }

    // 合并新旧数据
    public static List<GroupRedPakNoticeItem> mergeNotices(List<GroupRedPakNoticeItem> oldNotices, List<GroupRedPakNoticeItem> newNotices) {
        // Null or empty new data returns an empty list and ignores the old notices; when new data
        // is present, oldNotices must not be null.
        if (newNotices == null || newNotices.isEmpty()) {
            return new ArrayList<>();
        }

        // 缓存旧的删除状态
        Map<String, Boolean> oldDeleteStatusMap = new HashMap<>();
        // Keyed by id as a String; if an old id repeats, the last copy's delete flag wins.
        for (GroupRedPakNoticeItem notice : oldNotices) {
            oldDeleteStatusMap.put(String.valueOf(notice.getId()), notice.isDelete());
        }

        // 合并数据
        newNotices.addAll(oldNotices);

        // 恢复旧的删除状态
        for (GroupRedPakNoticeItem notice : newNotices) {
            // The list being walked here is the caller's newNotices, which addAll has just
            // extended with the old items.
            String noticeId = String.valueOf(notice.getId());
            Boolean oldDeleteStatus = oldDeleteStatusMap.get(noticeId);
            // Each item takes the delete flag stored for its id, or false if there is none; e.g.
            // old [3 deleted, 5] plus new [3] gives [3, 3, 5] with both copies of 3 flagged
            // deleted, so a notice the user deleted stays deleted when resent.
            notice.setDelete(oldDeleteStatus != null && oldDeleteStatus);
        }

        // 去重
        Set<String> seen = new HashSet<>();  // 用来存储已经出现过的 id
        Iterator<GroupRedPakNoticeItem> iterator = newNotices.iterator();

        // Because new items come first, the copy kept for a repeated id is the new one; the
        // example above ends as [3, 5].
        while (iterator.hasNext()) {
            GroupRedPakNoticeItem notice = iterator.next();
            if (seen.contains(String.valueOf(notice.getId()))) {
                // 如果这个 id 已经出现过了，删除该项
                iterator.remove();
            } else {
                // 否则，将这个 id 标记为已经出现过
                seen.add(String.valueOf(notice.getId()));
            }
        }

        // 如果总数超过 5 条，则截取前 5 条
        if (newNotices.size() > 5) {
            // subList returns a view of the first five items, not a copy.
            newNotices = newNotices.subList(0, 5);
        }
        return newNotices;
    }

    public static void saveNoticeItem(Context context, String param) {
        // Updates only when a stored response already exists; with nothing stored, the new item is
        // not saved.
        GroupRedPakNoticeItem newData = new Gson().fromJson(param, GroupRedPakNoticeItem.class);

        String oldDataStr = LocationSPUtils.getString(context, prefKey);

        if (!TextUtils.isEmpty(oldDataStr)) {
            try {
                GroupRedPakNoticeResp oldDataResp = new Gson().fromJson(oldDataStr, GroupRedPakNoticeResp.class);
                List<GroupRedPakNoticeItem> oldData = oldDataResp.getList();

                if(oldData == null) {
                    oldData = new ArrayList<>();
                }

                // 新数据放入列表
                List<GroupRedPakNoticeItem> newDataList = new ArrayList<>();
                newDataList.add(newData);

                // 合并旧数据和新数据
                List<GroupRedPakNoticeItem> mergedNotices = mergeNotices(oldData, newDataList);
                // The stored wrapper object is kept and only its list is replaced.
                oldDataResp.setList(mergedNotices);
                LocationSPUtils.put(context, prefKey, new Gson().toJson(oldDataResp));
            } catch (Exception e) {
                e.printStackTrace();
                // On a parse failure the stored value is left as it was.
                AppLog.logVerbose(prefKey, "oldData err:" + e.getMessage());
            }
        }
    }

    private static void saveNoticeList(Context context, String param) {
        // The server reply must parse into a response; its list becomes the new data for the
        // merge.
        GroupRedPakNoticeResp newDataResp = new Gson().fromJson(param, GroupRedPakNoticeResp.class);
        List<GroupRedPakNoticeItem> newData = newDataResp.getList();

        String oldDataStr = LocationSPUtils.getString(context, prefKey);

        if (!TextUtils.isEmpty(oldDataStr)) {
            try {
                GroupRedPakNoticeResp oldDataResp = new Gson().fromJson(oldDataStr, GroupRedPakNoticeResp.class);
                List<GroupRedPakNoticeItem> oldData = oldDataResp.getList();

                // With no stored list, the reply is saved exactly as received, without merging.
                if (oldData != null && !oldData.isEmpty()) {
                    List<GroupRedPakNoticeItem> mergedNotices = mergeNotices(oldData, newData);
                    newDataResp.setList(mergedNotices);
                    LocationSPUtils.putString(context, "GroupRedPakNoticeResp", new Gson().toJson(newDataResp));
                } else {
                    LocationSPUtils.putString(context, "GroupRedPakNoticeResp", param);
                }
            } catch (Exception e) {
                // If the stored value cannot be parsed or merged, it is replaced by the new
                // response alone.
                LocationSPUtils.remove(context, prefKey);
                LocationSPUtils.putString(context, "GroupRedPakNoticeResp", new Gson().toJson(newDataResp));
            }
        } else {
            LocationSPUtils.putString(context, "GroupRedPakNoticeResp", param);
        }
    }

    // 外部调用加载数据
    public void reloadNotices() {
        // Runs the request on the calling thread, not in the background, and feeds its return
        // value straight into the save path.
        DataFromServer result = RainbowHttpApi.fetchDefaultConfig();
        onPostExecuteImpl(result.getReturnValue());
    }

    @Override
    protected void onPostExecuteImpl(Object result) {
        AppLog.logVerbose("GroupRedPakNoticeInfo", result == null ? "null" : result.toString());
        if (result != null) {
            String returnValue = result.toString();
            saveNoticeList(context, returnValue);
        }
    }

    @Override
    protected DataFromServer doInBackground(Object... paramArrayOfParams) {
        return RainbowHttpApi.fetchDefaultConfig();
    }

}
