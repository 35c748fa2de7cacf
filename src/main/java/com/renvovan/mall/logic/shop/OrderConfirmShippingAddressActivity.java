/*
 * Collects a shipping address in a form and returns it to the caller as a SOConsigneeInfo.
 * initDataFromIntent reads any existing address. initViews binds the inputs, pre-fills the email
 * with the user's registered mail and starts an asynchronous country-list load whose completion
 * calls fillForm, so saved values, including the country selection, are applied only after the
 * spinner has its data. Saving goes through SaveAddressClickListener, which calls validateInput
 * and then buildConsigneeInfo. queryData and refreshToView do nothing, because the country list is
 * the only data loaded.
 */
package com.renvovan.mall.logic.shop;

import android.os.Bundle;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import com.selsatec.android.widget.DataLoadableActivity;
import com.selsatec.android.widget.WidgetUtils;
import com.selsatec.android.widget.IdNameProvider;
import com.selsatec.android.widget.IdNameSpinnerAdapter;
import com.selsatec.framework.dto.DataFromServer;
import com.renvovan.mall.MallConfig;
import com.renvovan.mall.shop.dto.SOConsigneeInfo;
import com.renvovan.rainbowchat.R;

import mallutil.BitmapUtils;
import mallutil.IntentFactory;
import mallutil.MallDataHelper;

public class OrderConfirmShippingAddressActivity extends DataLoadableActivity
{
	private EditText surnameInput;
	private EditText nameInput;
	private Spinner countrySpinner;
	private EditText cityInput;
	private EditText addressInput;
	private EditText codeInput;
	private EditText emailInput;
	private EditText phoneInput;
	private EditText appenderInput;
	private Button saveButton;

	/** 此地址的原始数据（用于修改地址时） */
	private SOConsigneeInfo consigneeInfo = null;
	/** 用户在本界面新填写的数据对象 */
	private SOConsigneeInfo newConsigneeInfo = null;

	/**
	 * 判断给定的{@link EditText}控件里的文本是否为空。
	 *
	 * @param ET 要判断的{@link EditText}控件
	 * @return true表示文本为空，否则不空
	 */
	private boolean isEmpty(EditText ET)
	{
		// Whitespace-only text counts as empty, since "  " trims to ""; a null Editable also
		// counts as empty.
		return ET.getText() == null || "".equals(ET.getText().toString().trim());
	}

	/**
	 * 输入信息的格式校验方法.
	 *
	 * @see #buildConsigneeInfo()
	 */
	final boolean validateInput()
	{
		// Checks run in a fixed order and stop at the first failure, so each tap shows only one
		// message; with surname and city both blank, only the surname message appears.
		if(isEmpty(surnameInput)){
			Toast.makeText(OrderConfirmShippingAddressActivity.this
					, R.string.common_mall_consignee_info_address_suname_validate
					, Toast.LENGTH_LONG).show();
			return false;
		}

		if(isEmpty(nameInput)){
			Toast.makeText(OrderConfirmShippingAddressActivity.this
					, R.string.common_mall_consignee_info_address_name_validate
					, Toast.LENGTH_LONG).show();
			return false;
		}

		if(isEmpty(cityInput)){
			Toast.makeText(OrderConfirmShippingAddressActivity.this
					, R.string.common_mall_consignee_info_address_city_validate
					, Toast.LENGTH_LONG).show();
			return false;
		}

		if(isEmpty(addressInput)){
			Toast.makeText(OrderConfirmShippingAddressActivity.this
					, R.string.common_mall_consignee_info_address_addr_validate
					, Toast.LENGTH_LONG).show();
			return false;
		}

		if(isEmpty(codeInput)){
			Toast.makeText(OrderConfirmShippingAddressActivity.this
					, R.string.common_mall_consignee_info_address_code_validate
					, Toast.LENGTH_LONG).show();
			return false;
		}

		if(isEmpty(emailInput)){
			Toast.makeText(OrderConfirmShippingAddressActivity.this
					, R.string.common_mall_consignee_info_address_mail_validate_isnull
					, Toast.LENGTH_LONG).show();
			return false;
		}

		if(isEmpty(phoneInput)){
			Toast.makeText(OrderConfirmShippingAddressActivity.this
					, R.string.common_mall_consignee_info_address_phone_validate
					, Toast.LENGTH_LONG).show();
			return false;
		}

		// The email format is tested only after all seven emptiness checks pass; the country
		// spinner and the appender field are never checked.
		if(!BitmapUtils.isEmail(emailInput.getText().toString())){
			Toast.makeText(OrderConfirmShippingAddressActivity.this
					, R.string.common_mall_consignee_info_address_mail_validate_isok
					, Toast.LENGTH_LONG).show();
			return false;
		}

		return true;
	}

