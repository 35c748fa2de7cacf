/*
 * Shows one user's voice clips as a grid, lets the owner record and upload new clips or delete
 * existing ones, and plays a clip on tap. The activity reads uid and isSelf from the intent,
 * builds an empty grid, then fills it in refreshToView from the JSON returned by queryData.
 * VoiceGridAdapter binds each row, swaps in an empty hint when there are no rows, and owns a
 * VoicePlayer that downloads missing files before playing them. A single playingItem marker
 * decides which row shows the playing animation, and finish reports the final row count to the
 * caller.
 */
package com.renvovan.rainbowchat.logic.profile.voice;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.selsatec.android.AudioPlayer;
import com.selsatec.android.HttpFileDownloader;
import com.selsatec.android.widget.AProgressDialog;
import com.selsatec.android.widget.ActionGridView;
import com.selsatec.android.widget.DataLoadableActivity;
import com.selsatec.android.widget.WidgetUtils;
import com.selsatec.framework.dto.DataFromServer;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.renvovan.rainbowchat.R;
import com.renvovan.rainbowchat.logic.chat_root.model.Message;
import com.renvovan.rainbowchat.logic.chat_root.sendvoice.SendVoiceHelper;
import com.renvovan.rainbowchat.logic.profile.photo.PhotosViewActivity;

import app.util.AppLog;
import app.util.IntentFactory;
import app.util.RefreshObserverView;
import voice.VoiceFileHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.Observable;
import java.util.Observer;
import java.util.Vector;

/**
 * 个人语音列表页面.
 * <p>
 * 当前用户查看时，右上角有“添加语音”按钮，标题显示为自己的语音列表；
 * 其他用户查看时，右上角无按钮，标题显示为朋友的语音列表。
 */
public class PVoiceViewActivity extends DataLoadableActivity {

	private static final String TAG = PVoiceViewActivity.class.getSimpleName();

	/** 当前用户的uid */
	private String uid = null;
	/** 是否是当前登陆用户的信息 */
	private boolean isSelf = false;
	private LinearLayout emptyLayout = null;
	private ActionGridView gridView = null;
	/** 新增语音对话框对象 */
	UploadPVoiceDialog uploadDialog = null;
	private AProgressDialog progressDialog = null;


	/**
	 * Builds the grid with this screen's layout and view ids and overrides createAdapter, so the
	 * grid uses VoiceGridAdapter with listData as its initial rows.
	 */
	private ActionGridView createGridView(Activity activity, ArrayList<ActionGridView.GridItem> listData)
	{
		return new ActionGridView(activity, R.layout.main_more_profile_pvoice_gridview
				, R.id.main_more_profile_pvoice_gridview_id
				, R.layout.main_more_profile_pvoice_gridview_item
				, R.id.main_more_profile_pvoice_gridview_item_textView
				, R.id.main_more_profile_pvoice_gridview_item_imageView
				, listData)
		{
			@Override
			protected GridViewAdapter createAdapter(Activity activity, int gridViewLayoutId, int gridViewResId, int gridViewItemLayoutId, ArrayList<GridItem> listData)
			{
				VoiceGridAdapter gridViewAdapt = new VoiceGridAdapter(activity, gridViewLayoutId, gridViewResId, gridViewItemLayoutId);
				gridViewAdapt.setListData(listData);
				return gridViewAdapt;
			}
		};
	}

	/**
	 * Wraps a ResourceItem in an ItemAction whose click does nothing; playback and deletion are
	 * driven by the listeners set up in getView.
	 */
	private ActionGridView.ItemAction createClickCallback(Context context, Object item)
	{
		return new ActionGridView.ItemAction(item)
		{
			@Override
			public void actionPerformed(Object item)
			{
				// 本页面保留默认点击无处理
			}
		};
	}

	private ArrayList<ActionGridView.GridItem> createEmptyList(Activity activity)
	{
		return new ArrayList<ActionGridView.GridItem>();
	}


