/*
 * Handles the positive button of the delete confirmation built by the adapter's delete listener.
 * It runs a LoadingTask that shows a deleting message and deletes the resource on the server in
 * the background. Afterwards it removes the row from the grid adapter at the position the delete
 * listener holds at that moment.
 */
package com.renvovan.rainbowchat.logic.profile.voice;

import android.content.DialogInterface;

import com.selsatec.android.widget.LoadingTask;
import com.selsatec.framework.dto.DataFromServer;
import com.renvovan.rainbowchat.R;
import com.renvovan.rainbowchat.logic.profile.photo.PhotosViewActivity;
import com.renvovan.rainbowchat.logic.profile.photo.ViewPhotoActivity;

class ConfirmDeleteListener implements DialogInterface.OnClickListener
{
	final PVoiceViewActivity.VoiceGridAdapter.DeleteClickListener listener;
	final PhotosViewActivity.ResourceItem item;

	ConfirmDeleteListener(PVoiceViewActivity.VoiceGridAdapter.DeleteClickListener listener
			, PhotosViewActivity.ResourceItem item)
	{
		this.listener = listener;
		this.item = item;
	}

	@Override
	public void onClick(DialogInterface dialog, int which)
	{
		new LoadingTask<String, Integer, DataFromServer>(this.listener.adapter().getContext()
				, this.listener.adapter().getActivity().$$(R.string.main_more_profile_pvoice_viewall_deleting)){

			@Override
			protected DataFromServer doInBackground(String... params)
			{
				// The resource id and file name both come from the item captured when the delete
				// button was tapped.
				return ViewPhotoActivity.deleteResource(item.getResourceId(), item.getFileName());
			}

			@Override
			protected void onPostExecuteImpl(Object result)
			{
				// 删除完成后从列表中移除该项
				listener.adapter().removeItem(listener.position);
			}
		}.execute();
	}
}
