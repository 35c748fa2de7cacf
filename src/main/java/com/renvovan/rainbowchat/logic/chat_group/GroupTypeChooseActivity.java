/*
 * Shows the list of group types fetched from the server so the user can pick one when creating a
 * group. queryData loads and parses the configurations, and refreshToView hands them to the
 * RecyclerView adapter. The adapter's onDataChanged switches between the empty layout and the list
 * and enables the title-bar confirm button based on how many items are selected. In create mode
 * (usedForInit 0) selection is single, and confirming opens the group-create screen with the
 * chosen type's member count. The values read in initDataFromIntent steer both initViews and the
 * confirm handler.
 */
package com.renvovan.rainbowchat.logic.chat_group;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.selsatec.android.widget.DataLoadableActivity;
import com.selsatec.android.widget.ARecyclerViewAdapter;
import com.selsatec.android.widget.FileCache;
import com.selsatec.android.widget.WidgetUtils;
import com.selsatec.framework.dto.DataFromServer;
import com.renvovan.rainbowchat.R;
import com.renvovan.rainbowchat.logic.more.avatar.AvatarStorage;
import com.renvovan.rainbowchat.network.http.ContactListParser;
import com.renvovan.rainbowchat.utils.ActivityIntents;
import com.renvovan.rainbowchat.utils.DensityUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Vector;

import org.json.JSONException;
import org.json.JSONObject;

// 群类型选择页，用于创建群时选择群类型
public class GroupTypeChooseActivity extends DataLoadableActivity {

    private final static String LOG_TAG = GroupTypeChooseActivity.class.getSimpleName();

    /** 群类型配置数据 */
    private ArrayList<GroupBaseConfig> groupConfigs = new ArrayList<>();
    /** 右上角确定按钮 */
    private Button rightButton;

    // ****************************************** 界面相关 Start
    private ViewGroup addGroupLayout = null;// 没有数据时的界面容器
    private RecyclerView listRecyclerView;// 配置列表（RecyclerView）对象引用
    private GroupTypeChooseAdapter adapter;// RecyclerView的Adapter对象引用
    // ****************************************** 界面相关 End

    // ****************************************** 通过intent传进来的参数 Start
    private int usedForInit = -1;// 启动本 Activity 的用途

    private String unusedString = null;
    private String unusedValue = null;
    // ****************************************** 通过intent传进来的参数 End

    private boolean showCheckBox = true;// 是否显示checkbox
    /**
     * When true, a click clears every other item before selecting the clicked one, so at most one
     * item is selected. Otherwise each click toggles the item.
     */
    private boolean singleSelect = false;// 是否单选

    /**
     * These two values are only logged and forwarded unchanged to the group-create intent.
     */
    private String gidForInit = null;// 传进来的群基本数据中的gid（主键id）
    private boolean isGroupOwnerForInit = false;// 传进来的当时操作人自已是否是群主

    @Override
    protected void refreshToView(Object returnValue) {
        // A null value is replaced by an empty list so the adapter still gets a list, which lets
        // the empty layout appear.
        ArrayList<GroupBaseConfig> datas = (ArrayList<GroupBaseConfig>) returnValue;
        if (returnValue == null) {
            datas = new ArrayList<GroupBaseConfig>();
        }
        // groupConfigs is replaced rather than filled, so the adapter must be given the new list
        // as well.
        groupConfigs = datas;
        adapter.setListData(groupConfigs);
        adapter.notifyDataSetChanged();
    }

    @Override
    protected DataFromServer queryData(String... params) {
        DataFromServer dfs = ContactListParser.queryGroupBaseConfigs();
        // A failed or empty response is returned as reported; otherwise the raw JSON text return
        // value is replaced by the parsed list.
        if (!dfs.isSuccess() || dfs.getReturnValue() == null) {
            return dfs;
        }
        ArrayList<GroupBaseConfig> datas = new ArrayList<>();
        // Each element is taken as text and wrapped in a one-element row for parseConfig. For
        // example, [{"num":"200","title":"..."}] yields one config with num "200", and an empty
        // array yields an empty list.
        JSONArray jsonArray = JSON.parseArray(dfs.getReturnValue().toString());
        if (jsonArray != null) {
            if (jsonArray.size() > 0) {
                for (int i = 0; i < jsonArray.size(); i++) {
                    Vector<String> rows = new Vector<>();
                    rows.add(jsonArray.getString(i));
                    GroupBaseConfig g = parseConfig(rows);
                    datas.add(g);
                }
            }
        }
        // The caller gets the parsed ArrayList in place of the JSON text, and refreshToView casts
        // it back.
        dfs.setReturnValue(datas);
        return dfs;
    }

