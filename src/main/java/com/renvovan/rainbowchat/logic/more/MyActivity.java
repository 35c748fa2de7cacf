/*
 * Sets up a top-level screen that shows a MyFragment in its content area under a custom title bar
 * whose back button is hidden.
 */
package com.renvovan.rainbowchat.logic.more;

import android.os.Bundle;

import com.selsatec.android.widget.ActivityRoot;
import com.renvovan.rainbowchat.R;

import app.titlebar.SimpleTitleWrapper;

public class MyActivity extends ActivityRoot{
    private MyFragment fragment=null;

    private SimpleTitleWrapper presenter = null;

    @Override
    protected void initViews(Bundle savedInstanceState) {
        customeTitleBarResId = R.id.main_my_titleBar;

        setContentView(R.layout.main_my_activity);
        setTitle(com.renvovan.rainbowchat.R.string.portal_activity_more);
        goHomeOnBackPressed = true;
        getCustomeTitleBar().setLeftBackButtonVisible(false);

         fragment=new MyFragment();
        // replace() swaps out any fragment already in contentLayout; commit() only schedules the
        // change, so the fragment is attached later.
        getSupportFragmentManager().beginTransaction().replace(R.id.contentLayout, fragment).commit();

        presenter = new SimpleTitleWrapper(this);
        presenter.refreshTitle();
    }
}
