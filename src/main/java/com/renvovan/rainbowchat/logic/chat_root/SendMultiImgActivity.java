/*
 * Shows a preview of images picked on an earlier screen, lets the user add text, uploads each
 * image and then sends one chat message to a group (gid) or a friend (friendId). onCreate reads
 * the intent extras and the shared AppHolder.selectedImages list, initData builds the preview
 * grid, and initListener wires keyboard-aware layout and throttled close/send clicks. A send click
 * moves work to BackgroundExecutor, where uploadImg starts one upload per usable image, collects a
 * file item per success and calls sendMsg once all have succeeded. The static
 * uploadImgFake/uploadImgNew variants run the same upload-then-send flow for a caller's Activity,
 * text and optional success callback.
 */
package com.renvovan.rainbowchat.logic.chat_root;

import android.app.Activity;
import android.content.ContentResolver;
import android.database.Cursor;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;

import app.chat.send.ChatMessageSender;

import com.bumptech.glide.Glide;
import com.selsatec.android.ObserverAdapter;
import com.selsatec.android.widget.AProgressDialog;
import com.selsatec.android.widget.WidgetUtils;
import com.luck.picture.lib.entity.LocalMedia;
import com.makeramen.roundedimageview.RoundedImageView;
import com.renvovan.rainbowchat.Constants;
import com.renvovan.rainbowchat.InputEditText;
import com.renvovan.rainbowchat.R;
import com.renvovan.rainbowchat.UrlConfig;
import com.renvovan.rainbowchat.adapter.MultiImgAdapter;
import com.renvovan.rainbowchat.logic.chat_root.model.Message;
import com.renvovan.rainbowchat.logic.chat_root.model.MultiTypeMeta;
import com.renvovan.rainbowchat.logic.chat_root.sendimg.PreviewAndSendActivity;
import com.renvovan.rainbowchat.logic.chat_root.sendimg.SendImageHelper;

import app.util.AppLog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.UUID;

import app.avatar.AvatarCache;

import net.x52im.mobileimsdk.server.protocal.Protocal;

import app.chat3.OutgoingMessageHelper;

import files.FileUtil;

import app.AppHolder;

import statusbar.StatusBarHelper;
import org.aspectj.lang.JoinPoint;
import org.aspectj.lang.ProceedingJoinPoint;
import org.aspectj.runtime.reflect.Factory;
import executor.BackgroundExecutor;

/**
 * 多图(可附带文字)消息的发送Activity，支持单聊和群聊。
 */
public class SendMultiImgActivity extends AppCompatActivity {

    /**
     * Group id from the intent; a non-empty value switches every send path to the group sender,
     * otherwise friendId is the target.
     */
    private String gid;
    private String friendId;
    private boolean isGroup;

    private LinearLayout llMsgContent;
    InputEditText etMsgEdit;
    Button btnSend;
    private ImageView ivClose;
    /**
     * Replaced in onCreate by the same list object held in AppHolder.selectedImages, so it may
     * become null; initData and uploadImg both check for that before using it.
     */
    ArrayList<LocalMedia> selectImgs = new ArrayList<>();


    private LinearLayout llRoot;
    /**
     * Last keyboard state seen by the global layout listener; comparing against it makes the
     * gravity change only on a show/hide transition, not on every layout pass.
     */
    private boolean mIsSoftKeyboardShowing = false;// 软键盘是否正在显示
    private MultiImgAdapter multiImgAdapter;

    /**
     * Splits src into consecutive groups of at most size items, keeping order, with a shorter last
     * group when the count does not divide evenly. For example, 7 items with size 3 give [3, 3,
     * 1]. An empty src gives an empty list. Only initData calls it, always with 3.
     */
    private static java.util.List<java.util.List<LocalMedia>> chunkSize(java.util.List<LocalMedia> src, int size) {
        java.util.List<java.util.List<LocalMedia>> list = new java.util.ArrayList<>();
        for (int i = 0; i < src.size(); i += size) {
            java.util.List<LocalMedia> chunk = new java.util.ArrayList<>();
            for (int j = i; j < i + size && j < src.size(); j++) {
                chunk.add(src.get(j));
            }
            list.add(chunk);
        }
        return list;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before any content view is set, so this comes before
        // super.onCreate and setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        StatusBarHelper.init(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_send_multi_img);
        setTitle(getResources().getString(R.string.chat_sendpic_image_view_sendpic));
        llMsgContent = findViewById(R.id.ll_img_content);
        etMsgEdit = findViewById(R.id.msg_edit);
        ivClose = findViewById(R.id.iv_close2);

        llRoot = findViewById(R.id.ll_root);
        btnSend = findViewById(R.id.chatting_list_view_sendBtn);
        // Exactly one of gid/friendId is expected; only gid is checked below, so a missing gid
        // means the friend path even if friendId is also null.
        gid = this.getIntent().getStringExtra("gid");
        friendId = this.getIntent().getStringExtra("friendId");
        // The selection is read from shared static state rather than the intent; onDestroy nulls
        // it only when the screen is really finishing, so a recreated instance still finds it
        // here.
        selectImgs = AppHolder.selectedImages;
        if (!TextUtils.isEmpty(gid)) {
            isGroup = true;
        }
        // initData needs the views found above and selectImgs assigned, and initListener needs
        // llRoot, ivClose and btnSend, so both run last.
        initData();
        initListener();
    }

