/*
 * Holds the logged-in user's friend roster in two forms: an ArrayListObservable that drives
 * observers in list order, and rosterMap for uid lookups. The roster is filled either from the
 * server (fetchRosterFromServer, then parsing, then setRoster) or from a JSON copy kept in
 * preferences under RosterListJsonData plus the user's uid. setRoster and insertEntry are the
 * paths that fill the map alongside the list. persistEntry and removeFromLocalCache edit only that
 * preference copy, so callers update memory and cache separately. Observers are attached through
 * two setters, each of which replaces its own previous observer.
 */
package app.alarm;

import app.AppContext;

import android.content.Context;
import android.text.TextUtils;

import com.selsatec.android.ArrayListObservable;
import com.selsatec.framework.dto.DataFromServer;
import com.renvovan.rainbowchat.bean.RosterElementEntity2;
import com.renvovan.rainbowchat.http.logic.dto.RosterElementEntity;
import com.renvovan.rainbowchat.network.http.RainbowHttpApi;
import com.renvovan.rainbowchat.utils.Tags;

import app.remote.RosterListLoadTask;

import app.util.AppHelper;
import app.util.AppLog;
import app.util.PreferenceStore;

import textutil.StringHelper;

import java.util.ArrayList;
import java.util.concurrent.ConcurrentHashMap;

public class RosterProvider {
    private final static String TAG = "f";

    /**
     * Maps a uid to its roster entry. It is filled by setRoster and insertEntry and emptied by
     * clear, so getByUid and isCached find nothing before a roster has been loaded.
     */
    public ConcurrentHashMap<String, RosterElementEntity2> rosterMap = new ConcurrentHashMap<>();

    protected final ArrayListObservable<RosterElementEntity2> roster;

    public static DataFromServer fetchRosterFromServer(Context context) {
        // Without a logged-in user, a fatal-error display is triggered and a default failed result
        // is returned, so loadRosterFromServer reports false.
        if (!(AppContext.getInstance().getLocalUserInfo() != null)) {
            AppHelper.showFatalError(context);
            return DataFromServer.createDefaultFailed();
        }

        return RainbowHttpApi.syncUserDataJson(AppContext.getInstance().getLocalUserInfo().getUser_uid());
    }

    public RosterProvider() {
        super();

        this.roster = new ArrayListObservable<RosterElementEntity2>();
    }

    private boolean removeEntryInternal(int index, String friendUid, boolean toSaveCacheToLocal) {
        // The map entry is removed whether or not the list removal succeeded, and the result
        // reflects only the list. toSaveCacheToLocal is passed through to
        // ArrayListObservable.remove.
        boolean removed = (null != this.roster.remove(index, toSaveCacheToLocal));
        rosterMap.remove(friendUid);
        return removed;
    }

    /** 如果有性能问题，请使用 {@link #getByUid(String)} 方法代替。 */
    @Deprecated
    public RosterElementEntity2 findByUid(String friendUid) {
        if (roster != null) {
            for (RosterElementEntity2 entry : roster.getDataList()) {
                if (entry.getUser_uid().equals(friendUid))
                    return entry;
            }
        }

        return null;
    }

    /** 本方法速度极快，但前提是好友列表数据已被加载过。 */
    public RosterElementEntity2 getByUid(String friendUid) {
        return rosterMap.get(friendUid);
    }

    /**
     * 返回指定uid的好友在列表中的索引位置.
     */
    public int indexOfUid(String userUid) {
        // Returns -1 when no entry matches or when an exception occurs during the scan. Null
        // entries and null uids are skipped.
        int index = -1;

        try {
            if (roster != null && roster.getDataList() != null)
                for (int i = 0; i < roster.getDataList().size(); i++) {
                    RosterElementEntity friend = roster.get(i);
                    if (friend != null && friend.getUser_uid() != null
                            && friend.getUser_uid().equals(userUid)) {
                        index = i;
                        break;
                    }
                }
        } catch (Exception e) {
            AppLog.logDebug("FriendsListProvider", "#getIndex:" + e.getMessage());
        }

        return index;
    }

