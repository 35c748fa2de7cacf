/*
 * Full-screen player that pages vertically through the videos of one chat, with one fragment per
 * video. initDataFromIntent reads the target chat and the selected video from the intent.
 * initViews collects short-video and multi-type messages from the friend's or group's message
 * cache, turns each playable item into a VideoPlay2Fragment and picks the starting page.
 * initListeners wires the close button that initViews found. With no chat id, the screen plays
 * only the video named by the intent's md5. Back presses go to the current page before the screen
 * closes.
 */
package com.selsatec.android.shortvideo;

import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Button;

import androidx.fragment.app.Fragment;

import com.selsatec.android.ArrayListObservable;
import com.selsatec.android.InputUtils;
import com.selsatec.android.IntentExtras;
import com.selsatec.android.widget.DataLoadableActivity;
import com.selsatec.android.widget.alert.dialog.AlertDialogBuilder;
import com.selsatec.framework.dto.DataFromServer;
import com.renvovan.rainbowchat.R;
import com.renvovan.rainbowchat.adapter.MyVideoPlayViewPagerAdapter;
import com.renvovan.rainbowchat.bean.Message2;
import com.renvovan.rainbowchat.im.dto.MsgType;
import com.renvovan.rainbowchat.logic.chat_root.CMsgType;
import com.renvovan.rainbowchat.logic.chat_root.VideoPlay2Fragment;
import com.renvovan.rainbowchat.logic.chat_root.model.FileMeta;
import com.renvovan.rainbowchat.logic.chat_root.model.Message;
import com.renvovan.rainbowchat.logic.chat_root.model.MultiTypeMeta;
import com.renvovan.rainbowchat.widgt.MyVerticalViewPager;

import java.util.ArrayList;
import java.util.List;

import app.alarm.MessageCache;
import app.alarm.RosterProvider;

import ui.ActivityUtil;

/**
 * 支持上下滑动切换短视频的播放器Activity.
 */
public class ShortVideoPlayerActivity extends DataLoadableActivity{

    private MyVerticalViewPager viewPager;//可上下滚动切换视频的ViewPager

    protected int entryType = 0;
    protected String fileMd5 = null;
    protected Button closeButton = null;
    /**
     * The pager's pages in message order; onBackPressed indexes into this list with the pager's
     * current position.
     */
    private List<Fragment> fragments = new ArrayList<>();
    private List<String> fingerPrints = new ArrayList<>();
    private String fileName = null;
    private String friendId = null;
    private String groupId = null;
    private String selectedFingerPrint = null;
    /**
     * The page shown first. It stays 0 when no key matches the selection.
     */
    private int currentIndex = 0;

    /**
     * Positive-button handler for the removed-friend dialog.
     */
    private void finishOnConfirm(DialogInterface dialog, int which) {
        finish();
    }

    @Override
    public void finish()
    {
        super.finish();
    }

    @Override
    protected void initDataFromIntent() {
        // The parser returns a positional list: entry type, file md5, file name, friend id, group
        // id, selected fingerprint. The (int) cast unboxes element 0, so a null there throws
        // NullPointerException.
        ArrayList<Object> intentDatas = IntentExtras.parseShortVideoPlayerIntent(getIntent());
        entryType = (int)intentDatas.get(0);
        fileMd5 = (String)intentDatas.get(1);
        fileName = (String)intentDatas.get(2);
        friendId = (String)intentDatas.get(3);
        groupId = (String)intentDatas.get(4);
        selectedFingerPrint = (String)intentDatas.get(5);
    }

