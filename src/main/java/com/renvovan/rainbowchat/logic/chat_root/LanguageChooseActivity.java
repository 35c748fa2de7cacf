/*
 * Shows the user's saved common phrases in a list, lets the user add or delete phrases, and sends
 * a tapped phrase as a plain-text message to a friend or a group. The phrases are kept by
 * LanguageStore as one JSON array string. queryData parses that string into LanguageEntity rows,
 * and refreshToView hands them to the adapter. The add dialog and the delete icon rewrite the
 * stored string and then call reloadData to rebuild the list. initDataFromIntent supplies mode and
 * targetId, which decide who receives a tapped phrase.
 */
package com.renvovan.rainbowchat.logic.chat_root;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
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
import com.selsatec.android.widget.alert.dialog.AlertDialogBuilder;
import com.selsatec.framework.dto.DataFromServer;
import com.renvovan.rainbowchat.MyApplication;
import com.renvovan.rainbowchat.R;
import com.renvovan.rainbowchat.utils.ActivityIntents;
import com.renvovan.rainbowchat.utils.DensityUtils;
import com.renvovan.rainbowchat.utils.LanguageStore;
import com.renvovan.rainbowchat.logic.chat_friend.utils.FriendChatHelper;
import com.renvovan.rainbowchat.logic.chat_group.impl.GroupChatManager;
import com.renvovan.rainbowchat.logic.chat_group.utils.GroupChatHelper;
import com.renvovan.rainbowchat.logic.more.avatar.AvatarStorage;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Vector;

public class LanguageChooseActivity extends DataLoadableActivity
{

	private final static String TAG = LanguageChooseActivity.class.getSimpleName();
    private ViewGroup emptyLayout = null;// 无数据时显示的布局
	private Button rightButton = null;
	private RecyclerView recyclerView;
	private LanguageAdapter adapter;
	/**
	 * Shared with the adapter through getListData; refreshToView replaces it with each freshly
	 * loaded list.
	 */
	private ArrayList<LanguageEntity> languageList = new ArrayList<LanguageEntity>();   
	/**
	 * Text of the most recently tapped phrase, set before sendSelectedToFriend or
	 * sendSelectedToGroup reads it.
	 */
	private String selectedLanguage;
	private int selectedIndex = -1;// 选中项的index
	private String chatId = null;
	/**
	 * Id of the friend (mode 0) or group (mode 1) that receives the tapped phrase.
	 */
	private String targetId = null;
	private JSONArray add = null;
	private boolean  unusedFlag=true;
	private boolean  unusedFlagTwo=false;
	/**
	 * Read from the intent; with any value other than 0 or 1, tapping a phrase sends nothing and
	 * the screen stays open.
	 */
	private int 	mode = -1;

