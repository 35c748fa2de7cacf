/*
 * Converts between AMap location types and the chat's POI entity, builds URLs for static map
 * previews and preview image downloads, saves map screenshots as local JPEG previews, and uploads
 * such previews in the background. saveMapScreenShot writes its file under the directory returned
 * by getLocationPreviewImgSavedDirHasSlash. LocationPreviewUploaderAsync posts a caller-supplied
 * path and name together with the local user's uid. getPreviewImageDownloadURL addresses a preview
 * by the same kind of file name. Two error-code helpers turn AMap search and location codes into
 * Chinese text for logs and toasts.
 */
package com.renvovan.rainbowchat.logic.chat_root.sendlocation.utils;

import app.AppContext;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.widget.Toast;

import com.amap.api.location.AMapLocation;
import com.amap.api.services.core.AMapException;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.geocoder.BusinessArea;
import com.amap.api.services.geocoder.RegeocodeAddress;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.selsatec.android.InputUtils;
import com.selsatec.android.RegionUtils;
import com.selsatec.android.widget.LoadingTask;
import com.renvovan.rainbowchat.UrlConfig;
import com.renvovan.rainbowchat.http.logic.dto.RosterElementEntity;
import com.renvovan.rainbowchat.logic.chat_root.sendlocation.impl.GetLocationPOIEntity;
import com.renvovan.rainbowchat.network.http.FileUploader;

import app.util.AppHelper;
import app.util.AppLog;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;

/**
 * 位置消息发送相关封包，主要用于提供一些实用的发送定位消息相关的功能方法。
 */
public class LocationUtils {
	/**
	 * Tag used by every AppLog call in this class, including the nested uploader task.
	 */
	private final static String TAG = LocationUtils.class.getSimpleName();
	
	public final static String LOCATION_INFO = "locationInfo";
	public final static String SEARCH_INFO = "searchInfo";
	
	/**
	 * Builds a random JPEG name from a UUID with its four dashes removed, e.g. 36 UUID characters
	 * become 32 hex characters plus ".jpg".
	 */
	public static String generateLocationPreviewFileName() {
		String s = UUID.randomUUID().toString();
		return s != null ? s.replaceAll("-", "") + ".jpg" : s;
	}
	