    @Override
    protected void initViews(Bundle paramBundle) {
        customeTitleBarResId = R.id.group_type_choose_list_view_titleBar;
        setContentView(R.layout.group_type_choose_list);

        // The right title-bar button is shown with a 15dp right margin and a 32dp height, both
        // converted to pixels for the device density.
        getCustomeTitleBar().getRightGeneralButton().setVisibility(View.VISIBLE);
        WidgetUtils.setMargins(getCustomeTitleBar().getRightGeneralButton(), 0, 0, DensityUtils.dip2px(this, 15.0f), 0);
        WidgetUtils.setHeight(getCustomeTitleBar().getRightGeneralButton(), DensityUtils.dip2px(this, 32.0f));

        addGroupLayout = findViewById(R.id.group_type_choose_list_view_addGroupLL);
        // rightButton must be assigned before setConfirmButtonEnabled runs, because it writes to
        // the button. The button starts disabled until something is selected.
        rightButton = getCustomeTitleBar().getRightGeneralButton();
        setConfirmButtonEnabled(false);
        listRecyclerView = findViewById(R.id.group_type_choose_list_listView);
        // Called after addGroupLayout and listRecyclerView are found, because the adapter's
        // onDataChanged toggles both views.
        initRecyclerView();

        // 如果是从“创建新群”进入则使用如下标题
        if (usedForInit == 0) {
            // This branch reads usedForInit, so initDataFromIntent must already have run. Any
            // other value keeps the defaults: checkboxes shown and multi-select.
            this.setTitle("选择创建群类型");
            rightButton.setVisibility(View.VISIBLE);
            showCheckBox = true;
            singleSelect = true;
        }
    }

    // 处理Intent参数
    @Override
    protected void initDataFromIntent() {
        ArrayList<Object> paramIn = ActivityIntents.parseGroupTypeChooseIntent(getIntent());
        // Positions 0 to 2 hold the use, the gid and the owner flag. The int and boolean casts
        // unbox, so a null at position 0 or 2 throws.
        usedForInit = (int) paramIn.get(0);
        gidForInit = (String) paramIn.get(1);
        isGroupOwnerForInit = (boolean) paramIn.get(2);
        Log.w(LOG_TAG, "【群成员查看】Intent传进来的参数：usedForForInit=" + usedForInit + ", gidForInit=" + gidForInit + ", isGroupOwnerForInit=" + isGroupOwnerForInit);
    }

    // 初始化监听器
    @Override
    protected void initListeners() {
        rightButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 确定按钮的事件响应只在创建群时有效
                if (usedForInit == 0) {
                    // Only the first selected item is used, and with none selected an alert is
                    // shown instead of opening the next screen. Outside create mode the click does
                    // nothing.
                    GroupBaseConfig selectedGbc = getSelectedConfig();
                    if (selectedGbc != null)
                        startActivity(ActivityIntents.createGroupCreateIntent(GroupTypeChooseActivity.this, usedForInit, gidForInit, isGroupOwnerForInit, selectedGbc.get_num()));
                    else {
                        WidgetUtils.showAlert(GroupTypeChooseActivity.this, $$(R.string.general_prompt), "选择结果是空的！");
                    }
                }
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Rebinding on resume redraws the rows from the items' current selected flags.
        adapter.notifyDataSetChanged();
    }

    // 群设置项对象
    public class GroupBaseConfig implements Serializable {

        /** 群人数 */
        private transient String num;
        /** 群类型标题 */
        private transient String title;
        /** 是否已被选中 */
        private transient boolean selected = false;

        /**
         * The fields are transient, so Java serialization leaves out num, title and the selection
         * state.
         */
        public String get_num() {
            return num;
        }

        public String get_title() {
            return title;
        }

        public boolean isSelected() {
            return selected;
        }

        public void setSelected(boolean selected) {
            this.selected = selected;
        }

        /**
         * parseConfig fills this from the JSON "num" text. The row shows it with the 人群 suffix,
         * and the confirm handler forwards it.
         */
        public void set_num(String mgid) {
            this.num = mgid;
        }

