/*
 * Lets the user pick members of a group and hands the picked list back through shared preferences.
 * The full member list comes from a list parked in MyApplication, which is used once and then
 * cleared. When that list is null or empty, QueryGroupDataAsyncTask fetches it from the server
 * instead. For group owners or managers, a synthetic "all persons" entry is placed at the front.
 * Search input filters curGroupPData by nickname into groupListAdapter, and row taps toggle
 * selection and refresh the avatar strip and counter. The close and confirm buttons are served by
 * ATSelectCloseClickListener and ATSelectConfirmClickListener, which read groupListAdapter
 * directly.
 */
package com.renvovan.rainbowchat.logic.chat_root;

import app.AppContext;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.selsatec.android.widget.SearchInputView;
import com.selsatec.android.widget.ProgressAsyncTask;
import com.selsatec.framework.dto.DataFromServer;
import com.renvovan.rainbowchat.MyApplication;
import com.renvovan.rainbowchat.R;
import com.renvovan.rainbowchat.adapter.GroupPAdapter;
import com.renvovan.rainbowchat.adapter.GroupPSelectAvatarAdapter;
import com.renvovan.rainbowchat.bean.GroupMemberEntity2;
import com.renvovan.rainbowchat.network.http.RainbowHttpApi;

import com.chad.library.adapter.base.listener.OnItemClickListener;

import java.util.ArrayList;
import java.util.List;

public class ATSelectActivity extends AppCompatActivity {
    private SearchInputView etSearch;
    private LinearLayout llBottomSelect;
    private TextView tvConfirm;
    private RecyclerView rvGroupP;
    private RecyclerView rvGroupPAvatar;
    private TextView tvHasSelectP;
    /**
     * Filled from the "gid" intent extra, which is null if the caller set none. It is used both as
     * the server query key and as g_id of the synthetic "all persons" entry.
     */
    private String gid = "";
    private boolean isGroupMainOrManager;
    /**
     * Holds the list parsed from the server reply; it only stays empty if the server path never
     * succeeds.
     */
    private ArrayList<GroupMemberEntity2> staticListData = null;
    private boolean showCheckBox = true;
    private boolean singleSelection = false;
    private GroupPSelectAvatarAdapter selectAvatarAdapter;
    /**
     * Unfiltered list that every search runs against. It is replaced, not copied, by the
     * handed-over list or the server list.
     */
    private ArrayList<GroupMemberEntity2> curGroupPData = new ArrayList<>();