    /**
     * 返回好友列表数据模型：fromServer为true时从服务端加载，否则从本地缓存读取.
     */
    public ArrayListObservable<RosterElementEntity2> getRoster(Context context, boolean fromServer) {
        if (fromServer) {
            // The success flag is ignored, and on failure the current roster is returned
            // unchanged.
            this.loadRosterFromServer(context);
        } else {
            try {
                Context ct = AppContext.getContext();
                String userUid = AppContext.getInstance().getLocalUserInfo().getUser_uid();
                String jsonFromLocal = PreferenceStore
                        .getStringPref(ct, "RosterListJsonData" + userUid, "");
                // An empty or missing cached string leaves the roster as it is.
                if (!TextUtils.isEmpty(jsonFromLocal)) {
                    ArrayList<RosterElementEntity2> list = RainbowHttpApi.parseRosterListWithOnlineLog(jsonFromLocal);
                    // Entries already in memory pass their onlineWeb value to the freshly parsed
                    // ones. Reloading from the cache therefore keeps that flag instead of the
                    // stored value.
                    if (rosterMap != null) {
                        for (RosterElementEntity2 elementEntity : list) {
                            if (rosterMap.containsKey(elementEntity.getUser_uid())) {
                                RosterElementEntity2 rosterElementEntity2 = rosterMap.get(elementEntity.getUser_uid());
                                if (rosterElementEntity2 != null) {
                                    elementEntity.setOnlineWeb(rosterElementEntity2.getOnlineWeb());
                                }
                            }
                        }
                    }
                    this.setRoster(list);
                }
            } catch (Exception e) {
                // Any failure, including a missing local user, is only printed, and the roster is
                // still returned.
                e.printStackTrace();
            }
        }
        return this.roster;
    }


    /**
     * 指定的uid是否已存在好友列表中.
     *
     * @param userUid
     * @return true表示userUid存根在于好友列表中。否则不存在。
     */
    @Deprecated
    public boolean containsUid(String userUid) {
        if (roster != null) {
            for (RosterElementEntity2 entry : roster.getDataList()) {
                if (entry.getUser_uid().equals(userUid))
                    return true;
            }
        }

        return false;
    }

    public boolean isCached(String userUid) {
        return rosterMap.containsKey(userUid);
    }

    public void offlineAll() {
        AppLog.logVerbose("yyhhyhy", "offlineAll");
        if (roster != null) {
            for (RosterElementEntity2 entry : roster.getDataList()) {
                entry.offline();
            }
        }
    }

    /**
     * 在指定位置插入一个好友数据.
     *
     * @param index
     * @param rosterEntry
     */
    public void insertEntry(int index, RosterElementEntity2 rosterEntry) {
        // 确保同一uid不被重复添加
        String newUserUid = rosterEntry.getUser_uid();
        // An existing entry for the uid is removed first, and that removal is written to the local
        // cache. The index then applies to the shortened list: [A, B, C] with insertEntry(0, B')
        // becomes [A, C] and then [B', A, C].
        if (containsUid(newUserUid)) {
            int newIndex = indexOfUid(newUserUid);
            if (newIndex != -1) {
                this.removeAt(newIndex, newUserUid);
            }
            AppLog.logVerbose(TAG, newUserUid + "已存在好友列表中，本次将先将老的从数据模型中删除后，再继续正常逻辑。");
        }

        roster.add(index, rosterEntry);
        // The map is updated after the list, and the new object replaces any old one for that uid.
        rosterMap.put(newUserUid, rosterEntry);
    }

    /**
     * 将好友数据插入到列表顶部.
     */
    public void addEntry(RosterElementEntity2 rosterEntry) {
        this.insertEntry(0, rosterEntry);
    }

    // 将好友数据追加到本地缓存（本地缓存为空时不处理）
    public void persistEntry(RosterElementEntity2 rosterEntry) {
        Context ct = AppContext.getContext();
        String userUid = AppContext.getInstance().getLocalUserInfo().getUser_uid();
        String jsonFromLocal = PreferenceStore
                .getStringPref(ct, "RosterListJsonData" + userUid, "");
        // The entry is appended at the end only if its uid is absent. The list is re-serialised
        // with fastjson and written back either way.
        if (!TextUtils.isEmpty(jsonFromLocal)) {
            boolean contain = false;
            ArrayList<RosterElementEntity2> list = RainbowHttpApi.parseRosterListWithOnlineLog(jsonFromLocal);
            for (int i = 0; i < list.size(); i++) {
                RosterElementEntity2 entity = list.get(i);
                if (StringHelper.isEqual(rosterEntry.getUser_uid(), entity.getUser_uid())) {
                    contain = true;
                    break;
                }
            }
            if (!contain) {
                list.add(rosterEntry);
            }
            PreferenceStore.putStringPref(AppContext.getContext(),
                    "RosterListJsonData" + userUid,
                    com.alibaba.fastjson.JSON.toJSONString(list));
        }
    }

    public void setRoster(ArrayList<RosterElementEntity2> roster) {
        // The new list is put without notifying (flag false). Observers are then told once through
        // notifyUpdate, with an unknow-type update carrying the last element, and only when the
        // list is not empty.
        this.roster.putData(roster, false);
        if (this.roster.getDataList().size() > 0) {
            ArrayListObservable.UpdateData<RosterElementEntity2> location = new ArrayListObservable.UpdateData<>(ArrayListObservable.UpdateTypeToObserver.unknow, this.roster.get(this.roster.getDataList().size() - 1));
            this.roster.notifyUpdate(location);
        }

        for (RosterElementEntity2 element : roster) {
            // Null elements are never indexed in the map.
            if (element != null) {
                rosterMap.put(element.getUser_uid(), element);
            }
        }
        // Friends missing from the new list leave the map too; they go after the puts, so a
        // friend in both lists is never absent from the map.
        rosterMap.values().retainAll(roster);
    }