	/**
	 * 构建界面上用户填写的收货地址信息DTO{@link SOConsigneeInfo}对象.
	 *
	 * @return 用户填写的收货地址信息
	 */
	final SOConsigneeInfo buildConsigneeInfo()
	{
		// Each call builds a new object and also keeps it in newConsigneeInfo; values are copied
		// untrimmed, so surrounding spaces that passed isEmpty stay in the result.
		newConsigneeInfo = new SOConsigneeInfo();
		newConsigneeInfo.setConsignee_surname(surnameInput.getText().toString());
		newConsigneeInfo.setConsignee_name(nameInput.getText().toString());
		// A null selected id would throw NullPointerException on toString; the save listener
		// catches it, and the screen stays open.
		newConsigneeInfo.setCountry_of_consignee(
				((IdNameSpinnerAdapter)countrySpinner.getAdapter()).getSelectedId().toString()
		);
		newConsigneeInfo.setCity_of_consignee(cityInput.getText().toString());
		newConsigneeInfo.setAddr_of_consignee(addressInput.getText().toString());
		newConsigneeInfo.setMail_of_consignee(emailInput.getText().toString());
		newConsigneeInfo.setCode_of_consignee(codeInput.getText().toString());
		newConsigneeInfo.setPhone_of_consignee(phoneInput.getText().toString());
		newConsigneeInfo.setAppender(appenderInput.getText().toString());

		return newConsigneeInfo;
	}

	/**
	 * 将传给本Activity的有效{@link SOConsigneeInfo}显示在界面上，等待用户编辑或查看。
	 */
	private void fillForm()
	{
		// With no address passed in, the form keeps its defaults, including the registered email
		// set in initViews; otherwise all nine fields, email included, are overwritten.
		if(consigneeInfo != null)
		{
			surnameInput.setText(consigneeInfo.getConsignee_surname());
			nameInput.setText(consigneeInfo.getConsignee_name());
			((IdNameSpinnerAdapter)countrySpinner.getAdapter())
					.setSelectedId(consigneeInfo.getCountry_of_consignee());
			cityInput.setText(consigneeInfo.getCity_of_consignee());
			addressInput.setText(consigneeInfo.getAddr_of_consignee());
			emailInput.setText(consigneeInfo.getMail_of_consignee());
			codeInput.setText(consigneeInfo.getCode_of_consignee());
			phoneInput.setText(consigneeInfo.getPhone_of_consignee());
			appenderInput.setText(consigneeInfo.getAppender());
		}
	}

	@Override
	protected void initDataFromIntent()
	{
		// A null result means a new address; fillForm then sets no fields.
		this.consigneeInfo = IntentFactory.getConsigneeInfo(this.getIntent());
	}

	@Override
	protected void initListeners()
	{
		// The listener gets this activity so it can call the package-visible validateInput and
		// buildConsigneeInfo and then set the result.
		saveButton.setOnClickListener(new SaveAddressClickListener(OrderConfirmShippingAddressActivity.this));
	}

	@Override
	protected void initViews(Bundle savedInstanceState)
	{
		this.customeTitleBarResId = R.id.common_mall_shop_layout_shipping_address_titleBar;
		this.setContentView(R.layout.common_mall_shop_layout_shipping_address);
		this.setTitle(R.string.common_mall_consignee_info_title);

		surnameInput = (EditText) findViewById(R.id.common_mall_shop_layout_shipping_address_suname);
		nameInput = (EditText) findViewById(R.id.common_mall_shop_layout_shipping_address_name);
		cityInput = (EditText) findViewById(R.id.common_mall_shop_layout_shipping_address_city);
		addressInput = (EditText) findViewById(R.id.common_mall_shop_layout_shipping_address_address);
		codeInput = (EditText) findViewById(R.id.common_mall_shop_layout_shipping_address_code);
		emailInput = (EditText) findViewById(R.id.common_mall_shop_layout_shipping_address_email);
		phoneInput = (EditText) findViewById(R.id.common_mall_shop_layout_shipping_address_phone);
		appenderInput = (EditText) findViewById(R.id.common_mall_shop_layout_shipping_address_appender);

		// 初始化国家列表spinner控件
		countrySpinner = MallDataHelper.initCountrySpinner(this, R.id.common_mall_shop_layout_shipping_address_country);

		saveButton = (Button)findViewById(R.id.common_mall_shop_layout_shipping_address_sureBtn);

		// 将本地用户注册的邮箱自动填充此处
		emailInput.setText(MallConfig.getInstance(this).getConfig().getUserMail());

		// 异步加载国家列表数据，完成后填充表单
		new WidgetUtils.SpinnerDataLoader(this, countrySpinner)
		{
			@Override
			protected IdNameProvider loadData()
			{
				return MallDataHelper.loadCountryData(OrderConfirmShippingAddressActivity.this);
			}

			@Override
			protected void onPostExecute(IdNameProvider res)
			{
				// Kept before fillForm so the base handling of the loaded result runs before the
				// saved country id is selected.
				super.onPostExecute(res);
				// 填充表单（此时把原始数据--即收件人地址--填进来）
				fillForm();
			}
		}.execute();
	}

	/**
	 * 本处的数据填充由异步任务实现，见{@link #initViews(Bundle)}
	 *
	 * @see #initViews(Bundle)
	 */
	@Override
	protected DataFromServer queryData(String... params)
	{
		return null;
	}

	/** 空实现，界面数据的填充已经由异步任务实现了 */
	@Override
	protected void refreshToView(Object data)
	{

	}
}
