/*
 * Shows the groups that match an ID and lets the user open a group's chat. initDataFromIntent
 * takes the ID from the intent, queryData sends it to ContactListParser.queryGroups, and
 * refreshToView either parses the JSON reply into groupList or shows a no-result dialog when the
 * reply is "[]". The adapter reads the activity's groupList through getListData. Each row opens
 * the group chat through an ItemClickListener kept in the row view's tag. The title bar's refresh
 * button asks for confirmation and then calls loadData again.
 */
package com.renvovan.rainbowchat.logic.sns_friend;

import android.app.Activity;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.selsatec.android.widget.DataLoadableActivity;
import com.selsatec.android.widget.ARecyclerViewAdapter;
import com.selsatec.android.widget.FileCache;
import com.selsatec.android.widget.alert.dialog.AlertDialogBuilder;
import com.selsatec.framework.dto.DataFromServer;
import com.renvovan.rainbowchat.R;
import com.renvovan.rainbowchat.network.http.ContactListParser;
import com.renvovan.rainbowchat.utils.ActivityIntents;
import com.renvovan.rainbowchat.http.logic.dto.GroupEntity;
import com.renvovan.rainbowchat.logic.more.avatar.AvatarStorage;
import com.renvovan.rainbowchat.logic.sns_group.GroupsActivity;

import java.util.ArrayList;

// 群组查找结果页面
public class FindGroupResultActivity extends DataLoadableActivity
{
    /**
     * The first entry of the parameter list parsed from the intent; queryData sends it as the
     * search key.
     */
    private String groupId;
    private RecyclerView resultRecyclerView = null;

    private GroupResultAdapter resultAdapter = null;
    
    private LinearLayout noAlarmsLayout = null;
    
    /**
     * Shared with the adapter through getListData; refreshToView replaces the whole list, and it
     * is never set to null.
     */
    private ArrayList<GroupEntity> groupList = new ArrayList<>();
    
    private Button refreshButton = null;
    @Override
    protected void initDataFromIntent() {
        ArrayList<String> params = ActivityIntents.parseFindGroupResultIntent(this.getIntent());
        // Assumes the parsed list has at least one entry; get(0) throws on an empty list.
        groupId= params.get(0);
    }
    @Override
    protected void initViews(Bundle savedInstanceState) {
        customeTitleBarResId = R.id.sns_group_list_form_titleBar;
        setContentView(R.layout.sns_group_result_list);//布局文件

        setTitle(R.string.sns_friend_list_form_title);

        // The title bar's right button is reused as the refresh button: its text is cleared and a
        // refresh icon is set as its background.
        refreshButton = getCustomeTitleBar().getRightGeneralButton();
        refreshButton.setVisibility(View.VISIBLE);
        refreshButton.setText("");
        refreshButton.setBackgroundResource(R.drawable.common_title_btn_refresh_t);

        this.noAlarmsLayout = (LinearLayout)this.findViewById(R.id.sns_group_list_form_noAlarmsLL);
        this.resultRecyclerView = (RecyclerView)this.findViewById(R.id.sns_group_list_form_listView);
        setupRecyclerView();
    }

