/*
 * A dialog that asks for a time of day plus a note and hands both to the subclass through
 * dialogDismissed. create() fills the picker and the note from optional existing values and wires
 * the buttons; show() then widens the window. Submit checks the note unless skipValidation() was
 * called, joins today's date with the picked hour and minute into one MMddyyHHmm string, reports
 * it and closes. Cancel only hides the keyboard and closes, reporting nothing.
 */
package com.solnofen.dddispatch.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TimePicker;
import android.widget.Toast;

import androidx.core.widget.NestedScrollView;

import com.solnofen.dddispatch.R;
import com.solnofen.dddispatch.utilities.DDUtility;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

public abstract class DDUserTimePickAlertDialog extends Dialog {
    private TextInputEditText mTxtEditText;
    /**
     * Set only by skipValidation() and never reset, so it holds for every later submit of this
     * instance.
     */
    private boolean skipValidation;
    private TimePicker mTimePicker;
    private NestedScrollView mScrollView;
    private TextInputLayout mTextInputLayout;

    public DDUserTimePickAlertDialog(Context context) {
        super(context);
    }

    /**
     * Either argument may be null: null notes leave the field empty, and a null time starts the
     * picker at the current hour.
     */
    public DDUserTimePickAlertDialog create(String billbackInTime, String notes) {
        setTitle(R.string.select_time);
        View contentView = LayoutInflater.from(getContext()).inflate(R.layout.clock_in_choose_layout, null);
        setContentView(contentView);
        mTxtEditText = contentView.findViewById(R.id.notes);
        mTimePicker = contentView.findViewById(R.id.time_picker);
        mTextInputLayout = contentView.findViewById(R.id.notes_parent);
        mScrollView = contentView.findViewById(R.id.nested_scroll);

        if (notes != null) {
            mTxtEditText.setText(notes);
            mTxtEditText.setSelection(notes.length());
        }
        if (billbackInTime != null) {
            try {
                // Hour and minute are each taken from billbackInTime read with the MMddyyHHmm
                // pattern; any exception in either step goes to the catch below before the picker
                // is touched.
                int hour = Integer.parseInt(DDUtility.changeDateFormat(billbackInTime, "MMddyyHHmm", "HH"));
                int minute = Integer.parseInt(DDUtility.changeDateFormat(billbackInTime, "MMddyyHHmm", "mm"));
                // API 23 (M) added setHour/setMinute, and older platforms have only
                // setCurrentHour/setCurrentMinute, so every picker access branches on the version.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                    mTimePicker.setCurrentHour(hour);
                    mTimePicker.setCurrentMinute(minute);
                } else {
                    mTimePicker.setHour(hour);
                    mTimePicker.setMinute(minute);
                }
            } catch (Exception e) {
                // On a bad time only the hour is reset to now; the minute is left untouched.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                    mTimePicker.setCurrentHour(Calendar.getInstance().get(Calendar.HOUR_OF_DAY));
                } else {
                    mTimePicker.setHour(Calendar.getInstance().get(Calendar.HOUR_OF_DAY));
                }
            }
        } else {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                mTimePicker.setCurrentHour(Calendar.getInstance().get(Calendar.HOUR_OF_DAY));
            } else {
                mTimePicker.setHour(Calendar.getInstance().get(Calendar.HOUR_OF_DAY));
            }
        }
        // The keyboard is hidden 100 ms after create() returns, on the looper of the calling
        // thread.
        new Handler().postDelayed(() -> DDUtility.hideKeyboard(mTxtEditText), 100);

        setClickListener(contentView, getContext());

        return this;
    }

    public DDUserTimePickAlertDialog setInputType(int inputType) {
        if (mTxtEditText != null) {
            mTxtEditText.setInputType(inputType);
        }
        return this;
    }

    public DDUserTimePickAlertDialog skipValidation() {
        this.skipValidation = true;
        return this;
    }

    @Override
    public void show() {
        super.show();
        // The size and soft-input mode are set after super.show(). ADJUST_RESIZE shrinks the
        // window above the keyboard instead of letting the keyboard cover the note.
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
    }

    protected abstract void dialogDismissed(String message, String notes);

    private void setClickListener(View messageLayout, Context context) {
        messageLayout.findViewById(R.id.submit).setOnClickListener(view -> submitData(context));
        mTxtEditText.addTextChangedListener(new TextWatcher() {

            @Override
            public void afterTextChanged(Editable s) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Each edit scrolls the container to its bottom, so the note field stays in view
                // as the text grows.
                mScrollView.fullScroll(View.FOCUS_DOWN);
            }
        });
        messageLayout.findViewById(R.id.cancel).setOnClickListener(view -> {
            DDUtility.hideKeyboard(mTxtEditText);
            if (isShowing()) {
                DDUserTimePickAlertDialog.this.dismiss();
            }
        });
    }

    private void submitData(Context context) {
        if (!skipValidation) {
            // Both checks use the trimmed note: "   " fails as empty, "ok" fails the
            // five-character minimum and "late load" passes. Each failure shows a toast, marks the
            // field with an error and keeps the dialog open.
            if (TextUtils.isEmpty(mTxtEditText.getText().toString().trim())) {
                Toast.makeText(context, context.getString(R.string.enter_notes), Toast.LENGTH_SHORT).show();
                mTxtEditText.setError(context.getString(R.string.enter_notes));
                mScrollView.requestFocus();
                return;
            } else if (mTxtEditText.getText().toString().trim().length() < 5) {
                Toast.makeText(context, context.getString(R.string.enter_valid_note), Toast.LENGTH_SHORT).show();
                mTxtEditText.setError(context.getString(R.string.enter_valid_note));
                mScrollView.requestFocus();
                return;
            }
        }
        String pickedTime;
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            // Each part is zero-padded to two digits in the US locale, so 9:05 gives "0905" and
            // 14:30 gives "1430".
            pickedTime = String.format(Locale.US, "%02d", mTimePicker.getCurrentHour()) + String.format(Locale.US, "%02d", mTimePicker.getCurrentMinute());
        } else {
            pickedTime = String.format(Locale.US, "%02d", mTimePicker.getHour()) + String.format(Locale.US, "%02d", mTimePicker.getMinute());
        }

        // The date part is always the device's current date as MMddyy, so the result is ten
        // characters, for example today's six-digit prefix followed by 0905.
        String dateTime = new SimpleDateFormat("MMddyy", Locale.US).format(Calendar.getInstance().getTime()) + pickedTime;

        DDUtility.hideKeyboard(mTxtEditText);
        // The time is reported before dismissal. The note is passed untrimmed, even though the
        // checks above used its trimmed form.
        dialogDismissed(dateTime, mTxtEditText.getText().toString());
        if (isShowing()) {
            DDUserTimePickAlertDialog.this.dismiss();
        }
    }

}