    /**
     * Resolves a content Uri to a file path by querying the MediaStore DATA column and reading it
     * from the first row; when the resolver returns no cursor the result is null. The cursor is
     * closed after the single read.
     */
    public static String getFilePathFromContentUri(Uri selectedVideoUri,
                                                   ContentResolver contentResolver) {
        String filePath;
        String[] filePathColumn = {MediaStore.Images.Media.DATA};
        Cursor cursor = contentResolver.query(selectedVideoUri, filePathColumn, null,
                null, null);
        if (cursor != null) {
            cursor.moveToFirst();
            int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
            filePath = cursor.getString(columnIndex);
            cursor.close();
        } else
            filePath = null;
        return filePath;
    }

    /**
     * Cached path of the temporary chat image inside the avatar cache directory, filled on the
     * first call to getTempImageFileLocation.
     */
    private String __tempImageFileLocation = null;
    private String getTempImageFileLocation()
    {
        try
        {
            // The path is built only once; if building it throws, the exception is swallowed, the
            // field stays null and the next call tries again.
            if(__tempImageFileLocation == null)
            {
                File file = new File(AvatarCache.getAvatarCacheDir(this));
                if (!file.exists())
                {
                    file.mkdirs();
                }
                __tempImageFileLocation =
                        file.getAbsolutePath() + "/local_chat_temp.jpg";
            }
        }
        catch (Exception e)
        {
        }
        return __tempImageFileLocation;
    }

