/*
 * Chooses and fills the row layouts of a chat message list. The adapter first inflates a left or
 * right layout for each message type, then calls setChatMessageItemContentValue to parse the
 * message body (plain text or JSON metadata) and bind it to the views held by a
 * ChattingListViewHolder. Separate helpers show a message's secondary send state (upload progress)
 * and load thumbnails and avatars through Glide, AvatarLoader or an AsyncBitmapLoader. The friend
 * UID and group id of the row bound most recently are kept in static fields, and toVideoPlay reads
 * them later, so the two calls share state.
 */
package com.renvovan.rainbowchat.logic.chat_root;

import app.AppContext;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.selsatec.android.IntentExtras;
import com.selsatec.android.RegionUtils;
import com.selsatec.android.widget.AsyncBitmapLoader;
import com.selsatec.android.widget.WidgetUtils;
import com.google.common.base.Strings;
import com.renvovan.rainbowchat.R;
import com.renvovan.rainbowchat.bean.GroupMemberEntity2;
import com.renvovan.rainbowchat.bean.Message2;
import com.renvovan.rainbowchat.global.RedPakLog;
import com.renvovan.rainbowchat.global.RedPakLogCache;
import com.renvovan.rainbowchat.global.RedPakLogItem;
import com.renvovan.rainbowchat.http.logic.dto.TimeToolKit;
import com.renvovan.rainbowchat.im.dto.MsgType;
import com.renvovan.rainbowchat.kt.ImageChatManager;
import com.renvovan.rainbowchat.logic.chat_root.face.EmojiUtil;
import com.renvovan.rainbowchat.logic.chat_root.model.ATMeta;
import com.renvovan.rainbowchat.logic.chat_root.model.AppletMeta;
import com.renvovan.rainbowchat.logic.chat_root.model.CMessage;
import com.renvovan.rainbowchat.logic.chat_root.model.ContactMeta;
import com.renvovan.rainbowchat.logic.chat_root.model.FileMeta;
import com.renvovan.rainbowchat.logic.chat_root.model.Message;
import com.renvovan.rainbowchat.logic.chat_root.model.MultiTypeMeta;
import com.renvovan.rainbowchat.logic.chat_root.model.RedPakMeta;
import com.renvovan.rainbowchat.logic.chat_root.model.ReplyMeta;
import com.renvovan.rainbowchat.logic.chat_root.sendfile.SendFileHelper;
import com.renvovan.rainbowchat.logic.chat_root.sendimg.SendImageHelper;
import com.renvovan.rainbowchat.logic.chat_root.sendshortvideo.ReceivedShortVideoHelper;
import com.renvovan.rainbowchat.logic.chat_root.sendvoice.SendVoiceHelper;
import com.renvovan.rainbowchat.utils.Tags;
import com.renvovan.rainbowchat.widgt.TagItemLayout;

import app.util.AppLog;
import app.util.AppletLinkifier;
import app.util.AppHelper;
import app.util.ClickLinkMovement;
import app.util.PreferenceStore;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Observer;

import ui.ImageLoader;

import text.StringUtils;

import app.alarm.AvatarLoader;

/**
 * Holds only static helpers and no instance state apart from the two static ids below.
 */
public class AbstractChattingListAdapterExt {

    /**
     * Log tag used when inflating a layout fails.
     */
    private static final String TAG = AbstractChattingListAdapterExt.class.getSimpleName();

    /**
     * Maps a view type to a layout resource. System rows (system info, red packet notices,
     * revoked) use one layout whatever the direction. Message rows pick the right-hand layout when
     * entityIsSend is true and the left-hand one otherwise. Text and @-mention messages share the
     * plain bubble layout, and short video shares its layout with the movie type. Any type not
     * listed falls back to the plain text bubble. The entity argument is not read here.
     */
    public static View inflateChattingListItemView(LayoutInflater inflater, int viewType, boolean entityIsSend, Message entity) {

        View v = null;
        // Inflation errors are logged and swallowed, so the caller gets null back and must handle
        // a missing view.
        try {
            switch (viewType){
                //  system item===================start
                case MsgType.TYPE_SYSTEM_INFO:
                    // Inflating with a null parent means the root layout parameters from the XML
                    // are not applied until the list attaches the view.
                    v = inflater.inflate(R.layout.chatting_list_item_systeminfo, null);
                    break;
                case CMsgType.TYPE_SYSTEM_INFO_RED_PAK_GET:
                    v = inflater.inflate(R.layout.chatting_list_item_systeminfo_red_pak_get, null);
                    break;
                case CMsgType.TYPE_SYSTEM_INFO_RED_PAK_JL:
                    v = inflater.inflate(R.layout.chatting_list_item_systeminfo_red_pak_jl, null);
                    break;
                case MsgType.TYPE_REVOKE:
                    v = inflater.inflate(R.layout.chatting_list_item_revoked, null);
                    break;
                //  system item===================end

                //  message item===================start
                case MsgType.TYPE_TEXT:
                case CMsgType.TYPE_AT_MSG:
                    v = inflater.inflate(entityIsSend ? R.layout.chatting_list_item_right : R.layout.chatting_list_item_left, null);
                    break;
                case MsgType.TYPE_LOCATION:
                    v = inflater.inflate(entityIsSend ? R.layout.chatting_list_item_right_location : R.layout.chatting_list_item_left_location, null);
                    break;
                case MsgType.TYPE_IMAGE:
                    v = inflater.inflate(entityIsSend ? R.layout.chatting_list_item_right_image : R.layout.chatting_list_item_left_image, null);
                    break;

                case MsgType.TYPE_SHORTVIDEO:
                case CMsgType.TYPE_MOVIE_MSG:
                    v = inflater.inflate(entityIsSend ? R.layout.chatting_list_item_right_shortvideo : R.layout.chatting_list_item_left_shortvideo, null);
                    break;

                case MsgType.TYPE_VOICE:
                    v = inflater.inflate(entityIsSend ? R.layout.chatting_list_item_right_voice : R.layout.chatting_list_item_left_voice, null);
                    break;
                case MsgType.TYPE_GIFT_SEND:
                    v = inflater.inflate(entityIsSend ? R.layout.chatting_list_item_right_gift4send : R.layout.chatting_list_item_left_gift4send, null);
                    break;
                case MsgType.TYPE_GIFT_GET:
                    v = inflater.inflate(entityIsSend ? R.layout.chatting_list_item_right_gift4get : R.layout.chatting_list_item_left_gift4get, null);
                    break;
                case MsgType.TYPE_FILE:
                    v = inflater.inflate(entityIsSend ? R.layout.chatting_list_item_right_file : R.layout.chatting_list_item_left_file, null);
                    break;
                case MsgType.TYPE_CONTACT:
                    v = inflater.inflate(entityIsSend ? R.layout.chatting_list_item_right_contact : R.layout.chatting_list_item_left_contact, null);
                    break;
                case CMsgType.TYPE_APPLET:
                    v = inflater.inflate(entityIsSend ? R.layout.chatting_list_item_right_applet : R.layout.chatting_list_item_left_applet, null);
                    break;
                case CMsgType.TYPE_RED_PAK:
                    v = inflater.inflate(entityIsSend ? R.layout.chatting_list_item_right_red_pak : R.layout.chatting_list_item_left_red_pak, null);
                    break;
                case CMsgType.TYPE_REPLY_MSG:
                    v = inflater.inflate(entityIsSend ? R.layout.chatting_list_item_right_reply_msg : R.layout.chatting_list_item_left_reply_msg, null);
                    break;
                case CMsgType.TYPE_IMG_VIDEO_TEXT_MSG:
                    v = inflater.inflate(entityIsSend ? R.layout.chatting_list_item_multi_graphic_text_right : R.layout.chatting_list_item_multi_graphic_text_left, null);
                    break;
                //  message item===================end
                default:
                    // An unknown type still gets a usable bubble, so a new message type shows as
                    // text until it has its own layout.
                    v = inflater.inflate(entityIsSend ? R.layout.chatting_list_item_right : R.layout.chatting_list_item_left, null);
                    break;
            }
        } catch (Exception e) {
            AppLog.logError(TAG, e.getMessage());
            e.printStackTrace();
        }
        return v;
    }

