/*
 * Keeps a device list fetched from the server and offers lookups over it. A LoadTask subclass runs
 * the fetch: onLoadStart runs first on the UI thread, and the request runs in the background. On a
 * successful, non-null reply the list is replaced and onDataLoaded fires. The loaded flag records
 * that a fill with a non-null list has happened.
 */
package com.renvovan.mall.logic.shop;

import android.app.Activity;
import android.os.AsyncTask;

import com.selsatec.android.ServerResultUtils;
import com.selsatec.framework.dto.DataFromServer;
import com.renvovan.mall.MallConfig;
import com.renvovan.mall.shop.dto.Device;
import com.renvovan.rainbowchat.network.http.DataFromClient2;

import java.util.ArrayList;

import logging.Logger2;

public class ShopCartData
{
	private final static String TAG = "a";
	
	private ArrayList<Device> devices = null;
	
	private boolean loaded = false;
	
	public ShopCartData(){
		devices = new ArrayList<Device>() ;
	}
	
	private DataFromServer requestShopCar(Activity context){
		// Returns the server reply directly, so it is called only from doInBackground, off the UI
		// thread.
		return MallConfig.getInstance(context).getConfig().getHttpService().sendRequest(DataFromClient2.createWithVersion().setProcessorId(8003)
				.setJobDispatchId(2)
				.setActionId(5));
	}
	
	private void fillDevices(ArrayList<Device> oriDevices)
	{
		// Clears before copying so old and new devices never mix. A null argument leaves the list
		// empty and the loaded flag untouched.
		devices.clear();
		
		if(oriDevices != null)
		{
			loaded = true;
			
			for(Device d : oriDevices)
				devices.add(d);
		}
	}
	
	public static abstract class LoadTask extends AsyncTask<Object, Integer, DataFromServer>
	{
		private Activity activity = null;
		private ShopCartData cart = null;
		
		public LoadTask(Activity activity, ShopCartData cart)
		{
			this.activity = activity;
			this.cart = cart;
		}
		
		@Override
		protected DataFromServer doInBackground(Object... args)
		{
			return cart.requestShopCar(this.activity);
		}
		
		@Override
		protected void onPostExecute(DataFromServer result)
		{
			if(result != null && ServerResultUtils.isSuccess(result, activity))
			{
				Logger2.log(TAG, "--成功");
				// onLoadSuccess runs before the return value is checked, so it fires even when the
				// reply carries no device list.
				this.onLoadSuccess();
				
				ArrayList<Device> oriDevices = null;
				if( (oriDevices=(ArrayList<Device>) result.getReturnValue()) != null )
				{
					cart.fillDevices(oriDevices);
					this.onDataLoaded();		// to be override
				}
			}
			else
			{
				Logger2.log(TAG, "--失败");
			}
		}	
		
		@Override
		protected void onPreExecute()
		{	
			this.onLoadStart();
		}
		
		protected abstract void onLoadStart();
		
		protected abstract void onLoadSuccess();
		
		protected abstract void onDataLoaded();
	}

	
	/**
	 * Linear scan that returns the first device whose id equals the argument, or null when none
	 * matches.
	 */
	public Device findDevice(String id)
	{
		if(devices != null)
		{
			for(Device d : devices)
			{
				if(d.getDevice_id().equals(id))
					return d;
			}
		}
		
		return null;
	}
	
	
	public ArrayList<Device> getDevices()
	{
		return devices;
	}
	
	public boolean isLoaded()
	{
		return this.loaded;
	}

}
