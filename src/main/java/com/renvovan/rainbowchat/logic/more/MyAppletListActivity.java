/*
 * Lists the user's applets from the server and lets a long press pin an applet to the top or
 * delete it, keeping the pinned order across visits. initViews reads the stored pinned ids, then
 * AppletListTask fetches the list. It ranks pinned items by writing descending numbers into idNum,
 * sorts, drops excluded ids and fills the adapter. A long press records selectedApplet and opens a
 * dialog. Pinning reranks the visible data and saves the ids; deleting runs DeleteAppletTask and
 * removes the item when the reply contains "true". Tapping an item opens its url.
 */
package com.renvovan.rainbowchat.logic.more;

import app.AppContext;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.chad.library.adapter.base.listener.OnItemLongClickListener;
import com.selsatec.android.widget.ActivityRoot;
import com.selsatec.android.widget.ProgressAsyncTask;
import com.selsatec.android.widget.WebviewFloatMenuLayout;
import com.selsatec.framework.dto.DataFromServer;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.renvovan.rainbowchat.R;
import com.renvovan.rainbowchat.adapter.AppletAdapter;
import com.renvovan.rainbowchat.bean.AppletListBean;
import com.renvovan.rainbowchat.bean.RosterElementEntity2;
import com.renvovan.rainbowchat.http.logic.dto.RosterElementEntity;
import com.renvovan.rainbowchat.logic.chat_root.sendlocation.utils.LocationSPUtils;
import com.renvovan.rainbowchat.network.http.RainbowHttpApi;

import app.util.IntentFactory;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

/**
 * 我的应用。
 *
 */
public class MyAppletListActivity extends ActivityRoot {

    /**
     * Ids pinned on this screen since it opened; on each new pin these, newest first, followed by
     * the earlier stored ids are saved as JSON under "my_applet_coll".
     */
    private final List<String> collectedIds = new ArrayList<>();

    private AppletAdapter adapter;

    /**
     * Refreshed on every onResume, including the return from an opened applet.
     */
    public WebviewFloatMenuLayout floatMenu;

    /**
     * Kept so the choice handler can dismiss it; it is set before show(), so it is non-null when a
     * choice arrives.
     */
    private AlertDialog optionDialog = null;
    /**
     * Pinned ids read from storage at start, used to order the server list and kept when saving;
     * Gson may yield null, hence the null check before use.
     */
    private List<String> savedCollectedIds = new ArrayList<>();

    @Override
    protected void initViews(Bundle savedInstanceState) {
        super.initViews(savedInstanceState);

        customeTitleBarResId = R.id.title_bar;

        setContentView(R.layout.activity_my_applet_list);

        setTitle(getResources().getString(R.string.text_my_applet));

        RecyclerView rvAppletData = findViewById(R.id.rv_applet_data);
        floatMenu = findViewById(R.id.webview_float_menu);
        adapter = new AppletAdapter(true);
        rvAppletData.setAdapter(adapter);

        // Pins made on this screen start empty; only savedCollectedIds carries the earlier pins.
        collectedIds.clear();

        // An empty or missing value leaves savedCollectedIds as an empty list, and malformed JSON
        // makes Gson throw below.
        String json = LocationSPUtils.getString(this, "my_applet_coll");
        //保存的列表
        if (!TextUtils.isEmpty(json)) {
            Gson gson = new Gson();
            // 使用 TypeToken 来指定泛型类型
            Type listType = new TypeToken<List<String>>() {
            }.getType();
            // 将 JSON 字符串解析为 List<String> 对象
            savedCollectedIds = gson.fromJson(json, listType);
        }


        //请求列表
        new AppletListTask().execute();

    }

    /**
     * Runs behind a progress dialog; doInBackground fetches the list, and onPostExecuteImpl ranks
     * it, filters it and shows it.
     */
    protected class AppletListTask extends ProgressAsyncTask<Object, Integer, DataFromServer> {
        public AppletListTask() {
            super(MyAppletListActivity.this, MyAppletListActivity.this.$$(R.string.main_more_version_check_loading));
        }

