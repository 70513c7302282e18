/*
 * Sells VIP membership by region, using the same picture gallery and indicator dots as the message
 * screen plus two pickers and a buy button. initData fetches the region list from
 * Config.BASEURL_GETVIPLIST into the parallel dataItem list and diqu array. Choosing a region
 * fills the two-entry price array and sets num; choosing a price then sets time. The buy button
 * carries num, time and "pro" = "2" to ServicePayActivity, so each picker depends on state left by
 * the step before it.
 */
package com.mivalio.app.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.mivalio.app.R;
import com.mivalio.app.action.MethodObject;
import com.mivalio.app.action.httpGetTask;
import com.mivalio.app.net.AppUtils;
import com.mivalio.app.net.Config;
import com.mivalio.app.tools.Tool;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Function:充值价格
 */
public class ServicePriceActivity extends BaseActivity implements AdapterView.OnItemSelectedListener,View.OnClickListener {

    private Gallery gallery;
    private ViewPagerAdapter vpAdapter;
    private LinearLayout layoutdiqu,layoutYuandian;
    private TextView txtdiqu,txtYuan;
    private Button titlebar_left;
    private TextView titlebar_title;
    private Button btnBuy;
    /**
     * Drawable ids for the gallery; the length also sets how many dots initDots expects.
     */
    private int[] pic = { R.drawable.pay_reply_male_ic1, R.drawable.pay_reply_male_ic2,
            R.drawable.pay_reply_male_ic3, R.drawable.pay_reply_male_ic4,
            R.drawable.pay_reply_male_ic5,R.drawable.pay_reply_male_ic6};

