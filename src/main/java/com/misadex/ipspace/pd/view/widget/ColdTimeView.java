/*
 * Draws a translucent dark-grey pie over an anchor view to show progress from 0 to 100. setView
 * sizes this view to the anchor, setmProgress stores the value and refresh schedules a redraw,
 * after which onDraw turns the progress into a sweep angle.
 */
package com.misadex.ipspace.pd.view.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

public class ColdTimeView extends View {
    private int progress;
    private Paint paint;
    private RectF bounds;
    private View anchorView;


    public ColdTimeView(Context context) {
        super(context);
        initView();
    }


    public ColdTimeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public void refresh() {
        // postInvalidate can be called from any thread.
        postInvalidate();
    }

    public View getView() {
        return anchorView;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        try {
            // 按进度从12点方向逆时针绘制扇形
            float angle = progress / 100f * 360;
            // Bounds are taken from the anchor's size once and reused, so later anchor size
            // changes are ignored; with no anchor this throws and the catch leaves the frame
            // blank.
            if (bounds == null) {
                bounds = new RectF(0, 0, anchorView.getWidth(), anchorView.getHeight());
            }
            canvas.drawArc(bounds, 270, -angle, true, paint);
        } catch (Exception ignored) {
        }
    }


    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    /**
     * This only stores the value; call refresh to have it drawn.
     */
    public void setmProgress(int progress) {
        this.progress = progress;
    }


    private void initView() {
        paint = new Paint();
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Color.DKGRAY);
        paint.setAlpha(80);
        paint.setStrokeWidth(2);
    }

    public void setView(View anchorView) {
        this.anchorView = anchorView;
        // The cast requires this view to sit in a FrameLayout already, and the anchor's width and
        // height are 0 until it has been laid out.
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) getLayoutParams();
        layoutParams.width = anchorView.getWidth();
        layoutParams.height = anchorView.getHeight();
        setLayoutParams(layoutParams);
    }
}
