/*
 * Shrinks a text view's font once when its text would be wider than 70% of the display width. The
 * size at construction is the reference: when the unconstrained measured width exceeds the limit,
 * text longer than one character drops to a quarter of it, and a single character drops to half.
 * Every text change re-runs the check, but only while the size is still at the reference.
 */
package com.solnofen.dddispatch.views;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import androidx.appcompat.widget.AppCompatTextView;

    public class DDFontFitTextView extends AppCompatTextView {
        /**
         * The text size read when the view is created, before any shrinking.
         */
        private float maxTextSize;
        private int screenWidth;

        public DDFontFitTextView(Context context) {
            super(context);
            initialise();
        }

        public DDFontFitTextView(Context context, AttributeSet attrs) {
            super(context, attrs);
            initialise();
        }

        private void initialise() {
            maxTextSize = this.getTextSize();
            // For a 1080 px wide display this limit is (int) (0.7 * 1080) = 756 px.
            screenWidth = (int) (0.7 * getResources().getDisplayMetrics().widthPixels);
            setLayerType(View.LAYER_TYPE_SOFTWARE, null);
            refitText();
        }

        private void refitText() {
            float textSize = this.getTextSize();
            // Once the size has been reduced, every later change returns here, so the text never
            // grows back. Text set by the base constructor is fitted once initialise has run.
            if (textSize < maxTextSize || screenWidth == 0) {
                return;
            }
            // Measuring with UNSPECIFIED specs gives the text's natural width, not one limited by
            // the parent.
            this.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            if (this.getMeasuredWidth() > screenWidth) {
                // With a 40 px reference size, longer text drops to 10 px and a single character
                // to 20 px.
                if (this.getText().length() > 1)
                    this.setTextSize(TypedValue.COMPLEX_UNIT_PX, maxTextSize / 4);
                else
                    this.setTextSize(TypedValue.COMPLEX_UNIT_PX, maxTextSize / 2);
            }
        }

        @Override
        protected void onTextChanged(final CharSequence text, final int start, final int before, final int after) {
            refitText();
        }
    }
