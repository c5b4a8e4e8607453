/*
 * A base activity that walks the user through accepting or declining a newly offered dispatch.
 * showAcceptDeclineDialog shows the offer. Accepting goes through a yes/no confirmation and then
 * the confirm-job call. Declining first fetches rejection reasons, then opens a decline dialog
 * whose submit sends the reject call. Each network call shows a progress dialog, dismisses it
 * first in its callback, and then handles a transport error, a missing or wrong-typed response,
 * and a nonzero return code separately. Success on either path calls onResume, and the two dialog
 * fields are dismissed when a new offer arrives and on destroy.
 */
package com.solnofen.dddispatch.activities

import android.app.Activity

import com.solnofen.dddispatch.R
import com.solnofen.dddispatch.dialogs.DDAcceptDeclineDialog
import com.solnofen.dddispatch.dialogs.DDDeclineDialog
import com.solnofen.dddispatch.webservice.app.apis.DDConfrimJobApi
import com.solnofen.dddispatch.webservice.app.common.DDCommonApi
import com.solnofen.dddispatch.webservice.app.requestbeans.DDConfirmJobRequest
import com.solnofen.dddispatch.webservice.app.requestbeans.DDDeclineJobRequest
import com.solnofen.dddispatch.webservice.app.requestbeans.DDSessionRequest
import com.solnofen.dddispatch.webservice.app.responsebeans.DDBaseResponseBean
import com.solnofen.dddispatch.webservice.app.responsebeans.DDDispatchBean
import com.solnofen.dddispatch.webservice.app.responsebeans.DDReasonResponse
import com.solnofen.dddispatch.webservice.baseapi.APICallback
import com.solnofen.dddispatch.webservice.baseapi.APIError
import com.solnofen.dddispatch.webservice.baseapi.BaseAPIResponseBean
import com.solnofen.dddispatch.webservice.baseapi.RequestMethod

/*
* Activity should extend this class for accept/decline the new dispatch functionality
* */
open class DDAcceptDeclineDispatchActivity : DDBaseActivity() {


    /**
     * Holds the latest offer dialog so a later offer or onDestroy can dismiss it; it is set back
     * to null only when its activity is found already destroyed.
     */
    var acceptDialog: DDAcceptDeclineDialog? = null
    /**
     * Assigned only after the reasons call returns code 0, so it stays null until a decline has
     * reached that point.
     */
    var declineDialog: DDDeclineDialog? = null

    /**
     * Any offer or decline dialog still showing is dismissed before the new offer is built, so an
     * earlier one is not left open beneath it.
     */
    open fun showAcceptDeclineDialog(dispatchBean: DDDispatchBean) {

        dismissPendingAcceptDeclineDialog()

        // Both buttons dismiss the offer dialog before the next step, so it is not visible behind
        // the confirmation alert or the decline dialog.
        acceptDialog = object : DDAcceptDeclineDialog(this) {
            override fun acceptClicked() {
                //ask for confirmation before calling accept api
                dismiss()
                showAcceptConfirmationMsg(dispatchBean.ddpddispatchid)
            }

            override fun declineClicked() {
                //load the reject reasons before declining
                dismiss()
                invokeReasonsApi(dispatchBean.ddpddispatchid)
            }
        }

        //check if activity destroted then do not show the dialog
        if (acceptDialog!!.context is Activity && (acceptDialog!!.context as Activity).isDestroyed) {
            // Dropping the reference keeps a later dismissPendingAcceptDeclineDialog from touching
            // a dialog tied to a dead activity.
            acceptDialog = null
            return
        }
        // Showing a window for a finishing or destroyed activity can throw, so the offer is built
        // but not shown here.
        if (isFinishing || isDestroyed) return
        // Only unitofmeasure falls back to an empty string; the other makeup values are passed as
        // null when makeup is missing.
        acceptDialog!!
                .setDataInUI(
                        dispatchBean.makeup?.payperum,
                        dispatchBean.makeup?.unitofmeasure ?: "",
                        dispatchBean.makeup?.origin,
                        dispatchBean.makeup?.destination,
                        dispatchBean.makeup?.workdt,
                        dispatchBean.loadtime
                )

                .show()

    }

    /**
     * Yes starts the accept call; the neutral No sends nothing and only calls onResume, leaving
     * the job unaccepted.
     */
    open fun showAcceptConfirmationMsg(dispatchId: String) {
        val dialog = createAlertBuilder(null, getString(R.string.confirm_dispatch), getString(R.string.no))
        dialog.setPositiveButton(getString(R.string.yes)) { _, _ ->

            invokeAcceptApi(dispatchId)
        }
        dialog.setNeutralButton(getString(R.string.no)) { _, _ ->

            onResume()
        }
        dialog.create().show()
    }

