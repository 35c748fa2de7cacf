/*
 * Lets the user pick friends or groups as recipients for forwarding chat content, then hands the
 * chosen entries to a listener. onCreateDialog binds the views of the inflated layout. initView
 * then wires the listeners, builds the list adapter and starts a friend search. Each search runs
 * SearchFriendsTask or SearchGroupsTask with the trimmed search text, and its postData callback
 * rebuilds the shared mList of TransmitFriendGroupBean wrappers (type 1 for a friend, 2 for a
 * group) before refreshing the adapter. Selection is stored on each bean and toggled by tapping a
 * row; Send gathers the selected beans, passes them on and dismisses.
 */
package com.renvovan.rainbowchat.logic.add.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import text.StringUtils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.renvovan.rainbowchat.MyApplication;
import com.renvovan.rainbowchat.R;
import com.renvovan.rainbowchat.http.logic.dto.GroupEntity;
import com.renvovan.rainbowchat.http.logic.dto.RosterElementEntity;
import com.renvovan.rainbowchat.logic.add.entity.TransmitFriendGroupBean;
import com.renvovan.rainbowchat.logic.add.listener.ITransmitArticleListener;
import com.renvovan.rainbowchat.logic.sns_group.GroupsActivity;
import com.renvovan.rainbowchat.network.http.async.SearchFriendsTask;
import com.renvovan.rainbowchat.network.http.async.SearchGroupsTask;

import java.util.ArrayList;
import java.util.List;

/**
 * 转发聊天内容
 *
 */
public class TransmitChatContentDialog extends BaseDialogFragment implements View.OnClickListener {

    @BindView(R.id.rg)
    RadioGroup rg;
    @BindView(R.id.rb_friend)
    RadioButton rbFriend;
    @BindView(R.id.et)
    EditText et;
    @BindView(R.id.iv_clear)
    ImageView ivClear;
    @BindView(R.id.tv_search)
    TextView tvSearch;
    @BindView(R.id.rv)
    RecyclerView rv;
    @BindView(R.id.tv_cancel)
    TextView tvCancel;
    @BindView(R.id.tv_send)
    TextView tvSend;