	/**
	 * Turns a located fix into a POI entity; returns null when the fix is null or when any getter
	 * or setter throws, in which case the exception is only printed.
	 */
	public static GetLocationPOIEntity changeToPoiItem(AMapLocation location)
	{
        if(location != null)
        {
        	try
        	{
        		String address_name = location.getDescription();
        		// The name falls back in order description, POI name, street, then the placeholder
        		// "位置"; the first non-empty value is kept by each later step, e.g. an empty
        		// description and POI name "X" give "X".
        		address_name = TextUtils.isEmpty(address_name)? location.getPoiName() : address_name;
	        	address_name = TextUtils.isEmpty(address_name)? location.getStreet() : address_name;
	        	address_name = TextUtils.isEmpty(address_name)? "位置" : address_name;
	        	
	 	        // The full address goes into the entity's constructor and is also set below as the
	 	        // display content.
	 	        GetLocationPOIEntity poi = new GetLocationPOIEntity(location.getBuildingId(), new LatLonPoint(location.getLatitude(), location.getLongitude()), address_name, location.getAddress());
	 	        poi.setAdCode(location.getAdCode());
	 	        poi.setAdName(location.getDistrict());
	 	        // The street is used twice: as a name fallback above and as the business area
	 	        // here.
	 	        poi.setBusinessArea(location.getStreet());
	 	        poi.setCityCode(location.getCityCode());
	 	        poi.setCityName(location.getCity());
	 	        poi.setProvinceName(location.getProvince());

	 	        poi.setContentForShow(location.getAddress());
	 	        return poi;
        	}
        	catch (Exception e) {
        		e.printStackTrace();
			}
        }
        return null;
	}
	
	
	/**
	 * Reverse-geocode variant; a null result or any exception yields null.
	 */
	public static GetLocationPOIEntity changeToPoiItem(RegeocodeResult regeocodeResult)
	{
        if(regeocodeResult != null)
        {
        	try
        	{
	        	RegeocodeAddress regeocodeAddress = regeocodeResult.getRegeocodeAddress();
	        	String address_name = regeocodeAddress.getBuilding();
	        	// The name falls back in order building, neighborhood, township, formatted
	        	// address, then the placeholder.
	        	address_name = TextUtils.isEmpty(address_name)? regeocodeAddress.getNeighborhood() : address_name;
	        	address_name = TextUtils.isEmpty(address_name)? regeocodeAddress.getTownship() : address_name;
	        	address_name = TextUtils.isEmpty(address_name)? regeocodeAddress.getFormatAddress() : address_name;
	        	address_name = TextUtils.isEmpty(address_name)? "位置" : address_name;
	        	
	 	        // Coordinates come from the query's point rather than from the address, so the
	 	        // entity carries the point that was requested.
	 	        GetLocationPOIEntity poi = new GetLocationPOIEntity(regeocodeAddress.getBuilding(), regeocodeResult.getRegeocodeQuery().getPoint(), address_name, regeocodeAddress.getFormatAddress());
	 	        poi.setAdCode(regeocodeAddress.getAdCode());
	 	        poi.setAdName(regeocodeAddress.getDistrict());
	 	        List<BusinessArea> businessAreas = regeocodeAddress.getBusinessAreas();
	 	        // Only the first business area's name is kept; an empty list gives a null business
	 	        // area.
	 	        poi.setBusinessArea(businessAreas.size() > 0? businessAreas.get(0).getName() : null);
	 	        poi.setCityCode(regeocodeAddress.getCityCode());
	 	        poi.setCityName(regeocodeAddress.getCity());
	 	        poi.setProvinceName(regeocodeAddress.getProvince());

	 	        poi.setContentForShow(regeocodeAddress.getFormatAddress());
	 	        return poi;
        	}
        	catch (Exception e) {
        		e.printStackTrace();
			}
        }
        return null;
	}
	
	
	/**
	 * Reverse conversion from a POI item to an AMapLocation built with provider "lbs"; null input
	 * or any exception yields null.
	 */
	public static AMapLocation changeToAMapLocation(PoiItem poiItem)
	{
	    if(poiItem != null)
	    {
	    	try
	     	{
	    		AMapLocation amapLoc = new AMapLocation("lbs");
	    		// 省市区信息
	    		amapLoc.setAdCode(poiItem.getAdCode());
	    		// The address joins province, city, district and snippet with no separators, e.g.
	    		// "A省" + "B市" + "C区" + "D路1号" gives "A省B市C区D路1号".
	    		amapLoc.setAddress(poiItem.getProvinceName() + poiItem.getCityName() + poiItem.getAdName()+poiItem.getSnippet());
	    		amapLoc.setCity(poiItem.getCityName());
	    		amapLoc.setCityCode(poiItem.getCityCode());
	    		amapLoc.setDistrict(poiItem.getAdName());
	    		amapLoc.setLatitude(poiItem.getLatLonPoint().getLatitude());
	    		amapLoc.setLongitude(poiItem.getLatLonPoint().getLongitude());
	    		amapLoc.setPoiName(poiItem.getTitle());
	    		amapLoc.setProvince(poiItem.getProvinceName());
	    		// 街道、路口、兴趣点信息
	    		amapLoc.setStreet(poiItem.getBusinessArea());
	    		return amapLoc;
	    	}
	     	catch (Exception e)
	     	{
				e.printStackTrace();
			}
	    }
	    return null;
	}
	
	
	public static String getGaodeWebServicesAPIKey(Context ctx)
	{
		// Reads the web-services key through InputUtils.readMetaData under this fixed name; the
		// static map URL embeds the result.
		return InputUtils.readMetaData(ctx, "com.renvovan.rainbowchat.amap.web.apikey");
	}
	
	public static String getStaticMapPreviewURL(Context ctx, double latitude, double longitude)
	{
		// Query parameters are location (latitude then longitude, joined by a comma), zoom 14,
		// scale 2, size 240*100 and the key; the doubles are printed with Java's default number
		// formatting.
		return "https://restapi.amap.com/v3/staticmap?location="+latitude+","+longitude+"&zoom=14&scale=2&size=240*100&key="+getGaodeWebServicesAPIKey(ctx);
	}
	
