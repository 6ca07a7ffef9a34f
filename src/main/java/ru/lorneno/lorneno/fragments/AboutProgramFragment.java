/*
 * Shows partner contacts for the city stored in the default shared preferences. Each onResume
 * starts a LoadPartnerContactsTask, which fetches JSON through ApiClient in the background. On the
 * main thread the task formats the stored city name and the partner's phone into
 * partner_contacts_info and writes the result into the TextView found in onCreateView.
 */
package ru.lorneno.lorneno.fragments;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.json.JSONException;
import org.json.JSONObject;

import ru.lorneno.lorneno.R;
import ru.lorneno.lorneno.webService.ApiClient;

public class AboutProgramFragment extends Fragment {

    /**
     * Kept as a field because the task writes into it after the fetch, which relies on
     * onCreateView having run first.
     */
    private TextView tvPartnerContacts;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.fragment_about_program, container, false);

        tvPartnerContacts = (TextView) v.findViewById(R.id.partner_contacts);

        return v;
    }

    @Override
    public void onResume() {
        super.onResume();
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
        // When no city id is stored, getInt returns -1, so the request is sent with "-1".
        new LoadPartnerContactsTask().execute(Integer.toString(sharedPreferences.getInt("cityId", -1)));
    }


    class LoadPartnerContactsTask extends AsyncTask<String, Void, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... param) {
            String result = null;


            ApiClient apiClient = new ApiClient();

            try {
                // Any exception, including a network failure, leaves result null, which
                // onPostExecute treats as nothing to show.
                result = apiClient.getPartnerContacts(param[0]);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return result;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);

            if (result != null) {

                Context context = getActivity();
                // getActivity returns null once the fragment is detached, and then the view is not
                // touched.
                if (context != null) {

                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        String partnerName = jsonObject.getString("name");
                        // getString throws JSONException when a key is missing, and the caught
                        // exception leaves the text unchanged.
                        String partnerPhone = jsonObject.getString("phone");

                        String cityName = PreferenceManager.getDefaultSharedPreferences(getActivity()).getString("cityName", "");

                        // Arguments go in order: city name first, then phone; the partner name is
                        // not passed.
                        String info = String.format(getString(R.string.partner_contacts_info), cityName, partnerPhone);
                        tvPartnerContacts.setText(info);

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

            }

        }
    }
}
