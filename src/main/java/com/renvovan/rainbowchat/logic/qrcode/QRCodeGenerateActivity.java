/*
 * Shows a scannable QR card that either adds the logged-in user as a friend or joins a group, and
 * offers to save the card or open the scanner. refreshView and loadAvatar both branch on the
 * scheme and groupId fields, so initDataFromIntent must have set them before initViews runs.
 * initViews binds the views, then refreshView fills the header, title and hint and draws the QR
 * bitmap, and loadAvatar runs after it. The title-bar button opens a pop-up menu through a
 * throttled listener. Its save item writes a snapshot of the card to the gallery, and its scan
 * item gets its result back in onActivityResult under request code 1016.
 */
package com.renvovan.rainbowchat.logic.qrcode;

import app.AppContext;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.selsatec.android.InputUtils;
import com.selsatec.android.widget.ActivityRoot;
import com.selsatec.android.widget.BasePopupWindow;
import com.selsatec.android.widget.WidgetUtils;
import com.selsatec.android.widget.alert.dialog.AlertDialogBuilder;
import com.renvovan.rainbowchat.R;
import com.renvovan.rainbowchat.http.logic.dto.GroupEntity;
import com.renvovan.rainbowchat.http.logic.dto.RosterElementEntity;

import app.alarm.AvatarLoader;
import app.util.AppLog;
import app.util.IntentFactory;

import java.util.ArrayList;

import codec.QRCodeCodec;
import helper.SchemeParser;

/**
 * 二维码生成界面。
 *
 */
public class QRCodeGenerateActivity extends ActivityRoot {

	private static final String LOG_TAG = "QRCodeGenerateActivity";

	/**
	 * The whole card area. saveQrToAlbum renders this view, not only qrIv, into the bitmap it
	 * saves.
	 */
	private ViewGroup contentLayout = null;

	private ImageView adAvatarIv = null;
	private ImageView avatarLogoIv = null;
	private ImageView qrIv = null;
	private TextView nickNameTv;
	private ImageView sexIv;
	private TextView descTv;
	private TextView qrBottomDescTv = null;
	private View qrLogoLayout = null;
	private Button moreBtn = null;

	/**
	 * A new menu is created on each showPopMenu call, and onPopMenuItemClick dismisses the one
	 * stored here.
	 */
	private QRCodeGeneratePopMenu popMenu = null;

	/**
	 * Read from the intent. It selects the add-user branch, the join-group branch or the error
	 * dialog in refreshView, and the matching branch in loadAvatar.
	 */
	private String scheme = null;
	/**
	 * Read from the intent. It is used for the group lookup, the join-group QR content and the
	 * group avatar file name.
	 */
	private String groupId = null;
	
	/**
	 * 二维码信息保存到相册。
	 */
	private void saveQrToAlbum() {
		// Renders contentLayout as currently laid out. A null bitmap is logged and gets its own
		// toast, separate from a failed gallery write.
		Bitmap bmp = WidgetUtils.getBitmapFromView(this.contentLayout);
		if(bmp != null) {
			if(InputUtils.saveBitmapToGallery(self(), bmp)) {
				WidgetUtils.showToast(self(), $$(R.string.qrcode_generate_activity_qr_save_sucess), WidgetUtils.ToastType.OK);
			}
			else {
				WidgetUtils.showToast(self(), $$(R.string.qrcode_generate_activity_qr_save_fail), WidgetUtils.ToastType.WARN);
			}
		}
		else {
			AppLog.logError(LOG_TAG, "将2维码保存到相册时失败了，从view生成Bitmap对象失败，生成后的bmp=null!");
			WidgetUtils.showToast(self(), $$(R.string.qrcode_generate_activity_qr_generate_fail), WidgetUtils.ToastType.WARN);
		}
	}

	/**
	 * Target of the error dialog's OK button. It closes the screen because an unknown scheme
	 * leaves nothing to show.
	 */
	private void finishActivity(DialogInterface dialog, int which) {
		self().finish();
	}

	/**
	 * 右上角popmenu菜单的点击事件。
	 */
	private void onPopMenuItemClick(View v) {

		// The menu is closed first, whichever item was tapped.
		this.popMenu.dismiss();

		final int id = v.getId();
		if (id == R.id.qrcode_generator_activity_popmenu_dialog_btn_save) {
			saveQrToAlbum();
		}
		// 扫描
		else if (id == R.id.qrcode_generator_activity_popmenu_dialog_btn_scan) {
			// Camera permission is requested first. The scan text then arrives in onActivityResult
			// with request code 1016.
			QRCodeScanActivity.openScanner(self());
		}
		// cancel按钮的事件由基类已搞定
	}

