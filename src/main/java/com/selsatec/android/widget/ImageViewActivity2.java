/*
 * Shows chat images full screen in a swipeable pager and lets the user like an image, open its
 * comments or save it as an emote. initDataFromIntent reads positional extras first. initViews
 * then builds the image list from the one-on-one or group message cache, or from a single URL,
 * picks the starting page and wires the listeners. Each page change and each resume recomputes the
 * current image key from currentIndex, which sets the like icon and starts CommentCountTask to
 * load counts. The click listener classes call back into getCurrentImageKey, openCommentPage,
 * likeKey and LikeImageTask.
 */
package com.selsatec.android.widget;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.selsatec.android.ArrayListObservable;
import com.selsatec.android.InputUtils;
import com.selsatec.android.IntentExtras;
import com.selsatec.android.widget.alert.dialog.AlertDialogBuilder;
import com.selsatec.framework.dto.DataFromServer;
import com.renvovan.rainbowchat.MyViewPager;
import com.renvovan.rainbowchat.R;
import com.renvovan.rainbowchat.adapter.ImgViewPagerAdapter;
import com.renvovan.rainbowchat.UrlConfig;
import com.renvovan.rainbowchat.bean.LookImgBean;
import com.renvovan.rainbowchat.bean.Message2;
import com.renvovan.rainbowchat.im.dto.MsgType;
import com.renvovan.rainbowchat.logic.chat_root.CMsgType;
import com.renvovan.rainbowchat.logic.chat_root.LookImgCommentActivity;
import com.renvovan.rainbowchat.logic.chat_root.model.Message;
import com.renvovan.rainbowchat.logic.chat_root.model.MultiTypeMeta;
import com.renvovan.rainbowchat.logic.chat_root.sendimg.SendImageHelper;
import com.renvovan.rainbowchat.network.http.RainbowHttpApi;

import app.AppContext;
import ui.ActivityUtil;
import app.util.AppLog;
import app.util.PreferenceStore;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import app.alarm.RosterProvider;
import app.alarm.MessageCache;

public class ImageViewActivity2 extends DataLoadableActivity {


    private MyViewPager viewPager;
    private RecyclerView dataList;

    /**
     * 图片来源类型。
     */
    protected int sourceType = 0;

    /**
     * 显示大图时候的图片原始url地址，由intent传入，也用于定位当前要显示的大图。
     */
    protected String initialImageUrl = null;

    protected ViewGroup containerLayout = null;
    protected ImageView imageView = null;
    protected Button button1 = null;
    protected Button button2 = null;
    protected Button button3 = null;
    protected Button button4 = null;
    protected ViewGroup footerLayout = null;

    protected Bitmap bitmap = null;

    /**
     * Default display size; initDataFromIntent replaces both values only when the intent supplies
     * a positive width and height.
     */
    private int imageWidth = 648;
    private int imageHeight = 864;

    private String fallbackKey = null;
    private String chatUid = null;
    private String groupId = null;
    /**
     * Fingerprint of the message whose image should open first; initViews matches it to override
     * initialImageUrl.
     */
    private String targetFingerPrint = null;

    protected String stringExtra4;
    protected String stringExtra5;
    protected String stringExtra6;
    protected String stringExtra7;
    protected String stringExtra8;
    protected String stringExtra9;
    private TextView contentView;
    private TextView goodCountView;
    private TextView commentCountView;

    /**
     * Index into imageList of the page shown; getCurrentImageKey and GoodCountClickListener read
     * it, so it must be updated before any key lookup.
     */
    int currentIndex = 0;
    /**
     * One entry per pager page, filled by initViews in message order.
     */
    List<LookImgBean> imageList = new ArrayList<>();

