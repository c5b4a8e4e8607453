/*
 * Shows a screen for entering one safety hazard and its mitigation plan, with both saved to a
 * server record. On start it either loads an existing hazard passed in the intent or asks the
 * server to create a new record and keeps the returned ID. Both submit buttons send the hazard and
 * plan text together under that ID. After a successful save, an empty plan field opens and focuses
 * the plan section, while a filled one closes the screen. When the intent marks the fbill as
 * submitted, the buttons are hidden and both fields disabled, so the screen is read-only.
 */
package com.solnofen.dddispatch.activities

import android.content.Context
import android.graphics.Color
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView

import androidx.appcompat.widget.Toolbar

import com.solnofen.dddispatch.R
import com.solnofen.dddispatch.webservice.app.common.DDCommonApi
import com.solnofen.dddispatch.webservice.app.requestbeans.DDGetHazardListRequest
import com.solnofen.dddispatch.webservice.app.requestbeans.DDHazardRequest
import com.solnofen.dddispatch.webservice.app.responsebeans.DDBaseResponseBean
import com.solnofen.dddispatch.webservice.app.responsebeans.DDCreateHazardResponseBean
import com.solnofen.dddispatch.webservice.app.responsebeans.DDHazardBean
import com.solnofen.dddispatch.webservice.baseapi.APICallback
import com.solnofen.dddispatch.webservice.baseapi.APIError
import com.solnofen.dddispatch.webservice.baseapi.BaseAPIResponseBean
import com.solnofen.dddispatch.webservice.baseapi.RequestMethod

