/*
 * Lists the safety hazard entries recorded for one freight bill, identified by the "fbid" intent
 * extra, and lets the user add, edit or delete them. onCreate reads the submitted and
 * validation-failed flags from the intent and starts a GET for the list. A non-empty result fills
 * the RecyclerView, while an empty one either shows an empty list or goes straight to
 * AddHazardActivity. Coming back from AddHazardActivity reloads the list. A successful delete sets
 * isFromDelete before reloading, so a list that the delete emptied is shown empty instead of
 * opening the add screen.
 */
package com.solnofen.dddispatch.activities

import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.solnofen.dddispatch.R
import com.solnofen.dddispatch.adapters.DDHazardListAdapter
import com.solnofen.dddispatch.app.DDDispatchApp
import com.solnofen.dddispatch.webservice.app.common.DDCommonApi
import com.solnofen.dddispatch.webservice.app.requestbeans.DDGetHazardListRequest
import com.solnofen.dddispatch.webservice.app.requestbeans.DDHazardRequest
import com.solnofen.dddispatch.webservice.app.responsebeans.DDBaseResponseBean
import com.solnofen.dddispatch.webservice.app.responsebeans.DDHazardBean
import com.solnofen.dddispatch.webservice.app.responsebeans.DDHazardListAPIResponse
import com.solnofen.dddispatch.webservice.baseapi.APICallback
import com.solnofen.dddispatch.webservice.baseapi.APIError
import com.solnofen.dddispatch.webservice.baseapi.BaseAPIResponseBean
import com.solnofen.dddispatch.webservice.baseapi.RequestMethod
import com.google.android.material.floatingactionbutton.FloatingActionButton

class DDHazardListActivity:DDBaseActivity() {

