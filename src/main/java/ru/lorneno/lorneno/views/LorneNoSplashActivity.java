/*
 * Splash screen that makes sure a city is chosen before the main screen opens. If default shared
 * preferences already hold a "cityName", it waits two seconds and starts MainActivity. Otherwise
 * GetCitiesTask fetches the city list and dialogSelectCity shows it in a dialog. Picking a city
 * writes its id, name, type and optional coordinates to the same preferences, where later screens
 * read them, and then moves on to MainActivity. Dismissing the dialog without a choice shows it
 * again, so cancelling does not get the user past the splash.
 */
package ru.lorneno.lorneno.views;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.v7.app.ActionBarActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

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

public class LorneNoSplashActivity extends ActionBarActivity {

    /**
     * Holds the most recently built dialog. Each call to dialogSelectCity replaces it, and the
     * item click handler dismisses whichever instance it holds at that moment.
     */
    private AlertDialog selectCityDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_city_place_splash);

        getSupportActionBar().hide();

        SharedPreferences defaultSharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        // "cityName" marks that a city was chosen before. It is written only by the item click
        // handler below.
        String cityName = defaultSharedPreferences.getString("cityName", null);

        if(cityName != null){
            final Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    Intent intent = new Intent(LorneNoSplashActivity.this, MainActivity.class);
                    startActivity(intent);
                    // finish() takes the splash off the back stack here too, so Back from
                    // MainActivity does not return to it.
                    handler.removeCallbacks(this);
                    finish();
                }
            }, 2000);
        } else {
            new GetCitiesTask().execute();
        }
    }

    /**
     * Builds the dialog without showing it, listing cityList under a header row; the caller calls
     * show().
     */
    protected Dialog dialogSelectCity(final List<City> cityList) {
        AlertDialog.Builder adb = new AlertDialog.Builder(this);
        final SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        selectCityDialog = adb.create();
        // This fires on every dismissal, including the one after a successful pick, and the
        // "cityName" check tells the cases apart. If no name was saved, for example after Back or
        // a tap outside, it shows a message and then builds and shows a new dialog from the same
        // list. The prompt keeps returning until a city is picked.
        selectCityDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                String cityName = sharedPreferences.getString("cityName", null);
                if(cityName == null){
                    Toast.makeText(LorneNoSplashActivity.this, R.string.dialog_select_city_toast_massage, Toast.LENGTH_SHORT).show();
                    dialogSelectCity(cityList).show();
                }
            }
        });

        LinearLayout view = (LinearLayout) getLayoutInflater().inflate(R.layout.dialog_select_city, null);
        ListView lvCityList = (ListView) view.findViewById(R.id.lvCityList);
        LinearLayout llCityListHeader = (LinearLayout) getLayoutInflater().inflate(R.layout.dialog_select_city_custom_title, null);
        final CitiesAdapter citiesAdapter = new CitiesAdapter(this, cityList);
        // The header takes list position 0 and cannot be selected, so adapter item n sits at
        // position n + 1. That is why the click handler reads position - 1.
        lvCityList.addHeaderView(llCityListHeader, "ttest", false);
        lvCityList.setAdapter(citiesAdapter);
        lvCityList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                SharedPreferences.Editor editor = sharedPreferences.edit();
                editor.putInt("cityId", citiesAdapter.getItem(position - 1).getId());
                editor.putString("cityName", citiesAdapter.getItem(position - 1).getName());
                editor.putString("cityObjType", citiesAdapter.getItem(position - 1).getObjType());

                // Latitude and longitude are written only when present, so a city without them
                // leaves any earlier "cityLat" and "cityLon" values in place.
                if(citiesAdapter.getItem(position - 1).getLat() != null){
                    editor.putString("cityLat", citiesAdapter.getItem(position - 1).getLat());
                }
                if(citiesAdapter.getItem(position - 1).getLon() != null){
                    editor.putString("cityLon", citiesAdapter.getItem(position - 1).getLon());
                }

                // commit() writes synchronously before dismiss() runs, so the dismiss listener
                // already sees "cityName" and does not reopen the dialog.
                editor.commit();
                selectCityDialog.dismiss();
                Intent intent = new Intent(LorneNoSplashActivity.this, MainActivity.class);
                startActivity(intent);
                // Back from MainActivity leaves the app rather than returning to an empty splash.
                finish();
            }
        });
        selectCityDialog.setView(view);
        return selectCityDialog;
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_city_place_splash, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here. The action bar will
        // automatically handle clicks on the Home/Up button, so long
        // as you specify a parent activity in AndroidManifest.xml.
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            // The settings item is reported as handled without any further action.
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Fetches the city list and shows the selection dialog. A null result (the request failed)
     * shows a message and closes the splash, so the next start asks again. On a parse error no
     * dialog appears and the splash stays open.
     */
    class GetCitiesTask extends AsyncTask<String, Void, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... param) {
            ApiClient apiClient = new ApiClient();
            String cities = null;
            try {
                // Any exception is printed and swallowed, and the resulting null takes the
                // toast-and-finish path in onPostExecute.
                cities = apiClient.getCities();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return cities;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            if(result != null){
                try {
                    JSONArray jsonArray = new JSONArray(result);
                    List<City> cityList = new ArrayList<City>();
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jsonObject = jsonArray.getJSONObject(i);
                        City city = new City();

                        // Fields are copied only when their key is present. A city without "lat"
                        // or "lon" leaves them unset, and the click handler checks for that before
                        // saving.
                        if(jsonObject.has("id")){
                            city.setId(jsonObject.getInt("id"));
                        }
                        if(jsonObject.has("name")){
                            city.setName(jsonObject.getString("name"));
                        }
                        if(jsonObject.has("objType")){
                            city.setObjType(jsonObject.getString("objType"));
                        }
                        if(jsonObject.has("lat")){
                            city.setLat(jsonObject.getString("lat"));
                        }
                        if(jsonObject.has("lon")){
                            city.setLon(jsonObject.getString("lon"));
                        }
                        cityList.add(city);
                    }
                    dialogSelectCity(cityList).show();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                Toast.makeText(LorneNoSplashActivity.this, R.string.string_cities_not_loaded, Toast.LENGTH_LONG).show();
                finish();
            }
        }
    }

}
