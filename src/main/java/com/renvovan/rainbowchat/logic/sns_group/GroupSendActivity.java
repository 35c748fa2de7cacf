/*
 * Lets the user pick friends from a user list fetched from the server and pass them on for group
 * sending. queryData fetches the list for the logged-in user, refreshToView turns the JSON into
 * unselected entries held in memberList, and the adapter renders each one with a checkbox. Tapping
 * a row flips that entry's selected flag and refreshes the adapter, whose notifyDataSetChanged
 * recounts the selections and restyles the title-bar OK button. The OK button's listener collects
 * the selected entries and opens the next screen, and this activity closes when that screen
 * returns result code 9999.
 */
package com.renvovan.rainbowchat.logic.sns_group;

import app.AppContext;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.selsatec.android.widget.ArrayListAdapter;
import com.selsatec.android.widget.DataLoadableActivity;
import com.selsatec.android.widget.WidgetUtils;
import com.selsatec.framework.dto.DataFromServer;
import com.renvovan.rainbowchat.R;
import com.renvovan.rainbowchat.bean.GroupMemberEntity2;
import com.renvovan.rainbowchat.http.logic.dto.GroupMemberEntity;
import com.renvovan.rainbowchat.network.http.RainbowHttpApi;

import java.util.ArrayList;

import text.StringUtils;
import app.alarm.AvatarLoader;
import app.alarm.GroupListManager;

/**
 * 选择要群发的好友.
 *
 */
public class GroupSendActivity extends DataLoadableActivity
{
	private ListView listView;
	private GroupMemberListAdapter adapter; 
	private ViewGroup footerView = null;
	private Button okButton = null;

	/**
	 * Shared with the adapter through createListData and replaced as a whole on each
	 * refreshToView.
	 */
	private ArrayList<GroupMemberEntity2> memberList = null;
	

	/**
	 * Restores the disabled look and drops any "(n)" count from the label.
	 */
	private void _resetOkButton()
	{
		styleOkButton(this, okButton, false);
		okButton.setText("确定");
	}

	private void _setOkButtonEnable(boolean _enable)
	{
		if(_enable)
			styleOkButton(this, okButton, true);
		else
			_resetOkButton();
	}
	
	
	/**
	 * Selection state lives on the entities themselves, so the selected set is read back by
	 * scanning the adapter's data in list order; the result is an empty list when nothing is
	 * ticked.
	 */
	final ArrayList<GroupMemberEntity> getSelectedItems() 
	{
		ArrayList<GroupMemberEntity> re = new ArrayList<GroupMemberEntity>();
		
		ArrayList<GroupMemberEntity2> ds = adapter.getListData();
		
		for(GroupMemberEntity en : ds)
		{
			if(en.isSelected()) 
			{
				re.add(en);
			}
		}
		
		return re;
	}
	
	/**
	 * The disabled branch also calls setEnabled(false), so the button ignores taps while nothing
	 * is selected; a null button is skipped.
	 */
	public static void styleOkButton(Context context, Button button, boolean _enable)
	{
		if(button == null)
			return;
		
		if(_enable) {
			button.setBackgroundResource(R.drawable.common_btn_red_2018);
			button.setTextColor(context.getResources().getColor(R.color.white));
			button.setEnabled(true);
		}
		else {
			button.setBackgroundResource(R.drawable.common_btn_red_2018_transparent);
			button.setTextColor(context.getResources().getColor(R.color.white_50transparent));
			button.setEnabled(false);
		}
	}
	
	
	/**
	 * Shows the title-bar button with a 15dp right margin and a 32dp height, both converted to
	 * pixels for the device density.
	 */
	public static void initTitleRightButton(Context ctx, Button button)
	{
		if(button == null)
			return;
		
		button.setVisibility(View.VISIBLE);
		WidgetUtils.setMargins(button, 0, 0, WidgetUtils.dip2px(ctx, 15), 0);
		WidgetUtils.setHeight(button, WidgetUtils.dip2px(ctx, 32));
	}
	
	
	/**
	 * For example, num = 3 enables the button and labels it "确定(3)"; zero or below falls back to
	 * the disabled "确定".
	 */
	private void setOkButtonForSelected(int num)
	{
		if(num > 0)
		{
			_setOkButtonEnable(true);
			okButton.setText("确定("+num+")");
		}
		else
			_setOkButtonEnable(false);
	}
	