    private void setupRecyclerView()
    {
        this.resultRecyclerView.setHasFixedSize(true);
        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(this,DividerItemDecoration.VERTICAL);
        dividerItemDecoration.setDrawable(ContextCompat.getDrawable(this, R.drawable.sns_find_friend_result_recyclerview_divider2));
        this.resultRecyclerView.addItemDecoration(dividerItemDecoration);
        this.resultRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        // Tapping a row to open a chat goes through ItemClickListener on each row's content
        // layout.
        this.resultAdapter = new GroupResultAdapter(this, new ARecyclerViewAdapter.OnItemClickListener(){
            public void onItemClick(int position) {
                GroupEntity rowData = FindGroupResultActivity.this.groupList.get(position);
            }
        });
        this.resultRecyclerView.setAdapter(this.resultAdapter);

        this.resultAdapter.notifyDataSetChanged();
    }
    @Override
    protected DataFromServer queryData(String... args) {
        // Sends the ID taken from the intent; the base class passes the reply on to refreshToView.
        return ContactListParser.queryGroups(groupId);
    }
    @Override
    protected void refreshToView(Object dwzData) {
        Log.d("成功返回","数据结果"+"[]".equals(dwzData));
        // 服务端正常调用完成之后，就开始更新本地数据了
        if(!"[]".equals(dwzData)) {
            // 解析服务端返回的数据
            ArrayList<GroupEntity> tmp = ContactListParser.parseGroupList((String) dwzData);
            // A failed parse (null) becomes an empty list, so the adapter and getListData never
            // see null.
            groupList = tmp != null ? tmp : new ArrayList<>();

            // 更新数据到界面
            this.resultAdapter.setListData(this.groupList);
            this.resultAdapter.notifyDataSetChanged();
        }
        else
        {
            new AlertDialogBuilder(this)
                    .setTitle(this.getResources().getString(R.string.general_prompt))
                    .setMessage(this.$$(R.string.fint_result_no_result))
                    .setPositiveButton(this.$$(R.string.general_ok), null)
                    .show();
        }
    }
    @Override
    protected void initListeners() {


        refreshButton.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                new AlertDialogBuilder(FindGroupResultActivity.this)
                        .setTitle(FindGroupResultActivity.this.$$(R.string.general_prompt))
                        .setMessage(FindGroupResultActivity.this.$$(R.string.find_result_refresh))
                        .setPositiveButton(FindGroupResultActivity.this.$$(R.string.general_ok), new DialogInterface.OnClickListener()
                        {
                            public void onClick(DialogInterface dialog, int which)
                            {
                                // Runs the base class's load again with the same groupId, which
                                // ends in refreshToView.
                                FindGroupResultActivity.this.loadData();
                            }
                        }).setNegativeButton(FindGroupResultActivity.this.$$(R.string.general_cancel), null).show();
            }
        });
    }
    private class GroupResultAdapter extends com.selsatec.android.widget.ARecyclerViewAdapter<GroupEntity>
    {
        private FileCache imageCache= null;
        public GroupResultAdapter(Activity context, com.selsatec.android.widget.ARecyclerViewAdapter.OnItemClickListener onItemClickListener)
        {
            super(context, R.layout.sns_group_result_list_item, onItemClickListener);
            // The file cache is rooted at the avatar directory, with a trailing slash added.
            this.imageCache = new FileCache(AvatarStorage.getAvatarDir(context) + "/");
        }
        /**
         * Returns the activity's list, which refreshToView replaces, rather than a copy.
         */
        public ArrayList<GroupEntity> getListData() {
            return FindGroupResultActivity.this.groupList;
        }

        @Override
        protected void afterInit() {

        }

        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position)
        {
            super.onBindViewHolder(holder, position);
            GroupViewHolder holder_ = (GroupViewHolder)holder;
            GroupEntity rowData = this.listData.get(position);
            Log.d("rowData","参数"+rowData.getG_id());
            holder_.nameView.setText(rowData.getG_name());
            holder_.createTimeView.setText(rowData.getCreate_time());
            // 点击条目时进入的群
            ItemClickListener listener = (ItemClickListener) holder_.contentLayout.getTag();
            listener.groupEntity = rowData;
            // The default icon is set first so a recycled row never shows the previous group's
            // avatar while the new one loads.
            holder_.avatarView.setImageResource(R.drawable.groupchat_groups_icon_default);
            // Clears the Glide request still attached to this holder, so a late result for an
            // earlier row cannot overwrite this row's image.
            if(holder_.avatarTarget != null)
            {
                Glide.with(this.context).clear(holder_.avatarTarget);
                holder_.avatarTarget = null;
            }
            if(rowData.getG_id()!=null)
            {
                final ImageView avatar=holder_.avatarView;
                // into() returns the target, which is kept on the holder so the next bind can
                // clear it. The bitmap is set only when it is non-null.
                holder_.avatarTarget = Glide.with(this.context).asBitmap().
                        load(app.avatar.AvatarCache.getGroupAvatarUrl(rowData.getG_id())).
                        into(new SimpleTarget<Bitmap>() {
                            @Override
                            public void onLoadFailed(@Nullable Drawable errorDrawable) {
                                super.onLoadFailed(errorDrawable);
                            }
                            @Override

                            public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                                if (resource != null) {
                                    avatar.setImageBitmap(resource);
// 图片加载完成回调

                                }
                            }
                        });
            }

        }
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
        {
            // Inflated with the parent's layout params but not attached; RecyclerView attaches the
            // view itself.
            return new GroupViewHolder(this.layoutInflater.inflate(this.itemResId, parent, false));
        }
        class GroupViewHolder extends RecyclerView.ViewHolder
        {

            private TextView nameView = null;
            private ImageView avatarView = null;
            private TextView createTimeView = null;
            private ViewGroup contentLayout = null;
            /**
             * The Glide target of the load currently tied to this row, or null when there is none.
             */
            private SimpleTarget<Bitmap> avatarTarget = null;
            public GroupViewHolder(View itemView)
            {
                super(itemView);
                this.nameView = ((TextView)itemView.findViewById(R.id.sns_group_list_form_item_nickname));
                this.createTimeView = ((TextView)itemView.findViewById(R.id.sns_group_list_form_item_createTime));

                this.avatarView = ((ImageView)itemView.findViewById(R.id.sns_group_list_form_item_imageView));
                this.contentLayout = ((ViewGroup)itemView.findViewById(R.id.sns_group_list_item_contentLL));

                GroupResultAdapter.ItemClickListener listener = new GroupResultAdapter.ItemClickListener();
                this.contentLayout.setOnClickListener(listener);
                // The listener is stored in the tag so onBindViewHolder can reach it and set the
                // group without creating a new listener on each bind.
                this.contentLayout.setTag(listener);
            }
        }
        private class ItemClickListener implements View.OnClickListener
        {
            private GroupEntity groupEntity = null;
            public void onClick(View v)
            {
                Log.d("进入群聊天界面","进入群聊天界面");
                // Opens the group chat using the ID and name that the last bind set on this
                // listener.
                FindGroupResultActivity.this.startActivity(ActivityIntents.createGroupChatIntent(FindGroupResultActivity.this,groupEntity.getG_id(),groupEntity.getG_name()));
            }
        }
    }
}
