/*
 * Loads a pending bill by the "fbid" intent extra, shows one of its rounds as steps in a list, and
 * serves as the listener that the list adapter calls to submit times or add a round. Loading runs
 * through reloadFBillData into setStepperView, which picks a round and builds a new
 * DDStepperAdapter each time. When the bill has no rounds, createRound asks the server for one,
 * stores its id in mRoundId and reloads, so the next setStepperView can pick it. Submitting times
 * through updateTimes sends the adapter's request, optionally marks the driver in range, and
 * reloads. onResume and onPause keep an app-wide flag true only while this screen is in the
 * foreground.
 */
package com.solnofen.dddispatch.activities;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.solnofen.dddispatch.R;
import com.solnofen.dddispatch.adapters.DDStepperAdapter;
import com.solnofen.dddispatch.app.DDDispatchApp;
import com.solnofen.dddispatch.utilities.DDFBPendingDataChangeListener;
import com.solnofen.dddispatch.webservice.app.apis.DDCreateFBRoundApi;
import com.solnofen.dddispatch.webservice.app.apis.DDFBUpdateRoundApi;
import com.solnofen.dddispatch.webservice.app.apis.DDFetchFBillDataApi;
import com.solnofen.dddispatch.webservice.app.apis.DDMarkEmpInRangeApi;
import com.solnofen.dddispatch.webservice.app.requestbeans.DDFBillRequest;
import com.solnofen.dddispatch.webservice.app.requestbeans.DDSessionRequest;
import com.solnofen.dddispatch.webservice.app.responsebeans.DDBaseResponseBean;
import com.solnofen.dddispatch.webservice.app.responsebeans.DDFBillResponse;
import com.solnofen.dddispatch.webservice.app.responsebeans.DDRound;
import com.solnofen.dddispatch.webservice.baseapi.APIError;

public class DDContinuePendingFBRoundActivity extends DDBaseActivity implements DDFBPendingDataChangeListener {

	/**
	 * Null until setStepperView finds a round; updateTimes does nothing while it is null.
	 */
	private DDStepperAdapter mStepperAdapter;

