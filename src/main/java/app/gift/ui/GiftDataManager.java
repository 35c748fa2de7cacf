/*
 * Holds the gift catalogue, the gift package and the current score in one lazily created shared
 * instance, and provides the background tasks that load or change them. The UI classes pass a meta
 * object and an Observer to GiftsMetaLoadTask or GiftInPackageLoadTask; the task loads the data
 * off the UI thread if it is not loaded yet and reports the same object back through the Observer.
 * ScoreLoadTask, ScoreExchangeTask and GiftReceiveTask call the HTTP API on behalf of the local
 * user and turn the result into observer updates, overridable hooks or log lines.
 */
package app.gift.ui;

import app.AppContext;

import android.content.Context;
import android.os.AsyncTask;

import com.selsatec.android.widget.LoadingTask;
import com.selsatec.framework.dto.DataFromServer;
import com.renvovan.rainbowchat.R;
import com.renvovan.rainbowchat.http.logic.dto.GiftProcessResult;
import com.renvovan.rainbowchat.http.logic.dto.RosterElementEntity;
import com.renvovan.rainbowchat.logic.chat_friend.gift.model.GiftInPackageMeta;
import com.renvovan.rainbowchat.logic.chat_friend.gift.model.GiftsMeta;
import com.renvovan.rainbowchat.network.http.RainbowHttpApi;

import app.util.AppLog;
import text.StringUtils;

import java.util.Observer;

public class GiftDataManager {
	private final static String TAG = GiftDataManager.class.getSimpleName();

	/**
	 * Created on the first getInstance call; its constructor builds both meta objects empty, so
	 * the meta fields start non-null.
	 */
	private static GiftDataManager instance = null;
	
	/**
	 * 礼品配置数据对像实例。
	 */
	private GiftsMeta giftsMeta = null;
	/**
	 * 礼物包中的礼品配置数据对像实例。
	 */
	private GiftInPackageMeta giftInPackageMeta = null;
	/**
	 * 用户当前拥有的积分值。
	 */
	private int score = 0;
	
	public GiftDataManager() {
		this.giftsMeta = new GiftsMeta();
		this.giftInPackageMeta = new GiftInPackageMeta();
	}
	
	/**
	 * Lazy singleton: the first call constructs the instance and later calls return the same
	 * object, so every caller shares one score and one pair of meta objects.
	 */
	public static GiftDataManager getInstance() {
		if(instance == null)
			instance = new GiftDataManager();
		return instance;
	}

	public int getScore() {
		return score;
	}

	/**
	 * Stores any int as given; GiftToolsWrapper clamps negative scores to 0 before calling this.
	 */
	public void setScore(int score) {
		this.score = score;
	}

	/**
	 * With fromMemory true an unloaded package is loaded synchronously on the calling thread; with
	 * false the held object is returned untouched, possibly unloaded, which is how the UI classes
	 * call it before handing it to GiftInPackageLoadTask. The context is only used for that
	 * synchronous load.
	 */
	public GiftInPackageMeta getGiftInPackageMeta(boolean fromMemory, Context context) {
		if(fromMemory) {
			if(this.giftInPackageMeta != null) {
				if(!this.giftInPackageMeta.isHasLoaded()) {
					this.giftInPackageMeta.loadDatas(context);
				}
			}
		}
		return giftInPackageMeta;
	}

	/**
	 * Same rule as getGiftInPackageMeta: fromMemory true loads now if needed, while false returns
	 * the held object as it is.
	 */
	public GiftsMeta getGiftsMeta(boolean fromMemory) {
		if(fromMemory) {
			if(this.giftsMeta != null) {
				if(!this.giftsMeta.isHasLoaded()) {
					this.giftsMeta.loadDatas();
				}
			}
		}
		return giftsMeta;
	}

	public static class GiftsMetaLoadTask extends LoadingTask<Object, Integer, GiftsMeta> {
		private Context context = null;
		
		private Observer observer = null;
	
		public GiftsMetaLoadTask(Context context) {
			super(context, false);
			this.context = context;
		}

		@Override
		protected GiftsMeta doInBackground(Object... params) {
			GiftsMeta gmd = null;
			
			// Expects exactly two params, the GiftsMeta first and the Observer second; any other
			// shape returns null and leaves the observer unset, so onPostExecuteImpl reports
			// nothing.
			if(params != null && params.length == 2) {
				gmd = (GiftsMeta) params[0];
				// Kept in a field so onPostExecuteImpl can reach it after the background step.
				observer = (Observer)params[1];
				
				// Data that is already loaded is returned without reloading, so repeated panel
				// refreshes reuse the in-memory catalogue.
				if(!gmd.isHasLoaded()) {
					gmd.loadDatas();
				}
			}

			return gmd;
		}

