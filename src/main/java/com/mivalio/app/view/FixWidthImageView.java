/*
 * An ImageView that, given a drawable resource, decodes it and replaces it with a copy scaled
 * uniformly so its width equals the default display width.
 */
package com.mivalio.app.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.view.WindowManager;
import android.widget.ImageView;

public class FixWidthImageView extends ImageView {

    public FixWidthImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FixWidthImageView(Context context) {
        this(context, null);
    }

    public FixWidthImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * A 540×300 image on a 1080-pixel-wide display gets scale 2.0 and becomes 1080×600; images
     * narrower than the display grow, wider ones shrink, and the aspect ratio is kept.
     */
    @Override
    public void setImageResource(int resId) {
        super.setImageResource(resId);
        //原图尺寸
        Bitmap bm = BitmapFactory.decodeResource(getResources(),resId);
        int imgWidth =bm.getWidth();
        int imgHeight = bm.getHeight();
        //屏幕宽度
        WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        int sWidth = wm.getDefaultDisplay().getWidth();
        int sHeight = wm.getDefaultDisplay().getHeight();
        //缩放比例
        float scale =(float)sWidth/imgWidth ;
        int scaledHeight = (int) (imgHeight * scale);

        //缩放图片动作
        Matrix matrix=new Matrix();
        matrix.postScale(scale, scale);
        // The matrix yields the scaled copy, filtered because the last argument is true; it
        // replaces the image that super.setImageResource set.
        Bitmap resizeBmp = Bitmap.createBitmap(bm,0,0,imgWidth,imgHeight,matrix,true);

        setImageBitmap(resizeBmp);
    }

    @Override
    public void setImageBitmap(Bitmap bm) {
        super.setImageBitmap(bm);
    }
}
