package com.miravel.verticalseekbar;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.SeekBar;

/**
 * A seek bar drawn and dragged vertically, its maximum at the top. A touch or drag sets the
 * progress from the touch's height and reports fromUser true; setProgress from code reports false.
 */
public class VerticalSeekBar extends SeekBar {

	public interface OnSeekBarChangeListener {
		void onProgressChanged(VerticalSeekBar seekBar, int progress, boolean fromUser);
		void onStartTrackingTouch(VerticalSeekBar seekBar);
		void onStopTrackingTouch(VerticalSeekBar seekBar);
	}

	private OnSeekBarChangeListener m_listener;

	public VerticalSeekBar(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnSeekBarChangeListener(OnSeekBarChangeListener a_listener) {
		m_listener = a_listener;
	}

	@Override
	public synchronized void setProgress(int a_progress) {
		updateProgress(a_progress, false);
	}

	private void updateProgress(int a_progress, boolean a_fromUser) {
		int l_old = getProgress();
		super.setProgress(a_progress);
		// the thumb is placed along the height, which the drawing below turns into the width
		onSizeChanged(getWidth(), getHeight(), 0, 0);
		if (m_listener != null && getProgress() != l_old) {
			m_listener.onProgressChanged(this, getProgress(), a_fromUser);
		}
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(h, w, oldh, oldw);
	}

	@Override
	protected synchronized void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(heightMeasureSpec, widthMeasureSpec);
		setMeasuredDimension(getMeasuredHeight(), getMeasuredWidth());
	}

	@Override
	protected void onDraw(Canvas c) {
		c.rotate(-90);
		c.translate(-getHeight(), 0);
		super.onDraw(c);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!isEnabled() || getHeight() <= 0) {
			return false;
		}
		switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				setPressed(true);
				if (m_listener != null) m_listener.onStartTrackingTouch(this);
				trackTouch(event);
				break;
			case MotionEvent.ACTION_MOVE:
				trackTouch(event);
				break;
			case MotionEvent.ACTION_UP:
				trackTouch(event);
				// fall through
			case MotionEvent.ACTION_CANCEL:
				setPressed(false);
				if (m_listener != null) m_listener.onStopTrackingTouch(this);
				break;
		}
		return true;
	}

	private void trackTouch(MotionEvent a_event) {
		float l_fromTop = Math.max(0, Math.min(getHeight(), a_event.getY()));
		updateProgress(getMax() - Math.round(getMax() * l_fromTop / getHeight()), true);
	}
}
