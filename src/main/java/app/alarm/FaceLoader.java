/*
 * Loads the emoji face list once, in the constructor. The JSON text of the asset
 * face/face_data.json is parsed by Gson into FaceEntity objects, and each one gets a
 * BitmapDrawable decoded from the asset folder face/emoji/ by its file name. getFaces then returns
 * the list filled at construction, which nothing here reloads.
 */
package app.alarm;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;

import com.selsatec.android.widget.WidgetUtils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.renvovan.rainbowchat.logic.chat_root.model.FaceEntity;

import logging.Logger2;

import java.util.ArrayList;

/**
 * 表情数据读取工具类.
 */
public class FaceLoader
{
	private final static String TAG = "e";
	
	/** 所有表情 */
	private ArrayList<FaceEntity> faces;
	
	private Context context;
	
	public FaceLoader(Context context)
	{
		this.faces = new ArrayList<FaceEntity>();
		this.context = context;
		this.loadFaces();
	}
	
	/**
	 * 一次性加载所有表情数据.
	 */
	private void loadFaces()
	{
		ArrayList<FaceEntity> facess1 = this.parseFaces(WidgetUtils.readAssetsText(this.context, "face/face_data.json"));

		this.faces.addAll(facess1);
		
		Logger2.info(TAG, "表情数据加载完成了");
	}
	
	private void loadFaceImage(FaceEntity f, String imageFullUrl, int w, int h)
	{
		Bitmap faceBitmap = WidgetUtils.loadAssetsBitmap(this.context, imageFullUrl.replace("file:///android_asset/", ""), w, h);
		// A null bitmap or a failed Drawable conversion is only logged, and the entry stays in the
		// list without an image.
		if(faceBitmap != null)
		{
			try
			{
				f.setImage(new BitmapDrawable(this.context.getResources(), faceBitmap));
			}
			catch (Exception e)
			{
				Logger2.error(TAG, "加载表情图片，将Bitmap对象转化为Drawable对象时出错了:"+e.toString());
			}
		}
		else
		{
			Logger2.error(TAG, "读取表情bitmap时为null");
		}
	}
	
	private ArrayList<FaceEntity> parseFaces(String facesJsonStr)
	{
		ArrayList<FaceEntity> faces = new ArrayList<FaceEntity>();
		
		try
		{
			// The TypeToken subclass carries the generic ArrayList<FaceEntity> type, which a plain
			// class literal cannot express.
			faces = new Gson().fromJson(facesJsonStr, new TypeToken<ArrayList<FaceEntity>>(){}.getType());
			
			// Each image is decoded right after parsing, so face bitmaps are already loaded when
			// the constructor returns.
			for(FaceEntity f : faces)
				this.loadFaceImage(f, "file:///android_asset/face/emoji/"+f.getFileName(), 0, 0);
		}
		catch (Exception e)
		{
			Logger2.error(TAG, "解析表情数据字符串为数组时出错了:"+e);
		}
		
		return faces;
	}
	
	/**
	 * 返回表情数据列表.
	 */
	public ArrayList<FaceEntity> getFaces()
	{
		return this.faces;
	}
}
