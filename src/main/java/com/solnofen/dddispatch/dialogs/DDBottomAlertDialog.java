/*
 * Shows a full-width dialog pinned to the bottom of the screen with two actions for one profile
 * picture, either the truck image or the driver image. The constructor reads the image name from
 * the app-wide profile bean, wires both actions and sizes the window. Viewing opens a preview
 * dialog and changing starts the upload activity for a result; either action then dismisses this
 * dialog.
 */
package com.solnofen.dddispatch.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.solnofen.dddispatch.R;
import com.solnofen.dddispatch.activities.DDDispatchActivity;
import com.solnofen.dddispatch.activities.DDProfileImageUploadActivity;
import com.solnofen.dddispatch.app.DDDispatchApp;
import com.solnofen.dddispatch.webservice.app.DDWebServiceConstants;

public class DDBottomAlertDialog extends Dialog {

    public DDBottomAlertDialog(Context context, boolean isTruckImg) {
        super(context, R.style.ImagePicker_Dialog);
        LayoutInflater inflater = LayoutInflater.from(context);
        View dialogView = inflater.inflate(R.layout.image_picker_dialog, null);
        setContentView(dialogView);
        setLayoutParams();

        // The flag picks both the stored image name and the type code, "T" for truck or "D" for
        // driver; the code is later sent to the upload screen as the img_type extra.
        if (isTruckImg) {
            setOnClickListeners(dialogView, DDDispatchApp.getAppInstance().profileBean.truckimg, "T");
        } else {
            setOnClickListeners(dialogView, DDDispatchApp.getAppInstance().profileBean.driverimg, "D");
        }

    }

    private void setOnClickListeners(View dialogView, final String nameOfImage, final String imgType) {
        TextView viewPicture = dialogView.findViewById(R.id.view_pic);
        TextView changePicture = dialogView.findViewById(R.id.change_pic);

        // Only the truck type relabels the two actions; for "D" the layout's own texts stay.
        if (imgType.equals("T")) {
            viewPicture.setText(R.string.view_teuck_img);
            changePicture.setText(R.string.chnage_truck_img);
        }
        viewPicture.setOnClickListener((view) -> {
            new DDImagePreviewDialog(view.getContext(), DDWebServiceConstants.TRUCK_IMAGE_URL + nameOfImage).show();
            dismiss();
        });
        changePicture.setOnClickListener((view) -> {
            Intent intent = new Intent(getContext(), DDProfileImageUploadActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra("img_type", imgType);
            // The activity that starts the upload with request code IMAGE_UPDATE gets the result:
            // the owner activity if one was set on this dialog, otherwise the app's recorded top
            // activity.
            if (this.getOwnerActivity() != null) {
                this.getOwnerActivity().startActivityForResult(intent, DDDispatchActivity.IMAGE_UPDATE);
            } else {
                DDDispatchApp.getAppInstance().mCurrentTopActivity.startActivityForResult(intent, DDDispatchActivity.IMAGE_UPDATE);
            }
            dismiss();
        });
    }

    private void setLayoutParams() {
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        Window window = getWindow();
        lp.copyFrom(window.getAttributes()); //This also sets Dimming....
        // Full width, content height and bottom gravity make the dialog sit like a bottom sheet,
        // while the copied attributes keep the rest of the theme's settings.
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.gravity = Gravity.BOTTOM;
        window.setAttributes(lp);
    }
}
