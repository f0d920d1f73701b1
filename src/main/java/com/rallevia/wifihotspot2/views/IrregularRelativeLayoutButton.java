/*
 * RelativeLayout that accepts a touch only where something is drawn. On ACTION_DOWN it renders
 * itself into a bitmap and rejects the gesture when the pixel under the finger is zero. It also
 * stops ancestors from intercepting the gestures it receives.
 */
package com.rallevia.wifihotspot2.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

public class IrregularRelativeLayoutButton extends RelativeLayout {
    public IrregularRelativeLayoutButton(Context context) {
        super(context);
    }

    public IrregularRelativeLayoutButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public IrregularRelativeLayoutButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getAction()== MotionEvent.ACTION_DOWN){
            this.getParent().requestDisallowInterceptTouchEvent(true);
            return false;
        }else{
            return super.onInterceptTouchEvent(ev);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                int x = (int) event.getX();
                int y = (int) event.getY();
                if (isInTouchArea(x, y)) {
                    return super.onTouchEvent(event);
                }
                // Returning false for the down event means this view gets no further events of
                // that gesture, so they can reach views behind it.
                return false;
            default:
                return super.onTouchEvent(event);
        }
    }

    private boolean isInTouchArea(int x, int y) {
        // Allocates a full-size bitmap on every down event: a 200×100 view needs 200*100*4 =
        // 80,000 bytes.
        Bitmap resultBitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(resultBitmap);
        draw(canvas);

        if(null != resultBitmap){
            int pixel = resultBitmap.getPixel(x, y);
            // Only a pixel with all four channels zero counts as outside; a transparent pixel with
            // non-zero colour bits still accepts the touch.
            if (pixel == 0) {
                return false;
            }
        }

        return true;
    }

}
