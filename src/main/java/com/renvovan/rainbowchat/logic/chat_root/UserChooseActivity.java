/*
 * Shows the user's friend roster as a list and returns the one friend picked, as a ContactMeta
 * result. initDataFromIntent reads the purpose, chat type and target id. initViews builds the list
 * and a disabled OK button. queryData copies each roster entry into a selectable UserEntity,
 * skipping the current chat partner, and refreshToView hands that list to the adapter. Row clicks
 * change the selection flags and call notifyDataSetChanged, whose dataSetChanged hook updates the
 * empty view and the OK button. staticListData is shared with the adapter through createListData,
 * and the adapter reads showCheckBox and singleSelection from the activity.
 */
package com.renvovan.rainbowchat.logic.chat_root;

import app.AppContext;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.alarm.AvatarLoader;
import app.remote.FriendInfoTask;
import app.util.AppLog;
import app.util.IntentFactory;

import com.bumptech.glide.Glide;
import com.selsatec.android.ArrayListObservable;
import com.selsatec.android.widget.ARecyclerViewAdapter;
import com.selsatec.android.widget.DataLoadableActivity;
import com.selsatec.android.widget.WidgetUtils;
import com.selsatec.framework.dto.DataFromServer;
import com.google.gson.Gson;
import com.renvovan.rainbowchat.Constants;
import com.renvovan.rainbowchat.R;
import com.renvovan.rainbowchat.SingleClick;
import com.renvovan.rainbowchat.bean.RosterElementEntity2;
import com.renvovan.rainbowchat.http.logic.dto.RosterElementEntity;
import com.renvovan.rainbowchat.logic.chat_root.model.ContactMeta;
import com.renvovan.rainbowchat.logic.sns_group.GroupMemberActivity;

import android.content.Intent;

