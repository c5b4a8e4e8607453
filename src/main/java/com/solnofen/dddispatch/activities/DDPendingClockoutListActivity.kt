/*
 * Shows an employee's pending clock-out time cards and the announcements in two lists on one
 * screen. Each resume or swipe-to-refresh requests the pending clock-outs for the profile's
 * employee id. That callback always chains the announcements request, and the announcements
 * callback is what closes the progress dialog and the refresh spinner. Each list setter records
 * whether its list came back empty, and the "no notifications" label is shown only when both flags
 * are true. Tapping an announcement opens its details screen.
 */
package com.solnofen.dddispatch.activities

import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.solnofen.dddispatch.R
import com.solnofen.dddispatch.adapters.DDAnnouncementAdapter
import com.solnofen.dddispatch.adapters.DDClockoutPendingAdapter
import com.solnofen.dddispatch.app.DDDispatchApp
import com.solnofen.dddispatch.webservice.app.apis.DDAnnouncementApi
import com.solnofen.dddispatch.webservice.app.common.DDCommonApi
import com.solnofen.dddispatch.webservice.app.requestbeans.DDEmpRequest
import com.solnofen.dddispatch.webservice.app.requestbeans.DDSessionRequest
import com.solnofen.dddispatch.webservice.app.responsebeans.DDAnnouncementBean
import com.solnofen.dddispatch.webservice.app.responsebeans.DDAnnouncementsResponse
import com.solnofen.dddispatch.webservice.app.responsebeans.DDBaseResponseBean
import com.solnofen.dddispatch.webservice.app.responsebeans.DDClockoutPendingBean
import com.solnofen.dddispatch.webservice.app.responsebeans.DDClockoutPendingResponse
import com.solnofen.dddispatch.webservice.baseapi.APICallback
import com.solnofen.dddispatch.webservice.baseapi.APIError
import com.solnofen.dddispatch.webservice.baseapi.BaseAPIResponseBean
import com.solnofen.dddispatch.webservice.baseapi.RequestMethod

class DDPendingClockoutListActivity : DDBaseActivity(), DDAnnouncementAdapter.AnnouncementClickListener {

    /**
     * Each getter calls findViewById on every access instead of caching the view, so these are
     * usable only after setContentView in onCreate.
     */
    private val swipe_refresh get() = findViewById<SwipeRefreshLayout>(R.id.swipe_refresh)
    private val clock_rv get() = findViewById<RecyclerView>(R.id.clock_rv)
    private val rv_announcements get() = findViewById<RecyclerView>(R.id.rv_announcements)
    private val txt_label_pending_time_cards get() = findViewById<View>(R.id.txt_label_pending_time_cards)
    private val txt_label_no_notifications get() = findViewById<View>(R.id.txt_label_no_notifications)
    private val txt_label_announcements get() = findViewById<View>(R.id.txt_label_announcements)

