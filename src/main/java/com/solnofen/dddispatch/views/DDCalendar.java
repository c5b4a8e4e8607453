/*
 * Custom View that draws an eight-row month grid and marks selected days. Row 0 holds the back and
 * forward arrows around the month title, and row 1 the weekday names. Rows 2 to 7 hold six weeks
 * of day numbers, starting on the Sunday on or before the first of mMonth. Days whose midnight
 * time is in mMarkedDays get a filled circle, and days outside the shown month are grey.
 * updateCalendar and a month step in onTouchEvent both end in invalidate, so onDraw rebuilds the
 * grid each time.
 */
package com.solnofen.dddispatch.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.solnofen.dddispatch.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashSet;
import java.util.Locale;

/**
 * Month calendar of DDTimeOffActivity. The days given to updateCalendar (midnight times in
 * milliseconds, as DDTimeOffDataManager keeps them) are marked. A touch on the arrows of the
 * header row moves a month back or forward.
 */
public class DDCalendar extends View {

    /**
     * Two header rows plus six week rows; six weeks always fit, since at most 6 leading days plus
     * 31 days is 37 of 42 cells.
     */
    private static final int ROWS = 8;
    /**
     * Kept on day 1 of the shown month, so month steps never clamp (31 January plus one month
     * would otherwise become 28 or 29 February).
     */
    private final Calendar mMonth = Calendar.getInstance();
    private HashSet<Long> mMarkedDays = new HashSet<>();
    private final Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mMarkPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public DDCalendar(Context context, AttributeSet attrs) {
        super(context, attrs);
        mMonth.set(Calendar.DAY_OF_MONTH, 1);
        mTextPaint.setTextAlign(Paint.Align.CENTER);
        // A 14 sp text size turned into pixels with the font scale.
        mTextPaint.setTextSize(14 * getResources().getDisplayMetrics().scaledDensity);
        mMarkPaint.setColor(ContextCompat.getColor(context, R.color.colorAccent));
    }

    public void updateCalendar(HashSet<Long> days) {
        // The set is kept by reference and matched by exact Long value, so each entry must be a
        // local midnight in milliseconds.
        mMarkedDays = days;
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        // Cells are square, as wide as a seventh of the width but at most 40 dp; e.g. 720 px wide
        // at density 2 gives min(102, 80) = 80, so 640 px of height is asked for.
        int cell = Math.min(width / 7, (int) (40 * getResources().getDisplayMetrics().density));
        setMeasuredDimension(width, resolveSize(cell * ROWS, heightMeasureSpec));
    }

    private float cellWidth() {
        return getWidth() / 7f;
    }

    private float cellHeight() {
        return getHeight() / (float) ROWS;
    }

    /** The first cell of the grid: the Sunday on or before the first of the month. */
    private Calendar firstCell() {
        Calendar cal = (Calendar) mMonth.clone();
        // Zeroing the time makes each cell's getTimeInMillis a local midnight, the form the marked
        // days are matched in.
        cal.set(Calendar.HOUR_OF_DAY, 0);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);
        // For example, a first that falls on a Wednesday (DAY_OF_WEEK 4) moves by 1 - 4 = -3 days
        // to the Sunday before; a Sunday first moves by 0.
        cal.add(Calendar.DAY_OF_MONTH, Calendar.SUNDAY - cal.get(Calendar.DAY_OF_WEEK));
        return cal;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float w = cellWidth(), h = cellHeight();
        // ascent is negative, so this is half the text's height above the baseline, negated;
        // subtracting it centres each label on y.
        float textOffset = (mTextPaint.descent() + mTextPaint.ascent()) / 2;
        mTextPaint.setColor(Color.BLACK);
        canvas.drawText("<", w / 2, h / 2 - textOffset, mTextPaint);
        canvas.drawText(">", getWidth() - w / 2, h / 2 - textOffset, mTextPaint);
        canvas.drawText(new SimpleDateFormat("MMMM yyyy", Locale.getDefault()).format(mMonth.getTime()),
                getWidth() / 2f, h / 2 - textOffset, mTextPaint);
        // The names come from the first grid week, so they start on Sunday whatever the locale's
        // first day is.
        Calendar cal = firstCell();
        SimpleDateFormat dayName = new SimpleDateFormat("EEE", Locale.getDefault());
        for (int col = 0; col < 7; col++) {
            canvas.drawText(dayName.format(cal.getTime()), w * col + w / 2, h * 1.5f - textOffset, mTextPaint);
            cal.add(Calendar.DAY_OF_MONTH, 1);
        }
        // Reset because the name loop moved cal a week forward.
        cal = firstCell();
        for (int row = 2; row < ROWS; row++) {
            for (int col = 0; col < 7; col++) {
                float x = w * col + w / 2, y = h * row + h / 2;
                if (mMarkedDays.contains(cal.getTimeInMillis())) {
                    canvas.drawCircle(x, y, Math.min(w, h) / 2 - 2, mMarkPaint);
                }
                // Only the month field is compared; the grid never reaches past the neighbouring
                // months, so this is enough.
                boolean inMonth = cal.get(Calendar.MONTH) == mMonth.get(Calendar.MONTH);
                mTextPaint.setColor(inMonth ? Color.BLACK : Color.LTGRAY);
                canvas.drawText(String.valueOf(cal.get(Calendar.DAY_OF_MONTH)), x, y - textOffset, mTextPaint);
                cal.add(Calendar.DAY_OF_MONTH, 1);
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Every action returns true so the view keeps getting the gesture through to ACTION_UP,
        // where the step happens.
        if (event.getAction() != MotionEvent.ACTION_UP) {
            return true;
        }
        int col = (int) (event.getX() / cellWidth());
        int row = (int) (event.getY() / cellHeight());
        // For example, at 720 px wide a cell is about 102.9 px, so an up at x 50, y 20 is column
        // 0, row 0 and steps back one month.
        if (row == 0 && (col == 0 || col == 6)) {
            mMonth.add(Calendar.MONTH, col == 0 ? -1 : 1);
            invalidate();
        }
        return true;
    }
}
