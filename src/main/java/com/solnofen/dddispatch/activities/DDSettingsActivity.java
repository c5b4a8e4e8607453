/*
 * Hosts the app's preference screen and reports RESULT_OK to the caller whenever the user leaves
 * by back or the toolbar home button. SettingsFragment loads the preferences from XML and, on each
 * resume, fills in the build version, the profile email and the privacy link. It disables
 * unsubscribe when opened from the splash screen. It listens for preference changes only between
 * onResume and onPause. A language change resets the app locale and then restarts the dispatch
 * screen or returns to the splash. Turning data usage off shows a notice about notifications.
 */
package com.solnofen.dddispatch.activities;

import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.view.MenuItem;

import com.solnofen.dddispatch.R;
import com.solnofen.dddispatch.app.DDDispatchApp;
import com.solnofen.dddispatch.utilities.DDUtility;

public class DDSettingsActivity
        extends DDBaseActivity {
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);
        initViews();
    }

    private void initViews() {
        initToolbar();
        setTitle(getString(R.string.settings));
        getFragmentManager().beginTransaction()
                .replace(R.id.frame, new SettingsFragment())
                .commit();

    }

    /**
     * RESULT_OK is returned on every exit so the caller can re-read any settings that changed.
     */
    public void onBackPressed() {
        setResult(RESULT_OK);
        super.onBackPressed();
    }

    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) setResult(RESULT_OK);
        return super.onOptionsItemSelected(item);
    }

    public static class SettingsFragment
            extends PreferenceFragment
            implements SharedPreferences.OnSharedPreferenceChangeListener {
        /**
         * Opened in an external viewer when the privacy preference is tapped.
         */
        private static final String PRIV_URL = "https://web.dispatch.example/privacy/ddmobile/";

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            addPreferencesFromResource(R.xml.preferences);
        }

        public void onResume() {
            super.onResume();
            // Refreshed on every resume; the summary format takes the version code first and then
            // the version string.
            findPreference(getString(R.string.version))
                    .setSummary(String.format(getString(R.string.build_version)
                            , DDUtility.getVersionCode(getActivity())
                            , DDUtility.getVersion(getActivity().getApplication())));
            // The "splash" extra marks launches from the splash screen, where unsubscribing is not
            // offered.
            if (getActivity().getIntent().getBooleanExtra("splash", false)) {
                findPreference(getString(R.string.un_subscribe)).setEnabled(false);
            }
            Preference privacy = findPreference(getString(R.string.privacy_key));
            Preference email = findPreference(getString(R.string.email_id));
            // With no profile loaded, the email preference keeps its title from the XML.
            if (null != DDDispatchApp.getAppInstance().profileBean)
                email.setTitle(DDDispatchApp.getAppInstance().profileBean.emailaccount);
            privacy.setOnPreferenceClickListener(preference -> {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(PRIV_URL)));
                // Returning false leaves the click unconsumed by this listener.
                return false;
            });
            // Registered here and removed in onPause, so changes are only handled while the
            // fragment is visible.
            getPreferenceScreen().getSharedPreferences()
                    .registerOnSharedPreferenceChangeListener(this);
        }

        @Override
        public void onPause() {
            super.onPause();
            getPreferenceScreen().getSharedPreferences()
                    .unregisterOnSharedPreferenceChangeListener(this);
        }

        public void onSharedPreferenceChanged(SharedPreferences sharedPreferences,
                                              String key) {
            // Keys are matched case-insensitively against the key strings from resources.
            if (key.equalsIgnoreCase(getString(R.string.lan_settings))) {
                DDDispatchApp.getAppInstance().resetLocale();
                ((DDSettingsActivity) getActivity())
                        .showDialogOk(null, getString(R.string.lan_changed))
                        .setOnCancelListener(dialog -> {
                            // When the dialog is cancelled outside the splash flow, the dispatch
                            // screen is started with CLEAR_TOP so it is rebuilt in the new locale.
                            // From the splash, RESULT_OK is returned and this screen closes
                            // instead.
                            if (!getActivity().getIntent().getBooleanExtra("splash", false)) {
                                Intent dispatchIntent =
                                        new Intent(getActivity(), DDDispatchActivity.class);
                                dispatchIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                startActivity(dispatchIntent);
                                getActivity().finish();
                            } else {
                                getActivity().setResult(RESULT_OK);
                                getActivity().finish();
                            }
                        });
            }
            if (key.equalsIgnoreCase(getString(R.string.data_usage))) {
                // The notice is shown only when data usage was switched off, not when it was
                // switched on.
                if (!DDUtility.readFromBooleanSharedPreferences(getActivity(),
                        getString(R.string.data_usage))) {
                    ((DDSettingsActivity) getActivity())
                            .showDialogOk(null, getString(R.string.no_notification));
                }
            }
        }
    }
}