        @RequiresApi(api = Build.VERSION_CODES.N)
        @Override
        protected void onPostExecuteImpl(Object data) {
            // A result that arrives after the activity has begun finishing is dropped.
            if(!isFinishing()) {

                // Only a String result is parsed, as a JSON array of applets; any other result
                // leaves the list unchanged.
                if(data != null && data instanceof String) {
                    Gson gson = new Gson();
                    List<AppletListBean> appletListBeans = gson.fromJson((String) data, new TypeToken<List<AppletListBean>>() {
                    }.getType());
                    if (appletListBeans != null && appletListBeans.size() > 0) {
                        // 根据存储的ID列表重排appletListBeans
                        if(savedCollectedIds != null && savedCollectedIds.size() > 0  ) {
                            // Saved ids are ranked downward from the list size in saved order, so
                            // the first saved id ranks highest. Example: with 5 applets and saved
                            // ids [B, X, D] where X is absent, i starts at 6, B gets "5" and D
                            // gets "4"; X matches nothing and uses up no number.
                            int i = appletListBeans.size() + 1;
                            for (String savedId : savedCollectedIds) {
                                for (AppletListBean bean : appletListBeans) {
                                    if (bean.appletId.equals(savedId)) {
                                        bean.idNum = String.valueOf(--i);
                                    }
                                }
                            }

                            // The comparator orders only pairs in which both items have an idNum,
                            // larger first, and treats any pair with an empty idNum as equal.
                            // List.sort needs API 24, hence the @RequiresApi on this method.
                            appletListBeans.sort(new Comparator<AppletListBean>() {
                                @Override
                                public int compare(AppletListBean o1, AppletListBean o2) {

                                    if (!TextUtils.isEmpty(o1.idNum) && !TextUtils.isEmpty(o2.idNum)) {
                                        return compareIdNum(o2.idNum, o1.idNum);
                                    }
                                    return 0;
                                }
                            });
                        }

                        //移除被排除的小程序
                        Iterator<AppletListBean> iterator = appletListBeans.iterator();
                        // Removing through the iterator avoids a ConcurrentModificationException;
                        // the excluded list is fetched again for each item and may be null.
                        while (iterator.hasNext()) {
                            AppletListBean bean = iterator.next();
                            List<String> excludedAppletIds = AppContext.getExcludedAppletIds();
                            if (excludedAppletIds != null && excludedAppletIds.contains(bean.appletId)) {
                                iterator.remove();
                            }
                        }
                        // A null or empty server list never reaches this point, so in that case
                        // the adapter keeps its previous items.
                        adapter.setList(appletListBeans);
                    }
                }
            }
        }

        /**
         * Returns null without sending a request when getLoginUser() gives no user (it swallows lookup
         * errors) or the uid is empty.
         */
        @Override
        protected DataFromServer doInBackground(Object... paramArrayOfObject) {
            // 获取当前用户数据
            if(getLoginUser() == null) {
                return null;
            }

            // 当前用户账号ID
            String uid = getLoginUser().getUser_uid();
            if(TextUtils.isEmpty(uid)) {
                return null;
            }

            // 去请求
            return RainbowHttpApi.queryUserAppletList(uid);
        }
    }