		@Override
		protected void onPostExecuteImpl(Object result) {
			GiftsMeta gmd = (GiftsMeta)result;
			if(observer != null) {
				observer.update(null, gmd);
			}
		}
	}
	
	public static class ScoreLoadTask extends LoadingTask<Object, Integer, DataFromServer> {
		private Context context = null;
		
		private Observer observer = null;
	
		public ScoreLoadTask(Context context, Observer observer) {
			super(context, false);
			this.context = context;
			this.observer = observer;
		}

		@Override
		protected DataFromServer doInBackground(Object... params) {
			RosterElementEntity loginUser = AppContext.getInstance().getLocalUserInfo();
			// Without a logged-in user, a DataFromServer marked unsuccessful is returned and the
			// server is not called.
			return loginUser != null ?
					RainbowHttpApi.queryUserGiftHistory(loginUser.getUser_uid())
					: new DataFromServer().setSuccess(false);
		}

		@Override
		protected void onPostExecuteImpl(Object resultObj) {
			int score = StringUtils.toInt((String)resultObj);
			if(observer != null) { // 只有在外面调用时有传入最终回调接口时才调用此方法
				observer.update(null, score);
			}
		}
	}

	public static class GiftInPackageLoadTask extends LoadingTask<Object, Integer, GiftInPackageMeta> {
		private Context context = null;
		private Observer observer = null;

		public GiftInPackageLoadTask(Context context) {
			super(context, false);
			this.context = context;
		}

		@Override
		protected GiftInPackageMeta doInBackground(Object... params) {
			GiftInPackageMeta data = null;
			// Same two-parameter contract as GiftsMetaLoadTask, package meta first and Observer
			// second; anything else returns null and reports nothing.
			if(params != null && params.length == 2) {
				data = (GiftInPackageMeta)params[0];
				this.observer = (Observer)params[1];

				if(!data.isHasLoaded()) {
					// Unlike the catalogue load, the package load needs the task's context.
					data.loadDatas(this.context);
				}
			}
			return data;
		}

		@Override
		protected void onPostExecuteImpl(Object result) {
			GiftInPackageMeta data = (GiftInPackageMeta)result;
			if(observer != null) {
				observer.update(null, data);
			}
		}
	}
	
	/**
	 * 礼物转积分任务类.
	 */
	public static class ScoreExchangeTask extends LoadingTask<Object, Integer, DataFromServer> {

		public ScoreExchangeTask(Context context) {
			// Passes the in-progress exchange message to the LoadingTask constructor, whereas the
			// load tasks above pass false.
			super(context, context.getString(R.string.chatting_gift_score_exchanging));
		}
		
		@Override
		protected DataFromServer doInBackground(Object... params) {
			RosterElementEntity loginUser = AppContext.getInstance().getLocalUserInfo();
			// Sends the local user's uid through queryGiftSender; without a logged-in user an
			// unsuccessful DataFromServer is returned instead.
			return loginUser != null ?
					RainbowHttpApi.queryGiftSender(loginUser.getUser_uid())
					: new DataFromServer().setSuccess(false);
		}

		@Override
		protected void onPostExecuteImpl(Object resultObj) {
			// A null result is only logged; neither hook runs, so the panel keeps its old score.
			if(resultObj == null) {
				AppLog.logError(TAG, "result.getReturnValue()\u662f\u7a7a\u7684\uff0c\u4e0d\u662f\u5408\u6cd5\u7684\u8fd4\u56de\u6570\u636e\uff01");
				return;
			}
			
			GiftProcessResult gpr = RainbowHttpApi.parseGiftProcessResult((String)resultObj);
			// Result code 0 calls onExchangeSucceeded and code 3 calls onExchangeFailed, both with
			// resultValue parsed as the new score; any other code is only logged, as is any
			// exception from parsing or from a subclass hook.
			try
	        {
	        	// 作业处理成功！
	        	if(gpr.getResultCode() == 0)
	        	{
	        		// For example, a resultValue of "350" becomes the score 350 passed to the
	        		// hook.
	        		int finalScorePoint = StringUtils.toInt(gpr.getResultValue());
	        		onExchangeSucceeded(finalScorePoint);
	        	}
	        	// 用户在服务端的礼物包里没有任何礼物可转换时
	        	else if(gpr.getResultCode() == 3)
	        	{
	        		int finalScorePoint = StringUtils.toInt(gpr.getResultValue());
	        		onExchangeFailed(finalScorePoint);
	        	}
	        	else
	        	{
	        		AppLog.logDebug(TAG, "\u670d\u52a1\u7aef\u5728\u793c\u54c1\u8f6c\u79ef\u5206\u65f6\u51fa\u9519\u4e86\uff0cgpr.getResultCode()="+gpr.getResultCode());
	        	}
	        }
	        catch(Exception e)
	        {
	        	AppLog.logDebug(TAG, e.getMessage());
	        }
		}