    /**
     * Splits the list into consecutive groups of at most size items and keeps their order. For
     * example, 7 items with size 3 give groups of 3, 3 and 1, and an empty list gives an empty
     * result. Each group is a new list and not a view of the input. The method expects a positive
     * size.
     */
    private static List<List<MultiTypeMeta.MIVTFileItem>> chunkSize(List<MultiTypeMeta.MIVTFileItem> list, final int size) {
        List<List<MultiTypeMeta.MIVTFileItem>> listArray = new ArrayList<>();
        for (int i = 0; i < list.size(); i += size) {
            List<MultiTypeMeta.MIVTFileItem> subList = new ArrayList<>();
            for (int j = i; j < i + size && j < list.size(); j++)
                subList.add(list.get(j));
            listArray.add(subList);
        }
        return listArray;
    }

    // Secondary send status: 0 none, 1 pending, 2 processing, 3 done, 4 failed.
    static void processBigFileMessageOfSentForGetView(Message chattingContent, ChattingListViewHolder viewHolder) {
        // Shows the big-file upload bar from the message's secondary send state. The stored
        // progress is reset to 0 on none and on done, so a later rebind of this row starts from
        // zero.
        switch (chattingContent.getSendStatusSecondary()) {
            case Message.SendStatusSecondary.none:
                viewHolder.evSendstatusSencondaryLayout.setVisibility(View.GONE);
                chattingContent.setSendStatusSecondaryProgress(0);
                break;
            case Message.SendStatusSecondary.pending:
                viewHolder.evSendstatusSencondaryLayout.setVisibility(View.VISIBLE);
                break;
            case Message.SendStatusSecondary.processing:
                viewHolder.evSendstatusSencondaryLayout.setVisibility(View.VISIBLE);
                viewHolder.evProgressBar.setProgress(chattingContent.getSendStatusSecondaryProgress());
                break;
            case Message.SendStatusSecondary.processOk:
                // The bar is set to the final progress before it is hidden, so the last value
                // reported is what the bar holds if it is shown again.
                viewHolder.evProgressBar.setProgress(chattingContent.getSendStatusSecondaryProgress());
                viewHolder.evSendstatusSencondaryLayout.setVisibility(View.GONE);
                chattingContent.setSendStatusSecondaryProgress(0);
                break;
            // A failed upload only hides the layout. It then falls through to default, which does
            // nothing more.
            case Message.SendStatusSecondary.processFaild:
                viewHolder.evSendstatusSencondaryLayout.setVisibility(View.GONE);
            default:
                break;
        }
    }

    /**
     * Binds the upload state of a sent image or voice message. When the message is still pending,
     * binding also starts the upload. The callback moves the entity through processing, then ok or
     * failed, and updates the same two views. On success it reports the file name and protocol
     * fingerprint to the observer. States not listed in the switch leave the views as they were.
     */
    static void processImageOrVoiceMessageOfSentForGetView(final Context ctx, final Message entity, View evSendstatusSencondaryLayout, TextView evSendstatusSencondaryHintView, final Observer observerForImageAndVoiceUploadProcessOK, int contentType) {
        switch (entity.getSendStatusSecondary()) {
            case Message.SendStatusSecondary.none:
            case Message.SendStatusSecondary.processOk:
                setVisibleForImageAndVoiceMessageSecondaryProgress(evSendstatusSencondaryLayout, evSendstatusSencondaryHintView, false);
                break;
            case Message.SendStatusSecondary.pending:
                // Pending shows the pending hint first. The processing callback then swaps it for
                // the sending hint.
                setVisibleForImageMessageSecondaryProgress(evSendstatusSencondaryLayout, evSendstatusSencondaryHintView, true, ctx.getString(R.string.chat_sendpic_send_status_sencondary_hint_pending));

                // The upload is started only when the message text, which holds the local file
                // name, is present. With null text the row shows pending but no upload starts.
                if (entity.getText() != null) {
                    final String imageOrVoiceFileName = entity.getText();
                    final String fingerPring = entity.getFingerPrintOfProtocal();

                    // The callback captures the entity and views of this bind and writes the new
                    // state straight into the entity, so later rebinds see processing, ok or
                    // failed.
                    final Message.SendStatusSecondaryResult callback = new Message.SendStatusSecondaryResult() {
                        @Override
                        public void processing() {
                            entity.setSendStatusSecondary(Message.SendStatusSecondary.processing);

                            setVisibleForImageMessageSecondaryProgress(evSendstatusSencondaryLayout, evSendstatusSencondaryHintView, true, ctx.getString(R.string.chat_sendpic_send_status_sencondary_hint_sending));
                        }

                        @Override
                        public void processOk() {
                            entity.setSendStatusSecondary(Message.SendStatusSecondary.processOk);

                            setVisibleForImageAndVoiceMessageSecondaryProgress(evSendstatusSencondaryLayout, evSendstatusSencondaryHintView, false);

                            if (observerForImageAndVoiceUploadProcessOK != null) {
                                // The observer receives a two-element array, index 0 the file name
                                // and index 1 the fingerprint, with a null Observable argument.
                                Object[] result = new Object[2];
                                result[0] = imageOrVoiceFileName;
                                result[1] = fingerPring;

                                observerForImageAndVoiceUploadProcessOK.update(null, result);
                            }
                        }

                        @Override
                        public void processFaild() {
                            // A failed upload also marks the main send status as failed. The hint
                            // views are not changed here, so the failure hint appears on the next
                            // bind through the processFaild case.
                            entity.setSendStatusSecondary(Message.SendStatusSecondary.processFaild);
                            entity.setSendStatus(Message.SendStatus.sendFaild);
                        }
                    };

                    // Only image and voice types start an upload. For any other contentType the
                    // callback is built but never used.
                    if (contentType == MsgType.TYPE_IMAGE)
                        SendImageHelper.processImageUpload(ctx, imageOrVoiceFileName, callback, false);
                    else if (contentType == MsgType.TYPE_VOICE)
                        SendVoiceHelper.processVoiceUpload(ctx, imageOrVoiceFileName, callback, false);
                }
                break;
            case Message.SendStatusSecondary.processing:
                // Rebinding while an upload is under way only restores the sending hint. It does
                // not start a second upload.
                setVisibleForImageMessageSecondaryProgress(evSendstatusSencondaryLayout, evSendstatusSencondaryHintView, true, ctx.getString(R.string.chat_sendpic_send_status_sencondary_hint_sending));
                break;
            case Message.SendStatusSecondary.processFaild:
                setVisibleForImageMessageSecondaryProgress(evSendstatusSencondaryLayout, evSendstatusSencondaryHintView, true, ctx.getString(R.string.chat_sendpic_send_status_sencondary_hint_faild));
                break;
        }

    }

