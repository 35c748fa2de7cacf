/*
 * Renders a list of pinned chat messages using the same item layouts and view holders as the chat
 * screen. Each row's layout is chosen from message type and direction through
 * ChattingListItemTypeManager. System and revoke rows bind only a time and text. Other rows hide
 * the top time, show the sender name for incoming messages, hand content binding to
 * AbstractChattingListAdapterExt and load the avatar. Outgoing rows also show a read mark driven
 * by a per-friend timestamp preference. createListData gives the base adapter its data, and
 * removeItem edits the base adapter's list in place.
 */
package com.renvovan.rainbowchat.logic.chat_root;

import app.AppContext;

import android.app.Activity;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import app.alarm.AlarmManager;
import app.alarm.AvatarLoader;
import app.avatar.AvatarCache;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.selsatec.android.widget.WidgetUtils;
import com.selsatec.android.widget.BaseListAdapter;
import com.selsatec.android.widget.AsyncBitmapLoader;
import com.renvovan.rainbowchat.MyApplication;
import com.renvovan.rainbowchat.R;
import com.renvovan.rainbowchat.bean.RosterElementEntity2;
import com.renvovan.rainbowchat.http.logic.dto.RosterElementEntity;
import com.renvovan.rainbowchat.im.dto.MsgType;
import com.renvovan.rainbowchat.im.dto.RevokedMeta;
import com.renvovan.rainbowchat.logic.chat_root.model.Message;
import com.renvovan.rainbowchat.logic.chat_root.model.MessageExt;
import com.renvovan.rainbowchat.logic.chat_root.sendimg.SendImageHelper;

import app.util.AppHelper;
import app.util.AppLog;
import app.util.PreferenceStore;

import java.util.ArrayList;
import java.util.List;

import com.bumptech.glide.load.MultiTransformation;

import text.StringUtils;

/**
 * 顶部消息列表的adapter.
 */
public class TopListAdapter extends BaseListAdapter<Message> {
    private static final String TAG = TopListAdapter.class.getSimpleName();

    /**
     * 该adapter对应的界面上的列表对象.
     */
    protected ListView theListView = null;
    protected boolean isCanQueryPersonInfo = false;
    /**
     * 聊天对象的uid（用于查询已读状态）。
     */
    protected String friendUID = null;
    /**
     * 异步队列图片更新核心类.
     */
    protected AsyncBitmapLoader asyncLoader = null;
    private boolean needDump;
    /**
     * Holds the very list object passed to the constructor, not a copy. getItemViewType and
     * getView index it directly, and createListData hands it to the base adapter.
     */
    private ArrayList<Message> topMsgList = new ArrayList<>();

    /**
     * 构造方法.
     */
    public TopListAdapter(Activity forActivity, ListView pOwnerListView, String pFriendUID, boolean pNeedDBForList, ArrayList<Message> topMsgList) {
        super(forActivity, -1);

        this.topMsgList = topMsgList;

        this.theListView = pOwnerListView;
        this.friendUID = pFriendUID;
        this.needDump = pNeedDBForList;
        // Image loader rooted at the directory where sent pictures are saved; it is passed on for
        // image content binding.
        this.asyncLoader = new AsyncBitmapLoader(SendImageHelper.getSendPicSavedDirHasSlash(forActivity));


    }

    /**
     * Logs and returns null if AppContext throws, so a missing login never escapes as an
     * exception.
     */
    private RosterElementEntity2 getLoginUserEntity() {
        // 当前登陆的用户信息

        try {
            return AppContext.getInstance().getLocalUserInfo();
        } catch (Exception e) {
            AppLog.logError(TAG, e.getMessage());
            return null;
        }
    }

    @Override
    public int getItemViewType(int position) {
        // The type comes from message type plus direction, so an incoming and an outgoing message
        // of the same type get different layouts. The value must stay below getViewTypeCount so
        // that ListView recycling hands back a matching convertView.
        Message m = topMsgList.get(position);

        int ITEMTYPE = ChattingListItemTypeManager.getInstance().getItemViewType(m.getMsgType(), m.isOutgoing());
        return ITEMTYPE;
    }

