/*
 * Shows one local image full screen on a black background, with a forward button and a save button
 * that starts hidden. initDataFromIntent fills the source fields from the intent. initViews then
 * builds the layout in code and decodes imageBitmap through loadBitmap and decode, and both button
 * actions read that bitmap through insertToGallery. imageDataType 1 means imageData is a uri
 * string, and any other value is read as a file path. initListeners needs initViews to have run
 * first, because the buttons it wires are created there.
 */
package com.selsatec.android.widget;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.selsatec.android.IntentExtras;
import com.renvovan.rainbowchat.R;

import app.util.AppLog;

import java.io.InputStream;
import java.util.ArrayList;

/**
 * 查看单张本地图片的界面，底部有“转发”和“保存”按钮（“保存”默认隐藏）。
 * <p>
 * intent数据（见IntentExtras.parseExtras）：0 图片数据类型（0路径、1uri），1 图片路径或uri，
 * 4 聊天对方id，5 聊天类型。子类可重写 {@link #saveImage()} 改变“保存”按钮的行为。
 * </p>
 */
public class ImageViewActivity extends ActivityRoot
{
	private static final String TAG = ImageViewActivity.class.getSimpleName();

	/** 读取图片时的最大边长（像素），更大的图片按比例缩小读取 */
	private static final int MAX_IMAGE_SIDE = 1920;

	/** 图片数据类型：0表示路径，1表示uri */
	protected int imageDataType = 0;
	/** 图片路径或uri */
	protected String imageData = null;
	/** 由imageData读取出来的图片，读取失败时为null */
	protected Bitmap imageBitmap = null;
	/** 聊天对方的id */
	protected String toId = null;
	/** 聊天类型 */
	protected String chatType = null;

	protected Button forwardButton = null;
	private Button saveButton = null;
	private LinearLayout saveButtonLayout = null;

	@Override
	protected void initDataFromIntent()
	{
		// Only positions 0, 1, 4 and 5 of the parsed list are read; position 0 must hold an
		// Integer and the others Strings, or the casts throw.
		ArrayList ie = IntentExtras.parseExtras(getIntent());
		this.imageDataType = (Integer) ie.get(0);
		this.imageData = (String) ie.get(1);
		this.toId = (String) ie.get(4);
		this.chatType = (String) ie.get(5);
	}

	@Override
	protected void initViews(Bundle savedInstanceState)
	{
		LinearLayout root = new LinearLayout(this);
		root.setOrientation(LinearLayout.VERTICAL);
		root.setBackgroundColor(Color.BLACK);

		CustomeTitleBar titleBar = new CustomeTitleBar(this, null);
		titleBar.setId(View.generateViewId());
		this.customeTitleBarResId = titleBar.getId();
		root.addView(titleBar, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

		ImageView imageView = new ImageView(this);
		imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
		// Height 0 with weight 1 gives the image all the height left between the title bar and the
		// button row.
		root.addView(imageView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));

		saveButtonLayout = new LinearLayout(this);
		saveButtonLayout.setOrientation(LinearLayout.HORIZONTAL);
		saveButtonLayout.setGravity(Gravity.CENTER);
		forwardButton = new Button(this);
		forwardButton.setText("转发");
		saveButton = new Button(this);
		saveButton.setText("保存");
		// While the save button is GONE, the forward button is the only child in the row and fills
		// it.
		saveButton.setVisibility(View.GONE);
		LinearLayout.LayoutParams btnLp = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f);
		saveButtonLayout.addView(forwardButton, btnLp);
		// The second button gets its own copy of btnLp, so the two buttons split the row evenly
		// once both are visible.
		saveButtonLayout.addView(saveButton, new LinearLayout.LayoutParams(btnLp));
		root.addView(saveButtonLayout, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

		setContentView(root);
		setTitle($$(R.string.chat_sendpic_image_view_title));

		// If decoding fails, imageBitmap stays null and insertToGallery returns null, so saving
		// reports failure and so does forwarding a path image.
		imageBitmap = loadBitmap();
		if(imageBitmap != null)
			imageView.setImageBitmap(imageBitmap);
		else
			Toast.makeText(this, "图片读取失败", Toast.LENGTH_SHORT).show();
	}