	public static String getPreviewImageDownloadURL(Context ctx, String locationPreviewFileName, boolean needDump)
	{
		String url = null;
		// Without local user info the method returns null and no URL is built.
		RosterElementEntity curRoster = AppContext.getInstance().getLocalUserInfo();
		if(curRoster != null)
			url = UrlConfig.getLocaleTag()+"/message/"+locationPreviewFileName+"?action="+"location_d"+"&user_uid="+curRoster.getUser_uid()+"&file_name="+locationPreviewFileName+"&need_dump="+ (needDump ? "1" : "0");
		return url;
	}
	
	public static String getLocationPreviewImgSavedDir()
	{
		// The result is "<cache dir>/rainbowchatx_pro/img", or null when the cache dir is null or
		// does not exist; the img directory itself is not created here.
		File savedRoot = AppHelper.getAppCacheDir();
		if(savedRoot != null && savedRoot.exists())
		{
			return savedRoot.getAbsolutePath()+"/rainbowchatx_pro/img";
		}
		return null;
	}
	
	public static String getLocationPreviewImgSavedDirHasSlash()
	{
		String dir = getLocationPreviewImgSavedDir();
		// Adds a trailing slash so a file name can be appended directly; a null directory stays
		// null.
		return dir == null ? null : dir+"/";
	}
	
