/*
 * Requests Android runtime permissions for callers that pass two Observers. Each entry point names
 * a fixed permission set, or every dangerous permission the manifest declares, and all of them go
 * through request, which drops the permissions already granted. For a ComponentActivity, request
 * registers a one-shot launcher under a unique key, launches it for the missing permissions, and
 * then calls onGranted, or onDenied with the denied list. Other activities get the system request
 * with a fixed request code and no callbacks.
 */
package permission;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PermissionInfo;

import androidx.activity.ComponentActivity;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Observer;
import java.util.concurrent.atomic.AtomicInteger;

import app.util.AppLog;

/**
 * 动态权限申请：先检查权限是否都已授予，已授予时直接回调onGranted；
 * 否则向用户申请，全部同意后回调onGranted，有被拒绝的权限时以被拒绝的权限名列表（List&lt;String&gt;）回调onDenied。
 * 两个回调都可以为null。
 */
public class PermissionHelper
{
	private final static String TAG = PermissionHelper.class.getSimpleName();

	/** 没有使用ActivityResult API的Activity申请权限时用的请求码 */
	private final static int REQUEST_CODE = 9527;

	/**
	 * Source of unique registry keys such as PermissionHelper#1 and PermissionHelper#2, so
	 * overlapping requests never share a key.
	 */
	private final static AtomicInteger nextKey = new AtomicInteger(1);

	/** 录音权限（语音消息、语音留言） */
	public static void requestRecordPermission(Activity activity, Observer onGranted, Observer onDenied)
	{
		request(activity, onGranted, onDenied, Manifest.permission.RECORD_AUDIO);
	}

	/** 同 {@link #requestRecordPermission(Activity, Observer, Observer)} */
	public static void requestRecordAudioPermission(Activity activity, Observer onGranted, Observer onDenied)
	{
		requestRecordPermission(activity, onGranted, onDenied);
	}

	/** 同 {@link #requestRecordPermission(Activity, Observer, Observer)} */
	public static void checkVoicePermission(Activity activity, Observer onGranted, Observer onDenied)
	{
		requestRecordPermission(activity, onGranted, onDenied);
	}

	/** 相机权限（拍照、扫码） */
	public static void requestCameraPermission(Activity activity, Observer onGranted, Observer onDenied)
	{
		request(activity, onGranted, onDenied, Manifest.permission.CAMERA);
	}

	/** 同 {@link #requestCameraPermission(Activity, Observer, Observer)} */
	public static void checkCameraPermission(Activity activity, Observer onGranted, Observer onDenied)
	{
		requestCameraPermission(activity, onGranted, onDenied);
	}