    /**
     * Runs on resume and on each page selection. It sets the like icon from the img_good_ flag
     * stored for the current key and requests fresh comment and like counts; when there is no key,
     * both views are left as they are.
     */
    private void refreshLikeState() {
        String currentKey = getCurrentImageKey();
        if (!TextUtils.isEmpty(currentKey)) {
            this.currentKey = currentKey;
            String key = "img_good_" + currentKey;
            String pref = PreferenceStore.getStringPref(this, key, "");
            if (TextUtils.isEmpty(pref)) {
                Drawable unGoodDrawable = AppContext.getContext().getDrawable(R.drawable.ico_img_comment_good);
                goodCountView.setCompoundDrawablesWithIntrinsicBounds(unGoodDrawable, null, null, null);
            } else {
                Drawable hasGoodDrawable = AppContext.getContext().getDrawable(R.drawable.ico_has_good);
                goodCountView.setCompoundDrawablesWithIntrinsicBounds(hasGoodDrawable, null, null, null);
            }
            // Counts arrive asynchronously; CommentCountTask writes them into the comment and like
            // views.
            new CommentCountTask().execute(new String[]{currentKey});
        }
    }

    /*get image key */
    final String getCurrentImageKey() {
        // Returns null when the list is empty, the index is out of range or the URL is empty. It
        // also shows the image's text in contentView, or clears it, so every caller refreshes that
        // caption as a side effect.
        if (imageList != null && imageList.size() > 0 && currentIndex <imageList.size()) {
            LookImgBean image = imageList.get(currentIndex);
            if (!TextUtils.isEmpty(image.imgUrl)) {
                String imageUrl = image.imgUrl;
                String key = imageUrl;
                if (imageUrl.startsWith("http")) {
                    // Example: an image URL made of the locale tag plus /message/pic.jpg becomes
                    // pic.jpg here, and pic once the extension is cut below.
                    key = imageUrl.replace(UrlConfig.getLocaleTag() + "/message/", "").replace("imageMogr2/format/webp", "");
                } else {
                    // Local paths keep only the file name, so /sdcard/a/b.png gives b.png and then
                    // b.
                    int start = imageUrl.lastIndexOf("/");
                    if (start != -1) {
                        key = imageUrl.substring(start + 1);
                    }
                }
                // Cuts at the last dot, so a name without a dot is kept whole.
                int end = key.lastIndexOf(".");
                if (end != -1) {
                    key = key.substring(0, end);
                }

                String content = image.text;
                if (!TextUtils.isEmpty(content)) {
                    contentView.setText(content);
                } else {
                    contentView.setText("");
                }
                return key;
            }
        }
        return null;
    }
    /**
     * Positive-button handler of the not-in-friend-list dialog; closes the viewer because no
     * images were collected.
     */
    private void finishOnDismiss(DialogInterface dialog,int which){
        finish();
    }
    /**
     * Key of the image a like request was sent for; GoodCountClickListener sets it and
     * LikeImageTask reads it when the request completes.
     */
    String likeKey;
    private String currentKey;

    /**
     * Both comment listeners end up here; nothing starts when the current image has no key, and
     * only the key is passed to LookImgCommentActivity.
     */
    final void openCommentPage(TextView titleView,boolean isComment){
        String key = getCurrentImageKey();
        if (!TextUtils.isEmpty(key)) {
            Intent intent = new Intent(ImageViewActivity2.this, LookImgCommentActivity.class);
            intent.putExtra("key", key);
            startActivity(intent);
        }
    }
    /**
     * Loads the comment and like counts for the image key given as the first parameter.
     */
    protected class CommentCountTask extends ProgressAsyncTask<String, Integer, DataFromServer> {

        public CommentCountTask() {
            super(ImageViewActivity2.this, "数据载入中...");
        }