    @Override
    protected void initListeners() {
        // closeButton is assigned in initViews, so this has to run after it.
        closeButton.setOnClickListener(new BackClickListener(this));
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        setContentView(R.layout.common_short_video_player_activity);

        // 全屏显示
        ActivityUtil.setupFullScreen(this, findViewById(R.id.toolbar), 0f);

        closeButton = (Button)findViewById(R.id.common_short_video_player_ac_closeBtn);

        viewPager = findViewById(R.id.vp);

        List<FileMeta> fileMetas = new ArrayList<>();
        List<String> fileNameList = new ArrayList<>();
        List<Message> objects = new ArrayList<>();
        // 非群聊消息（单聊消息）
        if (!TextUtils.isEmpty(friendId)) {
            // friendId takes precedence; groupId is consulted only when friendId is empty.
            RosterProvider contacts = getChatAppManager().getFriendsListProvider();
            if (contacts != null) {
                // 聊友可能已经被删除了，此种情况提示后直接finish本界面即可
                if (contacts.getByUid(friendId) == null) {
                    // The dialog is skipped if the activity is already finishing. Either way no
                    // messages are collected, so the pager gets no pages, and the single-video
                    // fallback below does not apply because friendId is set.
                    if (!isFinishing()) {
                        new AlertDialogBuilder(self())
                                .setTitle($$(R.string.general_prompt))
                                .setMessage(InputUtils.formatString(this, R.string.chat_has_been_not_lover_hint, friendId))
                                .setPositiveButton($$(R.string.general_got_it), (dialog, which) -> finishOnConfirm(dialog, which))
                                .show();
                    }
                }else {
                    MessageCache messageCache = getChatAppManager().getChatMessageCache();
                    if(messageCache != null) {
                        // Only the list's current contents are read; no observer is registered on
                        // it.
                        ArrayListObservable<Message2> data =
                                messageCache.getOrLoadObservable(this, friendId);
                        if (data != null) {
                            List<Message2> messages = data.getDataList();
                            if (messages != null) {
                                // 挑出短视频消息和多类型消息
                                for (int m = 0; m < messages.size(); m++) {
                                    Message message = messages.get(m);
                                    if (message != null) {
                                        int type = message.getMsgType();
                                        // Only short-video messages and TYPE_IMG_VIDEO_TEXT_MSG
                                        // messages are kept; null entries are skipped.
                                        if (type == MsgType.TYPE_SHORTVIDEO || type == CMsgType.TYPE_IMG_VIDEO_TEXT_MSG) {
                                            objects.add(message);
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        // 群聊消息
        } else if(!TextUtils.isEmpty(groupId)) {
            // Same filtering as the friend branch, run over the group message cache.
            MessageCache messageCache = getChatAppManager().getGroupChatMessageCache();
            if(messageCache != null) {
                ArrayListObservable<Message2> data =
                        messageCache.getOrLoadObservable(this, groupId);
                if (data != null) {
                    List<Message2> messages = data.getDataList();
                    if (messages != null) {
                        // 挑出短视频消息和多类型消息
                        for (int m = 0; m < messages.size(); m++) {
                            Message message = messages.get(m);
                            if (message != null) {
                                int type = message.getMsgType();
                                if (type == MsgType.TYPE_SHORTVIDEO || type == CMsgType.TYPE_IMG_VIDEO_TEXT_MSG) {
                                    objects.add(message);
                                }
                            }
                        }
                    }
                }
            }
        }

        // Cleared so that pages from an earlier run of initViews are not kept.
        fragments.clear();
        fingerPrints.clear();
        // 解析聊天记录中所有短视频消息体
        for (int i = 0; i < objects.size(); i++) {
            Message message = objects.get(i);
            int type = message.getMsgType();
            // fileNameList must stay index-aligned with fragments. Each page added adds exactly
            // one key: the message fingerprint here, and the file md5 for multi-type items. That
            // is why an index found in fileNameList is also the page index.
            if(type == MsgType.TYPE_SHORTVIDEO) {
                // 解析文件信息（NOTE: 最终包含文件名等文件描述信息）
                FileMeta metaData = FileMeta.fromJSON(message.getText());
                // A message whose text does not parse produces no page.
                if(metaData != null) {
                    fingerPrints.add(message.getFingerPrintOfProtocal());
                    fileMetas.add(metaData);
                    fileNameList.add(message.getFingerPrintOfProtocal());

                    Fragment videoPlayFragment = new VideoPlay2Fragment();
                    Bundle bundle = new Bundle();
                    //传入fileName对应的真实视频路径，进入videoPlay2Fragment后使用
                    bundle.putString("fileName", metaData.getFileName());
                    bundle.putString("fileMd5", metaData.getFileMd5());
                    videoPlayFragment.setArguments(bundle);
                    fragments.add(videoPlayFragment);
                }
            }else if(type == CMsgType.TYPE_IMG_VIDEO_TEXT_MSG) {
                // 解析文件信息（NOTE: 最终包含文件名等文件描述信息）
                MultiTypeMeta metaData = MultiTypeMeta.fromJSON(message.getText());
                if(metaData != null) {
                    String fileType = metaData.getType();
                    // Only multi-type messages of type "1" yield pages, one per file, each keyed
                    // by that file's md5.
                    if("1".equals(fileType)) {
                        // 文件列表
                        List<MultiTypeMeta.MIVTFileItem> files = metaData.getFiles();
                        if(files != null && files.size() > 0) {
                            // 每个文件一个播放页
                            for(MultiTypeMeta.MIVTFileItem file : files) {
                                    Fragment videoPlayFragment = new VideoPlay2Fragment();
                                    Bundle bundle = new Bundle();
                                    //传入fileName对应的真实视频路径，进入videoPlay2Fragment后使用
                                    fileNameList.add(file.getFileMd5());
                                    bundle.putString("fileName", file.getFileName());
                                    bundle.putString("fileMd5", file.getFileMd5());
                                    videoPlayFragment.setArguments(bundle);
                                    fragments.add(videoPlayFragment);
                            }
                        }
                    }
                }
            }
        }

        // 没有可播放的聊天记录时，单独播放传入的视频
        if (fragments.size() == 0 && TextUtils.isEmpty(friendId) && TextUtils.isEmpty(groupId)) {
            FileMeta fileMeta = new FileMeta(fileMd5, fileMd5, 0L, null);
            Fragment videoPlayFragment = new VideoPlay2Fragment();
            Bundle bundle = new Bundle();
            //传入fileName对应的真实视频路径，进入videoPlay2Fragment后使用
            bundle.putString("fileName", fileMeta.getFileName());
            bundle.putString("fileMd5", fileMeta.getFileMd5());
            videoPlayFragment.setArguments(bundle);
            fragments.add(videoPlayFragment);
        }

        // Finds the first key equal to the selected fingerprint, or to fileMd5 when no fingerprint
        // was given. For example, the keys [fpA, md5B, md5C], from a short video followed by a
        // two-file multi-type message, with no fingerprint and fileMd5 = md5C, give currentIndex
        // 2. With no match, the first page is kept.
        if (fileNameList.size() > 0) {
            for (int i = 0; i < fileNameList.size(); i++) {
                String fileFileNameStr = fileNameList.get(i);
                if (TextUtils.isEmpty(fileFileNameStr)) continue;
                if (!TextUtils.isEmpty(selectedFingerPrint)) {
                    if (fileFileNameStr.equals(selectedFingerPrint)) {
                        currentIndex = i;
                        break;
                    }
                } else {
                    // 没有指纹时直接用md5判断
                    if (fileFileNameStr.equals(fileMd5)) {
                        currentIndex = i;
                        break;
                    }
                }
            }
        }

        MyVideoPlayViewPagerAdapter adapter = new MyVideoPlayViewPagerAdapter(getSupportFragmentManager(), fragments);
        viewPager.setAdapter(adapter);
        viewPager.setCurrentItem(currentIndex,true);//设置第一次启动时需要播放的视频fragment位置
    }

    @Override
    public void onBackPressed(){
        // With no page, back closes the screen. Otherwise back only closes the screen when the
        // current page's getBackPress returns true, and the press is consumed.
        int curParentPosition = viewPager.getCurrentItem();
        if (curParentPosition >= fragments.size()) {
            super.onBackPressed();
            return;
        }
        Fragment fragment = fragments.get(curParentPosition);
        if(fragment instanceof  VideoPlay2Fragment){
            if (((VideoPlay2Fragment) fragment).getBackPress()) {
                super.onBackPressed();
            }
        }
    }
    @Override
    protected DataFromServer queryData(String... values) {
        // Pages come from the message caches read in initViews, so no server query is made here
        // and refreshToView has nothing to show.
        return null;
    }

    @Override
    protected void refreshToView(Object data) {
    }
}
