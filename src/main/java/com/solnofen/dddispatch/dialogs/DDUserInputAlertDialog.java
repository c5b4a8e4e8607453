/*
 * Builds a non-cancelable notes dialog with one text field and reports the outcome to the subclass
 * through dialogDismissed. create() must run first, because it makes the builder and field that
 * setInputType(), setTitle() and show() use; the two setters do nothing before it. Done reports
 * the trimmed text, or null when the text is unchanged. Cancel reports the original default, and
 * Clear empties the field and keeps the dialog open.
 */
package com.solnofen.dddispatch.dialogs;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;

import com.solnofen.dddispatch.R;
import com.solnofen.dddispatch.utilities.DDUtility;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

public abstract class DDUserInputAlertDialog {

    private AlertDialog.Builder adb;
    private TextInputLayout mTextInputLayout;
    private TextInputEditText mTxtEditText;

    public DDUserInputAlertDialog create(Context context, final String defaultInput) {
        adb = new AlertDialog.Builder(context);

        LayoutInflater inflater = LayoutInflater.from(context);
        @SuppressLint("InflateParams") View messageLayout = inflater.inflate(R.layout.input_alert_view, null);
        adb.setView(messageLayout);
        adb.setTitle(R.string.notes);
        adb.setCancelable(false);
        mTxtEditText = messageLayout.findViewById(R.id.input_et);
        mTextInputLayout = messageLayout.findViewById(R.id.input_title);

        // Initial text setup.
        mTxtEditText.setText(defaultInput);
        if (!TextUtils.isEmpty(defaultInput)) {
            // Places the cursor after the preset text; null is skipped here because length() would
            // throw.
            mTxtEditText.setSelection(defaultInput.length());
        }
        mTxtEditText.requestFocus();

        // Force soft keyboard open.
        new Handler().postDelayed(() -> {
            // Runs 100 ms after create() on the looper of the thread that built the dialog.
            InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.toggleSoftInputFromWindow(mTxtEditText.getApplicationWindowToken(), InputMethodManager.SHOW_FORCED, 0);
        },100);

        adb.setPositiveButton(R.string.done, (dialogInterface, which) -> {
            // The comparison ignores case, so a default of "Load A" edited to "load a" counts as
            // unchanged and reports null.
            if (defaultInput != null && defaultInput.equalsIgnoreCase(mTxtEditText.getText().toString())) {
                this.dialogDismissed(null);
                return;
            }
            DDUtility.hideKeyboard(mTxtEditText);
            dialogDismissed(mTxtEditText.getText().toString().trim());
        });
        // A null listener here only creates the button. show() replaces its click handler, so
        // pressing Clear empties the field without the builder's automatic dismissal.
        adb.setNeutralButton(R.string.clear, null);
        adb.setNegativeButton(R.string.cancel, (dialogInterface, which) -> {
            DDUtility.hideKeyboard(mTxtEditText);
            this.dialogDismissed(defaultInput);
        });
        return this;
    }

    public DDUserInputAlertDialog setInputType(int inputType) {
        if (mTxtEditText != null) {
            mTxtEditText.setInputType(inputType);
        }
        return this;
    }

    protected abstract void dialogDismissed(String message);

    public DDUserInputAlertDialog setTitle(String title) {
        if (adb != null) {
            adb.setTitle(title);
        }
        if (mTxtEditText != null) {
            // The field hint becomes the enter_1_s text formatted with the title, and the layout's
            // floating hint is blanked.
            mTxtEditText.setHint(String.format(mTxtEditText.getContext().getString(R.string.enter_1_s), title));
            mTextInputLayout.setHint("");
        }
        return this;
    }

    public void show() {
        final AlertDialog ad = adb.create();
        ad.setOnShowListener((dialogInterface) -> {

            Button button = ad.getButton(DialogInterface.BUTTON_NEUTRAL);
            button.setOnClickListener((view) -> {
                mTxtEditText.setText("");
            });
        });
        ad.show();
    }
}