    /**
     * Static counterpart that rebuilds the path on every call, creating the directory if needed,
     * and returns null after printing the stack trace when anything throws.
     */
    private static String getTempImageFileLocationNew(Activity activity)
    {
        try
        {
            File file = new File(AvatarCache.getAvatarCacheDir(activity));
            if (!file.exists()) {
                file.mkdirs();
            }
            String __tempImageFileLocation =
                    file.getAbsolutePath() + "/local_chat_temp.jpg";
            return __tempImageFileLocation;
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return null;
    }
    /**
     * Builds the preview for the current selection. Counts 1 to 5 inflate a fixed layout with one
     * ImageView per image inside a 200dp square; 6 or more build rows of 2 to 4 images at runtime.
     * A null or empty selection leaves the container empty.
     */
    private void initData() {
        if (selectImgs != null) {
            // Clearing first keeps a rebuild from stacking a second preview on top of the old one.
            llMsgContent.removeAllViews();
            if (selectImgs.size() > 0) {
                ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(WidgetUtils.dip2px(this, 200), WidgetUtils.dip2px(this, 200));
                LayoutInflater from = LayoutInflater.from(this);
                //1个
                if (selectImgs.size() == 1) {
                    // With exactly one image this loop runs once; the video play badge of the
                    // shared item layout is hidden because only images are shown here.
                    for (LocalMedia selectImg : selectImgs) {
                        View view = from.inflate(R.layout.chatting_list_item_multi_type, null);
                        ImageView imageView = view.findViewById(R.id.iv1);
                        view.findViewById(R.id.iv_play_video).setVisibility(View.GONE);
                        showImg(selectImg.getPath(), imageView);
                        llMsgContent.addView(view, params);
                    }
                } else if (selectImgs.size() == 2) {
                    LocalMedia en1 = selectImgs.get(0);
                    LocalMedia en2 = selectImgs.get(1);

                    View view = from.inflate(R.layout.chatting_list_item_multi_type2, null);
                    ImageView iv1 = view.findViewById(R.id.iv1);
                    ImageView iv2 = view.findViewById(R.id.iv2);
                    showImg(en1.getPath(), iv1);
                    showImg(en2.getPath(), iv2);
                    llMsgContent.addView(view, params);
                } else if (selectImgs.size() == 3) {
                    LocalMedia en1 = selectImgs.get(0);
                    LocalMedia en2 = selectImgs.get(1);
                    LocalMedia en3 = selectImgs.get(2);
                    View view = from.inflate(R.layout.chatting_list_item_multi_type3, null);
                    ImageView iv1 = view.findViewById(R.id.iv1);
                    ImageView iv2 = view.findViewById(R.id.iv2);
                    ImageView iv3 = view.findViewById(R.id.iv3);
                    showImg(en1.getPath(), iv1);
                    showImg(en2.getPath(), iv2);
                    showImg(en3.getPath(), iv3);
                    llMsgContent.addView(view, params);
                } else if (selectImgs.size() == 4) {
                    LocalMedia en1 = selectImgs.get(0);
                    LocalMedia en2 = selectImgs.get(1);
                    LocalMedia en3 = selectImgs.get(2);
                    LocalMedia en4 = selectImgs.get(3);
                    View view = from.inflate(R.layout.chatting_list_item_multi_type4, null);
                    ImageView iv1 = view.findViewById(R.id.iv1);
                    ImageView iv2 = view.findViewById(R.id.iv2);
                    ImageView iv3 = view.findViewById(R.id.iv3);
                    ImageView iv4 = view.findViewById(R.id.iv4);
                    showImg(en1.getPath(), iv1);
                    showImg(en2.getPath(), iv2);
                    showImg(en3.getPath(), iv3);
                    showImg(en4.getPath(), iv4);
                    llMsgContent.addView(view, params);
                } else if (selectImgs.size() == 5) {
                    LocalMedia en1 = selectImgs.get(0);
                    LocalMedia en2 = selectImgs.get(1);
                    LocalMedia en3 = selectImgs.get(2);
                    LocalMedia en4 = selectImgs.get(3);
                    LocalMedia en5 = selectImgs.get(4);
                    View view = from.inflate(R.layout.chatting_list_item_multi_type5, null);
                    ImageView iv1 = view.findViewById(R.id.iv1);
                    ImageView iv2 = view.findViewById(R.id.iv2);
                    ImageView iv3 = view.findViewById(R.id.iv3);
                    ImageView iv4 = view.findViewById(R.id.iv4);
                    ImageView iv5 = view.findViewById(R.id.iv5);
                    showImg(en1.getPath(), iv1);
                    showImg(en2.getPath(), iv2);
                    showImg(en3.getPath(), iv3);
                    showImg(en4.getPath(), iv4);
                    showImg(en5.getPath(), iv5);
                    llMsgContent.addView(view, params);
                } else {
                    // Rows are formed in threes; a single leftover image would make a lone row, so
                    // it is merged into the row above. For example, 7 images chunk to [3, 3, 1]
                    // and become [3, 4]; 8 images stay [3, 3, 2]; 6 stay [3, 3]. With 6 or more
                    // images there are always at least two chunks, so bigsize - 2 is a valid
                    // index.
                    int remainder = selectImgs.size() % 3;
                    java.util.List<java.util.List<LocalMedia>> list = chunkSize(selectImgs, 3);
                    int bigsize = list.size();
                    if (remainder != 0) {
                        java.util.List<LocalMedia> localMedia = list.get(bigsize - 1);
                        if (remainder == 1) {
                            java.util.List<LocalMedia> localMedia2 = list.get(bigsize - 2);
                            localMedia2.add(localMedia.get(0));
                            list.remove(list.size() - 1);
                        }
                    }

                    // space is the gap between neighbouring cells, and pading is extra left margin
                    // used only on the second cell of a two-image first row.
                    int space = WidgetUtils.dip2px(this, 2);
                    int pading = WidgetUtils.dip2px(this, 5);

                    View view = from.inflate(R.layout.chatting_list_item_multi_type6, null);

                    LinearLayout llType6 = view.findViewById(R.id.ll_type6);
                    for (int i = 0; i < list.size(); i++) {
                        java.util.List<LocalMedia> localMedia = list.get(i);
                        int size = localMedia.size();
                        AppLog.logVerbose("mutil_img", "第" + (i + 1) + "行" + "," + size + "图");

                        // Each cell gets an equal share of a 296dp row after removing 4 pixels per
                        // gap between cells. For example, a 3-image row gets (dip2px(296) - 8) / 3
                        // pixels per cell. The two-image branch below recomputes the same value.
                        int ww = WidgetUtils.dip2px(this, 296) - ((size - 1) * 4);
                        int w = ww / size;

                        // Each row is its own horizontal LinearLayout, centred in the column, so
                        // rows of different counts stay centred under each other.
                        LinearLayout linearLayout = new LinearLayout(this);
                        LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                        params1.gravity = Gravity.CENTER_HORIZONTAL;
                        linearLayout.setLayoutParams(params1);

                        // Two-image rows arise only from a remainder of 2, so in practice they
                        // come last. Their outer cells take the bottom-left and bottom-right
                        // rounded corners, and every cell gets a top margin to separate it from
                        // the row above.
                        if (size == 2) {
                            ww = WidgetUtils.dip2px(this, 296) - 4;
                            w = ww / size;
                            for (int j = 0; j < size; j++) {
                                LocalMedia localMedia1 = localMedia.get(j);

                                RoundedImageView roundedImageView = new RoundedImageView(this);
                                roundedImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);

                                // Two-image cells are always 100dp high, whatever the width share.
                                FrameLayout.LayoutParams params2 = new FrameLayout.LayoutParams(w, WidgetUtils.dip2px(this, 100));

                                if (i == 0) {
                                    if (j == 0) {
                                        roundedImageView.mutateBackground(true);
                                        roundedImageView.setCornerRadius(WidgetUtils.dip2px(this, 6), 0, 0, 0);
                                    }
                                    if (j != 0) {
                                        params2.setMargins(space + pading, 0, 0, 0);
                                    }
                                } else {
                                    if (j == size - 1) {
                                        roundedImageView.mutateBackground(true);
                                        roundedImageView.setCornerRadius(0, 0, 0, WidgetUtils.dip2px(this, 6));
                                    }
                                    if (j == 0) {
                                        roundedImageView.mutateBackground(true);
                                        roundedImageView.setCornerRadius(0, 0, WidgetUtils.dip2px(this, 6), 0);
                                    }

                                    if (j != 0) {
                                        params2.setMargins(space, space, 0, 0);
                                    } else {
                                        params2.setMargins(0, space, 0, 0);
                                    }
                                }
                                roundedImageView.setLayoutParams(params2);
                                showImg(localMedia1.getPath(), roundedImageView);
                                linearLayout.addView(roundedImageView);
                            }
                        } else {
                            for (int j = 0; j < size; j++) {
                                LocalMedia localMedia1 = localMedia.get(j);
                                RoundedImageView roundedImageView = new RoundedImageView(this);
                                roundedImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                                // Four-image rows, which come from a merged leftover, use 70dp
                                // cells so the narrower cells keep a reasonable aspect; 3-image
                                // rows use 100dp.
                                FrameLayout.LayoutParams params2 = new FrameLayout.LayoutParams(w, size == 4 ? WidgetUtils.dip2px(this, 70) : WidgetUtils.dip2px(this, 100));

                                // The first row rounds its top-left and top-right outer corners
                                // and puts a left gap between cells but no top gap.
                                if (i == 0) {
                                    if (j == 0) {
                                        roundedImageView.mutateBackground(true);
                                        roundedImageView.setCornerRadius(WidgetUtils.dip2px(this, 6), 0, 0, 0);
                                    }
                                    if (j == size - 1) {
                                        roundedImageView.mutateBackground(true);
                                        roundedImageView.setCornerRadius(0, WidgetUtils.dip2px(this, 6), 0, 0);
                                    }
                                    if (j != 0) {
                                        params2.setMargins(space, 0, 0, 0);
                                    }
                                } else {
                                    // Only the last row rounds its bottom corners, so middle rows
                                    // keep square cells and the grid reads as one rounded block.
                                    if (i == list.size() - 1) {
                                        if (j == size - 1) {
                                            roundedImageView.mutateBackground(true);
                                            roundedImageView.setCornerRadius(0, 0, 0, WidgetUtils.dip2px(this, 6));
                                        }
                                        if (j == 0) {
                                            roundedImageView.mutateBackground(true);
                                            roundedImageView.setCornerRadius(0, 0, WidgetUtils.dip2px(this, 6), 0);
                                        }
                                    }
                                    // Every row after the first gets a top gap, and every cell
                                    // after the first in a row also gets a left gap.
                                    if (j != 0) {
                                        params2.setMargins(space, space, 0, 0);
                                    } else {
                                        params2.setMargins(0, space, 0, 0);
                                    }
                                }
                                roundedImageView.setLayoutParams(params2);
                                showImg(localMedia1.getPath(), roundedImageView);
                                linearLayout.addView(roundedImageView);
                            }
                        }

                        llType6.addView(linearLayout);
                    }
                    if (llMsgContent.getChildCount() > 1) {
                        llMsgContent.removeViewAt(0);
                    }
                    // The built grid is inserted as the first child of the content container.
                    llMsgContent.addView(view, 0);
                }
            }
        }
    }