    /**
     * Shows short-video upload progress as text in the hint view, for example "%42" when the
     * stored progress is 42. Pending shows "%0". None and done hide the layout and clear the text.
     * Failure hides the layout but leaves the last text in place.
     */
    static void processShortVideoMessageOfSentForGetView(Message chattingContent, ChattingListViewHolder viewHolder) {
        switch (chattingContent.getSendStatusSecondary()) {
            case Message.SendStatusSecondary.none:
            case Message.SendStatusSecondary.processOk:
                viewHolder.evSendstatusSencondaryLayout.setVisibility(View.GONE);
                viewHolder.evSendstatusSencondaryHintView.setText("");
                break;
            case Message.SendStatusSecondary.pending:
                viewHolder.evSendstatusSencondaryLayout.setVisibility(View.VISIBLE);

                viewHolder.evSendstatusSencondaryHintView.setText("%0");
                break;
            case Message.SendStatusSecondary.processing:
                viewHolder.evSendstatusSencondaryLayout.setVisibility(View.VISIBLE);

                viewHolder.evSendstatusSencondaryHintView.setText("%"+chattingContent.getSendStatusSecondaryProgress());
                break;
            case Message.SendStatusSecondary.processFaild:
                viewHolder.evSendstatusSencondaryLayout.setVisibility(View.GONE);
                break;
        }
    }

    /**
     * Shows or hides the progress layout without touching the hint text, because a null hint
     * leaves the text unchanged.
     */
    static void setVisibleForImageAndVoiceMessageSecondaryProgress(View evSendstatusSencondaryLayout, TextView evSendstatusSencondaryHintView, boolean visiability) {
        setVisibleForImageMessageSecondaryProgress(evSendstatusSencondaryLayout, evSendstatusSencondaryHintView, visiability, null);
    }

    /**
     * Each view is optional: a null layout or hint view is skipped, and a null hint keeps the
     * current text. The nested if statements have no braces, so each else belongs to the
     * visibility test.
     */
    static void setVisibleForImageMessageSecondaryProgress(View evSendstatusSencondaryLayout, TextView evSendstatusSencondaryHintView, boolean visiability, String hint) {
        if (evSendstatusSencondaryLayout != null)
            if (visiability)
                evSendstatusSencondaryLayout.setVisibility(View.VISIBLE);
            else
                evSendstatusSencondaryLayout.setVisibility(View.GONE);

        if (evSendstatusSencondaryHintView != null)
            if (hint != null)
                evSendstatusSencondaryHintView.setText(hint);
    }

    /**
     * Friend UID and group id from the row bound most recently. toVideoPlay reads them, so they
     * refer to whichever row setChatMessageItemContentValue handled last.
     */
    private static String curFriendUID;
    private static String curGid;