	@Override
	protected void initListeners()
	{
		saveButton.setOnClickListener(v -> saveImage());
		forwardButton.setOnClickListener(v -> forwardImage());
	}

	public LinearLayout getSaveButtonLayout()
	{
		return saveButtonLayout;
	}

	public Button getSaveButton()
	{
		return saveButton;
	}

	/**
	 * 点击“保存”：把图片保存到系统相册。
	 */
	protected void saveImage()
	{
		Uri saved = insertToGallery();
		Toast.makeText(this, saved != null ? "图片已保存到相册" : "图片保存失败", Toast.LENGTH_SHORT).show();
	}

	/**
	 * 点击“转发”：通过系统分享把图片发给其它应用。
	 */
	private void forwardImage()
	{
		// A uri image is shared as its own uri. A path image is first written into the gallery to
		// get a content uri, so each forward of a path image adds a new gallery entry; only that
		// branch can produce null.
		Uri uri = (imageDataType == 1 ? Uri.parse(imageData) : insertToGallery());
		if(uri == null)
		{
			Toast.makeText(this, "图片读取失败", Toast.LENGTH_SHORT).show();
			return;
		}
		Intent send = new Intent(Intent.ACTION_SEND);
		send.setType("image/*");
		send.putExtra(Intent.EXTRA_STREAM, uri);
		send.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		startActivity(Intent.createChooser(send, "转发图片"));
	}

	/**
	 * 把图片写入系统相册，返回其uri，失败时返回null。
	 */
	private Uri insertToGallery()
	{
		if(imageBitmap == null)
			return null;
		try
		{
			// insertImage returns null when the insert fails, and that is mapped to a null Uri.
			String url = MediaStore.Images.Media.insertImage(getContentResolver(), imageBitmap
					, "IMG_" + System.currentTimeMillis(), null);
			return url == null ? null : Uri.parse(url);
		}
		catch (Exception e)
		{
			AppLog.logError(TAG, "保存图片失败：" + e.getMessage());
			return null;
		}
	}

	/**
	 * 按imageDataType从路径或uri读取图片，边长超过 {@link #MAX_IMAGE_SIDE} 时按2的倍数缩小读取。
	 */
	private Bitmap loadBitmap()
	{
		if(imageData == null)
			return null;
		try
		{
			BitmapFactory.Options opts = new BitmapFactory.Options();
			// The first pass reads only outWidth and outHeight, without allocating pixels.
			opts.inJustDecodeBounds = true;
			decode(opts);

			int sample = 1;
			// Example: for 4000 x 3000, sample 1 gives 4000 > 1920 and sample 2 gives 2000 > 1920;
			// sample 4 gives 1000 x 750, so the loop stops at 4.
			while(opts.outWidth / sample > MAX_IMAGE_SIDE || opts.outHeight / sample > MAX_IMAGE_SIDE)
				sample *= 2;

			// A fresh Options object clears inJustDecodeBounds, so this pass decodes pixels.
			opts = new BitmapFactory.Options();
			opts.inSampleSize = sample;
			return decode(opts);
		}
		catch (Exception e)
		{
			AppLog.logError(TAG, "读取图片失败：" + imageData + ", " + e.getMessage());
			return null;
		}
	}

	private Bitmap decode(BitmapFactory.Options opts) throws Exception
	{
		if(imageDataType == 1)
		{
			// A new stream is opened for each pass, because the bounds pass has consumed the
			// earlier one.
			try(InputStream in = getContentResolver().openInputStream(Uri.parse(imageData)))
			{
				return BitmapFactory.decodeStream(in, null, opts);
			}
		}
		return BitmapFactory.decodeFile(imageData, opts);
	}
}