        @Override
        protected void onPostExecuteImpl(Object result) {
            // A null result leaves the counts unchanged; otherwise the result is parsed as a JSON
            // object string.
            if (result != null) {
                try {
                    AppLog.logVerbose("FFF", "当前图片页面数据：" + (String) result);
                    JSONObject data = new JSONObject((String) result);

                    // optString yields an empty string when a field is absent, which blanks that
                    // view.
                    String commentNum = data.optString("commonNum");
                    String goodNum = data.optString("goodNum");

                    commentCountView.setText(commentNum);
                    // The like count is kept as the view's tag as well as its text.
                    goodCountView.setTag(goodNum);
                    goodCountView.setText(goodNum);
                } catch (JSONException e) {
                    // 解析失败时保持原有显示
                }
            }
        }

        @Override
        protected DataFromServer doInBackground(String... voids) {
            DataFromServer dfs = RainbowHttpApi.queryPictureStats(voids[0]);
            return dfs;
        }
    }







    //点赞
    protected class LikeImageTask extends ProgressAsyncTask<String, Integer, DataFromServer> {

        public LikeImageTask() {
            super(ImageViewActivity2.this, "数据载入中...");
        }

        @Override
        protected void onPostExecuteImpl(Object result) {
            if (result != null && !TextUtils.isEmpty((String) result)) {
                String resp = (String) result;
                AppLog.logVerbose("FFF", "点赞图片接口接口：" + resp);
                // Any response containing true is taken as success; otherwise the count and icon
                // stay as they were.
                if (resp.contains("true")) {
                    String goodCount = goodCountView.getText().toString();
                    // Toggles locally from the displayed count. With 5 shown and no stored flag,
                    // the view shows 6 and 6 is stored under img_good_ plus the key. With a flag
                    // present, it shows 4 and the flag is removed.
                    if (!TextUtils.isEmpty(goodCount)) {
                        long goodCountLong = Long.parseLong(goodCount);
                        // Uses likeKey rather than the current page, so the image that was tapped
                        // is the one updated.
                        String key = "img_good_" + likeKey;
                        String pref = PreferenceStore.getStringPref(ImageViewActivity2.this, key, "");
                        if (!TextUtils.isEmpty(pref)) {
                            goodCountLong--;
                            PreferenceStore.removePref(ImageViewActivity2.this, key);
                            Drawable unGoodDrawable = AppContext.getContext().getDrawable(R.drawable.ico_img_comment_good);
                            goodCountView.setCompoundDrawablesWithIntrinsicBounds(unGoodDrawable, null, null, null);
                        } else {
                            goodCountLong++;
                            PreferenceStore.putStringPref(ImageViewActivity2.this, key, String.valueOf(goodCountLong));
                            Drawable hasGoodDrawable = AppContext.getContext().getDrawable(R.drawable.ico_has_good);
                            goodCountView.setCompoundDrawablesWithIntrinsicBounds(hasGoodDrawable, null, null, null);
                        }
                        goodCountView.setText(String.valueOf(goodCountLong));
                    }
                }
            }
        }

        @Override
        protected DataFromServer doInBackground(String... voids) {
            // Parameters are the image key, then the type string chosen by GoodCountClickListener.
            DataFromServer dfs = RainbowHttpApi.likePicture(voids[0], voids[1]);
            return dfs;
        }

    }

    /**
     * Saves msgContent as an emote of the logged-in user in the background; empty input does
     * nothing, and the response is not shown.
     */
    public void addFace(final String msgContent) {
        if (!TextUtils.isEmpty(msgContent)) {
            ProgressAsyncTask task = new ProgressAsyncTask<String, Object, DataFromServer>(this, "") {

                @Override
                protected void onPreExecute() {
                    super.onPreExecute();

                }

                @Override
                protected DataFromServer doInBackground(String... p1) {
                    return RainbowHttpApi.saveEmote(getLoginUser().getUser_uid(), msgContent);
                }

                @Override
                protected void onPostExecuteImpl(Object msgContent) {
                }
            };
            task.execute(new String[0]);
        }
    }


    /**
     * 事先定义好的popup显示时点击事件响应设置等实现代码.
     */
    private class ImageActionPopup extends BasePopupWindow
    {
        /**
         * Reuses the avatar-change dialog layout: the take-photo button is relabeled as the
         * collect action and the pick-photo button is hidden.
         */
        private Button takePhotoBtn, pickPhotoBtn, cancelBtn;