	/**
	 * Same scan as getSelectedItems, but it only counts; it runs on every adapter refresh.
	 */
	public int getSelectedCount() 
	{
		int re = 0;
		ArrayList<GroupMemberEntity2> ds = adapter.getListData();
		for(GroupMemberEntity en : ds)
		{
			if(en.isSelected()) 
			{
				re++;
			}
		}
		
		return re;
	}
	
	@Override
	protected void initDataFromIntent()
	{
	}

	@Override
	protected void initListeners()
	{
		// Relies on okButton having been assigned in initViews.
		okButton.setOnClickListener(new SendOnClickListener(this));
	}

	@Override
	protected void initViews(Bundle savedInstanceState)
	{
		this.customeTitleBarResId = R.id.groupchat_groupmember_list_view_titleBar;
		
		setContentView(R.layout.groupchat_groupmember_send);
		
		this.listView = findViewById(R.id.groupchat_groupmember_list_listView);
		
		this.okButton = getCustomeTitleBar().getRightGeneralButton();
		this.okButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);		
		initTitleRightButton(this, this.okButton);
		// Starts disabled because no entry is selected yet.
		_setOkButtonEnable(false);
		
		// Makes createListData return an empty list rather than null before any data arrives.
		if(memberList == null)
			memberList = new ArrayList<>();

		// 列表listView的适配器初始化
		adapter = new GroupMemberListAdapter(this);
		listView.setAdapter(adapter); 

