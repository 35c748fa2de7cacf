/*
 * Shows a red packet that someone sent in chat and lets the current user claim it. onCreate reads
 * a RedPakMeta from the intent extra "redPakData", fills in the sender's name, description and
 * avatar, and wires the close, detail and open buttons. Tapping open spins the open button and
 * runs GetRedPakAsyncTask, which sends the claim through RainbowHttpApi.bindWalletCard off the
 * main thread. The reply's retCode decides which preference flags are written and whether an
 * EventBus event is posted before the detail page opens.
 */
package com.renvovan.rainbowchat.logic.chat_root;

import app.AppContext;

import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import app.widget.CameraFlipAnimation;

import app.alarm.AvatarLoader;

import com.bumptech.glide.Glide;
import com.selsatec.android.widget.ProgressAsyncTask;
import com.selsatec.framework.dto.DataFromServer;
import com.renvovan.rainbowchat.R;
import com.renvovan.rainbowchat.UrlConfig;
import com.renvovan.rainbowchat.bean.RosterElementEntity2;
import com.renvovan.rainbowchat.http.logic.dto.RosterElementEntity;
import com.renvovan.rainbowchat.logic.chat_root.model.RedPakMeta;
import com.renvovan.rainbowchat.network.http.RainbowHttpApi;

import app.avatar.AvatarCache;

import org.json.JSONException;
import org.json.JSONObject;

import text.StringUtils;

import app.util.AppHelper;
import app.util.IntentFactory;
import app.util.PreferenceStore;

import org.greenrobot.eventbus.EventBus;

public class GetRedPakActivity extends AppCompatActivity {


	/**
	 * Set once in onCreate and then read by the avatar loading, the claim request, the preference
	 * keys and the detail URL.
	 */
	private RedPakMeta curRedPakMeta;

	private LinearLayout llOpenRedPak1;
	private LinearLayout llOpenRedPak2;

	private ImageView ivAvatar;

	private TextView tvWhoRedPak;
	private TextView tvWhoRedPak2;
	private TextView tvRedPakDesc;
	private TextView tvRedPakDesc2;

	ImageView ivOpenRedPak;
	private TextView tvRedPakMoney;

	/**
	 * Time in milliseconds of the last tap on the open button that was accepted. Because onCreate
	 * resets it to 0, the first tap always passes the one-second check.
	 */
	long preClickGetRedPakTime = 0;

	/**
	 * An empty avatar file name falls back to AppHelper's cached loader, keyed by the sender's id
	 * and nickname. Otherwise the URL comes from AvatarCache and Glide loads it. Both paths use
	 * size 24 and the same placeholder.
	 */
	private void loadAvatar() {
		String userAvatarFileName = curRedPakMeta.getUserAvatarFileName();
		if (StringUtils.isEmpty(userAvatarFileName)) {
			AppHelper.loadAvatarCached(curRedPakMeta.getUserId(), curRedPakMeta.getNickname(),
					ivAvatar, 24, R.drawable.default_avatar_yuan);
		} else {
			String avatarUrl = AvatarCache.getUserAvatarUrl(userAvatarFileName);
			AvatarLoader.loadAvatarWithoutName(Glide.with(this), curRedPakMeta.getUserId(), avatarUrl, ivAvatar, 24,
					R.drawable.default_avatar_yuan, true, true,curRedPakMeta.getNickname());
		}
	}

	//关闭
	private class CloseClickListener implements View.OnClickListener{
		public void onClick(View v) {
			finish();
		}
	}

	//查看红包详情
	private class DetailClickListener implements View.OnClickListener{
		public void onClick(View v) {
			lookRedPakDetail();
		}
	}

	//领取红包
	private class OpenRedPakClickListener implements View.OnClickListener{
		public void onClick(View v) {
			RosterElementEntity curUser = getCurrentUserEntity();
			// With no local user, the tap does nothing.
			if(curUser != null) {


				// Example: a tap at 5000 is accepted and stored. A tap at 5800 gives 800, so it is
				// ignored. A tap at 6100 gives 1100, so it is accepted and sends another request.
				if (System.currentTimeMillis() - preClickGetRedPakTime > 1000) {
					preClickGetRedPakTime = System.currentTimeMillis();
					// The pivot is the button's centre, so the flip turns about its middle.
					float centerX = ivOpenRedPak.getWidth() / 2.0f;
					float centerY = ivOpenRedPak.getHeight() / 2.0f;

					CameraFlipAnimation rotation = new CameraFlipAnimation(centerX, centerY);
					// Spins until the activity finishes or a reply cannot be parsed as JSON;
					// every response parsed as JSON ends in finish().
					rotation.setRepeatCount(Animation.INFINITE);//动画的重复次数
					ivOpenRedPak.startAnimation(rotation);//开始动画
					//开始领取红包
					new GetRedPakAsyncTask(curUser.getUser_uid(), curUser.getUserAvatarFileName()).execute();
				}
			}
		}
	}

