/*
 * Counts a user's profile photos and voice clips off the UI thread and hands both numbers to two
 * abstract callbacks on the UI thread. doInBackground runs the two queries one after another
 * through countOf, which turns any failure into zero. onPostExecute then delivers the photo count
 * before the voice count, unless the activity is finishing.
 */
package app.profile;

import android.app.Activity;
import android.os.AsyncTask;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.renvovan.rainbowchat.logic.profile.photo.PhotosViewActivity;
import com.selsatec.framework.dto.DataFromServer;

import java.util.Vector;

import app.util.AppLog;

/**
 * 后台查询某用户的个人相册照片数和个人语音数，查询完成后在UI线程回调。
 * 某类查询失败时该类计数回调为0。
 */
public abstract class ProfileMediaCountTask extends AsyncTask<Object, Integer, int[]>
{
	private final static String TAG = "ProfileMediaCountTask";

	/** 资源类型：照片 */
	private final static int RES_TYPE_PHOTO = PhotosViewActivity.RES_TYPE_PHOTO;
	/** 资源类型：个人语音 */
	private final static int RES_TYPE_VOICE = 1;

	protected Activity activity = null;
	private String uid = null;

	public ProfileMediaCountTask(Activity activity, String uid)
	{
		this.activity = activity;
		this.uid = uid;
	}

	@Override
	protected int[] doInBackground(Object... params)
	{
		// Index 0 holds photos and index 1 holds voices, and onPostExecute reads them by those
		// positions.
		return new int[]{countOf(RES_TYPE_PHOTO), countOf(RES_TYPE_VOICE)};
	}

	private int countOf(int resType)
	{
		try
		{
			DataFromServer dfs = PhotosViewActivity.queryResources(uid, resType);
			// A null result, a failed call or a null return value all fall through to zero;
			// otherwise the count is the number of rows in the JSON array of arrays.
			if (dfs != null && dfs.isSuccess() && dfs.getReturnValue() != null)
			{
				Vector<Vector> rows = new Gson().fromJson((String) dfs.getReturnValue(), new TypeToken<Vector<Vector>>() {}.getType());
				return rows == null ? 0 : rows.size();
			}
		}
		catch (Exception e)
		{
			AppLog.logWarn(TAG, "查询资源数失败(resType=" + resType + ")：" + e.getMessage());
		}
		return 0;
	}

	@Override
	protected void onPostExecute(int[] counts)
	{
		if (activity != null && activity.isFinishing())
			return;
		onPhotosCountLoaded(counts[0]);
		onVoicesCountLoaded(counts[1]);
	}

	/** 照片数已查出 */
	protected abstract void onPhotosCountLoaded(int photosCount);

	/** 个人语音数已查出 */
	protected abstract void onVoicesCountLoaded(int voicesCount);
}
