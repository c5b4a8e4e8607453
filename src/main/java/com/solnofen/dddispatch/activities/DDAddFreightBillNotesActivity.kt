/*
 * Shows the notes of one freight bill, named by the "fbid" intent extra, and lets the user add,
 * edit and delete them on one screen. On create it fetches the notes and fills the list. The add
 * button, or a row's edit action, swaps the list for the input card. Save, or a confirmed delete,
 * sends an update request, and when that succeeds a fresh fetch follows. Cancel and back look at
 * whether the list is visible to choose between returning to the list and closing. mNoteId carries
 * the note being edited from the row click to the save request.
 */
package com.solnofen.dddispatch.activities

import android.content.Context
import android.os.Bundle
import android.text.TextUtils
import android.view.MotionEvent
import android.view.View
import android.view.inputmethod.InputMethodManager
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.solnofen.dddispatch.R
import com.solnofen.dddispatch.adapters.DDFreightBillNotesAdapter
import com.solnofen.dddispatch.app.DDDispatchApp
import com.solnofen.dddispatch.utilities.DDUtility
import com.solnofen.dddispatch.webservice.app.apis.DDFBUpdateNotesApi
import com.solnofen.dddispatch.webservice.app.apis.DDFetchFBNotesApi
import com.solnofen.dddispatch.webservice.app.requestbeans.DDFBillNotesRequest
import com.solnofen.dddispatch.webservice.app.requestbeans.DDFBillRequest
import com.solnofen.dddispatch.webservice.app.responsebeans.DDBaseResponseBean
import com.solnofen.dddispatch.webservice.app.responsebeans.DDFBillNotesResponse
import com.solnofen.dddispatch.webservice.baseapi.APICallback
import com.solnofen.dddispatch.webservice.baseapi.APIError
import com.solnofen.dddispatch.webservice.baseapi.BaseAPIRequestBean
import com.solnofen.dddispatch.webservice.baseapi.BaseAPIResponseBean
import com.google.android.material.textfield.TextInputEditText

class DDAddFreightBillNotesActivity : DDBaseActivity() {

    /**
     * Id of the note loaded into the input card for editing; null makes Save add a new note. A
     * row's edit click sets it; the add button, Clear and a successful save reset it.
     */
    private var mNoteId: String? = null

