/*
 * Lets the user pick an arrival or departure time for a round by showing recorded location points
 * on a satellite map, then sends the chosen time to the server. Once the map is ready, onMapReady
 * either loads points around the ORIG_DT extra or opens a time picker straight away.
 * invokeLocationPoints fetches points for currentTime; addLocMarkers and addJobLocMarker draw them
 * as time-labelled markers joined by a dashed line, plus a job pin. The arrow buttons shift
 * currentTime and reload the points. Confirming a marker, or picking a time, goes through
 * getRequest and invokeUpdateRoundApi, which sets RESULT_OK and finishes on success.
 */
package com.solnofen.dddispatch.activities

import android.app.Activity
import android.content.DialogInterface
import android.os.Bundle
import android.view.View
import android.widget.TextView

import androidx.core.content.ContextCompat

import com.solnofen.dddispatch.R
import com.solnofen.dddispatch.app.DDDispatchApp
import com.solnofen.dddispatch.dialogs.DDTimeChooseAlertDialog
import com.solnofen.dddispatch.dialogs.DDTimePickerDialog
import com.solnofen.dddispatch.utilities.DDUtility
import com.solnofen.dddispatch.webservice.app.apis.DDFBUpdateRoundApi
import com.solnofen.dddispatch.webservice.app.common.DDCommonApi
import com.solnofen.dddispatch.webservice.app.requestbeans.DDFBRoundRequest
import com.solnofen.dddispatch.webservice.app.requestbeans.DDGetLocationsRequest
import com.solnofen.dddispatch.webservice.app.responsebeans.DDBaseResponseBean
import com.solnofen.dddispatch.webservice.app.responsebeans.DDLocHistoryBean
import com.solnofen.dddispatch.webservice.app.responsebeans.DDLocHistoryResponse
import com.solnofen.dddispatch.webservice.baseapi.APICallback
import com.solnofen.dddispatch.webservice.baseapi.APIError
import com.solnofen.dddispatch.webservice.baseapi.BaseAPIResponseBean
import com.solnofen.dddispatch.webservice.baseapi.RequestMethod
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.OnMapReadyCallback
import com.google.android.gms.maps.SupportMapFragment
import com.google.android.gms.maps.model.BitmapDescriptorFactory
import com.google.android.gms.maps.model.Dash
import com.google.android.gms.maps.model.Gap
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.Marker
import com.google.android.gms.maps.model.MarkerOptions
import com.google.android.gms.maps.model.PatternItem
import com.google.android.gms.maps.model.PolylineOptions
import com.google.maps.android.ui.IconGenerator

import java.util.Calendar

/**
 * This activity is used to show time on map....
 */
class DDArrivalDepartChooseMapActivity : DDBaseActivity(), OnMapReadyCallback {

    /**
     * Zoom used for every camera move: the reset button, the selected marker and the fallback to
     * the middle point.
     */
    private val ZOOM_LEVEL = 16f
    /**
     * Tag for the marker drawn at ORIG_DT; tagged markers only show an informational dialog when
     * tapped, never the confirm dialog.
     */
    private val CRNT_MARKER = "crnt_marker"
    private var map: GoogleMap? = null
    /**
     * Time in MMddyyHHmm form that the points are centred on. It stays null until ORIG_DT is
     * assigned, and the picker's cancel listener uses that null to decide whether to close the
     * screen.
     */
    private var currentTime : String? = null
    private var timeShownTV : TextView? = null
    /**
     * Where the reset button moves the camera back to; set by drawSelectedMarker or by the
     * middle-point fallback, and cleared on each reload.
     */
    private var mapCenterLoc : LatLng? = null

    /**
     * Marker currently drawn in the highlighted style while its confirm dialog is shown; set to
     * null whenever the map is redrawn.
     */
    private var selectedMarker : Marker? = null


