// Stand-in for the IndicatorSeekBar library's com.warkiz.widget.IndicatorSeekBar: a seek bar view usable in layouts (progress 0..max, dragged by touch, indicator text).
package com.warkiz.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class IndicatorSeekBar extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Indicator indicator;
    private float max = 100;
    private float progress;
    private boolean thumbHidden;
    private String indicatorTextFormat = "${PROGRESS}";
    private OnSeekChangeListener onSeekChangeListener;

    /**
     * Only View's own attributes are applied; the library's seek bar attributes in the layout are
     * not read, unlike IndicatorSeekBar, which reads them in this constructor.
     */
    public IndicatorSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The indicator's text view is updated but never shown on screen, whereas the library
        // shows it in a popup over the thumb.
        indicator = new Indicator(context);
        paint.setStrokeWidth(4 * context.getResources().getDisplayMetrics().density);
        updateIndicator();
    }

    public void setMax(float max) {
        this.max = max;
        setProgress(progress);
    }

    public void setProgress(float progress) {
        change(progress, false);
    }

    public Indicator getIndicator() {
        return indicator;
    }

    public void hideThumb(boolean hide) {
        thumbHidden = hide;
        invalidate();
    }

    /** "${PROGRESS}" in the format stands for the progress. */
    public void setIndicatorTextFormat(String format) {
        indicatorTextFormat = format;
        updateIndicator();
    }

    public void setOnSeekChangeListener(OnSeekChangeListener listener) {
        onSeekChangeListener = listener;
    }

    private void change(float value, boolean fromUser) {
        int before = Math.round(progress);
        progress = Math.max(0, Math.min(max, value));
        updateIndicator();
        invalidate();
        if (onSeekChangeListener != null && Math.round(progress) != before) {
            onSeekChangeListener.onSeeking(new SeekParams(Math.round(progress), fromUser));
        }
    }

    private void updateIndicator() {
        indicator.setText(indicatorTextFormat.replace("${PROGRESS}", String.valueOf(Math.round(progress))));
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }
        int trackWidth = getWidth() - getPaddingLeft() - getPaddingRight();
        float value = trackWidth > 0 ? (event.getX() - getPaddingLeft()) / trackWidth * max : progress;
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                if (onSeekChangeListener != null) {
                    onSeekChangeListener.onStartTrackingTouch(this);
                }
                change(value, true);
                return true;
            case MotionEvent.ACTION_MOVE:
                change(value, true);
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (onSeekChangeListener != null) {
                    onSeekChangeListener.onStopTrackingTouch(this);
                }
                return true;
        }
        return super.onTouchEvent(event);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int height = (int) (paint.getStrokeWidth() * 4) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float left = getPaddingLeft();
        float right = getWidth() - getPaddingRight();
        float y = getHeight() / 2f;
        float x = max > 0 ? left + (right - left) * progress / max : left;
        paint.setColor(Color.GRAY);
        canvas.drawLine(x, y, right, y, paint);
        paint.setColor(Color.WHITE);
        canvas.drawLine(left, y, x, y, paint);
        if (!thumbHidden) {
            canvas.drawCircle(x, y, paint.getStrokeWidth() * 2, paint);
        }
    }
}
