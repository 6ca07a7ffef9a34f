/*
 * Lists categories for the stored city and rotates a clickable banner. onResume starts
 * LoadCategoriesTask, which fetches a JSON array through ApiClient, turns each object into a
 * Categories item and sets a new CategoriesAdapter on the list. Tapping a row opens PlacesActivity
 * with that category's id and title. onResume also schedules a Timer that requests a banner
 * through GetBannerTask; results arrive in onResultGetBanner, which stores the banner for onClick
 * and shows or hides its image. onPause cancels that timer, so no further banner requests are
 * scheduled after the fragment pauses.
 */
package ru.lorneno.lorneno.fragments;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import ru.lorneno.lorneno.R;
import ru.lorneno.lorneno.adapters.CategoriesAdapter;
import ru.lorneno.lorneno.models.Banner;
import ru.lorneno.lorneno.models.Categories;
import ru.lorneno.lorneno.views.EventDetailsActivity;
import ru.lorneno.lorneno.views.PlaceDetailsActivity;
import ru.lorneno.lorneno.views.PlacesActivity;
import ru.lorneno.lorneno.webService.ApiClient;
import ru.lorneno.lorneno.webService.GetBannerTask;

public class CategoriesFragment extends Fragment implements View.OnClickListener, GetBannerTask.OnResultGetBannerListener{
    private ListView lvCategoriesList;
    private TextView tvEmptyView;
    private ImageView ivBanner;

    /**
     * Sent as the second argument of every banner request, alongside the city id.
     */
    private final String section = "2";
    /**
     * The latest banner received; it stays null until the first result, and while null, banner
     * taps do nothing.
     */
    private Banner banner;
    /**
     * A new Timer is created on every resume and cancelled on every pause, so one timer is active
     * at a time.
     */
    private Timer bannerTimer;
    /**
     * Null until the first categories load finishes; each load replaces it with a new adapter.
     */
    private CategoriesAdapter categoriesAdapter;

    public CategoriesFragment(){

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_categories, container, false);

        lvCategoriesList = (ListView) v.findViewById(R.id.lvCategoriesList);
        tvEmptyView = (TextView) v.findViewById(R.id.tvEmptyView);
        ivBanner = (ImageView) v.findViewById(R.id.banner);
        ivBanner.setOnClickListener(this);

        // ListView shows this view while it has no adapter or its adapter has no rows.
        lvCategoriesList.setEmptyView(tvEmptyView);

        lvCategoriesList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(getActivity(), PlacesActivity.class);
                // The position indexes the adapter directly, because no header rows are added to
                // this list.
                intent.putExtra("categoryId", categoriesAdapter.getItem(position).getId());
                intent.putExtra("categoryName", categoriesAdapter.getItem(position).getTitle());
                startActivity(intent);
            }
        });

        return v;
    }

    @Override
    public void onResume() {
        super.onResume();
        final SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
        // A missing city id reads as -1 and is sent as "-1".
        new LoadCategoriesTask().execute(Integer.toString(sharedPreferences.getInt("cityId", -1)));
        bannerTimer = new Timer();
        // TimerTask runs on the timer's own thread. The first run comes 5 s after resume and later
        // runs follow every 60 s. The city id is reread on each run, so a city change while
        // resumed is picked up.
        bannerTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                new GetBannerTask(CategoriesFragment.this).
                        execute(Integer.toString(sharedPreferences.getInt("cityId", -1)), CategoriesFragment.this.section);
            }
        }, 5*1000, 60*1000);
    }

    @Override
    public void onPause() {
        super.onPause();
        // A cancelled Timer cannot be scheduled again, so onResume must create a new one.
        bannerTimer.cancel();
    }

    class LoadCategoriesTask extends AsyncTask<String, Void, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... param) {
            String result = null;
            ApiClient apiClient = new ApiClient();
            try {
                // Any exception leaves result null, so onPostExecute makes no change.
                result = apiClient.getCategories(param[0]);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return result;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            if(result!=null) {
                Context context = getActivity();
                // Skips the update when the fragment is no longer attached to an activity.
                if (context != null) {
                    try {
                        JSONArray jsonArray = new JSONArray(result);

                        List<Categories> categoriesList = new ArrayList<>();

                        for(int i = 0; i < jsonArray.length(); i++){
                            JSONObject jsonObject = jsonArray.getJSONObject(i);
                            Categories categories = new Categories();

                            // Each key is checked with has, so a missing field leaves the
                            // Categories default. A value that cannot be converted still throws
                            // and abandons the whole list.
                            if(jsonObject.has("id")){
                                categories.setId(jsonObject.getInt("id"));
                            }
                            if(jsonObject.has("title")){
                                categories.setTitle(jsonObject.getString("title"));
                            }
                            if (jsonObject.has("img")) {
                                categories.setImage(jsonObject.getString("img"));
                            }
                            if(jsonObject.has("objType")) {
                                categories.setObjType(jsonObject.getString("objType"));
                            }

                            categoriesList.add(categories);
                        }

                        if (CategoriesFragment.this.getActivity() != null) {
                            if (categoriesList != null) {
                                // An empty JSON array gives an empty adapter, so the empty view
                                // appears.
                                categoriesAdapter = new CategoriesAdapter(context, categoriesList);
                                lvCategoriesList.setAdapter(categoriesAdapter);
                            }
                        }
                    } catch (JSONException e) {
                        // On malformed JSON, the adapter from the previous load, if any, stays in
                        // place.
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.banner:
                if(banner != null){
                    // Type 1 opens the banner URL with an ACTION_VIEW intent, 2 opens place
                    // details by placeId, and 3 opens event details by eventId; any other value
                    // does nothing.
                    switch(banner.getClickType()){
                        case 1:
                            Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(banner.getUrl()));
                            startActivity(browserIntent);
                            break;
                        case 2:
                            Intent placeIntent = new Intent(getActivity(), PlaceDetailsActivity.class);
                            placeIntent.putExtra("placeId", banner.getPlaceId());
                            // An empty title is sent because the banner carries only the id.
                            placeIntent.putExtra("placeTitle", "");
                            startActivity(placeIntent);
                            break;
                        case 3:
                            Intent eventIntent = new Intent(getActivity(), EventDetailsActivity.class);
                            eventIntent.putExtra("eventId", banner.getEventId());
                            eventIntent.putExtra("eventTitle", "");
                            startActivity(eventIntent);
                            break;
                    }
                }
                break;
        }
    }

    @Override
    public void onResultGetBanner(Banner banner) {
        // Stored before the image check, so onClick uses the newest banner even when it has no
        // image.
        this.banner = banner;
        if(banner.getImage() == null){
            // INVISIBLE keeps the banner's layout space, so the list below does not shift when the
            // image comes and goes.
            ivBanner.setVisibility(View.INVISIBLE);
        } else {
            ivBanner.setVisibility(View.VISIBLE);
            ivBanner.setImageBitmap(banner.getImage());
        }
    }
}
