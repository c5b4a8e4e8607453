/*
 * Shows one announcement and lets the user answer it in the way its type requires. The data comes
 * either from a parcelable Intent extra or, when a notify id extra is present, from a server
 * fetch. Both paths go through updateUIwithData, which for type "N" sends an acknowledgement
 * before drawing the screen. continueSettingUI then fills in the content and attachments and picks
 * the confirm, text-reply or yes/no layout. Each answer is posted to the server, and on success
 * the activity hides the input and fetches the same announcement again, so the answer shown is the
 * one the server returns.
 */
package com.solnofen.dddispatch.activities

import android.os.Bundle
import android.text.method.LinkMovementMethod
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.widget.AppCompatImageView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.solnofen.dddispatch.R
import com.solnofen.dddispatch.adapters.DDAnnouncementAttachmentAdapter
import com.solnofen.dddispatch.dialogs.DDImageViewDialog
import com.solnofen.dddispatch.utilities.DDUtility
import com.solnofen.dddispatch.utilities.FileOpen
import com.solnofen.dddispatch.webservice.app.apis.DDAnnouncementByNotifyIdApi
import com.solnofen.dddispatch.webservice.app.apis.DDSetAcknowledgementNewsApi
import com.solnofen.dddispatch.webservice.app.apis.DDSetYesNoToNewsApi
import com.solnofen.dddispatch.webservice.app.requestbeans.DDNewsIDRequest
import com.solnofen.dddispatch.webservice.app.requestbeans.DDNewsRespondRequest
import com.solnofen.dddispatch.webservice.app.responsebeans.DDAnnouncementAttachmentBean
import com.solnofen.dddispatch.webservice.app.responsebeans.DDAnnouncementBean
import com.solnofen.dddispatch.webservice.app.responsebeans.DDBaseResponseBean
import com.solnofen.dddispatch.webservice.app.responsebeans.DDSingleAnnouncementResponse
import com.solnofen.dddispatch.webservice.baseapi.APICallback
import com.solnofen.dddispatch.webservice.baseapi.APIError
import com.solnofen.dddispatch.webservice.baseapi.BaseAPIResponseBean
import java.util.ArrayList
import java.util.Objects

/**
 * Serves as the attachment adapter's click listener, so taps on attachment rows come back to
 * onAttachmentClicked.
 */
class DDAnnouncementDetailsActivity : DDBaseActivity(), DDAnnouncementAttachmentAdapter.AttachmentClickListener {

	/**
	 * The announcement currently shown, shared by every callback; a successful fetch overwrites
	 * it. The buttons read its ddnewsnotifyid, so a tap before any data has loaded sends a request
	 * with no nnid set.
	 */
	private var announcement: DDAnnouncementBean? = null