    /**
     * The progress dialog is dismissed first in the callback on every outcome; a nonzero return
     * code is reported and leaves the job unaccepted.
     */
    private fun invokeAcceptApi(dispatchId: String) {
        showProgressDialog()
        DDConfrimJobApi().performRequest(DDConfirmJobRequest(dispatchId),
                object : APICallback {
                    override fun requestCompleted(response: BaseAPIResponseBean?, error: APIError) {
                        dismissProgressDialog()
                        if (error == APIError.NONE) {
                            // A null response or one that is not a DDBaseResponseBean is reported
                            // as an unreachable server, even though the transport reported no
                            // error.
                            val bean = response as? DDBaseResponseBean
                            if (bean == null) {
                                showDialogOk(null, getString(R.string.server_not_reachable))
                            } else {
                                // A return code of 0 is the only success value; any other code
                                // goes to handleError.
                                if (bean.returnCode == 0) {
                                    //job accepted successfully so call onresume
                                    onResume()
                                } else {
                                    handleError(bean.returnCode)
                                }
                            }
                        } else {
                            manageApiError(error)
                        }


                    }
                })
    }

    /**
     * Follows the same callback pattern as the accept call but sends the chosen reason and the
     * note to the reject endpoint.
     */
    private fun invokeDeclineApi(dispatchId: String, reason: String, note: String, dialog: DDDeclineDialog) {
        showProgressDialog()
        val request = DDDeclineJobRequest(dispatchId)
        request.note = note
        request.reason = reason
        DDCommonApi("rejectDDDispatch.pl")
                .performRequest(request,
                        object : APICallback {
                            override fun requestCompleted(response: BaseAPIResponseBean?, error: APIError) {
                                dismissProgressDialog()
                                if (error == APIError.NONE) {
                                    val bean = response as? DDBaseResponseBean
                                    if (bean == null) {
                                        showDialogOk(null, getString(R.string.server_not_reachable))
                                    } else {
                                        if (bean.returnCode == 0) {
                                            //job declined successfully so call onresume
                                            onResume()
                                            // onResume runs before the dialog closes, and the
                                            // dialog is closed only on this success path.
                                            dialog.dismiss()
                                        } else {
                                            handleError(bean.returnCode)
                                        }
                                    }
                                } else {
                                    manageApiError(error)
                                }
                            }
                        })
    }

    /**
     * Reasons come from a GET carrying only the session request; the decline dialog is built only
     * when the return code is zero, and any other code is reported.
     */
    private fun invokeReasonsApi(ddpddispatchid:String) {
        showProgressDialog()
        DDCommonApi("getRejectDispReasons.pl")
                .responseClass(DDReasonResponse::class.java)
                .method(RequestMethod.GET)
                .performRequest(DDSessionRequest(),
                        object : APICallback {
                            override fun requestCompleted(response: BaseAPIResponseBean?, error: APIError) {
                                dismissProgressDialog()
                                if (error == APIError.NONE) {
                                    // The request above asked for DDReasonResponse, so a failed
                                    // cast here ends in the unreachable-server message like a null
                                    // response.
                                    val bean = response as? DDReasonResponse
                                    if (bean == null) {
                                        showDialogOk(null, getString(R.string.server_not_reachable))
                                    } else {
                                        if (bean.returnCode == 0) {
                                            //reasons loaded so let the user pick one

                                            declineDialog  = object : DDDeclineDialog(this@DDAcceptDeclineDispatchActivity) {
                                                // Cancelling sends no request and leaves the
                                                // dispatch undecided; onResume is called and then
                                                // the dialog closes.
                                                override fun cancelClicked() {

                                                    onResume()
                                                    dismiss()
                                                }

                                                override fun submitClicked(comment: String, reason: String) {
                                                    // The decline dialog passes itself so it stays open
                                                    // until the server confirms; on an error or a
                                                    // nonzero return code it is reported and remains
                                                    // open for another try.
                                                    invokeDeclineApi(ddpddispatchid, reason,comment,this)
                                                }
                                            }
                                            // The reasons from bean.data fill the dialog before it
                                            // is shown, and this reference lets onDestroy or a new
                                            // offer dismiss it.
                                            declineDialog!!
                                                    .setDataInUI(bean.data)
                                                    .show()
                                        } else {
                                            handleError(bean.returnCode)
                                        }
                                    }
                                } else {
                                    manageApiError(error)
                                }


                            }
                        })
    }

    /**
     * Dialogs are dismissed before super.onDestroy so their windows are not left attached to the
     * activity being destroyed.
     */
    override fun onDestroy() {
        dismissPendingAcceptDeclineDialog()
        super.onDestroy()
    }

    /**
     * Only dialogs that are currently showing are dismissed; both fields keep their references
     * afterwards.
     */
    private fun dismissPendingAcceptDeclineDialog() {
        if (acceptDialog != null && acceptDialog!!.isShowing) {
            acceptDialog?.dismiss()
        }
        if (declineDialog != null && declineDialog!!.isShowing) {
            declineDialog?.dismiss()
        }
    }
}
