/*
 * Drawable that fills one closed path with a bitmap through a BitmapShader. With an image the path
 * is a rectangle over the top part of the screen; without one it is a thin triangle in the item
 * background color. Sizes come from the display size measured once in init, not from the
 * drawable's bounds. The path is built on each bounds change, so draw only replays it.
 */
package lk.bhasha.iraj.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;

import lk.bhasha.iraj.R;

/**
 * CustomDrawable to provide custom path with Triangle.
 */
@SuppressWarnings("ConstantConditions")
public class CustomDrawable extends Drawable {

    private Paint mPaint;
    private Point point;
    private Path path;
    private float triangleHeight;
    /**
     * Pixels subtracted from half the screen height when sizing the image area.
     */
    private int amountToReduce;
    private boolean allowDrawTopImage;

    public CustomDrawable(Context context, Bitmap bitmap, float triangleHeight, int amountToReduce){
        this.triangleHeight = triangleHeight;
        this.amountToReduce = amountToReduce;
        init(context, bitmap);
    }

    @Override
    protected void onBoundsChange(Rect bounds) {
        super.onBoundsChange(bounds);
        setPath();
    }

    @Override
    public void draw(Canvas canvas) {
        // draw path filled with the bitmap shader
        canvas.drawPath(path, mPaint);
    }

    @Override
    public void setAlpha(int alpha) {

    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {

    }

    @Override
    public int getOpacity() {
        return PixelFormat.UNKNOWN;
    }

    /**
     * initialize variables.
     */
    private void init(Context context, Bitmap imgBitmap){
        mPaint = new Paint();
        mPaint.setAntiAlias(true);

        // Display size in pixels; the fallback bitmap and the path both use it as their extent.
        point = AppHandler.getDisplayMetricsInPointObject(context);
        Bitmap bitmap;

        if (imgBitmap != null){
            bitmap = imgBitmap;
            allowDrawTopImage = true;

        } else {
            // create a new bitmap filled with the background color
            bitmap = Bitmap.createBitmap(point.x, point.y, Bitmap.Config.ARGB_8888);
            mPaint.setStyle(Paint.Style.FILL);
            bitmap.eraseColor(ContextCompat.getColor(context, R.color.color_item_background));
            allowDrawTopImage = false;
        }
        // CLAMP repeats the bitmap's edge pixels beyond its edges, so a bitmap smaller than the
        // path still fills it.
        BitmapShader bitmapShader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        mPaint.setShader(bitmapShader);
        path = new Path();
    }

    /**
     * Set path to draw on canvas
     */
    private void setPath(){
        float maxX = point.x;
        float maxY = point.y;

        if (allowDrawTopImage){
            // For a 1080x1920 display, amountToReduce 100 and triangleHeight 50, this gives 960 -
            // 100 + 50 = 910, a 1080 by 910 rectangle.
            float maxHeight = (maxY / 2) - amountToReduce + triangleHeight;
            path.moveTo(0, 0);
            path.lineTo(0, maxHeight);
            path.lineTo(maxX, maxHeight);
            path.lineTo(maxX, 0);
            path.lineTo(0, 0);
        } else {
            // Points (0, h), (maxX, h) and (maxX, 0) form a right triangle with its right angle at
            // the bottom right corner.
            path.moveTo(0, triangleHeight);
            path.lineTo(maxX, triangleHeight);
            path.lineTo(maxX, 0);
            path.lineTo(0, triangleHeight);
        }
        path.close();
    }

}
