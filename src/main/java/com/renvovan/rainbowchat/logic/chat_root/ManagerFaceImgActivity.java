/*
 * Shows the user's collected emoji images in a five-column staggered grid whose first cell is a
 * fixed placeholder for adding new ones. The list is loaded from the server when the views are
 * built. Tapping the first cell opens the image picker, and a key that later arrives as an
 * EventBus string is saved to the server and inserted. Long-pressing any other cell starts a drag
 * that MyCallBack can report as a deletion, which removes the item from the adapter and then from
 * the server.
 */
package com.renvovan.rainbowchat.logic.chat_root;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.selsatec.android.MediaPicker;
import com.selsatec.android.widget.DataLoadableActivity;
import com.selsatec.android.widget.ProgressAsyncTask;
import com.selsatec.framework.dto.DataFromServer;
import com.renvovan.rainbowchat.Constants;
import com.renvovan.rainbowchat.R;
import com.renvovan.rainbowchat.adapter.ColFaceEmojiAdapter;
import com.renvovan.rainbowchat.bean.FaceEmojiBean;
import com.renvovan.rainbowchat.logic.chat_root.sendimg.SendImageWrapper;
import com.renvovan.rainbowchat.network.http.RainbowHttpApi;

import app.util.AppLog;
import app.util.PreferenceStore;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 收藏的表情图片的管理界面。
 */
public class ManagerFaceImgActivity extends DataLoadableActivity
{
	private RecyclerView rvCollData;
	private ColFaceEmojiAdapter colFaceEmojiAdapter;
	/**
	 * Backing list shared by the adapter and MyCallBack; index 0 always holds the placeholder bean
	 * ("0", "0"), so real emotes start at index 1.
	 */
	private List<FaceEmojiBean> faceEmojiBeanList = new ArrayList<>();
	private ItemTouchHelper itemTouchHelper;
	private TextView tvDelete;

	@Override
	protected void initViews(Bundle savedInstanceState)
	{
		customeTitleBarResId = R.id.user_info_title_bar;
		// Registered here and unregistered in onDestroy, so onEvent only receives messages while
		// this screen exists.
		EventBus.getDefault().register(this);

		setContentView(R.layout.activity_manager_face_img);
		tvDelete= findViewById(R.id.tv_del);
		setTitle("管理表情图片");
		// Receives the picker result forwarded from onActivityResult.
		menuWindowForSendPic = new SendImageWrapper(this, null, null, Constants.TWO);

		rvCollData = findViewById(R.id.rv_coll_data);
		colFaceEmojiAdapter = new ColFaceEmojiAdapter();
		colFaceEmojiAdapter.setMultiSelect(true);
		// The placeholder is added before the server list arrives, so the add cell shows even when
		// loading fails or returns nothing.
		faceEmojiBeanList.add(new FaceEmojiBean("0", "0"));
		colFaceEmojiAdapter.setNewInstance(faceEmojiBeanList);
		rvCollData.setAdapter(colFaceEmojiAdapter);
		StaggeredGridLayoutManager staggeredGridLayoutManager = new StaggeredGridLayoutManager(5, StaggeredGridLayoutManager.VERTICAL);
		rvCollData.setLayoutManager(staggeredGridLayoutManager);

		MyCallBack callBack = new MyCallBack(colFaceEmojiAdapter, faceEmojiBeanList, faceEmojiBeanList);
		itemTouchHelper = new ItemTouchHelper(callBack);
		itemTouchHelper.attachToRecyclerView(rvCollData);

		rvCollData.addOnItemTouchListener(new OnRecyclerItemClickListener(rvCollData) {
			@Override
			public void onItemClick(RecyclerView.ViewHolder vh) {
				// Position 0 is the placeholder, so only that cell opens the picker; taps on real
				// emotes do nothing here.
				if (vh.getLayoutPosition() == 0) {
					// 添加表情
					MediaPicker.pickImage(ManagerFaceImgActivity.this, 1102);
				}

			}

			@Override
			public void onItemLongClick(RecyclerView.ViewHolder vh) {
				// The placeholder is excluded from dragging so it can't be moved away from index 0
				// or deleted.
				if(vh.getLayoutPosition() != 0){
					itemTouchHelper.startDrag(vh);
				}
			}
		});

		callBack.setDragListener(new MyCallBack.DragListener() {
			@Override
			public void delItem(FaceEmojiBean data) {
				// 移除数据，调用接口传id
				colFaceEmojiAdapter.remove(data);
				// The item leaves the adapter before the server replies, and the server result
				// does not restore it.
				delFace(data.getEmoteId());
			}

			@Override
			public void deleteState(boolean oldDelete) {
				// oldDelete is true while the dragged item is over the delete area, so the label
				// brightens and prompts the user to release.
				if (oldDelete) {
					tvDelete.setAlpha(0.8f);
					tvDelete.setText("松手即可删除");
				} else {
					tvDelete.setAlpha(0.5f);
					tvDelete.setText("拖到此处删除");
				}
			}

			@Override
			public void dragState(boolean isStart) {
				if (isStart) {
					tvDelete.setVisibility(View.VISIBLE);
				} else{
					tvDelete.setVisibility(View.GONE);
				}
			}

			@Override
			public void clearView() {

			}
		});

		getFaceImgList();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 1102 matches the request code passed to MediaPicker.pickImage above; other results are
		// not forwarded to the wrapper.
		if (requestCode == 1102) {
			menuWindowForSendPic.onParantActivityResult(requestCode, resultCode, data);
		}
	}