    @Override
    protected void initListeners() {
        super.initListeners();

        // "我的应用"的item点击监听
        adapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(@NonNull BaseQuickAdapter<?, ?> adapter, @NonNull View view, int position) {
                // Reads from the activity's adapter field rather than the listener parameter of
                // the same name; position indexes that adapter's current, possibly re-sorted data.
                AppletListBean bean = MyAppletListActivity.this.adapter.getItem(position);
                openApplet(
                        bean.appletUrl,
                        bean.appletName,
                        bean.appletImage,
                        bean.appletId);
            }
        });

        // "我的应用"的item长按监听
        adapter.setOnItemLongClickListener(new OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(@NonNull BaseQuickAdapter<?, ?> adapter, @NonNull View view, int position) {
                // The item stays in selectedApplet after the dialog closes, and both pin and
                // delete act on it. Returning true consumes the long press.
                MyAppletListActivity.this.selectedApplet = MyAppletListActivity.this.adapter.getItem(position);
                // 置顶或删除选项弹窗
                showOptionList(view);
                return true;
            }
        });
    }

    // 打开小程序内页
    private void openApplet(String appletUrl, String appletName, String appletImg, String appletId) {
        startActivity(IntentFactory.newCommonWebWithShareIntent(this, appletUrl, appletName, true, true, appletImg, appletId));
    }

    @Override
    protected RosterElementEntity2 getLoginUser() {
        try {
            // Any exception from the lookup yields null, which both tasks treat as having no user.
            return AppContext.getInstance().getLocalUserInfo();
        } catch (Exception e) {
            return null;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        floatMenu.refreshWebView();
    }



    /**
     * 小程序长按item
     *
     * @param view long press view
     */
    public void showOptionList(View view) {
        // Choice 0 pins and choice 1 deletes; this order must match the checks in onClick.
        String[] items = {"置顶", "删除"};
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setItems(items, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                if (which == 0) {
                    // 置顶功能
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        // Below API 24 the pin choice does nothing except close the dialog,
                        // because addToCollection relies on List.sort.
                        MyAppletListActivity.this.addToCollection();
                    }
                } else if (which == 1) {
                    // 删除功能
                    deleteApplet();
                }
                // Runs for either choice, after the pin has finished or the delete task has
                // started.
                optionDialog.dismiss();
            }
        });

        optionDialog = builder.create();
        optionDialog.show();
    }

    @RequiresApi(api = Build.VERSION_CODES.N)
    private void addToCollection() {
        // Does nothing without a long-pressed item, and an id already pinned on this screen is not
        // pinned again.
        if (selectedApplet == null) {
            return;
        }
        // 将item的id添加到collectedIds列表中
       if (!collectedIds.contains(selectedApplet.appletId)) {
            collectedIds.add(selectedApplet.appletId);

            // 重新排列序号
            List<AppletListBean> data = adapter.getData();

            // Example: with 5 items, the first pin here gets "6" and the second "7", both above
            // the load-time ranks, which are at most the list size.
            int i = data.size() + collectedIds.size() + 1;

            for (AppletListBean bean : data) {
                if (bean.appletId.equals(selectedApplet.appletId)) {
                    // The pinned item gets a rank above every earlier pin on this screen.
                    bean.idNum = String.valueOf(i - 1);
                }
            }
            // Items without an idNum sort below the rest.
            data.sort(new Comparator<AppletListBean>() {
                @Override
                public int compare(AppletListBean o1, AppletListBean o2) {
                    // 按序号降序排序
                    return compareIdNum(o2.idNum, o1.idNum);
                }
            });
            // Redraws every row, because the sort may have moved any item.
            adapter.notifyDataSetChanged();

            // 将更新后的collectedIds列表保存到SharedPreferences中
           Gson gson = new Gson();
           // Ids pinned on this screen, newest first, then the earlier stored ids.
           List<String> idsToSave = new ArrayList<>();
           for (int k = collectedIds.size() - 1; k >= 0; k--) {
               idsToSave.add(collectedIds.get(k));
           }
           if (savedCollectedIds != null) {
               for (String savedId : savedCollectedIds) {
                   if (!idsToSave.contains(savedId)) {
                       idsToSave.add(savedId);
                   }
               }
           }
           String json = gson.toJson(idsToSave);
           // Stored as a JSON array that initViews reads back on the next visit; savedCollectedIds
           // itself is not updated and still holds the ids read at load.
           LocationSPUtils.putString(this, "my_applet_coll", json);
        }
    }

    /**
     * Compares non-negative rank strings without leading zeros, as String.valueOf makes them, by
     * value. An empty string sorts below any number, a shorter string below a longer one, and
     * strings of equal length compare by characters. Example: "9" against "10" gives 1 - 2 = -1,
     * so 9 ranks below 10, whereas plain compareTo would put "9" higher.
     */
    private static int compareIdNum(String a, String b) {
        if (TextUtils.isEmpty(a) || TextUtils.isEmpty(b)) {
            return (TextUtils.isEmpty(a) ? 0 : 1) - (TextUtils.isEmpty(b) ? 0 : 1);
        }
        if (a.length() != b.length()) {
            return a.length() - b.length();
        }
        return a.compareTo(b);
    }

    private void deleteApplet() {
        new DeleteAppletTask().execute();
    }

    /**
     * Sends the deletion for selectedApplet behind a progress dialog and removes that item from
     * the list on success.
     */
    protected class DeleteAppletTask extends ProgressAsyncTask<Object, Integer, DataFromServer> {
        public DeleteAppletTask() {
            super(MyAppletListActivity.this, MyAppletListActivity.this.$$(R.string.main_more_version_check_loading));
        }

        @Override
        protected void onPostExecuteImpl(Object data) {
            if(!isFinishing()) {
                // The result is cast to String; an empty reply or one without "true" shows the
                // retry toast.
                String str = (String) data;
                // str 表示操作结果的数据
                if(!TextUtils.isEmpty(str) && str.contains("true")) {

                    // 从列表中移除该小程序item
                    adapter.remove(selectedApplet);


                } else {
                    Toast.makeText(MyAppletListActivity.this, "删除失败,请重试!", Toast.LENGTH_SHORT).show();
                }
            }
        }

        @Override
        protected DataFromServer doInBackground(Object... paramArrayOfObject) {

            // 获取当前登录用户信息
            RosterElementEntity currentUserEntity = getLoginUser();
            // No request is sent without a logged-in user or a long-pressed item.
            if(currentUserEntity == null || selectedApplet == null) {
                return null;
            }

            // 去服务端执行删除动作
            return RainbowHttpApi.queryAppletPermission(currentUserEntity.getUser_uid(), selectedApplet.appletId);
        }
    }

    /**
     * Set on each long press and read by addToCollection and DeleteAppletTask; it is not cleared
     * after use.
     */
    private AppletListBean selectedApplet = null;
}