	/**
	 * 上传语音文件到服务端.
	 * <p>
	 * 成功回调时：提示并刷新列表；
	 * 失败回调时：提示上传失败。
	 *
	 * @param voicePath 语音文件名（在语音目录中）
	 */
	final void uploadVoice(String voicePath)
	{
		// Processing shows the upload mask, while both ok and failure dismiss it before showing a
		// toast; only success reloads the list through loadData so the new clip appears.
		SendVoiceHelper.processVoiceUpload(this, voicePath, new Message.SendStatusSecondaryResult()
		{
			@Override
			public void processFaild()
			{
				if(progressDialog.isShowing())
					progressDialog.dismiss();
				WidgetUtils.showToast(PVoiceViewActivity.this, $$(R.string.main_more_profile_pvoice_viewall_uploadfaild), WidgetUtils.ToastType.WARN);
			}

			@Override
			public void processOk()
			{
				if(progressDialog.isShowing())
					progressDialog.dismiss();

				WidgetUtils.showToast(PVoiceViewActivity.this, $$(R.string.main_more_profile_pvoice_viewall_uploadok), WidgetUtils.ToastType.OK);

				// 强迫刷新列表
				loadData();
			}

			@Override
			public void processing()
			{
				progressDialog.show();
			}
		}, true);
	}


	/**
	 * Reports the adapter's current row count under the key __current_count_, so deletions and
	 * reloads on this page are included; for example, after deleting one of three clips the result
	 * carries 2.
	 */
	@Override
	public void finish()
	{
		// 用于在返回时给前一页面提供当前新的列表尺寸信息
		int listSize = gridView.getGridViewAdapter().getListData().size();
		Bundle resultData = new Bundle();
		resultData.putInt("__current_count_", listSize);
		Intent result = new Intent();
		result.putExtras(resultData);
		setResult(Activity.RESULT_OK, result);
		super.finish();
	}

	@Override
	protected void initDataFromIntent()
	{
		// Index 0 must be the uid string and index 1 the Boolean isSelf; initViews, queryData and
		// getView all read these fields.
		ArrayList<Object> list = IntentFactory.getPhotoViewExtras(getIntent());
		this.uid = (String)list.get(0);
		this.isSelf = (Boolean)list.get(1);
	}

	@Override
	protected void initListeners()
	{
		getCustomeTitleBar().getRightGeneralButton().setOnClickListener(new AddClickListener(this));
	}

	@Override
	protected void initViews(Bundle savedInstanceState)
	{
		customeTitleBarResId = R.id.main_more_profile_pvoice_gridview_list_titleBar;

		setContentView(R.layout.main_more_profile_pvoice_gridview_list);

		// Looked up before the grid is built because the adapter's notifyDataSetChanged toggles
		// this hint's visibility.
		emptyLayout = ((LinearLayout)findViewById(R.id.main_more_profile_pvoice_gridview_list_noAlarmsLL));

		// 初始化时先用一个空的列表，数据加载完成后再填充
		gridView = createGridView(this, createEmptyList(this));

		// 把gridview加到contentLL中
		((ViewGroup)findViewById(R.id.main_more_profile_pvoice_gridview_list_contentLL)).addView(gridView);

		// 上传时的遮罩进度条对象
		progressDialog = new AProgressDialog(this, $$(R.string.main_more_profile_pvoice_viewall_uploading));

		// 是当前登陆用户时显示按钮：
		if(isSelf)
		{
			getCustomeTitleBar().getRightGeneralButton().setVisibility(View.VISIBLE);
			getCustomeTitleBar().getRightGeneralButton().setBackgroundResource(R.drawable.main_more_profile_voice_add_btn);

			setTitle($$(R.string.main_more_profile_pvoice_viewall_forme_title));
		}
		// 不是当前登陆用户时不显示按钮：
		else
		{
			getCustomeTitleBar().getRightGeneralButton().setVisibility(View.GONE);

			// The list is still empty here, so the notifyDataSetChanged that follows sees a count
			// of 0, shows the empty hint and hides the grid until data arrives.
			setTitle($$(R.string.main_more_profile_pvoice_viewall_forother_title));
		}

		// 要写在设标题语句后面
		gridView.getGridViewAdapter().notifyDataSetChanged();
	}

	@Override
	protected void onDestroy()
	{
		// 通知adapter释放语音播放器
		if(gridView.getGridViewAdapter() != null)
			((VoiceGridAdapter)gridView.getGridViewAdapter()).forParentDestraoy();

		// 及时销毁之
		if(uploadDialog != null)
			uploadDialog.dismiss();

		super.onDestroy();
	}

	@Override
	protected void onPause()
	{
		super.onPause();

		// 页面不可见时隐藏录音对话框（同时停止录音）
		if(uploadDialog != null)
			uploadDialog.hide();
	}