	/**
	 * Map截图保存
	 * 
	 * @param bitmap Map截图后的bitmap内容
	 * @param mapLoadedFlag 截图时，map是否渲染完成的标识
	 * @param locationName 当前位置名称（仅需要用于日志打印提示，辅助功能）
	 * @param fileName 本次截取得到的位置预览图要保存到本地的文件名
	 * @return 返回的Object对象数组，包含2项，第1项(boolean类型）表示是否已经保存成功，第2项(File类型）表示保存的预览图文件对象
	 */
	public static Object[] saveMapScreenShot(Bitmap bitmap, final int mapLoadedFlag, String locationName, String fileName)
	{
		// These defaults are what the method returns whenever a step fails or is skipped.
		File savedFile = null;
		boolean savedFlag = false;
		
		if(bitmap == null)
		{
			AppLog.logError(TAG, "【位置截图-保存】bitmap为空，没有成功截到位置预览图！");
		}
		else
		{
			// 保存截图文件
			try
			{
				if(fileName != null)
				{
					AppLog.logInfo(TAG, "【位置截图-保存】要保存的文件名为："+ fileName +"，预览图保存进入下一步.....");
					
					// The bitmap is passed through RegionUtils.scaleBitmap before saving; a null
					// result ends the save with savedFile still null.
					bitmap = RegionUtils.scaleBitmap(bitmap, 1, true);
					if(bitmap != null)
					{
						savedFile = new File(getLocationPreviewImgSavedDirHasSlash()+fileName);
						// Missing parent directories are created first, because the directory from
						// getLocationPreviewImgSavedDir is not created by that method.
						if(!savedFile.getParentFile().exists())
						{
							savedFile.getParentFile().mkdirs();
						}
						
						// The boolean returned by RegionUtils.saveBitmapToFile becomes the success
						// flag; only success is logged on this path.
						savedFlag = RegionUtils.saveBitmapToFile(bitmap, 30, savedFile);
						
						// mapLoadedFlag affects only this log text: any nonzero value counts as a
						// rendered map.
						String mapStateDesc = (mapLoadedFlag != 0?"地图渲染完成|截屏无网格" : "地图未渲染完成|截屏有网格");
						if(savedFlag)
							AppLog.logInfo(TAG, "【位置截图-保存】预览图保存文件成功【OK】（位置："+savedFile.getAbsolutePath()+"，"+mapStateDesc+"）");
					}
					else
					{
						AppLog.logError(TAG, "【位置截图-保存】预览图尺寸压缩失败了，结果为null，预览图保存处理提前结束！");
					}
				}
				else
					AppLog.logError(TAG, "【位置截图-保存】要保存的fileName为空，位置预览图无法成功保存哦！");
			}
			catch(OutOfMemoryError e)
			{
				// OutOfMemoryError is caught separately because it is an Error, not an Exception;
				// after either catch, savedFile may already be set, so callers should check the
				// flag rather than the file.
				AppLog.logError(TAG, "【位置截图-保存】位置"+locationName+"的预览图尺寸压缩时OOM了");
				savedFlag = false;
			}
			catch(Exception e)
			{
				AppLog.logError(TAG, "【位置截图-保存】位置"+locationName+"的预览图保存过程中出错了，原因："+e.getMessage());
				savedFlag = false;
			}
		}
		
		// Index 0 holds an autoboxed Boolean and index 1 holds the File or null; callers must cast
		// both.
		return new Object[]{savedFlag, savedFile}; 
	}
	
	
	/**
	 * 高德地图搜索相关的返回Error Code代码转换为有意义的中文描述信息。
	 * 
	 * @param errorCode 返回的errorCode
	 * @return 包含Error Code内容和具体描述的字符串内容
	 */
	public static String getSearchResponseErrorCodeDesc(int errorCode)
	{
		// Every result starts with the numeric code, and a matching case appends ", " plus a
		// description, e.g. CODE_AMAP_INVALID_USER_KEY gives "搜索结果错误码：<code>, 用户Key不正确或过期"; codes
		// with no case keep the bare prefix.
		String errorDesc = "搜索结果错误码："+errorCode;
		switch(errorCode)
		{
	        case AMapException.CODE_AMAP_SERVICE_NOT_AVAILBALE:
	        	errorDesc += ", 没有权限使用相应的接口";
	            break;
	        case AMapException.CODE_AMAP_SIGNATURE_ERROR:
	        	errorDesc += ", 开发者签名未通过";
	            break;
	        case AMapException.CODE_AMAP_INVALID_USER_KEY:
	        	errorDesc += ", 用户Key不正确或过期";
	            break;
	        case AMapException.CODE_AMAP_INVALID_USER_SCODE:
	        	errorDesc += ", MD5安全码未通过验证";
	            break;
	        case AMapException.CODE_AMAP_USERKEY_PLAT_NOMATCH:
	        	errorDesc += ", 请求Key与绑定平台不符";
	            break;
	        case AMapException.CODE_AMAP_INSUFFICIENT_PRIVILEGES:
	        	errorDesc += ", 权限不足，服务请求被拒绝";
	            break;
	        case AMapException.CODE_AMAP_USER_KEY_RECYCLED:
	        	errorDesc += ", 该Key被删除";
	            break;
	        case AMapException.CODE_AMAP_ENGINE_RESPONSE_ERROR:
	        	errorDesc += ", 引擎服务响应错误";
	            break;
	        case AMapException.CODE_AMAP_ENGINE_RESPONSE_DATA_ERROR:
	        	errorDesc += ", 引擎返回数据异常";
	            break;
	        case AMapException.CODE_AMAP_ENGINE_CONNECT_TIMEOUT:
	        	errorDesc += ", 高德服务端请求链接超时";
	            break;
	        case AMapException.CODE_AMAP_ENGINE_RETURN_TIMEOUT:
	        	errorDesc += ", 读取服务结果返回超时";
	            break;
	        case AMapException.CODE_AMAP_SERVICE_INVALID_PARAMS:
	        	errorDesc += ", 请求参数非法";
	            break;
	        case AMapException.CODE_AMAP_SERVICE_MISSING_REQUIRED_PARAMS:
	        	errorDesc += ", 请求条件中，缺少必填参数";
	            break;
	        case AMapException.CODE_AMAP_SERVICE_ILLEGAL_REQUEST:
	        	errorDesc += ", 服务请求协议非法";
	            break;
	        case AMapException.CODE_AMAP_SERVICE_UNKNOWN_ERROR:
	        	errorDesc += ", 服务端未知错误";
	            break;
	        case AMapException.CODE_AMAP_CLIENT_ERRORCODE_MISSSING:
	        	errorDesc += ", 服务端新增错误";
	            break;
	        case AMapException.CODE_AMAP_CLIENT_ERROR_PROTOCOL:
	        	errorDesc += ", 协议解析错误";
	            break;
	        case AMapException.CODE_AMAP_CLIENT_SOCKET_TIMEOUT_EXCEPTION:
	        	errorDesc += ", socket 连接超时 - SocketTimeoutException";
	            break;
	        case AMapException.CODE_AMAP_CLIENT_URL_EXCEPTION:
	        	errorDesc += ", url异常 - MalformedURLException";
	            break;
	        case AMapException.CODE_AMAP_CLIENT_UNKNOWHOST_EXCEPTION:
	        	errorDesc += ", 未知主机 - UnKnowHostException";
	            break;
	        case AMapException.CODE_AMAP_CLIENT_NETWORK_EXCEPTION:
	        	errorDesc += ", http或socket连接失败 - ConnectionException";
	            break;
	        case AMapException.CODE_AMAP_CLIENT_UNKNOWN_ERROR:
	        	errorDesc += ", 未知错误";
	            break;
	        case AMapException.CODE_AMAP_CLIENT_INVALID_PARAMETER:
	        	errorDesc += ", 参数无效";
	            break;
	        case AMapException.CODE_AMAP_CLIENT_IO_EXCEPTION:
	        	errorDesc += ", IO 操作异常 - IOException";
	            break;
	        case AMapException.CODE_AMAP_CLIENT_NULLPOINT_EXCEPTION:
	        	errorDesc += ", 空指针异常 - NullPointException";
	            break;
	        case AMapException.CODE_AMAP_SERVICE_TABLEID_NOT_EXIST:
	        	errorDesc += ", Tableid格式不正确";
	            break;
	        case AMapException.CODE_AMAP_ID_NOT_EXIST:
	        	errorDesc += ", 数据ID不存在";
	            break;
	        case AMapException.CODE_AMAP_SERVICE_MAINTENANCE:
	        	errorDesc += ", 云检索服务器维护中";
	            break;
	        case AMapException.CODE_AMAP_ENGINE_TABLEID_NOT_EXIST:
	        	errorDesc += ", Key对应的tableID不存在";
	            break;
	        case AMapException.CODE_AMAP_NEARBY_INVALID_USERID:
	        	errorDesc += ", 找不到对应的userid信息";
	            break;
	        case AMapException.CODE_AMAP_NEARBY_KEY_NOT_BIND:
	        	errorDesc += ", App Key未开通“附近”功能";
	            break;
	        case AMapException.CODE_AMAP_CLIENT_UPLOADAUTO_STARTED_ERROR:
	        	errorDesc += ", 在开启自动上传功能的同时对表进行清除或者开启单点上传的功能";
	            break;
	        case AMapException.CODE_AMAP_CLIENT_USERID_ILLEGAL:
	        	errorDesc += ", USERID非法";
	            break;
	        case AMapException.CODE_AMAP_CLIENT_NEARBY_NULL_RESULT:
	        	errorDesc += ", NearbyInfo对象为空";
	            break;
	        case AMapException.CODE_AMAP_CLIENT_UPLOAD_TOO_FREQUENT:
	        	errorDesc += ", 两次单次上传的间隔低于7秒";
	            break;
	        case AMapException.CODE_AMAP_CLIENT_UPLOAD_LOCATION_ERROR:
	        	errorDesc += ", Point为空，或与前次上传的相同";
	            break;
	        case AMapException.CODE_AMAP_ROUTE_OUT_OF_SERVICE:
	        	errorDesc += ", 规划点（包括起点、终点、途经点）不在中国陆地范围内";
	            break;
	        case AMapException.CODE_AMAP_ROUTE_NO_ROADS_NEARBY:
	        	errorDesc += ", 规划点（包括起点、终点、途经点）附近搜不到路";
	            break;
	        case AMapException.CODE_AMAP_ROUTE_FAIL:
	        	errorDesc += ", 路线计算失败，通常是由于道路连通关系导致";
	            break;
	        case AMapException.CODE_AMAP_OVER_DIRECTION_RANGE:
	        	errorDesc += ", 步行算路起点、终点距离过长导致算路失败。";
	            break;
	        case 4000:
	        	errorDesc += ", 短串分享认证失败";
	            break;
	        case AMapException.CODE_AMAP_SHARE_FAILURE:
	        	errorDesc += ", 短串请求失败";
	            break;
		}
		return errorDesc;
	}
	
	
	/**
	 * 高德定位相关的返回Error Code代码转换为有意义的中文描述信息。
	 * 
	 * @param errorCode 返回的ErrorCode
	 * @return 包含Error Code内容和具体描述的字符串内容
	 */
	public static String getLocationErrorDesc(int errorCode)
	{
		// Unlike the search helper, the five known codes replace the text entirely, so the number
		// does not appear; any other code gives "定位错误码：<code>".
		String errorDesc = "定位错误码："+errorCode;
		switch(errorCode)
		{
	        case AMapLocation.ERROR_CODE_NOCGI_WIFIOFF:
	        	errorDesc = "建议手机插上sim卡，打开WIFI开关";
	            break;
	        case AMapLocation.ERROR_CODE_AIRPLANEMODE_WIFIOFF:
	        	errorDesc = "建议手机关闭飞行模式，并打开WIFI开关";
	            break;
	        case AMapLocation.ERROR_CODE_FAILURE_CONNECTION:
	        	errorDesc = "请检查设备网络是否通畅，检查通过接口设置的网络访问超时时间，建议采用默认的30秒。";
	            break;
	        case AMapLocation.ERROR_CODE_FAILURE_AUTH:
	        	errorDesc = "请仔细检查key绑定的sha1值与apk签名sha1值是否对应。";
	            break;
	        case AMapLocation.ERROR_CODE_FAILURE_LOCATION_PERMISSION:
	        	errorDesc = "请在设备的设置中开启app的定位权限。";
	            break;
		}
		return errorDesc;
	}
	
