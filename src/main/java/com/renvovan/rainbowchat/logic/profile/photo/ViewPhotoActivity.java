package com.renvovan.rainbowchat.logic.profile.photo;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.renvovan.rainbowchat.R;
import com.renvovan.rainbowchat.network.http.DataFromClient2;
import com.renvovan.rainbowchat.network.http.HttpServiceRegistry;
import com.selsatec.android.IntentExtras;
import com.selsatec.android.widget.ActivityRoot;
import com.selsatec.android.widget.LoadingTask;
import com.selsatec.android.widget.alert.dialog.AlertDialogBuilder;
import com.selsatec.epc.common.util.RestHashMap;
import com.selsatec.framework.dto.DataFromServer;

import java.util.ArrayList;

/**
 * 查看一张相册照片，可管理时可删除。
 * <p>
 * 参数由{@link app.util.IntentFactory#newViewPhotoIntent}按位置写入：1 照片地址，4 资源id，5 是否可管理（"1"/"0"），6 文件名。
 */
public class ViewPhotoActivity extends ActivityRoot
{
	private String photoUrl = null;
	private String resourceId = null;
	private boolean canMgr = false;
	private String fileName = null;

	/**
	 * 删除服务端的一个资源（照片或个人语音）。
	 */
	public static DataFromServer deleteResource(String resourceId, String fileName)
	{
		final DataFromClient2 dataFromClient = DataFromClient2.n()
				.setProcessorId(1008)
				.setJobDispatchId(10)
				.setActionId(10)
				.setNewData(new Gson().toJson(RestHashMap.n()
						.p("resourceId", resourceId)
						.p("fileName", fileName)));
		return HttpServiceRegistry.getInstance().getDefaultService().sendRequest(dataFromClient);
	}

	@Override
	protected void initDataFromIntent()
	{
		ArrayList<Object> extras = IntentExtras.parseExtras(getIntent());
		photoUrl = (String)extras.get(1);
		resourceId = (String)extras.get(4);
		canMgr = "1".equals(extras.get(5));
		fileName = (String)extras.get(6);
	}

	@Override
	protected void initViews(Bundle savedInstanceState)
	{
		setContentView(R.layout.main_more_profile_photo_view);
		setTitle("查看照片");
		Glide.with(this).load(photoUrl).into((ImageView)findViewById(R.id.main_more_profile_photo_view_imageView));
		findViewById(R.id.main_more_profile_photo_view_deleteBtn).setVisibility(canMgr ? View.VISIBLE : View.GONE);
	}

	@Override
	protected void initListeners()
	{
		findViewById(R.id.main_more_profile_photo_view_deleteBtn).setOnClickListener(v ->
				new AlertDialogBuilder(this).setTitle("提示").setMessage("确定要删除这张照片吗？")
						.setPositiveButton("删除", (dialog, which) -> doDelete())
						.setNegativeButton("取消", null).show());
	}

	private void doDelete()
	{
		new LoadingTask<String, Integer, DataFromServer>(this, "正在删除...")
		{
			@Override
			protected DataFromServer doInBackground(String... params)
			{
				return deleteResource(resourceId, fileName);
			}

			@Override
			protected void onPostExecuteImpl(Object result)
			{
				// 删除成功：通知相册界面刷新
				setResult(Activity.RESULT_OK);
				finish();
			}
		}.execute();
	}
}
