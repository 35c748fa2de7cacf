package com.renvovan.rainbowchat.logic.register;

import app.AppContext;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.selsatec.android.widget.ActivityRoot;
import com.selsatec.android.widget.alert.dialog.AlertDialogBuilder;
import com.selsatec.android.widget.ProgressAsyncTask;
import com.selsatec.android.widget.LoadingTask;
import com.selsatec.framework.dto.DataFromServer;
import com.luck.picture.lib.utils.ToastUtils;
import com.renvovan.rainbowchat.R;
import com.renvovan.rainbowchat.bean.CmsCode;
import com.renvovan.rainbowchat.bean.UserRegisterDTO_New;
import com.renvovan.rainbowchat.Constants;
import com.renvovan.rainbowchat.network.http.RainbowHttpApi;

import java.util.Locale;

import statusbar.StatusBarHelper;

public class ForgetPassWordActivity extends ActivityRoot
        implements AdapterView.OnItemSelectedListener {

    Handler handler = new Handler() {
        @Override
        @SuppressLint("HandlerLeak")
        public boolean sendMessageAtTime(@NonNull Message msg, long uptimeMillis) {
            return super.sendMessageAtTime(msg, uptimeMillis);
        }
    };
    EditText codeEdit = null;
    private Button nextButton = null;
    TextView emailEdit = null;
    private TextView cmdCodeView = null;
    private Spinner countrySpinner = null;
    TextView sendCodeButton = null;
    private TextView tipView = null;
    private LinearLayout extraLayout = null;

    private LinearLayout phoneLayout = null;
    private LinearLayout passwordLayout = null;

    TextView passwordEdit = null;
    TextView confirmPasswordEdit = null;

    private static int countryIndex = 0;

    static int countdown = 0;

    private String phone = "";

    int step = 0;

    final void sendCmsCode(){
        CmsCode cmsCode = new CmsCode();
        cmsCode.setCountryCode(Constants.COUNTRY_CODES[countryIndex]);
        cmsCode.setPhone(String.valueOf(emailEdit.getText()).toLowerCase());
        cmsCode.setBusinessType("REPASSWORD");

        new SendCodeTask(this).execute(cmsCode);
    }

    private void startCountdown() {
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                countdown--;
                sendCodeButton.setText(countdown + "");
                if (countdown ==  0) {
                    sendCodeButton.setText(R.string.register_form_view_cms_code_send);
                } else {
                    startCountdown();
                }
            }
        };
        handler.postDelayed(runnable, 1000);
    }

    final void refreshStep() {
        phoneLayout.setVisibility(step == 0 ? View.VISIBLE : View.GONE);
        passwordLayout.setVisibility(step == 0 ? View.GONE : View.VISIBLE);

        nextButton.setText(step == 0 ? getResources().getString(R.string.text_next) : getResources().getString(R.string.forget_password_next_step));
    }

    @Override
    protected void initListeners() {
        this.findViewById(R.id.iv_back).setOnClickListener(new ForgetPassWordActivity$BackClickListener(this));
        nextButton.setOnClickListener(new ForgetPassWordActivity$NextClickListener(this));
        sendCodeButton.setOnClickListener(new ForgetPassWordActivity$SendCodeClickListener(this));
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        this.setContentView(R.layout.forget_password);

        phoneLayout = (LinearLayout) this
                .findViewById(R.id.ll_phone);
        passwordLayout = (LinearLayout) this
                .findViewById(R.id.ll_pwd);

        passwordEdit = this.findViewById(R.id.register_form_passwordEdit);
        confirmPasswordEdit = this.findViewById(R.id.register_form_conformPswEdit);

        codeEdit = this
                .findViewById(R.id.forget_password_edit_text);
        nextButton = (Button) this.findViewById(R.id.forget_password_next_btn);

        emailEdit = this.findViewById(R.id.register_form_emailEdit);
        cmdCodeView = this.findViewById(R.id.register_form_cmdcode);
        countrySpinner = (Spinner) this.findViewById(R.id.register_form_country);
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, R.layout.country_spinner_text_item, Constants.COUNTRY_NAMES);
        countrySpinner.setDropDownWidth(300);
        countrySpinner.setAdapter(adapter);
        countrySpinner.setOnItemSelectedListener(this);
        countrySpinner.setPrompt(Constants.COUNTRY_CODES[countryIndex]);
        sendCodeButton = this.findViewById(R.id.register_form_view_cms_code_send);

        refreshStep();

        super.initViews(savedInstanceState);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        StatusBarHelper.setStatusBar(this, true);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onDestroy() {
        handler.removeCallbacksAndMessages(null);
        countdown = 0;
        super.onDestroy();
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        countryIndex = position;
        countrySpinner.setPrompt(Constants.COUNTRY_CODES[countryIndex]);

    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }

    protected class SendCodeTask extends
            ProgressAsyncTask<CmsCode, Integer, DataFromServer> {
        public SendCodeTask(Context c) {
            super(c);
        }

        @Override
        protected DataFromServer doInBackground(CmsCode... params) {
            DataFromServer dfs = RainbowHttpApi.sendVerifyCode(
                    params[0], false);
            return dfs;
        }

        @Override
        protected void onPostExecuteImpl(Object dfs) {
            if (dfs == null ) {
                ToastUtils.showToast(ForgetPassWordActivity.this, AppContext.getInstance().getString(R.string.text_code_send_fail));
            } else {
                countdown = 59;
                startCountdown();
            }
        }
    }

    class VerifyCodeTask extends LoadingTask<String, Integer, DataFromServer> {
        public VerifyCodeTask() {
            super(ForgetPassWordActivity.this, $$(R.string.general_send));
        }

        @Override
        protected DataFromServer doInBackground(String... params) {
            CmsCode cmsCode = new CmsCode();
            cmsCode.setCountryCode(Constants.COUNTRY_CODES[countryIndex]);
            cmsCode.setPhone(String.valueOf(emailEdit.getText()).toLowerCase());
            cmsCode.setCode(String.valueOf(codeEdit.getText()).toLowerCase());

            return RainbowHttpApi.checkVerifyCode(cmsCode);
        }

        @Override
        protected void onPostExecuteImpl(Object obj) {
            if (obj != null) {
                JSONObject jsb = JSON.parseObject((String) obj);

                int retCode = jsb.getInteger("retCode");

                if (retCode == 0) {
                    step = 1;
                    phone = jsb.getString("phone");
                    refreshStep();
                } else {

                    if (!isFinishing()) {
                        String errorMsg = jsb.getString("errorMsg");
                        if (retCode == -1) {
                            if ("vi".equals(Locale.getDefault().getLanguage()))
                                errorMsg = AppContext.getInstance().getString(R.string.text_error_code1);
                        } else if (retCode == -2) {
                            if ("vi".equals(Locale.getDefault().getLanguage()))
                                errorMsg = AppContext.getInstance().getString(R.string.text_error_code2);
                        }
                        new AlertDialogBuilder(ForgetPassWordActivity.this)
                                .setTitle(R.string.general_error).setMessage(
                                errorMsg).setPositiveButton(
                                R.string.general_ok, null).setNegativeButton(
                                R.string.general_cancel, null).show();
                    }
                }
            }
        }
    }

    class ResetPasswordTask extends LoadingTask<String, Integer, DataFromServer> {
        public ResetPasswordTask() {
            super(ForgetPassWordActivity.this, $$(R.string.general_send));
        }

        @Override
        protected DataFromServer doInBackground(String... params) {

            UserRegisterDTO_New userRegisterDTO_New = new UserRegisterDTO_New();
            userRegisterDTO_New.setPhone(phone);
            userRegisterDTO_New.setPassword(String.valueOf(passwordEdit.getText()).toLowerCase());
            userRegisterDTO_New.setRepassword(String.valueOf(passwordEdit.getText()).toLowerCase());

            return RainbowHttpApi.resetPassword(userRegisterDTO_New);
        }

        @Override
        protected void onPostExecuteImpl(Object obj) {
            if (obj != null) {
                JSONObject jsb = JSON.parseObject((String) obj);

                int retCode = jsb.getInteger("retCode");

                if (retCode == 0) {
                    finish();
                } else {
                    new AlertDialogBuilder(ForgetPassWordActivity.this)
                            .setTitle(R.string.general_error).setMessage(
                            jsb.getString("errorMsg")).setPositiveButton(
                            R.string.general_ok, null).setNegativeButton(
                            R.string.general_cancel, null).show();
                }
            }
        }
    }
}