    /**
     * Fills the content views of one row from the raw message body. contentText is plain text for
     * text messages, a file name or path for image and voice messages, and JSON for the other
     * types, which the matching fromJSON parser turns into metadata. A null or empty body returns
     * at once and leaves recycled views with their old content. entityIsSendToOtherSide picks
     * local-file loading for sent items and remote URLs for received ones.
     */
    static void setChatMessageItemContentValue(Context ctx
            , BaseAdapter adapter
            , ChattingListViewHolder chattingListViewHolder
            , String contentText
            , int contentType
            , AsyncBitmapLoader imageLoader
            , boolean entityIsSendToOtherSide
            , int chattingMode
            , String friendUid
            , String gid
            , Message2 message) {
        // These are stored before the empty-body check, so they change even when nothing is bound.
        curFriendUID = friendUid;
        curGid = gid;
        if (!TextUtils.isEmpty(contentText)) {
            switch (contentType) {
                case MsgType.TYPE_TEXT:
                    try {
                        // Emoticons become spans before the text is set. Any exception during
                        // conversion is swallowed and the view keeps its old text.
                        CharSequence s = EmojiUtil.replaceEmoticons(ctx, contentText, 50, 50, 0);
                        if (chattingListViewHolder.mvContent != null && chattingListViewHolder.mvContent instanceof TextView) {
                            ((TextView) chattingListViewHolder.mvContent).setText(s);
                            AppletLinkifier.getInstance(AppContext.getInstance()).setupLinkify(((TextView) chattingListViewHolder.mvContent));
                        }
                    } catch (Exception e) {
                    }
                    break;
                case CMsgType.TYPE_AT_MSG:
                    // An @-mention message is JSON holding the original text and the selected
                    // members. A parse result of null leaves the view untouched.
                    ATMeta atMeta = ATMeta.fromJSON(contentText);
                    if (atMeta != null) {
                        if (chattingListViewHolder.mvContent instanceof TextView) {
                            String origin_text = atMeta.getOrigin_text();
                            List<GroupMemberEntity2> select_obj = atMeta.getSelect_obj();
                            // Each selected member adds the key "@" followed by their nickname,
                            // mapped to itself. For example, a member named Ann gives "@Ann". The
                            // map marks which @-tokens in the text get the coloured span.
                            HashMap<String, String> map = new HashMap<>();
                            for (GroupMemberEntity2 select_o : select_obj) {
                                String key = "@" + select_o.getNickname();
                                map.put(key, key);
                            }
                            SpannableStringBuilder s = EmojiUtil.replaceEmoticonsColorAt(ctx, origin_text, 50, 50, 0, map);
                            ((TextView) chattingListViewHolder.mvContent).setText(s);
                            ((TextView) chattingListViewHolder.mvContent).setMovementMethod(ClickLinkMovement.getInstance());
                        }
                    }
                    break;
                case MsgType.TYPE_IMAGE:
                    if (chattingListViewHolder.mvContent != null) {
                        // Any pending Glide load on a recycled view is cancelled first, so a late
                        // result from an earlier row cannot overwrite this image.
                        Glide.with(ctx).clear(chattingListViewHolder.mvContent);
                    }
                    if ((chattingListViewHolder.mvContent instanceof ImageView)) {
                        // The body is stored as the view's tag so that other code can tell which
                        // image the view currently shows.
                        chattingListViewHolder.mvContent.setTag(contentText);
                        if (entityIsSendToOtherSide) {
                            // Sent images load straight from the message body, and the last
                            // argument is true in both branches.
                            ImageChatManager.INSTANCE.loadChatImage(ctx, contentText, (ImageView) chattingListViewHolder.mvContent, chattingListViewHolder.imageProgressBar, chattingListViewHolder.tvProgress, true);
                        } else {
                            // For received images a download URL is built from the body, unless
                            // the body already starts with "http", in which case the body is used
                            // as the URL.
                            String url = SendImageHelper.getImageDownloadURL(ctx, contentText, false);
                            if (contentText.startsWith("http")) {
                                url = contentText;
                            }
                            ImageChatManager.INSTANCE.loadChatImage(ctx, url, (ImageView) chattingListViewHolder.mvContent, chattingListViewHolder.imageProgressBar, chattingListViewHolder.tvProgress, true);

                        }
                    }
                    break;
                case CMsgType.TYPE_IMG_VIDEO_TEXT_MSG:
                    // A mixed media message is JSON with a text, a media type flag and a list of
                    // file items. The text, when present, is shown above the media. showIndex is
                    // set to 2 when there is text and 4 when there is none.
                    MultiTypeMeta multiTypeMeta = MultiTypeMeta.fromJSON(contentText);
                    if (multiTypeMeta != null) {
                        String type = multiTypeMeta.getType();
                        List<MultiTypeMeta.MIVTFileItem> fileItemList = multiTypeMeta.getFiles();
                        CharSequence s = EmojiUtil.replaceEmoticons(ctx, multiTypeMeta.getText(), 50, 50, 0);
                        // Text is shown only when the converted text is non-empty and the content
                        // view is a TextView. Otherwise that view is hidden.
                        boolean hasTxt = !TextUtils.isEmpty(s) && (chattingListViewHolder.mvContent != null && chattingListViewHolder.mvContent instanceof TextView);
                        if (hasTxt) {
                            // 设置文本内容
                            ((TextView) chattingListViewHolder.mvContent).setVisibility(View.VISIBLE);
                            ((TextView) chattingListViewHolder.mvContent).setText(s);
                            if (null != message) {
                                message.setShowIndex(2);
                            }
                            AppletLinkifier.getInstance(AppContext.getInstance()).setupLinkify(((TextView) chattingListViewHolder.mvContent));
                        } else {
                            if (null != message) {
                                message.setShowIndex(4);
                            }
                            if (null != chattingListViewHolder.mvContent && chattingListViewHolder.mvContent instanceof TextView) {
                                ((TextView) chattingListViewHolder.mvContent).setVisibility(View.GONE);
                            }
                        }
                        // Media are laid out by count: 1 item uses the single layout, 2 the
                        // two-image layout, 3 or 4 the grid, and 5 or more the multi-image layout.
                        // For example, 4 items go to renderNineGrid. Type "1" passes true as the
                        // last argument and type "0" passes false. Any other type value renders no
                        // media.
                        if (null != fileItemList && fileItemList.size() > 0) {
                            String txt = multiTypeMeta.getText();
                            if ("1".equals(type)) {
                                // Default sizes are filled in on the items before any renderer
                                // measures them.
                                ImageChatManager.INSTANCE.ensureDefaultSizes(ctx, fileItemList);
                                if (fileItemList.size() == 1) {
                                    ImageChatManager.INSTANCE.renderSingleImage(ctx, message, fileItemList, txt, chattingListViewHolder, friendUid, gid, hasTxt, entityIsSendToOtherSide, true);
                                } else if (fileItemList.size() == 2) {
                                    ImageChatManager.INSTANCE.renderTwoImages(ctx, message, fileItemList, txt, chattingListViewHolder, friendUid, gid, hasTxt, entityIsSendToOtherSide, true);
                                } else if (fileItemList.size() == 3 || fileItemList.size() == 4) {
                                    ImageChatManager.INSTANCE.renderNineGrid(ctx, message, fileItemList, txt, chattingListViewHolder, friendUid, gid, hasTxt, entityIsSendToOtherSide, true);
                                } else {
                                    ImageChatManager.INSTANCE.renderMultiImages(ctx, message, fileItemList, txt, chattingListViewHolder, friendUid, gid, hasTxt, entityIsSendToOtherSide, true);
                                }

                            } else if ("0".equals(type)) {
                                ImageChatManager.INSTANCE.ensureDefaultSizes(ctx, fileItemList);
                                if (fileItemList.size() == 1) {
                                    ImageChatManager.INSTANCE.renderSingleImage(ctx, message, fileItemList, txt, chattingListViewHolder, friendUid, gid, hasTxt, entityIsSendToOtherSide, false);
                                } else if (fileItemList.size() == 2) {
                                    ImageChatManager.INSTANCE.renderTwoImages(ctx, message, fileItemList, txt, chattingListViewHolder, friendUid, gid, hasTxt, entityIsSendToOtherSide, false);
                                } else if (fileItemList.size() == 3 || fileItemList.size() == 4) {
                                    ImageChatManager.INSTANCE.renderNineGrid(ctx, message, fileItemList, txt, chattingListViewHolder, friendUid, gid, hasTxt, entityIsSendToOtherSide, false);
                                } else {
                                    AppLog.logVerbose(Tags.DEBUG_1.name(), ((TextView) chattingListViewHolder.mvContent).getText() + "#" + fileItemList.size() + "#========================");
                                    ImageChatManager.INSTANCE.renderMultiImages(ctx, message, fileItemList, txt, chattingListViewHolder, friendUid, gid, hasTxt, entityIsSendToOtherSide, false);
                                }
                            }
                        }
                    }
                    break;
                case MsgType.TYPE_SHORTVIDEO:
                    // A short video body is JSON file metadata. The text view shows the duration
                    // and the thumbnail goes into its own preview ImageView.
                    FileMeta videoFileMeta = FileMeta.fromJSON(contentText);
                    if (videoFileMeta != null) {
                        if (chattingListViewHolder.mvContent instanceof TextView) {
                            String fileName = videoFileMeta.getFileName();
                            String fileMd5 = videoFileMeta.getFileMd5();
                            long fileSize = videoFileMeta.getFileLength();

                            if (null != fileName) {
                                // A movie item ("1") shows the duration string from its metadata.
                                // Other clips have their duration in seconds parsed from the file
                                // name and formatted as minutes and seconds.
                                if ("1".equals(videoFileMeta.getIsMovie())) {
                                    ((TextView) chattingListViewHolder.mvContent).setText(videoFileMeta.getDurationString());
                                } else {
                                    String fileDuration = TimeToolKit.getMMSSFromSS(SendVoiceHelper.getDurationFromVoiceFileName(fileName));
                                    ((TextView) chattingListViewHolder.mvContent).setText(fileDuration);
                                }
                            }
                            // The local thumbnail name is derived from the video file name and is
                            // used only for sent clips, which are loaded from local storage.
                            String localThumbImFileName = ReceivedShortVideoHelper.constructShortVideoThumbName_localSaved(fileName);
                            if (entityIsSendToOtherSide) {
                                loadThumbImageForShortVideo(ctx,
                                        adapter,
                                        chattingListViewHolder.ev_chatcontent_previewimg_forShorVideo,
                                        null,
                                        localThumbImFileName, imageLoader);
                            } else {
                                // Received clips take the cover URL for movies or a thumbnail URL
                                // built from the file name, with a 5-unit corner argument and the
                                // default video thumbnail as both placeholder and error image.
                                String remoteThumbImFileNameURL = "1".equals(videoFileMeta.getIsMovie()) ? videoFileMeta.getMovieCoverUrl() : AppHelper.getImageThumbUrl(fileName);
                                AvatarLoader.loadAvatarWithBorder(ctx, remoteThumbImFileNameURL, "", chattingListViewHolder.ev_chatcontent_previewimg_forShorVideo, 5, R.drawable.common_default_short_video_thumb_120dp_3x, R.drawable.common_default_short_video_thumb_120dp_3x, false, false);
                            }
                        }
                    }
                    break;
                case MsgType.TYPE_LOCATION:
                    // Location rows have no content to bind here, so the layout shows as inflated.
                    break;
                case MsgType.TYPE_FILE:
                    // A file message shows its name, its formatted size (formatFileSize is called
                    // with 2) and an icon chosen from the file name's type.
                    FileMeta fileMeta = FileMeta.fromJSON(contentText);
                    if (fileMeta != null) {
                        if (chattingListViewHolder.mvContent instanceof TextView) {
                            String fileName = fileMeta.getFileName();
                            String fileMd5 = fileMeta.getFileMd5();
                            long fileSize = fileMeta.getFileLength();

                            ((TextView) chattingListViewHolder.mvContent).setText(fileName);
                            chattingListViewHolder.ev_chatcontent_filesize_forFile.setText(StringUtils.formatFileSize(fileSize, 2));

                            chattingListViewHolder.ev_chatcontent_fileicon_forFile.setImageDrawable(ctx.getResources().getDrawable(SendFileHelper.getFileIconDrawableId(fileName)));
                        }
                    }
                    break;
                case MsgType.TYPE_VOICE:
                    if (contentText != null) {
                        if (chattingListViewHolder.mvContent instanceof TextView) {
                            // Voice length in seconds is parsed from the file name and shown with
                            // two apostrophes, so 7 seconds reads 7''.
                            int second = SendVoiceHelper.getDurationFromVoiceFileName(contentText);
                            ((TextView) chattingListViewHolder.mvContent).setText(String.valueOf(second) + "''");
                        }
                    }

                    break;
                case MsgType.TYPE_CONTACT:
                    // A contact card shows a nickname, a UID line and an avatar. A fixed
                    // placeholder replaces an empty nickname or a null uid.
                    ContactMeta cm = ContactMeta.fromJSON(contentText);
                    if(cm != null) {
                        if(chattingListViewHolder.mvContent instanceof TextView) {
                            TextView ev_chatcontent_txt_forContact = (TextView)chattingListViewHolder.mvContent;
                            TextView ev_chatcontent_desc_forContact = chattingListViewHolder.ev_chatcontent_desc_forContact;
                            ImageView ev_chatcontent_headicon_forContact = chattingListViewHolder.ev_chatcontent_headicon_forContact;

                            String uid = cm.getUid();
                            String nickName = cm.getNickName();
                            if(StringUtils.isEmpty(nickName))
                                nickName = "昵称未定义";

                            ev_chatcontent_txt_forContact.setText(nickName);
                            ev_chatcontent_desc_forContact.setText("UID: "+(uid!=null?uid:"未定义"));

                            // The shown nickname, placeholder included, goes to the avatar loader
                            // as the name argument.
                            loadHeadIconForContact(ctx, uid, adapter, ev_chatcontent_headicon_forContact, imageLoader, nickName);
                        }
                    }
                    break;
                case CMsgType.TYPE_APPLET:
                    // An applet card shows the title (with a placeholder if empty), a tag made
                    // from a string resource followed by the applet name, and the applet image
                    // loaded by Glide.
                    AppletMeta appletMeta = AppletMeta.fromJSON(contentText);
                    if(appletMeta != null) {
                        if(chattingListViewHolder.mvContent instanceof TextView) {
                            TextView ev_chatcontent_txt_forApplet = (TextView)chattingListViewHolder.mvContent;
                            TextView ev_chatcontent_tag_forApplet = chattingListViewHolder.ev_chatcontent_tag_forApplet;
                            ImageView ev_chatcontent_headicon_forApplet = chattingListViewHolder.ev_chatcontent_headicon_forApplet;

                            String uid = appletMeta.getUid();
                            String title = appletMeta.getAppletTitle();

                            if(StringUtils.isEmpty(title))
                                title = "标题未定义";

                            ev_chatcontent_txt_forApplet.setText(title);
                            if (ev_chatcontent_tag_forApplet!=null){
                                ev_chatcontent_tag_forApplet.setText(AppContext.getInstance().getString(R.string.text_chat_applet_text_t)+appletMeta.getAppletName());
                            }

                            Glide.with(ctx).load(appletMeta.getAppletImage()).into(ev_chatcontent_headicon_forApplet);
                        }
                    }
                    break;
                case CMsgType.TYPE_RED_PAK:
                    // A red packet body is JSON metadata. Its claim state comes from shared
                    // preferences keyed by wallet id, and completion is checked before the user's
                    // own claim.
                    RedPakMeta redPakMeta = RedPakMeta.fromJSON(contentText);
                    if (redPakMeta != null) {
                        if (chattingListViewHolder.mvContent instanceof TextView) {
                            TextView ev_chatcontent_txt_red_pak = (TextView) chattingListViewHolder.mvContent;
                            // The pool shown drops the last two characters of the stored amount,
                            // so "123456" is shown from "1234". A null, empty or two-character
                            // value falls back to "000000". The result is then passed to Strings.padStart
                            // with width 6 and pad character '0'.
                            String amountPool = redPakMeta.getDbAmountPool();
                            String amountPoolView = "000000";
                            if (!TextUtils.isEmpty(amountPool) && amountPool.length() > 2) {
                                amountPoolView = amountPool.substring(0, amountPool.length() - 2);
                            }
                            if (chattingListViewHolder.tv_group_red_pak_pool != null) {
                                chattingListViewHolder.tv_group_red_pak_pool.setText(Strings.padStart(amountPoolView, 6, '0'));
                            }

                            // A non-empty "red_pak_complete_" followed by the wallet id marks the
                            // packet as completed and sets status 3, with the claimed background,
                            // the completed text and the amount followed by the currency suffix.
                            String spKey = "red_pak_complete_" + redPakMeta.getWalletId();
                            String stringPref = PreferenceStore.getStringPref(AppContext.getInstance(), spKey, "");
                            if (!TextUtils.isEmpty(stringPref)) {
                                redPakMeta.setStatus(3);
                                if (chattingListViewHolder.ev_ll_red_pak_bg != null) {
                                    chattingListViewHolder.ev_ll_red_pak_bg.setBackgroundResource(entityIsSendToOtherSide ? R.drawable.img_red_pak_has_get_bg : R.drawable.img_red_pak_has_get_left_bg);
                                }
                                chattingListViewHolder.ev_red_pak_state.setImageResource(R.drawable.ico_red_pak_has_get);
                                chattingListViewHolder.ev_chatcontent_desc_red_pak_state.setText("已领完");
                                chattingListViewHolder.tv_reg_pak_money.setText(redPakMeta.getAmount() + "元");
                            } else {
                                // Only when the completion key is empty, a non-empty
                                // "red_pak_get_" followed by the wallet id marks the packet as
                                // claimed by this user and sets status 2, with the same styling
                                // and the claimed text.
                                spKey = "red_pak_get_" + redPakMeta.getWalletId();
                                stringPref = PreferenceStore.getStringPref(AppContext.getInstance(), spKey, "");
                                if (!TextUtils.isEmpty(stringPref)) {
                                    redPakMeta.setStatus(2);
                                    if (chattingListViewHolder.ev_ll_red_pak_bg != null) {
                                        chattingListViewHolder.ev_ll_red_pak_bg.setBackgroundResource(entityIsSendToOtherSide ? R.drawable.img_red_pak_has_get_bg : R.drawable.img_red_pak_has_get_left_bg);
                                    }
                                    chattingListViewHolder.ev_red_pak_state.setImageResource(R.drawable.ico_red_pak_has_get);
                                    chattingListViewHolder.ev_chatcontent_desc_red_pak_state.setText("已领取");
                                    chattingListViewHolder.tv_reg_pak_money.setText(redPakMeta.getAmount() + "元");
                                }
                            }
                            // Any status other than 2 or 3, whether read from the JSON or left
                            // unchanged above, gets the unclaimed background, the unclaimed icon,
                            // the waiting text and a fixed label in place of the amount.
                            int status = redPakMeta.getStatus();
                            if (status != 2 && status != 3) {
                                if (chattingListViewHolder.ev_ll_red_pak_bg != null) {
                                    chattingListViewHolder.ev_ll_red_pak_bg.setBackgroundResource(entityIsSendToOtherSide ? R.drawable.img_un_get_red_pak_bg : R.drawable.img_un_red_pak_left);
                                }
                                chattingListViewHolder.ev_red_pak_state.setImageResource(R.drawable.ico_xfhb);
                                chattingListViewHolder.ev_chatcontent_desc_red_pak_state.setText("待领取");
                                chattingListViewHolder.tv_reg_pak_money.setText("拼手气");
                            }

                            ev_chatcontent_txt_red_pak.setText(redPakMeta.getDescription());

                            // The claim log tags are rebuilt from scratch on every bind. With no
                            // cached log for this wallet the layout is left empty and its
                            // visibility is not changed.
                            if (chattingListViewHolder.customFlowLayout != null) {
                                chattingListViewHolder.customFlowLayout.clearViews();
                                RedPakLogCache cacheInstance = RedPakLogCache.INSTANCE;
                                RedPakLog redPakLog = cacheInstance.get(redPakMeta.getWalletId());
                                if (redPakLog != null) {
                                    chattingListViewHolder.customFlowLayout.setVisibility(View.VISIBLE);
                                    int sendListSize = redPakLog.getNumber();
                                    // The cached list is copied before it is trimmed to its first
                                    // 8 entries, so the cache itself is not cut down.
                                    List<RedPakLogItem> sendList = new ArrayList<>(redPakLog.getList());
                                    if (sendList.size() > 8) {
                                        sendList = sendList.subList(0, 8);
                                    }
                                    for (int i = 0; i < sendList.size(); i++) {
                                        RedPakLogItem item = sendList.get(i);
                                        String name = item.getName();
                                        // Only the last tag shown carries a suffix. For example, a
                                        // log count of 12 with 10 entries and a packet size of 20
                                        // shows 8 tags, and the 8th reads its name followed by ",
                                        // 12/20 ..." text. When the count is not larger than the
                                        // tags shown, the last tag only gets the claimed suffix.
                                        if (i == sendList.size() - 1) {
                                            if (sendListSize > sendList.size()) {
                                                name = name + "，等" + sendListSize + "/" + redPakMeta.getNum() + "人已领取了红包";
                                            } else {
                                                name = item.getName() + "已领取了红包";
                                            }
                                        }
                                        chattingListViewHolder.customFlowLayout.addView(new TagItemLayout(ctx, name));
                                    }
                                }
                            }
                        }
                    }
                    break;
                case CMsgType.TYPE_REPLY_MSG:
                    // showIndex is set to 2 before parsing, even when the body turns out not to be
                    // a valid reply.
                    if (null != message)
                        message.setShowIndex(2);
                    ReplyMeta mReplyMeta = ReplyMeta.fromJSON(contentText);
                    // The reply views are filled only when the layout has the quoted-image view.
                    // getFrom is the quoted message shown in the source views, and getTo is the
                    // reply text itself.
                    if (null != mReplyMeta && null != chattingListViewHolder.ivReplySrcImg) {
                        CMessage replyMessageContent = mReplyMeta.getFrom();
                        if (replyMessageContent.getMsgType() == MsgType.TYPE_IMAGE) {
                            chattingListViewHolder.ivReplySrcImg.setVisibility(View.VISIBLE);
                            // A quoted image in a sent reply loads from the quoted message's text
                            // as a local path. In a received reply it loads through a download URL
                            // with a 2-unit corner argument.
                            if (entityIsSendToOtherSide) {
                                loadImageForMessage(ctx, adapter, chattingListViewHolder.ivReplySrcImg, null, replyMessageContent.getText(), imageLoader);
                            } else {
                                String url = SendImageHelper.getImageDownloadURL(ctx, replyMessageContent.getText(), false);
                                AvatarLoader.loadAvatarWithBorder(ctx, url, null, chattingListViewHolder.ivReplySrcImg, 2, R.drawable.common_default_img_no_border_50dp_3x, R.drawable.common_default_img_no_border_50dp_3x, false, false);
                            }
                            chattingListViewHolder.tvReplySrcContent.setText(AppContext.getInstance().getString(R.string.text_chat_replay_img_msg));
                        } else {
                            chattingListViewHolder.ivReplySrcImg.setVisibility(View.GONE);
                            // Each non-image quoted type shows its text with emoticons or a fixed
                            // label from string resources. An applet shows its name when its JSON
                            // parses and a generic label when it does not. Other types not matched
                            // here leave the previous text in place.
                            if (replyMessageContent.getMsgType() == MsgType.TYPE_TEXT) {
                                CharSequence s = EmojiUtil.replaceEmoticons(ctx, replyMessageContent.getText(), 50, 50, 0);
                                chattingListViewHolder.tvReplySrcContent.setText(s);
                            } else if (replyMessageContent.getMsgType() == MsgType.TYPE_VOICE) {
                                chattingListViewHolder.tvReplySrcContent.setText(AppContext.getInstance().getString(R.string.text_chat_replay_voicemsg));
                            } else if (replyMessageContent.getMsgType() == MsgType.TYPE_FILE) {
                                chattingListViewHolder.tvReplySrcContent.setText(AppContext.getInstance().getString(R.string.text_chat_replay_file_msg));
                            } else if (replyMessageContent.getMsgType() == MsgType.TYPE_SHORTVIDEO) {
                                chattingListViewHolder.tvReplySrcContent.setText(AppContext.getInstance().getString(R.string.text_chat_replay_short_video_msg));
                            } else if (replyMessageContent.getMsgType() == CMsgType.TYPE_RED_PAK) {
                                chattingListViewHolder.tvReplySrcContent.setText(AppContext.getInstance().getString(R.string.text_chat_replay_red_pak_msg));
                            } else if (replyMessageContent.getMsgType() == CMsgType.TYPE_APPLET) {
                                AppletMeta meta = AppletMeta.fromJSON(replyMessageContent.getText());
                                if (meta != null) {
                                    chattingListViewHolder.tvReplySrcContent.setText(AppContext.getInstance().getString(R.string.text_chat_applet_text_t) + meta.getAppletName());
                                } else {
                                    chattingListViewHolder.tvReplySrcContent.setText(AppContext.getInstance().getString(R.string.text_chat_replay_applet_msg));
                                }
                            } else if (replyMessageContent.getMsgType() == MsgType.TYPE_CONTACT) {
                                chattingListViewHolder.tvReplySrcContent.setText(AppContext.getInstance().getString(R.string.text_chat_replay_person_n_msg));
                            } else if (replyMessageContent.getMsgType() == CMsgType.TYPE_REPLY_MSG) {
                                if (replyMessageContent.getMsgType() == MsgType.TYPE_TEXT) {
                                    ReplyMeta rm = ReplyMeta.fromJSON(replyMessageContent.getText());
                                    if (rm != null) {
                                        CharSequence s = EmojiUtil.replaceEmoticons(ctx, rm.getTo().getText(), 50, 50, 0);
                                        chattingListViewHolder.tvReplySrcContent.setText(s);
                                    }
                                } else {
                                    CharSequence s = EmojiUtil.replaceEmoticons(ctx, replyMessageContent.getText(), 50, 50, 0);
                                    chattingListViewHolder.tvReplySrcContent.setText(s);
                                }
                            } else if (replyMessageContent.getMsgType() == CMsgType.TYPE_AT_MSG) {
                                CharSequence s = EmojiUtil.replaceEmoticons(ctx, replyMessageContent.getText(), 50, 50, 0);
                                chattingListViewHolder.tvReplySrcContent.setText(s);
                            } else if (replyMessageContent.getMsgType() == CMsgType.TYPE_IMG_VIDEO_TEXT_MSG) {
                                CharSequence s = EmojiUtil.replaceEmoticons(ctx, replyMessageContent.getText(), 50, 50, 0);
                                chattingListViewHolder.tvReplySrcContent.setText(s);
                            }
                        }
                        // The quoted sender's name is always set, whatever the quoted type.
                        chattingListViewHolder.tvReplySrcName.setText(replyMessageContent.getName());
                        Message replyMessageSrc = mReplyMeta.getTo();
                        // Failures while converting or linkifying the reply text are swallowed, so
                        // the row still shows the quoted part.
                        try {
                            CharSequence s = EmojiUtil.replaceEmoticons(ctx, replyMessageSrc.getText(), 50, 50, 0);
                            chattingListViewHolder.tvReplyContent.setText(s);
                            AppletLinkifier.getInstance(AppContext.getInstance()).setupLinkify(chattingListViewHolder.tvReplyContent);
                        } catch (Exception e) {

                        }
                    }
                    break;
                // Gift rows take all their content from the inflated layout, so nothing is bound
                // here.
                case MsgType.TYPE_GIFT_SEND:
                case MsgType.TYPE_GIFT_GET:
                    break;
                default:
                    // Unknown types are bound like plain text: emoticons are replaced and links
                    // are set up on a TextView content view.
                    try {
                        CharSequence s = EmojiUtil.replaceEmoticons(ctx, contentText, 50, 50, 0);
                        if (chattingListViewHolder.mvContent != null && chattingListViewHolder.mvContent instanceof TextView) {
                            ((TextView) chattingListViewHolder.mvContent).setText(s);
                            AppletLinkifier.getInstance(AppContext.getInstance()).setupLinkify(((TextView) chattingListViewHolder.mvContent));
                        }
                    } catch (Exception e) {
                    }
                    break;
            }
        }
    }