	override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)
		setContentView(R.layout.activity_announcement_details)

		initViews()
	}

	private fun initViews() {
		initToolbar()
		setTitle(this.getString(R.string.title_notification))
		// If the extra is missing this stays null. Then updateUIwithData(null) reaches
		// continueSettingUI, which ignores null, and the layout keeps its default visibility.
		announcement = intent?.getParcelableExtra("KEY_DD_ANNOUNCEMENT_OBJECT")
		initListeners()
		var id: String? = null
		if (intent != null && intent!!.hasExtra("ddnewsnotifyid"))
			id = intent?.getStringExtra("ddnewsnotifyid").toString()

		// A non-empty notify id takes precedence: the server copy is fetched and the parcelable is
		// replaced. Otherwise the parcelable is rendered as it stands.
		if (intent != null && id != null && id.isNotEmpty()) {
			getNewsById(id)
		} else {
			updateUIwithData(announcement)
		}
	}

	/**
	 * Every API callback here follows the same pattern: dismiss the progress dialog first, treat
	 * APIError.NONE with returnCode 0 as success, send other return codes to handleError and
	 * transport errors to manageApiError. On success this method stores response.data in the field
	 * and re-runs updateUIwithData, so a type "N" item is acknowledged again on each fetch.
	 */
	private fun getNewsById(ddnewsnotifyid: String?) {
		showProgressDialog()
		val request = DDNewsIDRequest()
		if (ddnewsnotifyid != null)
			request.nnid = ddnewsnotifyid
		DDAnnouncementByNotifyIdApi().performRequest(request, object : APICallback {
			override fun requestCompleted(bean: BaseAPIResponseBean?, e: APIError?) {
				dismissProgressDialog()
				when {
					e === APIError.NONE -> {
						val responseBean: DDBaseResponseBean? = bean as DDBaseResponseBean
						if (responseBean == null) {
							showDialogOk(null, getString(R.string.server_not_reachable))
						}
						if (responseBean != null) {
							if (responseBean.returnCode != 0) {
								handleError(responseBean.returnCode)
							} else {
								val response: DDSingleAnnouncementResponse = bean as DDSingleAnnouncementResponse
								announcement = response.data
								updateUIwithData(announcement)
							}
						}

					}
					else                -> manageApiError(e)
				}
			}
		})
	}

	private fun initListeners() {
		// Lookups here are null-tolerant, so a layout without one of these buttons simply gets no
		// listener.
		findViewById<AppCompatImageView?>(R.id.btn_send_reply)?.setOnClickListener {
			// Trimming here means whitespace-only input, such as "   ", becomes "" and triggers
			// the warning toast in sendTextResponse.
			val replyText = findViewById<EditText>(R.id.edt_response).text?.toString()?.trim()
			sendTextResponse(replyText)
		}

		findViewById<Button?>(R.id.btn_yes)?.setOnClickListener {
			respondYesOrNoApi(announcement?.ddnewsnotifyid, "Y")
		}

		findViewById<Button?>(R.id.btn_no)?.setOnClickListener {
			respondYesOrNoApi(announcement?.ddnewsnotifyid, "N")
		}

		// Confirm uses the same yes/no endpoint as the Yes button and sends the same "Y" value.
		findViewById<Button?>(R.id.btn_confirm)?.setOnClickListener {
			respondYesOrNoApi(announcement?.ddnewsnotifyid, "Y")
		}
	}

	/**
	 * The content of a type "N" announcement is drawn only after this acknowledgement succeeds. On
	 * an error, only the error handling runs. On success it renders the field rather than a
	 * parameter, so it shows whatever the last fetch or the Intent supplied.
	 */
	private fun acknowledgeToNews(nnid: String?) {
		showProgressDialog()
		val request = DDNewsIDRequest()

		if (nnid != null) {
			request.nnid = nnid
		}

		DDSetAcknowledgementNewsApi("setNewsAck.pl").performRequest(request,

				object : APICallback {
					override fun requestCompleted(bean: BaseAPIResponseBean?, e: APIError?) {
						dismissProgressDialog()
						when {
							e === APIError.NONE -> {
								val responseBean: DDBaseResponseBean? = bean as DDBaseResponseBean
								if (responseBean == null) {
									showDialogOk(null, getString(R.string.server_not_reachable))
								}
								if (responseBean != null) {
									if (responseBean.returnCode != 0) {
										handleError(responseBean.returnCode)
									} else {
										continueSettingUI(announcement)
									}
								}

							}
							else                -> manageApiError(e)
						}
					}
				})

	}

	/**
	 * Posts "Y" or "N" for the announcement; on success manageYesOrNoSuccess hides the buttons and
	 * reloads.
	 */
	private fun respondYesOrNoApi(nnid: String?, resp: String?) {
		showProgressDialog()
		val request = DDNewsRespondRequest()

		if (nnid != null) {
			request.nnid = nnid
		}

		if (resp != null) {
			request.resp = resp
		}

		DDSetYesNoToNewsApi("newsSetYesNoResp.pl").performRequest(request,
				object : APICallback {
					override fun requestCompleted(bean: BaseAPIResponseBean?, e: APIError?) {
						dismissProgressDialog()
						when {
							e === APIError.NONE -> {
								val responseBean: DDBaseResponseBean? = bean as DDBaseResponseBean
								if (responseBean == null) {
									showDialogOk(null, getString(R.string.server_not_reachable))
								}
								if (responseBean != null) {
									if (responseBean.returnCode != 0) {
										handleError(responseBean.returnCode)
									} else {
										manageYesOrNoSuccess()
									}
								}

							}
							else                -> manageApiError(e)
						}
					}
				})

	}

	/**
	 * Rejects null or empty replies with a toast and sends nothing. A non-empty reply goes to the
	 * server under the current announcement's id.
	 */
	private fun sendTextResponse(reply: String?) {
		if (reply == null || reply.isEmpty()) {
			Toast.makeText(this,
					getString(R.string.msg_warning_please_enter_your_reply), Toast.LENGTH_LONG).show()
		} else {
			respondViaTextApi(announcement?.ddnewsnotifyid, reply.trim())
		}
	}

	/**
	 * Reuses the yes/no API class and request type, but targets the text-response script, so only
	 * the script name separates this call from respondYesOrNoApi.
	 */
	private fun respondViaTextApi(nnid: String?, resp: String?) {
		showProgressDialog()
		val request = DDNewsRespondRequest()
		if (nnid != null) {
			request.nnid = nnid
		}
		if (resp != null) {
			request.resp = resp
		}
		DDSetYesNoToNewsApi("newsSetTextResp.pl").performRequest(request,
				object : APICallback {
					override fun requestCompleted(bean: BaseAPIResponseBean?, e: APIError?) {
						dismissProgressDialog()
						when {
							e === APIError.NONE -> {
								val responseBean: DDBaseResponseBean? = bean as DDBaseResponseBean
								if (responseBean == null) {
									showDialogOk(null, getString(R.string.server_not_reachable))
								}
								if (responseBean != null) {
									if (responseBean.returnCode != 0) {
										handleError(responseBean.returnCode)
									} else {
										manageReplySuccess()
									}
								}

							}
							else                -> manageApiError(e)
						}
					}
				})

	}

	/**
	 * Clears and hides the reply input and closes the keyboard. It then refetches, so
	 * setUIForTextResponse can show the stored textresponse and reply time.
	 */
	private fun manageReplySuccess() {
		findViewById<EditText>(R.id.edt_response).setText("")
		findViewById<View>(R.id.layout_item_reply).visibility = View.GONE
		DDUtility.hideKeyboard(findViewById<EditText>(R.id.edt_response))
		getNewsById(announcement?.ddnewsnotifyid)
	}

	/**
	 * Hides both button layouts whichever one was tapped, then refetches so the answered state
	 * comes from the server's ackat.
	 */
	private fun manageYesOrNoSuccess() {
		findViewById<View>(R.id.layout_item_yes_no_buttons).visibility =
				View.GONE
		findViewById<View>(R.id.layout_item_confirm_button).visibility =
				View.GONE
		getNewsById(announcement?.ddnewsnotifyid)
	}

	/**
	 * Type "N" renders only after the acknowledgement round trip; every other type, and null, goes
	 * straight to continueSettingUI.
	 */
	private fun updateUIwithData(announcement: DDAnnouncementBean?) {

		if (announcement?.newstype == "N") { // information-only news is acknowledged as soon as it is shown
			acknowledgeToNews(announcement.ddnewsnotifyid)
		} else {
			continueSettingUI(announcement)
		}
	}

	/**
	 * setAnnouncement first hides the reply, announcement-reply and yes/no layouts, and the type
	 * setters then show only what their type needs. Types other than "C", "R" and "Y", including
	 * "N", show just the content and attachments.
	 */
	private fun continueSettingUI(announcement: DDAnnouncementBean?) {
		if (announcement != null) {
			setAnnouncement(announcement)
			setAttachmentsList(announcement.attachments)
			when (announcement.newstype) {
				"C" -> setUIForConfirmResponse()
				"R" -> setUIForTextResponse(announcement)
				"Y" -> setUIForYesOrNoResponse()
			}
		}
	}

	/**
	 * Reads the field, not a parameter. A non-empty ackat counts as answered: the buttons are
	 * hidden and the response section is shown. A yesnoresponse of "Y" or "N" maps to a localized
	 * word; any other non-empty value shows empty text, and a missing one hides txt_reply.
	 */
	private fun setUIForYesOrNoResponse() {
		if (announcement?.ackat != null && announcement?.ackat?.isNotEmpty() == true) {
			findViewById<View>(R.id.layout_item_yes_no_buttons).visibility =
					View.GONE
			findViewById<View>(R.id.layout_item_announcement_reply).visibility =
					View.VISIBLE
			if (announcement?.yesnoresponse != null && announcement?.yesnoresponse?.isNotEmpty() == true) {
				val text: String? = when (announcement?.yesnoresponse) {
					"Y" -> getString(R.string.yes)
					"N" -> getString(R.string.no)
					else -> {
						""
					}
				}
				findViewById<TextView>(R.id.txt_reply).text = text
			} else {
				findViewById<TextView>(R.id.txt_reply).visibility =
						View.GONE
			}

			// Converts ackat from the server's pattern, which has a six-digit fraction and an
			// AM/PM marker, to a short weekday, month, day and 12-hour time, then inserts it into
			// the "responded on" label.
			findViewById<TextView>(R.id.txt_label_reply_time).text = String.format(
					getString(R.string.label_you_have_responded_on), announcement?.ackat?.let {
				DDUtility.formatDateFromDateString("dd-MMM-yy hh.mm.ss.SSSSSS aa",
						"EEE MMM dd, h:mm aa", it)
			})
		} else {
			findViewById<View>(R.id.layout_item_yes_no_buttons).visibility =
					View.VISIBLE
			findViewById<View>(R.id.layout_item_announcement_reply).visibility =
					View.GONE
		}
	}

	/**
	 * Uses the same answered test as yes/no, but hides txt_reply, because a confirmation carries
	 * no answer text and only the time is shown.
	 */
	private fun setUIForConfirmResponse() {
		if (announcement?.ackat != null && announcement?.ackat?.isNotEmpty() == true) {
			findViewById<View>(R.id.layout_item_confirm_button).visibility =
					View.GONE
			findViewById<View>(R.id.layout_item_announcement_reply).visibility =
					View.VISIBLE
			findViewById<TextView>(R.id.txt_reply).visibility =
					View.GONE

			findViewById<TextView>(R.id.txt_label_reply_time).text = String.format(
					getString(R.string.label_you_have_responded_on), announcement?.ackat?.let {
				DDUtility.formatDateFromDateString("dd-MMM-yy hh.mm.ss.SSSSSS aa",
						"EEE MMM dd, h:mm aa", it)
			})
		} else {
			findViewById<View>(R.id.layout_item_confirm_button).visibility =
					View.VISIBLE
			findViewById<View>(R.id.layout_item_announcement_reply).visibility =
					View.GONE
		}
	}

	/**
	 * Here the answered state depends on textresponse being non-null, not on ackat. An empty
	 * string still counts as answered but hides the reply text. If ackat is null the time label is
	 * set to null and shows nothing.
	 */
	private fun setUIForTextResponse(announcement: DDAnnouncementBean) {
		if (announcement.textresponse != null) {
			findViewById<View>(R.id.layout_item_announcement_reply).visibility =
					View.VISIBLE
			findViewById<View>(R.id.layout_item_reply).visibility =
					View.GONE

			if (announcement.textresponse?.isNotEmpty() == true) {
				findViewById<TextView>(R.id.txt_reply).text = announcement.textresponse
			} else {
				findViewById<TextView>(R.id.txt_reply).visibility =
						View.GONE
			}

			findViewById<TextView>(R.id.txt_label_reply_time).text =
					announcement.ackat?.let {
						String.format(getString(R.string.label_you_replied_on),
								DDUtility.formatDateFromDateString("dd-MMM-yy hh.mm.ss.SSSSSS aa",
										"EEE MMM dd, h:mm aa", it))
					}
		} else {
			findViewById<View>(R.id.layout_item_announcement_reply).visibility =
					View.GONE
			findViewById<View>(R.id.layout_item_reply).visibility =
					View.VISIBLE
		}
	}

	/**
	 * The body is parsed as HTML when present; a null or empty body hides its view. The link
	 * movement method is set in either case. The closing visibility resets give each type setter a
	 * known starting state.
	 */
	private fun setAnnouncement(announcementData: DDAnnouncementBean?) {
		if (announcementData != null) {
			findViewById<TextView>(R.id.txt_announcement_title).text = announcementData.title // set the announcement title
			if (announcementData.announcement?.isNotEmpty() == true) {
				findViewById<TextView>(R.id.txt_announcement).text = DDUtility.getFromHtml(
						Objects.requireNonNull<String>(announcementData.announcement))
			} else {
				findViewById<TextView>(R.id.txt_announcement).visibility =
						View.GONE
			}
			findViewById<TextView>(R.id.txt_announcement).movementMethod =
					LinkMovementMethod.getInstance() // make the links in the announcement text clickable
			findViewById<TextView>(R.id.txt_announced_time).text =
					announcementData.createdat?.let {
						DDUtility.formatDateFromDateString("dd-MMM-yy hh.mm.ss.SSSSSS aa",
								"EEE MMM dd, h:mm aa", it)
					}
			findViewById<View>(R.id.layout_item_reply).visibility = View.GONE
			findViewById<View>(R.id.layout_item_announcement_reply).visibility =
					View.GONE
			findViewById<View>(R.id.layout_item_yes_no_buttons).visibility =
					View.GONE

		}
	}

	/**
	 * Builds a fresh adapter on every render, so a refetch replaces the list instead of appending
	 * to it. A null list is passed through to the adapter unchanged.
	 */
	private fun setAttachmentsList(attachmentsList: ArrayList<DDAnnouncementAttachmentBean?>?) { // set the attachments list
		val attachmentsAdapter = DDAnnouncementAttachmentAdapter(this, attachmentsList, this)
		findViewById<RecyclerView>(R.id.rv_announcement_attachments).layoutManager =
				LinearLayoutManager(this)

		findViewById<RecyclerView>(R.id.rv_announcement_attachments).adapter =
				attachmentsAdapter
	}

	/**
	 * Types are matched exactly and are case-sensitive, so "JPG" falls to the empty branch. "jpg"
	 * and "png" open the url in an image dialog, "pdf" is handed to FileOpen along with its type,
	 * and a null type or any other type is ignored.
	 */
	override fun onAttachmentClicked(attachment: DDAnnouncementAttachmentBean?, position: Int) {
		if (attachment?.attachtype != null) {
			when (attachment.attachtype) {
				"jpg", "png" -> {
					val ddImageViewDialog = DDImageViewDialog(this, attachment.url,
							ContextCompat.getDrawable(this, R.drawable.ic_image_file),
							ContextCompat.getColor(this, R.color.colorPrimary))
					ddImageViewDialog.show()
				}
				"pdf"        -> FileOpen().openFile(this, attachment.url, attachment.attachtype)

				else         -> {
				}
			}
		}
	}


}