	@Override
	protected DataFromServer queryData(String... params)
	{
		// Passes the constant 1, the same constant refreshToView passes to toResourceItem when
		// converting each record.
		return PhotosViewActivity.queryResources(uid, 1);
	}

	@Override
	protected void refreshToView(Object result)
	{
		// 根据result是否为null来判断是否网络/业务调用等出错
		if(result != null)
		{
			// The result is read as a JSON array of arrays, with one inner array per record; three
			// inner arrays produce three grid rows.
			Gson gson = new Gson();
			Vector<Vector> vItems = gson.fromJson((String)result, new TypeToken<Vector<Vector>>() {}.getType());

			ArrayList<ActionGridView.GridItem> initItem = new ArrayList<ActionGridView.GridItem>();

			for(Vector v : vItems)
			{
				// 业务逻辑数据VO转UI层显示所需VO
				PhotosViewActivity.ResourceItem voiceItem = PhotosViewActivity.toResourceItem(v, this.uid, 1);
				// The grid text is empty because getView draws everything from the ResourceItem,
				// which getVoiceItem reads back as the GridItem's content.
				ActionGridView.GridItem gridItem = new ActionGridView.GridItem(createClickCallback(this, voiceItem), "", null);
				initItem.add(gridItem);
			}
			// 更新显示
			gridView.getGridViewAdapter().setListData(initItem);
			// Replacing the list creates new ResourceItem objects, so a playingItem from the old
			// list no longer matches any row under the identity check in isPlaying.
			gridView.getGridViewAdapter().notifyDataSetChanged();
		}
		else
		{
			// 警告下后端开发，不要返回null项(在没有数据时请返回空列表)
			AppLog.logError(TAG, "result==null!!");
		}
	}


	class VoiceGridAdapter extends ActionGridView.GridViewAdapter
	{
		/** 语音logic类对象 */
		private VoicePlayer player = null;
		/** 当前正在播放语音文件对应的记录项 */
		private PhotosViewActivity.ResourceItem playingItem = null;


		public VoiceGridAdapter(Activity context, int gridViewLayoutId, int gridViewResId, int gridViewItemLayoutId)
		{
			super(context, gridViewLayoutId, gridViewResId, gridViewItemLayoutId);

			player = new VoicePlayer();
		}

		/**
		 * 父窗口对象被销毁时，本方法被调用，用于释放语音播放资源.
		 */
		public void forParentDestraoy()
		{
			player.release();
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent)
		{
			// A null convertView means a new row, which is inflated and given its two listeners. A
			// recycled row keeps its listeners in the view tags, and they are only rebound below.
			boolean isCreate = convertView == null;

			final PhotosViewActivity.ResourceItem item = getVoiceItem(position);
			if(item == null)
				return null;

			// 为提供速度采用缓存界面的方法解决每次显示都要重新Inflater的问题
			if(isCreate)
				convertView = layoutInflater.inflate(this.itemResId, null);

			final ViewGroup voiceClickableMainFL = (ViewGroup)convertView.findViewById(R.id.main_more_profile_pvoice_gridview_item_voiceClickableMainFL);// ViewGroup
			final ViewGroup deleteView = (ViewGroup)convertView.findViewById(R.id.main_more_profile_pvoice_gridview_item_deleteView_RL);// ViewGroup
			final TextView titleView = (TextView)convertView.findViewById(this.textViewResId);
			final TextView downloadCountView = (TextView)convertView.findViewById(R.id.main_more_profile_pvoice_gridview_item_downloadCountView);
			final TextView sizeView = (TextView)convertView.findViewById(R.id.main_more_profile_pvoice_gridview_item_fileSizeHumanView);
			final TextView durationView = (TextView)convertView.findViewById(R.id.main_more_profile_pvoice_gridview_item_duationView);
			final ImageView playStatusIV = (ImageView)convertView.findViewById(R.id.main_more_profile_pvoice_gridview_item_playStatus_for_voice);
			final ProgressBar downFileProgressBar = (ProgressBar)convertView.findViewById(R.id.main_more_profile_pvoice_gridview_item_downloadProgress_for_voice);

			// 刚创建的UI对象时(将为UI上的按钮加listener，并初始化相关资源）
			if(isCreate)
			{
				// 点击播放按钮区域事件的监听器
				PlayClickListener listener = new PlayClickListener();
				voiceClickableMainFL.setOnClickListener(listener);
				voiceClickableMainFL.setTag(listener);

				DeleteClickListener listener2 = new DeleteClickListener();
				deleteView.setOnClickListener(listener2);
				deleteView.setTag(listener2);
			}

			// 如果是当前登陆用户时，显示删除按钮
			if(PVoiceViewActivity.this.isSelf)
				deleteView.setVisibility(View.VISIBLE);
			else
				deleteView.setVisibility(View.GONE);

			// 后端服务器记录的下载次数
			downloadCountView.setText(item.getDownloadCount());
			// 后端服务器记录的文件尺寸
			sizeView.setText(item.getFileSizeHuman());
			// 时长从语音文件名中解析得到
			String voiceFileName = item.getFileName();
			if(voiceFileName != null)
			{
				// The duration is parsed from the file name and shown with a '' suffix; a parsed 7
				// displays as 7''.
				int durration = SendVoiceHelper.getDurationFromVoiceFileName(voiceFileName);
				durationView.setText(durration + "''");
			}

			// 更新播放状态图片的显示
			this.updatePlayStatus(item, playStatusIV);
			// 更新语音下载进度
			this.updateProgress(item, downFileProgressBar);

			// 重新设置监听器中保存的item和位置信息（view被复用时它们会变化）
			((PlayClickListener)voiceClickableMainFL.getTag()).setItem(item);
			((DeleteClickListener)deleteView.getTag()).setPosition(position);

			return convertView;
		}

