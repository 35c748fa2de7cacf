/*
 * Lists the users returned by a nearby-user query, filtered by online status and gender taken from
 * the starting intent. initDataFromIntent reads the two filters, queryData sends them with the
 * current user's id, and refreshToView parses the returned string into resultList and hands the
 * same list to the adapter; a null result shows a prompt instead. ResultAdapter takes its rows
 * from resultList, switches between the list and an empty-state layout when the data changes, and
 * opens a user's info screen when a row is tapped. The title bar's refresh button asks for
 * confirmation before it reloads.
 */
package com.renvovan.rainbowchat.logic.sns_friend;

import app.AppContext;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.alarm.AvatarLoader;

import com.bumptech.glide.Glide;
import com.selsatec.android.widget.ARecyclerViewAdapter;
import com.selsatec.android.widget.DataLoadableActivity;
import com.selsatec.android.widget.alert.dialog.AlertDialogBuilder;
import com.selsatec.framework.dto.DataFromServer;
import com.renvovan.rainbowchat.R;
import com.renvovan.rainbowchat.bean.RosterElementEntity2;
import com.renvovan.rainbowchat.network.http.RainbowHttpApi;

import text.StringUtils;

import app.util.IntentFactory;

import java.util.ArrayList;
import java.util.List;

/**
 * 好友查找结果列表界面类。
 */
public class FindFriendResultActivity2 extends DataLoadableActivity
{
	/**
	 * Filter values exactly as they came in the intent; queryData sends them unchanged.
	 */
	private String onlineFilter;
	private String genderFilter;
	
	private RecyclerView resultRecyclerView = null;
	private ResultAdapter resultAdapter = null;
	private LinearLayout emptyLayout = null;
	
	/**
	 * Shared with ResultAdapter: createListData returns it and item clicks index into it, so
	 * refreshToView replaces it together with the adapter's data.
	 */
	private ArrayList<RosterElementEntity2> resultList = new ArrayList<RosterElementEntity2>();
	
	private Button refreshButton = null;

	@Override
	protected void initDataFromIntent()
	{
		// The extras list must hold at least two Strings: index 0 is the online filter and index 1
		// the gender filter.
		ArrayList filter = IntentFactory.getFindFriendResultExtras(getIntent());
		this.onlineFilter = (String) filter.get(0);
		this.genderFilter = (String) filter.get(1);
	}

	@Override
	protected DataFromServer queryData(String... params)
	{
		// Needs a current user entry; the filters go in gender-then-online order, the reverse of
		// their order in the intent.
		return RainbowHttpApi.queryNearbyUsers(AppContext.getChatAppManager().getCurrentRosterElement().getUser_uid(), this.genderFilter, this.onlineFilter);
	}

	@Override
	protected void refreshToView(Object obj)
	{
		// A null result leads to a no-result prompt and leaves the previous rows on screen.
		if(obj != null)
		{ 
			ArrayList<RosterElementEntity2> list = RainbowHttpApi.parseRosterList((String)obj);
			// A result that parses to null becomes an empty list, so old rows are not kept.
			if(list == null)
				list = new ArrayList<RosterElementEntity2>();
			
			// resultList and the adapter get the same list, so a row's position in the click
			// handler points to the row shown.
			this.resultList = list;
			resultAdapter.setListData(list);
			resultAdapter.notifyDataSetChanged();
		}
		else
		{
			new AlertDialogBuilder(this)
				.setTitle(this.getResources().getString(R.string.general_prompt))
				.setMessage($$(R.string.fint_result_no_result))
				.setPositiveButton($$(R.string.general_ok), null).show();
		}
	}

	@Override
	protected void initViews(Bundle savedInstanceState)
	{
		this.customeTitleBarResId = R.id.sns_friend_list_form_titleBar;
		this.setContentView(R.layout.sns_friend_result_list2);
		
		this.setTitle(R.string.sns_friend_list_form_title);

		// 显示右上角的刷新按钮
		refreshButton = getCustomeTitleBar().getRightGeneralButton();
		// Reuses the title bar's general right button as a refresh icon with no text.
		refreshButton.setVisibility(View.VISIBLE);
		refreshButton.setText("");
		refreshButton.setBackgroundResource(R.drawable.common_title_btn_refresh_t);
		
		emptyLayout = (LinearLayout) this.findViewById(R.id.sns_friend_list_form_noAlarmsLL);
		resultRecyclerView = this.findViewById(R.id.sns_friend_list_form_listView);
		
		_initRecyclerView();
	}
	
	private void _initRecyclerView()
	{
		// Fixed size lets the RecyclerView skip re-measuring itself when items change; rows are
		// stacked vertically with a custom divider.
		resultRecyclerView.setHasFixedSize(true);
		DividerItemDecoration itemDecoration = new DividerItemDecoration(this,DividerItemDecoration.VERTICAL);
		Drawable itemDecorationDrawable = ContextCompat.getDrawable(this,R.drawable.sns_find_friend_result_recyclerview_divider2);
		itemDecoration.setDrawable(itemDecorationDrawable);
		resultRecyclerView.addItemDecoration(itemDecoration);
		resultRecyclerView.setLayoutManager(new LinearLayoutManager(this));
    	
		// A tap looks the row up in resultList by position, skips a null entry and otherwise opens
		// the friend info screen for that user.
		resultAdapter = new ResultAdapter(this, new ARecyclerViewAdapter.OnItemClickListener()
		{
			@Override
			public void onItemClick( int position)
			{
				RosterElementEntity2 re = resultList.get(position);
				if(re != null)
				{
					startActivity(IntentFactory.newFriendInfoIntent(FindFriendResultActivity2.this, re));
				}
			}
			
		});
		resultRecyclerView.setAdapter(resultAdapter);
		resultAdapter.notifyDataSetChanged();
	}