	/**
	 * Round number from the last createRound reply, kept as text so it can be compared with
	 * DDRound.roundno.
	 */
	private String mRoundId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pending_fb_round);
		initViews();
	}

	@Override
	protected void onPause() {
		super.onPause();
		DDDispatchApp.getAppInstance().isInContinueRoundActivity = false;
	}

	@Override
	protected void onResume() {
		super.onResume();
		DDDispatchApp.getAppInstance().isInContinueRoundActivity = true;
	}

	private void initViews() {
		initToolbar();

		setTitle(getString(R.string.back));

		// setPackage limits the broadcast to receivers in this app; it is sent once, before the
		// first load.
		sendBroadcast(new Intent("com.solnofen.dddispatch.cancel").setPackage(getPackageName()));
		reloadFBillData(getIntent().getStringExtra("fbid"));
	}

	private void reloadFBillData(String fbId) {
		// A missing extra means no request and no progress dialog, leaving the layout as inflated.
		if (fbId == null) return;
		showProgressDialog();
		DDFBillRequest fBillRequest = new DDFBillRequest(fbId);
		fBillRequest.sessid = DDDispatchApp.getAppInstance().getSession();
		new DDFetchFBillDataApi().performRequest(fBillRequest, (apiResponse, error) -> {
			dismissProgressDialog();
			if (error == APIError.NONE) {
				DDBaseResponseBean responseBean = (DDBaseResponseBean) apiResponse;
				// A null bean or return code 0 both count as success; the same object is then read
				// as the bill response, and a null one falls to the no-data branch.
				if (responseBean == null || responseBean.returnCode == 0) {
					DDFBillResponse fBillResponse = (DDFBillResponse) apiResponse;
					if (fBillResponse != null && fBillResponse.data != null) {
						if (fBillResponse.data.isempoor == 0) {
							// This calls the overridden onBackPressed, so the screen also reopens
							// DDDispatchActivity instead of only closing.
							DDContinuePendingFBRoundActivity.this.onBackPressed();
						} else {
							setStepperView(fBillResponse);
						}
					} else {
						findViewById(R.id.no_data_available).setVisibility(View.VISIBLE);
						findViewById(R.id.rv_stepper).setVisibility(View.GONE);
					}
				} else {
					handleError(responseBean.returnCode);
				}
			} else {
				manageApiError(error);
			}
		});
	}

	private void setStepperView(DDFBillResponse fBillResponse) {
		RecyclerView rv = findViewById(R.id.rv_stepper);
		rv.setVisibility(View.VISIBLE);
		findViewById(R.id.no_data_available).setVisibility(View.GONE);
		if (fBillResponse.data.rounds != null) {
			DDRound round = null;
			// Newest round first: the current one, or the one just created
			for (int i = fBillResponse.data.rounds.size() - 1; i >= 0; i--) {
				DDRound candidate = fBillResponse.data.rounds.get(i);
				if ((candidate.iscurrent != null && candidate.iscurrent.equalsIgnoreCase("Y"))
					|| candidate.roundno.equalsIgnoreCase(mRoundId)) {
					round = candidate;
					rv.setAdapter(mStepperAdapter = new DDStepperAdapter(this, this
						, round, getIntent().getStringExtra("work_date"), getIntent().getStringExtra("start_time")));
					setTitle(String.format(getString(R.string.complete_round), round.roundno));
					break;
				}
			}
			// With no match, the last round is shown; an empty list starts a new round, whose
			// reply triggers another load.
			if (round == null) {
				if (fBillResponse.data.rounds.size() > 0) {
					round = fBillResponse.data.rounds.get(fBillResponse.data.rounds.size() - 1);
					rv.setAdapter(mStepperAdapter = new DDStepperAdapter(this, this
						, round, getIntent().getStringExtra("work_date"), getIntent().getStringExtra("start_time")));
					setTitle(String.format(getString(R.string.complete_round), round.roundno));
				} else createRound();

			}

		}
	}

	@Override
	public void onBackPressed() {
		// FLAG_ACTIVITY_CLEAR_TOP removes activities above an existing DDDispatchActivity, and
		// super then finishes this one.
		Intent intent = new Intent(this, DDDispatchActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
		super.onBackPressed();
	}

	@Override
	public void updateDataToServer(boolean isAvailable) {
		updateTimes(isAvailable);
	}

	/**
	 * Update driver in range api
	 */
	private void updateDriverInRange() {
		showProgressDialog();
		// Return codes 0 and 1 both send the user home; a null bean is reported as an unreachable
		// server.
		new DDMarkEmpInRangeApi().performRequest(new DDSessionRequest(), (apiResponse, error) -> {
			dismissProgressDialog();
			if (error == APIError.NONE) {
				DDBaseResponseBean responseBean = (DDBaseResponseBean) apiResponse;
				if (responseBean == null) {
					showDialogOk(null, getString(R.string.server_not_reachable));
				} else {
					switch (responseBean.returnCode) {
						case 1:
						case 0:
							navigateUpToHome();
							break;
						default:
							handleError(responseBean.returnCode);
							break;
					}
				}
			} else {
				manageApiError(error);
			}
		});
	}

	private void updateTimes(final boolean isAvailable) {
		if(mStepperAdapter == null) return;
		// An empty request means no times were picked, so the user is asked to choose them again
		// and nothing is sent.
		if (mStepperAdapter.mFRoundRequest == null || mStepperAdapter.mFRoundRequest.isEmpty()) {
			showDialog(getString(R.string.select_time_again));
			return;
		}
		showProgressDialog();
		new DDFBUpdateRoundApi().performRequest(mStepperAdapter.mFRoundRequest, (apiResponse, error) -> {
			dismissProgressDialog();
			if (error == APIError.NONE) {
				DDBaseResponseBean responseBean = (DDBaseResponseBean) apiResponse;
				if (responseBean == null) {
					showDialogOk(null, getString(R.string.server_not_reachable));
				} else {
					switch (responseBean.returnCode) {
						case 1:
						case 0:
							// The reload below is started in this same callback, not from the
							// in-range request's callback, so it does not wait for that reply.
							if (isAvailable) {
								updateDriverInRange();
							}
							reloadFBillData(getIntent().getStringExtra("fbid"));
							break;
						// -30 is reported as invalid entered data; other unknown codes go to
						// handleError.
						case -30:
							showDialog(getString(R.string.entered_wrong_data));
							break;
						default:
							handleError(responseBean.returnCode);
							break;
					}
				}
			} else {
				manageApiError(error);
			}
		});

	}

	@Override
	public void showDialog(String message) {
		showDialogOk(null, message);
	}

	@Override
	public void addNewRound(String isAvailable) {
		if (isAvailable.equalsIgnoreCase("1")) {
			updateTimes(false);
		}

		AlertDialog.Builder builder = createAlertBuilder(null
			, getString(R.string.add_new_round_warning), getString(R.string.cancel));
		builder.setPositiveButton(getString(R.string.yes), (dialog, which) -> {
			createRound();
		});
		AlertDialog dialog = builder.create();
		dialog.show();
	}

	private void createRound() {
		showProgressDialog();
		DDFBillRequest fBillRequest = new DDFBillRequest(getIntent().getStringExtra("fbid"));
		fBillRequest.sessid = DDDispatchApp.getAppInstance().getSession();
		new DDCreateFBRoundApi().performRequest(fBillRequest, (apiResponse, error) -> {
			dismissProgressDialog();
			if (error == APIError.NONE) {
				DDBaseResponseBean responseBean = (DDBaseResponseBean) apiResponse;
				if (responseBean == null) {
					showDialogOk(null, getString(R.string.server_not_reachable));
				} else {
					// A non-negative return code is the id of the new round
					if (responseBean.returnCode > -1) {
						// For example, return code 4 stores "4", and the reload then picks the
						// round numbered 4 unless a round later in the list is marked current.
						mRoundId = responseBean.returnCode + "";
						reloadFBillData(getIntent().getStringExtra("fbid"));
					} else if (responseBean.returnCode == -1) {
						showDialog(getString(R.string.unable_find_fb_data));
					} else {
						handleError(responseBean.returnCode);
					}
				}
			} else {
				manageApiError(error);
			}
		});
	}
}