    /**
     * Package-private so ATSelectConfirmClickListener can read the selection straight from it.
     */
    GroupPAdapter groupListAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_atselect);
        llBottomSelect = findViewById(R.id.ll_bottom_select);
        rvGroupP = findViewById(R.id.rv_group_p);
        rvGroupPAvatar = findViewById(R.id.rv_select_p_avatar);
        tvHasSelectP = findViewById(R.id.tv_has_select_p);
        tvConfirm = findViewById(R.id.tv_confirm);
        etSearch = findViewById(R.id.search_input_toolbar_search_input_view);
        etSearch.getEditView().setHint("搜索名字");
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        rvGroupP.setLayoutManager(linearLayoutManager);

        LinearLayoutManager selectLayoutManager = new LinearLayoutManager(this);
        selectLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        rvGroupPAvatar.setLayoutManager(selectLayoutManager);
        // The field is still null here, so this always starts it as an empty list.
        if (staticListData == null) {
            staticListData = new ArrayList<>();
        }
        groupListAdapter = new GroupPAdapter();
        rvGroupP.setAdapter(groupListAdapter);

        gid = getIntent().getStringExtra("gid");
        isGroupMainOrManager = getIntent().getBooleanExtra("isGroupMainOrManager", false);

        selectAvatarAdapter = new GroupPSelectAvatarAdapter();
        rvGroupPAvatar.setAdapter(selectAvatarAdapter);

        ArrayList<GroupMemberEntity2> groupMemberEntity2s = MyApplication.getGroupMembers();
        if (groupMemberEntity2s != null && groupMemberEntity2s.size() != 0) {
            // The list object from MyApplication is taken as is, so the insert below changes that
            // same object.
            curGroupPData = groupMemberEntity2s;
            if (isGroupMainOrManager) {
                GroupMemberEntity2 groupMemberEntity2 = new GroupMemberEntity2();
                groupMemberEntity2.setG_id(gid);
                groupMemberEntity2.setUser_uid("333333");
                groupMemberEntity2.setNickname(AppContext.getContext().getString(R.string.text_all_person));
                GroupMemberEntity2 groupMemberEntity22 = curGroupPData.get(0);
                if (!AppContext.getContext().getString(R.string.text_all_person).equals(groupMemberEntity22.getNickname())) {
                    curGroupPData.add(0, groupMemberEntity2);
                }
            }
            groupListAdapter.setList(curGroupPData);
            // Clearing the parked list means the next opening fetches from the server unless
            // someone parks a new list first.
            MyApplication.setGroupMembers(null);
        } else {
            // The "" argument is ignored, since doInBackground uses only gid.
            new QueryGroupDataAsyncTask().execute("");
        }
        findViewById(R.id.iv_close).setOnClickListener(new ATSelectCloseClickListener(this));

        etSearch.getEditView().addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String keyword = etSearch.getEditView().getText().toString();
                List<GroupMemberEntity2> beUsed = new ArrayList<>();
                // Until the server reply arrives, curGroupPData is the initial empty list, so any
                // search shows nothing.
                if (curGroupPData != null) {
                    // Matching is a case-sensitive substring test, so "an" matches "Zhang" but not
                    // "Anna". An empty keyword restores the full list.
                    if (!TextUtils.isEmpty(keyword)) {
                        for (GroupMemberEntity2 temp : curGroupPData) {
                            if (temp.getNickname().contains(keyword)) {
                                beUsed.add(temp);
                            }
                        }
                    } else {
                        // Hands the adapter the very same list object rather than a copy.
                        beUsed = curGroupPData;
                    }
                    groupListAdapter.setList(beUsed);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        groupListAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(@NonNull BaseQuickAdapter<?, ?> adapter, @NonNull View view, int position) {
                // The toggle must run before getSelectedMembers so that the avatar strip and count
                // include this tap.
                groupListAdapter.toggleSelection(position);
                // 更新选中的头像
                selectAvatarAdapter.setList(groupListAdapter.getSelectedMembers());
                // After setList, the avatar adapter's item count equals the number of selected
                // members. For example, three picks show 3.
                tvHasSelectP.setText(String.format("已选择（%s）：", selectAvatarAdapter.getItemCount()));
                // The bottom bar with the avatars and confirm button is shown only while at least
                // one member is selected.
                if (groupListAdapter.getSelectedMembers().size() > 0) {
                    llBottomSelect.setVisibility(View.VISIBLE);
                } else {
                    llBottomSelect.setVisibility(View.GONE);
                }
            }
        });

        tvConfirm.setOnClickListener(new ATSelectConfirmClickListener(this));
    }


    /**
     * Fetches the member list of gid off the main thread while a progress dialog shows. It then
     * parses the reply on completion and swaps it into the list.
     */
    protected class QueryGroupDataAsyncTask extends ProgressAsyncTask<Object, Integer, DataFromServer> {
        public QueryGroupDataAsyncTask() {
            super(ATSelectActivity.this, "数据载入中...");
        }

        @Override
        protected void onPostExecuteImpl(Object dataJsonString) {
            // The reply is treated as a JSON string. A null reply, or a null parse result, leaves
            // the current list untouched.
            if (dataJsonString != null) {
                staticListData = RainbowHttpApi.parseGroupMemberList((String) dataJsonString);
                if (null != staticListData) {
                    if (isGroupMainOrManager) {
                        GroupMemberEntity2 groupMemberEntity2 = new GroupMemberEntity2();
                        groupMemberEntity2.setG_id(gid);
                        groupMemberEntity2.setUser_uid("333333");
                        groupMemberEntity2.setNickname(AppContext.getContext().getString(R.string.text_all_person));
                        // Unlike in onCreate, the parsed list may be empty here. So the first
                        // entry is only read when present, and an empty list still gets the "all
                        // persons" entry for owners and managers.
                        GroupMemberEntity2 groupMemberEntity22 = staticListData.isEmpty() ? null : staticListData.get(0);
                        if (groupMemberEntity22 == null || !AppContext.getContext().getString(R.string.text_all_person).equals(groupMemberEntity22.getNickname())) {
                            staticListData.add(0, groupMemberEntity2);
                        }
                    }
                    // Both fields point at the new list, so later searches filter the server data.
                    curGroupPData = staticListData;
                    groupListAdapter.setList(staticListData);
                }
            }
        }

        @Override
        protected DataFromServer doInBackground(Object... paramArrayOfParams) {
            DataFromServer dfs = RainbowHttpApi.findGroupMemberByLoginName(gid, "");
            return dfs;
        }
    }


}
