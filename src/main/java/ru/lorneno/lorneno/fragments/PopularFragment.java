/*
 * Shows the home screen's popular items grouped under section headers for the saved city, opens
 * the detail screen that matches each item's type, and shows a banner that refreshes on a timer.
 * onResume starts LoadHomeDataTask with the city id. Its JSON array of sections becomes, on the UI
 * thread, one PopularListAdapter per section, all added to a PopularSectionListAdapter that
 * becomes the list's adapter and that item clicks resolve through. A Timer made in onResume and
 * cancelled in onPause asks GetBannerTask for section "1" banners, and the callback stores the
 * banner that onClick acts on.
 */
package ru.lorneno.lorneno.fragments;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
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
import ru.lorneno.lorneno.adapters.PopularListAdapter;
import ru.lorneno.lorneno.adapters.PopularSectionListAdapter;
import ru.lorneno.lorneno.models.Banner;
import ru.lorneno.lorneno.models.Popular;
import ru.lorneno.lorneno.views.EventDetailsActivity;
import ru.lorneno.lorneno.views.PlaceDetailsActivity;
import ru.lorneno.lorneno.views.PublicationDetailsActivity;
import ru.lorneno.lorneno.webService.ApiClient;
import ru.lorneno.lorneno.webService.GetBannerTask;

public class PopularFragment extends Fragment implements GetBannerTask.OnResultGetBannerListener, View.OnClickListener{

    private final String section = "1";

    /**
     * Values of an item's "objType" that the item click handler routes on; an item with any other
     * type does nothing when tapped.
     */
    private static final String EVENT_OBJECT_TYPE = "event";
    private static final String PUBLICATION_OBJECT_TYPE = "publication";
    private static final String PLACE_OBJECT_TYPE = "place";

    private ListView lvPopular;
    private ImageView ivBanner;

    /**
     * Assigned only after a whole response has parsed; until then it keeps its previous value.
     */
    private PopularSectionListAdapter popularSectionListAdapter;

    private Timer bannerTimer;
    private Banner banner;