        public ImageActionPopup(Activity context, View.OnClickListener itemsOnClick)
        {
            super(context, itemsOnClick, R.layout.main_more_change_avatar_dialog, R.id.main_more_change_avatar_dialog_pop_layout);
        }

        @Override
        protected void initContentViewComponents(View v)
        {
            takePhotoBtn = (Button) v.findViewById(R.id.main_more_change_avatar_dialog_btn_take_photo);
            pickPhotoBtn = (Button) v.findViewById(R.id.main_more_change_avatar_dialog_btn_pick_photo);
            cancelBtn = (Button) v.findViewById(R.id.main_more_change_avatar_dialog_btn_cancel);
            takePhotoBtn.setText("收藏");
            pickPhotoBtn.setVisibility(View.GONE);
            // add OnClickListener
            cancelBtn.setOnClickListener  (createCancelClickListener());
            // Both action buttons report to the listener passed in, which tells them apart by view
            // id.
            pickPhotoBtn.setOnClickListener(mItemsOnClick);
            takePhotoBtn.setOnClickListener(mItemsOnClick);
        }
    }

    /**
     * Only page selection is handled.
     */
    private ViewPager.OnPageChangeListener mOnPageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int i, float v, int i1) {

        }

        @Override
        public void onPageSelected(int i) {
            // The index is stored before refreshLikeState because the key lookup reads it.
            currentIndex = i;
            refreshLikeState();
        }

        @Override
        public void onPageScrollStateChanged(int i) {

        }
    };


    public void onBackClick(View v) {
        finish();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Refreshes the like state and counts each time the screen comes back, so changes made on
        // the comment page show on return.
        refreshLikeState();
    }

    @Override
    protected DataFromServer queryData(String... params) {
        return null;
    }

    @Override
    protected void refreshToView(Object result) {
    }

    @Override
    protected void initDataFromIntent() {
        // Extras are read by position: 0 source type, 1 image URL, 2 and 3 width and height, 4 to
        // 9 strings, 11 chat uid, 12 group id, 13 message fingerprint; position 10 is not read.
        ArrayList ie = IntentExtras.parseExtras(getIntent());
        this.sourceType = (Integer) ie.get(0);
        this.initialImageUrl = (String) ie.get(1);

        int imageWidth = (int) ie.get(2);
        int imageHeight = (int) ie.get(3);
        stringExtra4 = (String) ie.get(4);
        stringExtra5 = (String) ie.get(5);
        stringExtra6 = (String) ie.get(6);
        stringExtra7 = (String) ie.get(7);
        stringExtra8 = (String) ie.get(8);
        stringExtra9 = (String) ie.get(9);
        chatUid = (String) ie.get(11);
        groupId = (String) ie.get(12);
        targetFingerPrint = (String) ie.get(13);

        fallbackKey = stringExtra4;
        // A size of 0 by 500, for example, keeps the 648 by 864 default.
        if (imageWidth > 0 && imageHeight > 0) {
            this.imageWidth = imageWidth;
            this.imageHeight = imageHeight;
        }
    }

    @Override
    protected void initListeners() {
        super.initListeners();
    }




    @Override
    protected void initViews(Bundle savedInstanceState) {
        setContentView(R.layout.common_image_view_layout2);

        ActivityUtil.immersiveStatusBar(ImageViewActivity2.this, findViewById(R.id.toolbar), 0);
        findViewById(R.id.toolbar).setBackgroundResource(R.color.common_transparent_10percent_black);
        TextView titleView = (TextView) findViewById(R.id.tvTitle);
        titleView.setText($$(R.string.chat_sendpic_image_view_title));
        contentView = (TextView) findViewById(R.id.tv_content_text);
        goodCountView = (TextView) findViewById(R.id.tv_good_count);
        goodCountView.setVisibility(View.GONE);
        commentCountView = (TextView) findViewById(R.id.tv_comment_count);
        dataList = (RecyclerView) findViewById(R.id.rv_data);
        viewPager = (MyViewPager) findViewById(R.id.vp);
        // Cleared so the pages are rebuilt from scratch each time the views are initialized.
        imageList.clear();
        List<Message> messages = new ArrayList();
        // A chat uid takes precedence over a group id; with neither, the single URL from the
        // intent is the only page.
        if (!TextUtils.isEmpty(chatUid)) {
            RosterProvider rosterProvider = getChatAppManager().getFriendsListProvider();
            if (rosterProvider != null) {
                // The uid is no longer in the friend list, so a dialog explains this and closes
                // the viewer; no images are collected.
                if (rosterProvider.getByUid(chatUid) == null) {
                    // Skips the dialog when the activity is already closing.
                    if (!isFinishing()) {
                        new AlertDialogBuilder(self())
                                .setTitle(this.$$(R.string.general_prompt))
                                .setMessage(InputUtils.formatString(this, R.string.chat_has_been_not_lover_hint, new Object[]{chatUid}))
                                .setPositiveButton(this.$$(R.string.general_got_it), (dialog,which)-> finishOnDismiss(dialog, which)).show();

                    }
                } else {
                    MessageCache messageCache = getChatAppManager().getChatMessageCache();
                    if (messageCache != null) {
                        ArrayListObservable<Message2> observable = messageCache.getOrLoadObservable(this, chatUid);
                        if (observable != null) {
                            List<Message2> subDataList = observable.getDataList();
                            if (subDataList != null) {
                                for (int i = 0; i < subDataList.size(); i++) {
                                    Message message = subDataList.get(i);
                                    int type = message.getMsgType();
                                    // 只收集类型为1和13的消息
                                    if (type == MsgType.TYPE_IMAGE || type == CMsgType.TYPE_IMG_VIDEO_TEXT_MSG) {
                                        messages.add(message);
                                    }
                                }
                            }
                        }
                    }
                }
            }
        } else if (!TextUtils.isEmpty(groupId)) {
            MessageCache messageCache = getChatAppManager().getGroupChatMessageCache();
            if (messageCache != null) {
                ArrayListObservable<Message2> observable = messageCache.getOrLoadObservable(this, groupId);
                if (observable != null) {
                    List<Message2> subDataList = observable.getDataList();
                    if (subDataList != null) {
                        for (int i = 0; i < subDataList.size(); i++) {
                            Message message = subDataList.get(i);
                            int type = message.getMsgType();
                            // Same filter as in the one-on-one branch.
                            if (type == MsgType.TYPE_IMAGE || type == CMsgType.TYPE_IMG_VIDEO_TEXT_MSG) {
                                messages.add(message);
                            }
                        }
                    }
                }
            }
        } else {
            imageList.add(new LookImgBean(null, this.initialImageUrl));
        }
        for (int i = 0; i < messages.size(); i++) {
            Message message = messages.get(i);
            int type = message.getMsgType();
            if (type == MsgType.TYPE_IMAGE) {
                String imageUrl = message.getText();
                // Empty or relative names get the locale tag and /message/ prefixed, so they match
                // the full URLs that getCurrentImageKey strips.
                if (TextUtils.isEmpty(imageUrl) || !imageUrl.startsWith("http")) {
                    imageUrl = UrlConfig.getLocaleTag() + "/message/" + imageUrl;
                }
                // The message whose fingerprint matches the one from the intent decides the start
                // page, by replacing initialImageUrl with its built URL.
                if (!TextUtils.isEmpty(targetFingerPrint) && !TextUtils.isEmpty(message.getFingerPrintOfProtocal()) && message.getFingerPrintOfProtocal().equals(targetFingerPrint)) {
                    initialImageUrl = imageUrl;
                }
                imageList.add(new LookImgBean(null, imageUrl));
            } else if (type == CMsgType.TYPE_IMG_VIDEO_TEXT_MSG) {
                String content = message.getText();
                if (!TextUtils.isEmpty(content)) {
                    MultiTypeMeta multiTypeMeta = MultiTypeMeta.fromJSON(content);
                    if (multiTypeMeta != null) {
                        // Metadata of type 1 adds no pages; other types add one page per file, all
                        // sharing the message text as the caption.
                        if (!"1".equals(multiTypeMeta.getType())) {
                            List<MultiTypeMeta.MIVTFileItem> files = multiTypeMeta.getFiles();
                            if (files != null) {
                                for (MultiTypeMeta.MIVTFileItem file : files) {
                                    // Each file becomes a webp URL under the message path, built
                                    // from its MD5.
                                    String imageUrl = UrlConfig.getLocaleTag() + "/message/" + file.getFileMd5() + "?imageMogr2/format/webp";
                                    imageList.add(new LookImgBean(multiTypeMeta.getText(), imageUrl));
                                }
                            }
                        }
                    }
                }
            }
        }
        // Picks the first page whose URL equals initialImageUrl; with no match, currentIndex keeps
        // its earlier value.
        if (!TextUtils.isEmpty(initialImageUrl)) {
            for (int i = 0; i < imageList.size(); i++) {
                LookImgBean lookImgBean = imageList.get(i);
                AppLog.logVerbose("GGGG", "当前mImageDataSrc：" + initialImageUrl + "----lookImgBeanimgUrl:" + lookImgBean.imgUrl);
                if (initialImageUrl.equals(lookImgBean.imgUrl)) {
                    currentIndex = i;
                    AppLog.logVerbose("GGGG", "当前位置1:" + currentIndex);
                    break;
                }
            }
        }
        ImgViewPagerAdapter imgViewPagerAdapter = new ImgViewPagerAdapter(imageList);
        imgViewPagerAdapter.setTapListener(new ImgViewPagerAdapter.TapListener() {
            @Override
            public void onTap() {
                finish();
            }
        });
        // 长按图片弹出收藏菜单
        imgViewPagerAdapter.setLongClickListener(new ImgViewPagerAdapter.LongClickListener() {
            private void onActionClick(final String imageUrl, View v) {
                imagePopup.dismiss();
                int id = v.getId();
                // Only the collect button saves; any other id just closes the popup.
                if (id == R.id.main_more_change_avatar_dialog_btn_take_photo) {
                    // Uses a download URL for the image, except that an http URL is kept as it is.
                    String imageFileName = SendImageHelper.getImageDownloadURL(AppContext.getContext(), imageUrl, false);
                    if (imageUrl.startsWith("http")) {
                        imageFileName = imageUrl;
                    }
                    addFace(imageFileName);
                }
            }

            @Override
            public void onLongClick(final String imageUrl) {
                View.OnClickListener l = v -> onActionClick(imageUrl, v);
                // A new popup is created on each long press; the field keeps it so onActionClick
                // can dismiss it.
                imagePopup = new ImageActionPopup(ImageViewActivity2.this, l);
                imagePopup.showAtLocation(viewPager, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
            }
        });
        viewPager.setAdapter(imgViewPagerAdapter);
        AppLog.logVerbose("GGGG", "当前位置2:" + currentIndex);
        viewPager.setCurrentItem(currentIndex, true);
        // Registered after setCurrentItem, so the initial jump does not reach onPageSelected; the
        // call to refreshLikeState in onResume covers the first page.
        viewPager.addOnPageChangeListener(mOnPageChangeListener);
        // 点赞
        findViewById(R.id.tv_good_count).setOnClickListener(new GoodCountClickListener(this));
        findViewById(R.id.tv_comment_count).setOnClickListener(new CommentCountClickListener(this,titleView));
        findViewById(R.id.tv_to_comment).setOnClickListener(new ToCommentClickListener(this,titleView));
    }


    private ImageActionPopup imagePopup;
}