		/**
		 * 重写adapter刷新方法：当adapter的listData无数据时，显示父layout中的空数据提示布局，
		 * 以便提示用户列表中暂时没有数据。
		 */
		@Override
		public void notifyDataSetChanged()
		{
			// After the base refresh, getCount decides which view is visible: 0 rows shows the
			// hint and hides the grid, 1 or more does the reverse. gridView is null-checked
			// because this can run before createGridView's result is stored in the field.
			super.notifyDataSetChanged();

			// adapter中有数据：显示数据为列表，没有数据：显示无数据提示
			if(getCount() <= 0)
			{
				emptyLayout.setVisibility(View.VISIBLE);
				// 无数据时不显示gridview
				if(gridView != null)
					gridView.setVisibility(View.GONE);
			}
			else
			{
				emptyLayout.setVisibility(View.GONE);
				// 有数据时显示gridview
				if(gridView != null)
					gridView.setVisibility(View.VISIBLE);
			}
		}

		/**
		 * 根据指定的位置从列表中取出对应数据项的元数据对象并返回之.
		 *
		 * @param positon 数据在列表中的位置
		 * @return 数据项对应的元数据对象，位置无效或数据项为空时返回null
		 * @see com.renvovan.rainbowchat.logic.profile.photo.PhotosViewActivity.ResourceItem
		 */
		public PhotosViewActivity.ResourceItem getVoiceItem(int positon)
		{
			// Valid positions are 0 to size-1; with 3 rows, position 3 returns null, and on an
			// empty list every position returns null because size-1 is -1.
			if(positon < 0 || positon > listData.size()-1)
				return null;

			ActionGridView.GridItem listItem = listData.get(positon);
			return listItem != null?(PhotosViewActivity.ResourceItem)listItem.getContent():null;
		}

		/**
		 * 自定义的语音播放重要逻辑类（修改代码前请知晓该类的功能和用途）.
		 */
		private class VoicePlayer
		{
			private AudioPlayer audioPlayer = null;

			public VoicePlayer()
			{
				// The AudioPlayer is a RefreshObserverView built on the adapter's context; its
				// finish observer clears the marker, so the row's animation stops when playback
				// ends.
				audioPlayer = new RefreshObserverView(context, true);

				// 播放结束时清除播放标记并刷新界面
				audioPlayer.setPlayFinishObserver(new Observer(){

					@Override
					public void update(Observable o, Object msgObj)
					{
						VoicePlayer.this.refreshAdapter(true);
					}
				});
			}

			/**
			 * 清除当前播放项.
			 *
			 * @param reloadNow 是否立即刷新界面
			 */
			private void refreshAdapter(boolean reloadNow)
			{
				setPlayingItem(null, reloadNow);
			}

