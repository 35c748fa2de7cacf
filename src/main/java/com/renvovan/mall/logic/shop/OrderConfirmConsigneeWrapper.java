/*
 * Manages the consignee section of the order confirmation screen. The placeholder view starts
 * visible and the three detail views start hidden, and the button is wired to
 * ConsigneeClickListener. When the editor returns request 990 with RESULT_OK, onActivityResult
 * swaps the placeholder for the detail views and stores the returned SOConsigneeInfo through
 * setConsignee. setConsignee fills name and address at once and fills the country-and-city line
 * after a background country lookup. isConsigneeComplete lets callers check that all eight
 * consignee fields are non-blank.
 */
package com.renvovan.mall.logic.shop;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.selsatec.android.widget.IdNameProvider;
import com.renvovan.mall.shop.dto.SOConsigneeInfo;
import com.renvovan.rainbowchat.R;

import mallutil.CountryProviderLoader;

/**
 * 订单确认界面中的“收货信息”相关信息的桂蛊类。
 */
public class OrderConfirmConsigneeWrapper
{
	/**
	 * Package-private so ConsigneeClickListener can use it as the context and to start the editor
	 * for a result.
	 */
	Activity activity = null;

	// ui
	private TextView shippingInfoNullView = null;
	private TextView consigneeNameView = null;
	private TextView consigneeCountryAndCityView = null;
	private TextView consigneeAddrView = null;
	private Button consigneeButton = null;
	private ViewGroup consigneeLayout = null;

	// data
	SOConsigneeInfo consignee = null;

	public OrderConfirmConsigneeWrapper(Activity activity)
	{
		this.activity = activity;
		initViews();
		bindListeners();
	}

	private boolean isNotBlank(String str)
	{
		// Whitespace counts as blank: "  " trims to length 0 and returns false.
		return (str != null && str.trim().length() > 0);
	}

	private void bindListeners()
	{
		this.consigneeButton.setOnClickListener(new ConsigneeClickListener(this));
	}

	private void initViews()
	{
		this.shippingInfoNullView = (TextView) this.activity
				.findViewById(R.id.common_mall_shop_layout_order_confirm_shipping_info_null);
		this.consigneeNameView = (TextView) this.activity
				.findViewById(R.id.common_mall_shop_layout_order_confirm_consignee_nameView);
		this.consigneeCountryAndCityView = (TextView) this.activity
				.findViewById(R.id.common_mall_shop_layout_order_confirm_consignee_countryAndCityView);

		this.consigneeAddrView = (TextView) this.activity
				.findViewById(R.id.common_mall_shop_layout_order_confirm_consignee_addrView);

		this.consigneeLayout = (ViewGroup) this.activity
				.findViewById(R.id.common_mall_shop_layout_order_confirm_consignee_LL);
		this.consigneeButton = (Button) this.activity
				.findViewById(R.id.common_mall_shop_layout_order_confirm_consignee_btn);

		// Initial state: only the placeholder shows until an editor result arrives.
		this.shippingInfoNullView.setVisibility(View.VISIBLE);
		this.consigneeNameView.setVisibility(View.GONE);
		this.consigneeCountryAndCityView.setVisibility(View.GONE);
		this.consigneeAddrView.setVisibility(View.GONE);
	}

	private void refreshConsigneeViews()
	{
		if (this.consignee != null)
		{
			// Shows surname, a space, then name; for example "Smith" and "Anna" give "Smith Anna".
			this.consigneeNameView
					.setText(this.consignee.getConsignee_surname() + " " + this.consignee.getConsignee_name());
			this.consigneeAddrView.setText(this.consignee.getAddr_of_consignee());
			// Loads the country provider off the UI thread; onPostExecute runs on the UI thread
			// and reads the consignee field as it is then. If the load returns null, the
			// country-and-city line keeps its previous text.
			new AsyncTask<Object, Integer, IdNameProvider>()
			{
				@Override
				protected IdNameProvider doInBackground(Object... params)
				{
					return CountryProviderLoader.load(activity);
				}

				@Override
				protected void onPostExecute(IdNameProvider result)
				{
					if (result != null)
					{
						consigneeCountryAndCityView.setText(result.getNameById(consignee.getCountry_of_consignee()) + ", "
								+ consignee.getCity_of_consignee());
					}
				}
			}.execute();
		}
	}

	public SOConsigneeInfo getConsignee()
	{
		return consignee;
	}

	public Button getConsigneeButton()
	{
		return consigneeButton;
	}

	public boolean isConsigneeComplete()
	{
		// A null consignee short-circuits to false; otherwise all eight fields must each be
		// non-null and non-blank.
		return (this.consignee != null) &&

				isNotBlank(this.consignee.getConsignee_surname())

				&& isNotBlank(this.consignee.getConsignee_name())

				&& isNotBlank(this.consignee.getCity_of_consignee())

				&& isNotBlank(this.consignee.getAddr_of_consignee())

				&& (isNotBlank(this.consignee.getCode_of_consignee()))

				&& (isNotBlank(this.consignee.getMail_of_consignee()))

				&& (isNotBlank(this.consignee.getPhone_of_consignee()))

				&& (isNotBlank(this.consignee.getCountry_of_consignee()))
		;
	}

	public void onActivityResult(int requestCode, int resultCode, Intent intent)
	{
		// 990 is the request code ConsigneeClickListener uses; other codes or a cancelled result
		// leave the section unchanged.
		if (requestCode == 990 && resultCode == Activity.RESULT_OK)
		{
			this.shippingInfoNullView.setVisibility(View.GONE);
			this.consigneeNameView.setVisibility(View.VISIBLE);
			this.consigneeCountryAndCityView.setVisibility(View.VISIBLE);
			this.consigneeAddrView.setVisibility(View.VISIBLE);

			// The DTO is read as a Serializable under this extras key and cast to SOConsigneeInfo.
			this.setConsignee((SOConsigneeInfo) (intent.getExtras()
					.getSerializable("__consignee$info$dto__")));
		}
	}

	/**
	 * Does not touch visibility, so a direct call fills detail views that stay hidden until
	 * onActivityResult reveals them.
	 */
	public void setConsignee(SOConsigneeInfo consignee)
	{
		this.consignee = consignee;
		refreshConsigneeViews();
	}
}