	private void refreshView() {
		// Sets defaults that the branches below override: blank texts, a hidden sex icon and a
		// visible logo layout. The join-group branch hides the logo layout again.
		this.nickNameTv.setText("");
		this.descTv.setText("");
		this.sexIv.setVisibility(View.GONE);
		this.qrLogoLayout.setVisibility(View.VISIBLE);

		if(SchemeParser.isAddUserScheme(this.scheme)) {
			// When getLoginUser() gives null, the header stays blank but the title, hint and QR code are
			// still set.
			RosterElementEntity re = getLoginUser();
			if(re != null) {
				this.nickNameTv.setText(re.getNickname());
				this.descTv.setText(InputUtils.formatString(self(), R.string.qrcode_generate_activity_user_id, re.getUser_uid()));

				// The female icon is the default, so every user for whom isMan() is false gets it.
				int resId = R.drawable.sns_friend_list_form_item_female_img;
				if (re.isMan()) {
					// 男生
					resId = R.drawable.sns_friend_list_form_item_male_img;
				}
				this.sexIv.setVisibility(View.VISIBLE);
				this.sexIv.setImageResource(resId);
			}

			setTitle($$(R.string.qrcode_generate_activity_title1));
			this.qrBottomDescTv.setText($$(R.string.qrcode_generate_activity_generate_hint1));
		}
		else if(SchemeParser.isJoinGroupScheme(this.scheme)) {
			GroupEntity ge = AppContext.getInstance().getGroupsProvider().findGroupById(this.groupId);
			// If the provider finds no group, the header stays blank, but the title, hint and QR
			// code are still set.
			if(ge != null) {
				this.nickNameTv.setText(ge.getG_name());
				this.descTv.setText(InputUtils.formatString(self(), R.string.qrcode_generate_activity_group_create_since, ge.getCreate_time()));
			}
			this.qrLogoLayout.setVisibility(View.GONE);

			setTitle($$(R.string.qrcode_generate_activity_title2));
			this.qrBottomDescTv.setText($$(R.string.qrcode_generate_activity_generate_hint2));
		}
		else {
			// For an unknown scheme, an error dialog whose OK button closes the activity is shown,
			// and the method returns before any QR code is built.
			new AlertDialogBuilder(this)
					.setTitle(this.getResources().getString(R.string.general_error))
					.setMessage("无效的schemeFromIntent=" + this.scheme)
					.setPositiveButton(this.getResources().getString(R.string.general_ok), (dialog, which) -> finishActivity(dialog, which))
					.show();
			return;
		}

		// If createQRCode returns null, qrIv is left unchanged. An exception while building the
		// content or the bitmap is only logged.
		try {
			// 230 dp is converted to pixels for the screen density, for example 460 px at density
			// 2.0, and passed as the size argument of createQRCode.
			int w = WidgetUtils.dip2px(this, 230.0f);
			// Join-group codes carry the group id plus the current user's uid, or an empty uid
			// when getLoginUser() is null. Other schemes are built from the scheme and groupId.
			String genText = SchemeParser.isJoinGroupScheme(this.scheme)?
					SchemeParser.buildJoinGroupQrContent(this.groupId, getLoginUser()!=null?getLoginUser().getUser_uid():""):
			SchemeParser.buildQrContent(this.scheme, this.groupId);
			Bitmap bmp = QRCodeCodec.createQRCode(genText, w, null);
			if(bmp != null)
				this.qrIv.setImageBitmap(bmp);
		} catch (Exception e) {
			AppLog.logError(LOG_TAG, e.getMessage());
		}
	}

	@Override
	protected void initDataFromIntent() {
		// Index 0 is the scheme and index 1 the group id. A list with fewer than two entries makes
		// get throw.
		ArrayList<String> params = IntentFactory.getScanSchemeExtras(getIntent());

		this.scheme = params.get(0);
		this.groupId = params.get(1);
	}

	@Override
	protected void initListeners() {
		// The listener filters rapid repeat taps before it calls showPopMenu.
		this.moreBtn.setOnClickListener(new QRCodeGenerateClickListener(this));
	}

