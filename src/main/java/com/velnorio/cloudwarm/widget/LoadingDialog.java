/*
 * Shows a centered, themed progress dialog with an animated spinner image and an optional message.
 * The frame animation starts each time window focus changes. A touch cancels the dialog only when
 * it lands outside the window and cancelOnTouchOutside is set, which starts false.
 */
package com.velnorio.cloudwarm.widget;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ImageView;
import android.widget.TextView;

import com.velnorio.cloudwarm.R;

public class LoadingDialog extends Dialog {
    private Context context;
    private boolean cancelOnTouchOutside = false;

    public LoadingDialog(Context context) {
        this(context, R.style.Custom_Progress);
    }

    public LoadingDialog(Context context, int theme) {
        super(context, theme);
        this.context=context;
        this.setContentView(R.layout.widget_progress_dialog);
        this.getWindow().getAttributes().gravity = Gravity.CENTER;
    }

    private boolean isTouchOutside(MotionEvent event)
    {
        int x = (int)event.getX();
        int y = (int)event.getY();
        // Event coordinates are relative to the window, so the bounds are 0 to width and 0 to
        // height, padded by the slop; for example, slop 16 and width 300 accept x from -16 to 316
        // as inside.
        int slop = ViewConfiguration.get(context).getScaledWindowTouchSlop();
        View decorView = getWindow().getDecorView();
        if (x < -slop || y < -slop || x > (decorView.getWidth()+slop)
                || y > (decorView.getHeight()+slop))
        {
            return true;
        }
        return false;
    }

    /**
     * set dialog message
     */
    public void setMessage(CharSequence msg){
        // Null or empty messages are ignored and leave the previous text in place.
        if(msg != null && msg.length()>0){
            TextView message = (TextView)findViewById(R.id.message);
            message.setText(msg);
            message.invalidate();
        }
    }

    public boolean onTouchEvent(MotionEvent event)
    {
        if(this.cancelOnTouchOutside && event.getAction() == MotionEvent.ACTION_DOWN
                && isTouchOutside(event)) {
            this.cancel();
            return true;
        }
        // Returning false leaves every other touch unconsumed.
        return false;
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        ImageView imageView = (ImageView)findViewById(R.id.spinnerImageView);
        AnimationDrawable animationDrawable = (AnimationDrawable)imageView.getBackground();
        animationDrawable.start();
    }
}
