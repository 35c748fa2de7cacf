/*
 * Turns chat message type codes into dense list view type indexes, with separate ranges for
 * incoming and outgoing rows. The constructor reads every field declared in MsgType by reflection
 * and maps each value to its field position, then appends the eight CMsgType codes after them.
 * getItemViewType looks a code up and shifts outgoing ones by the map size, and getViewTypeCount
 * reports twice that size. One shared instance is created lazily by getInstance.
 */
package com.renvovan.rainbowchat.logic.chat_root;

import com.renvovan.rainbowchat.im.dto.MsgType;

import app.util.AppLog;

import java.lang.reflect.Field;
import java.util.HashMap;

/**
 * 列表种类的数量和itemViewType分别自动根据MsgType类内部自动推算，无需手工维护，也绝对不要手工改。
 */
public class ChattingListItemTypeManager
{
 	private final static String TAG = ChattingListItemTypeManager.class.getSimpleName();
 	
 	/**
 	 * Maps message type value to a 0-based index. A duplicate value keeps the index written last
 	 * and is counted once in size().
 	 */
 	private HashMap<Integer, Integer> fildsIndexForValue = new HashMap<>();
 	
 	public ChattingListItemTypeManager() {
 		try {
 			// Field.getInt needs an object. Interface constants are static, so this instance
 			// exists only to be passed in.
 			MsgTypeClass mtc = new MsgTypeClass();
 			Field[] commandFileds = MsgType.class.getDeclaredFields();
 			for(int i = 0; i < commandFileds.length ; i++) { 
 				fildsIndexForValue.put(commandFileds[i].getInt(mtc), i);
 			} 
 			// For example, if MsgType declares 8 fields with values distinct from these codes,
 			// TYPE_APPLET gets 8 and TYPE_SYSTEM_INFO_RED_PAK_GET gets 15, making the map size 16.
 			fildsIndexForValue.put(CMsgType.TYPE_APPLET, commandFileds.length);
 			fildsIndexForValue.put(CMsgType.TYPE_RED_PAK, commandFileds.length+1);
			fildsIndexForValue.put(CMsgType.TYPE_REPLY_MSG, commandFileds.length+2);
			fildsIndexForValue.put(CMsgType.TYPE_AT_MSG, commandFileds.length+3);
			fildsIndexForValue.put(CMsgType.TYPE_MOVIE_MSG, commandFileds.length+4);
			fildsIndexForValue.put(CMsgType.TYPE_IMG_VIDEO_TEXT_MSG, commandFileds.length+5);
			fildsIndexForValue.put(CMsgType.TYPE_SYSTEM_INFO_RED_PAK_JL, commandFileds.length+6);
			fildsIndexForValue.put(CMsgType.TYPE_SYSTEM_INFO_RED_PAK_GET, commandFileds.length+7);
 		} catch (Exception e) {
 			AppLog.logDebug(TAG, "【聊天列表type管理器】【致命错误！】在自动计算聊天列表itemType和itemCount过程中发生错误，请检查您的 com.renvovan.rainbowchat.im.dto.MsgType 接口中定义的常量值！");
 		} 
 	}
 	
 	public class MsgTypeClass implements MsgType {
 		
 	}
 	
 	private static ChattingListItemTypeManager instance = null;
 	
 	public static ChattingListItemTypeManager getInstance() {
 		if(instance == null)
 			instance = new ChattingListItemTypeManager();
 		
 		return instance;
 	}
 	
 	public int getItemViewType(int msgType, boolean fromMe) {
 		int ret = 0;
 		
 		try {
 			if(!fromMe) {
 				// An unknown msgType makes get return null. The unboxing then throws, the catch
 				// logs it, and view type 0 is returned.
 				ret = fildsIndexForValue.get(msgType);
 			} else {
 				// With a map size of 16, TYPE_AT_MSG (index 11) gives 11 when incoming and 27 when
 				// sent by me. So outgoing types fill 16 to 31.
 				ret = fildsIndexForValue.get(msgType) + fildsIndexForValue.size();
 			}
		} catch (Exception e){
		  	AppLog.logDebug(TAG, "【聊天列表type管理器】【致命错误！】getItemViewType()时发生错误，请检查您的 com.renvovan.rainbowchat.im.dto.MsgType 接口中定义的常量值！");
		}
 		
 		return ret;
 	}
 
 	
 	public int getViewTypeCount() {
 		// A size of 16 gives 32, which covers the indexes 0 to 31 produced by getItemViewType.
 		return fildsIndexForValue.size() * 2;
 	}
}
