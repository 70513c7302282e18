/*
 * Settings menu in which each row opens another screen. The logout row clears the stored login
 * data and the default preferences, closes this screen and MainActivity, and then opens
 * LoginActivity.
 */
package com.mivalio.app.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.mivalio.app.R;

public class SettingActivity extends BaseActivity implements View.OnClickListener {

    private Button titlebar_left;
    private TextView titlebar_title;
    private FrameLayout layoutModifyPwd;
    private FrameLayout layoutLogout;
    private FrameLayout layoutAbout;
    private FrameLayout layoutPurview;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.settings_activity);
        initViews();
        initData();

    }

    /**
     * Every row and the back button go to the single onClick handler below.
     */
    @Override
    public void initViews() {
        titlebar_left=(Button)findViewById(R.id.titlebar_left);
        titlebar_left.setOnClickListener(this);
        titlebar_title=(TextView)findViewById(R.id.titlebar_title);
        titlebar_title.setText("设置");
        layoutModifyPwd=(FrameLayout)findViewById(R.id.layoutModifyPwd);
        layoutLogout=(FrameLayout)findViewById(R.id.layoutLogout);
        layoutModifyPwd.setOnClickListener(this);
        layoutLogout.setOnClickListener(this);
        layoutAbout=(FrameLayout)findViewById(R.id.layoutAbout);
        layoutAbout.setOnClickListener(this);

        layoutPurview=(FrameLayout)findViewById(R.id.layoutPurview);
        layoutPurview.setOnClickListener(this);
    }

    @Override
    public void initData() {

    }

    @Override
    public void onClick(View view) {
        Intent intent=null;
        switch (view.getId()){
            case R.id.layoutPurview:
                intent=new Intent(this, SettingPurview.class);
                startActivity(intent);
                break;
            case R.id.layoutAbout:
                intent=new Intent(this, AboutSoft.class);
                startActivity(intent);
                break;
            case R.id.layoutModifyPwd:
                intent=new Intent(this, ReSetPasswordActivity.class);
                startActivity(intent);
                break;
            // Logout empties two stores: the "userinfo" preferences file and the app's default
            // preferences. commit writes each change synchronously, before the login screen
            // starts.
            case R.id.layoutLogout:
                SharedPreferences preferences=getSharedPreferences("userinfo",MODE_PRIVATE);
                SharedPreferences.Editor editor=preferences.edit();
                editor.clear().commit();
                // finish() only marks this activity to close, so the rest of the case still runs.
                finish();

                //清空软件首选项
                preferences = PreferenceManager.getDefaultSharedPreferences(this);
                editor = preferences.edit();
                editor.clear().commit();
                //关闭主页面
                MainActivity.mainActivity.finish();
                // The login screen is started last, after both preference stores are empty and
                // both screens are finishing. Closing the main screen relies on
                // MainActivity.mainActivity being set.
                intent=new Intent(this,LoginActivity.class);
                startActivity(intent);
                break;
            case R.id.titlebar_left:
                this.finish();
                break;
        }
    }

}