    /**
     * Both flags start false, so the no-notifications label stays hidden until both lists have
     * reported empty. If the pending request fails or lacks data, isNoPendingClockOuts keeps its
     * previous value.
     */
    private var isNoNotifications: Boolean = false
    private var isNoPendingClockOuts: Boolean = false


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_clock_pending)
        initViews()
    }

    /**
     * Loading in onResume instead of onCreate reloads both lists when the user returns from the
     * announcement details screen.
     */
    override fun onResume() {
        super.onResume()
        invokeClockoutPendingApi()
    }

    private fun initViews() {
        initToolbar()
        title = getString(R.string.title_notifications)
        initListeners()
    }

    private fun initListeners() {
        swipe_refresh.setOnRefreshListener { invokeClockoutPendingApi() }
    }

    private fun invokeClockoutPendingApi() {
        showProgressDialog()
        // Without a profile there is no employee id to send. The dialog and spinner are cleared
        // here because the announcements callback that normally clears them is never reached.
        if (DDDispatchApp.getAppInstance().profileBean == null) {
            dismissProgressDialog()
            swipe_refresh.setRefreshing(false)
            return
        }
        val pendingClockoutsApi = DDCommonApi("getPendingClockouts.pl")
        pendingClockoutsApi.method(RequestMethod.GET).responseClass(DDClockoutPendingResponse::class.java)
            .performRequest(
                DDEmpRequest(DDDispatchApp.getAppInstance().profileBean?.empid),
                object : APICallback {
                    override fun requestCompleted(response: BaseAPIResponseBean?, error: APIError) {
                        // Announcements are requested before this response is examined, so they
                        // load whether or not the pending request succeeded.
                        getAnnouncements()
                        if (error == APIError.NONE) {
                            // A response of any other type makes the safe cast yield null, so the
                            // comparison with 0 below is false.
                            val clockoutPendingBean = response as? DDBaseResponseBean
                            if (clockoutPendingBean?.returnCode == 0) {
                                val clockoutPendingResponse = response as DDClockoutPendingResponse
                                if (clockoutPendingResponse.data != null) {
                                    setPendingTimeCardData(clockoutPendingResponse.data)
                                } else
                                    handleError( clockoutPendingBean.returnCode)
                            }
                        } else
                            manageApiError(error)
                    }
                })
    }

    private fun setPendingTimeCardData(data: ArrayList<DDClockoutPendingBean>?) {
        // A null or empty list counts as no pending clock-outs. The label and any earlier rows are
        // removed and the flag is set for manageVisibilityForNoData.
        if (data == null || data.size == 0) {
            txt_label_pending_time_cards.visibility = View.GONE
            clock_rv.setAdapter(null)
            isNoPendingClockOuts = true
            return
        }
        txt_label_pending_time_cards.visibility = View.VISIBLE
        isNoPendingClockOuts = false
        // A new adapter and layout manager are built on every refresh, replacing whatever the list
        // showed before.
        val timeCardsAdapter = DDClockoutPendingAdapter(this, data)
        // With nested scrolling off, the list does not take part in nested scroll dispatch with
        // its parent.
        clock_rv.setNestedScrollingEnabled(false)
        clock_rv.setLayoutManager(LinearLayoutManager(this))
        clock_rv.setAdapter(timeCardsAdapter)
    }


    /**
     * This is get announcements API method which call webservice server
     * call to perform an action
     */
    private fun getAnnouncements() {
        val announcementsApi = DDAnnouncementApi()
        announcementsApi.performRequest(DDSessionRequest(), object : APICallback {
            override fun requestCompleted(bean: BaseAPIResponseBean?, e: APIError) {
                // This runs after the pending request's callback, so it ends the progress dialog
                // and spinner started by invokeClockoutPendingApi.
                dismissProgressDialog()
                swipe_refresh.setRefreshing(false)
                if (e == APIError.NONE) {
                    val responseBean = bean as? DDBaseResponseBean
                    // A null bean or one of an unexpected type is reported as the server being
                    // unreachable, and the lists are left unchanged.
                    if (responseBean == null) {
                        showDialogOk(null, getString(R.string.server_not_reachable))
                        return
                    }
                    if (responseBean.returnCode != 0) {
                        handleError( responseBean.returnCode)
                    } else {
                        val announcementsResponse = bean as DDAnnouncementsResponse
                        // Order matters here: setAnnouncementList must update isNoNotifications
                        // before manageVisibilityForNoData reads both flags.
                        setNewsCountOnToolbar(announcementsResponse.newNewsCount)
                        setAnnouncementList(announcementsResponse.data)
                        // The label is evaluated only on a successful announcements response, so a
                        // failed request leaves it as it was.
                        manageVisibilityForNoData()
                    }
                } else {
                    manageApiError(e)
                }
            }
        })
    }

    private fun manageVisibilityForNoData() {
        if (isNoNotifications && isNoPendingClockOuts) {
            txt_label_no_notifications.visibility = View.VISIBLE
        } else {
            txt_label_no_notifications.visibility = View.GONE
        }
    }

    /**
     * Mirrors setPendingTimeCardData. A null or empty list hides the heading, clears the adapter
     * and sets isNoNotifications.
     */
    private fun setAnnouncementList(data: ArrayList<DDAnnouncementBean>?) {
        if (data == null || data.size == 0) {
            txt_label_announcements.visibility = View.GONE
            rv_announcements.setAdapter(null)
            isNoNotifications = true
            return
        }
        txt_label_announcements.visibility = View.VISIBLE
        isNoNotifications = false
        val announcementsAdapter = DDAnnouncementAdapter(
            data,
            this,
            this@DDPendingClockoutListActivity
        )
        rv_announcements.setNestedScrollingEnabled(false)
        rv_announcements.setLayoutManager(LinearLayoutManager(this@DDPendingClockoutListActivity))
        rv_announcements.setAdapter(announcementsAdapter)
    }

    private fun setNewsCountOnToolbar(newNewsCount: String?) {
        if (newNewsCount != null) {
            // The total is the stored pending clock-out count plus the new-news count, for example
            // 2 and "3" give 5. A null count leaves the total unchanged, and a non-numeric string
            // makes toInt throw NumberFormatException.
            DDDispatchApp.getAppInstance().totalNotificationCount = DDDispatchApp.getAppInstance().pendingClockOutCount + newNewsCount.toInt()
        }
    }

    override fun onAnnouncementItemClickListener(
        announcement: DDAnnouncementBean,
        position: Int
    ) {
        val intent = Intent(this, DDAnnouncementDetailsActivity::class.java)
        // With FLAG_ACTIVITY_CLEAR_TOP, if a details screen is already in the task, the activities
        // above it are finished and that instance receives this intent.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
        // The details screen must read the announcement back under this same key.
        intent.putExtra("KEY_DD_ANNOUNCEMENT_OBJECT", announcement)
        startActivity(intent)
    }

}