	public static void showLocationError(Activity activity, int errorCode)
	{
		String text = getLocationErrorDesc(errorCode);
		// Uses the application context and a long duration; as with any Toast, call this from a
		// thread with a Looper, normally the main thread.
		Toast.makeText(activity.getApplicationContext(), text, Toast.LENGTH_LONG).show();
	}
	
	
	/**
	 * 位置预览图上传文件异步任务类。
	 */
	public static class LocationPreviewUploaderAsync extends LoadingTask<Object, Integer, Boolean>
	{
		/**
		 * Set in doInBackground and read in onPostExecuteImpl only for log text.
		 */
		private String locationPreviewFilePath = null;
		private String locationPreviewFileName = null;
		
		public LocationPreviewUploaderAsync(Context context)
		{
			super(context, false);
		}
		
		@Override
		protected void onPostExecuteImpl(Object result)
		{
			// A null result logs nothing; otherwise the Boolean is unboxed to choose between the
			// success and failure logs.
			if(result != null)
			{
				if((boolean)result)
					AppLog.logInfo(TAG, "【位置截图-上传】预览图文件上传成功【OK】（"+this.locationPreviewFilePath+"）");
				else
					AppLog.logError(TAG, "【位置截图-上传】预览图文件上传失败【NO】（"+this.locationPreviewFilePath+"）");
			}
		}
		
		@Override
		protected Boolean doInBackground(Object... params)
		{
			// Expects the file path first and the file name second, both as Strings; other types
			// fail the casts with ClassCastException.
			this.locationPreviewFilePath = (String)params[0];
			this.locationPreviewFileName = (String)params[1];
			
			RosterElementEntity curRoster = AppContext.getInstance().getLocalUserInfo();
			HashMap<String, String> postHeaders = new HashMap<String, String>();
			// The uid and file name are sent as headers; when there is no local user, the uid
			// header is an empty string.
			postHeaders.put("user_uid", curRoster != null ? curRoster.getUser_uid() : "");
			postHeaders.put("file_name", locationPreviewFileName);
			
			// The uploader's Boolean becomes the task result and is handed to onPostExecuteImpl.
			return FileUploader.uploadFile(this.locationPreviewFilePath, this.locationPreviewFileName, UrlConfig.getLocationPreviewUploadUrl(), postHeaders);
		}
	}
}
