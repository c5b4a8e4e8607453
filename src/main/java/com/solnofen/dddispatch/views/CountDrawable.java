/*
 * Draws a notification badge: a filled circle in the top-right area of its bounds with a white,
 * centred count inside. setCount decides both the text and whether anything is drawn, since a
 * count of "0" hides the badge. Counts longer than two characters are shown as "99+" on a slightly
 * larger circle.
 */
package com.solnofen.dddispatch.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;

import androidx.core.content.ContextCompat;

import com.solnofen.dddispatch.R;

public class CountDrawable extends Drawable {

    private Paint mBadgePaint;
    private Paint mTextPaint;
    private Rect  mTxtRect = new Rect();

    private String mCount = "";
    /**
     * Stays false until setCount is called with something other than "0", so a new drawable draws
     * nothing.
     */
    private boolean mWillDraw;

    public CountDrawable(Context context) {
        float textSize = context.getResources().getDimension(R.dimen.text_11sp);
        // circle
        mBadgePaint = new Paint();
        mBadgePaint.setColor(ContextCompat.getColor(context.getApplicationContext(),R.color.colorPrimary));
        mBadgePaint.setAntiAlias(true);
        mBadgePaint.setStyle(Paint.Style.FILL);

        // text
        mTextPaint = new Paint();
        mTextPaint.setColor(Color.WHITE);
        mTextPaint.setTypeface(Typeface.DEFAULT);
        mTextPaint.setTextSize(textSize);
        mTextPaint.setAntiAlias(true);
        mTextPaint.setTextAlign(Paint.Align.CENTER);
    }

    public void setBackGroundColor(int color) {
        mBadgePaint.setColor(color);
        invalidateSelf();
    }

    @Override
    public void draw(Canvas canvas) {
        if (!mWillDraw) {
            return;
        }

        Rect bounds = getBounds();
        float width = bounds.right - bounds.left;
        float height = bounds.bottom - bounds.top;

        // Position the badge in the top-right quadrant of the icon.
        float radius = Math.max(width, height) / 2 / 2;
        // With 48x48 bounds the radius is 48/2/2 = 12, giving centerX = 48 - 12 - 1 + 5 = 40 and
        // centerY = 12 - 5 = 7.
        float centerX = (width - radius - 1) + 5;
        float centerY = radius - 5;

        // For that 12 px radius the circle is (int) 17.5 = 17 px for up to two characters and
        // (int) 18.5 = 18 px for longer counts.
        if (mCount.length() <= 2) {
            // Draw badge circle.
            canvas.drawCircle(centerX, centerY, (int) (radius + 5.5), mBadgePaint);
        } else {
            canvas.drawCircle(centerX, centerY, (int) (radius + 6.5), mBadgePaint);
        }
        // Draw badge count text inside the circle.
        mTextPaint.getTextBounds(mCount, 0, mCount.length(), mTxtRect);
        float textHeight = mTxtRect.bottom - mTxtRect.top;
        // drawText places the baseline at y, so adding half the text's measured height moves the
        // glyphs down to sit roughly centred on centerY.
        float textY = centerY + (textHeight / 2f);
        if (mCount.length() > 2) {
            canvas.drawText("99+", centerX, textY, mTextPaint);
        } else {
            canvas.drawText(mCount, centerX, textY, mTextPaint);
        }
    }

    /*
    Sets the count to display.
     */
    public void setCount(String count) {
        // count must be non-null because equalsIgnoreCase is called on it.
        mCount = count;
        // Only draw a badge if the count is not zero.
        mWillDraw = !count.equalsIgnoreCase("0");
        invalidateSelf();
    }

    @Override
    public void setAlpha(int alpha) {
        // do nothing
    }

    @Override
    public void setColorFilter(ColorFilter cf) {
        // do nothing
    }

    @Override
    public int getOpacity() {
        // UNKNOWN is returned because the badge only partly covers its bounds.
        return PixelFormat.UNKNOWN;
    }
}
