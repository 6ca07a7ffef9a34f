/*
 * Lets the user pick a city and stores the choice. The screen shows the stored "cityName", and
 * tapping the city row runs GetCitiesTask, which parses the server's city list and shows the
 * dialog built by dialogSelectCity. Picking a city writes its id, name and object type, plus
 * latitude and longitude when present, to the default shared preferences; the events and movies
 * screens read "cityId" from there. The pick then updates the shown name and runs
 * RegisterDeviceTask with the stored registration id and the new city id. That id comes from a
 * separate preferences file and is used only if it was saved under the current app version code.
 */
package ru.lorneno.lorneno.fragments;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import ru.lorneno.lorneno.MainActivity;
import ru.lorneno.lorneno.R;
import ru.lorneno.lorneno.adapters.CitiesAdapter;
import ru.lorneno.lorneno.models.City;
import ru.lorneno.lorneno.webService.ApiClient;

public class LorneNoSettingsFragment extends Fragment {

    private LinearLayout llCity;

    private TextView tvCity;

    /**
     * Holds the most recent dialog; every successful fetch builds a new one.
     */
    private AlertDialog selectCityDialog;

    /**
     * The registration id read when a city is picked; an empty string when no usable id is stored.
     */
    private String regID;
    /**
     * Key of the registration id in the preferences returned by getGCMPreferences.
     */
    public static final String PROPERTY_REG_ID = "registration_id";
    /**
     * Key of the version code saved alongside the registration id.
     */
    private static final String PROPERTY_APP_VERSION = "appVersion";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_city_place_settings, container, false);
        llCity = (LinearLayout)v.findViewById(R.id.llCity);
        tvCity = (TextView)v.findViewById(R.id.tvCity);

        final SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
        // With no city chosen yet, this is null and the text stays empty.
        tvCity.setText(sharedPreferences.getString("cityName", null));

        llCity.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each tap starts a new fetch and, if it succeeds, shows a new dialog.
                new GetCitiesTask().execute();
            }
        });

        return v;
    }

    /**
     * Builds the dialog without showing it; GetCitiesTask calls show on the result.
     */
    protected Dialog dialogSelectCity(List<City> cityList) {
        AlertDialog.Builder adb = new AlertDialog.Builder(getActivity());
        final SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
        selectCityDialog = adb.create();
        // Each dialog's own list dismisses that dialog, even after a later tap has built another.
        final AlertDialog dialog = selectCityDialog;
        final LinearLayout view = (LinearLayout)getActivity().getLayoutInflater().inflate(R.layout.dialog_select_city, null);
        final ListView lvCityList = (ListView)view.findViewById(R.id.lvCityList) ;
        LinearLayout llCityListHeader = (LinearLayout) getActivity().getLayoutInflater().inflate(R.layout.dialog_select_city_custom_title, null);
        final CitiesAdapter citiesAdapter = new CitiesAdapter(getActivity(), cityList);
        // Passing false makes the header unselectable, so a tap on it never reaches the item
        // listener and position - 1 is never below zero.
        lvCityList.addHeaderView(llCityListHeader, "test", false);
        lvCityList.setAdapter(citiesAdapter);
        lvCityList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position 0 is the list header, so adapter items are shifted by one
                SharedPreferences.Editor editor = sharedPreferences.edit();
                editor.putInt("cityId", citiesAdapter.getItem(position - 1).getId());
                editor.putString("cityName", citiesAdapter.getItem(position - 1).getName());
                editor.putString("cityObjType", citiesAdapter.getItem(position - 1).getObjType());
                // Latitude and longitude are written only when present, so picking a city without
                // them keeps the values stored for an earlier city.
                if (citiesAdapter.getItem(position - 1).getLat() != null) {
                    editor.putString("cityLat", citiesAdapter.getItem(position - 1).getLat());
                }
                if (citiesAdapter.getItem(position - 1).getLon() != null) {
                    editor.putString("cityLon", citiesAdapter.getItem(position - 1).getLon());
                }
                // commit writes on the calling thread and returns only once the values are stored,
                // so a later onResume of a list screen reads the new cityId.
                editor.commit();

                // Read on every pick, so a registration id stored after this screen opened is
                // still picked up.
                regID = getRegistrationId(getActivity());
                // The registration id is passed as both the first and second argument, followed by
                // the city id as a string, e.g. "7".
                new RegisterDeviceTask().execute(regID, regID, Integer.toString(citiesAdapter.getItem(position - 1).getId()));
                tvCity.setText(citiesAdapter.getItem(position - 1).getName());
                dialog.dismiss();
            }
        });
        selectCityDialog.setView(view);
        return selectCityDialog;
    }

    /**
     * Never returns null: an empty string means nothing is stored, or the id was stored under
     * another version.
     */
    private String getRegistrationId(Context context) {
        final SharedPreferences prefs = getGCMPreferences(context);
        String registrationId = prefs.getString(PROPERTY_REG_ID, "");
        if (registrationId.isEmpty()) {
            return "";
        }
        // A registration ID stored by another app version is not used.
        int registeredVersion = prefs.getInt(PROPERTY_APP_VERSION, Integer.MIN_VALUE);
        // Integer.MIN_VALUE is the default above, so an id stored with no version never matches
        // the installed versionCode.
        int currentVersion = getAppVersion(context);
        if (registeredVersion != currentVersion) {
            return "";
        }
        return registrationId;
    }

    /**
     * This is a private file named after MainActivity's simple name, kept apart from the default
     * preferences that hold the city.
     */
    private SharedPreferences getGCMPreferences(Context context) {
        return getActivity().getSharedPreferences(MainActivity.class.getSimpleName(), Context.MODE_PRIVATE);
    }

    /**
     * Reads versionCode from this app's own package info; a NameNotFoundException for its own
     * package is rethrown unchecked.
     */
    private static int getAppVersion(Context context) {
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            throw new RuntimeException("Could not get package name: " + e);
        }
    }

    /**
     * Loads the city list. Any fetch error gives null, and then no dialog is shown; neither is one
     * once the user has left the screen. A missing key leaves that City field at its default.
     */
    class GetCitiesTask extends AsyncTask<String, Void, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String ... param) {
            ApiClient apiClient = new ApiClient();
            String cities = null;
            try {
                cities = apiClient.getCities();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return cities;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            if (result != null && getActivity() != null) {
                try {
                    // The expected shape is a top-level array of city objects; a non-array
                    // response throws, and no dialog appears.
                    JSONArray jsonArray = new JSONArray(result);

                    List<City> cityList = new ArrayList<City>();

                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jsonObject = jsonArray.getJSONObject(i);
                        City city = new City();

                        if (jsonObject.has("id")) {
                            city.setId(jsonObject.getInt("id"));
                        }
                        if (jsonObject.has("name")) {
                            city.setName(jsonObject.getString("name"));
                        }
                        if (jsonObject.has("objType")) {
                            city.setObjType(jsonObject.getString("objType"));
                        }
                        if (jsonObject.has("lat")) {
                            city.setLat(jsonObject.getString("lat"));
                        }
                        if (jsonObject.has("lon")) {
                            city.setLon(jsonObject.getString("lon"));
                        }
                        cityList.add(city);
                    }
                    // The dialog is built only after the whole array parses; an empty array still
                    // shows a dialog that holds just the header.
                    dialogSelectCity(cityList).show();

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Sends the device registration for the chosen city in the background; the server's reply is
     * not used.
     */
    class RegisterDeviceTask extends AsyncTask<String, Void, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String ... param) {
            ApiClient apiClient = new ApiClient();
            String s = null;
            try {
                // The argument order is param[0], param[1] and then param[2]; the caller fills
                // them with the registration id twice and then the city id.
                s = apiClient.registerDevice(param[0], param[1], param[2]);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return s;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);

        }
    }
}