	/** 相机和录音权限（音视频通话、录制短视频） */
	public static void requestMediaPermissions(Activity activity, Observer onGranted, Observer onDenied)
	{
		request(activity, onGranted, onDenied, Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
	}

	/** 同 {@link #requestMediaPermissions(Activity, Observer, Observer)} */
	public static void checkVideoRecordPermission(Activity activity, Observer onGranted, Observer onDenied)
	{
		requestMediaPermissions(activity, onGranted, onDenied);
	}

	/** 同 {@link #requestMediaPermissions(Activity, Observer, Observer)} */
	public static void checkShortVideoPermissions(Activity activity, Observer onGranted, Observer onDenied)
	{
		requestMediaPermissions(activity, onGranted, onDenied);
	}

	/**
	 * 申请本应用在清单文件中声明的全部运行时（dangerous级别）权限，
	 * 用于位置、通话等一次需要多项权限的界面。
	 */
	public static void requestPermissions(Activity activity, Observer onGranted, Observer onDenied)
	{
		// If the manifest yields no dangerous permissions, the array is empty, nothing is missing,
		// and onGranted fires at once.
		request(activity, onGranted, onDenied, getDeclaredDangerousPermissions(activity));
	}

	/**
	 * 检查并申请权限。
	 */
	private static void request(Activity activity, final Observer onGranted, final Observer onDenied, String... permissions)
	{
		// Only the permissions still missing are requested, and only these are checked in the
		// result later.
		final List<String> notGranted = new ArrayList<String>();
		for(String p : permissions)
		{
			if(ContextCompat.checkSelfPermission(activity, p) != PackageManager.PERMISSION_GRANTED)
				notGranted.add(p);
		}

		// 全部已授予
		if(notGranted.isEmpty())
		{
			// The Observable argument is null, and onGranted also receives null data.
			if(onGranted != null)
				onGranted.update(null, null);
			return;
		}

		if(activity instanceof ComponentActivity)
		{
			// The one-element array lets the callback reach the launcher, which is only assigned
			// from register's return value and so cannot be captured as a plain local.
			final ActivityResultLauncher<String[]>[] holder = new ActivityResultLauncher[1];
			// Registering on the registry without a lifecycle owner leaves unregistering to the
			// caller, which the callback does as its first step.
			holder[0] = ((ComponentActivity)activity).getActivityResultRegistry().register(
					"PermissionHelper#" + nextKey.getAndIncrement()
					, new ActivityResultContracts.RequestMultiplePermissions()
					, (Map<String, Boolean> result) -> {
						holder[0].unregister();
						List<String> denied = new ArrayList<String>();
						for(String p : notGranted)
						{
							// A permission missing from the result map counts as denied, as does
							// false. For example, asking for CAMERA and RECORD_AUDIO with only
							// CAMERA granted gives [RECORD_AUDIO].
							Boolean granted = result.get(p);
							if(granted == null || !granted)
								denied.add(p);
						}
						onResult(onGranted, onDenied, denied);
					});
			holder[0].launch(notGranted.toArray(new String[0]));
		}
		else
		{
			// 结果由该Activity的onRequestPermissionsResult处理
			AppLog.logWarn(TAG, "非ComponentActivity，权限申请结果不会回调：" + notGranted);
			// Neither Observer is called on this path.
			ActivityCompat.requestPermissions(activity, notGranted.toArray(new String[0]), REQUEST_CODE);
		}
	}

	private static void onResult(Observer onGranted, Observer onDenied, List<String> denied)
	{
		// onDenied receives the denied names as the update data argument, with null as the
		// Observable.
		if(denied.isEmpty())
		{
			if(onGranted != null)
				onGranted.update(null, null);
		}
		else
		{
			AppLog.logWarn(TAG, "以下权限被拒绝了：" + denied);
			if(onDenied != null)
				onDenied.update(null, denied);
		}
	}

	/**
	 * 清单文件中声明的dangerous级别的权限。
	 */
	private static String[] getDeclaredDangerousPermissions(Activity activity)
	{
		List<String> ret = new ArrayList<String>();
		try
		{
			PackageManager pm = activity.getPackageManager();
			// GET_PERMISSIONS fills requestedPermissions, which is null when the manifest declares
			// none.
			PackageInfo info = pm.getPackageInfo(activity.getPackageName(), PackageManager.GET_PERMISSIONS);
			if(info.requestedPermissions != null)
			{
				for(String p : info.requestedPermissions)
				{
					try
					{
						// A permission the system does not define throws, is skipped, and the loop
						// goes on.
						PermissionInfo pi = pm.getPermissionInfo(p, 0);
						// Masking with PROTECTION_MASK_BASE drops the flag bits, so a dangerous
						// permission that also carries flags still matches.
						if((pi.protectionLevel & PermissionInfo.PROTECTION_MASK_BASE) == PermissionInfo.PROTECTION_DANGEROUS)
							ret.add(p);
					}
					catch (PackageManager.NameNotFoundException e)
					{
						// 系统中没有这个权限的定义，跳过
					}
				}
			}
		}
		catch (PackageManager.NameNotFoundException e)
		{
			// If the package itself cannot be read, the error is logged and an empty array is
			// returned.
			AppLog.logError(TAG, "读取清单中声明的权限时出错了：" + e.getMessage());
		}
		return ret.toArray(new String[0]);
	}

	/**
	 * 存储权限（保存图片到相册）。
	 *
	 * @param withRead 为true时同时申请读取权限
	 */
	public static void requestStoragePermission(Activity activity, Observer onGranted, Observer onDenied, boolean withRead)
	{
		// withRead adds READ_EXTERNAL_STORAGE ahead of the write permission, and both go through
		// the same filtering.
		if(withRead)
			request(activity, onGranted, onDenied, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
		else
			request(activity, onGranted, onDenied, Manifest.permission.WRITE_EXTERNAL_STORAGE);
	}
}