			private boolean isPlaying(PhotosViewActivity.ResourceItem entity)
			{
				// Uses an identity comparison: only the very object passed to setPlayingItem
				// counts as playing, not an equal item from a reloaded list.
				return playingItem != null && playingItem == entity;
			}

			/**
			 * Acts only when a playing marker is already set, as PlayClickListener does just
			 * before calling; otherwise it returns false. A local copy is played at once and
			 * returns true. A missing file starts an async download and returns false, so the
			 * caller clears the marker; a successful download sets the marker again.
			 */
			private boolean play(final PhotosViewActivity.ResourceItem item)
			{
				boolean playResult = false;

				if(playingItem != null)
				{
					String relativeVoicePath = item.getFileName();
					if(relativeVoicePath != null)
					{
						String fullVoiceFilePath = VoiceFileHelper.getLocalDir(context) + relativeVoicePath;
						File voiceFile = new File(fullVoiceFilePath);
						// 已下到本地则直接播放之
						if(voiceFile.exists())
						{
							try
							{
								// 播放本地文件
								audioPlayer.play(fullVoiceFilePath);

								playResult = true;
							}
							catch (Exception e)
							{
								WidgetUtils.showToast(context, context.getString(R.string.chat_playvoice_play_faild), WidgetUtils.ToastType.WARN);
							}
						}
						// 从未下载过的文件则先从服务器下载
						else
						{
							// 下载该语音文件
							HttpFileDownloader.DownloadTask downloader = new HttpFileDownloader.DownloadTask(context
									, VoiceFileHelper.getDownloadUrl(context ,relativeVoicePath)
									, VoiceFileHelper.getDownloadDir(context))
							{
								// Each progress value is stored in the item's download state, and
								// the full refresh that follows lets updateProgress move this
								// row's bar.
								@Override
								protected void onProgressUpdate(Integer... values)
								{
									// 更新下载进度
									item.getDownloadState().setProgress(values[0]);
									// 刷新显示
									notifyDataSetChanged();
								}

								@Override
								protected void onPreExecute()
								{
									// 开始进度（1：下载中）
									item.getDownloadState().setStatus(1);
									// 刷新显示
									notifyDataSetChanged();
								}

								// A download error marks the item 3, which hides the bar, and
								// clears the playing marker.
								@Override
								protected void onPostExecute_onException(Exception e)
								{
									// 提示下载语音文件异常
									WidgetUtils.showToast(context, context.getString(R.string.chat_playvoice_play_faild4), WidgetUtils.ToastType.WARN);
									// 设置标记（3：下载失败）
									item.getDownloadState().setStatus(3);

									// 刷新显示
									VoicePlayer.this.refreshAdapter(true);
								}

								// The marker is set without its own refresh because
								// notifyDataSetChanged runs right after the status becomes 2,
								// redrawing the animation and hiding the bar together.
								@Override
								protected void onPostExecute_onSucess(String fullDownloadFilePath)
								{
									// 播放下载后的语音文件
									try
									{
										audioPlayer.play(fullDownloadFilePath);

										// 标识要播放刚刚下载好的条目
										setPlayingItem(item, false);
										// 更新状态（2：下载成功）
										item.getDownloadState().setStatus(2);
										// 刷新显示
										notifyDataSetChanged();
									}
									catch (Exception e)
									{
										WidgetUtils.showToast(context, context.getString(R.string.chat_playvoice_play_faild3), WidgetUtils.ToastType.WARN);
										// 刷新显示
										VoicePlayer.this.refreshAdapter(true);
									}
								}
							};

							downloader.execute();
							playResult = false;
						}
					}
				}
				return playResult;
			}

			private void release()
			{
				audioPlayer.release();
			}

			/**
			 * The only writer of playingItem; passing notifyAdapter false lets a caller combine
			 * the redraw with other state changes.
			 */
			private void setPlayingItem(PhotosViewActivity.ResourceItem entity, boolean notifyAdapter)
			{
				playingItem = entity;
				// 刷新界面
				if(notifyAdapter)
					notifyDataSetChanged();
			}

			/**
			 * 停止语音播放：先清除播放标记并刷新界面，再停止播放引擎.
			 */
			private void stopPlaying()
			{
				// The marker is cleared and the list redrawn before the engine stops, so the
				// animation stops even if stop throws; that exception is only logged.
				this.refreshAdapter(true);
				// 停止播放语音
				try
				{
					audioPlayer.stop();
				}
				catch (Exception e)
				{
					AppLog.logError(TAG, e.getMessage());
				}
			}
		}