    private TextView tvEmptyView;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View v = inflater.inflate(R.layout.fragment_popular, container, false);
        lvPopular = (ListView) v.findViewById(R.id.lvPopular);
        tvEmptyView = (TextView) v.findViewById(R.id.tvEmptyView);
        ivBanner = (ImageView) v.findViewById(R.id.banner);
        ivBanner.setOnClickListener(this);
        lvPopular.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position is resolved through the section adapter that is currently stored,
                // which LoadHomeDataTask replaces only when a load parses in full.
                Popular popular = popularSectionListAdapter.getItem(position);
                // String switch on objType. "event" opens event details, "publication" opens
                // publication details and "place" opens place details, each with the item's id and
                // title.
                switch (popular.getObjType()) {
                    case EVENT_OBJECT_TYPE:

                        Intent intentEvent = new Intent(getActivity(), EventDetailsActivity.class);
                        intentEvent.putExtra("eventId", popular.getId());
                        intentEvent.putExtra("eventTitle", popular.getTitle());
                        startActivity(intentEvent);
                        break;
                    case PUBLICATION_OBJECT_TYPE:
                        Intent intentPublication = new Intent(getActivity(), PublicationDetailsActivity.class);
                        intentPublication.putExtra("publicationId", popular.getId());
                        intentPublication.putExtra("publicationTitle", popular.getTitle());
                        startActivity(intentPublication);
                        break;
                    case PLACE_OBJECT_TYPE:
                        Intent intentPlace = new Intent(getActivity(), PlaceDetailsActivity.class);
                        intentPlace.putExtra("placeId", popular.getId());
                        intentPlace.putExtra("placeTitle", popular.getTitle());
                        startActivity(intentPlace);
                        break;
                }
            }
        });
        lvPopular.setEmptyView(tvEmptyView);
        return v;
    }

    @Override
    public void onResume() {
        super.onResume();
        final SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getActivity());

        LoadHomeDataTask loadHomeDataTask = new LoadHomeDataTask();
        // The city id is sent as a string; with no saved city the text "-1" is sent, because this
        // path does not check it.
        loadHomeDataTask.execute(Integer.toString(sharedPreferences.getInt("cityId", -1)));

        bannerTimer = new Timer();
        // First banner request after 5 s, then one every 60 s, each run on the Timer's own thread
        // and re-reading the city id.
        bannerTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                new GetBannerTask(PopularFragment.this).execute(Integer.toString(sharedPreferences.getInt("cityId", -1)), section);
            }
        }, 5*1000, 60*1000);
    }

    @Override
    public void onPause() {
        super.onPause();
        // A Timer cannot be rescheduled once cancelled, which is why onResume always creates a new
        // one.
        bannerTimer.cancel();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.banner) {
            if (banner != null) {
                // Type 1 opens the URL with ACTION_VIEW, 2 opens place details and 3 event
                // details, both with an empty title; other types are ignored.
                switch (banner.getClickType()) {
                    case 1:
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(banner.getUrl()));
                        startActivity(intent);
                        break;
                    case 2:
                        Intent placeIntent = new Intent(getActivity(), PlaceDetailsActivity.class);
                        placeIntent.putExtra("placeId", banner.getPlaceId());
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
        }
    }

    @Override
    public void onResultGetBanner(Banner banner) {
        this.banner = banner;

        // A banner with no image hides the view but is still stored; an INVISIBLE view takes no
        // taps, so onClick cannot fire for it.
        if (banner.getImage() == null){
            ivBanner.setVisibility(View.INVISIBLE);
        }
        else {
            ivBanner.setVisibility(View.VISIBLE);
            ivBanner.setImageBitmap(banner.getImage());
        }
    }

    /**
     * Takes the city id string in param[0] and returns the raw JSON, or null when the request
     * threw.
     */
    class LoadHomeDataTask extends AsyncTask<String, Void, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... param) {
            ApiClient apiClient = new ApiClient();
            String res = null;
            try {
                // Unlike the photo reports task, the request is made for any city value, including
                // "-1".
                res = apiClient.getHomeData(param[0]);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return res;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            if (result != null) {
                Context context = getActivity();
                if (context != null) {
                    // A fresh adapter is filled section by section and swapped in only after the
                    // whole array parses. A JSONException part-way through therefore leaves the
                    // previous list on screen.
                    PopularSectionListAdapter sectionListAdapter = new PopularSectionListAdapter(context);

                    JSONArray jsonArray;
                    try {
                        // Expects a top-level array of objects, each with a "key" header string
                        // and an "items" array.
                        jsonArray = new JSONArray(result);
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject jsonObject = jsonArray.getJSONObject(i);
                            List<Popular> popularList = new ArrayList<Popular>();
                            String header = jsonObject.getString("key");

                            JSONArray jsonArrayItems = jsonObject.getJSONArray("items");

                            for (int j = 0; j < jsonArrayItems.length(); j++) {
                                JSONObject jsonObjectItem = jsonArrayItems.getJSONObject(j);

                                Popular popular = new Popular();
                                // Every item field here is required: a missing id, title, img or
                                // objType throws and abandons the whole load.
                                popular.setId(jsonObjectItem.getInt("id"));
                                popular.setTitle(jsonObjectItem.getString("title"));
                                popular.setImage(jsonObjectItem.getString("img"));
                                popular.setObjType(jsonObjectItem.getString("objType"));
                                popularList.add(popular);
                            }

                            // getActivity() here is the same activity already checked as non-null
                            // through context above.
                            PopularListAdapter popularListAdapter = new PopularListAdapter(getActivity(), popularList);
                            // Sections keep response order. For example, [{"key":"A","items":[3
                            // items]},{"key":"B","items":[2 items]}] gives header A with 3 rows,
                            // then header B with 2.
                            sectionListAdapter.addSection(header, popularListAdapter);
                        }
                        popularSectionListAdapter = sectionListAdapter;
                        lvPopular.setAdapter(popularSectionListAdapter);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }
}