	/**
	 * Holds the claiming user's uid and avatar file as they were at tap time. The rest of the
	 * request is read from curRedPakMeta when the task runs.
	 */
	protected class GetRedPakAsyncTask extends ProgressAsyncTask<Object, Integer, DataFromServer>
	{
		private String user_uid = null;
		private String userAvatarFileName = null;
		public GetRedPakAsyncTask(String user_uid, String userAvatarFileName)
		{
			super(GetRedPakActivity.this, "红包领取中...");
			this.user_uid = user_uid;
			this.userAvatarFileName = userAvatarFileName;
		}
		@Override
		protected void onPostExecuteImpl(Object dataFromServer)
		{
			// A null result does nothing here: no toast, no finish, and the animation keeps
			// running.
			if(dataFromServer != null)
			{
				try {
					JSONObject json = new JSONObject((String)dataFromServer);
					// optInt gives 0 when retCode is absent, so such a reply takes the success
					// branch.
					int code = json.optInt("retCode");
					String errorMsg = json.optString("errorMsg");
					if(code == 0){

						//红包领取完成成功记录
						PreferenceStore.putStringPref(AppContext.getContext(),
								"red_pak_get_"+curRedPakMeta.getWalletId(),curRedPakMeta.getWalletId());

						//红包领取成功后，添加临时标记
						PreferenceStore.putStringPref(AppContext.getContext(),"red_pak_get_temp_tag","1");

						lookRedPakDetail();
						finish();
					}
					else{

						//如果红包已经领取完毕
						if(code == 1001){
							// The same "red_pak_complete_" + walletId string is both the
							// preference key and the EventBus message, so subscribers can tell
							// which packet ran out.
							String walletId = curRedPakMeta.getWalletId();
							PreferenceStore.putStringPref(AppContext.getContext(),
									"red_pak_complete_"+walletId,
									walletId);
							EventBus.getDefault().post(
									"red_pak_complete_"+walletId);
						}
						//如果是已领取
						else if(code == 1003){
							// Records the same flags as a successful claim, so a packet already
							// taken is marked as taken.
							PreferenceStore.putStringPref(AppContext.getContext(),
									"red_pak_get_"+curRedPakMeta.getWalletId(),
									curRedPakMeta.getWalletId());
							PreferenceStore.putStringPref(AppContext.getContext(),"red_pak_get_temp_tag","1");
						}

						Toast.makeText(GetRedPakActivity.this, errorMsg, Toast.LENGTH_SHORT).show();
						lookRedPakDetail();
						finish();
					}
				}
				catch (JSONException e) {
					// 无法解析时停止动画并提示
					ivOpenRedPak.clearAnimation();
					Toast.makeText(GetRedPakActivity.this, "红包领取失败", Toast.LENGTH_SHORT).show();
				}
			}
		}

		@Override
		protected DataFromServer doInBackground(Object... params)
		{
			return RainbowHttpApi.bindWalletCard(curRedPakMeta.getWalletId(), user_uid, curRedPakMeta.getName()
					, curRedPakMeta.getGid(), curRedPakMeta.getFingerprint(), userAvatarFileName);
		}
	}

	/**
	 * Runs from both the detail button and the end of a parsed claim reply. The t parameter uses
	 * the current time, so each opened URL differs. Nothing opens when there is no local user.
	 */
	final void lookRedPakDetail() {
		RosterElementEntity curUser = getCurrentUserEntity();
		if(curUser != null) {
			startActivity(
					IntentFactory.newCommonWebSafeIntent(
							GetRedPakActivity.this,
							UrlConfig.getHelpBaseUrl() + "/claimDetails-2.html?walletId=" + curRedPakMeta.getWalletId()
									+ "&userId=" + curUser.getUser_uid() + "&t=" + System.currentTimeMillis(),
							"红包详情", true, true
					));
		}
	}

	/**
	 * Any exception from AppContext is swallowed and null is returned. Every caller then skips its
	 * work.
	 */
	protected RosterElementEntity2 getCurrentUserEntity()
	{
		RosterElementEntity2 re = null;
		try{re =  AppContext.getInstance().getLocalUserInfo();}
		catch (Exception e){}
		return re;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_get_red_pak);

		llOpenRedPak1 = findViewById(R.id.ll_red_pak_bg);
		llOpenRedPak2 = findViewById(R.id.ll_opened_red_pak_bg);

		ivAvatar = findViewById(R.id.iv_avatar);

		tvWhoRedPak = findViewById(R.id.tv_who_red_pak);
		tvWhoRedPak2 = findViewById(R.id.tv_who_red_pak2);
		tvRedPakDesc = findViewById(R.id.tv_red_pak_desc);
		tvRedPakDesc2 = findViewById(R.id.tv_red_pak_desc2);
		ivOpenRedPak = findViewById(R.id.iv_open_red_pak);
		tvRedPakMoney = findViewById(R.id.tv_red_pak_money);
		preClickGetRedPakTime = 0;


		// The text setup below is wrapped, so an exception there leaves the labels unset and
		// onCreate carries on to loadAvatar.
		curRedPakMeta = (RedPakMeta) getIntent().getSerializableExtra("redPakData");

		try {
			tvWhoRedPak.setText(curRedPakMeta.getNickname() + "的红包");
			tvWhoRedPak2.setText(curRedPakMeta.getNickname() + "的红包");
			tvRedPakDesc.setText(curRedPakMeta.getDescription());
			tvRedPakDesc2.setText(curRedPakMeta.getDescription());
		}catch (Exception e){}
		loadAvatar();

		findViewById(R.id.iv_close).setOnClickListener(new CloseClickListener());

		findViewById(R.id.tv_look_red_pak_detail).setOnClickListener(new DetailClickListener());

		ivOpenRedPak.setOnClickListener(new OpenRedPakClickListener());
	}
}