    /** 清空内存中的好友列表（连接断开或退出登录时调用）. */
    public void clear() {
        // The list is cleared with its flag set to true, and the map is emptied as well so
        // getByUid cannot return stale friends.
        this.roster.clear(true);
        rosterMap.clear();
    }

    /** 异步从服务端刷新好友列表. */
    public void refreshRosterAsync(Context context) {
        // The task's onRosterLoaded override feeds the result into setRoster; RosterListLoadTask
        // decides where that callback runs.
        new RosterListLoadTask(context) {
            @Override
            protected void onRosterLoaded(ArrayList<RosterElementEntity2> rosters) {
                setRoster(rosters);

                AppLog.logVerbose(Tags.TRACE.name(), "refreshRosterAsync 获取好友列表结束");
            }
        }.execute();
    }

    public boolean loadRosterFromServer(Context context) {
        DataFromServer dataFromServer = fetchRosterFromServer(context);
        // Success needs a non-null result whose isSuccess is true. Only then is the return value,
        // cast to a JSON String, parsed and installed.
        boolean succ = (dataFromServer != null && dataFromServer.isSuccess());
        if (succ) {
            ArrayList<RosterElementEntity2> list = RainbowHttpApi.parseRosterListWithOnlineLog((String) dataFromServer.getReturnValue());
            this.setRoster(list);
        }
        return succ;
    }

    public boolean removeAt(int index, String uid) {
        // The true flag is passed as toSaveCacheToLocal to the list removal.
        return removeEntryInternal(index, uid, true);
    }

    public boolean removeByUid(String friendUid) {
        return removeAt(indexOfUid(friendUid), friendUid);
    }

    public void removeFromLocalCache(String removeUid) {
        Context ct = AppContext.getContext();
        String userUid = AppContext.getInstance().getLocalUserInfo().getUser_uid();
        String jsonFromLocal = PreferenceStore
                .getStringPref(ct, "RosterListJsonData" + userUid, "");
        if (!TextUtils.isEmpty(jsonFromLocal)) {
            ArrayList<RosterElementEntity2> list = RainbowHttpApi.parseRosterListWithOnlineLog(jsonFromLocal);
            int index = -1;
            // Only the first entry with the uid is removed, and the cache is rewritten even when
            // none matched.
            for (int i = 0; i < list.size(); i++) {
                RosterElementEntity2 entity = list.get(i);
                if (StringHelper.isEqual(removeUid, entity.getUser_uid())) {
                    index = i;
                    break;
                }
            }
            if (index >= 0) {
                list.remove(index);
            }
            PreferenceStore.putStringPref(AppContext.getContext(),
                    "RosterListJsonData" + userUid,
                    com.alibaba.fastjson.JSON.toJSONString(list));
        }
    }

    public int getFriendCount() {
        return roster.getDataList().size();
    }

    /*************************** 好友列表界面（FriendsListActivity）用到的 ***************************/

    /** 好友列表更新（从服务端重新加载）的观察者. */
    private java.util.Observer rosterChangeObserver = null;
    /** 好友列表数据变动的观察者. */
    private java.util.Observer rosterRefreshObserver = null;

    /** @return 好友列表中当前在线的好友数 */
    public int getOnlineCount() {
        // Counts entries whose isOnline is true, skipping nulls; it walks the list, not rosterMap.
        int count = 0;
        for (RosterElementEntity2 entry : roster.getDataList()) {
            if (entry != null && entry.isOnline())
                count++;
        }
        return count;
    }

    /** 设置好友列表更新的观察者（好友列表数据被重新设置时通知），null 表示取消. */
    public synchronized void setRosterChangeObserver(java.util.Observer observer) {
        // The previous observer of this kind is detached before the new one is attached, so at
        // most one stays registered through this setter. Synchronized keeps two callers from
        // interleaving the swap.
        if (rosterChangeObserver != null)
            roster.removeDataObserver(rosterChangeObserver);
        rosterChangeObserver = observer;
        if (observer != null)
            roster.addDataObserver(observer);
    }

    /** 设置好友列表数据变动的观察者，null 表示取消. */
    public synchronized void setRosterRefreshObserver(java.util.Observer observer) {
        // This performs the same swap as setRosterChangeObserver but is tracked in its own field.
        // Both kinds are attached through the same addDataObserver call.
        if (rosterRefreshObserver != null)
            roster.removeDataObserver(rosterRefreshObserver);
        rosterRefreshObserver = observer;
        if (observer != null)
            roster.addDataObserver(observer);
    }
}
