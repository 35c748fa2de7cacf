/*
 * Drives an alarm entry on a fragment's screen: it finds its views in the given root view, opens a
 * group chat on a tap, and fills the entry from an AlarmItem. bind switches between an alarm panel
 * and a hint panel depending on whether an item is given. refresh only updates the silence icon
 * from the stored tip setting. Views are looked up once in the constructor, so bind and refresh
 * expect the root view to contain every listed id.
 */
package app.presenter;

import com.renvovan.rainbowchat.http.logic.dto.TimeToolKit;
import android.text.SpannableString;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.renvovan.rainbowchat.R;
import com.renvovan.rainbowchat.http.logic.dto.GroupEntity;
import com.renvovan.rainbowchat.logic.chat_root.face.EmojiUtil;

import app.alarm.AvatarLoader;
import app.alarm.GroupListManager;
import app.util.IntentFactory;
import app.util.PreferenceStore;

import text.StringUtils;

import alarm.AlarmItem;

public class BbsAlarmHolder {
    private Fragment fragment = null;
    private View rootView = null;
    private ViewGroup bbsLayout = null;
    private ViewGroup alarmRL = null;
    private ViewGroup hintRL = null;

    private ImageView headIconView = null;
    private TextView dateView = null;
    private TextView flagNumView = null;
    private TextView titleView = null;
    private TextView msgView = null;
    private ImageView silenceIconView = null;

    public BbsAlarmHolder(Fragment fragment, View rootView) {
        this.fragment = fragment;
        this.rootView = rootView;

        // Views must be found before the listener is set, since bindClickListener dereferences
        // bbsLayout.
        this.bindViews();
        this.bindClickListener();
    }

    private void bindClickListener() {
        this.bbsLayout.setOnClickListener(v -> onBbsClick(v));
    }

    private void bindViews() {
        this.bbsLayout = rootView.findViewById(R.id.main_alarms_bbs_layout);
        this.alarmRL = rootView.findViewById(R.id.main_alarms_bbs_message_alarmRL);
        this.hintRL = rootView.findViewById(R.id.main_alarms_bbs_click_hintRL);
        this.headIconView = rootView.findViewById(R.id.main_alarms_bbs_message_alarm_headIconView);
        this.dateView = rootView.findViewById(R.id.main_alarms_bbs_message_alarm_dateView);
        this.flagNumView = rootView.findViewById(R.id.main_alarms_bbs_message_alarm_flagNumView);
        this.titleView = rootView.findViewById(R.id.main_alarms_bbs_message_alarm_titleView);
        this.msgView = rootView.findViewById(R.id.main_alarms_bbs_message_alarm_msgView);
        this.silenceIconView = rootView.findViewById(R.id.main_alarms_bbs_silenceImageView);
    }

    private void onBbsClick(View view) {
        // A new entity is built on each tap, and its id and name are what the group chat intent
        // carries.
        GroupEntity bbsGe = GroupListManager.createWorldChannelEntity();
        fragment.startActivity(IntentFactory.newGroupChattingIntent(fragment.getActivity(),
                bbsGe.getG_id(), bbsGe.getG_name()));
    }

    private void refreshSilenceIcon() {
        // If tips are disabled for group key "-1", the silence icon shows; otherwise the member
        // icon shows.
        boolean isEnable = PreferenceStore.isGroupMessageTipEnabled(fragment.getActivity(), "-1");
        if (!isEnable) {
            this.silenceIconView.setImageResource(R.drawable.bbs_chatting_layout_silence_icon);
        } else {
            this.silenceIconView.setImageResource(R.drawable.bbs_chatting_layout_member_icon);
        }
    }

    private void setAlarmVisible(boolean isBbsAlarm) {
        alarmRL.setVisibility(isBbsAlarm ? View.VISIBLE : View.GONE);
        hintRL.setVisibility(isBbsAlarm ? View.GONE : View.VISIBLE);
    }

    public void refresh() {
        refreshSilenceIcon();
    }

    /**
     * A null item hides the alarm panel and shows the hint. A non-null item fills the date, badge,
     * title, message and avatar, then shows the alarm panel.
     */
    public void bind(AlarmItem alarmItem) {
        if (alarmItem != null) {
            dateView.setText(TimeToolKit.getTimeStringAutoShort(TimeToolKit.getDateTime(alarmItem.getDate()), false, false));
            flagNumView.setText(alarmItem.getFlagNum());
            titleView.setText(alarmItem.getTitle());

            // Emoticon images are sized to 1.2 times the text size, so a 40 px font gives 48 px
            // emoticons, and the cast drops any fraction.
            int defaultLen = (int) (msgView.getTextSize() * 1.2);
            SpannableString emoticonsStr = EmojiUtil.replaceEmoticons(fragment.getActivity(),
                    alarmItem.getAlarmContent(), defaultLen, defaultLen, 0);
            msgView.setText(emoticonsStr);

            // The badge text is always set above, but the badge is visible only when it parses to
            // a positive int, so "3" shows it and "0" hides it.
            if (StringUtils.toInt(alarmItem.getFlagNum()) > 0)
                flagNumView.setVisibility(View.VISIBLE);
            else
                flagNumView.setVisibility(View.GONE);

            AvatarLoader.loadAvatarForFragment(fragment, alarmItem.getDataId(), null, headIconView, 25,
                    R.drawable.default_avatar_yuan, true, false, alarmItem.getTitle());

            setAlarmVisible(true);
        } else {
            setAlarmVisible(false);
        }
    }
}
