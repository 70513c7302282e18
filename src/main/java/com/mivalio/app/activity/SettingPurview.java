/*
 * Manages privacy settings through seven checkboxes, each tied to a server item name. initData
 * fetches the user's current values from Config.BASEURL_GETPURVIEW and sets the boxes, and only
 * then does swith become true. From then on, each checkbox change is sent by SelCheckBox to
 * Config.BASEURL_SETPURVIEW, and the server's "notice" text is shown as a toast. Both requests
 * identify the user by id and by an MD5 of that id joined with Config.MD5.
 */
package com.mivalio.app.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.Toast;

import com.mivalio.app.R;
import com.mivalio.app.action.MethodObject;
import com.mivalio.app.action.httpGetTask;
import com.mivalio.app.application.BvinApp;
import com.mivalio.app.net.AppUtils;
import com.mivalio.app.net.Config;
import com.mivalio.app.tools.Tool;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class SettingPurview extends BaseActivity implements View.OnClickListener {

    private Button titlebar_left;
    private TextView titlebar_title;
    /**
     * The item name each box passes to SelCheckBox matches the JSON key that initData reads for
     * it; for example, cbHideImage uses "hideimage" both ways.
     */
    private CheckBox cbHideImage,cbHideContact,cbHideUserinfo,cbHideGift,cbHidePhoto,cbHideArticle;
    private CheckBox cbFreeContact;
    // set once the current settings are loaded, so that the initial setChecked calls send nothing
    private boolean swith;
    /**
     * The activity is kept here for the toast in the reply callback, where this would refer to the
     * callback object.
     */
    private Context context;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.settings_purview);
        context=this;
        // Starts false before the listeners are attached, so nothing is sent until the current
        // state has arrived.
        swith=false;
        initViews();
        initData();
    }

    @Override
    public void initViews() {
        titlebar_left=(Button)findViewById(R.id.titlebar_left);
        titlebar_left.setOnClickListener(this);
        titlebar_title=(TextView)findViewById(R.id.titlebar_title);
        titlebar_title.setText("隐私保密");
        cbHideImage=(CheckBox)findViewById(R.id.cbHideImage);
        // Each listener forwards a fixed item name and the new state. setChecked called from code
        // also fires it when the state actually changes.
        cbHideImage.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                SelCheckBox("hideimage",b);
            }
        });
        cbHideContact=(CheckBox)findViewById(R.id.cbHideContact);
        cbHideContact.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                SelCheckBox("hidecontact",b);
            }
        });
        cbHideUserinfo=(CheckBox)findViewById(R.id.cbHideUserinfo);
        cbHideUserinfo.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                SelCheckBox("hideuserinfo",b);
            }
        });
        cbHideGift=(CheckBox)findViewById(R.id.cbHideGift);
        cbHideGift.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                SelCheckBox("hidegift",b);
            }
        });
        cbHidePhoto=(CheckBox)findViewById(R.id.cbHidePhoto);
        cbHidePhoto.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                SelCheckBox("hidephoto",b);
            }
        });
        cbHideArticle=(CheckBox)findViewById(R.id.cbHideArticle);
        cbHideArticle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                SelCheckBox("hidearticle",b);
            }
        });
        cbFreeContact=(CheckBox)findViewById(R.id.cbFreeContact);
        cbFreeContact.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                SelCheckBox("freecontact",b);
            }
        });
    }

    /**
     * Sends one setting change, and does nothing while swith is false or there is no network.
     * Otherwise the request carries userid, userpwd, the item name, and "1" for checked or "0" for
     * unchecked. For example, unchecking cbHidePhoto sends item "hidephoto" with value "0".
     */
    private void SelCheckBox(String itemname,boolean ischecked){
        if (swith){
            if (AppUtils.checkNetWork(this)){
                HashMap<String, String> data=new HashMap<String, String>();
                data.put("userid",BvinApp.getInstance().getCurrentUser().getUserid() + "");
                // userpwd is the MD5 of the user id string followed by Config.MD5, not a password
                // the user typed.
                data.put("userpwd", Tool.getMD5(BvinApp.getInstance().getCurrentUser().getUserid() + Config.MD5));
                data.put("item",itemname);
                data.put("value",ischecked?1+"":0+"");
                new httpGetTask(data, new MethodObject() {
                    @Override
                    public void doJson(JSONObject jobj) {
                        try {
                            // Shows whatever notice the server returns; the box keeps its new
                            // state either way.
                            Toast.makeText(context,jobj.getString("notice"),Toast.LENGTH_SHORT).show();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }).execute(Config.BASEURL_SETPURVIEW);
            }
        }

    }

    @Override
    public void initData() {
        // Without a network nothing is fetched and swith stays false, so toggling the boxes sends
        // nothing.
        if (AppUtils.checkNetWork(this)){
            HashMap<String, String> data=new HashMap<String, String>();
            data.put("userid",BvinApp.getInstance().getCurrentUser().getUserid() + "");
            data.put("userpwd", Tool.getMD5(BvinApp.getInstance().getCurrentUser().getUserid() + Config.MD5));
            new httpGetTask(data, new MethodObject() {
                @Override
                public void doJson(JSONObject jobj) {
                    try {
                        // Each key must hold an int: 1 checks the box and any other value unchecks
                        // it.
                        cbHideImage.setChecked(jobj.getInt("hideimage")==1);
                        cbHideContact.setChecked(jobj.getInt("hidecontact")==1);
                        cbHideUserinfo.setChecked(jobj.getInt("hideuserinfo")==1);
                        cbHideGift.setChecked(jobj.getInt("hidegift")==1);
                        cbHidePhoto.setChecked(jobj.getInt("hidephoto")==1);
                        cbHideArticle.setChecked(jobj.getInt("hidearticle")==1);
                        cbFreeContact.setChecked(jobj.getInt("freecontact")==1);
                        // Set only after all seven boxes are updated, so these setChecked calls
                        // reach SelCheckBox while swith is still false and are not sent back. If a
                        // key is missing, the exception skips this line and swith stays false.
                        swith=true;
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }
            }).execute(Config.BASEURL_GETPURVIEW);
        }
    }

    @Override
    public void onClick(View view) {
        // Only the back button is handled here; checkbox changes go through their own listeners.
        switch (view.getId()){
            case R.id.titlebar_left:
                finish();
                break;
        }
    }
}