class AddHazardActivity : DDBaseActivity() {
    /**
     * Stays null until the intent bean or the create callback supplies it. updateRecord sends its
     * current value as hazid.
     */
    private var hazardID: String? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_add_hazard)
        initToolbar()
        setTitle("Daily Safety Hazard Analysis")
        addListeners()
        // The extra defaults to false when absent, so the editable mode applies unless the caller
        // sets it.
        val fbillSubmitted: Boolean = getIntent().getBooleanExtra("fbill_submitted",false)
        if(fbillSubmitted) {
            this.findViewById<Button>(R.id.submit_hazard_button).visibility = View.GONE
            this.findViewById<Button>(R.id.submit_plan_button).visibility = View.GONE
            this.findViewById<EditText>(R.id.add_hazard_edit_text).isEnabled = false
            this.findViewById<EditText>(R.id.add_plan_edit_text).isEnabled = false
        } else {
            focusAddHazardField()
        }
        // An existing bean fills both fields, with a null hazard or plan shown as empty text.
        // Without a bean, a new server record is requested instead.
        val hazardBean: DDHazardBean? = getIntent().getParcelableExtra<DDHazardBean>("HAZARD_BEAN")
        if(hazardBean != null) {
            hazardID = hazardBean.hazardanalid
            this.findViewById<EditText>(R.id.add_hazard_edit_text).setText(if(hazardBean.hazard != null) hazardBean.hazard else "")
            this.findViewById<EditText>(R.id.add_plan_edit_text).setText(if(hazardBean.plan != null) hazardBean.plan else "")
        } else {
            createNewRecord()
        }
        // Runs after the fields are filled, so a loaded non-blank hazard reveals the plan section
        // at once. A new record has an empty hazard field, which leaves the plan label grey.
        updateUI()
    }

    private fun focusAddHazardField() {
        this.findViewById<EditText>(R.id.add_hazard_edit_text).requestFocus()
        val imm: InputMethodManager = this.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        // SHOW_IMPLICIT asks for the keyboard only as a hint, so the system may decline to show
        // it.
        imm.showSoftInput(this.findViewById<EditText>(R.id.add_hazard_edit_text), InputMethodManager.SHOW_IMPLICIT)
    }

    /**
     * Only ever reveals the plan section, never hides it. A blank hazard just greys the label,
     * while a non-blank hazard turns it black and makes the layout visible.
     */
    private fun updateUI() {
        if(!validateEditText(this.findViewById<EditText>(R.id.add_hazard_edit_text))) {
            this.findViewById<TextView>(R.id.plan_text_view).setTextColor(Color.GRAY)
        } else {
            this.findViewById<TextView>(R.id.plan_text_view).setTextColor(Color.BLACK)
            val planContentLayout: LinearLayout = this.findViewById<LinearLayout>(R.id.plan_content_layout)
            planContentLayout.visibility = View.VISIBLE
        }
    }

    /**
     * Both buttons call the same updateRecord, which sends both fields. They differ only in which
     * field must hold non-blank text first.
     */
    private fun addListeners() {
        this.findViewById<Button>(R.id.submit_hazard_button).setOnClickListener(object : View.OnClickListener {
            public override fun onClick(view: View?) {
                if(validateEditText(this@AddHazardActivity.findViewById<EditText>(R.id.add_hazard_edit_text))) {
                    updateRecord()
                } else {
                    showDialogOk(null,getString(R.string.enter_hazard))
                }
            }
        })
        this.findViewById<Button>(R.id.submit_plan_button).setOnClickListener(object : View.OnClickListener {
            public override fun onClick(view: View?) {
                if(validateEditText(this@AddHazardActivity.findViewById<EditText>(R.id.add_plan_edit_text))) {
                    updateRecord()
                } else {
                    showDialogOk(null,getString(R.string.enter_plan))
                }
            }
        })
    }

    // Returns false for empty or whitespace-only input.
    private fun validateEditText(editText: EditText): Boolean {
        // For example, "   " has length 3 and passes this check, but trims to length 0 below and
        // returns false.
        if(editText.getText().toString().length == 0) {
            return false
        } else if(editText.getText().toString().length != 0) {
            val text: String = editText.getText().toString()
            if(text.trim().length == 0) {
                return false
            }
        }
        return true
    }

    override fun initToolbar() {
        val toolbar: Toolbar = findViewById(R.id.toolbar)
        setSupportActionBar(toolbar)
        // The !! holds because setSupportActionBar was just called with the layout's toolbar.
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        supportActionBar!!.setHomeButtonEnabled(true)
    }

    private fun createNewRecord() {
        // The fbid extra is wrapped in the hazard-list request bean and sent to the create
        // endpoint.
        val createHazardRequest: DDGetHazardListRequest = DDGetHazardListRequest(getIntent().getStringExtra("fbid"))
        showProgressDialog()
        DDCommonApi("createDDFbillHazard.pl").method(
                RequestMethod.POST).responseClass(DDCreateHazardResponseBean::class.java).performRequest(
                createHazardRequest, object : APICallback {
            public override fun requestCompleted(response: BaseAPIResponseBean?, apiError: APIError) {
                // The dialog is dismissed before any branch, so every outcome clears it.
                dismissProgressDialog()
                if(apiError === APIError.NONE) {
                    // A null or wrongly typed response is treated like an unreachable server.
                    val responseBean: DDCreateHazardResponseBean? = response as? DDCreateHazardResponseBean
                    if(responseBean == null) {
                        showDialogOk(null,getString(R.string.server_not_reachable))
                    } else if(responseBean.returnCode == 0) {
                        this@AddHazardActivity.hazardID = responseBean.hazardID
                    } else if(responseBean.returnCode == -30) {
                        showDialogOk(null,getString(R.string.internal_server_error))
                    } else {
                        handleError(responseBean.returnCode)
                    }
                } else {
                    manageApiError(apiError)
                }
            }
        })
    }

    private fun updateRecord() {
        val hazardRequest: DDHazardRequest = DDHazardRequest()
        hazardRequest.hazid = hazardID
        // Both texts are sent untrimmed and in full, whichever button triggered the save.
        hazardRequest.hazard = this.findViewById<EditText>(R.id.add_hazard_edit_text).getText().toString()
        hazardRequest.plan = this.findViewById<EditText>(R.id.add_plan_edit_text).getText().toString()
        showProgressDialog()
        DDCommonApi("udpateDDFbillHazard.pl").method(RequestMethod.POST).responseClass(
                DDBaseResponseBean::class.java).performRequest(hazardRequest, object : APICallback {
            public override fun requestCompleted(response: BaseAPIResponseBean?, apiError: APIError) {
                dismissProgressDialog()
                if(apiError === APIError.NONE) {
                    val responseBean: DDBaseResponseBean? = response as? DDBaseResponseBean
                    if(responseBean == null) {
                        showDialogOk(null,getString(R.string.server_not_reachable))
                    } else if(responseBean.returnCode == 0) {
                        // Only a return code of 0 moves the screen on. The failure branches below
                        // mirror createNewRecord and leave the fields untouched.
                        enablePlanField()
                    } else if(responseBean.returnCode == -30) {
                        showDialogOk(null,getString(R.string.internal_server_error))
                    } else {
                        handleError(responseBean.returnCode)
                    }
                } else {
                    manageApiError(apiError)
                }
            }
        })
    }

    /**
     * The state of the plan field decides the next step. If it is blank, only the hazard has been
     * entered, so the plan section is shown. If it holds text, the record is complete and the
     * activity finishes.
     */
    private fun enablePlanField() {
        if(!validateEditText(this.findViewById<EditText>(R.id.add_plan_edit_text))) {
            updateUI()
            val planContentLayout: LinearLayout = this.findViewById<LinearLayout>(R.id.plan_content_layout)
            // This is set directly as well as through updateUI. It covers the plan-button path,
            // where the hazard field may still be blank and updateUI would leave the layout
            // hidden.
            planContentLayout.visibility = View.VISIBLE
            val scrollView: ScrollView = this.findViewById<ScrollView>(R.id.scroll_view)
            // Posting defers the scroll until after the next layout pass, so the newly visible
            // section is included in the scroll extent.
            scrollView.post(object : Runnable {
                public override fun run() {
                    this@AddHazardActivity.findViewById<ScrollView>(R.id.scroll_view).fullScroll(ScrollView.FOCUS_DOWN)
                }
            }
            )
            // Focus moves to the plan field after a fixed 1000 ms delay on the main thread.
            Handler(Looper.getMainLooper()).postDelayed({
                this@AddHazardActivity.findViewById<EditText>(R.id.add_plan_edit_text).requestFocus()
            }, 1000)
        } else {
            finish()
        }
    }
}
