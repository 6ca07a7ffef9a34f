/*
 * Shows the signed-in user's photo and five activity counts, opens a list screen for whichever
 * count is tapped, and logs the user out. The photo URL comes from the UserInfo saved in
 * preferences and is loaded with Picasso in onCreateView. The counts come from LoadUserStatsTask,
 * run with the saved token on every resume, which writes them into the five TextViews on the UI
 * thread. The exit tap overwrites the saved user info and token, sends the old token and the
 * registration id through LogoffTask, and asks MainActivity to select item 0.
 */
package ru.lorneno.lorneno.fragments;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.makeramen.RoundedTransformationBuilder;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Transformation;

import org.json.JSONException;
import org.json.JSONObject;

import ru.lorneno.lorneno.MainActivity;
import ru.lorneno.lorneno.R;
import ru.lorneno.lorneno.models.UserInfo;
import ru.lorneno.lorneno.utils.PreferenceUtils;
import ru.lorneno.lorneno.views.UserstatsActivity;
import ru.lorneno.lorneno.webService.ApiClient;

public class ProfileFragment extends Fragment implements View.OnClickListener {

    private ImageView ivProfileImage;
    private TextView tvExit;

    /**
     * The count views for events and places; LoadUserStatsTask fills their text, and onCreateView
     * wires both each view and its enclosing row to onClick.
     */
    private TextView tvEventLiked;
    private TextView tvEventCommented;
    private TextView tvEventCheckin;

    private TextView tvPlaceLiked;
    private TextView tvPlaceCommented;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View v = inflater.inflate(R.layout.fragment_profile, container, false);
        ivProfileImage = (ImageView) v.findViewById(R.id.ivProfileImage);
        tvExit = (TextView) v.findViewById(R.id.tvExit);
        // This fragment is the click listener for every view wired here, and onClick tells them
        // apart by id.
        tvExit.setOnClickListener(this);
        tvEventLiked = (TextView) v.findViewById(R.id.tvEventLiked);
        tvEventLiked.setOnClickListener(this);
        LinearLayout llEventLiked = (LinearLayout) v.findViewById(R.id.llEventLiked);
        llEventLiked.setOnClickListener(this);
        tvEventCommented = (TextView) v.findViewById(R.id.tvEventCommented);
        tvEventCommented.setOnClickListener(this);
        LinearLayout llEventCommented = (LinearLayout) v.findViewById(R.id.llEventCommented);
        llEventCommented.setOnClickListener(this);
        tvEventCheckin = (TextView) v.findViewById(R.id.tvEventCheckin);
        tvEventCheckin.setOnClickListener(this);
        LinearLayout llEventCheckin = (LinearLayout) v.findViewById(R.id.llEventCheckin);
        llEventCheckin.setOnClickListener(this);
        tvPlaceLiked = (TextView) v.findViewById(R.id.tvPlaceLiked);
        tvPlaceLiked.setOnClickListener(this);
        LinearLayout llPlaceLiked = (LinearLayout) v.findViewById(R.id.llPlaceLiked);
        llPlaceLiked.setOnClickListener(this);
        tvPlaceCommented = (TextView) v.findViewById(R.id.tvPlaceCommented);
        tvPlaceCommented.setOnClickListener(this);
        LinearLayout llPlaceCommented = (LinearLayout) v.findViewById(R.id.llPlaceCommented);
        llPlaceCommented.setOnClickListener(this);

        // The UserInfo saved in preferences supplies the photo URL loaded below.
        UserInfo userInfo = PreferenceUtils.getUserInfo(getActivity());

        // A white 1 dp border with a 125 dp corner radius; oval(false) leaves the shape to the
        // radius, so a square image 250 dp wide comes out as a circle.
        Transformation transformation = new RoundedTransformationBuilder()
                .borderColor(Color.WHITE)
                .borderWidthDp(1)
                .cornerRadiusDp(125)
                .oval(false)
                .build();
        // fit() scales the image to the ImageView's measured size, so Picasso waits for layout
        // before it decodes.
        Picasso.with(getActivity())
                .load(userInfo.getPhoto())
                .fit()
                .transform(transformation)
                .into(ivProfileImage);

