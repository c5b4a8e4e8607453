/*
 * A TimePickerDialog that can recolor its dividers. It changes the title divider through its
 * background, and it changes the hour, minute and AM/PM wheels by using reflection to swap each
 * NumberPicker's private selection divider drawable.
 */
package com.solnofen.dddispatch.dialogs;

import android.app.TimePickerDialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.NumberPicker;

import com.solnofen.dddispatch.R;

import java.lang.reflect.Field;

public class DDTimePickerDialog extends TimePickerDialog {

    public DDTimePickerDialog(Context context, int themeResId, OnTimeSetListener listener, int hourOfDay, int minute, boolean is24HourView) {
        super(context, themeResId, listener, hourOfDay, minute, is24HourView);
    }

    /**
     * Framework views are looked up by resource name at runtime, and findViewById gives null while
     * the dialog's views do not exist yet. Calling this before the dialog is shown therefore
     * leaves every divider unchanged.
     */
    public void changeDividerColorTimePicker() {
        int dividerId = getContext().getResources().getIdentifier("android:id/titleDivider", null, null);
        View divider = findViewById(dividerId);
        if (divider != null) {
            divider.setBackgroundColor(getContext().getResources().getColor(R.color.grey_alpha));
        }

        NumberPicker hourPicker = findViewById(getContext().getResources().getIdentifier("android:id/hour", null, null));
        NumberPicker minutePicker = findViewById(getContext().getResources().getIdentifier("android:id/minute", null, null));
        NumberPicker amPmPicker = findViewById(getContext().getResources().getIdentifier("android:id/amPm", null, null));

        // One ColorDrawable is shared by all three pickers, and invalidate() redraws each wheel
        // with it.
        try {
            Field selectionDivider = hourPicker.getClass().getDeclaredField("mSelectionDivider");
            selectionDivider.setAccessible(true);
            ColorDrawable colorDrawable = new ColorDrawable(0xFFCCCACA);
            selectionDivider.set(hourPicker, colorDrawable);
            hourPicker.invalidate();
            selectionDivider = minutePicker.getClass().getDeclaredField("mSelectionDivider");
            selectionDivider.setAccessible(true);
            selectionDivider.set(minutePicker, colorDrawable);
            minutePicker.invalidate();
            selectionDivider = amPmPicker.getClass().getDeclaredField("mSelectionDivider");
            selectionDivider.setAccessible(true);
            selectionDivider.set(amPmPicker, colorDrawable);
            amPmPicker.invalidate();
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }
}
