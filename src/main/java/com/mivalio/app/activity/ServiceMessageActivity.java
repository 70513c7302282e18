/*
 * Shows a horizontally scrolling Gallery of six fixed pictures, each scaled to the screen width,
 * with a row of indicator dots that follows the selected picture, plus a buy button. onCreate
 * builds the views first and then calls initDots, which reads the dots from the layout's ll
 * container. From then on, Gallery selection callbacks drive setCurrentDot, which keeps
 * currentIndex in step with the highlighted dot. The buy button opens ServicePayActivity with the
 * extra "pro" set to "3", and the title bar's left button closes the screen.
 */
package com.mivalio.app.activity;

import android.content.Context;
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

import com.mivalio.app.R;

public class ServiceMessageActivity extends BaseActivity implements AdapterView.OnItemSelectedListener,View.OnClickListener {

    private Gallery gallery;
    private ViewPagerAdapter vpAdapter;

    /**
     * Drawable ids shown by the gallery, in order; the array length also fixes the adapter count
     * and how many dots are expected.
     */
    private int[] pic = { R.drawable.pay_reply_male_ic1, R.drawable.pay_reply_male_ic2,
            R.drawable.pay_reply_male_ic3, R.drawable.pay_reply_male_ic4,R.drawable.pay_reply_male_ic5,R.drawable.pay_reply_male_ic6};


    private Button btnBuy;
    private Button titlebar_left;
    private TextView titlebar_title;
    // page indicator dots, one per picture
    private ImageView[] dots;

    /**
     * Index of the dot currently highlighted; it starts at 0 and is moved only by setCurrentDot.
     */
    private int currentIndex;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.service_pay_msglayout);
        initViews();
        initDots();
        initData();
    }

    /**
     * Takes the first pic.length children of the ll layout as dots, so that layout must hold at
     * least as many ImageView children as there are pictures. Dot 0 is then made the current one.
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
        vpAdapter=new ViewPagerAdapter();
        gallery.setAdapter(vpAdapter);

        titlebar_left=(Button)findViewById(R.id.titlebar_left);
        titlebar_left.setOnClickListener(this);
        titlebar_title=(TextView)findViewById(R.id.titlebar_title);
        titlebar_title.setText("自由回信");
        btnBuy=(Button)findViewById(R.id.btnBuy);
        btnBuy.setOnClickListener(this);
    }

    @Override
    public void initData() {

    }

    @Override
    public void onClick(View view) {
        Intent intent=null;
        switch (view.getId()){
            case R.id.titlebar_left:
                this.finish();
                break;
            case R.id.btnBuy:
                intent=new Intent(this,ServicePayActivity.class);
                // The payment screen gets "pro" = "3" from here, while ServicePriceActivity sends
                // "2" for its own purchase.
                intent.putExtra("pro","3");
                startActivity(intent);
                break;
        }
    }


    /**
     * Adapter over pic: each position maps to one drawable, and the item id is the position
     * itself.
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
         * Inflates a fresh page on every call rather than reusing convertView, then decodes the
         * drawable and scales it uniformly to the display width.
         */
        public View getView(int position, View convertView, ViewGroup parent) {

            View view = LayoutInflater.from(ServiceMessageActivity.this).inflate(R.layout.service_viewpager, null);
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

            // The same factor is applied on both axes, which keeps the aspect ratio. For example,
            // a 540x300 picture on a 1080-pixel-wide display gives a scale of 2.0 and a 1080x600
            // bitmap.
            Bitmap resizeBmp = Bitmap.createBitmap(bm, 0, 0, imgWidth, imgHeight, matrix, true);
            image.setImageBitmap(resizeBmp);
            return view;
        }

    }


    /**
     * Moves the highlight by giving the new dot the checked image and the old dot the normal
     * image. Positions outside 0..pic.length-1 are ignored, and so is a repeat of the current
     * index. For example, with currentIndex 0, position 3 checks dot 3, unchecks dot 0 and stores
     * 3; a second call with 3 returns at once.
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
        // Gallery selection is the only thing that changes the dots.
        setCurrentDot(position);
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }
}