import text.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class UserChooseActivity extends DataLoadableActivity
{
	static final String TAG = "UserChooseActivity";

	/** 用于选择发联系人名片时人员选择的用途值（int型）. */
	public static final int USED_FOR_SEND_CONTACT_MESSAGE = 0;
	
	/**
	 * Shown when the adapter has no rows and hidden otherwise; see dataSetChanged.
	 */
	private ViewGroup addGroupLL = null;
	
	private Button btnOK = null;
	
	private RecyclerView groupListView = null;
	private RecyclerViewLinearAdapter groupListAdapter = null;
	/**
	 * The adapter's createListData returns this list. refreshToView replaces it and passes the new
	 * list to setListData.
	 */
	private ArrayList<UserEntity> staticListData = new ArrayList<UserEntity>(); 
	
	/**
	 * Stays -1 until initDataFromIntent runs, and -1 matches no purpose.
	 */
	int usedForForInit = -1;
	
	private String chatTypeForInit = null;
	private String toIdForInit = null;
	private boolean showCheckBox = true;
	
	/** 此值表示是否是单选模式，true表示是单选、否则是多选. */
	private boolean singleSelection = false;
	
	@Override
	protected void initDataFromIntent()
	{
		// The extras are read by position: index 0 must hold an Integer and indexes 1 and 2 must
		// hold Strings, or the casts throw ClassCastException.
		ArrayList<Object> uce = IntentFactory.getUserChooseExtras(getIntent());
		usedForForInit = (Integer)uce.get(0);
		chatTypeForInit = (String)uce.get(1);
		toIdForInit = (String)uce.get(2);
	}

	@Override
	protected void initViews(Bundle savedInstanceState)
	{
		customeTitleBarResId = R.id.user_choose_list_view_titleBar;
		setContentView(R.layout.user_choose_list);
		
		this.addGroupLL = (ViewGroup)this.findViewById(R.id.user_choose_list_view_addGroupLL);
		
		// The title bar's right button doubles as the OK button, so it must be fetched after
		// setContentView has inflated the layout.
		this.btnOK = getCustomeTitleBar().getRightGeneralButton();
		GroupMemberActivity.setButtonStyle(this, btnOK);
		// 初始状态“确定”按钮一定是不可用的
		_setOkButtonEnable(false);

		// 初始化用于显示用户的RecyclerView
		this.groupListView = (RecyclerView)this.findViewById(R.id.user_choose_list_listView);
		// This creates groupListAdapter. onResume, refreshToView and the selection helpers all
		// dereference it, so it must run first.
		_initRecyclerView();

		// 代表用来选择发送名片的联系人
		if(usedForForInit == USED_FOR_SEND_CONTACT_MESSAGE)
		{
			this.setTitle("选择好友");
			btnOK.setVisibility(View.VISIBLE);
			showCheckBox = true;
			singleSelection = true;
		}
	}
	
	@Override
	protected void initListeners()
	{
		btnOK.setOnClickListener(new View.OnClickListener() {
            @SingleClick
            @Override
			public void onClick(View v) {
				// 代表用来选择用户做为联系人名片发送用途
				if(usedForForInit == USED_FOR_SEND_CONTACT_MESSAGE)
				{
					// In single mode at most one row is selected, so the first selected row is the
					// choice. The result is null when nothing is selected.
					RosterElementEntity usr = UserChooseActivity.this.getSingleSelectedUser();
					if(usr != null)
					{
						AppLog.logInfo(TAG, "【好友选择】选择完成，uid="+usr.getUser_uid() +", uname="+usr.getNickname());
						
					    
						// Only the uid and nickname go back to the caller, under the
						// "selected_user" extra with RESULT_OK.
						ContactMeta contactMeta = new ContactMeta(
								usr.getUser_uid(), usr.getNickname());
						
						Intent data = new Intent();
						data.putExtra("selected_user", contactMeta);
						setResult(RESULT_OK, data);

						//关闭自己
						UserChooseActivity.this.finish();
					}
					else
					{
                        WidgetUtils.showAlert(UserChooseActivity.this, UserChooseActivity.this.$$(R.string.general_prompt), "选择结果是空的！");
					}
				}
			}
		});
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		
		// Redraws the rows and, through dataSetChanged, recomputes the OK button state.
		this.groupListAdapter.notifyDataSetChanged();
	}
	
    @Override 
    protected DataFromServer queryData(String... params) 
    {
        DataFromServer d = new DataFromServer();
        
		// 代表用来选择用户做为联系人名片发送用途
		if(this.usedForForInit == USED_FOR_SEND_CONTACT_MESSAGE)
		{
			d.setSuccess(true);
			
			// 构造要展示的候选用户entity列表
			ArrayList<UserEntity> comparedList = new ArrayList<UserEntity>();
			// getRoster may return null, so the check below guards both null and an empty roster.
			ArrayListObservable<RosterElementEntity2> rosterObservable = AppContext.getInstance().getFriendsListProvider().getRoster(this, false);
			if(rosterObservable != null && rosterObservable.getDataList().size() > 0)
			{
				for(RosterElementEntity2 re : rosterObservable.getDataList())
				{
					// Exclusion applies only when the chat type equals Constants.ZERO or
					// Constants.ONE. Example: with toIdForInit "100" and roster uids "100" and
					// "200", only "200" is listed.
					if(this.chatTypeForInit.equals(Constants.ZERO) || this.chatTypeForInit.equals(Constants.ONE))
					{
						// 排除当前聊天对象
						if(this.toIdForInit != null) 
							if(this.toIdForInit.equals(re.getUser_uid()))
							{
								continue;// 跳过
							}
					}
					
					UserEntity dme = constructFromRosterElement(re);
					if(dme != null)
						comparedList.add(dme);
				}
			}

			// When the roster is null or empty this is an empty list, so refreshToView gets a list
			// rather than null.
			d.setReturnValue(comparedList);
		}
        
        return d; 
    }
	
	@Override
	protected void refreshToView(Object returnValue)
	{
		// 代表用来选择用户做为联系人名片发送用途
		if(this.usedForForInit == USED_FOR_SEND_CONTACT_MESSAGE)
		{
			// A null result becomes a fresh empty list. For other purposes staticListData keeps
			// its current value.
			this.staticListData = returnValue == null ? 
									new ArrayList<UserEntity>() 
									: (ArrayList<UserEntity>)returnValue;
		}
        // 更新UI
		this.groupListAdapter.setListData(this.staticListData);
		this.groupListAdapter.notifyDataSetChanged();	
	}
	
	/**
	 * 将{@link RosterElementEntity}及派生类转换成一个{@link UserEntity}。
	 * <p>
	 * 之所以需要从{@link RosterElementEntity}对象要转换成{@link UserEntity}，
	 * 是因为{@link UserEntity}在人员选择界面有一个很重要的是否选中的状态信息。
	 * 
	 * @param re {@link RosterElementEntity}及派生类的对象
	 * @return {@link UserEntity}类代表的对象
	 */
	private UserEntity constructFromRosterElement(RosterElementEntity2 re) 
	{
		if(re != null)
		{
			// A Gson round trip copies every non-transient field into a new UserEntity, so
			// changing its selection flag never touches the roster's own entries.
			String _json = new Gson().toJson(re);
			
			UserEntity ue = new Gson().fromJson(_json, UserEntity.class);
			// selected is transient, so Gson neither writes nor reads it. Setting it here makes
			// the starting state explicit.
			ue.setSelected(false);
			
			return ue;
		}
		return null;
	}
   	
    /**
     * 当前选择的被选中的人列表（要注意的是本列表可能是个空列表，但不可能为null）。
     * 
     * @return 当前被选中的用户列表
     */
    @SuppressWarnings("unchecked")
	private ArrayList<UserEntity> getSelectedItems()
    {
    	// Starts empty and only adds selected rows, so the result is never null.
    	ArrayList<UserEntity> result = new ArrayList<UserEntity>();
    	List<UserEntity> fullList = groupListAdapter.getListData();
		for(UserEntity ue: fullList)
		{
			if(ue.isSelected())
			{
				result.add(ue);
			}
		}
    	
    	return result;
    } 
    
    /**
     * 返回第一个被选中的用户，供单选模式使用。
     * 
     * @return 选中的UserEntity，没有选中时是null
     */
    final UserEntity getSingleSelectedUser()
    {
    	// Scans in list order and stops at the first selected row. An empty list returns null.
    	UserEntity result = null;
    	List<UserEntity> fullList = this.groupListAdapter.getListData();
		for(UserEntity ue: fullList)
		{
			if(ue.isSelected())
			{
				result = ue;
				break;
			}
		}
    	return result;
    }
    
	/**
	 * 重置“确定”按钮（一律恢复为未选择状态：即禁用状态的“确定”）。
	 */
	private void _resetOkButton()
	{
		// 禁用“确定”按钮
		GroupMemberActivity.setButtonEnabled(this, this.btnOK, false);
		// Disabling also drops any "(n)" count suffix added by setOkButtonForSelected.
		this.btnOK.setText("确定");
	}
	
	/**
	 * 设置“确定”按钮的可用状态。
	 * 
	 * @param enable true表示设为可用状态，否则为禁用
	 */
	private void _setOkButtonEnable(boolean enable)
	{
		if(enable)
		{
			// 激活“确定”按钮
			GroupMemberActivity.setButtonEnabled(this, this.btnOK, true);
		}
		else
		{
			_resetOkButton();
		}
	}
	
	/**
	 * 此方法根据参数设置“确定”按钮的选择提示状态：为0时是禁用的，
	 * 有选择至少一个时启用，非名片选择用途时显示为“确定(x)”。
	 * 
	 * @param curSelectedCount 己选择的人员数量
	 */
	private void setOkButtonForSelected(int curSelectedCount)
	{
		// Example: 3 selected outside the contact-card purpose shows "确定(3)". In the contact-card
		// purpose the text is always "确定". A count of 0 disables the button and resets its text.
		if(curSelectedCount > 0)
		{
			this._setOkButtonEnable(true);
			if(usedForForInit == USED_FOR_SEND_CONTACT_MESSAGE)
				this.btnOK.setText("确定");
			else
				this.btnOK.setText("确定"+"("+curSelectedCount+")");
		}
		else
		{
			this._setOkButtonEnable(false);
		}
	}
	
	/**
	 * 计算当前己选择的人员数。
	 * 
	 * @return 己选择的人员数
	 */
	public int getSelectedCount()
	{
		// A full linear scan on each call; dataSetChanged calls this on every refresh.
		int selectedCount = 0;
		List<UserEntity> fullList = this.groupListAdapter.getListData();
		for(UserEntity ue: fullList)
		{
			if(ue.isSelected())
			{
				selectedCount++;
			}
		}
		
		return selectedCount;
	}
	
	
	/**
	 * 初始化RecyclerView.
	 */
	private void _initRecyclerView()
	{
		// Item changes never resize the RecyclerView itself, which lets it skip re-measuring.
		this.groupListView.setHasFixedSize(true);

		// 分割线
		DividerItemDecoration dividerItemDecoration 
				= new DividerItemDecoration(this, DividerItemDecoration.VERTICAL);
		dividerItemDecoration.setDrawable(ContextCompat.getDrawable(this, R.drawable.user_choose_recycleview_divider));
		this.groupListView.addItemDecoration(dividerItemDecoration);

		// 使用线性视图
		this.groupListView.setLayoutManager(new LinearLayoutManager(this));
		// 适配器
		this.groupListAdapter = new RecyclerViewLinearAdapter(this, null);
		this.groupListView.setAdapter(this.groupListAdapter);
		// 刷新UI
		this.groupListAdapter.notifyDataSetChanged();

	}

	/**
	 * 本类本身只是一个用来存放好友等对象的model类，附带选中状态。
	 */
	public class UserEntity extends RosterElementEntity2
	{
		/** 用户人员列表中，当前此人是否被选择的状态（transient，不参与json序列化）. */
		private transient boolean selected = false;

		public boolean isSelected()
		{
			return selected;
		}

		public void setSelected(boolean selected)
		{
			this.selected = selected;
		}
	}
	
	
	/**
	 * Recycle（Linear）适配器.
	 * <p>
	 * 透过本内部类，可直接访问到外层类的一些属性和方法.
	 */
	class RecyclerViewLinearAdapter extends ARecyclerViewAdapter<UserEntity>
	{
		/**
		 * One listener of each kind serves all rows. Each row's click handler first stores its
		 * entity, then calls onClick, so contentData holds the last clicked row.
		 */
		ContentOnClickListener contentOnClickListener = new ContentOnClickListener();
		HeadIconOnClickListener headIconOnClickListener = new HeadIconOnClickListener();
		
		/**
		 * 本类的点击事件handler.
		 */
		class ContentOnClickListener implements View.OnClickListener
		{
			private UserEntity contentData = null;

			private ContentOnClickListener()
			{
			}

			@SingleClick
            @Override
			public void onClick(View v)
			{
				// Single mode clears every flag, then selects the tapped row, so tapping an
				// already selected row keeps it selected. Multi mode flips the flag instead.
				if (this.contentData != null)
				{
					// 多选模式
					if(!getOuterActivity().singleSelection)
					{
						// 选择状态取反
						this.contentData.setSelected(!this.contentData.isSelected());
					}
					// 单选模式
					else
					{
						// 最多只能选择一个元素，直接取消所有的选择
						this.getOuterAdapter().deSelectedAll();
						// 将用户点击的元素选择设置为true
						this.contentData.setSelected(true);
					}

					// Rebinds the checkboxes and, via dataSetChanged, updates the OK button count.
					getOuterAdapter().notifyDataSetChanged();
				}
			}

			public void setContentData(UserEntity contentData)
			{
				this.contentData = contentData;
			}
			
			private RecyclerViewLinearAdapter getOuterAdapter()
			{
				return RecyclerViewLinearAdapter.this;
			}
		}

		/**
		 * 用户头像的单击事件handler.
		 */
		class HeadIconOnClickListener implements View.OnClickListener
		{
			private UserEntity contentData = null;

			private HeadIconOnClickListener()
			{
			}

			@SingleClick
            @Override
			public void onClick(View v)
			{
				// The profile opens only when the clicked entity has a uid.
				if(contentData != null && contentData.getUser_uid() != null)
				{
					// self() on the outer activity is passed as the context for opening the
					// profile.
					FriendInfoTask.openFriendProfile(getOuterAdapter().getOuterActivity().self(), contentData.getUser_uid(), null);
				}
			}

			public void setContentData(UserEntity contentData)
			{
				this.contentData = contentData;
			}

			private RecyclerViewLinearAdapter getOuterAdapter()
			{
				return RecyclerViewLinearAdapter.this;
			}
		}

		/**
		 * 当外层类的listData发生变化时，执行本方法时相当于其对应ListView等对象的
		 * notifyDataSetChanged()方法。
		 */
		@Override
		protected void dataSetChanged()
		{
			// 没有数据时显示空数据视图
			if (this.getItemCount() > 0)	
			{
				getOuterActivity().addGroupLL.setVisibility(View.GONE);
				getOuterActivity().groupListView.setVisibility(View.VISIBLE);
			}
			else
			{
				getOuterActivity().addGroupLL.setVisibility(View.VISIBLE);
				getOuterActivity().groupListView.setVisibility(View.GONE);
			}

			// The OK button follows the current count after every data change.
			getOuterActivity().setOkButtonForSelected(getOuterActivity().getSelectedCount());
		}

		/**
		 * 绑定一行用户数据到视图。
		 */
		@Override
		public void onBindViewHolder(final RecyclerView.ViewHolder _holder, int position)
		{
			super.onBindViewHolder(_holder, position);
			
			LinearViewHolder holder = (LinearViewHolder)_holder;
			
			// listData is the adapter's base-class list, the same list returned by getListData.
			final UserEntity entity = listData.get(position);
			
			// 需要时才显示复选框
			if(getOuterActivity().showCheckBox)
				holder.cbSelect.setVisibility(View.VISIBLE);
			else
				holder.cbSelect.setVisibility(View.GONE);
			
			// 用户的昵称
			final String nickName = entity.getNickname();
			holder.viewName.setText(nickName);
			
			// 显示用户Id
			holder.viewId.setText("ID："+entity.getUser_uid());

			// The checkbox only mirrors the model. Selection changes only through the row click
			// handler below.
			holder.cbSelect.setChecked(entity.isSelected());
			
			// 将整条Item条目的应有元素都放到点击屏幕进入界面的handler中
			holder.layoutOfGotochat.setOnClickListener(new View.OnClickListener() {
				@SingleClick
                @Override
				public void onClick(View v)
				{
					contentOnClickListener.setContentData(entity);
					contentOnClickListener.onClick(v);
				}
			});
			
			// ############### 头像数据和显示方式
			Glide.with(context).clear(holder.viewAvatar);// 注意：先停止glide工作（对象也许不被释放）
			holder.viewAvatar.setImageResource(R.drawable.default_avatar_yuan);// 先恢复为默认头像（因为View复用问题）
			
			// The avatar is fetched only when getUserAvatarFileName is non-empty. The name passed
			// to the loader is built from the uid plus "_pic.jpg", not taken from that field.
			if(!StringUtils.isEmpty(entity.getUserAvatarFileName(), true))
			{
				AvatarLoader.loadAvatarIfNamed(this.context, entity.getUser_uid(), entity.getUser_uid()+"_pic.jpg"
						, holder.viewAvatar, 25, R.drawable.default_avatar_yuan, false, false, entity.getNickname());
			}

			// 点击头像的handler
			holder.viewAvatar.setOnClickListener(new View.OnClickListener() {
				@SingleClick
                @Override
				public void onClick(View v)
				{
					headIconOnClickListener.setContentData(entity);
					headIconOnClickListener.onClick(v);
				}
			});
		}

		/**
		 * 本方法目前直接通过本外部类对应的数据对象来确定 .
		 */
		@Override
		protected List<UserEntity> createListData()
		{
			// Returns the activity's list object itself, not a copy.
			return staticListData;
		}

		public RecyclerViewLinearAdapter(Activity activityWeakReferenced, ARecyclerViewAdapter.Callback callback)
		{
			super(activityWeakReferenced, R.layout.user_choose_list_item, callback);
		}

		/**
		 * 把本方法单有出来，是因为有些地方需要间接调用。
		 */
		private void deSelectedAll()
		{
			// Clears flags in place without notifying; the caller calls notifyDataSetChanged
			// afterwards.
			List<UserEntity> tmpListData = this.getListData();
			for(UserEntity ue : tmpListData)
			{
				ue.setSelected(false);
			}
		}

		@Override
		public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
		{
			// itemResId is the user_choose_list_item layout given to the super constructor.
			return new LinearViewHolder(layoutInflater.inflate(itemResId, parent, false));
		}

		/**
		 * 负责Linear形式视图的holder.
		 *
		 */
		class LinearViewHolder extends RecyclerView.ViewHolder
		{
			private ViewGroup layoutOfGotochat = null;

			private TextView viewName = null;
			// 显示用户ID
			private TextView viewId = null;
			// 选择状态复选框
			private CheckBox cbSelect = null;

			private ImageView viewAvatar = null;

			public LinearViewHolder(View view)
			{
				super(view);

				// These views come from the user_choose_list_item layout; each id must exist there
				// or the field is null.
				this.layoutOfGotochat = (ViewGroup)view.findViewById(R.id.user_choose_list_item_contentLL);
				this.viewName = (TextView) view.findViewById(R.id.user_choose_list_item_nameView);
				this.viewId = (TextView) view.findViewById(R.id.user_choose_list_item_idView);
				this.cbSelect = (CheckBox) view.findViewById(R.id.user_choose_list_item_selectCb);
				this.viewAvatar = (ImageView) view.findViewById(R.id.user_choose_list_item_imageView);
			}
		}

		/** 以下代码为方便从内部类访问其外部类而定义的代码. */
		final UserChooseActivity getOuterActivity() { return UserChooseActivity.this; }
	}
}