    @Override
    public View getView(int position, View convertViewFromParam, ViewGroup parent) {

        View convertView = convertViewFromParam;
        Message entity = topMsgList.get(position);
        int ch = entity.getMsgType();
        boolean isOutgoingMsg = entity.isOutgoing();

        ChattingListViewHolder holder;

        // A fresh row is inflated only when ListView has nothing to recycle. Recycled rows reuse
        // the holder stored in the tag, which matches ch because recycling is keyed on the same
        // type and direction. If inflation yields null, null is returned to ListView.
        if (convertView == null) {
            convertView = AbstractChattingListAdapterExt.inflateChattingListItemView(layoutInflater, ch, isOutgoingMsg, entity);
            if (convertView == null) {
                // 此情况通常是开发者没有正确处理好自定义item对应的ui的inflate方法
                return null;
            }

            // System and revoke rows have only a time view and a content view, so their holders
            // fill just those two fields and every other field stays null.
            if (ch == MsgType.TYPE_SYSTEM_INFO) {
                holder = new ChattingListViewHolder();
                holder.mvSendTime_v2020 = convertView.findViewById(R.id.mv_sendtime2020);
                holder.mvContent = convertView.findViewById(R.id.mv_chatcontent);
            } else if (ch == MsgType.TYPE_REVOKE) { // 撤回消息
                holder = new ChattingListViewHolder();
                holder.mvSendTime_v2020 = convertView.findViewById(R.id.mv_sendtime2020);
                holder.mvContent = convertView.findViewById(R.id.mv_chatcontent);
            } else {
                holder = new ChattingListViewHolder();
                // msgType holds the message type ch here, not a direction flag.
                holder.msgType = ch;

                holder.mvSendTime_v2020 = (TextView) convertView.findViewById(R.id.mv_sendtime2020);
                holder.mvContentMainLayout = (ViewGroup) convertView.findViewById(R.id.mv_chatcontent_main_layout);
                holder.mvContent = convertView.findViewById(R.id.mv_chatcontent);
                // 未送达的叹号提示，这里不需要
                holder.mvChatSendFaild = convertView.findViewById(R.id.mv_chat_send_faild);
                holder.mvChatSendIsReadState = convertView.findViewById(R.id.mv_chat_send_is_read_state);
                holder.mvUserHead = (ImageView) convertView.findViewById(R.id.mv_userhead);
                holder.mvUserName = (TextView) convertView.findViewById(R.id.mv_username);

                holder.llItem = (LinearLayout) convertView.findViewById(R.id.ll_item);

                // Views absent from a given layout come back null from findViewById, hence the
                // null check before hiding the failure mark.
                if (holder.mvChatSendFaild != null)
                    holder.mvChatSendFaild.setVisibility(View.GONE);// 目前用不到

                holder.evSendstatusSencondaryLayout = convertView.findViewById(R.id.ev_sendstatus_sencondary_ll);
                holder.evSendstatusSencondaryHintView = (TextView) convertView.findViewById(R.id.ev_sendstatus_sencondary_viewHint);

                // 语音消息的播放状态显示控件
                holder.evContent_playStatus = convertView.findViewById(R.id.ev_chatcontent_playStatus_for_voice);

                // 收到礼物在界面上显示的礼物
                holder.evGiftRotateEfectView = convertView.findViewById(R.id.ev_chatcontent_gift_rotate_efectView);
                // 收到礼物在界面上显示的对话
                holder.evDialogueForGiftView = convertView.findViewById(R.id.ev_chatcontent_dialogue_4getgift);
                // 送出礼物时在界面上显示的价格
                holder.evPriceForSendView = convertView.findViewById(R.id.ev_chatcontent_price_4sendgift);
                // 文件消息的文件缩略图显示控件
                holder.ev_chatcontent_fileicon_forFile = convertView.findViewById(R.id.ev_chatcontent_fileicon_forFile);
                // 文件消息的文件大小显示控件
                holder.ev_chatcontent_filesize_forFile = convertView.findViewById(R.id.ev_chatcontent_filesize_forFile);

                // 短小视频消息的视频预览图显示控件
                holder.ev_chatcontent_previewimg_forShorVideo = convertView.findViewById(R.id.ev_chatcontent_previewimg_forShortVideo);

                // 小程序消息的图标显示控件
                holder.ev_chatcontent_headicon_forApplet = convertView.findViewById(R.id.ev_chatcontent_headicon_forApplet);
                // 小程序消息的主名称显示控件
                holder.ev_chatcontent_tag_forApplet = convertView.findViewById(R.id.mv_applet_tag);

                // 红包
                holder.ev_ll_red_pak_bg = convertView.findViewById(R.id.ll_red_pak_bg);
                holder.ev_red_pak_state = convertView.findViewById(R.id.ev_red_pak_state);
                holder.ev_chatcontent_desc_red_pak_state = convertView.findViewById(R.id.ev_chatcontent_desc_red_pak_state);
                holder.tv_reg_pak_money = convertView.findViewById(R.id.tv_reg_pak_money);
                holder.tv_group_red_pak_pool = convertView.findViewById(R.id.red_pak_pool_tv);

                //引用
                holder.ivReplySrcImg = convertView.findViewById(R.id.iv_reply_img);
                holder.tvReplySrcName = convertView.findViewById(R.id.tv_replay_name);
                holder.tvReplySrcContent = convertView.findViewById(R.id.tv_replay_src_content);
                holder.tvReplyContent = convertView.findViewById(R.id.tv_reply_content);

                // 地址消息的地图快照显示控件
                holder.ev_chatcontent_previewimg_forLocation = convertView.findViewById(R.id.ev_chatcontent_previewimg_forLocation);
                // 地址消息的地址信息显示控件
                holder.ev_chatcontent_desc_forLocation = convertView.findViewById(R.id.ev_chatcontent_desc_forLocation);
            }

            convertView.setTag(holder);
        } else {
            holder = (ChattingListViewHolder) convertView.getTag();
        }

        // Binding runs on every call, for fresh and recycled rows alike, and follows the same
        // three holder shapes built above.
        if (ch == MsgType.TYPE_SYSTEM_INFO) {
            holder.mvSendTime_v2020.setText(entity.getDateHuman());
            holder.mvSendTime_v2020.setVisibility(entity.isShowTopTime() ? View.VISIBLE : View.GONE);
            ((TextView) holder.mvContent).setText(entity.getText());
        } else if (ch == MsgType.TYPE_REVOKE) {
            // Revoke rows parse the message text as RevokedMeta JSON and show the preview
            // MessageExt builds from it.
            holder.mvSendTime_v2020.setText(entity.getDateHuman());
            holder.mvSendTime_v2020.setVisibility(entity.isShowTopTime() ? View.VISIBLE : View.GONE);
            ((TextView) holder.mvContent).setText(MessageExt.getMessageContentPreviewForRevoked(context, RevokedMeta.fromJSON(entity.getText())));
        } else {
            holder.mvSendTime_v2020.setVisibility(View.GONE); //不需要顶部发布时间

            // 既然都不显示，布局上继续占空间干嘛
            if (entity.isOutgoing()) {
                holder.mvUserName.setVisibility(View.GONE);
            } else {
                // An incoming row shows the name only when isShowNickName allows it and
                // StringUtils finds the display name non-empty. It is shown as name, " - ", then
                // date, for example "Sender - 10:30".
                if (isShowNickName() && !StringUtils.isEmpty(entity.getSenderDisplayName(), true)) {
                    holder.mvUserName.setVisibility(View.VISIBLE);
                    holder.mvUserName.setText(entity.getSenderDisplayName() + " - " + entity.getDateHuman());
                } else {
                    holder.mvUserName.setVisibility(View.GONE);
                }
            }


            // 更新语音消息的播放按钮状态
            setupPlayStatusForVoiceView(entity, holder.evContent_playStatus);


            // 将消息数据对象更新到主聊天内容区
            AbstractChattingListAdapterExt.setChatMessageItemContentValue(context, this, holder, entity.getText(), entity.getMsgType(), asyncLoader, entity.isOutgoing(), position, null, null, null);
            // 更新用户头像、昵称等信息到界面上
            setupHeadIconForGetView(entity, holder.mvUserHead);


            // isOutgoingMsg is isOutgoing(), so the read mark is set only for outgoing messages.
            if (isOutgoingMsg) {

                // The preference stores a timestamp string per chat partner, and the read mark
                // shows when that time is at or after the message date. Example: a stored "1000"
                // with message date 900 shows the mark, while 1100 hides it. An empty or absent
                // value hides it.
                String readTimePref = PreferenceStore.getStringPref(context, "set_has_read_msg_" + friendUID, "");
                if (!TextUtils.isEmpty(readTimePref)) {
                    long readTime = Long.parseLong(readTimePref);
                    long msgDate = entity.getDate();

                    if (readTime >= msgDate) {
                        holder.mvChatSendIsReadState.setVisibility(View.VISIBLE);
                    } else {
                        holder.mvChatSendIsReadState.setVisibility(View.GONE);
                    }
                } else {
                    holder.mvChatSendIsReadState.setVisibility(View.GONE);
                }
            }

        }


        return convertView;
    }

