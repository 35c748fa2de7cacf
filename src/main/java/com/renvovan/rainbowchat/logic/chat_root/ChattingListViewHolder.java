/*
 * Gathers the view references and click listeners of one chat message row into one object with no
 * behaviour. Every field is public and mutable, and every reference field starts out null. Fields
 * are grouped by kind: common bubble parts, reply preview, send state and progress, gift, contact
 * card, red packet, location, file, short video and applet.
 */
package com.renvovan.rainbowchat.logic.chat_root;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.renvovan.progress.CustomProgressBar;
import com.renvovan.rainbowchat.widgt.CustomFlowLayout;

public class ChattingListViewHolder {
    /**
     * Starts at 0 until a message type is stored.
     */
    public int msgType = 0;// 消息类型
    public ImageView mvChatSendFaild = null;// 发送状态的gif
    public TextView  mvChatSendIsReadState = null;// 是否已读
    public View mvContent = null;// 消息内容父布局
    public View mvContent1 = null;// 消息内容父布局
    public View mvContent2 = null;// 消息内容父布局
    public View mvContent3 = null;// 消息内容父布局

    public ImageView mvUserHead = null;// 用户头像
    public TextView mvUserName = null;// 用户昵称
    public TextView mvSendTime_v2020 = null;// 发送时间1
    /**
     * The three listeners stay null until assigned, so any caller must check them before use.
     */
    public View.OnClickListener contentOnClickListener = null;// 内容的点点击事件监听
    public View.OnClickListener  headIconOnClickListener = null;// 头像的点击事件监听
    public View.OnClickListener sendFialedOnClickListener = null;// 重发信息点击事件监听
    public LinearLayout llItem ;
    public CustomFlowLayout customFlowLayout;
    /**
     * Reply preview parts: the quoted sender, the quoted text or image and its container, plus the
     * reply text itself.
     */
    public TextView tvReplySrcName;
    public TextView tvReplySrcContent;
    public ImageView ivReplySrcImg;
    public TextView tvReplyContent;
    public LinearLayout llReplySrc;
    /**
     * Reference for showing progress as text; imageProgressBar below is the bar-style counterpart.
     */
    public TextView tvProgress;
    public View textTimeSmall1 = null;
    public View textTimeSmall2 = null;
    public View textTimeSmall3 = null;
    public View textTimeSmall4 = null;

    // ******************************************************************************************************************

    /** "发图片|说话"消息的时候发送状态的显示view */
    public View evSendstatusSencondaryLayout = null;
    /** "发图片|说话"消息的时候发送状态的提示文字显示view */
    public TextView evSendstatusSencondaryHintView = null;
    /**
     * 实时语音面板所在layout中那个图片播放效果动画显示控件(loading)
     */
    public ImageView evContent_playStatus = null;

    /**
     * 实时语音面板所在layout中那个圆形进度条表现控件
     */
    public ProgressBar evProgressBar = null;

    public CustomProgressBar imageProgressBar;

    public ImageView evGiftRotateEfectView;
    public TextView evDialogueForGiftView;
    public TextView evPriceForSendView;

    public TextView ev_chatcontent_desc_forContact;
    public ImageView ev_chatcontent_headicon_forContact;
    // -------------
    public ImageView ev_red_pak_state;
    public TextView ev_chatcontent_desc_red_pak_state;
    public LinearLayout ev_ll_red_pak_bg;
    public TextView tv_group_red_pak_pool;
    public TextView tv_reg_pak_money;

    // -------------
    public TextView ev_chatcontent_desc_forLocation;
    public ImageView ev_chatcontent_previewimg_forLocation;
    /** 消息类型:"文件"的文件大小控件引用对象(出现在消息气泡中) */
    public TextView ev_chatcontent_filesize_forFile;
    public ImageView ev_chatcontent_previewimg_forShorVideo;
    public ImageView ev_chatcontent_fileicon_forFile;
    public TextView ev_chatcontent_tag_forApplet;
    public ImageView ev_chatcontent_headicon_forApplet;
    /**
     * Declares two ViewGroup references, the main content layout and the head-icon layout, in one
     * statement.
     */
    public ViewGroup mvContentMainLayout, mvUserheadLayout;


}