	@Override
	protected void initViews(Bundle savedInstanceState) {

		this.customeTitleBarResId = R.id.qrcode_generate_activity_titleBar;
		setContentView(R.layout.qrcode_generate_activity);

		this.moreBtn = this.getCustomeTitleBar().showRightGeneralButton(R.drawable.webview_more);
		this.contentLayout = findViewById(R.id.qrcode_generate_activity_contentLayout);
		this.nickNameTv = findViewById(R.id.qrcode_generate_activity_nickNameView);
		this.sexIv = findViewById(R.id.qrcode_generate_activity_sexView);
		this.descTv = findViewById(R.id.qrcode_generate_activity_descView);
		this.adAvatarIv = findViewById(R.id.qrcode_generate_activity_adavarIv);
		this.avatarLogoIv = findViewById(R.id.qrcode_generate_activity_avartarLogoIv);
		this.qrIv = findViewById(R.id.qrcode_generate_activity_qrIv);
		this.qrBottomDescTv = findViewById(R.id.qrcode_generate_activity_qrBottomDescTv);
		this.qrLogoLayout = findViewById(R.id.qrcode_generate_activity_qrLogoLayout);

		// refreshView runs before loadAvatar because the group branch of loadAvatar passes
		// nickNameTv's text, which refreshView has just set to the group name.
		refreshView();
		loadAvatar();
	}

	/**
	 * Avatar files are named from the id plus "_pic.jpg", so id 400001 gives 400001_pic.jpg. A
	 * user card fills both adAvatarIv and avatarLogoIv, each with its own size value and default
	 * drawable. A group card fills only avatarLogoIv. When there is no logged-in user, nothing is
	 * loaded.
	 */
	public void loadAvatar() {
		if(SchemeParser.isAddUserScheme(this.scheme)) {
			RosterElementEntity re = getLoginUser();
			if(re != null) {
				AvatarLoader.loadAvatarIfNamed(this, re.getUser_uid(), re.getUser_uid() + "_pic.jpg"
						, adAvatarIv, 35
						, R.drawable.default_avatar_yuan, false, false, re.getNickname());

				AvatarLoader.loadAvatarIfNamed(this, re.getUser_uid(), re.getUser_uid() + "_pic.jpg"
						, avatarLogoIv, 7
						, R.drawable.default_avatar_for_contact_40dp_21pxround, false, false, re.getNickname());
			}
		}
		else if(SchemeParser.isJoinGroupScheme(this.scheme)) {
			AvatarLoader.loadAvatarIfNamed(this, this.groupId, this.groupId + "_pic.jpg"
					, avatarLogoIv, 30
					, R.drawable.default_avatar_yuan, true, true, this.nickNameTv.getText().toString());
		}
	}

	/**
	 * 显示Popmenu菜单。
	 *
	 */
	public void showPopMenu() {
		// Every item click is sent to onPopMenuItemClick, which dismisses the menu and acts on the
		// view id.
		View.OnClickListener listener = new View.OnClickListener() {
			public void onClick(View v) {
				onPopMenuItemClick(v);
			}
		};
		this.popMenu = new QRCodeGeneratePopMenu(this, listener);
		// 显示窗口
		this.popMenu.showAtLocation((View) this.findViewById(R.id.qrcode_generate_activity_MainLL),
				Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0); // 设置layout在PopupWindow中显示的位置

	}

	/**
	 * 重写onActivityResult。
	 *
	 * @param requestCode requestCode
	 * @param resultCode resultCode
	 * @param data data
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// 扫码返回的结果
		if (resultCode == Activity.RESULT_OK && data != null && requestCode == 1016) {
			// 1016 is the request code used by startCameraForScan. The parsed text is then handled
			// by the shared handler in QRCodeScanActivity.
			String result = com.king.camera.scan.CameraScan.parseScanResult(data);
			AppLog.logWarn(LOG_TAG, "2维码扫码结果："+result);
			QRCodeScanActivity.handleScanResult(this, result);
		}
	}

	/**
	 * Save and scan share the base class's mItemsOnClick listener, while cancel uses the base
	 * class's own close listener.
	 */
	private class QRCodeGeneratePopMenu extends BasePopupWindow {

		private Button saveBtn = null;
		private Button scanBtn = null;
		private Button cancelBtn = null;

		public QRCodeGeneratePopMenu(Activity context, View.OnClickListener clickListener) {
			super(context, clickListener, R.layout.qrcode_generate_activity_popmenu_dialog
					, R.id.qrcode_generator_activity_popmenu_dialog_pop_layout);
		}

		@Override
		protected void initContentViewComponents(View v) {
			this.saveBtn = v.findViewById(R.id.qrcode_generator_activity_popmenu_dialog_btn_save);
			this.scanBtn = v.findViewById(R.id.qrcode_generator_activity_popmenu_dialog_btn_scan);
			this.cancelBtn = v.findViewById(R.id.qrcode_generator_activity_popmenu_dialog_btn_cancel);

			// 关闭按钮事件
			this.cancelBtn.setOnClickListener(this.createCancelClickListener());

			this.saveBtn.setOnClickListener(this.mItemsOnClick);
			this.scanBtn.setOnClickListener(this.mItemsOnClick);
		}
	}
}
