/*
 * Shows the user's groups in a RecyclerView, and shows the add-group entry in place of the list
 * when there are no groups. initOnCreate obtains a GroupsViewModel scoped to the host activity.
 * createContentView binds the views, builds the list and subscribes to the view model's list
 * LiveData, whose updates pass through onGroupsLoaded into the adapter. Loads are triggered from
 * onResume, and from setUserVisibleHint once the adapter exists. Tapping a row opens that group's
 * chat, and startGroupSelection opens the add-group picker with the request code that
 * onActivityResult checks for.
 */
package com.renvovan.rainbowchat.logic.sns_group;

import app.AppContext;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.request.RequestOptions;
import com.selsatec.android.widget.ARecyclerViewAdapter;
import com.selsatec.android.widget.DataLoadableFragment;
import com.selsatec.android.widget.WidgetUtils;
import com.renvovan.rainbowchat.MyApplication;
import com.renvovan.rainbowchat.R;
import com.renvovan.rainbowchat.UrlConfig;
import com.renvovan.rainbowchat.bean.GroupEntity2;
import com.renvovan.rainbowchat.http.logic.dto.GroupEntity;
import com.renvovan.rainbowchat.logic.sns_group.viewmodel.GroupsViewModel;

import app.util.LogUtils;

import app.alarm.AvatarLoader;
import app.alarm.GroupListManager;
import app.avatar.AvatarCache;
import app.util.AppHelper;
import app.util.IntentFactory;
import app.util.PreferenceStore;

import com.bumptech.glide.load.MultiTransformation;

import java.util.List;

/**
 * 群聊——列表界面.
 * <p>
 * 列表数据由{@link GroupsViewModel}加载，界面在onResume及变为可见时触发加载.
 */
public class GroupsFragment extends DataLoadableFragment {
	private final static String TAG = GroupsFragment.class.getSimpleName();
	
	/** 添加群聊 */
	private ViewGroup addGroupLayout = null;

	private RecyclerView recyclerView;

	private LinearLayoutManager layoutManager = null;

	private GroupsAdapter adapter;

	/**
	 * Comes from the host activity's ViewModel store, so anything else that asks the same activity
	 * for GroupsViewModel gets this same instance.
	 */
	private GroupsViewModel viewModel;

	/**
	 * Relies on addGroupLayout having been set in createContentView; while it is still null, this
	 * call throws.
	 */
	@Override
	protected void initViews() {
		// 添加群聊的按钮点击事件处理
		addGroupLayout.setOnClickListener(new AddGroupClickListener(this));
	}