    /**
     * The layout must be set before initViews, because initViews looks up views and the map
     * fragment from it.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_arrival_depart_choose_map)
        initViews()
    }

    /**
     * The map loads asynchronously, so listeners that use the map are attached later, in
     * onMapReady, not here.
     */
    private fun initViews() {
        initToolbar()
        title = intent.getStringExtra("title")
        timeShownTV = findViewById(R.id.curnt_time_tv)
        val mapFragment = supportFragmentManager.findFragmentById(R.id.map) as SupportMapFragment
        mapFragment.getMapAsync(this)

    }
    /**
     * With HAS_SYS_VALUE the screen starts from a known time and shows points; without it the user
     * must type a time directly. Click handlers are attached in both cases.
     */
    override fun onMapReady(googleMap: GoogleMap?) {
        map = googleMap
        googleMap?.mapType = GoogleMap.MAP_TYPE_SATELLITE
        if(intent.getBooleanExtra("HAS_SYS_VALUE", false)){
            currentTime = intent.getStringExtra("ORIG_DT")
            invokeLocationPoints()
        }else{
            showTimePickerDialog()
        }
        mapMarkerClick()

    }

    private fun mapMarkerClick() {
        map?.setOnMarkerClickListener(object : GoogleMap.OnMarkerClickListener {
            override fun onMarkerClick(marker: Marker): Boolean {
                // Returning false for the job pin lets the map's default click handling run for
                // it; returning true consumes clicks on time markers so that only showMarkerClick
                // reacts.
                return if(marker.tag != null && marker.tag.toString() == "dd-location-tag")
                    false
                else{
                    showMarkerClick(marker)
                    true
                }
            }
        })

        // Tapping empty map space redraws the highlighted marker in its normal style; the
        // selectedMarker field itself is kept.
        map?.setOnMapClickListener(object : GoogleMap.OnMapClickListener {
            override fun onMapClick(latLng: LatLng) {
                resetSelectedMarker()
            }
        })
        // Restores the original time and camera position, then reloads the points for ORIG_DT.
        findViewById<View?>(R.id.reset)?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                if(mapCenterLoc != null)
                    map?.moveCamera(CameraUpdateFactory.newLatLngZoom(mapCenterLoc , ZOOM_LEVEL))
                currentTime = intent.getStringExtra("ORIG_DT")
                invokeLocationPoints()

            }
        })
        findViewById<View>(R.id.left_arrow_ib).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                // Moves the time window back by 60 in MMddyyHHmm terms; the right arrow moves it
                // forward by the same step. manageViews decides whether each arrow is shown.
                currentTime = DDUtility.getDate(currentTime, "MMddyyHHmm", -60)
                invokeLocationPoints()
            }

        })
        findViewById<View>(R.id.right_arrow_ib).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                currentTime = DDUtility.getDate(currentTime, "MMddyyHHmm", 60)
                invokeLocationPoints()
            }

        })
    }

    /**
     * Redraws selectedMarker with the normal markerText style, using its title as the label (or an
     * empty label if it has no title). It does not clear the field.
     */
    private fun resetSelectedMarker() {
        val iconFactory = IconGenerator(this)
        iconFactory.setTextAppearance(R.style.markerText)
        if(selectedMarker != null) {
            selectedMarker?.setIcon(
                BitmapDescriptorFactory.fromBitmap(
                    iconFactory.makeIcon(if(selectedMarker?.title != null)selectedMarker?.title else "")
                )
            )
        }
    }

    /**
     * Builds a phrase from the load/unload string ("L" picks load, any other value unload) and the
     * arrived/depart string, and uses it in the dialog text. Markers without a tag are plain time
     * markers that can be confirmed; tagged ones only get a message.
     */
    private fun showMarkerClick(marker: Marker) {
        val iconFactory = IconGenerator(this@DDArrivalDepartChooseMapActivity)
        var arriveDepartText = intent.getStringExtra("LOAD_DUMP")
        if(arriveDepartText == "L")
            arriveDepartText = getString(R.string.load).toLowerCase()+" "
        else
            arriveDepartText = getString(R.string.unload).toLowerCase()+" "


        arriveDepartText = "$arriveDepartText${
            if(intent.getStringExtra("ARRIVAL_DEPART") == "A")
                getString(R.string.arrived_at)
            else
                getString(R.string.depart_from)
        }"
        var highlightMsg = getString(R.string.your_marked_time)
        highlightMsg = String.format(highlightMsg, arriveDepartText, marker.title)

        // Highlights the tapped marker and asks for confirmation. Saving sends the marker's title,
        // which is its displayed time, as the chosen time.
        if(marker.tag == null) {
            resetSelectedMarker()
            iconFactory.setTextAppearance(R.style.markerTextSelected)
            marker.setIcon(BitmapDescriptorFactory.fromBitmap(iconFactory.makeIcon(marker.title)))
            selectedMarker = marker
            marker.hideInfoWindow()
            object : DDTimeChooseAlertDialog() {
                override fun save() {
                    invokeUpdateRoundApi(getRequest(marker.title))
                    resetSelectedMarker()
                }
            }.create(this@DDArrivalDepartChooseMapActivity)
                .show(String.format(getString(R.string.time), arriveDepartText, marker.title))
        }
        else
            showDialogOk(DDUtility.camelCase(arriveDepartText), highlightMsg)
    }



    /**
     * The time label and arrows are only updated when a time exists. The request carries the
     * employee id from the app profile plus the round extras from the intent.
     */
    private fun invokeLocationPoints(){
        if(currentTime != null){
            manageViews()
        }
        showProgressDialog()
        val request = DDGetLocationsRequest(
            DDDispatchApp.getAppInstance().profileBean?.empid
        )
        request.arrordep = intent.getStringExtra("ARRIVAL_DEPART")
        request.origdt = currentTime
        request.fbid = intent.getStringExtra("fbid")
        request.fbrid = intent.getStringExtra("fbillroundid")
        request.lord = intent.getStringExtra("LOAD_DUMP")


        DDCommonApi("fetchDDLocHistory.pl").method(RequestMethod.GET)
            .responseClass(DDLocHistoryResponse::class.java).performRequest(request,
                object : APICallback {
                    override fun requestCompleted(bean: BaseAPIResponseBean?, error: APIError) {
                        dismissProgressDialog()
                        if(error == APIError.NONE) {
                            val responseBean = bean as? DDLocHistoryResponse
                            // Return code 0 with data draws the map, and 0 without data falls back
                            // to the time picker. -1 goes to handleError, and any other code also
                            // opens the picker.
                            if(responseBean?.returnCode == 0){
                                responseBean.data?.let {
                                    addLocMarkers(it.locArr)
                                    addJobLocMarker(it.jobLoc)
                                } ?: run {
                                    showTimePickerDialog()
                                }

                            }else if(responseBean?.returnCode == -1){
                                handleError(responseBean.returnCode)
                            }else{
                                showTimePickerDialog()
                            }
                        }else{
                            manageApiError(error)
                        }

                    }
                })
    }

    /**
     * The label shows the window from currentTime shifted by -30 to currentTime shifted by +30,
     * for example "01:30 PM - 02:30 PM". Both arrows are bounded against the start_time extra
     * through getTimeDifference.
     */
    private fun manageViews() {
        timeShownTV?.text = DDUtility.changeDateFormat(DDUtility.getDate(currentTime, "MMddyyHHmm", -30),"MMddyyHHmm","hh:mm aa")+
            " - "+DDUtility.changeDateFormat(DDUtility.getDate(currentTime, "MMddyyHHmm", 30),"MMddyyHHmm", "hh:mm aa")

        // The right arrow is hidden when the difference between start_time shifted by 600 and the
        // window end, both as HHmm, is below 1.
        var difference: Long = DDUtility.getTimeDifference(DDUtility.getDate(intent.getStringExtra("start_time"), "HHmm", 600), DDUtility.changeDateFormat(DDUtility.getDate(currentTime, "MMddyyHHmm", 30),"MMddyyHHmm","HHmm"),"HHmm")
        if(difference < 1) {
            findViewById<View>(R.id.right_arrow_ib).visibility = View.GONE
        }
        else
            findViewById<View>(R.id.right_arrow_ib).visibility = View.VISIBLE

        // The left arrow is shown only when the difference between start_time and the window start
        // is below 1.
        difference = DDUtility.getTimeDifference(intent.getStringExtra("start_time"), DDUtility.changeDateFormat(DDUtility.getDate(currentTime, "MMddyyHHmm", -30),"MMddyyHHmm","HHmm")
            ,"HHmm")
        if(difference < 1)
            findViewById<View>(R.id.left_arrow_ib).visibility = View.VISIBLE
        else
            findViewById<View>(R.id.left_arrow_ib).visibility = View.GONE
    }


    /**
     * A null or empty list opens the picker and returns before the map is cleared, so the
     * previously drawn markers stay on screen.
     */
    private fun addLocMarkers(locArr: ArrayList<DDLocHistoryBean>?) {
        locArr?.let {
            if(locArr.size< 1) {
                showTimePickerDialog()
                return
            }
        }?:run{
            showTimePickerDialog()
            return
        }
        var polylineCoord = getPolyLineOption()
        val iconFactory = IconGenerator(this)
        iconFactory.setTextAppearance(R.style.markerText)
        // Clearing the map also removes the job pin; it is added again after this method returns.
        map?.clear()
        mapCenterLoc = null
        selectedMarker = null
        // Points are added to the line in list order. The point whose time equals ORIG_DT
        // (ignoring case) is drawn as the current marker, and every other point gets a plain time
        // label.
        for(loc in locArr){
            loc?.let {loc ->
                val location = LatLng(loc.lat, loc.lng)
                polylineCoord.add(location)
                val time = DDUtility.changeDateFormat(loc.locdt, "MMddyyHHmm", "h:mm aa")
                val icon = iconFactory.makeIcon(time)
                if(loc.locdt != null && loc.locdt.equals(intent.getStringExtra("ORIG_DT"),true)){
                    drawSelectedMarker(location, time)
                }else {
                    val marker = map?.addMarker(
                        MarkerOptions().position(location).title(time)
                            .icon(BitmapDescriptorFactory.fromBitmap(icon))
                    )
                    marker?.hideInfoWindow()
                }

            }
        }

        // No point matched ORIG_DT, so the camera centres on the middle element; with 5 points
        // that is index 2, and with 4 points also index 2.
        if(mapCenterLoc == null) {
            map?.moveCamera(
                CameraUpdateFactory.newLatLngZoom(
                    LatLng(
                        locArr[locArr.size / 2].lat,
                        locArr[locArr.size / 2].lng
                    ), ZOOM_LEVEL
                )
            )
            mapCenterLoc = LatLng(
                locArr[locArr.size / 2].lat,
                locArr[locArr.size / 2].lng
            )
        }

        drawPolyLines(polylineCoord)
    }

    private fun getPolyLineOption() : PolylineOptions{
        val polylineOption = PolylineOptions()
        polylineOption.width(10f)
        polylineOption.color(ContextCompat.getColor(this@DDArrivalDepartChooseMapActivity, R.color.white))
        return polylineOption
    }

    /**
     * Uses a colorPrimary background and the CRNT_MARKER tag. It also sets mapCenterLoc, which
     * stops addLocMarkers from falling back to the middle point.
     */
    private fun drawSelectedMarker(loc: LatLng, time : String){
        val iconFactory = IconGenerator(this@DDArrivalDepartChooseMapActivity)
        iconFactory.setTextAppearance(R.style.markerTextCurrent)
        iconFactory.setColor(ContextCompat.getColor(this@DDArrivalDepartChooseMapActivity, R.color.colorPrimary))
        val marker = map?.addMarker(
            MarkerOptions().position(loc).title(time)
                .icon(BitmapDescriptorFactory.fromBitmap(iconFactory.makeIcon(time)))
        )
        marker?.hideInfoWindow()
        marker?.tag = CRNT_MARKER
        map?.moveCamera(CameraUpdateFactory.newLatLngZoom(loc , ZOOM_LEVEL))
        mapCenterLoc = loc
    }

    /**
     * The picker starts at the hour and minute of ORIG_DT and runs in 12-hour mode. Choosing a
     * time sends it at once, with no marker involved.
     */
    private fun showTimePickerDialog(){
        val calendar = DDUtility.getCalendar(intent.getStringExtra("ORIG_DT"), "MMddyyHHmm")
        val timePickerDialog: DDTimePickerDialog = DDTimePickerDialog(
            this, R.style.timePicker,
            { timePicker, hour, min ->
                val amPm: String = if (hour < 12) {
                    getString(R.string.am)
                } else {
                    getString(R.string.pm)
                }

                // Turns the 24-hour value into "hh:mm" plus the am/pm string; for example, hour 14
                // and minute 5 give "02:05" followed by the pm string.
                val selectedTime = String.format("%02d:%02d %s", if(hour >= 12) hour-12 else hour, min, amPm)
                invokeUpdateRoundApi(getRequest(selectedTime))

            }, calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE), false
        )
        timePickerDialog.setTitle(getString(R.string.select_time))
        timePickerDialog.show()
        timePickerDialog.setCancelable(false)
        timePickerDialog.changeDividerColorTimePicker()
        timePickerDialog.setOnCancelListener(object : DialogInterface.OnCancelListener {
            override fun onCancel(dialog: DialogInterface) {
                // If no time was ever loaded there is nothing to show behind the dialog, so the
                // screen closes.
                if(currentTime == null){
                    finish()
                }
            }
        })
    }

    /**
     * The dash pattern has to be set on the Polyline returned by addPolyline. The result is
     * 30-pixel dashes with 20-pixel gaps.
     */
    private fun drawPolyLines(polylineCoord :  PolylineOptions){
        val polyLine = map?.addPolyline(polylineCoord)

        val PATTERN_DASH_LENGTH_PX = 30
        val PATTERN_GAP_LENGTH_PX = 20
        val DOT: PatternItem = Dash(PATTERN_DASH_LENGTH_PX.toFloat())
        val GAP: PatternItem = Gap(PATTERN_GAP_LENGTH_PX.toFloat())
        val PATTERN_POLYLINE_DOTTED = listOf(DOT, GAP)
        polyLine?.pattern = PATTERN_POLYLINE_DOTTED
    }

    /**
     * The job pin is titled with the bean's source. Its tag makes the click listener return false,
     * so the map's default click handling runs for it.
     */
    private fun addJobLocMarker(jobLoc: DDLocHistoryBean) {
        val markerOptions = MarkerOptions().position(LatLng(jobLoc.lat, jobLoc.lng)).title(jobLoc.source)
            .icon(
                DDUtility.getMarkerIconFromDrawable(
                    ContextCompat.getDrawable(
                        this@DDArrivalDepartChooseMapActivity,
                        R.drawable.ic_destination_pin
                    )
                )
            )
        val marker = map?.addMarker(markerOptions)
        marker?.tag = "dd-location-tag"
    }

    private fun getRequest(timeIn: String?): DDFBRoundRequest? {
        // The chosen time in "hh:mm aa" form becomes HHmm and is appended to the date returned by
        // getWorkDate. For example, "02:05 PM" becomes "1405" after that date.
        val workDate = DDUtility.getWorkDate(DDUtility.changeDateFormat(timeIn, "hh:mm aa", "HHmm"), intent.getStringExtra("work_date"), intent.getStringExtra("start_time")) + DDUtility.changeDateFormat(timeIn, "hh:mm aa", "HHmm")
        val updateRequest = DDFBRoundRequest()
        // The type extra picks the field to fill: 1 is source arrival, 3 source departure, 4
        // destination arrival and 5 destination departure. A missing type returns null. Any other
        // value returns a request with only fbrid set.
        when (intent.getIntExtra("type", -1)) {
            1 -> updateRequest.srcarrival = workDate
            3 -> updateRequest.srcdepart = workDate
            4 -> updateRequest.dstarrival = workDate
            5 -> updateRequest.dstdepart = workDate
            -1 -> return null
        }
        updateRequest.fbrid = intent.getStringExtra("fbillroundid")
        return updateRequest
    }

    /**
     * Return codes 0 and 1 both count as success and close the screen with RESULT_OK. A response
     * that is not a DDBaseResponseBean shows the server-not-reachable message, and transport
     * errors go to manageApiError.
     */
    private fun invokeUpdateRoundApi(request: DDFBRoundRequest?) {
        showProgressDialog()
        DDFBUpdateRoundApi().performRequest(request, object : APICallback {
            override fun requestCompleted(bean: BaseAPIResponseBean?, error: APIError?) {
                dismissProgressDialog()
                if (error == APIError.NONE) {
                    val responseBean = bean as? DDBaseResponseBean
                    if(responseBean == null){
                        showDialogOk(null, getString(R.string.server_not_reachable))
                        return
                    }
                    if (responseBean.returnCode == 1 || responseBean.returnCode == 0) {
                        setResult(Activity.RESULT_OK)
                        finish()
                    }else{
                        handleError(responseBean.returnCode)
                    }
                } else
                    manageApiError(error)
            }

        })
    }
}
