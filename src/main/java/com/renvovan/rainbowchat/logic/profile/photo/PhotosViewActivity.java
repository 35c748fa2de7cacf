/*
 * Shows a user's uploaded photos in a grid loaded from the server, and gives the owner a pick,
 * preview and upload path. Data comes through the DataLoadableActivity cycle. queryData fetches
 * the list, and refreshToView parses it into ResourceItem rows for the adapter and toggles the
 * empty view. Picking an image copies it to the cache and opens the upload screen. An OK return
 * from the upload screen or the photo viewer triggers loadData again. The public queryResources
 * and toResourceItem can also be used by other screens to read resources of either type.
 */
package com.renvovan.rainbowchat.logic.profile.photo;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.renvovan.rainbowchat.R;
import com.renvovan.rainbowchat.UrlConfig;
import com.renvovan.rainbowchat.network.http.RainbowHttpApi;
import com.selsatec.android.widget.DataLoadableActivity;
import com.selsatec.framework.dto.DataFromServer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Vector;

import app.util.AppLog;
import app.util.IntentFactory;

/**
 * 个人相册（照片墙）：查看某用户上传的照片，本人可添加照片。
 * <p>
 * 资源（照片、个人语音）的查询及服务端数据到界面数据的转换也由本类提供。
 */
public class PhotosViewActivity extends DataLoadableActivity
{
	private static final String TAG = PhotosViewActivity.class.getSimpleName();

	/** 资源类型：照片 */
	public static final int RES_TYPE_PHOTO = 0;

	/**
	 * Request codes for the child screens; onActivityResult tells the three returns apart by them.
	 */
	private static final int REQUEST_VIEW_PHOTO = 1;
	private static final int REQUEST_PICK_PHOTO = 2;
	private static final int REQUEST_UPLOAD_PHOTO = 3;

	/** 相册所属用户 */
	private String uid = null;
	/** 是否可管理（本人的相册可添加、删除） */
	private boolean canMgr = false;

	private GridView gridView = null;
	private View emptyView = null;
	/**
	 * Created with the activity and never replaced, so finish() can always read its item count,
	 * even before any data has loaded.
	 */
	private PhotoAdapter adapter = new PhotoAdapter();

	/**
	 * 查询指定用户某类资源的列表。
	 *
	 * @param resType 资源类型（0照片，1个人语音）
	 */
	public static DataFromServer queryResources(String uid, int resType)
	{
		return RainbowHttpApi.queryResourcesByType(uid, resType);
	}

	/**
	 * 服务端返回的一行资源数据转为界面数据：0 资源id，1 文件名，2 文件大小（可读格式），3 下载次数。
	 */
	public static ResourceItem toResourceItem(Vector v, String uid, int resType)
	{
		// Copies each column through str, so a row shorter than four columns leaves the missing
		// fields null instead of throwing. For example, a row of two values sets only resourceId
		// and fileName.
		ResourceItem item = new ResourceItem();
		item.resourceId = str(v, 0);
		item.fileName = str(v, 1);
		item.fileSizeHuman = str(v, 2);
		item.downloadCount = str(v, 3);
		item.uid = uid;
		item.resType = resType;
		return item;
	}

	private static String str(Vector v, int i)
	{
		// Non-null values are turned into text with String.valueOf, so numeric columns come
		// through as their string form.
		Object o = v.size() > i ? v.get(i) : null;
		return o == null ? null : String.valueOf(o);
	}

	/** 照片的下载地址。 */
	static String getPhotoUrl(String uid, String fileName)
	{
		// Both the grid cells and the photo viewer build image addresses here, so they always
		// point at the same download action.
		return UrlConfig.getBinaryDownloadUrl() + "?action=photo_d&user_uid=" + uid + "&file_name=" + fileName;
	}

	@Override
	protected void initDataFromIntent()
	{
		// Extras are read by position: index 0 is the owner uid, and index 1 is whether the viewer
		// may manage the album.
		ArrayList<Object> list = IntentFactory.getPhotosViewExtras(getIntent());
		this.uid = (String)list.get(0);
		this.canMgr = (Boolean)list.get(1);
	}

	@Override
	protected void initViews(Bundle savedInstanceState)
	{
		setContentView(R.layout.main_more_profile_photos_view);
		setTitle(canMgr ? "我的相册" : "TA的相册");
		gridView = (GridView)findViewById(R.id.main_more_profile_photos_view_gridView);
		emptyView = findViewById(R.id.main_more_profile_photos_view_emptyView);
		gridView.setAdapter(adapter);
		findViewById(R.id.main_more_profile_photos_view_addBtn).setVisibility(canMgr ? View.VISIBLE : View.GONE);
	}

	@Override
	protected void initListeners()
	{
		// Opens the photo viewer with the photo's URL, id, owner and the manage flag. Its OK
		// result causes a reload, which picks up deletions.
		gridView.setOnItemClickListener((parent, view, position, id) -> {
			ResourceItem item = adapter.getItem(position);
			startActivityForResult(IntentFactory.newViewPhotoIntent(this, RES_TYPE_PHOTO
					, getPhotoUrl(item.getUid(), item.getFileName()), item.getResourceId(), canMgr, item.getFileName(), item.getUid()), REQUEST_VIEW_PHOTO);
		});
		((Button)findViewById(R.id.main_more_profile_photos_view_addBtn)).setOnClickListener(v -> {
			Intent pick = new Intent(Intent.ACTION_GET_CONTENT);
			pick.setType("image/*");
			startActivityForResult(pick, REQUEST_PICK_PHOTO);
		});
	}

