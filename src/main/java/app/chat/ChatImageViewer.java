/*
 * Collects the image and video messages of one chat, either with a single friend or in a group,
 * from the in-memory message caches and opens them in a swipeable viewer that starts at the tapped
 * item. showChatImages calls collectChatMedia with the current top activity. It then turns each
 * image, short-video or mixed image/video/text message into MyData entries holding a URL, a
 * de-duplicated name, a caption, the sender, the date and a size. That list and the tapped item go
 * to ImageViewerBuilder through MediaDataProvider, and ImageViewerHelper shows the result.
 */
package app.chat;

import app.AppContext;
import chat.MyData;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;

import com.selsatec.android.ActivityStack;
import com.selsatec.android.ArrayListObservable;
import com.selsatec.android.InputUtils;
import com.selsatec.android.widget.alert.dialog.AlertDialogBuilder;
import com.github.iielse.imageviewer.ImageViewerBuilder;
import com.renvovan.rainbowchat.R;
import com.renvovan.rainbowchat.UrlConfig;
import com.renvovan.rainbowchat.bean.Message2;
import com.renvovan.rainbowchat.im.dto.MsgType;
import com.renvovan.rainbowchat.logic.chat_root.CMsgType;
import com.renvovan.rainbowchat.logic.chat_root.model.FileMeta;
import com.renvovan.rainbowchat.logic.chat_root.model.MultiTypeMeta;
import com.renvovan.rainbowchat.logic.chat_root.sendshortvideo.ReceivedShortVideoHelper;
import com.renvovan.rainbowchat.media.business.ImageViewerHelper;

import app.alarm.MessageCache;
import app.alarm.RosterProvider;
import app.image.ImageLoader;
import app.image.ImageViewRegistry;
import app.util.AppLog;

import app.media.MediaDataProvider;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;

/**
 * 聊天图片的查看类.
 *
 * */
public class ChatImageViewer {
    /**
     * Returns the matching messages in cache order. The list is empty when act is null, when both
     * ids are empty, when a cache or the friend provider is missing, or when the friend is no
     * longer in the roster. A non-empty toUid wins over toGid.
     */
    private static List<Message2> collectChatMedia(Activity act, String toUid, String toGid){
        List<Message2> chatMedias = new ArrayList();
        if(act == null) return chatMedias;

        if(!TextUtils.isEmpty(toUid)){
            RosterProvider ip = AppContext.getInstance().getFriendsListProvider();

            if(ip != null){
                // A friend missing from the roster gets no media. Instead a dialog explains this,
                // and its button finishes the activity, so the viewer is left with an empty list
                // behind it.
                if(ip.getByUid(toUid) == null){
                    // Skipping the dialog for a finishing activity avoids attaching a window to an
                    // activity that is already going away.
                    if (!act.isFinishing()) {
                        // 提示后关闭当前界面。
                        new AlertDialogBuilder(act)
                                .setTitle(act.getResources().getString(R.string.general_prompt))
                                .setMessage(InputUtils.formatString(act, R.string.chat_has_been_not_lover_hint, toUid))
                                .setPositiveButton(act.getResources().getString(R.string.general_got_it), (i, j) -> act.finish())
                                .show();
                    }
                } else {
                    MessageCache caches = AppContext.getInstance().getChatMessageCache();

                    if (caches != null) {
                        // Either a null observable or a null or empty data list leaves chatMedias
                        // empty for this chat.
                        ArrayListObservable<Message2> oldC_msgs = caches.getOrLoadObservable(act, toUid);
                        List<Message2> st_oldC_msgs = oldC_msgs == null?null:oldC_msgs.getDataList();

                        if (st_oldC_msgs != null && !st_oldC_msgs.isEmpty()) {
                            for(int i = 0; i < st_oldC_msgs.size(); ++i) {
                                Message2 m = st_oldC_msgs.get(i);
                                int mt = m.getMsgType();

                                // 只收集图片、文件和多类型消息
                                if ((mt == MsgType.TYPE_IMAGE ||
                                        mt == MsgType.TYPE_SHORTVIDEO ||
                                        mt == CMsgType.TYPE_IMG_VIDEO_TEXT_MSG))
                                    chatMedias.add(m);
                            }
                        }
                    }
                }
            }
        }
        else if(!TextUtils.isEmpty(toGid)) {
            // The group path applies the same filter as the single chat but has no roster check.
            MessageCache caches = AppContext.getInstance().getGroupChatMessageCache();
            if (caches != null) {
                ArrayListObservable<Message2> oldC_msgs = caches.getOrLoadObservable(act, toGid);
                List<Message2> st_oldC_msgs = oldC_msgs == null ? null : oldC_msgs.getDataList();
                if (st_oldC_msgs != null && !st_oldC_msgs.isEmpty()) {
                    for (int i = 0; i < st_oldC_msgs.size(); ++i) {
                        Message2 m = st_oldC_msgs.get(i);
                        int mt = m.getMsgType();

                        // 只收集图片、文件和多类型消息
                        if ((mt == MsgType.TYPE_IMAGE ||
                                mt == MsgType.TYPE_SHORTVIDEO ||
                                mt == CMsgType.TYPE_IMG_VIDEO_TEXT_MSG))
                            chatMedias.add(m);
                    }
                }
            }
        }
        return chatMedias;
    }