        public void set_title(String m_nick_name) {
            this.title = m_nick_name;
        }

    }

    // 群类型列表的 RecyclerView 的适配器
    private class GroupTypeChooseAdapter extends ARecyclerViewAdapter<GroupBaseConfig> {

        private FileCache avatarLoader;// 用来加载用户头像或图片的缓存实用类对象

        public GroupTypeChooseAdapter(Activity context, ARecyclerViewAdapter.OnItemClickListener clickListener) {
            super(context, R.layout.group_type_choose_list_item, clickListener);
            avatarLoader = new FileCache(AvatarStorage.getAvatarSavedDir(context) + "/");
        }

        private GroupItemClickListener itemClickListener = new GroupItemClickListener();
        private HeadIconClickListener headIconListener = new HeadIconClickListener();

        /**
         * 提供给本适配器展示的列表数据.
         */
        @Override
        protected ArrayList<GroupBaseConfig> createListData() {
            // The initial data is the activity's list. refreshToView later swaps in a new list
            // through setListData.
            return groupConfigs;
        }

        private void deselectAll() {
            // Clears every item's flag. Single-select clicks call this before marking the clicked
            // item.
            for (Iterator iterator = this.getListData().iterator(); iterator.hasNext();) {
                GroupBaseConfig gbc = (GroupBaseConfig) iterator.next();
                gbc.setSelected(false);
            }
        }