	@Override
	protected View createContentView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container) {
		View contentView = super.createContentView(inflater, container);
		addGroupLayout = (ViewGroup) contentView.findViewById(R.id.groupchat_groups_list_view_addGroupLL);
		initRecyclerView(contentView);
		// The subscription needs viewModel, which is assigned in initOnCreate.
		observeGroupList();
		return contentView;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		
		// 1014 is the request code that startGroupSelection uses. Only RESULT_OK for that code
		// refreshes the rows; a cancel does nothing, and any other code is only logged.
		if (requestCode == 1014) {
			if (resultCode == Activity.RESULT_OK) {
				notifyVisibleItemsChanged(layoutManager, adapter);
			}
		} else {
			LogUtils.logWarn(TAG, "!!! onActivityResult-> requestCode=" + requestCode);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		LogUtils.logInfo(TAG, "@@@@2 AA-onResume已被调用，马上开始 loadGroupsData... " + System.currentTimeMillis());
		viewModel.loadGroupsData();
	}

	@Override
	public void initOnCreate() {
		viewModel = ViewModelProviders.of(getActivity()).get(GroupsViewModel.class);
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		// adapter is set only in initRecyclerView, so a visibility hint that arrives before the
		// view exists triggers no load; onResume still loads in that case.
		if (adapter != null && isVisibleToUser) {
			LogUtils.logInfo(TAG, "@@@@2 AA-setUserVisibleHint已被调用，马上开始 loadGroupsData... " + System.currentTimeMillis());
			viewModel.loadGroupsData();
		}
	}
	
	/**
	 * 观察群列表数据，有新数据时刷新展示UI.
	 */
	private void observeGroupList() {
		// The observer is bound to the view's lifecycle, so it is dropped with the view.
		viewModel.getDeviceListLiveData().observe(getViewLifecycleOwner(), list -> onGroupsLoaded(list));
	}

	private void initRecyclerView(View contentView) {
		recyclerView = (RecyclerView) contentView.findViewById(R.id.groupchat_groups_list_listView);
		recyclerView.setHasFixedSize(true);

		// 为recycleView 设置分割线
		DividerItemDecoration itemDecoration = new DividerItemDecoration(getHostContext(), DividerItemDecoration.VERTICAL);
		Drawable drawable = ContextCompat.getDrawable(getHostContext(), R.drawable.groupchat_groups_listview_divider);
		itemDecoration.setDrawable(drawable);
		recyclerView.addItemDecoration(itemDecoration);

		// 使用默认的LinearLayoutManager
		layoutManager = new  LinearLayoutManager(getHostContext());
		recyclerView.setLayoutManager(layoutManager);

		// 添加adapter
		adapter = new GroupsAdapter(getHostActivity(), this::onGroupItemClicked);
		recyclerView.setAdapter(adapter);
	}


	/**
	 * A null list keeps the adapter's previous data, but the adapter is still notified and the
	 * content still replaces the loading view, so a failed load leaves the last known list on
	 * screen.
	 */
	private void onGroupsLoaded(List<GroupEntity2> groupEntities) {
		if(groupEntities != null) {
			adapter.setListData(groupEntities);
		}
		adapter.notifyDataSetChanged();
		// 展示content, 隐藏loading
		showContent();
		LogUtils.logInfo(TAG, "@@@@2【GroupsFragment】收到reload完成的postValue！");
	}

	/**
	 * item点击事件处理
	 * 
	 * @param position 点击的位置
	 */
	private void onGroupItemClicked(int position) {
		// position must fall inside the adapter's current list; a null entry is ignored.
		GroupEntity group = adapter.getListData().get(position);
		if (group != null) {
			// 正常打开群聊界面
			startActivity(IntentFactory.newGroupChattingIntent(getActivity(), group.getG_id(), group.getG_name()));
		}
	}

	/**
	 * 获得群组的头像资源URL.
	 * 
	 * @return 如果用户已经登录则返回相应的URL地址，否则返回null
	 */
	public static String getGroupAvatarUrl(String fileName)
	{
		// Builds a query on the binary download URL from the logged-in user's uid and fileName
		// with .jpg appended; for example, fileName g1 gives file_name=g1.jpg.
		if(AppContext.getInstance().getLocalUserInfo() != null)
			return UrlConfig.getBinaryDownloadUrl() + "?action=gavartar_d&user_uid="+AppContext.getInstance().getLocalUserInfo().getUser_uid()+"&file_name="+fileName+".jpg";
		else
			return null;
	}
	
	/**
	 * 打开建群用的成员选择界面.
	 * 
	 * @param self
	 * @param excludeGioup 要排除的已存在群
	 */
	public static void startGroupSelection(Activity self, String excludeGioup) {
		// The request code 1014 is the same one GroupsFragment.onActivityResult matches.
		// excludeGioup may be null, which is what the add-group button passes.
		self.startActivityForResult(
				IntentFactory.newGroupMemberIntent(self
						, 0
						, null
						, true
						, excludeGioup), 1014);
	}


	@Override
	protected int getContentLayoutResId() {
		return R.layout.groupchat_groups_fragment;
	}

	private class GroupsAdapter extends ARecyclerViewAdapter<GroupEntity2> {

		public GroupsAdapter(Activity context, ARecyclerViewAdapter.OnItemClickListener rvItemClickListener) {
			super(context, R.layout.groupchat_groups_fragment_list_item, rvItemClickListener);
		}

		@Override
		protected void dataSetChanged() {
			// Toggles two views: with no groups, the add-group entry is VISIBLE and the list is
			// GONE; with one or more groups, it is the other way round.
			boolean isNotEmpty = getListData().size() > 0;
			addGroupLayout.setVisibility(isNotEmpty ? View.GONE : View.VISIBLE);
			recyclerView.setVisibility(isNotEmpty ? View.VISIBLE : View.GONE);
		}

		@Override
		public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			View view = layoutInflater.inflate(itemResId, parent, false);
			return new GroupViewHolder(view);
		}

		@Override
		public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
			super.onBindViewHolder(holder, position);
			GroupViewHolder viewHolder = (GroupViewHolder) holder;
			GroupEntity2 group =  listData.get(position);
			// 群名称显示
			viewHolder.nameView.setText(group.getG_name());
			// For example, a member count of 5 is shown as (5人).
			viewHolder.memberCountView.setText("(" + group.getG_member_count() + "人)");

			// INVISIBLE, not GONE, keeps the owner icon's space, so rows stay aligned whether or
			// not the current user owns the group.
			viewHolder.ownerView.setVisibility(GroupListManager.isCurrentUser(group.getG_owner_user_uid())?View.VISIBLE:View.INVISIBLE);
			// 创建时间展示
			viewHolder.createTimeView.setText("创建于：" + group.getCreate_time());

			// true means tips are enabled for this group, so the silent icon is hidden; false
			// shows it.
			boolean isNotTipsMsg = PreferenceStore.isGroupMessageTipEnabled(GroupsFragment.this.getActivity(), group.getG_id());
			if (isNotTipsMsg) {
				viewHolder.silentIconView.setVisibility(View.GONE);
			} else {
				viewHolder.silentIconView.setVisibility(View.VISIBLE);
			}

			// Clearing cancels any Glide load still bound to this recycled view, and the default
			// avatar is then set. This keeps a row from showing the previous group's image when
			// none of the loads below apply, such as when the group id is null.
			Glide.with(context).clear(viewHolder.imageView);
			viewHolder.imageView.setImageResource(R.drawable.default_avatar_yuan);
			// 渲染群头像图片
			if(group.getG_id() != null) {
				String group_avatar_file_name = group.getGroup_avatar_file_name();

				// 有群头像文件名时，按文件名加载
				if(!TextUtils.isEmpty(group_avatar_file_name)) {
					String groupAvatarUrl = AvatarCache.getGroupAvatarUrl(group_avatar_file_name);
					AvatarLoader.loadAvatarWithoutName(Glide.with(AppContext.getContext()), group.getG_id(), groupAvatarUrl, viewHolder.imageView, 30, R.drawable.default_avatar_yuan, true, false, group.getG_name());
				} else {//没有群头像文件名，则首先从内存缓存拿头像，无则再走常规加载
					// With no file name, a bitmap cached in memory under the group id is shown at
					// once and then reloaded through Glide with center crop and 20dp rounded
					// corners. Only on a cache miss does AppHelper load the avatar.
					Bitmap cachedBitmap = MyApplication.getCachedBitmap(group.getG_id());
					if (cachedBitmap != null) {
						viewHolder.imageView.setImageBitmap(cachedBitmap);

						RequestOptions placeOholderRequestOptions = new RequestOptions().transform(
								new MultiTransformation<>(new CenterCrop(), new RoundedCorners(WidgetUtils.dip2px(AppContext.getContext(),20.0f))));
						Glide.with(AppContext.getContext()).asBitmap()
								.load(cachedBitmap)
								.apply(placeOholderRequestOptions)
								.into(viewHolder.imageView);
					} else {//内存中没有，再走常规加载
						AppHelper.loadAvatarCached(group.getG_id(), group.getG_name(), viewHolder.imageView, 20, R.drawable.default_avatar_yuan);
					}
				}
			}
		}
	}

	/**
	 * Looks up the row's child views once per holder; onBindViewHolder then uses these fields
	 * directly.
	 */
	private class GroupViewHolder extends RecyclerView.ViewHolder {

		ViewGroup contentLayout = null;
		TextView nameView = null;
		TextView createTimeView = null;
		TextView memberCountView = null;
		ImageView imageView = null;
		ImageView ownerView = null;
		ImageView silentIconView = null;

		public GroupViewHolder(View itemView) {
			super(itemView);
			contentLayout = (ViewGroup) itemView.findViewById(R.id.groupchat_groups_list_item_contentLL);
			nameView = (TextView) itemView.findViewById(R.id.groupchat_groups_list_item_nameView);
			memberCountView = (TextView) itemView.findViewById(R.id.groupchat_groups_list_item_membernumView);
			imageView = (ImageView) itemView.findViewById(R.id.groupchat_groups_list_item_imageView);
			ownerView = (ImageView) itemView.findViewById(R.id.groupchat_groups_list_item_ownerView);
			createTimeView = (TextView) itemView.findViewById(R.id.groupchat_groups_list_item_createTimeView);
			silentIconView = (ImageView) itemView.findViewById(R.id.groupchat_groups_list_item_silentIconView);
		}
	}
}