    /**
     * 显示图片查看。
     *
     * @param mi 被查看的图片
     * @param toUid 图片所在聊天双方的对方id（仅当要查看的图片来自于单聊时有值，否则为空字符串即可）
     * @param toGid 图片所在聊天的群id（仅当要查看的图片来自于群聊时有值，否则为空字符串即可）
     * @param item_view 被查看的图片所在View
     */
    public static void showChatImages(MyData mi, String toUid, String toGid, @Nullable View item_view) {
        // With no tapped item there is nothing to start from, so the viewer is never opened.
        if (mi == null)
            return;

        List<MyData> items = new ArrayList<>();

        List<Message2> mcs = collectChatMedia(ActivityStack.getCurrentActivity(), toUid, toGid);
        // 重复的 id 加上序号后缀，避免 id 相同
        Set<String> n = new HashSet();
        // One counter is shared by all message types, so suffixes keep rising across the whole
        // list. For names a, a, b, b the results are a, a_1, b, b_2. Only the unsuffixed name is
        // checked against the set, so suffixed names stay unique because nCount only grows.
        int nCount = 0;
        for (Message2 mci: mcs) {
            if (mci.getMsgType() == MsgType.TYPE_IMAGE) {
                String orgName = mci.getText();
                // Image text that does not start with "http" is treated as a file name on the
                // message server. For example, "abc.jpg" becomes the locale tag followed by
                // "/message/abc.jpg". Empty text is prefixed too, giving a URL that ends in
                // "/message/".
                if (TextUtils.isEmpty(orgName) || !orgName.startsWith("http"))
                    orgName = UrlConfig.getLocaleTag() + "/message/" + orgName;
                // The entry name comes from the raw message text, not from the URL built above, so
                // two images with the same text share a base name.
                String name = mci.getText();
                if (n.contains(name)) {
                    nCount++;
                    name = name + "_" + nCount;
                }
                n.add(name);
                MyData ai = new MyData(name,
                        orgName,
                        false,
                        "",
                        mci.getSenderDisplayName(),
                        mci.getDate(), 0);
                items.add(ai);
            }
            else if (mci.getMsgType() == MsgType.TYPE_SHORTVIDEO) {
                // Short-video text is FileMeta JSON. If it does not parse, the message is skipped
                // entirely. Otherwise the name is keyed by the file MD5, the URL is built from the
                // file name, and the file length is passed as the size.
                FileMeta fm = FileMeta.fromJSON(mci.getText());
                if (fm != null) {

                    String orgName = fm.getFileName();
                    String name;

                    if (n.contains(fm.getFileMd5())) {
                        nCount++;
                        name = fm.getFileMd5() + "_" + nCount;
                    }
                    else {
                        name = fm.getFileMd5();
                    }
                    n.add(name);
                    MyData ai = new MyData(name,
                            UrlConfig.getLocaleTag() + "/message/" + orgName,
                            false,
                            "",
                            mci.getSenderDisplayName(),
                            mci.getDate(), fm.getFileLength());
                    items.add(ai);
                }
            }
            else {
                // Only mixed image/video/text messages reach this branch. Their text is
                // MultiTypeMeta JSON, and empty or unparsable content adds nothing.
                String content = mci.getText();
                if (!TextUtils.isEmpty(content)) {
                    MultiTypeMeta mtm = MultiTypeMeta.fromJSON(content);
                    if (mtm != null) {
                        // A type of "0" is handled as images. Any other value, including null,
                        // goes to the video branch below.
                        if ("0".equals(mtm.getType())) {
                            List<MultiTypeMeta.MIVTFileItem> iis = mtm.getFiles();
                            if (iis != null) {
                                for (MultiTypeMeta.MIVTFileItem ii : iis) {
                                    // The image URL is built from the MD5 rather than the file
                                    // name, unlike the short-video branch.
                                    String orgName = UrlConfig.getLocaleTag() + "/message/" + ii.getFileMd5();
                                    String name;
                                    if (n.contains(ii.getFileMd5())) {
                                        nCount++;
                                        name = ii.getFileMd5() + "_" + nCount;
                                    }
                                    else {
                                        name = ii.getFileMd5();
                                    }
                                    n.add(name);
                                    // A format/webp processing query is appended to the URL. Every
                                    // file in one message gets the same caption, mtm.getText().
                                    MyData ai = new MyData(name,
                                            orgName + "?imageMogr2/format/webp",
                                            false,
                                            mtm.getText(),
                                            mci.getSenderDisplayName(),
                                            mci.getDate(), 0);
                                    items.add(ai);
                                }
                            }
                        } else {
                            List<MultiTypeMeta.MIVTFileItem> iis = mtm.getFiles();
                            if (iis != null) {
                                for (MultiTypeMeta.MIVTFileItem ii : iis) {
                                    // Video URLs come from ReceivedShortVideoHelper using the file
                                    // name and MD5, and each one is logged at verbose level. The
                                    // size is the item's file length.
                                    String orgName = ReceivedShortVideoHelper.getShortVideoDownloadURL(ActivityStack.getCurrentActivity(), ii.getFileName(), ii.getFileMd5());
                                    AppLog.logVerbose("video--", "当前视频地址：" + orgName);
                                    String name;

                                    if (n.contains(ii.getFileMd5())) {
                                        nCount++;
                                        name = ii.getFileMd5() + "_" + nCount;
                                    }
                                    else {
                                        name = ii.getFileMd5();
                                    }
                                    n.add(name);
                                    MyData ai = new MyData(name,
                                            orgName,
                                            false,
                                            mtm.getText(),
                                            mci.getSenderDisplayName(),
                                            mci.getDate(), ii.getFileLength());
                                    items.add(ai);
                                }
                            }
                        }
                    }
                }
            }
        }

        // The builder combines a loader, a registry and a data provider. The provider is seeded
        // with the tapped item mi and the full list, so the viewer can locate where to start.
        ImageViewerBuilder iv = new ImageViewerBuilder(
                ActivityStack.getCurrentActivity(),
                new ImageLoader(),
                new MediaDataProvider(mi, items),
                new ImageViewRegistry()
        );

        // 打开图片查看界面。
        FragmentActivity act = (FragmentActivity) Objects.requireNonNull(ActivityStack.getCurrentActivity());
        // The cast above throws ClassCastException if the top activity is not a FragmentActivity,
        // and requireNonNull throws if there is none. openImageViewer receives the same items list
        // plus the optional item_view, and its result must have show() called before anything
        // appears.
        ImageViewerHelper.openImageViewer(act, mi, iv, items, item_view).show();
    }
}