    /**
     * 初始化事件监听
     */
    private void initListener() {
        etMsgEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
            }
        });
        // 监听键盘弹起/收起，调整内容的对齐方式
        llRoot.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                Rect r = new Rect();
                //获取当前界面可视部分
                SendMultiImgActivity.this.getWindow().getDecorView().getWindowVisibleDisplayFrame(r);
                //获取屏幕的高度
                int screenHeight = SendMultiImgActivity.this.getResources().getDisplayMetrics().heightPixels;
                //屏幕高度与可视高度之差，超过屏幕高度的1/3时视为键盘已弹出
                int keyBoardHeight = screenHeight - (r.bottom - r.top);
                // The keyboard counts as open when the hidden part of the screen exceeds a third
                // of its height. For example, with a 2000px screen and a visible frame 1200px
                // tall, 800 > 666, so it is open; with 1900px visible, 100 is not.
                boolean mIsKeyboardShowing = keyBoardHeight > screenHeight / 3;
                // 键盘显示状态发生变化时
                if ((mIsSoftKeyboardShowing && !mIsKeyboardShowing) || (!mIsSoftKeyboardShowing && mIsKeyboardShowing)) {
                    mIsSoftKeyboardShowing = mIsKeyboardShowing;
                    // 键盘弹出时内容靠底部，收起时居中
                    if (mIsSoftKeyboardShowing) {
                        llRoot.setGravity(Gravity.BOTTOM);
                    } else {
                        llRoot.setGravity(Gravity.CENTER);
                    }
                }
            }
        });
        // Both click listeners go through the same ClickFilterHook time check, so a close tap
        // shortly after a send tap, or the reverse, is ignored.
        ivClose.setOnClickListener(new CloseClickListener(this));
        btnSend.setOnClickListener(new SendClickListener(this));
    }

    /**
     * Progress dialog for the send flow: created on the first send click, dismissed in sendMsg or
     * when an upload fails.
     */
    AProgressDialog pd;

    /**
     * Builds a type "0" multi-type payload from the input text and uploaded file items, then
     * chooses the message kind. One file with no text is sent as a plain image message whose URL
     * is the locale tag, "/message/", the stored file name and a fixed query suffix; its callback
     * runs PreviewAndSendActivity.doSendLogic (Constants.TWO for groups, Constants.ZERO for
     * friends). Any other combination goes out as one multi-image message. In every branch the
     * screen finishes only from the sender's callback.
     */
    private void sendMsg(List<MultiTypeMeta.MIVTFileItem> files) {
        String s = etMsgEdit.getText().toString();
        MultiTypeMeta meta = new MultiTypeMeta();
        meta.setText(s);
        meta.setType("0");
        meta.setFiles(files);
        if (pd != null && pd.isShowing()) {
            pd.dismiss();
        }
        if (isGroup) {
            if (files.size() == 1 && TextUtils.isEmpty(s)) {
                // The value stored as the md5 field is the generated upload file name, so this is
                // the name the upload was stored under.
                String fileName = files.get(0).getFileMd5();
                String localUrl = UrlConfig.getLocaleTag() + "/message/" + fileName + "?imageMogr2/format/webp";
                // Each single-image send gets a fresh fingerprint from Protocal.genFingerPrint.
                ChatMessageSender.sendImage(this, gid, localUrl, Protocal.genFingerPrint(), new ObserverAdapter() {
                    @Override
                    protected void updateInMain(Observable o, Object arg) {
                        PreviewAndSendActivity.doSendLogic(SendMultiImgActivity.this, gid, Constants.TWO, localUrl);
                        finish();
                    }
                });
            } else {
                ChatMessageSender.sendMultiImage(this, gid, meta, new ObserverAdapter() {
                    @Override
                    protected void updateInMain(Observable o, Object arg) {
                        finish();
                    }
                });
            }

        } else {
            if (files.size() == 1 && TextUtils.isEmpty(s)) {
                String fileName = files.get(0).getFileMd5();
                String localUrl = UrlConfig.getLocaleTag() + "/message/" + fileName + "?imageMogr2/format/webp";
                OutgoingMessageHelper.sendImage(this, friendId, localUrl, Protocal.genFingerPrint(), new ObserverAdapter() {
                    @Override
                    protected void updateInMain(Observable o, Object arg) {
                        PreviewAndSendActivity.doSendLogic(SendMultiImgActivity.this, friendId, Constants.ZERO, localUrl);
                        finish();
                    }
                });
            } else {
                OutgoingMessageHelper.sendMultiType(this, friendId, meta, new ObserverAdapter() {
                    @Override
                    protected void updateInMain(Observable o, Object arg) {
                        finish();
                    }
                });
            }
        }
    }

    /**
     * Same payload as sendMsg but static, with the caller's text and Activity. Groups use
     * ChatMessageSender.sendMultiImageFake, friends the regular
     * OutgoingMessageHelper.sendMultiType, and success runs from the sender's main-thread callback
     * in both cases. There is no single-image shortcut.
     */
    private static void sendMsgFake(List<MultiTypeMeta.MIVTFileItem> files, String text, boolean isGroup, Activity activity,
                                    String gid, String friendId, Runnable success) {
        MultiTypeMeta meta = new MultiTypeMeta();
        meta.setText(text);
        meta.setType("0");
        meta.setFiles(files);
        if (isGroup) {
            ChatMessageSender.sendMultiImageFake(activity, gid, meta, new ObserverAdapter() {
                @Override
                protected void updateInMain(Observable o, Object arg) {
                    success.run();
                }
            });
        } else {
            OutgoingMessageHelper.sendMultiType(activity, friendId, meta, new ObserverAdapter() {
                @Override
                protected void updateInMain(Observable o, Object arg) {
                    success.run();
                }
            });
        }
    }

    /**
     * Sends the multi-image payload to the group or friend and ignores the result; the callbacks
     * are empty.
     */
    private static void sendMsgNew(List<MultiTypeMeta.MIVTFileItem> files, String text, boolean isGroup, Activity activity, String gid, String friendId) {
        MultiTypeMeta meta = new MultiTypeMeta();
        meta.setText(text);
        meta.setType("0");
        meta.setFiles(files);
        if (isGroup) {
            ChatMessageSender.sendMultiImage(activity, gid, meta, new ObserverAdapter() {
                @Override
                protected void updateInMain(Observable o, Object arg) {
                }
            });
        } else {
            OutgoingMessageHelper.sendMultiType(activity, friendId, meta, new ObserverAdapter() {
                @Override
                protected void updateInMain(Observable o, Object arg) {
                }
            });

        }
    }

    /**
     * Same as the overload above, but success runs once the sender reports back through
     * updateInMain.
     */
    private static void sendMsgNew(List<MultiTypeMeta.MIVTFileItem> files, String text, boolean isGroup, Activity activity,
                                   String gid, String friendId, Runnable success) {
        MultiTypeMeta meta = new MultiTypeMeta();
        meta.setText(text);
        meta.setType("0");
        meta.setFiles(files);
        if (isGroup) {
            ChatMessageSender.sendMultiImage(activity, gid, meta, new ObserverAdapter() {
                @Override
                protected void updateInMain(Observable o, Object arg) {
                    success.run();
                }
            });
        } else {
            OutgoingMessageHelper.sendMultiType(activity, friendId, meta, new ObserverAdapter() {
                @Override
                protected void updateInMain(Observable o, Object arg) {
                    success.run();
                }
            });
        }
    }

    /**
     * Loads the image asynchronously with Glide, showing the default avatar drawable until it
     * arrives and center-cropping it to fill the view.
     */
    private void showImg(String path, ImageView iv) {
        Glide.with(this)
                .load(path)
                .placeholder(R.drawable.default_avatar)
                .centerCrop()
                .into(iv);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears the shared selection when the screen closes, so a later launch cannot pick up
        // this list; a screen recreated after rotation still reads it.
        if (isFinishing()) {
            AppHolder.selectedImages = null;
        }
    }

    /**
     * Counts the items the upload loops send; they skip null entries and items without a real path.
     */
    private static int countUploadable(List<LocalMedia> selectImgs) {
        // A null entry or an empty real path is skipped exactly as in the upload loops, so this
        // count equals the number of uploads they start.
        int count = 0;
        for (LocalMedia m : selectImgs) {
            if (m != null && !TextUtils.isEmpty(m.getRealPath())) {
                count++;
            }
        }
        return count;
    }

    //发送图片
    final void uploadImg() {
        if (selectImgs != null) {
            List<MultiTypeMeta.MIVTFileItem> files = new ArrayList();
            // Counted before any upload starts, so the completion check in processOk compares
            // against a fixed target even while callbacks are still arriving.
            final int toUpload = countUploadable(selectImgs);
            for (int i = 0; i < selectImgs.size(); i++) {
                LocalMedia c = selectImgs.get(i);
                if (c == null) {
                    continue;
                }
                final String local = c.getRealPath();
                if (TextUtils.isEmpty(local)) {
                    continue;
                }

                // A random UUID plus the original extension gives each upload a distinct name, for
                // example "<uuid>.jpg"; two images with the same file name therefore never share a
                // server name.
                final String pref = UUID.randomUUID().toString();
                String fileName = c.getFileName();
                final String finalProcessedFileName = pref + "." + FileUtil.getExtension(fileName);

                // Upload results arrive through callbacks, and files grows in the order they
                // arrive. The message is sent once the count equals the uploadable items.
                SendImageHelper.processImageUpload(this, finalProcessedFileName, local, new Message.SendStatusSecondaryResult() {
                    @Override
                    public void processFaild() {
                        // On any failure the collected items are dropped, the send button is
                        // re-enabled so the user can retry, and the progress dialog is closed.
                        files.clear();
                        btnSend.setEnabled(true);
                        if (pd != null && pd.isShowing()) {
                            pd.dismiss();
                        }
                        files.clear();
                        WidgetUtils.showToast(SendMultiImgActivity.this, "图片上传失败,请重试");
                    }

                    @Override
                    public void processOk() {
                        MultiTypeMeta.MIVTFileItem fileItem = new MultiTypeMeta.MIVTFileItem();
                        fileItem.setFileMd5(finalProcessedFileName);
                        fileItem.setFileName(finalProcessedFileName);

                        // Size, width and height come from the picker entry, not from the uploaded
                        // file, and travel with the message so receivers can lay it out.
                        fileItem.setFileLength(c.getSize());
                        fileItem.setW(c.getWidth());
                        fileItem.setH(c.getHeight());
                        files.add(fileItem);
                        if (files.size() == toUpload) {
                            sendMsg(files);
                        }
                    }

                    @Override
                    public void processing() {
                    }
                });
            }

        }
    }

    /**
     * Static variant for callers outside this screen, taking their own text and success callback.
     * It has the same skip rules, naming and completion count as uploadImg, but ends in
     * sendMsgFake. Each upload callback owns a non-cancelable progress dialog that opens on
     * processing and hides on success or failure.
     */
    public static void uploadImgFake(ArrayList<LocalMedia> selectImgs, final Activity activity, String content,
                                     final boolean isGroup, final String gid, final String friendId, Runnable success) {
        if (selectImgs != null) {
            final List<MultiTypeMeta.MIVTFileItem> files = new ArrayList();
            final int toUpload = countUploadable(selectImgs);
            for (int i = 0; i < selectImgs.size(); i++) {
                LocalMedia c = selectImgs.get(i);
                if (c == null) {
                    continue;
                }
                final String local = c.getRealPath();
                if (TextUtils.isEmpty(local)) {
                    continue;
                }

                final String pref = UUID.randomUUID().toString();
                String fileName = c.getFileName();

                final String finalProcessedFileName = pref + "." + FileUtil.getExtension(fileName);

                SendImageHelper.processImageUpload(activity, finalProcessedFileName, local, new Message.SendStatusSecondaryResult() {
                    // The dialog is a field of each callback object, so N uploads create N
                    // separate dialogs, each hidden only by its own result.
                    final AProgressDialog pd = new AProgressDialog(activity, "图片上传中...");

                    @Override
                    public void processFaild() {
                        pd.hide();
                        files.clear();
                        WidgetUtils.showToast(activity, "图片上传失败,请重试");
                    }

                    @Override
                    public void processOk() {
                        pd.hide();
                        MultiTypeMeta.MIVTFileItem fileItem = new MultiTypeMeta.MIVTFileItem();
                        fileItem.setFileMd5(finalProcessedFileName);
                        fileItem.setFileName(finalProcessedFileName);

                        fileItem.setFileLength(c.getSize());
                        fileItem.setW(c.getWidth());
                        fileItem.setH(c.getHeight());
                        files.add(fileItem);
                        if (files.size() == toUpload) {
                            sendMsgFake(files, content, isGroup, activity, gid, friendId, success);
                        }
                    }

                    @Override
                    public void processing() {
                        if (!pd.isShowing()) {
                            pd.setCancelable(false);
                            pd.show();
                        }
                    }
                });
            }
        }
    }

    /**
     * Same flow as uploadImgFake without a success callback; it ends in the sendMsgNew overload
     * that ignores the result, and its dialogs keep the default cancelable setting.
     */
    public static void uploadImgNew(ArrayList<LocalMedia> selectImgs, final Activity activity, String content,
                                    final boolean isGroup, final String gid, final String friendId) {
        if (selectImgs != null) {
            final List<MultiTypeMeta.MIVTFileItem> files = new ArrayList();
            final int toUpload = countUploadable(selectImgs);
            for (int i = 0; i < selectImgs.size(); i++) {
                LocalMedia c = selectImgs.get(i);
                if (c == null) {
                    continue;
                }
                final String local = c.getRealPath();
                if (TextUtils.isEmpty(local)) {
                    continue;
                }

                final String pref = UUID.randomUUID().toString();
                String fileName = c.getFileName();

                final String finalProcessedFileName = pref + "." + FileUtil.getExtension(fileName);

                SendImageHelper.processImageUpload(activity, finalProcessedFileName, local, new Message.SendStatusSecondaryResult() {
                    final AProgressDialog pd = new AProgressDialog(activity, "图片上传中...");

                    @Override
                    public void processFaild() {
                        pd.hide();
                        files.clear();
                        WidgetUtils.showToast(activity, "图片上传失败,请重试");
                    }

                    @Override
                    public void processOk() {
                        pd.hide();
                        MultiTypeMeta.MIVTFileItem fileItem = new MultiTypeMeta.MIVTFileItem();
                        fileItem.setFileMd5(finalProcessedFileName);
                        fileItem.setFileName(finalProcessedFileName);

                        fileItem.setFileLength(c.getSize());
                        fileItem.setW(c.getWidth());
                        fileItem.setH(c.getHeight());
                        files.add(fileItem);
                        if (files.size() == toUpload) {
                            sendMsgNew(files, content, isGroup, activity, gid, friendId);
                        }
                    }

                    @Override
                    public void processing() {
                        if (!pd.isShowing()) {
                            pd.show();
                        }
                    }
                });
            }
        }
    }

    /**
     * Same flow again with a success callback passed through to sendMsgNew. The failure handling
     * is posted to the UI thread, since it hides the dialog and shows a toast.
     */
    public static void uploadImgNew(ArrayList<LocalMedia> selectImgs, final Activity activity, String content,
                                    final boolean isGroup, final String gid, final String friendId, Runnable success) {
        if (selectImgs != null) {
            final List<MultiTypeMeta.MIVTFileItem> files = new ArrayList();
            final int toUpload = countUploadable(selectImgs);
            for (int i = 0; i < selectImgs.size(); i++) {
                LocalMedia c = selectImgs.get(i);
                if (c == null) {
                    continue;
                }
                final String local = c.getRealPath();
                if (TextUtils.isEmpty(local)) {
                    continue;
                }

                final String pref = UUID.randomUUID().toString();
                String fileName = c.getFileName();

                final String finalProcessedFileName = pref + "." + FileUtil.getExtension(fileName);

                SendImageHelper.processImageUpload(activity, finalProcessedFileName, local, new Message.SendStatusSecondaryResult() {
                    final AProgressDialog pd = new AProgressDialog(activity, "图片上传中...");

                    @Override
                    public void processFaild() {
                        // processFaild may be called off the main thread, so hiding the dialog and
                        // showing the toast are posted to the UI thread.
                        activity.runOnUiThread(() -> {
                            pd.hide();
                            files.clear();
                            WidgetUtils.showToast(activity, "图片上传失败,请重试");
                        });
                    }

                    @Override
                    public void processOk() {
                        pd.hide();
                        MultiTypeMeta.MIVTFileItem fileItem = new MultiTypeMeta.MIVTFileItem();
                        fileItem.setFileMd5(finalProcessedFileName);
                        fileItem.setFileName(finalProcessedFileName);

                        fileItem.setFileLength(c.getSize());
                        fileItem.setW(c.getWidth());
                        fileItem.setH(c.getHeight());
                        files.add(fileItem);
                        if (files.size() == toUpload) {
                            sendMsgNew(files, content, isGroup, activity, gid, friendId, success);
                        }
                    }

                    @Override
                    public void processing() {
                        if (!pd.isShowing()) {
                            pd.setCancelable(false);
                            pd.show();
                        }
                    }
                });
            }
        }
    }

    /**
     * Handles the close icon: onClick builds an AspectJ join point and passes it through the
     * shared click-interval check, and only a click that passes finishes the activity.
     */
    static class CloseClickListener implements View.OnClickListener {

        final SendMultiImgActivity activity;

        CloseClickListener(SendMultiImgActivity activity) {
            this.activity = activity;
        }

        /**
         * Static description of this listener's onClick execution, built once in the static
         * initializer and reused for every join point made in onClick.
         */
        private static JoinPoint.StaticPart tjp0 = null;

        static {
            initJoinPoints();
        }

        private static void initJoinPoints() {
            Factory factory = new Factory("SendMultiImgActivity.java", CloseClickListener.class);
            tjp0 = factory.makeSJP("method-execution",
                    factory.makeMethodSig("1", "onClick", "com.renvovan.rainbowchat.logic.chat_root.SendMultiImgActivity$CloseClickListener", "android.view.View", "view", "", "void"),
                    188);
        }

        private static final void finishOnClick(CloseClickListener __self, View view, JoinPoint joinPoint) {
            __self.activity.finish();
        }

        // 距上次点击不足规定间隔时忽略本次点击
        private static final void onClickWithFilter(CloseClickListener __self, View view, JoinPoint joinPoint, com.renvovan.rainbowchat.ClickFilterHook clickFilterHook, ProceedingJoinPoint pjp) {
            // A click passes only if at least the hook's interval has elapsed since the last
            // recorded click, and a passing click records its own time. Any Throwable from
            // finishing is swallowed, so a failed close is silent.
            long currentTimeMillis = System.currentTimeMillis();
            if (currentTimeMillis - com.renvovan.rainbowchat.ClickFilterHook.getLastClickTime() >= com.renvovan.rainbowchat.ClickFilterHook.getClickIntervalMs()) {
                com.renvovan.rainbowchat.ClickFilterHook.setLastClickTime(currentTimeMillis);
                try {
                    finishOnClick(__self, view, pjp);
                } catch (Throwable throwable) {
                }
            }
        }

        @Override
        public void onClick(View view) {
            JoinPoint joinPoint = Factory.makeJP(tjp0, this, this, view);
            onClickWithFilter(this, view, joinPoint,
                    com.renvovan.rainbowchat.ClickFilterHook.getInstance(), (ProceedingJoinPoint) joinPoint);
        }
    }

    /**
     * Handles the send button through the same join-point and throttle path as CloseClickListener,
     * then starts the background upload.
     */
    static class SendClickListener implements View.OnClickListener {

        final SendMultiImgActivity activity;

        SendClickListener(SendMultiImgActivity activity) {
            this.activity = activity;
        }

        private static JoinPoint.StaticPart tjp0 = null;

        static {
            initJoinPoints();
        }

        private static void initJoinPoints() {
            Factory factory = new Factory("SendMultiImgActivity.java", SendClickListener.class);
            tjp0 = factory.makeSJP("method-execution",
                    factory.makeMethodSig("1", "onClick", "com.renvovan.rainbowchat.logic.chat_root.SendMultiImgActivity$SendClickListener", "android.view.View", "view", "", "void"),
                    194);
        }

        /**
         * With a null or empty selection nothing happens. Otherwise it disables the button against
         * repeat sends, creates the shared progress dialog on first use and shows it, then hands
         * uploading to BackgroundExecutor. The button stays disabled until an upload fails or the
         * screen finishes.
         */
        private static final void sendClick(SendClickListener __self, View view, JoinPoint joinPoint) {
            __self.activity.etMsgEdit.getText().toString();
            if (__self.activity.selectImgs != null && __self.activity.selectImgs.size() != 0) {
                __self.activity.btnSend.setEnabled(false);
                if (__self.activity.pd == null) {
                    __self.activity.pd = new AProgressDialog(__self.activity, "发送中...");
                }
                if (!__self.activity.pd.isShowing()) __self.activity.pd.show();
                BackgroundExecutor.execute(new UploadRunnable(__self));
            }
        }

        // 距上次点击不足规定间隔时忽略本次点击
        private static final void onClickWithFilter(SendClickListener __self, View view, JoinPoint joinPoint, com.renvovan.rainbowchat.ClickFilterHook clickFilterHook, ProceedingJoinPoint pjp) {
            // Same throttle as the close listener; exceptions thrown while starting the send are
            // swallowed, leaving the button and dialog in whatever state they reached.
            long currentTimeMillis = System.currentTimeMillis();
            if (currentTimeMillis - com.renvovan.rainbowchat.ClickFilterHook.getLastClickTime() >= com.renvovan.rainbowchat.ClickFilterHook.getClickIntervalMs()) {
                com.renvovan.rainbowchat.ClickFilterHook.setLastClickTime(currentTimeMillis);
                try {
                    sendClick(__self, view, pjp);
                } catch (Throwable throwable) {
                }
            }
        }

        @Override
        public void onClick(View view) {
            JoinPoint joinPoint = Factory.makeJP(tjp0, this, this, view);
            onClickWithFilter(this, view, joinPoint,
                    com.renvovan.rainbowchat.ClickFilterHook.getInstance(), (ProceedingJoinPoint) joinPoint);
        }

        /** 在后台线程中执行图片上传 */
        static class UploadRunnable implements Runnable {

            /**
             * Holds the listener to reach its activity, so run calls uploadImg on the executor's
             * thread rather than the UI thread.
             */
            final SendClickListener parent;

            UploadRunnable(SendClickListener parent){
                this.parent = parent;
            }

            @Override
            public void run() {
                parent.activity.uploadImg();
            }
        }
    }
}