		setTitle("选择好友");
	}
	
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		
		 // Closes this picker when the opened screen returns result code 9999, the same number
		 // SendOnClickListener uses as its request code.
		 if(resultCode == 9999)
		        this.finish();
	}
	
	@Override
	protected void onResume() 
	{
		super.onResume();
		// Reapplies the OK button count and the list visibility from the current selection flags.
		adapter.notifyDataSetChanged();
	}
	
	@Override
	protected DataFromServer queryData(String... params)
	{
		DataFromServer dfs = new DataFromServer();

		String uid = AppContext.getInstance().getLocalUserInfo().getUser_uid();

		// The local user's uid decides whose user list is queried; refreshToView later casts the
		// payload to a JSON array string.
		return RainbowHttpApi.queryUserList(uid);
	}
	
	@Override
	protected void refreshToView(Object data)
	{
		// Null data leaves the current list and its selections untouched.
		if(data != null)
		{
			JSONArray jsonarr = JSON.parseArray((String)data);
			
			ArrayList<GroupMemberEntity2> existedList = new ArrayList<>();
			
			int length = jsonarr.size();
			// Every entry starts unselected, so a reload clears earlier picks; fastjson's
			// getString gives null for a missing key.
			for(int i=0;i<length;i++)
			{
				JSONObject jsonobj = jsonarr.getJSONObject(i);
				
				GroupMemberEntity2 ge = new GroupMemberEntity2();
				ge.setUser_uid(jsonobj.getString("user_uid"));
				ge.setNickname(jsonobj.getString("nickname"));
				ge.setSelected(false);
				ge.setUserAvatarFileName(jsonobj.getString("userAvatarFileName"));
				 
				existedList.add(ge);
			}
			
			// 最新的列表数据
			this.memberList = existedList;
	
			// 刷新列表UI
			adapter.setListData(this.memberList);
			// Also recomputes the OK button, which drops back to disabled after a reload because
			// nothing is selected.
			adapter.notifyDataSetChanged();
		}
	}
	
	
	/**
	 * Rows reuse recycled views; each row's click listener is created once per inflated view and
	 * kept in the content area's tag.
	 */
	private class GroupMemberListAdapter extends ArrayListAdapter<GroupMemberEntity2>
	{
		public GroupMemberListAdapter(Activity context)
		{
			super(context, R.layout.groupchat_groupmember_list_item);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			boolean isNewView = false;
			
			if(convertView == null)
			{
				isNewView = true;
			}
			
			GroupMemberEntity2 entity = listData.get(position);
			
			if (isNewView) 
				convertView = this.layoutInflater.inflate(this.itemResId, null);
			
			ViewGroup contentLL = convertView.findViewById(R.id.groupchat_groupmember_list_item_contentLL);
			TextView nameView = convertView.findViewById(R.id.groupchat_groupmember_list_item_nameView);
			TextView uidView = convertView.findViewById(R.id.groupchat_groupmember_list_item_idView);
			CheckBox selectCb =  convertView.findViewById(R.id.groupchat_groupmember_list_item_selectCb);
			ImageView imageView =  convertView.findViewById(R.id.groupchat_groupmember_list_item_imageView);
			TextView ownerFlagView =  convertView.findViewById(R.id.groupchat_groupmember_list_item_ownerFlagView);
			TextView myselfFlagView =  convertView.findViewById(R.id.groupchat_groupmember_list_item_myselfFlagView);
			TextView  manageFlagView =  convertView.findViewById(R.id.groupchat_groupmember_list_item_manageFlagView);
			
			// 总是显示checkbox
			{
				selectCb.setVisibility(View.VISIBLE);
				// Entities that are not editable show a checkbox that cannot be toggled, and the
				// row click ignores them as well.
				selectCb.setEnabled(entity.isEditable());
			}
			
			// 默认均不显示
			ownerFlagView.setVisibility(View.GONE);
			manageFlagView.setVisibility(View.GONE);
			myselfFlagView.setVisibility(View.GONE);
			
			String userUID = entity.getUser_uid();
			
			String nickName = GroupListManager.pickNicknameOrDefault(entity.getNickname(), entity.getNickname_ingroup());

			nameView.setText(nickName);
			uidView.setText("ID：" + userUID);
			selectCb.setChecked(entity.isSelected());
			
			// 先显示默认头像，有头像文件名时再加载
			imageView.setImageResource(R.drawable.default_avatar_yuan);
			// The default image is set first so a recycled row never keeps the previous user's
			// avatar; the loader is called only for a non-blank avatar file name and is given uid
			// + "_pic.jpg" as the file.
			if(!StringUtils.isEmpty(entity.getUserAvatarFileName(), true))
				AvatarLoader.loadAvatarIfNamed(context, entity.getUser_uid(), entity.getUser_uid() +"_pic.jpg", imageView, 25, R.drawable.default_avatar_yuan, false, false, entity.getNickname());
			
			// Only freshly inflated views get a new listener; recycled ones already carry theirs
			// in the tag.
			if(isNewView)
			{
				// 内容区域的点击监听器绑定
				ContentOnClickListener conontentOCL = new ContentOnClickListener();
				contentLL.setOnClickListener(conontentOCL);
				// Stored in the tag so the rebinding step below can reach it on recycled views.
				contentLL.setTag(conontentOCL);
			}
			
			// 把当前需要被点击时用到的实体对象引用绑定到监听器中（便于直接获取该实体数据而无需知道其位置）
			((ContentOnClickListener)contentLL.getTag()).bindEntity(entity);
			 
			return convertView;
		}
		
		@Override
		public void notifyDataSetChanged()
		{
			super.notifyDataSetChanged();
			
			// Hides the list entirely when there are no entries.
			if(getListData().size() > 0)
				listView.setVisibility(View.VISIBLE);
			else
				listView.setVisibility(View.GONE);
			
			// For example, after two rows are ticked the button reads "确定(2)".
			setOkButtonForSelected(getSelectedCount());
		}
		
		
		@Override
		protected ArrayList<GroupMemberEntity2> createListData()
		{
			// Returns the activity's memberList, so the adapter and the activity work on the same
			// list object.
			return memberList;
		}
		
		/**
		 * 内容区域的点击监听器.
		 * 
		 */
		private class ContentOnClickListener implements View.OnClickListener
		{
			/**
			 * Rebound on each getView because a recycled row may show a different entity; it stays
			 * null until first bound.
			 */
			private GroupMemberEntity entity = null;
			
			protected ContentOnClickListener()
			{
			}
			
			public void bindEntity(GroupMemberEntity entity)
			{
				this.entity = entity;
			}
			
			@Override
			public void onClick(View v)
			{
				if(entity != null)
				{
					if(!entity.isEditable()) {
						return;
					}
					
					// 选中状态取反
					entity.setSelected(!entity.isSelected());
					// Refreshing the whole adapter redraws the checkbox and updates the OK
					// button's count.
					getOuterAdapter().notifyDataSetChanged();
				}
			}
			
			private GroupMemberListAdapter getOuterAdapter()
			{
				return GroupMemberListAdapter.this;
			}
		}
	}
}