		/**
		 * Stays attached to a row view across reuse; getView calls setItem on every bind, so a
		 * click acts on the row currently shown.
		 */
		private class PlayClickListener implements View.OnClickListener
		{
			private PhotosViewActivity.ResourceItem item = null;

			public PlayClickListener()
			{
			}

			public void setItem(PhotosViewActivity.ResourceItem item)
			{
				this.item = item;
			}

			/**
			 * 点击即播放、再点击即停止播放.
			 * <p>
			 * 绑定语音播放按钮的点击监听器实现.
			 */
			@Override
			public void onClick(View v)
			{
				// A tap stops the row that holds the marker; any other row takes the marker, so
				// after the redraw only that row shows the animation.
				if(this.adapter().player.isPlaying(this.item))
				{
					// 停止播放当前条目
					this.adapter().player.stopPlaying();
				}
				else
				{
					// 标识要播放的条目
					this.adapter().player.setPlayingItem(this.item, true);
					// 真正执行播放，未能立即播放时清除播放标记
					if(!this.adapter().player.play(this.item))
						// 刷新UI
						this.adapter().player.refreshAdapter(true);
				}
			}

			private VoiceGridAdapter adapter()
			{
				return VoiceGridAdapter.this;
			}
		}

		/**
		 * 根据指定的下载状态更新进度条的显示.
		 */
		protected void updateProgress(PhotosViewActivity.ResourceItem item, ProgressBar progressBar)
		{
			// Only status 1 shows the bar and copies the progress into it; statuses 0, 2 and 3
			// hide it, and any other value leaves the bar's visibility unchanged.
			int s = item.getDownloadState().getStatus();
			switch (s)
			{
				case 0:
					progressBar.setVisibility(View.GONE);
					break;
				// 下载成功
				case 2:
					progressBar.setVisibility(View.GONE);
					break;
				// 下载失败
				case 3:
					progressBar.setVisibility(View.GONE);
					break;
				// 下载中
				case 1:
					progressBar.setVisibility(View.VISIBLE);
					progressBar.setProgress(item.getDownloadState().getProgress());
					break;
				default:
					break;
			}
		}


		@SuppressLint("ResourceType")
		protected void updatePlayStatus(PhotosViewActivity.ResourceItem item, ImageView playStatusIV)
		{
			// The playing drawable is cast to AnimationDrawable and restarted on every bind, so a
			// recycled view showing the playing row animates again.
			boolean isPlaying = this.player.isPlaying(item);

			if(isPlaying)
			{
				playStatusIV.setImageResource(R.drawable.main_more_profile_pvoice_playing_anim);
				((AnimationDrawable)playStatusIV.getDrawable()).start();
			}
			else
			{
				playStatusIV.setImageResource(R.drawable.main_more_profile_pvoice_gridview_item_voice_icon);
			}
		}


		class DeleteClickListener implements View.OnClickListener
		{
			/**
			 * Holds the row index last set by getView; it is read when the button is tapped and
			 * again when ConfirmDeleteListener removes the row after deletion.
			 */
			int position = 0;

			private DeleteClickListener()
			{
			}

			/**
			 * 点删除按钮时的响应逻辑.
			 * <p>
			 * 该点击事件按钮是列表中当前项“删除”.
			 */
			@Override
			public void onClick(final View v)
			{
				// 当前要删除的item对象
				final PhotosViewActivity.ResourceItem item = this.adapter().getVoiceItem(position);

				new com.selsatec.android.widget.alert.dialog.AlertDialogBuilder(this.adapter().context)
						.setTitle(R.string.general_prompt)
						.setMessage(this.adapter().getActivity().$$(R.string.main_more_profile_pvoice_viewall_deletehint))
						.setPositiveButton(R.string.general_yes, new ConfirmDeleteListener(this, item))
						.setNegativeButton(this.adapter().context.getString(R.string.general_no), null)
						.show();
			}

			public void setPosition(int position)
			{
				this.position = position;
			}

			VoiceGridAdapter adapter()
			{
				return VoiceGridAdapter.this;
			}
		}

		final PVoiceViewActivity getActivity()
		{
			return PVoiceViewActivity.this;
		}
	}
}