        return v;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Runs on every resume, so the counts refresh after the user comes back from a stats list.
        LoadUserStatsTask loadUserStatsTask = new LoadUserStatsTask();
        loadUserStatsTask.execute(PreferenceUtils.getToken(getActivity()));
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tvExit) {
            // Read the token before it is cleared so the server can log this session off
            String token = PreferenceUtils.getToken(getActivity());
            // The saved profile and token are overwritten before the request starts; the request
            // still carries the token read just above.
            UserInfo userInfo = new UserInfo();
            PreferenceUtils.saveUserInfo(getActivity(), userInfo);
            PreferenceUtils.saveToken(getActivity(), "");
            LogoffTask logoffTask = new LogoffTask();
            logoffTask.execute(token, MainActivity.getRegistrationId(getActivity()));

            ((MainActivity)getActivity()).selectItem(0);
        }

        // The ids are distinct, so at most one of these blocks runs per tap. A row and its count
        // open the same list.
        if (v.getId() == R.id.llEventLiked || v.getId() == R.id.tvEventLiked) {
            // Each count opens UserstatsActivity with a single true boolean extra naming the list
            // to show: eventLiked, eventCommented, checkin, placeCommented or placeLiked.
            Intent intent = new Intent(getActivity(), UserstatsActivity.class);
            intent.putExtra("eventLiked", true);
            startActivity(intent);
        }

        if (v.getId() == R.id.llEventCommented || v.getId() == R.id.tvEventCommented) {
            Intent intent = new Intent(getActivity(), UserstatsActivity.class);
            intent.putExtra("eventCommented", true);
            startActivity(intent);
        }

        if (v.getId() == R.id.llEventCheckin || v.getId() == R.id.tvEventCheckin) {
            Intent intent = new Intent(getActivity(), UserstatsActivity.class);
            intent.putExtra("checkin", true);
            startActivity(intent);
        }

        if (v.getId() == R.id.llPlaceCommented || v.getId() == R.id.tvPlaceCommented) {
            Intent intent = new Intent(getActivity(), UserstatsActivity.class);
            intent.putExtra("placeCommented", true);
            startActivity(intent);
        }

        if (v.getId() == R.id.llPlaceLiked || v.getId() == R.id.tvPlaceLiked) {
            Intent intent = new Intent(getActivity(), UserstatsActivity.class);
            intent.putExtra("placeLiked", true);
            startActivity(intent);
        }
    }

    /**
     * The server's reply is returned but onPostExecute does nothing with it, and a failure is only
     * logged, so logout on the device does not depend on the request.
     */
    class LogoffTask extends AsyncTask<String, Void, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... param) {
            ApiClient apiClient = new ApiClient();
            String res = null;
            try {
                // param[0] is the old token and param[1] the registration id, in the order onClick
                // passes them.
                res = apiClient.logOffUser(param[0], param[1]);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return res;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
        }
    }

    /**
     * Takes the token in param[0] and returns the raw stats JSON, or null when the request threw.
     */
    class LoadUserStatsTask extends AsyncTask<String, Void, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... param) {
            ApiClient apiClient = new ApiClient();
            String res = null;
            try {
                res = apiClient.getUserStats(param[0]);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return res;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            if (result != null) {
                // Dropped if the fragment has been detached by the time the request finishes.
                Context context = getActivity();
                if (context != null) {
                    try {
                        JSONObject jsonObject = new JSONObject(result);

                        // All five keys are read before any view changes, so one missing key
                        // throws and leaves every count as it was. getString also turns numbers
                        // into text, so a count of 3 shows as "3".
                        String eventLikesCount = jsonObject.getString("eventLikesCount");
                        String eventCommentsCount = jsonObject.getString("eventCommentsCount");
                        String eventCheckinsCount = jsonObject.getString("eventCheckinsCount");
                        String placeLikesCount = jsonObject.getString("placeLikesCount");
                        String placeCommentsCount = jsonObject.getString("placeCommentsCount");

                        tvEventLiked.setText(eventLikesCount);
                        tvEventCommented.setText(eventCommentsCount);
                        tvEventCheckin.setText(eventCheckinsCount);
                        tvPlaceLiked.setText(placeLikesCount);
                        tvPlaceCommented.setText(placeCommentsCount);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }
}