    @Override
    public int getViewTypeCount() {
        // Comes from the same manager as getItemViewType, so every returned type fits within this
        // count.
        return ChattingListItemTypeManager.getInstance().getViewTypeCount();
    }

    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
    }

    /**
     * Subclasses can override this to suppress sender names on incoming rows; here it is always
     * true.
     */
    protected boolean isShowNickName() {
        return true;
    }

    /**
     * 更新用户头像、昵称等信息到界面上.
     */
    protected void setupHeadIconForGetView(final Message entity, ImageView userHead) {
        // Picks the avatar file name and display name from one of three sources. Outgoing messages
        // use the local user, known senders use the friends list, and strangers use the guest-chat
        // alarm entry, which also turns on isAllowLoadFriendAvatar. Rows without an avatar view
        // are skipped.
        if (userHead == null) return;


        String friendUIDInItem = entity.getSenderId();
        String chatName = null;
        String userAvatarFileName;
        boolean isAllowLoadFriendAvatar = false;
        if (entity.isOutgoing()) {
            chatName = null;
            // A null local user leaves both the avatar file name and the name null, so the
            // cached-bitmap path below is used.
            RosterElementEntity p = AppContext.getInstance().getLocalUserInfo();
            if (p != null) {
                userAvatarFileName = p.getUserAvatarFileName();
                chatName = p.getNickname();
            } else {
                userAvatarFileName = null;
            }
        }
        else {
            RosterElementEntity p = AppContext.getInstance().getFriendsListProvider().getByUid(friendUIDInItem);
            if (p != null) {
                // 在好友列表中，使用好友列表中的昵称
                userAvatarFileName = p.getUserAvatarFileName();
                chatName = p.getNickname();
            } else {
                // 陌生人：使用消息中的发送者昵称
                chatName = entity.getSenderDisplayName();
                AppLog.logVerbose("ChatGGROUP", "陌生人用户头像：" + entity.getUserAvatarFileName());
                // A stranger's avatar file name comes from their guest-chat alarm. With no alarm
                // it is null and the fallback paths below are used.
                alarm.AlarmItem tempChatAlarm = AppContext.getChatAppManager().getDataStore().getAlarm(AlarmManager.ALARM_TYPE_GUEST_CHAT, friendUIDInItem);
                userAvatarFileName = tempChatAlarm != null ? tempChatAlarm.getAvatarFileName() : null;
                AppLog.logVerbose("ChatGGROUP", "陌生人用户头像2：" + userAvatarFileName);

                isAllowLoadFriendAvatar = true;
            }
        }

        // 加载头像
        if (!TextUtils.isEmpty(userAvatarFileName)) {
            // A non-empty file name is resolved to a URL through AvatarCache and loaded with
            // radius 20 and the round default avatar. Otherwise an in-memory bitmap keyed by
            // sender uid is tried, and failing that AppHelper.loadAvatarCached loads by uid and
            // name.
            String userAvatarFileURL = AvatarCache.getUserAvatarUrl(userAvatarFileName);
            AvatarLoader.loadAvatarWithoutName(Glide.with(getContext()), friendUIDInItem, userAvatarFileURL, userHead, 20, R.drawable.default_avatar_yuan, isAllowLoadFriendAvatar, false, chatName);
        } else {
            Bitmap userAvatarBitmap = MyApplication.getCachedBitmap(friendUIDInItem);
            if (userAvatarBitmap != null) {
                userHead.setTag(userAvatarBitmap);
                userHead.setImageBitmap(userAvatarBitmap);


                // 20 dp is converted to pixels for the corner radius. The cached bitmap is
                // center-cropped and then rounded before Glide replaces the raw bitmap set just
                // above.
                RequestOptions options = new RequestOptions().transform(new MultiTransformation<>(new CenterCrop(), new RoundedCorners(WidgetUtils.dip2px(AppContext.getContext(), 20f))));
                Glide.with(AppContext.getContext())
                        .asBitmap()
                        .load(userAvatarBitmap).apply(options).into(userHead);
            } else {
                AppHelper.loadAvatarCached(friendUIDInItem, chatName, userHead, 20, R.drawable.default_avatar_yuan);
            }
        }
    }

    /**
     * 为语音消息设置默认的播放状态图标.
     *
     * @param ev_content_iv_forVoice
     *            语音消息界面上用来显示播放状态的view
     */
    protected void setupPlayStatusForVoiceView(Message chm, ImageView ev_content_iv_forVoice) {
        // Only voice messages touch the view, choosing the right-side icon for outgoing and the
        // left-side icon for incoming. For other types the view may be null and is not
        // dereferenced.
        boolean isMine = chm.isOutgoing();

        if (chm.getMsgType() == MsgType.TYPE_VOICE) {
            ev_content_iv_forVoice.setImageResource(isMine ? R.drawable.chatting_voice_normal_r : R.drawable.chatting_voice_normal_l);
        }
    }

    @Override
    protected ArrayList<Message> createListData() {
        // Replaces a null list with an empty one, so the base adapter always gets a non-null list;
        // the new list also becomes topMsgList.
        if (topMsgList == null) {
            topMsgList = new ArrayList<>();
        }
        return topMsgList;
    }

    /** 指定索引是否在列表数据的有效范围内 */
    public boolean checkIndexValid(int index) {
        // Example: with 3 items, indexes 0 to 2 are valid while -1 and 3 are not. A null data list
        // makes every index invalid.
        List<Message> data = getListData();
        return data != null && index >= 0 && index < data.size();
    }

    /** 移除指定位置的置顶消息并刷新列表（位置无效时不做处理） */
    public void removeItem(int position) {
        // Invalid positions return without touching the data or refreshing. A valid one is removed
        // from the base adapter's list, and then the view is told to redraw.
        if (!checkIndexValid(position))
            return;
        getListData().remove(position);
        notifyDataSetChanged();
    }
}