    /**
     * Cancels any pending Glide load and shows the default chat icon before the avatar is
     * requested, so a recycled row never keeps the last contact's picture. The file name is the
     * uid followed by "_pic.jpg". Nothing is loaded for a null uid. The adapter and bitmap loader
     * arguments are not used.
     */
    private static void loadHeadIconForContact(Context ctx, String uid, BaseAdapter contentAdapter, ImageView headIconImageView, AsyncBitmapLoader imageLoader, String titleFinal){
        if (headIconImageView != null){
            Glide.with(ctx).clear(headIconImageView);
            headIconImageView.setImageResource(R.drawable.main_alarms_chat_message_icon);
            if (uid != null){
                AvatarLoader.loadAvatarIfNamed(ctx, uid, uid+"_pic.jpg", headIconImageView, 0, R.drawable.main_alarms_chat_message_icon, true, false, titleFinal);
            }
        }
    }

    /**
     * Loads an image through AsyncBitmapLoader, which may return a cached bitmap at once or null
     * and report later through the callback. A resource id of -1 means no fallback image. A
     * cornerRadius above 0, in dp, switches to rounded drawing with the given border width and
     * colour.
     */
    private static void loadImageForCommon(Context ctx
            , BaseAdapter contentAdapter
            , ImageView headIconImageView
            , String avatarFileNameWarp
            , String localFullFilePath
            , AsyncBitmapLoader imageLoader
            , int networkNOKImageResId
            , int imgForFial
            , int cornerRadius
            , int borderWidth
            , int borderColor) {
        Bitmap bimap = imageLoader.loadBitmap(headIconImageView
                , avatarFileNameWarp
                , localFullFilePath
                , new AsyncBitmapLoader.ImageCallback() {

                    @Override
                    public void imageLoad(ImageView imageView, Bitmap bitmap) {
                        if(cornerRadius > 0){
                            ImageLoader.setRoundedBitmap(ctx, bitmap, imageView, WidgetUtils.dip2px(ctx, cornerRadius), borderWidth, borderColor);
                        }
                        else{
                            imageView.setImageBitmap(bitmap);
                        }

                        // After an asynchronous load the whole adapter is refreshed so that the
                        // list redraws with the new bitmap.
                        contentAdapter.notifyDataSetChanged();
                    }

                    @Override
                    public void imageLoadFaild(ImageView imageView) {
                        if(imgForFial != -1){
                            if(cornerRadius > 0){
                                ImageLoader.setRoundedResource(ctx, imgForFial, imageView, WidgetUtils.dip2px(ctx, cornerRadius), borderWidth, borderColor);
                            }
                            else{
                                imageView.setImageResource(imgForFial);
                            }
                        }
                    }
                });

        // A null return means the bitmap is still loading or could not be found. The placeholder
        // is shown only when networkNOKImageResId is not -1.
        if (bimap == null) {
            if (networkNOKImageResId != -1){
                if(cornerRadius > 0){
                    ImageLoader.setRoundedResource(ctx, imgForFial, headIconImageView, WidgetUtils.dip2px(ctx, cornerRadius), borderWidth, borderColor);
                }
                else{
                    headIconImageView.setImageResource(networkNOKImageResId);
                }

            }
        } else {
            if(cornerRadius > 0){
                ImageLoader.setRoundedBitmap(ctx, bimap, headIconImageView, WidgetUtils.dip2px(ctx, cornerRadius), borderWidth, borderColor);
            }
            else{
                headIconImageView.setImageBitmap(bimap);
            }
        }
    }

