/*
 * A text view shown rotated a quarter turn. onMeasure swaps the width and height specs and then
 * the measured sizes, so the view takes up the text's length vertically. onDraw rotates the canvas
 * and draws each character on its own, stepping an equal share of the view height per character.
 * The paint set-up and baseline offset are taken once, from the text present at the first draw.
 */
package com.solnofen.dddispatch.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.text.TextPaint;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

    public class DDVerticalTextView extends AppCompatTextView {

        private TextPaint mTextPaint;
        private boolean mTopDown;
        /**
         * The text being drawn, read again on each draw so that setText calls show.
         */
        private CharSequence text = getText();
        /**
         * mDx is the per-character step along the view height; startY is the offset, across the
         * view's width, at which characters are drawn.
         */
        private int mDx, startY;

        public DDVerticalTextView(Context context, AttributeSet attrs) {
            super(context, attrs);
        }

        /**
         * General Method to change a TextView into a vertical mode
         */

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            // The specs are passed to the base class in swapped order so the text is measured as
            // if laid out horizontally.
            super.onMeasure(heightMeasureSpec, widthMeasureSpec);
            // The base class's measured width and height are then swapped to match the rotated
            // drawing.
            setMeasuredDimension(getMeasuredHeight(), getMeasuredWidth());
        }

        @Override
        protected void onDraw(Canvas canvas) {
            text = getText();
            // This block runs only on the first draw, so startY keeps the value from the text
            // present then.
            if (mTextPaint == null) {
                mTextPaint = getPaint();
                mTextPaint.setColor(getCurrentTextColor());
                mTextPaint.drawableState = getDrawableState();
                if (this.text != null) {
                    Rect bounds = new Rect();
                    mTextPaint.getTextBounds("" + this.text, 0, this.text.length(), bounds);
                    // startY is half the pixel width of that first text.
                    startY = bounds.width() / 2;
                }
            }
            // Each character gets an equal share of the view height. Empty text draws nothing.
            if (text.length() == 0) {
                return;
            }
            // A view 200 px high with 4 characters steps 50 px per character; integer division
            // drops any remainder.
            mDx = (this.getHeight()) / text.length();
            if (mTopDown) {
                canvas.translate(0, 0);
                canvas.rotate(90);
            } else {
                // When mTopDown is false the canvas is moved to the bottom edge and turned -90
                // degrees, so x grows upward and the text reads bottom to top.
                canvas.translate(0, getHeight());
                canvas.rotate(-90);
            }
            // The padding offset is applied after rotation, so it moves along the rotated axes.
            canvas.translate(this.getCompoundPaddingLeft(), this.getExtendedPaddingTop());
            for (int i = 0, dx = 0, n = text.length(); i < n; i++) {
                canvas.drawText("" + text.charAt(i), dx, startY, this.getPaint());
                dx = dx + mDx;
            }
        }
    }