    /**
     * Request code for AddHazardActivity. onActivityResult does not compare against it and reloads
     * after any returned result.
     */
    private val addHazardRequestCode = 100
    /**
     * Read from the "fbill_submitted" extra. When true, the add button is hidden, the flag is
     * passed to the adapter, and an empty list is displayed instead of opening the add screen.
     */
    private var isFreightBillSubmitted:Boolean = false
    /**
     * Read from the "fbill_validation_failed" extra. While true, displayHazardList opens the first
     * hazard for editing.
     */
    private var isFreightBillValidationFailed:Boolean = false
    /**
     * True only between a successful delete and the next return from AddHazardActivity. It keeps
     * an empty reload from opening the add screen.
     */
    private var isFromDelete:Boolean = false
    /**
     * Hazard List Implementation
     */

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_hazard_list)
        initToolbar()

        isFreightBillSubmitted = intent.getBooleanExtra("fbill_submitted", false)
        if (isFreightBillSubmitted) {
            findViewById<FloatingActionButton>(R.id.add_hazard_fab).visibility = View.GONE
        }
        isFreightBillValidationFailed = intent.getBooleanExtra("fbill_validation_failed", false)

        getHazardList()
        title = "Daily Safety Hazard Analysis"

        findViewById<FloatingActionButton>(R.id.add_hazard_fab).setOnClickListener {
            showAddHazardScreen(null)
        }
    }

    /**
     * A non-null hazard is sent as "HAZARD_BEAN" for editing. Null means a new hazard, so the
     * bill's "fbid" is forwarded instead. The validation flag is cleared before launch, so the
     * reload on return does not reopen the editor.
     */
    private fun showAddHazardScreen(hazard:DDHazardBean?) {
        isFreightBillValidationFailed = false
        val intent = Intent(this, AddHazardActivity::class.java)
        if (hazard != null) {
            intent.putExtra("HAZARD_BEAN", hazard)
        } else {
            intent.putExtra("fbid", getIntent().getStringExtra("fbid"))
        }
        startActivityForResult(intent, addHazardRequestCode)
    }

    /**
     * API Call for Get the Hazard List
     */

    private fun getHazardList() {
        val freightBillID = this.intent.getStringExtra("fbid")
        showProgressDialog()

        DDDispatchApp.getAppInstance().profileBean ?: return
        DDCommonApi("getDDFbillHazards.pl")
            .method(RequestMethod.GET)
            .responseClass(DDHazardListAPIResponse::class.java)
            .performRequest(DDGetHazardListRequest(freightBillID), object : APICallback {
                override fun requestCompleted(
                    baseResponse: BaseAPIResponseBean?,
                    error: APIError
                ) {
                    dismissProgressDialog()
                    if (error === APIError.NONE) {
                        // Only returnCode 0 is acted on. Other codes, or a response that is not a
                        // DDBaseResponseBean, leave the screen as it was after the dialog is
                        // dismissed.
                        if ((baseResponse as? DDBaseResponseBean)?.returnCode == 0) {
                            (baseResponse as DDHazardListAPIResponse).let {
                                if (it.data != null && it.data.size != 0 ) {
                                    displayHazardList(it.data)
                                } else {
                                    // For example, an unsubmitted bill with no hazards opens the
                                    // add screen at once. After a delete, or on a submitted bill,
                                    // an empty list is shown instead.
                                    if (isFreightBillSubmitted || isFromDelete) {
                                        displayHazardList(null)
                                    } else {
                                        showAddHazardScreen(null)
                                    }

                                }
                            }
                        }
                    } else {
                        manageApiError(error)
                    }
                }

            })
    }

    /**
     * Delete the Hazard
     */

    fun deleteHazard(hazardID:String) {
        showProgressDialog()

        val request = DDHazardRequest()
        request.hazid = hazardID

        DDDispatchApp.getAppInstance().profileBean ?: return
        DDCommonApi("delDDFbillHazard.pl")
            .method(RequestMethod.POST)
            .responseClass(DDHazardListAPIResponse::class.java)
            .performRequest(request, object : APICallback {
                override fun requestCompleted(
                    baseResponse: BaseAPIResponseBean?,
                    error: APIError
                ) {
                    dismissProgressDialog()
                    if (error === APIError.NONE) {
                        if ((baseResponse as? DDBaseResponseBean)?.returnCode == 0) {
                            isFromDelete = true
                            getHazardList()
                        }
                    } else {
                        manageApiError(error)
                    }
                }

            })
    }

    override fun initToolbar() {
        setSupportActionBar(findViewById<Toolbar>(R.id.toolbar))
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        supportActionBar!!.setHomeButtonEnabled(true)
    }

    /**
     * A null or empty list still installs an adapter over a new empty ArrayList, which replaces
     * rows from an earlier load.
     */
    private fun displayHazardList(hazardList:ArrayList<DDHazardBean>?) {
        if (hazardList != null && hazardList.size != 0) {
            // When the bill failed validation, the first hazard opens for editing. This happens
            // only once, because showAddHazardScreen clears the flag.
            if (isFreightBillValidationFailed) {
                showAddHazardScreen(hazardList[0])
            }
            // The caller receives RESULT_OK only once a load has returned at least one hazard. The
            // empty path leaves the result as it was.
            setResult(RESULT_OK)
            findViewById<RecyclerView>(R.id.hazard_rv).layoutManager = LinearLayoutManager(this)
            val adapter = DDHazardListAdapter(this, hazardList, isFreightBillSubmitted)
            findViewById<RecyclerView>(R.id.hazard_rv).adapter = adapter
        } else {
            val adapter = DDHazardListAdapter(this, ArrayList<DDHazardBean>(), isFreightBillSubmitted)
            findViewById<RecyclerView>(R.id.hazard_rv).adapter = adapter
        }
    }

    /**
     * Every returned result, whatever its codes, clears isFromDelete and reloads. If the list is
     * still empty on an unsubmitted bill, the add screen opens again.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        isFromDelete = false
        getHazardList()
    }
}