	// 当前选中的条目数
	public int getSelectedCount() {
		// Always 0, so updateCheckedCount ends up calling updateButtonState(0).
		return 0;
	}
	// 建立与界面相关的组件
	@Override
	protected void initViews(Bundle savedInstanceState)
	{
		this.customeTitleBarResId = R.id.user_chat_language_list_form_titleBar;
		this.setContentView(R.layout.chatting_list_language); 
		this.getCustomeTitleBar().getRightGeneralButton().setVisibility(View.VISIBLE);
		// Margin and height are given in dp and converted to pixels for the device density: a 15dp
		// right margin and a 32dp height.
		WidgetUtils.setMargins(getCustomeTitleBar().getRightGeneralButton(), 0, 0, DensityUtils.dip2px(LanguageChooseActivity.this,15), 0);
		WidgetUtils.setHeight(getCustomeTitleBar().getRightGeneralButton(), DensityUtils.dip2px(LanguageChooseActivity.this,32));

		emptyLayout = (ViewGroup) this.findViewById(R.id.user_chat_language_list_form_noAlarmsLL);
		// Must be assigned before updateAddButton runs, because that method dereferences
		// rightButton.
		rightButton = this.getCustomeTitleBar().getRightGeneralButton();
		updateAddButton(true);
		setTitle("选择常用语");
		recyclerView =  (RecyclerView) this.findViewById(R.id.user_chat_language_list_form_listView);
		// Creates the adapter, which refreshToView and onResume use later.
		initRecyclerView();
	}
	@Override
	protected DataFromServer queryData(String... params)
	{
		DataFromServer dfs = new DataFromServer();
		// Always reports success; when nothing is stored, the returned list is simply empty.
		dfs.setSuccess(true);
		// 构造语条caption数据集合
		ArrayList<LanguageEntity> languageListCache = new ArrayList<LanguageEntity>();
		add = JSON.parseArray(LanguageStore.getCommonLanguages(this,""));
		// The null and size checks leave the list empty when the stored value yields no array.
		if(add != null && add.size() > 0){
			for(int i=0; i<add.size(); i++)
			{    
				// Each JSON element is wrapped in a one-element Vector because createEntity reads
				// index 0; for example, ["hi","ok"] yields two rows.
				Vector<String> temp = new Vector<String>();
				temp.add(add.getString(i));
				languageListCache.add(this.createEntity(temp));
			}
		}
		dfs.setReturnValue(languageListCache);

		return dfs;
	}
	// 加载参数
	@Override
	protected void initDataFromIntent()
	{
		// The parsed list is positional: index 0 is an Integer mode, 1 is chatId and 2 is
		// targetId; any other type there makes the casts throw ClassCastException.
		ArrayList<Object> o = ActivityIntents.parseLanguageChooseIntent(this.getIntent());
		mode = ((Integer)o.get(0)).intValue();
		chatId = ((String)o.get(1));
		targetId = ((String)o.get(2));
	}
	@Override
	protected void initListeners()
	{
		rightButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// When the looked-up LinearLayout exists, inflate attaches the layout to it and
				// returns that parent; otherwise it returns the inflated view. In both cases the
				// EditText is searched for inside the returned view.
				View copyOthercaption = getLayoutInflater().inflate(R.layout.chatting_list_language_add_othercaption, (LinearLayout)findViewById(R.id.chatting_list_language_othercaption_LL));
				final EditText  language = (EditText)copyOthercaption.findViewById(R.id.chatting_list_language_othercaptionView);
				new AlertDialogBuilder(LanguageChooseActivity.this)
					.setTitle("添加常用语")
					.setIcon(R.drawable.user_info_edit_icon_othercaption)
					.setView(copyOthercaption)
					.setPositiveButton(LanguageChooseActivity.this.$$(R.string.general_save), new DialogInterface.OnClickListener(){
						@Override
						public void onClick(DialogInterface dialog, int which){
							String languageText =language.getText().toString().trim();//消除空格
							String[] newLanguages = new String[1];
							// Starts as the one-slot array and is replaced by the parsed stored
							// array when something is already saved.
							Object jsonString = newLanguages;
							String languageData = LanguageStore.getCommonLanguages(LanguageChooseActivity.this,"");
							// With a stored array, the trimmed text is appended unless it is
							// empty; for example, ["hi"] plus " ok " becomes ["hi","ok"].
							if(!"".equals(languageData)){
								JSONArray oriLanguage = JSON.parseArray(languageData);
								if(!"".equals(languageText))
									oriLanguage.add(languageText);
								jsonString = oriLanguage;
							}else{
								if(!"".equals(languageText)) {
									// With nothing stored, the new text alone is saved, so "ok" is
									// serialized as ["ok"].
									newLanguages[0] = languageText;
								} else {
									// 没有输入内容时保存空数组，避免存入null条目
									jsonString = new String[0];
								}
							}
							String languageStoreData = JSON.toJSONString(jsonString);
							LanguageStore.saveCommonLanguages(LanguageChooseActivity.this, languageStoreData);
							// Reloads so the list reflects the array just saved.
							LanguageChooseActivity.this.reloadData() ;
						}
					}).setNegativeButton(LanguageChooseActivity.this.$$(R.string.general_cancel), null).show();
			}
		});
	}
	@Override
	protected void refreshToView(Object fDataList)
	{
		// A null result is treated as an empty list.
		ArrayList<LanguageEntity> data = fDataList == null ? new ArrayList<LanguageEntity>() : (ArrayList<LanguageEntity>)fDataList;
		// Set before notifying the adapter, because getListData returns this field.
		this.languageList = data;
		adapter.setListData(data);
		adapter.notifyDataSetChanged();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Rebinds the rows whenever the screen comes back to the foreground.
		adapter.notifyDataSetChanged();
	}

	private void initRecyclerView() {
		recyclerView.setHasFixedSize(true);
		DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(this, DividerItemDecoration.VERTICAL);
		dividerItemDecoration.setDrawable(ContextCompat.getDrawable(this, R.drawable.user_choose_recycleview_divider));
		recyclerView.addItemDecoration(dividerItemDecoration);
		recyclerView.setLayoutManager(new LinearLayoutManager(this));
		// No item click listener is passed; onBindViewHolder attaches its own handlers to each
		// row's text and delete icon.
		adapter = new LanguageAdapter(LanguageChooseActivity.this, null);
		recyclerView.setAdapter(adapter);
		adapter.notifyDataSetChanged();
	}

	/**
	 * Whatever the argument, this applies the same style: enabled, white text, label "添加".
	 */
	private void updateAddButton(boolean seleteddEnabled)
	{
		// 改变右上角"添加"按钮的状态 
		rightButton.setBackgroundResource(R.drawable.common_btn_red_2018_transparent);
		rightButton.setTextColor(this.getResources().getColor(R.color.white));
		rightButton.setEnabled(true);
		rightButton.setText("添加");
	}


	// 由原始数据创建一个LanguageEntity对象
	private LanguageEntity createEntity(Vector<String> rowData)
	{
		LanguageEntity ue = new LanguageEntity();
		// Only the first element of rowData is used.
		ue.setK_constons(rowData.get(0));
		return ue;
	}

	// 重新加载数据
	private void reloadData(){
		// Runs the parent's loadData again to refresh the list.
		super.loadData();
	}

	// 根据选中的条目数更新右上角按钮
	private void updateButtonState(int checkedCount){
		if(checkedCount > 0){
			updateAddButton(true);
			rightButton.setText("添加");
		}else{
			updateAddButton(false);
		}

	}


	// 内部类（封装原始数据项model）
	public class LanguageEntity implements Serializable 
	{
		/**
		 * Phrase text that the row shows and that is sent when the row is tapped.
		 */
		private String k_constons;
		
		public String getK_constons()
		{
			return k_constons;
		}
		
		public void setK_constons(String k_constons)
		{
			this.k_constons = k_constons;
		}
	}

	
	// 内部类（封装数据项model的列表适配器）
	private class LanguageAdapter extends ARecyclerViewAdapter<LanguageEntity>{
		
		/**
		 * A single instance of each listener serves every row; each click stores that row's entity
		 * and then calls onClick at once, so the field always holds the row just clicked.
		 */
		private SelectClickListener selectListener = new SelectClickListener();
		private DeleteClickListener deleteListener = new DeleteClickListener();
		private FileCache cacheDir;

		public LanguageAdapter(Activity context, OnItemClickListener itemClickListener){
			super(context, R.layout.chatting_list_language_item,itemClickListener);
			// Rooted at the avatar storage directory plus a trailing "/".
			cacheDir = new FileCache(AvatarStorage.getStorageDir(context)+"/");
		}

		@Override
		public ArrayList<LanguageEntity> getListData(){
			// Returns the activity's list, so the adapter and the activity read the same
			// collection.
			return LanguageChooseActivity.this.languageList;
		}

		@Override
		protected void updateCheckedCount(){
			LanguageChooseActivity.this.updateButtonState(LanguageChooseActivity.this.getSelectedCount());
		}

		public void sendToGroup(String caption, java.util.Observer notifyObserver) { // 发群消息
			// targetId is used as the group id here.
			GroupChatHelper.sendPlainTextMessage(LanguageChooseActivity.this,
					LanguageChooseActivity.this.targetId,
					caption,
					notifyObserver);
		}

		protected void sendSelectedToGroup(java.util.Observer notifyObserver) { // 发群语条消息
			sendToGroup(LanguageChooseActivity.this.selectedLanguage, notifyObserver);
		}

		public void sendToFriend(String caption, java.util.Observer notifyObserver) {// 发私聊消息
			// targetId is used as the friend id here.
			FriendChatHelper.sendPlainTextMessage(LanguageChooseActivity.this,
					LanguageChooseActivity.this.targetId,
					caption,
					notifyObserver);
		}

		protected void sendSelectedToFriend(java.util.Observer notifyObserver)
		{
			Log.d("发送数据3","txtMsg+"+LanguageChooseActivity.this.selectedLanguage);
			sendToFriend(LanguageChooseActivity.this.selectedLanguage, notifyObserver);
		}

		@Override
		public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
			super.onBindViewHolder(holder, position);
			ItemViewHolder itemHolder = (ItemViewHolder) holder;
			// listData is the list given to the adapter through setListData in refreshToView.
			final LanguageEntity language = listData.get(position);
			itemHolder.nicknameView.setText(language.getK_constons());
			itemHolder.nicknameView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					// The entity must be set before onClick, because the listener instance is
					// shared by all rows.
					selectListener.setLanguage(language);
					selectListener.onClick(view);
				}
			});
			itemHolder.deleteImageView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					deleteListener.setLanguage(language);
					deleteListener.onClick(view);
				}
			});
		}

		@Override
		public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			// attachToRoot is false because RecyclerView attaches row views itself and would fail
			// if the view already had a parent.
			View mView = layoutInflater.inflate(itemResId, parent, false);

			return new ItemViewHolder(mView);
		}

		// 点击语条发送的事件监听器
		private class SelectClickListener implements View.OnClickListener{
			// 当前行的语条数据Entity对象
			private LanguageEntity language = null;
			public void setLanguage(LanguageEntity caption){
				this.language = caption;
			}

			@Override
			public void onClick(View v){
				// Clears the message panel's input before the phrase is sent.
				MyApplication.getInstance(LanguageChooseActivity.this).getMessagePanel().resetInput();
				//发送私聊
				final String caption = language.getK_constons();
				// Stored before sending, because sendSelectedToFriend and sendSelectedToGroup read
				// this field rather than a parameter.
				LanguageChooseActivity.this.selectedLanguage = caption;
				// An empty phrase sends nothing and does not close the screen.
				if(mode == 0 && !"".equals(caption)) {
					sendSelectedToFriend(new java.util.Observer()
					{
						@Override
						public void update(java.util.Observable o, Object arg)
						{
							LanguageChooseActivity.this.selectedLanguage=caption;
							Log.d("发送数据2","txtMsg+"+LanguageChooseActivity.this.selectedLanguage);
						}
					});
					// Closes right after sending is started; the observer can run after the
					// activity has finished.
					finish();
				}

				//发送群聊
				if(mode==1 && !"".equals(caption)) {
					sendSelectedToGroup(new java.util.Observer()
					{
						@Override
						public void update(java.util.Observable o, Object arg)
						{
							LanguageChooseActivity.this.selectedLanguage=caption;
							// After a group send, notifies the chat object that GroupChatManager
							// holds for targetId.
							GroupChatManager.getInstance().getChatting(LanguageChooseActivity.this.targetId).notifyChanged();
						}
					});
					finish();
				}

			}
		}

		// 语条删除按钮的事件监听器
		private class DeleteClickListener implements View.OnClickListener{
				// 当前行的语条数据Entity对象
				private LanguageEntity language = null;
				public void setLanguage(LanguageEntity caption){
					this.language = caption;
				}

				@Override
				public void onClick(View v){
					Log.d("选中的行","msg"+language.getK_constons());
					final String caption = language.getK_constons();
					JSONArray jsonArray = null;
					String languageStoreData = "";
					// Deletion reads the stored array, removes the first element equal to the
					// tapped phrase and stops; ["a","b","a"] minus "a" becomes ["b","a"].
					String languageData = LanguageStore.getCommonLanguages(LanguageChooseActivity.this,"");
					// When nothing is stored, languageStoreData stays "" and that empty string is
					// what gets saved.
					if(!"".equals(languageData)){
						jsonArray = JSON.parseArray(languageData);
						String item;
						int len = jsonArray.size();
						for(int i=0;i<len;i++){
							item = jsonArray.getString(i);
							if(caption.equals(item)){
								jsonArray.remove(item);
								break;
							}
						}
						languageStoreData = JSON.toJSONString(jsonArray);
					}
					LanguageStore.saveCommonLanguages(LanguageChooseActivity.this, languageStoreData);
					// Reloads so the removed row disappears from the list.
					LanguageChooseActivity.this.reloadData() ;

				}
		}
		/**
		 * Holds each row's phrase text view and delete icon, looked up once per inflated row.
		 */
		class ItemViewHolder extends RecyclerView.ViewHolder
		{
			private TextView nicknameView=null;
			private ImageView deleteImageView = null;

			public ItemViewHolder(View view) {
				super(view);
				nicknameView = (TextView)view.findViewById(R.id.user_chat_language_list_form_item_nickname);
				deleteImageView = (ImageView)view.findViewById(R.id.user_chat_language_list_form_item_tabDelImg);
			}
		}
	}

}
