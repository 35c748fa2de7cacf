/*
 * Lets the user join a group by typing an invite code. A tap on the button checks that the trimmed
 * code is 6 to 10 characters and passes InviteCodeValidator. The code is then sent through
 * JoinByCodeTask together with a one-entry member list for the local user. The task calls
 * ContactListParser.joinGroup in the background and reads the JSON reply. Code 1 closes the
 * screen, code 2 shows a group-full dialog, other codes show the server's message, and an
 * unreadable reply shows a general error toast.
 */
package com.renvovan.rainbowchat.logic.invite;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.selsatec.android.widget.ActivityRoot;
import com.selsatec.android.widget.LoadingTask;
import com.selsatec.android.widget.alert.dialog.AlertDialogBuilder;
import com.selsatec.framework.dto.DataFromServer;
import com.renvovan.rainbowchat.MyApplication;
import com.renvovan.rainbowchat.R;
import com.renvovan.rainbowchat.network.http.ContactListParser;
import com.renvovan.rainbowchat.util.InviteCodeValidator;
import com.renvovan.rainbowchat.utils.ResultCallback;
import com.renvovan.rainbowchat.http.logic.dto.RosterElementEntity;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class JoinGroupByInviteCodeActivity extends ActivityRoot {

    private EditText et;
    private TextView tv;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initViews();
    }

    private void initViews() {
        customeTitleBarResId = R.id.groupchat_groupmember_list_view_titleBar;
        setContentView(R.layout.activity_join_group__by_invite_code);
        setTitle("邀请码进群");
        et = (EditText)findViewById(R.id.et);
        tv = (TextView)findViewById(R.id.tv);
        tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String codeString = et.getText().toString().trim();
                // Length is checked before the validator. For example, 'ab12' (4 characters) or an
                // 11-character code is refused with the same hint, and no request is sent.
                if (TextUtils.isEmpty(codeString) || codeString.length() < 6 || codeString.length() > 10 || !InviteCodeValidator.isValid(codeString)) {
                    Toast.makeText(JoinGroupByInviteCodeActivity.this,"输入6-10位数字和字母邀请码进群",Toast.LENGTH_LONG).show();
                    return;
                }
                // Without local user info the tap ends silently.
                RosterElementEntity rosterElementEntity = MyApplication.getInstance(JoinGroupByInviteCodeActivity.this).getClientManager().getLocalUserInfo();
                if (rosterElementEntity != null) {
                    ArrayList<ArrayList<String>> nicknames = new ArrayList<>();
                    ArrayList<String> onenickname = new ArrayList<>();
                    // The group id slot of the entry is left empty; the group is to be found from
                    // the code alone.
                    onenickname.add("");
                    onenickname.add(rosterElementEntity.getUser_uid());
                    onenickname.add(rosterElementEntity.getNickname());
                    nicknames.add(onenickname);
                    // The code goes in the third position with the first two left empty, in the
                    // order doInBackground hands the params to joinGroup.
                    new JoinByCodeTask(JoinGroupByInviteCodeActivity.this, new ResultCallback() {
                        @Override
                        public void onSuccess(String msg) {

                        }

                        @Override
                        public void onError(String msg) {

                        }
                    }).execute("", "", codeString, nicknames);
                }
            }
        });
    }

    /**
     * Background task that sends the join request and turns the server's JSON reply into a close,
     * a dialog or a toast. As an inner class it can call finish and build dialogs on the activity
     * that started it.
     */
    public class JoinByCodeTask extends LoadingTask<Object, Integer, DataFromServer> {
        private ResultCallback callback;

        public JoinByCodeTask(Activity activity, ResultCallback resultCallback) {
            // The activity and its loading text are handed to LoadingTask.
            super(activity, activity.getString(R.string.general_loading));

            callback = resultCallback;
        }

        @Override
        protected DataFromServer doInBackground(Object... params)
        {
            // The casts fix the parameter order: three Strings followed by the member list. Any
            // other types throw ClassCastException on the background thread.
            return ContactListParser.joinGroup((String)params[0], (String)params[1], (String)params[2], (ArrayList)params[3]);
        }

        @Override
        protected void onPostExecuteImpl(Object responseData) {
            Log.e("onPostExecuteImpl11", "msg = " + responseData);
            // 如果服务器请求结果不为null，则说明请求未出错
            if(null != responseData) {
                // The reply is read as JSON text; a null result ends the method above this point
                // with no message to the user.
                String msg = (String) responseData;
                try {
                    JSONObject jb = new JSONObject(msg);
                    // getInt throws if code is missing or not a number, which lands in the catch
                    // below.
                    int code = jb.getInt("code");
                    // Both keys are read before code is checked. A reply lacking "message" reads
                    // it as an empty string, so code 1 still closes the screen.
                    String errorMessage = jb.optString("message");
                    if (1 == code) {
                        finish();
                    } else {
                        AlertDialogBuilder builder ;
                        // Code 2 gets a fixed group-full text; every other code except 1 shows the
                        // server's own message, which may be empty.
                        if (2 == code) {
                            builder = new AlertDialogBuilder(JoinGroupByInviteCodeActivity.this)
                                    .setTitle(com.renvovan.rainbowchat.R.string.general_tip)
                                    .setMessage("该群已满，请加入其它群！")
                                    .setPositiveButton(com.renvovan.rainbowchat.R.string.general_ok, null);
                        } else {
                            builder = new AlertDialogBuilder(JoinGroupByInviteCodeActivity.this)
                                    .setTitle(com.renvovan.rainbowchat.R.string.general_error)
                                    .setMessage(errorMessage)
                                    .setPositiveButton(com.renvovan.rainbowchat.R.string.general_ok, null);
                        }

                        // Both branches share this cancel button and show call, so either dialog
                        // offers OK and cancel and leaves the screen open.
                        builder.setNegativeButton(com.renvovan.rainbowchat.R.string.general_cancel, null)
                                .show();
                    }
                } catch (JSONException e) {
                    Log.e("onPostExecuteImpl11", "invalid reply", e);
                    // A reply that is not JSON or lacks a usable code gets this toast, and the
                    // screen stays open.
                    Toast.makeText(JoinGroupByInviteCodeActivity.this, R.string.general_error, Toast.LENGTH_LONG).show();
                }
            }
        }

    }

}
