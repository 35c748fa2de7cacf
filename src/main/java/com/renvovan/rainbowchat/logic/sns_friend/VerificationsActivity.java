/*
 * Shows the friend requests waiting for the local user's verification as a list. queryData fetches
 * the requests, and refreshToView turns the returned roster JSON into friend-request alarm
 * records, saves the newest one and the total count in the app data store, and hands the list to
 * the inner adapter. Tapping a row opens the requester's info page with request code 1. When that
 * page returns RESULT_OK, onActivityResult removes the matching rows and lowers the stored request
 * count. The adapter switches between the list and the empty-state view whenever its data changes.
 */
package com.renvovan.rainbowchat.logic.sns_friend;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.selsatec.android.widget.DataLoadableActivity;
import com.selsatec.android.widget.ArrayListAdapter;
import com.selsatec.android.widget.FileCache;
import com.selsatec.android.widget.alert.dialog.AlertDialogBuilder;
import com.selsatec.epc.common.util.CommonUtils;
import com.selsatec.framework.dto.DataFromServer;
import com.google.gson.Gson;
import com.renvovan.rainbowchat.MyApplication;
import com.renvovan.rainbowchat.R;
import com.renvovan.rainbowchat.http.logic.dto.RosterElementEntity;
import com.renvovan.rainbowchat.logic.alarm.AlarmMessageHelper;
import com.renvovan.rainbowchat.logic.alarm.model.AlarmRecord;
import com.renvovan.rainbowchat.logic.more.avatar.AvatarStorage;
import com.renvovan.rainbowchat.network.http.ContactListParser;
import com.renvovan.rainbowchat.network.http.async.AlarmRequests;
import com.renvovan.rainbowchat.utils.ActivityIntents;

import com.renvovan.rainbowchat.http.logic.dto.TimeToolKit;

import java.util.ArrayList;

import app.alarm.AlarmManager;

public class VerificationsActivity extends DataLoadableActivity {
    private static final String logTag = VerificationsActivity.class.getSimpleName();

    /**
     * Empty-state layout shown in place of the list when the adapter holds no rows. Its visibility
     * is changed only from the adapter's notifyDataSetChanged.
     */
    private LinearLayout noAlarmsView = null;
    private ListView reminderListView;
    private ReminderListAdapter reminderAdapter;

    /**
     * Removes every row of the given type whose data id equals uid, and lowers the stored
     * friend-request count by one for each row removed. For any other type a row is only logged as
     * an error and nothing is removed.
     */
    private void removeFriendAlarm(String uid, int alarmType) {
        // Walks from the end so that removing index i does not shift the rows still to be visited.
        // For example, with matches at 1 and 2, index 2 goes first and index 1 still points at the
        // same record.
        for(int i=reminderAdapter.getListData().size()-1;i>=0; i--) {
            AlarmRecord alarmRecord = reminderAdapter.getListData().get(i);
            if(alarmType == alarmRecord.getAlarmType()) {
                if(alarmRecord.getAlarmType() == AlarmManager.ALARM_TYPE_FRIEND_REQUEST) {
                    // A null uid matches no row, because equals on the record's id returns false
                    // for null.
                    if(alarmRecord.getDataId().equals(uid)) {
                        // 从界面上移除
                        reminderAdapter.removeItem(i);
                        // 同时从提醒提供者中移除
                        MyApplication.getInstance(this).getIMClientManager().getChatAppManager().getDataStore().updateSnsFriendRequestCount(AlarmManager.ALARM_TYPE_FRIEND_REQUEST, null, -1);
                    }
                }
                else {
                    Log.e(VerificationsActivity.logTag, "还没有实现Alarm类型="+alarmType+"消息从AlarmsProvider中删除的方法，请实现之！");
                }
            }
        }
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        this.customeTitleBarResId = R.id.main_verification_reminders_list_titleBar;
        setContentView(R.layout.main_verification_reminders_list_view);

        noAlarmsView = ((LinearLayout)findViewById(R.id.main_verification_reminders_list_noAlarmsLL));
        reminderListView = (ListView) this.findViewById(R.id.main_verification_reminders_list_listView);
        // The adapter reaches back into noAlarmsView and reminderListView from
        // notifyDataSetChanged, so both must be looked up before it receives any data.
        reminderAdapter = new ReminderListAdapter(this);
        reminderListView.setAdapter(reminderAdapter);

        setTitle(R.string.verification_reminders_title);
    }