	@Override
	protected void refreshToView(Object o) {

	}

	@Override
	protected DataFromServer queryData(String... params) {

		return null;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onEvent(String message) {
		// Only messages carrying the "col_face2:" prefix are handled; its 10 characters are
		// stripped, so "col_face2:abc" yields the key "abc".
		if(!TextUtils.isEmpty(message) && message.startsWith("col_face2:")) {
			String key = message.substring(10);
			AppLog.logVerbose("intoFace","导入表情的2key----->" + key);
			addFace(key);
		}
	}

	// 添加表情
	public void addFace(final String key) {
		// An empty key skips the server call entirely.
		if (!TextUtils.isEmpty(key)) {
			new ProgressAsyncTask<String, Object, DataFromServer>(this, "")
			{
				@Override
				protected void onPreExecute() {
					super.onPreExecute();
				}

				@Override
				protected DataFromServer doInBackground(String... params) {
					return RainbowHttpApi.saveEmote(getLoginUser().getUser_uid(), key);
				}

				@Override
				protected void onPostExecuteImpl(Object dataFromServer) {
					// The task result is read as a string id; an empty id means nothing is
					// inserted.
					String resultId = (String) dataFromServer;
					if (!TextUtils.isEmpty(resultId)) {
						// 保存被操作状态
						PreferenceStore.putStringPref(ManagerFaceImgActivity.this, "optFace-manager", "true");
						AppLog.logVerbose("getFaceList","----->" + resultId);
						// Inserted at index 1, right after the placeholder, so the newest emote
						// appears first.
						colFaceEmojiAdapter.addData(1, new FaceEmojiBean(resultId, key));
					}
				}
			}.execute();

		}
	}

	// 删除表情
	public void delFace(String delFace) {
		// An empty id skips both the preference flag and the server call.
		if (!TextUtils.isEmpty(delFace)) {
			// 保存被操作状态
			PreferenceStore.putStringPref(ManagerFaceImgActivity.this, "optFace-manager", "true");
			PreferenceStore.putStringPref(ManagerFaceImgActivity.this, "optFace-manager", "true");
			new ProgressAsyncTask<String, Object, DataFromServer>(this, "")
			{
				@Override
				protected void onPreExecute() {
					super.onPreExecute();
				}

				@Override
				protected DataFromServer doInBackground(String... params) {
					return RainbowHttpApi.deleteEmote(delFace);
				}

				@Override
				protected void onPostExecuteImpl(Object dataFromServer) {
					String resultId = (String) dataFromServer;
					// Success is judged only by the reply text containing "true", and it only
					// leads to a log line.
					if (!TextUtils.isEmpty(resultId) && resultId.contains("true")) {
						AppLog.logVerbose("getFaceList","----->" + resultId);
					}
				}
			}.execute();

		}
	}

	public void getFaceImgList() {
		new ProgressAsyncTask<String, Object, DataFromServer>(this, "")
		{
			@Override
			protected void onPreExecute() {
				super.onPreExecute();
			}

			@Override
			protected DataFromServer doInBackground(String... params) {
				return RainbowHttpApi.queryUserEmotes(getLoginUser().getUser_uid());
			}

			@Override
			protected void onPostExecuteImpl(Object dataFromServer) {
				String resultId = (String)dataFromServer;
				if (!TextUtils.isEmpty(resultId)) {
					AppLog.logVerbose("getFaceList","----->" + resultId);
					try {
						JSONArray array = (JSONArray) JSON.parse((String)dataFromServer);
						// An empty array leaves the current list unchanged, so an account with no
						// emotes keeps only the placeholder.
						if (array != null && array.size() > 0) {
							faceEmojiBeanList.clear();
							// The clear also removes the placeholder, so it is added back first to
							// keep it at index 0.
							faceEmojiBeanList.add(new FaceEmojiBean("0", "0"));
							for (int i = 0; i < array.size(); i++) {
								JSONArray emote = (JSONArray) array.get(i);
								String s = (String)emote.get(0);
								String href = (String)emote.get(1);
								faceEmojiBeanList.add(new FaceEmojiBean(s, href));
							}
							colFaceEmojiAdapter.setList(faceEmojiBeanList);
						}
					}catch (Exception e) {
					}
				}
			}
		}.execute();
	}

	/**
	 * 用于发图片的菜单对象。
	 */
	private SendImageWrapper menuWindowForSendPic = null;

}