    // page indicator dots, one per picture
    private ImageView[] dots;
    /**
     * Index of the highlighted dot, changed only by setCurrentDot.
     */
    private int currentIndex;
    /**
     * One entry per region, in reply order. Index k here matches diqu[k], which the region dialog
     * relies on when it maps a chosen row back to an Item.
     */
    private ArrayList<Item> dataItem=new ArrayList<Item>();
    /**
     * Item.i of the chosen region, sent as "vipid"; it stays null until a region is picked.
     */
    private String num;
    /**
     * 1 for the first price option and 2 for the second.
     */
    private int time;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.service_price_activity);
        initViews();
        initDots();
        initData();
    }

    /**
     * Reads the first pic.length children of ll as dots, so the layout must hold at least that
     * many ImageViews; dot 0 starts as current.
     */
    private void initDots() {
        LinearLayout ll = (LinearLayout) findViewById(R.id.ll);

        dots = new ImageView[pic.length];

        for (int i = 0; i < pic.length; i++) {
            dots[i] = (ImageView) ll.getChildAt(i);
            dots[i].setEnabled(true);
        }

        currentIndex = 0;
        dots[currentIndex].setEnabled(false);

    }


    @Override
    public void initViews() {
        gallery=(Gallery)findViewById(R.id.viewpager);
        gallery.setOnItemSelectedListener(this);
        vpAdapter =new ViewPagerAdapter();
        gallery.setAdapter(vpAdapter);

        // The default of 1 matches price[0], the yearly label that the region dialog puts in
        // txtYuan.
        time=1;

        titlebar_left = (Button)findViewById(R.id.titlebar_left);
        titlebar_left.setOnClickListener(this);
        titlebar_title = (TextView)findViewById(R.id.titlebar_title);
        titlebar_title.setText("VIP");
        layoutdiqu=(LinearLayout)findViewById(R.id.layoutdiqu);
        layoutdiqu.setOnClickListener(this);
        layoutYuandian=(LinearLayout)findViewById(R.id.layoutYuandian);
        layoutYuandian.setOnClickListener(this);
        txtdiqu=(TextView)findViewById(R.id.txtdiqu);
        txtYuan=(TextView)findViewById(R.id.txtYuan);
        btnBuy=(Button)findViewById(R.id.btnBuy);
        btnBuy.setOnClickListener(this);
    }
    /**
     * Region titles for the region dialog, filled in the same loop as dataItem.
     */
    private String diqu[];
    /**
     * Two price labels for the chosen region: [0] per year and [1] permanent at twice the p value.
     */
    private String price[]=new String[2];
    @Override
    public void initData() {
        //获取vip地区
        if (AppUtils.checkNetWork(this)){
            // The progress dialog is shown only when a network is available, and it is closed in
            // the reply callback.
            showProgressDialog(this);
            HashMap<String, String> data=new HashMap<String, String>();
            new httpGetTask(data, new MethodObject() {
                @Override
                public void doJson(JSONObject jobj) {
                    try {
                        // Expects a "vip" array whose entries hold i (string), p (int) and t
                        // (string); t becomes both the item title and the dialog label.
                        JSONArray array=jobj.getJSONArray("vip");
                        diqu=new String[array.length()];
                        for (int i=0;i<array.length();i++){
                           // Each entry is parsed again from its string form into a new
                           // JSONObject.
                           JSONObject jobj1=new JSONObject(array.get(i).toString());
                            Item item=new Item();
                            item.i=jobj1.getString("i");
                            item.p=jobj1.getInt("p");
                            item.t=jobj1.getString("t");
                            diqu[i]=jobj1.getString("t");
                            dataItem.add(item);
                        }
                    } catch (JSONException e) {
                        // A malformed entry ends the loop and keeps the regions parsed before it.
                        e.printStackTrace();
                    }
                    // This runs after the try block, so the progress dialog closes even when
                    // parsing fails.
                    mpDialog.dismiss();
                }
            }).execute(Config.BASEURL_GETVIPLIST);
        }
    }

    /**
     * Checks the new dot and unchecks the old one, ignoring out-of-range positions and repeats of
     * currentIndex. For example, going from 0 to 2 leaves currentIndex at 2.
     */
    private void setCurrentDot(int position)
    {
        if (position < 0 || position > pic.length - 1
                || currentIndex == position)
        {
            return;
        }

        dots[position].setImageResource(R.drawable.pay_navi_check);
        dots[currentIndex].setImageResource(R.drawable.pay_navi_normal);

        currentIndex = position;
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        setCurrentDot(position);
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }

    @Override
    public void onClick(View view) {
        Intent intent=null;
        switch (view.getId()){
            case R.id.layoutYuandian:
                // The price dialog opens only after a region is picked. While txtdiqu still shows
                // the fixed "未开通" text, a toast is shown instead, because price holds no labels
                // until the region dialog fills it.
                if("未开通".equals(txtdiqu.getText().toString())) {
                    Toast.makeText(this, "请先选择地区", Toast.LENGTH_SHORT).show();
                }
                else {
                  // The preselected row comes from Tool.GetArrayId, given the price array and the
                  // text now in txtYuan.
                  new  AlertDialog.Builder(this).setTitle("时间/价格").setSingleChoiceItems(price, Tool.GetArrayId(price,txtYuan.getText().toString()), new DialogInterface.OnClickListener() {
                      @Override
                      public void onClick(DialogInterface dialog, int item) {
                          txtYuan.setText(price[item]);
                          // Maps the dialog row to the period sent as "time": row 0 gives 1 and
                          // row 1 gives 2.
                          time = item+1;
                          ((AlertDialog)dialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
                      }
                  }).create().show();
                }
                break;
            case R.id.btnBuy:
                // Uses the same text check as the price dialog, since the purchase needs num and
                // only the region dialog sets it.
                if("未开通".equals(txtdiqu.getText().toString())) {
                    Toast.makeText(this, "请选择地区", Toast.LENGTH_SHORT).show();
                }
                else{
                    intent=new Intent(this,ServicePayActivity.class);
                    intent.putExtra("vipid",num);
                    intent.putExtra("time",time);
                    intent.putExtra("pro","2");
                    startActivity(intent);
                }
                break;
            case R.id.layoutdiqu:
                new AlertDialog.Builder(this).setTitle("地区").setSingleChoiceItems(diqu,Tool.GetArrayId(diqu, txtdiqu.getText().toString()), new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int item) {
                        txtdiqu.setText(diqu[item]);
                        // For example, p = 100 gives "100元/年" and "200元/永久".
                        price[0]=dataItem.get(item).p+"元/年";
                        price[1]=dataItem.get(item).p*2+"元/永久";
                        // Picking a region puts the yearly label back as the shown price.
                        txtYuan.setText(price[0]);
                        // Works only because dataItem and diqu share indexes, so the row picked in
                        // diqu also selects the matching Item.
                        num=dataItem.get(item).i;
                        ((AlertDialog)dialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
                    }
                }).create().show();
                break;
            case R.id.titlebar_left:
                this.finish();
                break;
        }
    }
    /**
     * One region from the reply: i is sent as "vipid", p is the yearly amount used to build both
     * labels, and t is the shown label.
     */
    class Item {
        String i;
        int p;
        String t;
    }
    /**
     * Adapter over pic, where each position is one drawable and its id is the position.
     */
    class ViewPagerAdapter extends BaseAdapter {

        public int getCount() {
            return pic.length;
        }

        public Object getItem(int position) {
            return pic[position];
        }

        public long getItemId(int position) {
            return position;
        }

        /**
         * Builds a new page on every call and scales the drawable to the display width.
         */
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = LayoutInflater.from(ServicePriceActivity.this).inflate(R.layout.service_viewpager, null);
            ImageView image = (ImageView)view.findViewById(R.id.vp_imageview);

            Bitmap bm = BitmapFactory.decodeResource(getResources(), pic[position]);
            int imgWidth = bm.getWidth();
            int imgHeight = bm.getHeight();
            WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
            int sWidth = wm.getDefaultDisplay().getWidth();
            int sHeight = wm.getDefaultDisplay().getHeight();
            // scale the picture to the screen width
            float scale = ((float) sWidth) / imgWidth;
            int deltaY = (int) (imgHeight * scale);
            Matrix matrix = new Matrix();
            matrix.postScale(scale, scale);
            // For example, a 720-pixel-wide display and a 360x200 picture give a scale of 2.0 and
            // a 720x400 bitmap, with the aspect ratio kept.
            Bitmap resizeBmp = Bitmap.createBitmap(bm, 0, 0, imgWidth, imgHeight, matrix, true);
            image.setImageBitmap(resizeBmp);
            return view;
        }

    }
}