    @Override
    protected void initListeners()
    {
    	// RefreshClickListener shows a confirmation first; the reload happens only if it is
    	// accepted.
    	refreshButton.setOnClickListener(new RefreshClickListener(this));

    }
	
	/**
	 * Adapter over RosterElementEntity2 rows using the sns_friend_result_list_item2 layout, whose
	 * data starts out as resultList.
	 */
	private class ResultAdapter extends ARecyclerViewAdapter<RosterElementEntity2>
	{
		public ResultAdapter(Activity _activity, ARecyclerViewAdapter.OnItemClickListener _itemClickListener)
		{
			super(_activity, R.layout.sns_friend_result_list_item2, _itemClickListener);
		}
		
		@Override
		protected List<RosterElementEntity2> createListData()
		{
			return resultList;
		}
		
		@Override
		protected void dataSetChanged()
		{
			// With zero rows the empty-state layout is shown and the list hidden, and with any
			// rows the reverse, so only one of the two is visible.
			if(this.getItemCount() <= 0)
			{
				emptyLayout.setVisibility(View.VISIBLE);
				resultRecyclerView.setVisibility(View.GONE);
			}
			else
			{
				emptyLayout.setVisibility(View.GONE);
				resultRecyclerView.setVisibility(View.VISIBLE);
			}
		}
		
		@Override
		public void onBindViewHolder(RecyclerView.ViewHolder _holder, int _position)
		{
			super.onBindViewHolder(_holder, _position);
			
			ResultViewHolder holder = (ResultViewHolder)_holder;

			RosterElementEntity2 o = this.listData.get(_position);
			
			holder.nicknameView.setText(o.getNickNameWithRemark());
			
			// The second line shows the status text when it is not blank and hides the id label;
			// otherwise it shows the label and the user id. A user with a blank status and id
			// "12345" therefore shows the label followed by 12345.
			if(!StringUtils.isEmpty(o.getWhatsUp(), true))
			{
				holder.uidLabelView.setVisibility(View.GONE);
				
				holder.uidView.setText(o.getWhatsUp());
			}
			else
			{
				holder.uidLabelView.setVisibility(View.VISIBLE);
				
				holder.uidView.setText(o.getUser_uid());
			}

			holder.avatarView.setImageResource(R.drawable.default_avatar_yuan);
			
            // Each pair shows exactly one flag: online or offline, man or woman.
            holder.onlineFlagView.setVisibility(o.isOnline()?View.VISIBLE:View.GONE);
            holder.offlineFlagView.setVisibility(o.isOnline()?View.GONE:View.VISIBLE);
            holder.manFlagView.setVisibility(o.isMan()?View.VISIBLE:View.GONE);
            holder.womanFlagView.setVisibility(o.isMan()?View.GONE:View.VISIBLE);

            // Clearing any Glide request on a reused view stops an earlier row's avatar from
            // landing in this row; the default avatar stays unless a named avatar is loaded.
            Glide.with(context).clear(holder.avatarView);
            holder.avatarView.setImageResource(R.drawable.default_avatar_yuan);
            // 有头像文件名时才加载用户头像
            if(! StringUtils.isEmpty(o.getUserAvatarFileName(), true))
            	AvatarLoader.loadAvatarIfNamed(context, o.getUser_uid(), o.getUser_uid() + "_pic.jpg", holder.avatarView, 25, R.drawable.default_avatar_yuan, false, false, o.getNickname());
		}
		
		@Override
		public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup arg0, int arg1)
		{
			// Inflates the row layout given to the superclass against the parent for layout params
			// only, without attaching it.
			return new ResultViewHolder(layoutInflater.inflate(this.itemResId, arg0, false));
		}
		
		/**
		 * Looks up each row view once per inflated item so binding does no view searches.
		 */
		class ResultViewHolder extends RecyclerView.ViewHolder
		{
			private TextView nicknameView = null;
			private TextView uidView = null;
			private ImageView avatarView = null;
			private TextView uidLabelView = null;
			private TextView manFlagView = null;
			private TextView womanFlagView = null;
			private TextView onlineFlagView = null;
			private TextView offlineFlagView = null;

			public ResultViewHolder(View _itemView) {
				super(_itemView);
				
				nicknameView = _itemView.findViewById(R.id.sns_friend_list_form_item_nickname);
				uidView = _itemView.findViewById(R.id.sns_friend_list_form_item_uid);
				avatarView = _itemView.findViewById(R.id.sns_friend_list_form_item_nickname_imageView);
				uidLabelView = _itemView.findViewById(R.id.sns_friend_list_form_item_uidLabel);
				manFlagView = _itemView.findViewById(R.id.sns_friend_list_form_item_sexManFlagView);
				womanFlagView = _itemView.findViewById(R.id.sns_friend_list_form_item_sexWomanFlagView);
				onlineFlagView = _itemView.findViewById(R.id.sns_friend_list_form_item_statusOnlineFlagView);
				offlineFlagView = _itemView.findViewById(R.id.sns_friend_list_form_item_statusOfflineFlagView);
			}
		}
	}
}
