/*
 * Confirmation dialog for a time change; the subclass supplies save(), which runs when the
 * positive button is pressed. create() must run before show() or setTitle(), because both use the
 * builder it makes.
 */
package com.solnofen.dddispatch.dialogs;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.solnofen.dddispatch.R;
import com.solnofen.dddispatch.utilities.DDUtility;

public abstract class DDTimeChooseAlertDialog {

    private AlertDialog.Builder adb;
    private TextView messageTV;

    public DDTimeChooseAlertDialog create(Context context) {
        adb = new AlertDialog.Builder(context);

        LayoutInflater inflater = LayoutInflater.from(context);
        @SuppressLint("InflateParams") View messageLayout = inflater.inflate(R.layout.time_choose_alert_view, null);
        adb.setView(messageLayout);
        adb.setTitle(context.getString(R.string.change_time));
        // Not cancelable, so back or an outside tap does not close it; only the two buttons do.
        adb.setCancelable(false);
        messageTV = messageLayout.findViewById(R.id.time_tv);

        adb.setPositiveButton(R.string.yes, (dialgInterface, which) -> save());
        adb.setNegativeButton(R.string.cancel, (dialgInterface, which) -> {

        });
        return this;
    }

    protected abstract void save();

    /**
     * Each call builds a fresh AlertDialog from the same builder, after setting the message from
     * the HTML-converted text.
     */
    public void show(String formatedDate) {
        messageTV.setText(DDUtility.getFromHtml(formatedDate));
        final AlertDialog ad = adb.create();
        ad.setOnShowListener((dialogInterface) -> { });
        ad.show();
    }

    public DDTimeChooseAlertDialog setTitle(String title) {
        // A null title keeps the change_time title set in create().
        if (title != null) {
            adb.setTitle(title);
        }
        return this;
    }
}