    /**
     * Row data shared with the adapter; putFriends and putGroups each clear it before refilling it
     * with one type only, so friend and group entries are never mixed in one list.
     */
    private List<TransmitFriendGroupBean> mList = new ArrayList<>();
    /**
     * Receives the selected entries on Send; if it was never set, Send with a selection just
     * closes the dialog.
     */
    private ITransmitArticleListener mListener;
    /**
     * Built once in initRv; every later refresh goes through this instance.
     */
    private BaseQuickAdapter<TransmitFriendGroupBean, BaseViewHolder> adapter;
    private void initListener() {
        // The friend button maps to type 1 and any other checked id to type 2; each switch
        // restarts the search with an empty query.
        rg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int i) {
                if (i == R.id.rb_friend) {
                    //点击好友
                    refreshType(1);
                } else {
                    //点击群
                    refreshType(2);
                }
            }
        });
        et.addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            // Shows the clear icon only while the field has text, including after programmatic
            // setText calls.
            public void afterTextChanged(Editable ed) {
                if (TextUtils.isEmpty(ed.toString())) {
                    ivClear.setVisibility(View.GONE);
                } else {
                    ivClear.setVisibility(View.VISIBLE);
                }
            }
        });
        // All four clicks route to onClick, which switches on the view id.
        tvSearch.setOnClickListener(this);
        tvCancel.setOnClickListener(this);
        tvSend.setOnClickListener(this);
        ivClear.setOnClickListener(this);
    }

    private void initRv() {
        rv.setLayoutManager(new LinearLayoutManager(MyApplication.getInstance(getContext()), RecyclerView.VERTICAL, false));
        // Reuses the group member row layout; each row renders a friend or a group depending on
        // the bean's type.
        adapter = new BaseQuickAdapter<TransmitFriendGroupBean, BaseViewHolder>(R.layout.groupchat_groupmember_list_item, mList) {
            @Override
            protected void convert(BaseViewHolder helper, TransmitFriendGroupBean bean) {
                // The owner and self flags of that layout never apply here, so they are hidden on
                // every bind.
                helper.getView(R.id.groupchat_groupmember_list_item_ownerFlagView).setVisibility(View.GONE);
                helper.getView(R.id.groupchat_groupmember_list_item_myselfFlagView).setVisibility(View.GONE);
                String userAvatarUrl = "";
                ImageView iv = (ImageView) helper.getView(R.id.groupchat_groupmember_list_item_imageView);
                // Type 1 reads the friend entity; any other type is treated as a group.
                if (1 == bean.getType()) {
                    //好友头像
                    RosterElementEntity friendBean = bean.getFriendBean();
                    helper.setText(R.id.groupchat_groupmember_list_item_nameView, friendBean.getNickname());
                    String idStr;
                    // The status text is shown when present; otherwise the line falls back to the
                    // user id, e.g. uid 1234 gives "Chat ID: 1234".
                    if (!StringUtils.isEmpty(friendBean.getWhatsUp(), true))
                        idStr = friendBean.getWhatsUp();
                    else
                        idStr = "Chat ID: " + friendBean.getUser_uid();
                    helper.setText(R.id.groupchat_groupmember_list_item_idView, idStr);
                    // The avatar URL is a fixed base address plus the friend's avatar file name.
                    userAvatarUrl = "http://cdn.chat-avatars.example/avatar/" + friendBean.getUserAvatarFileName();

                } else {
                    //群
                    GroupEntity groupBean = bean.getGroupBean();
                    // Group rows join name with owner and id with member count, e.g. name A, owner
                    // B, id 7, count 3 gives "A (群主：B)" and "ID：7 (人数：3)".
                    helper.setText(R.id.groupchat_groupmember_list_item_nameView, groupBean.getG_name() + " (群主：" + groupBean.getG_owner_name() + ")");
                    helper.setText(R.id.groupchat_groupmember_list_item_idView, "ID：" + groupBean.getG_id() + " (人数：" + groupBean.getG_member_count() + ")");
                    // The group avatar URL comes from AvatarCache, keyed by group id.
                    userAvatarUrl = app.avatar.AvatarCache.getGroupAvatarUrl(groupBean.getG_id());
                }
                if (!StringUtils.isEmpty(userAvatarUrl, true)) {
                    final String avatarUrl = userAvatarUrl;
                    // Tagging the view with its URL lets the callbacks below drop results for a
                    // row that has since been rebound to another avatar, because a recycled view
                    // can still receive a late load.
                    iv.setTag(avatarUrl);
                    Glide.with(getActivity())
                            .asBitmap()
                            .load(userAvatarUrl)
                            .placeholder(R.drawable.default_avatar_50_3x)
                            .error(R.drawable.default_avatar_50_3x)
                            .skipMemoryCache(true)
                            .into(new SimpleTarget<Bitmap>() {
                                @Override
                                public void onLoadFailed(@Nullable Drawable errorDrawable) {
                                    super.onLoadFailed(errorDrawable);
                                    // The default avatar is set only if the row still belongs to
                                    // this URL.
                                    if (avatarUrl.equals(iv.getTag()))
                                        iv.setImageResource(R.drawable.default_avatar_50_3x);
                                }

                                @Override
                                public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                                    if (resource != null && avatarUrl.equals(iv.getTag()))
                                        iv.setImageBitmap(resource);
                                }
                            });
                } else {
                    // Clearing the tag makes any load still pending for an earlier URL fail the
                    // tag check, so it cannot overwrite the default avatar.
                    iv.setTag(null);
                    iv.setImageResource(R.drawable.default_avatar_50_3x);

                }
                CheckBox checkBox = ((CheckBox) helper.getView(R.id.groupchat_groupmember_list_item_selectCb));
                // The checkbox only mirrors bean.isSelect; the bean, not the checkbox, is what
                // Send reads.
                checkBox.setChecked(bean.isSelect());
                // This listener does nothing, so checkbox state changes never alter the bean's
                // selection.
                checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                    }
                });
                // Tapping the row body is the path that changes selection.
                helper.getView(R.id.groupchat_groupmember_list_item_contentLL).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Toggle the bean, then rebind only this row.
                        bean.setSelect(!bean.isSelect());
                        adapter.notifyItemChanged(helper.getLayoutPosition());
                    }
                });
            }
        };
        rv.setAdapter(adapter);
    }

    /**
     * The listeners and the adapter must exist before refreshType(1), because the search result
     * callbacks it starts write through the adapter.
     */
    private void initView() {
        initListener();
        initRv();
        refreshType(1);
    }

    /**
     * 刷新显示类型
     *
     * @param type 类型 1:好友 2：群
     */
    private void refreshType(int type) {
        // Clearing the field means the search started below always runs with an empty query.
        et.setText("");
        ivClear.setVisibility(View.GONE);
        if (1 == type) {
            et.setHint("ChatID/手机号/昵称");
        } else {
            et.setHint("ID/群名称");
        }
        doTransmitHttp(type);
    }

    //搜索
    private void doTransmitHttp(int type) {
        // The query is read at call time and trimmed, so whitespace-only input searches as an
        // empty string.
        String content = et.getText().toString().trim();
        if (1 == type) {
            //人
            SearchFriendsTask task = new SearchFriendsTask(getActivity()) {
                @Override
                protected void postData(ArrayList<RosterElementEntity> rets) {
                    putFriends(rets);
                }
            };
            task.execute(content);
        } else {
            //群
            SearchGroupsTask task = new SearchGroupsTask(getActivity()) {
                @Override
                protected void postData(ArrayList<GroupEntity> items) {
                    putGroups(items);
                }
            };
            task.execute(content);
        }
    }

    //刷新好友数据
    private void putFriends(ArrayList<RosterElementEntity> pFriends) {
        // The list is cleared even when the result is null or empty; setNewData runs only when
        // there is data, but notifyDataSetChanged always runs.
        mList.clear();
        if (pFriends != null && pFriends.size() > 0) {
            int friendNum = pFriends.size();
            for (int i = 0; i < friendNum; i++) {
                TransmitFriendGroupBean element = new TransmitFriendGroupBean();
                // Type 1 tells convert to render a friend row.
                element.setType(1);
                element.setFriendBean(pFriends.get(i));
                mList.add(element);
            }
            adapter.setNewData(mList);
        }
        adapter.notifyDataSetChanged();
    }

    //刷新群数据
    private void putGroups(ArrayList<GroupEntity> p_GroupData) {
        mList.clear();
        if (p_GroupData != null && p_GroupData.size() > 0) {
            // The local user's level decides whether the fixed entry parsed below is offered.
            int cscUserPrivilege = MyApplication.getInstance(getContext()).getIMClientManager().getLocalUserInfo().getLevel();
            Gson gson = new Gson();
            // Parses a one-element list holding a fixed world chat group entry whose g_id is "-1".
            ArrayList<GroupEntity> list_GroupData = gson.fromJson("[{\"create_time\":\"2022-05-03 18:35\",\"create_user_name\":\"管理员\",\"g_id\":\"-1\",\"g_member_count\":\"9999\",\"g_name\":\"世界群聊\",\"g_notice\":\"\",\"g_notice_updatenick\":\"\",\"g_notice_updatetime\":\"\",\"g_notice_updateuid\":\"\",\"g_owner_name\":\"管理员\",\"g_owner_user_uid\":\"0\",\"g_status\":\"1\",\"imIsInGroup\":\"1\",\"inv_code\":\"\",\"is_speak\":\"0\",\"max_member_count\":\"99999\",\"nickname_ingroup\":\"\",\"worldChat\":true}]",
                    new TypeToken<ArrayList<GroupEntity>>() {
                    }.getType());
            ArrayList<GroupEntity> groupList = new ArrayList<>();
            // The fixed entry is added just before the first real group, so it ends up first. For
            // example, three results at level 99 give four rows, and at any other level three.
            // With no results this loop never runs, so the entry is not shown even at level 99.
            for (int i = 0; i < p_GroupData.size(); i++) {
                if (i == 0) {
                    if (cscUserPrivilege == 99) groupList.add(list_GroupData.get(i));
                } //setworldGroup
                groupList.add(p_GroupData.get(i));
            }
            int friendNum = groupList.size();
            for (int i = 0; i < friendNum; i++) {
                TransmitFriendGroupBean element = new TransmitFriendGroupBean();
                // Type 2 tells convert to render a group row.
                element.setType(2);
                element.setGroupBean(groupList.get(i));
                Log.d("putGroup", "groupData+" + groupList.get(i));
                mList.add(element);
            }
            adapter.setNewData(mList);
        }
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_clear:
                et.setText("");
                break;
            case R.id.tv_send:
                // Selected beans are collected in list order from the adapter's current data.
                List<TransmitFriendGroupBean> selectList = new ArrayList<>();
                List<TransmitFriendGroupBean> data = adapter.getData();
                if (data.size() > 0) {
                    for (int i = 0; i < data.size(); i++) {
                        if (data.get(i).isSelect()) {
                            selectList.add(data.get(i));
                        }
                    }
                }
                // With nothing selected, a toast is shown and the dialog stays open.
                if (selectList.size() == 0) {
                    Toast.makeText(getActivity(), "请至少选择一个", Toast.LENGTH_SHORT).show();
                    break;
                }
                if (mListener != null) mListener.transmit(selectList);
                // 发送后继续执行关闭对话框
            case R.id.tv_cancel:
                dismiss();
                break;
            // Clears the rows first so old results are not shown while the new search runs. The
            // type comes from the friend radio button: checked gives 1, otherwise 2.
            case R.id.tv_search:
                mList.clear();
                adapter.setNewData(mList);
                adapter.notifyDataSetChanged();
                doTransmitHttp(rbFriend.isChecked() ? 1 : 2);
                break;
        }
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        // Inflated with no parent because the AlertDialog hosts the view through setView.
        View view = getActivity().getLayoutInflater().inflate(R.layout.dialog_share_chat_content, null);
        // Binding must come before initView, which uses the bound views.
        ButterKnife.bind(this, view);
        initView();
        builder.setView(view);
        // The builder and the fragment set opposite cancelable flags; DialogFragment applies its
        // own flag to the dialog it hosts.
        builder.setCancelable(false);
        setDialogWidth(0.9f);
        setCancelable(true);
        Dialog dialog = builder.create();
        Window window = dialog.getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        // The window is centered and stretched to full width.
        params.gravity = Gravity.CENTER;
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        window.setAttributes(params);
        dialog.show();
        return dialog;
    }

    /**
     * Should be set before Send is pressed, otherwise the selection is discarded when the dialog
     * closes.
     */
    public void setListener(ITransmitArticleListener listener) {
        mListener = listener;
    }
}
