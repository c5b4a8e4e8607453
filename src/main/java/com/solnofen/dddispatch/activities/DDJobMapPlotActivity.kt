/*
 * Shows one location on a satellite Google Map, with a bottom-sheet instruction card over it. The
 * title, coordinates, an optional marker icon and the marker title come from intent extras. Once
 * the map is ready, a marker is placed and the camera moves to it only when both "lat" and "lng"
 * are present. The card can be pushed down to a thin peek by hiding it or by the close button, and
 * it can be dragged back up.
 */
package com.solnofen.dddispatch.activities

import android.os.Bundle
import android.view.View
import com.solnofen.dddispatch.R
import com.solnofen.dddispatch.utilities.DDUtility
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.OnMapReadyCallback
import com.google.android.gms.maps.SupportMapFragment
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.MarkerOptions
import com.google.android.material.bottomsheet.BottomSheetBehavior

class DDJobMapPlotActivity : DDBaseActivity(), OnMapReadyCallback {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_job_map_ploat)
        initViews()
    }

    /**
     * This method used to initialize views.
     */
    private fun initViews() {
        initToolbar()
        // The toolbar title comes from the "title" extra.
        title = intent.getStringExtra("title")

        val mapFragment = supportFragmentManager
            .findFragmentById(R.id.map) as SupportMapFragment
        // onMapReady is called back once the map is ready, so marker setup waits for it.
        mapFragment.getMapAsync(this)

        // The sheet starts expanded. Hiding it is turned into a collapse with a 5px peek so it can
        // be dragged back; a collapse keeps the peek it was given, and every other state uses a
        // 70px peek.
        val behavior = BottomSheetBehavior.from(findViewById<View>(R.id.instr_card))
        behavior.state = BottomSheetBehavior.STATE_EXPANDED
        behavior.setBottomSheetCallback(object : BottomSheetBehavior.BottomSheetCallback() {
            override fun onStateChanged(bottomSheet: View, newState: Int) {
                when (newState) {
                    BottomSheetBehavior.STATE_HIDDEN -> {
                        behavior.state = BottomSheetBehavior.STATE_COLLAPSED
                        behavior.peekHeight = 5
                    }
                    BottomSheetBehavior.STATE_SETTLING, BottomSheetBehavior.STATE_COLLAPSED -> {}
                    else -> {
                        behavior.peekHeight = 70
                    }
                }
            }

            override fun onSlide(bottomSheet: View, slideOffset: Float) {}
        })

        // Close collapses the card to the same 5px peek that a hide produces. It does nothing when
        // the card is already collapsed.
        findViewById<View>(R.id.close).setOnClickListener {
            if(behavior.state != BottomSheetBehavior.STATE_COLLAPSED) {
                behavior.state = BottomSheetBehavior.STATE_COLLAPSED
                behavior.peekHeight = 5
            }
        }
    }

    /**
     * Satellite map type is applied whether or not a marker was placed.
     */
    override fun onMapReady(googleMap: GoogleMap?) {

        if (intent.hasExtra("lat") && intent.hasExtra("lng")) {
            val latLng = LatLng(intent.getDoubleExtra("lat", 0.0), intent.getDoubleExtra("lng", 0.0))
            // A non-zero "icon" extra is used as a drawable resource for a vector marker titled by
            // "EQPNAME", with its info window opened. Zero gives a default marker titled with the
            // load string. Either way the camera then centres at zoom 15.
            if (intent.getIntExtra("icon", 0) != 0) {
                googleMap?.addMarker(MarkerOptions().icon(DDUtility.bitmapDescriptorFromVector(intent.getIntExtra("icon", 0), application)).position(latLng).title(intent.getStringExtra("EQPNAME")))?.showInfoWindow()
            } else {
                googleMap?.addMarker(MarkerOptions().position(latLng).title(getString(R.string.load)))
            }

            googleMap?.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng,15f))
        }
        googleMap?.mapType = GoogleMap.MAP_TYPE_SATELLITE
    }
}
