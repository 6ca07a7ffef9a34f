/*
 * Shows the chosen city's movies in a list, with a banner above it that refreshes on a timer. It
 * follows the same pattern as the events screen but uses banner section "5". On each resume it
 * starts LoadMoviesTask with the stored "cityId", or -1 if none is stored, and schedules
 * GetBannerTask after 5 seconds and then every minute until onPause cancels the timer. The
 * response's "movies" array is parsed field by field into Movie objects, which MoviesAdapter shows
 * using the screen width. Banner results are kept so that a tap on the image can open a URL, a
 * place or an event, while taps on list rows do nothing.
 */
package ru.lorneno.lorneno.fragments;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Point;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.view.Display;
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
import ru.lorneno.lorneno.adapters.MoviesAdapter;
import ru.lorneno.lorneno.models.Banner;
import ru.lorneno.lorneno.models.Movie;
import ru.lorneno.lorneno.views.EventDetailsActivity;
import ru.lorneno.lorneno.views.PlaceDetailsActivity;
import ru.lorneno.lorneno.webService.ApiClient;
import ru.lorneno.lorneno.webService.GetBannerTask;

public class MoviesFragment extends Fragment implements View.OnClickListener, GetBannerTask.OnResultGetBannerListener {

    private ListView lvMovieList;
    private MoviesAdapter moviesAdapter;
    private TextView tvEmptyView;

    private ImageView ivBanner;

    /**
     * A new Timer is made in each onResume because onPause cancels it, and a cancelled Timer
     * cannot be scheduled again.
     */
    private Timer bannerTimer;

    /**
     * Sent as the second argument, after the city id, of every GetBannerTask this fragment starts.
     */
    private final String section = "5";

    /**
     * Holds the latest banner result; it is null until the first one arrives, and until then a tap
     * on the image does nothing.
     */
    private Banner banner;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_movies, container, false);
        lvMovieList = (ListView)v.findViewById(R.id.lvMovieList);
        tvEmptyView = (TextView)v.findViewById(R.id.tvEmptyView);
        ivBanner = (ImageView)v.findViewById(R.id.banner);
        ivBanner.setOnClickListener(this);

        lvMovieList.setEmptyView(tvEmptyView);
        // The listener body is empty, so tapping a movie row has no effect.
        lvMovieList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

            }
        });

        return v;
    }

    @Override
    public void onResume() {
        super.onResume();
        final SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
        // The city id is passed as an Integer here, unlike the events screen; doInBackground turns
        // it into a string.
        new LoadMoviesTask().execute(sharedPreferences.getInt("cityId", -1));
        bannerTimer = new Timer();
        // The first banner request comes after 5000 ms and then one every 60000 ms, on the timer's
        // own thread, until onPause.
        bannerTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                new GetBannerTask(MoviesFragment.this).execute(Integer.toString(sharedPreferences.getInt("cityId", -1)), section);
            }
        }, 5000, 1000 * 60);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stops further scheduled banner requests while the fragment is not resumed.
        bannerTimer.cancel();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.banner:
                if (banner != null) {
                    // Click type 1 opens the banner URL with ACTION_VIEW, 2 opens
                    // PlaceDetailsActivity and 3 opens EventDetailsActivity, both with an empty
                    // title; other values do nothing.
                    switch (banner.getClickType()) {
                        case 1:
                            Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(banner.getUrl()));
                            startActivity(browserIntent);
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
                break;
        }
    }

    @Override
    public void onResultGetBanner(Banner banner) {
        this.banner = banner;
        // INVISIBLE keeps the image's layout space, so the list does not shift when a banner has
        // no image.
        if (banner.getImage() == null) {
            ivBanner.setVisibility(View.INVISIBLE);
        } else {
            ivBanner.setVisibility(View.VISIBLE);
            ivBanner.setImageBitmap(banner.getImage());
        }
    }

    class LoadMoviesTask extends AsyncTask<Integer, Void, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(Integer ... param) {
            ApiClient apiClient = new ApiClient();
            String movies = null;
            try {
                // Concatenating with "" turns the id into its decimal text, e.g. -1 becomes "-1".
                movies = apiClient.getMovies(param[0] + "");
            } catch (Exception e) {
                // On any exception, movies stays null and onPostExecute leaves the list unchanged.
                e.printStackTrace();
            }
            return movies;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            Context context = getActivity();
            // If the fragment is detached, getActivity() is null and the result is dropped.
            if (result != null && context != null) {
                try {
                    // The expected shape is an object with a "movies" array; if that key is
                    // missing, getJSONArray throws and the whole load is abandoned.
                    JSONObject jsonObject = new JSONObject(result);
                    JSONArray jsonArray = jsonObject.getJSONArray("movies");
                    List<Movie> moviesList = new ArrayList<Movie>();
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject movieObject = jsonArray.getJSONObject(i);
                        Movie movie = new Movie();

                        // Every field is optional: an absent key leaves that Movie field at its
                        // default instead of failing the parse.
                        if (movieObject.has("id")) {
                            movie.setId(movieObject.getInt("id"));
                        }
                        if (movieObject.has("title")) {
                            movie.setTitle(movieObject.getString("title"));
                        }
                        if (movieObject.has("poster")) {
                            movie.setPoster(movieObject.getString("poster"));
                        }
                        if (movieObject.has("releaseDate")) {
                            movie.setReleaseDate(movieObject.getString("releaseDate"));
                        }
                        if (movieObject.has("director")) {
                            movie.setDirector(movieObject.getString("director"));
                        }
                        if (movieObject.has("genre")) {
                            movie.setGenre(movieObject.getString("genre"));
                        }
                        if (movieObject.has("cast")) {
                            movie.setCast(movieObject.getString("cast"));
                        }
                        if (movieObject.has("description")) {
                            movie.setDescription(movieObject.getString("description"));
                        }
                        if (movieObject.has("trailer")) {
                            movie.setTrailer(movieObject.getString("trailer"));
                        }
                        if (movieObject.has("duration")) {
                            movie.setDuration(movieObject.getString("duration"));
                        }
                        if (movieObject.has("rating")) {
                            movie.setRating(movieObject.getString("rating"));
                        }
                        if (movieObject.has("country")) {
                            movie.setCountry(movieObject.getString("country"));
                        }

                        moviesList.add(movie);
                    }

                    // Takes the width in pixels of the default display, e.g. 1080 on a
                    // 1080-pixel-wide portrait screen, and hands it to MoviesAdapter.
                    Display display = getActivity().getWindowManager().getDefaultDisplay();
                    Point size = new Point();
                    display.getSize(size);
                    int width = size.x;

                    if (getActivity() != null && moviesList != null) {
                        // The adapter is replaced only after every movie has parsed, so a
                        // malformed response keeps the previous list shown.
                        moviesAdapter = new MoviesAdapter(context, moviesList, width, getActivity());
                        lvMovieList.setAdapter(moviesAdapter);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

}