		/**
		 * 礼物转积分成功。
		 *
		 * @param finalScorePoint 服务端最新的积分值
		 */
		protected void onExchangeSucceeded(int finalScorePoint) {};
		
		/**
		 * 礼物转积分时失败：用户在服务端的礼物包中没有任何礼品可转换。
		 *     
		 * @param finalScorePoint 服务端最新的积分值
		 */
		protected void onExchangeFailed(int finalScorePoint) {};
	}
	
	/**
	 * 礼品接收异步任务类.
	 */
	public static class GiftReceiveTask extends AsyncTask<Object, Integer, DataFromServer>{
		private Context context = null;
		private String senderUid = null;
		private String giftId = null;
		private String giftName = null;

		/**
		 * 构造方法。
		 * 
		 * @param context 上下文对象实例引用
		 * @param senderUid 本参数表示礼品赠送人的user_uid
		 * @param giftId 本参数表示被送的礼品的gift_id号
		 * @param giftName 本参数表示被送的礼品的gift_name名称
		 */
		public GiftReceiveTask(Context context, String senderUid
				, String giftId, String giftName)
		{
			this.context = context;
			this.senderUid = senderUid;
			this.giftId = giftId;
			this.giftName = giftName;
		}
		
		@Override
		protected DataFromServer doInBackground(Object... params) {
			// The local user is fetched only to check that someone is logged in; the request
			// itself carries the sender uid, gift id and gift name.
			RosterElementEntity loginUser = AppContext.getInstance().getLocalUserInfo();
			return loginUser != null ?
					RainbowHttpApi.sendGiftRequest(senderUid, giftId, giftName)
					: new DataFromServer().setSuccess(false);
		}

		/**
		 * Nothing happens for a null or unsuccessful result: no hook is called and nothing is
		 * logged.
		 */
		@Override
		protected void onPostExecute(DataFromServer result) {
			// 先判断网络访问是否OK
			if (result != null && result.isSuccess())
			{
				if(result.getReturnValue() == null)
				{
					AppLog.logError(TAG
							, "result.getReturnValue()\u662f\u7a7a\u7684\uff0c\u4e0d\u662f\u5408\u6cd5\u7684\u8fd4\u56de\u6570\u636e\uff01");
					return;
				}
		        
				GiftProcessResult gpr = RainbowHttpApi.parseGiftProcessResult((String)result.getReturnValue());
				// Codes 0, 2 and 3 each parse resultValue to an int and call onGiftAccepted,
				// onGiftRecordUpdated or onGiftRecordReplaced in turn; code 1 and any unknown code
				// are only logged.
				if(gpr.getResultCode() == 0)
				{
					int finalGiftPoint = StringUtils.toInt(gpr.getResultValue());
					this.onGiftAccepted(finalGiftPoint);
				}
				else if(gpr.getResultCode() == 1)
				{
					AppLog.logDebug(TAG, "\u6536\u5230\u7528\u6237"+senderUid+"\u53d1\u8fc7\u6765\u7684\u793c\u54c1"+giftName+", \u4f46\u670d\u52a1\u7aef\u5728\u66f4\u65b0\u76f8\u5173\u6570\u636e\u65f6\u51fa\u9519\u4e86\uff0cgpr.getResultCode()="+gpr.getResultCode());
				}
				else if(gpr.getResultCode() == 2)
				{
					int finalGiftPoint = StringUtils.toInt(gpr.getResultValue());
					this.onGiftRecordUpdated(finalGiftPoint);
				}
				else if(gpr.getResultCode() == 3)
				{
					int finalGiftPoint = StringUtils.toInt(gpr.getResultValue());
					this.onGiftRecordReplaced(finalGiftPoint);
				}
				else
				{
					AppLog.logDebug(TAG, "\u6536\u5230\u7528\u6237"+senderUid+"\u53d1\u8fc7\u6765\u7684\u793c\u54c1"+giftName+", \u4f46\u670d\u52a1\u7aef\u5728\u66f4\u65b0\u76f8\u5173\u6570\u636e\u65f6\u51fa\u9519\u4e86\uff0cgpr.getResultCode()="+gpr.getResultCode());
				}
				
			}
		}

		/**
		 * Empty by default; a subclass overrides the hooks it needs, and each receives the integer
		 * parsed from the server's resultValue.
		 */
		protected void onGiftAccepted(int newGiftPoint) {}
		protected void onGiftRecordUpdated(int finalGiftPoint) {}
		protected void onGiftRecordReplaced(int finalGiftPoint) {}
	}

	
}