	@Override
	protected DataFromServer queryData(String... params)
	{
		// The params are ignored; the list is always this album's photos.
		return queryResources(uid, RES_TYPE_PHOTO);
	}

	@Override
	protected void refreshToView(Object result)
	{
		ArrayList<ResourceItem> items = new ArrayList<ResourceItem>();
		if(result != null)
		{
			// The result string is a JSON array of arrays, one inner array per photo, in the
			// column order toResourceItem expects.
			Vector<Vector> rows = new Gson().fromJson((String)result, new TypeToken<Vector<Vector>>() {}.getType());
			for(Vector v : rows)
				items.add(toResourceItem(v, uid, RES_TYPE_PHOTO));
		}
		else
			AppLog.logError(TAG, "result==null!!");
		// A null result still replaces the list with an empty one, so the grid is cleared and the
		// empty view shows.
		adapter.items = items;
		adapter.notifyDataSetChanged();
		emptyView.setVisibility(items.isEmpty() ? View.VISIBLE : View.GONE);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled child screen changes nothing.
		if(resultCode != Activity.RESULT_OK)
			return;
		if(requestCode == REQUEST_PICK_PHOTO && data != null && data.getData() != null)
		{
			// The picked content Uri is copied to a local file first because the upload screen
			// takes a file path.
			String path = copyToCache(data.getData());
			if(path != null)
				startActivityForResult(IntentFactory.newPreviewAndUploadIntent(this, RES_TYPE_PHOTO, path, null), REQUEST_UPLOAD_PHOTO);
		}
		// 删除或上传成功后刷新列表
		else if(requestCode == REQUEST_VIEW_PHOTO || requestCode == REQUEST_UPLOAD_PHOTO)
			loadData();
	}

	/** 选中的图片复制到缓存目录，返回文件路径。 */
	private String copyToCache(Uri uri)
	{
		// The millisecond timestamp gives each pick a new name in the internal cache. If the
		// resolver returns no stream, the read fails inside the try and the method returns null,
		// as for any other error.
		File f = new File(getCacheDir(), "photo_" + System.currentTimeMillis() + ".jpg");
		try(InputStream in = getContentResolver().openInputStream(uri); OutputStream out = new FileOutputStream(f))
		{
			byte[] buf = new byte[8192];
			int n;
			while((n = in.read(buf)) != -1)
				out.write(buf, 0, n);
			return f.getAbsolutePath();
		}
		catch (Exception e)
		{
			AppLog.logError(TAG, "读取选中的图片出错：" + e.getMessage());
			return null;
		}
	}

	/** 返回当前照片数给打开本界面的界面。 */
	@Override
	public void finish()
	{
		// Every exit, including back, returns RESULT_OK with the number of photos currently listed
		// under "__current_count_".
		Intent result = new Intent();
		result.putExtra("__current_count_", adapter.items.size());
		setResult(Activity.RESULT_OK, result);
		super.finish();
	}

	private class PhotoAdapter extends BaseAdapter
	{
		ArrayList<ResourceItem> items = new ArrayList<ResourceItem>();

		@Override
		public int getCount()
		{
			return items.size();
		}

		@Override
		public ResourceItem getItem(int position)
		{
			return items.get(position);
		}

		@Override
		public long getItemId(int position)
		{
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			// A recycled ImageView is reused; any other view is replaced with a new one.
			ImageView iv = convertView instanceof ImageView ? (ImageView)convertView : new ImageView(parent.getContext());
			iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
			// Each cell is 240 pixels tall and fills its column width.
			iv.setLayoutParams(new GridView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 240));
			Glide.with(PhotosViewActivity.this).load(getPhotoUrl(getItem(position).getUid(), getItem(position).getFileName())).into(iv);
			return iv;
		}
	}

	/**
	 * 一个资源（照片或个人语音）的界面数据。
	 */
	public static class ResourceItem implements Serializable
	{
		private String resourceId;
		/** 资源所属用户 */
		private String uid;
		/** 资源类型（0照片，1个人语音） */
		private int resType;
		private String fileName;
		private String fileSizeHuman;
		private String downloadCount;
		/** 本地下载状态（不来自服务端） */
		private transient DownloadState downloadState = new DownloadState();

		public String getResourceId()
		{
			return resourceId;
		}

		public String getUid()
		{
			return uid;
		}

		public String getFileName()
		{
			return fileName;
		}

		public String getFileSizeHuman()
		{
			return fileSizeHuman;
		}

		public String getDownloadCount()
		{
			return downloadCount;
		}

		public DownloadState getDownloadState()
		{
			// The field is transient, so it is null after deserialization, and it is recreated
			// here instead of being restored.
			if(downloadState == null)
				downloadState = new DownloadState();
			return downloadState;
		}
	}

	/**
	 * 资源文件的下载状态：status 0未下载，1下载中，2已下载，3下载失败；progress为下载进度（0~100）。
	 */
	public static class DownloadState
	{
		private int status = 0;
		private int progress = 0;

		public int getStatus()
		{
			return status;
		}

		public void setStatus(int status)
		{
			this.status = status;
		}

		public int getProgress()
		{
			return progress;
		}

		public void setProgress(int progress)
		{
			this.progress = progress;
		}
	}
}