    /**
     * With a local path, a bitmap is loaded and a 450 by 450 scaled copy's path is requested. If
     * that path exists it is loaded with a 2-unit border and default images. Otherwise the loaded
     * bitmap is drawn with rounded corners. Without a local path, avatarFileNameWarp is loaded
     * directly as the image source.
     */
    private static void loadImageForMessage(Context ctx, BaseAdapter contentAdapter, ImageView headIconImageView, String avatarFileNameWarp, String localFullFilePath, AsyncBitmapLoader imageLoader) {
        if (!TextUtils.isEmpty(localFullFilePath)) {
            Bitmap bimap = imageLoader.loadLocalBitmap(headIconImageView, avatarFileNameWarp, localFullFilePath, null, null, -1, -1, false);
            String bimapPath = imageLoader.getScaledFilePath(localFullFilePath, 450, 450);
            if (bimapPath != null) {
                AvatarLoader.loadAvatarWithBorder(ctx, bimapPath, null, headIconImageView, 2, R.drawable.common_default_img_no_border_50dp_3x, R.drawable.common_default_img_no_border_50dp_3x, false, false);
            } else {
                toRound4ImageMessage(ctx, bimap, headIconImageView);
            }
        } else {
            AvatarLoader.loadAvatarWithBorder(ctx, avatarFileNameWarp, null, headIconImageView, 2, R.drawable.common_default_img_no_border_50dp_3x, R.drawable.common_default_img_no_border_50dp_3x, false, false);
        }

    }

