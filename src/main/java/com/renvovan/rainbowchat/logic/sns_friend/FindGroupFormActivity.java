/*
 * Provides the group search form: the user types an ID, and the search button opens the result
 * screen with that trimmed text through ActivityIntents. setLoadDataOnCreate(false) turns off the
 * base class's load when the screen opens, and queryData returns null. The hint text is filled in
 * with the local user's friend limit.
 */
package com.renvovan.rainbowchat.logic.sns_friend;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.selsatec.android.widget.DataLoadableActivity;
import com.selsatec.framework.dto.DataFromServer;
import com.renvovan.rainbowchat.MyApplication;
import com.renvovan.rainbowchat.R;
import com.renvovan.rainbowchat.http.logic.dto.RosterElementEntity;
import com.renvovan.rainbowchat.utils.ActivityIntents;

import java.text.MessageFormat;

// 查找群组页面
public class FindGroupFormActivity extends DataLoadableActivity {
    private ViewGroup strictSearchLayout = null;
    private EditText uidEdit = null;
    private Button searchButton = null;
    @Override
    protected void initViews(Bundle savedInstanceState) {
        customeTitleBarResId = R.id.sns_add_group_form_random_titleBar;
        setContentView(R.layout.sns_find_group_form_all);
        strictSearchLayout = (ViewGroup)this.findViewById(R.id.sns_add_group_form_strict_search_LL);
        uidEdit = (EditText)this.findViewById(R.id.sns_add_group_form_strict_uidEdit);
        searchButton = (Button)this.findViewById(R.id.sns_add_group_form_search_btn);
        setTitle("查找群组");
        // The form has nothing to fetch, so the base class is told not to load on create.
        setLoadDataOnCreate(false);

        RosterElementEntity localUserInfo = MyApplication.getInstance(this)
                .getClientManager()
                .getLocalUserInfo();
        TextView randomSearchTip = (TextView)this.findViewById(R.id.sns_add_group_form_random_hintView);
        // MessageFormat fills the hint's first placeholder with getMaxFriend(); when no local user
        // info is available, it uses "1" instead.
        randomSearchTip.setText(MessageFormat.format($$(R.string.sns_find_firend_form_random_search_hint)
                ,localUserInfo == null ? "1":localUserInfo.getMaxFriend()
        ));
    }
    protected DataFromServer queryData(final String... args) {
        return null;
    }
    protected void refreshToView(Object dwzData) {
    }

    @Override
    protected void initListeners() {
        searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                //(1) 获得界面上的UID
                String userUID = String.valueOf(uidEdit.getText()).trim();//获取输入的Uid
                // The text is passed on without checks, so an empty ID still opens the result
                // screen.
                startActivity(ActivityIntents.createFindGroupResultIntent(FindGroupFormActivity.this, userUID));

            }
        });
    }
}
