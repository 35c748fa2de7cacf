/*
 * Shows the uid and the country-code-prefixed phone of a registered account, read from the
 * launching intent, and lets the Go button return login details as an OK result.
 * initDataFromIntent has to fill registerInfo before initViews reads it, and initViews has to find
 * goButton before initListeners attaches its listener.
 */
package com.renvovan.rainbowchat.logic.register;

import android.os.Bundle;
import android.widget.Button;
import android.widget.TextView;

import app.util.IntentFactory;

import com.selsatec.android.widget.ActivityRoot;
import com.renvovan.rainbowchat.R;
import com.renvovan.rainbowchat.bean.UserRegisterDTO_New;

public class RegisterSuccessActivity extends ActivityRoot
{
    private TextView uidText;
    private TextView emailText;
    private Button goButton;

    /**
     * Package-visible so GoClickListener can read the uid, password and phone from it.
     */
    UserRegisterDTO_New registerInfo;

    @Override
    protected void initDataFromIntent()
    {
        registerInfo = IntentFactory.getUserRegisterDto(getIntent());
    }

    @Override
    protected void initListeners()
    {

        this.goButton.setOnClickListener(new GoClickListener(this));
    }

    @Override
    protected void initViews(Bundle savedInstanceState)
    {
        setContentView(R.layout.register_success);

        this.uidText = (TextView) findViewById(R.id.register_sucess_uid_text);
        this.emailText = (TextView)findViewById(R.id.register_sucess_email_text);

        // When the intent carries no DTO, the two labels are left unset.
        if(registerInfo != null)
        {
            this.uidText.setText(registerInfo.getUser_uid());
            this.emailText.setText(registerInfo.getCountryCode()+registerInfo.getPhone());
        }

        this.goButton = (Button)findViewById(R.id.register_success_go_btn);
    }
}
