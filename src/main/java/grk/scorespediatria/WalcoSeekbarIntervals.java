/*
 * Maps a list of labels onto SeekBar positions 0 to size minus one and draws each label centred
 * under its position.
 */
package grk.scorespediatria;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.SeekBar;

import java.util.ArrayList;
import java.util.List;

/**
 * SeekBar with one step per interval and the interval labels drawn under the track.
 */
public class WalcoSeekbarIntervals extends SeekBar {

    /**
     * Starts empty, so onDraw draws no labels until setIntervals runs.
     */
    private List<String> intervals = new ArrayList<>();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public WalcoSeekbarIntervals(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(14 * getResources().getDisplayMetrics().scaledDensity);
        paint.setColor(0xFF757575);
        // Adds one and a half text heights of bottom padding to make room for the labels under the
        // track.
        setPadding(getPaddingLeft(), getPaddingTop(), getPaddingRight(),
                getPaddingBottom() + (int) (paint.getTextSize() * 1.5f));
    }

    public void setIntervals(List<String> intervals) {
        this.intervals = intervals;
        setMax(intervals.size() - 1);
        invalidate();
    }

    @Override
    protected synchronized void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int steps = intervals.size() - 1;
        float width = getWidth() - getPaddingLeft() - getPaddingRight();
        for (int i = 0; i <= steps; i++) {
            // Labels spread evenly over the padded width: with 500 px and 6 labels, steps is 5 and
            // label i sits 100·i px from the left padding; a single label skips the division by
            // zero and sits at the left.
            float x = getPaddingLeft() + (steps == 0 ? 0 : width * i / steps);
            canvas.drawText(intervals.get(i), x, getHeight() - paint.descent(), paint);
        }
    }

}
