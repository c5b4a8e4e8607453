/*
 * Shows a contact screen where touching any of several views for a department places a phone call,
 * and touching the mail views opens an email composer. All these views share one touch listener,
 * onTouch, which maps the view id to a phone number resource, builds a call intent into
 * mCallIntent and asks for the call permission. onRequestPermissionsResult then starts that stored
 * intent once the grant arrives, or shows an error dialog when it is refused.
 */
package com.solnofen.dddispatch.activities;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.NonNull;

import com.solnofen.dddispatch.R;
import com.solnofen.dddispatch.utilities.DDConstants;

public class DDContactsActivity extends DDBaseActivity implements View.OnTouchListener {
	/**
	 * Sole entry of the recipient array passed as EXTRA_EMAIL in showMailComposer.
	 */
	private static final String FEEDBACK_EMAIL = "appsupport@company.example";

	/**
	 * MIME type set on the send intent, which limits the chooser to apps that accept this type.
	 */
	private static final String MAIL_CONTENT ="text/html";

	/**
	 * Holds the last call intent built by onTouch until the asynchronous permission result
	 * arrives; it stays null until the first touch on a non-mail view.
	 */
	private Intent mCallIntent;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_contacts);
		initViews();
		setonClickListeners();
	}

	private void initViews() {
		initToolbar();
		getSupportActionBar().setTitle(getString(R.string.contact_title));
	}

	/**
	 * Each row's label, icon and text views all get this same listener, so any id added here also
	 * needs a case in the switch in onTouch.
	 */
	private void setonClickListeners() {
		findViewById(R.id.workTV).setOnTouchListener(this);
		findViewById(R.id.payrollTV).setOnTouchListener(this);
		findViewById(R.id.safetyTV).setOnTouchListener(this);
		findViewById(R.id.eeoTV).setOnTouchListener(this);
		findViewById(R.id.dispatchTV).setOnTouchListener(this);
		findViewById(R.id.shop).setOnTouchListener(this);
		findViewById(R.id.payrollIV).setOnTouchListener(this);
		findViewById(R.id.safety).setOnTouchListener(this);
		findViewById(R.id.eeo).setOnTouchListener(this);
		findViewById(R.id.mail).setOnTouchListener(this);
		findViewById(R.id.dispatch).setOnTouchListener(this);
		findViewById(R.id.shopET).setOnTouchListener(this);
		findViewById(R.id.payrollET).setOnTouchListener(this);
		findViewById(R.id.safetyET).setOnTouchListener(this);
		findViewById(R.id.eeoET).setOnTouchListener(this);
		findViewById(R.id.dispatchET).setOnTouchListener(this);
		findViewById(R.id.mailET).setOnTouchListener(this);
		findViewById(R.id.mailTV).setOnTouchListener(this);
		findViewById(R.id.helpET).setOnTouchListener(this);
		findViewById(R.id.help).setOnTouchListener(this);
		findViewById(R.id.helpTV).setOnTouchListener(this);
	}

	@SuppressLint("ClickableViewAccessibility")
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Acting only on ACTION_DOWN handles each touch once rather than again on move and up
		// events; returning false leaves the view's own touch handling in place.
		if (event.getAction() != MotionEvent.ACTION_DOWN) return false;
		String num = "";

		// Three ids share each branch; for example shop, shopET and workTV all resolve to
		// R.string.shop_no.
		switch (v.getId()) {
			case R.id.shop:
			case R.id.shopET:
			case R.id.workTV:
				num = getString(R.string.shop_no);
				break;
			case R.id.payrollET:
			case R.id.payrollIV:
			case R.id.payrollTV:
				num = getString(R.string.pay_no);
				break;
			case R.id.safety:
			case R.id.safetyET:
			case R.id.safetyTV:
				num = getString(R.string.safety_no);
				break;
			case R.id.eeo:
			case R.id.eeoET:
			case R.id.eeoTV:
				num = getString(R.string.eeo_no);
				break;
			case R.id.dispatchET:
			case R.id.dispatchTV:
			case R.id.dispatch:
				num = getString(R.string.dispatch_no);
				break;
			case R.id.mailET:
			case R.id.mailTV:
			case R.id.mail:
				showMailComposer();
				// Returns before the call intent is built, so mCallIntent keeps the number from any
				// earlier touch.
				return false;
			case R.id.help:
			case R.id.helpET:
			case R.id.helpTV:
				num = getString(R.string.help_desk_no);
		}
		// The intent is stored in the field before the resolve check because the permission
		// callback starts this same object later.
		mCallIntent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + num));
		if (mCallIntent.resolveActivity(getPackageManager()) != null) {
			// The request code must match the check in onRequestPermissionsResult.
			checkPermissions(Manifest.permission.CALL_PHONE, DDConstants.CALL_REQUEST);
		} else {
			// No installed activity handles ACTION_CALL, so no permission is requested and nothing
			// is dialed.
			showDialogOk(null, getString(R.string.corresponding_app_not_found));
		}
		return false;
	}

	private void showMailComposer() {

		String[] email = {FEEDBACK_EMAIL};

		Intent sendEmail = new Intent(Intent.ACTION_SEND);
		//prepare a list of recipients...
		sendEmail.putExtra(Intent.EXTRA_EMAIL, email);
		//prepare subject line
		sendEmail.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.mail_sub));
		sendEmail.setType(MAIL_CONTENT);

		// createChooser shows the app picker on every send instead of going to a default mail app.
		startActivity(Intent.createChooser(sendEmail,  getString(R.string.feedback_intent_title)));
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
		if (requestCode == DDConstants.CALL_REQUEST) {
			// An empty grantResults array, which a cancelled request can produce, counts as a
			// denial; only the first entry is read because a single permission was requested.
			if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				// The field is null when no touch has built an intent in this activity instance,
				// for example after the activity was recreated.
				if (mCallIntent != null) startActivity(mCallIntent);
			} else {
				showDialogOk(null, getString(R.string.failed_make_call));
			}
		}
		// Results for other request codes go straight to the superclass, which also runs after the
		// call handling.
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
	}
}
