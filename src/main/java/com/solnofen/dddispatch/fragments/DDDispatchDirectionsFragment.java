/*
 * Fills a directions card with staging, load (origin) and unload (destination) sections taken from
 * a dispatch bean. Each section has a header that collapses or expands its body, and a button that
 * opens the Google Maps app at that section's coordinates. setDirectionDetails must run after the
 * view exists: the section setters store the load and unload coordinates in fields, and 800 ms
 * later two child satellite map fragments read those fields to place markers. Tapping a map frame
 * opens DDJobMapPlotActivity with that point, its title and the marker icon chosen when the map
 * was ready.
 */
package com.solnofen.dddispatch.fragments;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.solnofen.dddispatch.R;
import com.solnofen.dddispatch.activities.DDJobMapPlotActivity;
import com.solnofen.dddispatch.utilities.DDUtility;
import com.solnofen.dddispatch.webservice.app.responsebeans.DDDispatchBean;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

/* Fragment for displaying Directions info */
public class DDDispatchDirectionsFragment extends Fragment {
    /**
     * Parsed from the bean's string coordinates by setOriginDetails and setDestDetails. When a
     * coordinate is missing, the field is not assigned, so on a first call the map gets no marker
     * and its camera is not moved.
     */
    private LatLng loadLoc, unloadLoc;
    /**
     * JOB_SITE is compared, ignoring case, with the origin and destination text. eqpName is set
     * only when the track unit has a category id, and it is sent as the EQPNAME extra.
     */
    private String JOB_SITE = "jobsite", eqpName;
    /**
     * Set inside the map-ready callbacks and stay 0 until then. A value of 0 tells gotoMapPlot to
     * leave out the icon and EQPNAME extras.
     */
    int loadResId = 0, unloadResId = 0;
    private Handler mHandler = new android.os.Handler();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager attaches the returned view itself.
        return inflater.inflate(R.layout.dispatch_directions_card, container, false);
    }

    /**
     * Needs getView() to be non-null, so it can only be called after onCreateView. A null bean or
     * a null makeup hides the whole card.
     */
    public void setDirectionDetails(final DDDispatchBean dispatchBean) {
        View view = getView();
        if (dispatchBean == null || dispatchBean.makeup == null) {
            view.setVisibility(View.GONE);
            return;
        }
        TextView loadTv = view.findViewById(R.id.location_details);
        // The expand_more icon is shown when a section is collapsed and expand_less when it is
        // open; the same pair is passed to all three header toggles.
        Drawable upArrow = ContextCompat.getDrawable(getActivity(), R.drawable.ic_expand_more_black_24px);
        Drawable downArrow = ContextCompat.getDrawable(getActivity(), R.drawable.ic_expand_less_black_24px);
        loadTv.setVisibility(View.GONE);
        view.findViewById(R.id.splitter5).setVisibility(View.GONE);
        // The origin and destination setters must run before the delayed task, because they fill
        // loadLoc and unloadLoc, which the map callbacks read.
        setStagingDetails(dispatchBean, view, upArrow, downArrow);
        setOriginDetails(dispatchBean, view, upArrow, downArrow);
        setDestDetails(dispatchBean, view, upArrow, downArrow);

        // Map setup is delayed 800 ms. For example, categoryid "161" parses to 161 and gives the
        // transportation icon for an end whose text is "jobsite". With no track unit or no
        // category id, category 0 and null texts give plain markers.
        mHandler.postDelayed(() -> {
            if (dispatchBean.trackunit != null && dispatchBean.trackunit.categoryid != null) {
                setMapFragments(Integer.parseInt(dispatchBean.trackunit.categoryid), dispatchBean.makeup.origin, dispatchBean.makeup.destination);
                eqpName = dispatchBean.trackunit.eqpname;
            } else {
                setMapFragments(0, null, null);
            }
        }, 800);

    }

    /* Setting map fragment lat, lng based on Track Unit Category id */
    private void setMapFragments(int categoryId, String load, String unload) {
        final SupportMapFragment loadMap, unloadMap;
        // The delayed task may run after the view is gone, in which case nothing is built.
        if(getView() ==  null)
            return;
        getView().findViewById(R.id.unload_card_map).setVisibility(View.VISIBLE);
        getView().findViewById(R.id.load_card_map).setVisibility(View.VISIBLE);
        // Each call makes fresh map fragments, which replace whatever sits in the map_load and
        // map_dest containers.
        loadMap = SupportMapFragment.newInstance();
        unloadMap = SupportMapFragment.newInstance();

        FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
        transaction.replace(R.id.map_load, loadMap);
        transaction.replace(R.id.map_dest, unloadMap);
        // commitAllowingStateLoss lets the commit go through even after the host's state has been
        // saved, where a plain commit would throw.
        transaction.commitAllowingStateLoss();

        // The callback runs once the map is ready and uses the load text and categoryId captured
        // from this call.
        loadMap.getMapAsync(googleMap -> {
            if (loadLoc != null) {
                // A custom icon is used only when the text equals "jobsite" ignoring case and the
                // category is nonzero. For example, "JobSite" with 163 gives the transportation
                // icon, while "Yard" gives a default marker and leaves loadResId unchanged.
                if (load != null && load.equalsIgnoreCase(JOB_SITE) && categoryId != 0) {
                    loadResId = getTrackUnitImg(categoryId);
                    googleMap.addMarker(new MarkerOptions()
                            .icon(DDUtility.bitmapDescriptorFromVector(loadResId, getContext()))
                            .position(loadLoc).title(getString(R.string.load)));
                }else{
                    googleMap.addMarker(new MarkerOptions().position(loadLoc).title(getString(R.string.load)));
                }
                googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(loadLoc, 15));
            }
            // Satellite type is set even when there is no location to show.
            googleMap.setMapType(GoogleMap.MAP_TYPE_SATELLITE);
        });

        unloadMap.getMapAsync(googleMap -> {
            if (unloadLoc != null) {
                if (unload != null && unload.equalsIgnoreCase(JOB_SITE) && categoryId != 0) {
                    unloadResId = getTrackUnitImg(categoryId);
                    googleMap.addMarker(new MarkerOptions()
                            .icon(DDUtility.bitmapDescriptorFromVector(unloadResId, getContext()))
                            .position(unloadLoc).title(getString(R.string.unload)));
                }else {
                    googleMap.addMarker(new MarkerOptions().position(unloadLoc).title(getString(R.string.unload)));
                }
                googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(unloadLoc, 15));
            }
            googleMap.setMapType(GoogleMap.MAP_TYPE_SATELLITE);
        });

        // The lambdas read loadLoc and loadResId (and their unload counterparts) at click time,
        // not when the listener is set. Each frame is hidden when its coordinates were missing.
        getView().findViewById(R.id.load_map_frame).setOnClickListener(view -> gotoMapPlot(loadLoc.latitude, loadLoc.longitude, getString(R.string.load), loadResId));
        getView().findViewById(R.id.unload_map_frame).setOnClickListener(view -> gotoMapPlot(unloadLoc.latitude, unloadLoc.longitude, getString(R.string.unload), unloadResId));
    }

    private void gotoMapPlot(double lat, double lng, String title, int iconResId) {
        Intent intent = new Intent(getActivity(), DDJobMapPlotActivity.class);
        // CLEAR_TOP reuses an existing DDJobMapPlotActivity in the task and closes the activities
        // above it.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("title", title);
        intent.putExtra("lat", lat);
        intent.putExtra("lng", lng);
        // The icon and equipment name are sent only when a custom icon was chosen; without an
        // equipment name, the title is used.
        if (iconResId != 0) {
            intent.putExtra("icon", iconResId);
            intent.putExtra("EQPNAME", eqpName != null ? eqpName : title);
        }
        startActivity(intent);
    }

    /*Set Staging details to expandable tool bar */
    private void setStagingDetails(final DDDispatchBean dispatchBean, View view, Drawable upArrow, Drawable downArrow) {
        TextView staging_title = view.findViewById(R.id.dire_staging_title);

        // The staging section is shown only when hasstaging equals "Y", ignoring case; otherwise
        // its header, splitter and body are hidden.
        if (dispatchBean.makeup.hasstaging != null && dispatchBean.makeup.hasstaging.equalsIgnoreCase("Y")) {
            TextView instructions = view.findViewById(R.id.instructions_details);
            // Null notes hide the instructions view; non-null notes are rendered as HTML.
            if (dispatchBean.makeup.stagingnotes == null)
                instructions.setVisibility(View.GONE);
            else
                instructions.setText(DDUtility.getFromHtml(dispatchBean.makeup.stagingnotes));
            staging_title.setOnClickListener(v -> {
                View staging = view.findViewById(R.id.dire_staging_main_layout);
                if (staging.getVisibility() == View.VISIBLE) {
                    staging.setVisibility(View.GONE);
                    staging_title.setCompoundDrawablesWithIntrinsicBounds(null, null, upArrow, null);
                } else {
                    staging.setVisibility(View.VISIBLE);
                    staging_title.setCompoundDrawablesWithIntrinsicBounds(null, null, downArrow, null);
                }
            });
            // The button is hidden when either coordinate is missing, but its listener is still
            // attached below.
            if (dispatchBean.makeup.staginglat == null || dispatchBean.makeup.staginglng == null)
                view.findViewById(R.id.directions_stag_fab).setVisibility(View.GONE);
            view.findViewById(R.id.directions_stag_fab).setOnClickListener(v -> {
                // Create a Uri from an intent string. Use the result to create an Intent.
                if (dispatchBean != null && dispatchBean.makeup != null) {
                    // The query is plain "lat,lng" text; for example, "40.1" and "-75.2" give
                    // &query=40.1,-75.2. setPackage limits the intent to the maps app, and the
                    // resolveActivity check skips the launch when no activity can handle it.
                    Uri gmmIntentUri = Uri.parse("https://www.google.com/maps/search/?api=1"
                            + "&query=" + dispatchBean.makeup.staginglat + "," + dispatchBean.makeup.staginglng);
                    Intent mapIntent = new Intent(Intent.ACTION_VIEW, gmmIntentUri);
                    mapIntent.setPackage("com.google.android.apps.maps");
                    if (mapIntent.resolveActivity(getActivity().getPackageManager()) != null) {
                        startActivity(mapIntent);
                    }
                }
            });
            // Relies on the visibilities set above: with neither a button nor instructions, the
            // whole staging section is hidden.
            if (view.findViewById(R.id.directions_stag_fab).getVisibility() == View.GONE && instructions.getVisibility() == View.GONE) {
                staging_title.setVisibility(View.GONE);
                view.findViewById(R.id.splitter3).setVisibility(View.GONE);
                view.findViewById(R.id.dire_staging_main_layout).setVisibility(View.GONE);
            }
        } else {
            staging_title.setVisibility(View.GONE);
            view.findViewById(R.id.splitter3).setVisibility(View.GONE);
            view.findViewById(R.id.dire_staging_main_layout).setVisibility(View.GONE);
        }
    }

    /*Set Source details to expandable tool bar */
    private void setOriginDetails(final DDDispatchBean dispatchBean, View view, Drawable upArrow, Drawable downArrow) {
        TextView origin = view.findViewById(R.id.origin);
        TextView start_title = view.findViewById(R.id.start_city);
        TextView textView = view.findViewById(R.id.dire_start_title);
        textView.setOnClickListener(v -> {
            View originLayout = view.findViewById(R.id.dire_start_main_layout);
            if (originLayout.getVisibility() == View.VISIBLE) {
                originLayout.setVisibility(View.GONE);
                textView.setCompoundDrawablesWithIntrinsicBounds(null, null, upArrow, null);
            } else {
                originLayout.setVisibility(View.VISIBLE);
                textView.setCompoundDrawablesWithIntrinsicBounds(null, null, downArrow, null);
            }
        });
        // Unlike the staging button, this launches without checking resolveActivity.
        view.findViewById(R.id.directions_origin_fab).setOnClickListener(v -> {
            // Create a Uri from an intent string. Use the result to create an Intent.
            Uri gmmIntentUri = Uri.parse("https://www.google.com/maps/search/?api=1"
                    + "&query=" + dispatchBean.makeup.srclat + "," + dispatchBean.makeup.srclng);
            Intent mapIntent = new Intent(Intent.ACTION_VIEW, gmmIntentUri);
            mapIntent.setPackage("com.google.android.apps.maps");
            startActivity(mapIntent);
        });

        // Coordinates are parsed with Double.parseDouble. If either is null, both the map button
        // and the load map frame are hidden.
        if (dispatchBean.makeup.srclat != null && dispatchBean.makeup.srclng != null) {
            loadLoc = new LatLng(Double.parseDouble(dispatchBean.makeup.srclat), Double.parseDouble(dispatchBean.makeup.srclng));
        } else {
            view.findViewById(R.id.directions_origin_fab).setVisibility(View.GONE);
            getView().findViewById(R.id.load_map_frame).setVisibility(View.GONE);
        }
        // The origin is rendered as HTML, then the subtext is added after a newline and the
        // instructions after a blank line. For example, "A", "B" and "C" give "A\nB\n\nC".
        // Appending through toString() drops any HTML styling, and the text is still appended when
        // the view is hidden.
        if (dispatchBean.makeup.origin == null)
            origin.setVisibility(View.GONE);
        else
            origin.setText(DDUtility.getFromHtml(dispatchBean.makeup.origin));

        if (dispatchBean.makeup.originsubtxt != null)
            origin.setText(origin.getText().toString() + "\n" + dispatchBean.makeup.originsubtxt);

        if (dispatchBean.makeup.srcinstructions != null)
            origin.setText(origin.getText().toString() + "\n" + "\n" + dispatchBean.makeup.srcinstructions);

        // The city is set only when present; otherwise the layout's text is kept.
        if (dispatchBean.makeup.srcgeocodecity != null)
            start_title.setText(dispatchBean.makeup.srcgeocodecity);

    }

    /*Set Destination details to expandable tool bar */
    private void setDestDetails(final DDDispatchBean dispatchBean, View view, Drawable upArrow, Drawable downArrow) {
        TextView textView = view.findViewById(R.id.dire_dest_title);
        TextView end_city = view.findViewById(R.id.dest_city);
        if (dispatchBean.makeup.dstgeocodecity != null)
            end_city.setText(dispatchBean.makeup.dstgeocodecity);
        textView.setOnClickListener(v -> {
            View destination = view.findViewById(R.id.dire_dest_main_layout);
            if (destination.getVisibility() == View.VISIBLE) {
                destination.setVisibility(View.GONE);
                textView.setCompoundDrawablesWithIntrinsicBounds(null, null, upArrow, null);
            } else {
                destination.setVisibility(View.VISIBLE);
                textView.setCompoundDrawablesWithIntrinsicBounds(null, null, downArrow, null);
            }
        });

        // Mirrors the origin logic, but hides the destination button and the unload map frame when
        // coordinates are missing.
        if (dispatchBean.makeup.dstlat != null && dispatchBean.makeup.dstlng != null) {
            unloadLoc = new LatLng(Double.parseDouble(dispatchBean.makeup.dstlat), Double.parseDouble(dispatchBean.makeup.dstlng));
        } else {
            view.findViewById(R.id.directions_dest_fab).setVisibility(View.GONE);
            getView().findViewById(R.id.unload_map_frame).setVisibility(View.GONE);
        }
        TextView destination = view.findViewById(R.id.destination);
        // Unlike the origin view, the destination view is explicitly made visible when text
        // exists, and otherwise hidden.
        if (dispatchBean.makeup.destination == null)
            destination.setVisibility(View.GONE);
        else {
            destination.setVisibility(View.VISIBLE);
            destination.setText(DDUtility.getFromHtml(dispatchBean.makeup.destination));
        }

        if (dispatchBean.makeup.destinationsubtxt != null) {
            destination.setText(destination.getText().toString() + "\n" + dispatchBean.makeup.destinationsubtxt);
        }
        if (dispatchBean.makeup.dstinstructions != null) {
            destination.setText(destination.getText().toString() + "\n" + "\n" + dispatchBean.makeup.dstinstructions);
        }
        view.findViewById(R.id.directions_dest_fab).setOnClickListener(v -> {
            // Create a Uri from an intent string. Use the result to create an Intent.
            Uri gmmIntentUri = Uri.parse("https://www.google.com/maps/search/?api=1"
                    + "&query=" + dispatchBean.makeup.dstlat + "," + dispatchBean.makeup.dstlng);
            Intent mapIntent = new Intent(Intent.ACTION_VIEW, gmmIntentUri);
            mapIntent.setPackage("com.google.android.apps.maps");
            startActivity(mapIntent);
        });
    }

    @Override
    public void onDestroyView() {
        // The child map fragments are removed before super.onDestroyView(), so the next view
        // starts with empty map containers.
        final Fragment fragmentLoad = getChildFragmentManager().findFragmentById(R.id.map_load);
        final Fragment fragmentDest = getChildFragmentManager().findFragmentById(R.id.map_dest);
        FragmentTransaction ft = getChildFragmentManager().beginTransaction();
        if (fragmentLoad != null)
            ft.remove(fragmentLoad);
        if (fragmentDest != null)
            ft.remove(fragmentDest);
        ft.commitAllowingStateLoss();
        super.onDestroyView();
    }

    /*Get Drawable Res if job site with Track category Res Id */
    private int getTrackUnitImg(int categoryId) {
        // Categories 161 and 163 map to the transportation icon; every other value, including 0,
        // gives the excavator icon.
        switch (categoryId) {
            case 161:
            case 163:
                return R.drawable.ic_transportation;
            default:
                return R.drawable.ic_excavator;
        }
    }

}