        @Override
        protected void onDataChanged() {
            // With no items the empty-state layout replaces the list. In both cases the confirm
            // button is refreshed from the current selection count, so for example 0 selected
            // disables it.
            if (getItemCount() > 0) {
                addGroupLayout.setVisibility(View.GONE);
                listRecyclerView.setVisibility(View.VISIBLE);
            } else {
                addGroupLayout.setVisibility(View.VISIBLE);
                listRecyclerView.setVisibility(View.GONE);
            }
            int sum = countSelected();
            GroupTypeChooseActivity.this.updateConfirmButton(sum);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            super.onBindViewHolder(holder, position);

            GroupItemViewHolder vh = (GroupItemViewHolder) holder;

            final GroupBaseConfig config = listData.get(position);

            if (showCheckBox) { // 是否显示CheckBox
                vh.checkBox.setVisibility(View.VISIBLE);
            } else {
                vh.checkBox.setVisibility(View.GONE);
            }
            vh.nameView.setText(config.get_title());
            vh.numView.setText(config.get_num() + "人群");
            vh.checkBox.setChecked(config.isSelected());

            // 条目被点击时的事件监听器
            vh.contentLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // One listener object is shared by all rows. The bound item is stored into it
                    // just before it runs, so the click acts on the row that was tapped.
                    itemClickListener.setConfig(config);
                    itemClickListener.onClick(view);
                }
            });
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int paramInt) {
            return new GroupItemViewHolder(layoutInflater.inflate(itemResId, parent, false));
        }

        // 群类型条目的点击事件监听器
        private class GroupItemClickListener implements View.OnClickListener {

            private GroupBaseConfig config = null;

            public void setConfig(GroupBaseConfig userInfo) {
                this.config = userInfo;
            }

            @Override
            public void onClick(View v) {
                if (config != null) {
                    // In single mode the new value is always true, so tapping an already selected
                    // item keeps it selected. In multi mode the value flips, for example from
                    // unselected to selected.
                    boolean icvf = singleSelect ? true : (!config.isSelected());
                    if (singleSelect) {
                        deselectAll();
                    }
                    config.setSelected(icvf);
                    // A full refresh is needed because single-select may have cleared flags on
                    // other rows.
                    GroupTypeChooseAdapter.this.notifyDataSetChanged();
                }
            }
        }

        // 条目头像被点击时的事件监听器
        private class HeadIconClickListener implements View.OnClickListener {

            private GroupBaseConfig config = null;

            @Override
            public void onClick(View v) {
                Log.d("HeadIconOnClickListener", "用户头像点击事件监听器+" + config);
            }
        }

        // 群类型条目View容器
        class GroupItemViewHolder extends RecyclerView.ViewHolder {

            private ViewGroup contentLayout = null;

            private TextView nameView = null;
            private TextView numView = null;

            private CheckBox checkBox = null;

            public GroupItemViewHolder(View itemView) {
                super(itemView);
                contentLayout = (ViewGroup) itemView.findViewById(R.id.group_type_choose_list_item_contentLL);

                nameView = (TextView) itemView.findViewById(R.id.group_type_choose_list_item_nameView);
                numView = (TextView) itemView.findViewById(R.id.group_type_choose_list_item_idView);
                checkBox = (CheckBox) itemView.findViewById(R.id.group_type_choose_list_item_selectCb);
            }
        }
    }

    // 初始化rv
    private void initRecyclerView() {
        // Rows never change the list's own size, so the RecyclerView can skip some layout work.
        // The adapter below gets a null item-click listener, so row taps are handled only by the
        // listeners set in onBindViewHolder.
        listRecyclerView.setHasFixedSize(true);

        // 为条目指定分隔符
        DividerItemDecoration dcation = new DividerItemDecoration(this, LinearLayoutManager.VERTICAL);
        dcation.setDrawable(ContextCompat.getDrawable(this, R.drawable.user_choose_recycleview_divider));
        listRecyclerView.addItemDecoration(dcation);


        // 使用"线性布局管理器"
        listRecyclerView.setLayoutManager(new LinearLayoutManager(GroupTypeChooseActivity.this));
        // 创建rv的适配器
        adapter = new GroupTypeChooseAdapter(GroupTypeChooseActivity.this, null);
        // 通知rv使用这个适配器
        listRecyclerView.setAdapter(adapter);

        adapter.notifyDataSetChanged();
    }

    private GroupBaseConfig getSelectedConfig() {

        // Returns the first selected item, or null when none is selected. In single-select mode at
        // most one item can be selected.
        for (GroupBaseConfig c : adapter.getListData()) {
            if (c.isSelected())
                return c;
        }

        return null;
    }

    public int countSelected() {
        // Counts the selected items. onDataChanged passes this count to updateConfirmButton.
        int sum = 0;

        for (GroupBaseConfig c : adapter.getListData()) {
            if (c.isSelected())
                sum++;
        }

        return sum;
    }

    /**
     * 禁用右上角的确定按钮
     */
    private void disableConfirmButton() {
        // Disabling also resets the text to plain 确定, dropping any count that was shown.
        rightButton.setBackgroundResource(R.drawable.common_btn_red_2018_transparent);
        rightButton.setTextColor(getResources().getColor(R.color.white_50transparent));
        rightButton.setEnabled(false);
        rightButton.setText("确定");
    }

    /**
     * 设置确定按钮是否可用
     *
     * @param enabled true表示可用
     */
    private void setConfirmButtonEnabled(boolean enabled) {
        // Enabling leaves the text unchanged; updateConfirmButton sets it afterwards.
        if (enabled) {
            rightButton.setBackgroundResource(R.drawable.common_btn_red_2018);
            rightButton.setTextColor(getResources().getColor(R.color.white));
            rightButton.setEnabled(true);
        } else {
            disableConfirmButton();
        }
    }

    /**
     * 更新确定按钮.
     *
     * @param checkedSizeNow 当前选中的数量（为0时按钮不可用）
     */
    private void updateConfirmButton(int checkedSizeNow) {
        // Create mode shows plain 确定. Otherwise the count is appended, so 2 selected items give
        // 确定(2).
        if (checkedSizeNow > 0) {
            setConfirmButtonEnabled(true);
            if (usedForInit == 0) {
                rightButton.setText("确定");
            } else {
                rightButton.setText("确定(" + checkedSizeNow + ")");
            }
        } else {
            setConfirmButtonEnabled(false);
        }
    }

    private GroupBaseConfig parseConfig(Vector<String> row) {
        GroupBaseConfig config = new GroupBaseConfig();
        // With the one-element rows built in queryData, the body runs once. A missing "num" or
        // "title" key, or bad JSON, throws a JSONException and keeps whatever was already set. For
        // example, a row with num but no title keeps num and leaves title null.
        for (int i = 0; i < row.size(); i++) {
            try {
                JSONObject jo = new JSONObject(row.get(0));// 这里只取第一个值
                config.set_num(jo.getString("num"));
                config.set_title(jo.getString("title"));
            } catch (JSONException e) {
                // 解析失败时保留空的配置项
            }
        }
        return config;
    }
}