    @Override
    protected DataFromServer queryData(String... params) {
        // refreshToView expects the loaded data as a String of roster JSON.
        return AlarmRequests.queryAddFriendRequests(this);
    }

    @Override
    protected void initListeners() {
        reminderListView.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A tap on a row that is not a friend request does nothing.
                AlarmRecord alarmRecord = (AlarmRecord) reminderAdapter.getItem(position);
                if(alarmRecord.getAlarmType() == AlarmManager.ALARM_TYPE_FRIEND_REQUEST)
                {
                    // The requester's profile is rebuilt from the Gson JSON that refreshToView
                    // stored in the record's extra string. Request code 1 is the code
                    // onActivityResult checks.
                    if (alarmRecord.getAlarmContent() != null) {
                        RosterElementEntity friendInfo = (new Gson()).fromJson(alarmRecord.getExtraString(), RosterElementEntity.class);
                        VerificationsActivity.this.startActivityForResult(ActivityIntents.createFriendInfoIntent(VerificationsActivity.this, friendInfo), 1);
                    } else {
                        // A record without content cannot open a profile, so the user gets a
                        // one-button prompt instead.
                        AlertDialogBuilder dialog = new AlertDialogBuilder(
                                VerificationsActivity.this);

                        dialog.setTitle($$(R.string.general_prompt))
                                .setMessage($$(R.string.verification_reminders_goto_friendinfo_invalid_data))
                                .setPositiveButton($$(R.string.general_got_it), null).show();
                    }
                }
            }
        });
    }

    @Override
    protected void refreshToView(Object data) {
        // Null data leaves the current list as it is. Non-null data replaces the whole list.
        if (data != null) {
            ArrayList<RosterElementEntity> itemObjects = ContactListParser.parseRosterList((String) data);
            // ** update alarm record.
            ArrayList<AlarmRecord> displayeDataList = new ArrayList<AlarmRecord>();
            if (itemObjects.size() > 0) {
                for (RosterElementEntity fe : itemObjects) {
                    // ex10 carries the request time as a long, and it becomes the alarm date that
                    // getView formats.
                    long date = CommonUtils.getLongValue(fe.getEx10());
                    // The whole entity is serialized into the record, so the item click and
                    // getView can rebuild it without another request.
                    AlarmRecord temp = AlarmMessageHelper.createAddFriendRequestAlarm(
                            VerificationsActivity.this, fe.getUser_uid(),
                            fe.getNickname(), date, (new Gson()).toJson(fe), 0);

                    displayeDataList.add(temp);
                }
                // the first friend entity.
                RosterElementEntity recentFriendEntity = itemObjects.get(0);
                long recentFriendDate = CommonUtils.getLongValue(recentFriendEntity.getEx10());
                MyApplication.getInstance(this)
                        .getIMClientManager().getChatAppManager().getDataStore().saveLatestFriendRequest(
                                recentFriendEntity.getUser_uid(),
                                recentFriendEntity.getNickname(),
                                recentFriendDate, itemObjects.size(), true, false);
            }
            // no data.
            else {
                // An empty result clears every stored friend request, and the adapter below still
                // receives the empty list.
                MyApplication.getInstance(this)
                        .getIMClientManager().getChatAppManager().getDataStore().removeAllSnsFriendRequests();
            }
            // ** update the Gui list.
            reminderAdapter.setListData(displayeDataList);
        }
    }

    /**
     * 从好友信息界面以 RESULT_OK 返回时，移除该好友对应的验证提醒。
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only results from the friend-info page opened with request code 1 are handled.
        if(requestCode == 1) {
            if(resultCode == RESULT_OK){
                // The extra holds the uid whose request rows are removed. data must be non-null
                // whenever RESULT_OK comes back.
                String ownerUIDWhoJustDeleteMe = data.getStringExtra("__friendInfoForInit__");
                removeFriendAlarm(ownerUIDWhoJustDeleteMe, AlarmManager.ALARM_TYPE_FRIEND_REQUEST);
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returning false keeps this screen from showing an options menu.
        return false;
    }

    private class ReminderListAdapter extends ArrayListAdapter<AlarmRecord> {

        private FileCache avatarLoader = null;

        public ReminderListAdapter(Activity context) {
            super(context, R.layout.main_verification_reminders_list_item);

            avatarLoader = new FileCache(AvatarStorage.getAvatarCacheDir(context));
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // When ListView has a recycled row it passes it in convertView, and a new row is
            // inflated only when it doesn't. Every field below is set again on each call, because
            // a recycled row still shows the previous record.
            final boolean mustCreateNewView = convertView == null;
            final AlarmRecord alarmRecord = listData.get(position);
            // create a new one
            if (mustCreateNewView) {
                convertView = layoutInflater.inflate(itemResId, null);
            }

            TextView titleView = ((TextView) convertView.findViewById(R.id.main_verification_reminders_list_item_titleView));
            TextView msgView = ((TextView) convertView.findViewById(R.id.main_verification_reminders_list_item_msgView));
            TextView dateView = ((TextView) convertView.findViewById(R.id.main_verification_reminders_list_item_dateView));
            ImageView iconView = ((ImageView) convertView.findViewById(R.id.main_verification_reminders_list_item_iconView));

            titleView.setText(alarmRecord.getTitle());
            msgView.setText(alarmRecord.getAlarmContent());
            // The record's long date becomes a short time string for the row.
            dateView.setText(TimeToolKit.getTimeStringAutoShort(TimeToolKit.getDateTime(alarmRecord.getDate()), false, false));

            // default icon.
            iconView.setImageResource(R.drawable.main_alarms_sns_addfriendrequest_message_icon);

            // set avatar.
            boolean needLoadAvatar = false;
            String userUid = null;
            RosterElementEntity userInfo = null;
            // A friend-request row with a stored profile switches to the round default avatar. It
            // asks for a network avatar only when the profile names an avatar file.
            if (alarmRecord.getAlarmType() == AlarmManager.ALARM_TYPE_FRIEND_REQUEST && alarmRecord.getExtraString() != null) {
                userInfo = (new Gson()).fromJson(alarmRecord.getExtraString(), RosterElementEntity.class);
                if (userInfo != null) {
                    iconView.setImageResource(R.drawable.default_avatar_yuan_50_3x);
                }
                if(!CommonUtils.isStringEmpty(userInfo.getUserAvatarFileName(), true)) {
                    needLoadAvatar = true;
                    userUid = userInfo.getUser_uid();
                }
            }

            if(needLoadAvatar) {
                if (userUid != null)
                {
                    // The tag records which user this ImageView currently belongs to. The async
                    // callback compares it, so a bitmap that arrives after the row was recycled
                    // for another user is dropped.
                    iconView.setTag(userUid);
                    String finalUserUid = userUid;
                    RosterElementEntity finalUserInfo = userInfo;
                    // Glide hands the decoded bitmap to this target on the main thread. If the
                    // load fails, the default avatar set above stays in place.
                    Glide.with(context).asBitmap().load("http://cdn.chatapp.example/avatar/" + finalUserInfo.getUserAvatarFileName()).into(new SimpleTarget<Bitmap>() {
                        @Override
                        public void onLoadFailed(@Nullable Drawable errorDrawable) {
                            super.onLoadFailed(errorDrawable);
                        }

                        @Override
                        public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                            if (resource != null) {
                                if (finalUserUid.equals(iconView.getTag())) {
                                    iconView.setImageBitmap(resource);
                                }
                            }
                        }
                    });

                }
            }

            return convertView;
        }

        @Override
        public void notifyDataSetChanged() {
            super.notifyDataSetChanged();

            // empty list ?
            if(this.getCount() <= 0){
                VerificationsActivity.this.noAlarmsView.setVisibility(View.VISIBLE);
                VerificationsActivity.this.reminderListView.setVisibility(View.GONE);
            }
            else {
                VerificationsActivity.this.noAlarmsView.setVisibility(View.GONE);
                VerificationsActivity.this.reminderListView.setVisibility(View.VISIBLE);
            }
        }
    }
}