    private lateinit var mNotesRV: RecyclerView
    /**
     * Card containing the note input, shown in place of the list while adding or editing.
     */
    private lateinit var mAddNoteParent: View

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_add_notes)
        initToolbar()
        initViews()
        setClickListeners()
        // The list is filled only when this asynchronous fetch returns.
        invokeNotesApi()
    }

    private fun initViews() {
        mNotesRV = findViewById(R.id.notes_rv)
        mAddNoteParent = findViewById(R.id.add_notes_card)
        mNotesRV.layoutManager = LinearLayoutManager(this)
        mNotesRV.addItemDecoration(DividerItemDecoration(this, DividerItemDecoration.VERTICAL))
        title = getString(R.string.notes)
    }

    private fun setClickListeners() {
        val notesTI = findViewById<TextInputEditText>(R.id.input_et)

        // Opening the add view also wipes any text and id left from an earlier edit, so the next
        // Save is an add.
        findViewById<View>(R.id.add_notes_fab).setOnClickListener {
            showAddNoteView()
            notesTI.setText("")
            mNoteId = null
        }

        findViewById<View>(R.id.clear).setOnClickListener {
            notesTI.setText("")
            mNoteId = null
        }

        findViewById<View>(R.id.cancel).setOnClickListener {
            // A list that is not visible means the input card is open, so Cancel goes back to the
            // list instead of closing the screen.
            if (mNotesRV.visibility != View.VISIBLE) {
                hideNotesView()

            } else finish()
        }

        findViewById<View>(R.id.save).setOnClickListener {
            // Only an empty string is rejected; text made only of whitespace passes and is sent.
            if (TextUtils.isEmpty(notesTI.text.toString())) {
                val infoMsg = String.format(getString(R.string.please_enter), getString(R.string.notes))
                showDialogOk(message = infoMsg)
                return@setOnClickListener
            }
            // An existing note id means the note is being edited
            val oper = if (mNoteId != null) "edit" else "add"
            invokeSaveNoteApi(oper, notesTI.text.toString(), mNoteId)
        }

        // Hide the add button while the list is being touched, show it again on release
        mNotesRV.setOnTouchListener { _, event ->
            if (event.action == MotionEvent.ACTION_UP) {
                findViewById<View>(R.id.add_notes_fab).visibility = View.VISIBLE
            } else findViewById<View>(R.id.add_notes_fab).visibility = View.GONE
            // Returning false leaves the event unconsumed, so the list still scrolls.
            false
        }
    }

    private fun invokeSaveNoteApi(oper: String, notes: String?, noteID: String? = null) {
        // The bill id is read from the launching intent on every call, so add, edit and delete all
        // target the same bill.
        val request = DDFBillNotesRequest(intent.getStringExtra("fbid"))
        request.oper = oper
        request.notes = notes
        request.fbnid = noteID
        request.empid = DDDispatchApp.getAppInstance().profileBean?.empid
        // A context name passed by the caller is used once: it is removed right after being
        // copied, so later saves do not carry it.
        if (intent.getStringExtra("NOTE_CONTEXT") != null) {
            request.cname = intent.getStringExtra("NOTE_CONTEXT")
            intent.removeExtra("NOTE_CONTEXT")
        }

        // This is checked after the context name, so a round id overrides cname with ROUND. Unlike
        // NOTE_CONTEXT, it stays in the intent until a save succeeds.
        if (intent.getStringExtra("fbillroundid") != null) {
            request.cname = "ROUND"
            request.cnum = intent.getStringExtra("fbillroundid")
        }
        showProgressDialog()
        val api = DDFBUpdateNotesApi()
        api.performRequest(request, object : APICallback {
            override fun requestCompleted(bean: BaseAPIResponseBean?, e: APIError) {
                dismissProgressDialog()
                // Any non-negative return code counts as success here, while the fetch below
                // accepts only zero.
                if (e == APIError.NONE) {
                    val responseBean = bean as? DDBaseResponseBean
                    if (responseBean == null) {
                        showDialogOk(message = getString(R.string.server_not_reachable))
                    } else if (responseBean.returnCode >= 0) {
                        // Cleared once saved, so a failed edit is sent again as an edit.
                        mNoteId = null
                        // Refetching rebuilds the list, and when the response has data, setAdapter
                        // switches the view back to it.
                        invokeNotesApi()
                        mAddNoteParent.visibility = View.GONE
                        intent.removeExtra("NOTE_CONTEXT")
                        intent.removeExtra("fbillroundid")
                    } else handleError(responseBean.returnCode)

                } else {
                    manageApiError(e)
                }
            }
        })
    }

    private fun invokeNotesApi() {
        val request = DDFBillRequest(intent.getStringExtra("fbid"))

        showProgressDialog()
        val api = DDFetchFBNotesApi()
        api.performRequest(request, object : APICallback {
            override fun requestCompleted(bean: BaseAPIResponseBean?, e: APIError) {
                dismissProgressDialog()
                if (e == APIError.NONE) {
                    val responseBean = bean as? DDBaseResponseBean
                    if (responseBean == null) {
                        showDialogOk(message = getString(R.string.server_not_reachable))
                    } else if (responseBean.returnCode == 0) {
                        // The cast relies on a zero return code arriving with a
                        // DDFBillNotesResponse.
                        setAdapter(bean as DDFBillNotesResponse)
                    } else handleError(responseBean.returnCode)

                } else {
                    manageApiError(e)
                }
            }
        })
    }

    private fun setAdapter(fBillNotesResponse: DDFBillNotesResponse) {
        // With non-null data, even an empty list, the list view is shown and a new adapter is
        // installed. With null data, the old adapter stays and the list is made invisible.
        fBillNotesResponse.data?.let {
            hideNotesView()
            val adapter = object : DDFreightBillNotesAdapter(it) {
                override fun itemClicked(type: String, id: String, notes: String?) {
                    // Rows report "del" for delete. Any other type is treated as an edit and loads
                    // that row's id and text into the input card.
                    if (type == "del") {
                        showDeleteDialog(id)

                    } else {
                        val notesTI = findViewById<TextInputEditText>(R.id.input_et)
                        showAddNoteView()
                        notesTI.setText(notes)
                        // Puts the cursor at the end of the loaded text.
                        notesTI.setSelection(notes!!.length)
                        mNoteId = id
                        title = getString(R.string.edit_notes)
                    }
                }
            }
            mNotesRV.adapter = adapter
        } ?: run {
            mNotesRV.visibility = View.INVISIBLE
        }
        // No notes yet: show the add note view directly
        if ((fBillNotesResponse.data?.size ?: 0) < 1) {
            mAddNoteParent.visibility = View.VISIBLE
        }

        // A caller can ask for the add view at launch. The extra is removed after the first fetch,
        // so refetches after later saves do not reopen it.
        if (intent.hasExtra("ADD_CLICK")) {
            findViewById<View>(R.id.add_notes_fab).performClick()
            intent.removeExtra("ADD_CLICK")
        }

    }

    private fun showDeleteDialog(id: String) {
        val builder = createAlertBuilder(message = getString(R.string.delete_notes), closeButtonText = getString(R.string.yes))
        // Only the negative button deletes; the neutral button just closes the dialog.
        builder.setNeutralButton(getString(R.string.cancel)) { dialog, _ ->
            dialog.cancel()
        }
        builder.setNegativeButton(getString(R.string.yes)) { dialog, _ ->
            dialog.cancel()
            // Deletes go through the same update request with oper "del" and no text, so a success
            // refetches the list the same way as an add or edit.
            invokeSaveNoteApi("del", null, id)
        }
        builder.create().show()
    }

    override fun onBackPressed() {
        // Mirrors Cancel: back leaves the input card first and closes the screen only from the
        // list.
        if (mNotesRV.visibility != View.VISIBLE) {
            hideNotesView()
        } else super.onBackPressed()
    }

    private fun hideNotesView() {
        mNotesRV.visibility = View.VISIBLE
        title = getString(R.string.notes)
        mAddNoteParent.visibility = View.GONE
        DDUtility.hideKeyboard(mAddNoteParent)
    }

    private fun showAddNoteView() {
        mAddNoteParent.visibility = View.VISIBLE
        mNotesRV.visibility = View.INVISIBLE
        title = getString(R.string.add_notes)

        val imm = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        // Asks for the soft keyboard with SHOW_FORCED so the user can type at once; hideNotesView
        // hides it again when returning to the list.
        imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0)

    }
}