    /**
     * Loads one picture with the application context, keeps memory caching on and caches every
     * variant on disk. The default avatar serves as both placeholder and error image.
     */
    public static void loadMultiImg(ImageView img, String url) {
        Glide.with(AppContext.getInstance()).load(url).skipMemoryCache(false)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .placeholder(R.drawable.default_avatar)
                .error(R.drawable.default_avatar)
                .into(img);
    }

    /**
     * Opens the video player for the item's MD5 with the friend UID and group id stored by the
     * last setChatMessageItemContentValue call, so it must run after a row has been bound.
     */
    public static void toVideoPlay(Context mContext, MultiTypeMeta.MIVTFileItem imageItem) {
        mContext.startActivity(IntentExtras.getVideoPlayIntent(mContext, imageItem.getFileMd5(), null, curFriendUID, curGid, null));
    }



    /**
     * Short video thumbnails use the default video thumbnail for both the pending and the failed
     * case, with a 5 dp corner radius, a border width of 1 and a white border.
     */
    private static void loadThumbImageForShortVideo(Context ctx
            , BaseAdapter contentAdapter
            , ImageView headIconImageView
            , String avatarFileNameWarp
            , String localFullFilePath
            , AsyncBitmapLoader imageLoader) {
        loadImageForCommon(ctx
                , contentAdapter
                , headIconImageView
                , avatarFileNameWarp
                , localFullFilePath
                , imageLoader
                , R.drawable.common_default_short_video_thumb_120dp_3x
                , R.drawable.common_default_short_video_thumb_120dp_3x
                , 5
                , 1
                , R.color.white
        );
    }

    /**
     * Decodes the resource into a bitmap and rounds it. Nothing is drawn if decoding gives null.
     */
    public static void toRound4ImageMessage(Context ctx, int resId, ImageView headIconImageView) {
        Bitmap bimap = RegionUtils.getBitmapFromResource(ctx, resId);
        if (bimap != null) {
            toRound4ImageMessage(ctx, bimap, headIconImageView);
        }
    }

    /**
     * Image message bubbles use a 14 dp corner radius, a border width of 1 and a white border.
     */
    public static void toRound4ImageMessage(Context ctx, Bitmap bimap, ImageView headIconImageView) {
        ImageLoader.setRoundedBitmapBorder(ctx, bimap, headIconImageView, WidgetUtils.dip2px(ctx, 14.0F), 1, R.color.white);
    }
}
