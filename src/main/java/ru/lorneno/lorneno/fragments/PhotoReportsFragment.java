/*
 * Shows the photo reports for a city, place or event and opens a tapped report in its own screen,
 * beside a clickable banner that refreshes on a timer. Each onResume starts LoadPhotoReportsTask
 * with the saved city id and the placeId and eventId arguments, each -1 when absent. Its JSON
 * result is parsed on the UI thread into PhotoReports objects and installed as a new adapter,
 * which the item click handler then reads from. In parallel a Timer runs GetBannerTask for section
 * "2", and the callback stores the banner that onClick acts on. onPause cancels the timer, and
 * onResume builds a new one, because a cancelled java.util.Timer cannot be scheduled again.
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
import ru.lorneno.lorneno.adapters.PhotoReportsAdapter;
import ru.lorneno.lorneno.models.Banner;
import ru.lorneno.lorneno.models.PhotoReports;
import ru.lorneno.lorneno.views.EventDetailsActivity;
import ru.lorneno.lorneno.views.PhotoReportsActivity;
import ru.lorneno.lorneno.views.PlaceDetailsActivity;
import ru.lorneno.lorneno.webService.ApiClient;
import ru.lorneno.lorneno.webService.GetBannerTask;

public class PhotoReportsFragment extends Fragment implements View.OnClickListener, GetBannerTask.OnResultGetBannerListener {

    /**
     * Section code sent with every banner request from this fragment; PopularFragment sends "1".
     */
    private final String section = "2";

    private ListView lvPhotoReportsList;
    private ImageView ivBanner;

    private PhotoReportsAdapter photoReportsAdapter;

    private TextView tvEmptyView;

    /**
     * Banner from the latest GetBannerTask callback; it is null until the first one arrives, and
     * onClick ignores banner taps until then.
     */
    private Banner banner;

    /**
     * A new instance is created in each onResume and cancelled in onPause, so at most one timer
     * belongs to a resumed fragment.
     */
    private Timer bannerTimer;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View v = inflater.inflate(R.layout.fragment_photo_reports, container, false);
        lvPhotoReportsList = (ListView) v.findViewById(R.id.lvPhotoReportsList);
        tvEmptyView = (TextView) v.findViewById(R.id.tvEmptyView);
        ivBanner = (ImageView) v.findViewById(R.id.banner);
        // Banner taps go to this fragment's onClick, which checks the view id.
        ivBanner.setOnClickListener(this);

        // The ListView shows tvEmptyView while it has no adapter or its adapter is empty, which
        // covers both the time before the first load and an empty "reports" array.
        lvPhotoReportsList.setEmptyView(tvEmptyView);
        lvPhotoReportsList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(getActivity(), PhotoReportsActivity.class);
                // The id, title and photo count all come from the adapter that the latest
                // successful load installed, looked up by the tapped position.
                intent.putExtra("id", photoReportsAdapter.getItem(position).getId());
                intent.putExtra("title", photoReportsAdapter.getItem(position).getTitle());
                intent.putExtra("photoCount", photoReportsAdapter.getItem(position).getPhotosCount());
                startActivity(intent);
            }
        });
        return v;
    }

    @Override
    public void onResume() {
        super.onResume();
        // -1 means "no place" and "no event"; doInBackground tests for the same sentinel when it
        // chooses which request to make.
        int placeId = -1;
        int eventId = -1;
        if (getArguments() != null) {
            placeId = getArguments().getInt("placeId", -1);
            eventId = getArguments().getInt("eventId", -1);
        }

        final SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
        LoadPhotoReportsTask loadPhotoReportsTask = new LoadPhotoReportsTask();
        // Order matters: doInBackground reads index 0 as the city, 1 as the place and 2 as the
        // event.
        loadPhotoReportsTask.execute(sharedPreferences.getInt("cityId", -1), placeId, eventId);

        // As in the other sections: the first banner request after 5 s, then one every 60 s,
        // until onPause cancels the timer.
        bannerTimer = new Timer();
        bannerTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                // Runs on the Timer's thread and re-reads the city id on each tick, so a city
                // change takes effect at the next banner request.
                new GetBannerTask(PhotoReportsFragment.this).execute(Integer.toString(sharedPreferences.getInt("cityId", -1)), section);
            }
        }, 5000, 60000);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stops further banner ticks; a request that has already started can still deliver its
        // callback.
        bannerTimer.cancel();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.banner) {
            if (banner != null) {
                // Click type 1 opens the banner URL with ACTION_VIEW, 2 opens the place screen and
                // 3 the event screen, each with an empty title; any other value does nothing.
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

        // With no image the view becomes INVISIBLE, which keeps its space in the layout and stops
        // it taking taps. The banner is still stored above.
        if (banner.getImage() == null){
            ivBanner.setVisibility(View.INVISIBLE);
        }
        else {
            ivBanner.setVisibility(View.VISIBLE);
            ivBanner.setImageBitmap(banner.getImage());
        }
    }

    /**
     * Takes the city, place and event ids as Integers and returns the raw JSON text, or null when
     * nothing was loaded.
     */
    class LoadPhotoReportsTask extends AsyncTask<Integer, Void, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(Integer... param) {
            ApiClient apiClient = new ApiClient();
            String res = null;
            try {
                // The place wins over the event, and the event over the city. For example, (5, 12,
                // 7) loads place 12's reports, (5, -1, 7) loads event 7's, and (5, -1, -1) loads
                // city 5's. With all three at -1 no request is made and null is returned.
                if (param.length > 1 && param[1] != -1) {
                    res = apiClient.getPlacePhotoReports("" + param[1]);
                }
                else if (param.length > 2 && param[2] != -1) {
                    res = apiClient.getEventPhotoReports("" + param[2]);
                }
                else if (param[0] != -1) {
                    res = apiClient.getPhotoReports("" + param[0]);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return res;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            if (result != null) {
                // getActivity() returns null once the fragment is detached; the result is then
                // dropped without touching the views.
                Context context = getActivity();
                if (context != null) {
                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        // The response must be an object holding a "reports" array; without it a
                        // JSONException is thrown and logged, and the current adapter stays.
                        JSONArray jsonArray = jsonObject.getJSONArray("reports");
                        List<PhotoReports> reportList = new ArrayList<PhotoReports>();
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject reportObject = jsonArray.getJSONObject(i);
                            PhotoReports photoReports = new PhotoReports();
                            // Every field is optional, and a missing key leaves the model's
                            // default. placeId and eventId also skip a JSON null, on which getInt
                            // would throw.
                            if (reportObject.has("id")) {
                                photoReports.setId(reportObject.getInt("id"));
                            }
                            if (reportObject.has("title")) {
                                photoReports.setTitle(reportObject.getString("title"));
                            }
                            if (reportObject.has("image")) {
                                photoReports.setImage(reportObject.getString("image"));
                            }
                            if (reportObject.has("placeName")) {
                                photoReports.setPlaceName(reportObject.getString("placeName"));
                            }
                            if (reportObject.has("eventName")) {
                                photoReports.setEventName(reportObject.getString("eventName"));
                            }
                            if (reportObject.has("placeId") && !reportObject.isNull("placeId")) {
                                photoReports.setPlaceId(reportObject.getInt("placeId"));
                            }
                            if (reportObject.has("eventId") && !reportObject.isNull("eventId")) {
                                photoReports.setEventId(reportObject.getInt("eventId"));
                            }
                            if (reportObject.has("photosCount")) {
                                photoReports.setPhotosCount(reportObject.getInt("photosCount"));
                            }
                            reportList.add(photoReports);
                        }
                        if (getActivity() != null) {
                            if (reportList != null) {
                                // The adapter is replaced whole on each load. An empty "reports"
                                // array gives an empty adapter, so the empty view appears.
                                photoReportsAdapter = new PhotoReportsAdapter(context, reportList);
                                lvPhotoReportsList.setAdapter(photoReportsAdapter);
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }
}
