/*
 * Collects real-name identification data (phone, real name, ID number and birth date) and submits
 * it through ArticleHttp.doRName. onCreate runs initViews, which looks up the fields, caches the
 * local user and pre-fills the phone, nickname and current date, then initViewListeners attaches
 * the submit and date-picker handlers. On success the local user object is flagged as verified,
 * "1" is stored as the real-name state and the main screen is opened. On error, the server's
 * message is shown in a dialog.
 */
package com.renvovan.rainbowchat.logic.more;

import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selsatec.android.widget.ActivityRoot;
import com.selsatec.android.widget.alert.dialog.AlertDialogBuilder;
import com.selsatec.epc.common.util.CommonUtils;
import com.renvovan.rainbowchat.MyApplication;
import com.renvovan.rainbowchat.R;
import com.renvovan.rainbowchat.utils.ActivityIntents;
import com.renvovan.rainbowchat.utils.LanguageStore;
import com.renvovan.rainbowchat.utils.ResultCallback;
import com.renvovan.rainbowchat.http.logic.dto.RosterElementEntity;
import com.renvovan.rainbowchat.logic.add.http.bean.ArticleHttp;

public class IdentificationFormActivity extends ActivityRoot
{

	private EditText phoneEdit = null;
	private EditText nicknameEdit = null;
	private EditText realNameEdit = null;
	private EditText idCardEdit = null;


	private TextView birthDateView = null;

	private Button submitButton = null;
	private RosterElementEntity  currentUser;


	/**
	 * Marks textField with errorText and returns false when the text is empty; otherwise returns
	 * true without clearing an error set earlier.
	 */
	private boolean validateField(TextView textField, String text, String errorText)
	{
		if( CommonUtils.isStringEmpty(String.valueOf(text)) )
		{
			textField.setError(errorText);
			return false;
		}
		else
			return true;
	}


	/*
 * 提交实名认证请求。
 */
	private void submitIdentity(String userId , String realname, String phone, String idCard, String birthDate, final ResultCallback errorCallback, final boolean autoShowROEOnFailedIfResultOKIsFalse ){
		// The server's error text is shown unchanged in a dialog; success needs no message, since
		// the screen moves on to the main activity.
		ArticleHttp.getInstance().doRName(userId, realname, phone, idCard,
				birthDate, new ResultCallback() {
					@Override
					public void onError(String errorMsg) {
						Log.d("ActivityRoot", "errorMsg = " + errorMsg);
						new AlertDialogBuilder(IdentificationFormActivity.this)
								.setTitle("系统通知")
								.setMessage(errorMsg)
								.setPositiveButton(R.string.general_ok, null)
								.show();
					}

					@Override
					public void onSuccess(String doQueryMsg) {
						currentUser.setIs_realname( 1);
						// 实名认证成功后保存认证状态
						LanguageStore.setRealNameState(IdentificationFormActivity.this, "1");
						startActivity(ActivityIntents.createMainIntent(IdentificationFormActivity.this));
					}
				});
	}

	private void initDatas()
	{

	}

	private void initViewListeners()
	{
		//提交按钮被点击的监听器
		submitButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Submission needs a cached user with a uid; otherwise the click does nothing.
				if(currentUser.getUser_uid() != null)
				{
					// Using &= instead of && evaluates every field, so all empty fields show their
					// errors at once rather than only the first.
					boolean valid = validateField(phoneEdit, phoneEdit.getText().toString(), "手机号错误");
					valid &= validateField(realNameEdit, realNameEdit.getText().toString(), "真实姓名不能为空");
					valid &= validateField(idCardEdit, idCardEdit.getText().toString(), "身份证号码不能为空");
					valid &= validateField(birthDateView, birthDateView.getText().toString(), "出生日期不能为空");
					if(valid)
					submitIdentity(currentUser.getUser_uid() , realNameEdit.getText().toString(),phoneEdit.getText().toString(),idCardEdit.getText().toString(),
							birthDateView.getText().toString(),null,true);
				}
			}
		});



		/**
		 * 出生日期
		 */
		birthDateView.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// 日期对话框
				AlertDialogBuilder builder = new AlertDialogBuilder(IdentificationFormActivity.this);
				LinearLayout layout = (LinearLayout) getLayoutInflater().inflate(R.layout.user_info_update_user_identity_date, null);
				final DatePicker picker = (DatePicker) layout.findViewById(R.id.date_picker);
				picker.setCalendarViewShown(false); //不显示日历视图
				builder.setView(layout);
				builder.setTitle("选择出生日期");
				builder.setPositiveButton("确 定", new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialog, int id)
					{
						int year = picker.getYear();
						// DatePicker months count from zero, hence the +1: a picker month of 2 is
						// written as 3月.
						int month = picker.getMonth() + 1;
						int day = picker.getDayOfMonth();
						// Uses the same year年month月day日 format as initBirthDate; this text is what
						// gets sent as birthDate.
						birthDateView.setText(year + "年" + month + "月" + day + "日");
						dialog.cancel();
					}
				});
				// 取消事件监听器
				builder.setNegativeButton("取 消", new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialog, int id)
					{
						dialog.cancel();
					}
				});
				builder.create().show();
			}
		});

	}

	private void initViews()
	{
		customeTitleBarResId = R.id.user_info_update_user_indetity_LL;
		setContentView(R.layout.user_info_update_user_identity);
		nicknameEdit = (EditText) findViewById(R.id.user_info_update_user_indetity_nickname);
		phoneEdit = (EditText) findViewById(R.id.user_info_update_user_indetity_phone);
		realNameEdit = (EditText) findViewById(R.id.user_info_update_user_indetity_realname);
		idCardEdit = (EditText) findViewById(R.id.user_info_update_user_indetity_idcard);
		birthDateView = (TextView) findViewById(R.id.user_info_update_user_indetity_birthdate);
		submitButton = (Button) findViewById(R.id.user_info_update_user_indetity_btn);
		currentUser = MyApplication.getInstance(this).getClientManager().getLocalUserInfo();

		// 现在日期
		initBirthDate();

		this.getCustomeTitleBar().setLeftBackButtonVisible(false);
		setTitle("身份认证");
	}

	private void initBirthDate()
	{
		// 用当前用户信息填充输入框
		if(currentUser!= null)
		{
			// The phone box is pre-filled from the user's getUser_mail value, and the nickname box
			// from getNickname.
			phoneEdit.setText(currentUser.getUser_mail());
			nicknameEdit.setText(currentUser.getNickname());
		}
		// 设置默认的现在日期
		LinearLayout layout = (LinearLayout) getLayoutInflater().inflate(R.layout.user_info_update_user_identity_date, null);
		final DatePicker picker = (DatePicker) layout.findViewById(R.id.date_picker);
		final int year = picker.getYear();
		final int month = picker.getMonth() + 1;
		final int day = picker.getDayOfMonth();
		birthDateView.setText(year + "年" + month + "月" + day+"日");
	}

	@Override
	public void onAttachedToWindow()
	{
		// 由窗口绘制系统栏背景
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
		super.onAttachedToWindow();
	}

	/*
 * 屏蔽物理BACK键的响应
 */
	@Override
	public void onBackPressed()
	{
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		//初始化UI
		initViews();
		//初始化事件监听器
		initViewListeners();
		//初始化数据
		initDatas();
	}
}
