/*
 * Shows the publications for the city saved in default shared preferences, and opens a details
 * screen when one is tapped. onCreateView inflates the list and sets up its empty-state text and
 * click handler. Each onResume starts LoadPublicationsTask, which fetches a JSON array through
 * ApiClient off the main thread. Back on the main thread, the task builds Publication objects and
 * installs a new PublicationsAdapter. The click handler reads from that adapter, so the rows it
 * sees come from the most recent completed load.
 */
package ru.lorneno.lorneno.fragments;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import ru.lorneno.lorneno.R;
import ru.lorneno.lorneno.adapters.PublicationsAdapter;
import ru.lorneno.lorneno.models.Publication;
import ru.lorneno.lorneno.views.PublicationDetailsActivity;
import ru.lorneno.lorneno.webService.ApiClient;

public class PublicationsFragment extends Fragment {

    private ListView lvPublication;
    private TextView tvEmptyView;
    private PublicationsAdapter publicationsAdapter;

    public PublicationsFragment() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.fragment_publications, container, false);

        lvPublication = (ListView) v.findViewById(R.id.lvPublication);
        tvEmptyView = (TextView) v.findViewById(R.id.tvEmptyView);
        // Until an adapter is set, or when a load returns an empty array, the list has no rows and
        // this text view is shown instead.
        lvPublication.setEmptyView(tvEmptyView);

        lvPublication.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The details activity gets the row's id and title as the "publicationId" and
                // "publicationTitle" extras, both read from the adapter at the tapped position.
                Intent intent = new Intent(getActivity(), PublicationDetailsActivity.class);
                intent.putExtra("publicationId", publicationsAdapter.getItem(position).getId());
                intent.putExtra("publicationTitle", publicationsAdapter.getItem(position).getTitle());
                startActivity(intent);
            }
        });
        return v;
    }

    @Override
    public void onResume() {
        super.onResume();

        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
        // This runs on every resume, so coming back from the details screen or after a city change
        // fetches the list again. With no "cityId" saved, the request is sent with the string
        // "-1".
        new LoadPublicationsTask().execute(Integer.toString(sharedPreferences.getInt("cityId", -1)));
    }



    /**
     * It is an inner, non-static class so that onPostExecute can reach the fragment's views and
     * replace its adapter field.
     */
    class LoadPublicationsTask extends AsyncTask<String, Void, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

        }

        @Override
        protected String doInBackground(String... param) {
            ApiClient apiClient = new ApiClient();
            String publications = null;
            try {
                // Any exception from the request is printed and swallowed, which leaves null.
                // onPostExecute then does nothing and the current list stays as it is.
                publications = apiClient.getPublications(param[0]);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return publications;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            if(result != null){
                Context context = getActivity();
                // getActivity() returns null once the fragment is detached, for example if the
                // user left before the request finished. In that case the result is dropped rather
                // than used to build an adapter with no context.
                if (context != null) {
                    try {
                        JSONArray jsonArray = new JSONArray(result);
                        List<Publication> publicationList = new ArrayList<Publication>();
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject jsonObject = jsonArray.getJSONObject(i);
                            Publication publication = new Publication();
                            // Each field is copied only when its key is present, and absent keys
                            // leave that Publication field unset. A present key of the wrong type
                            // throws JSONException, which abandons the whole batch rather than
                            // just this item.
                            if (jsonObject.has("id")) {
                                publication.setId(jsonObject.getInt("id"));
                            }
                            if (jsonObject.has("title")) {
                                publication.setTitle(jsonObject.getString("title"));
                            }
                            if (jsonObject.has("annotation")) {
                                publication.setAnnotation(jsonObject.getString("annotation"));
                            }
                            if (jsonObject.has("img")) {
                                publication.setImage(jsonObject.getString("img"));
                            }
                            if (jsonObject.has("pdate")) {
                                publication.setPdate(jsonObject.getString("pdate"));
                            }
                            if (jsonObject.has("objType")) {
                                publication.setObjType(jsonObject.getString("objType"));
                            }
                            publicationList.add(publication);
                        }
                        // Each load creates a new adapter that replaces the old one, so the list
                        // reflects only the latest response.
                        publicationsAdapter = new PublicationsAdapter(context, publicationList);
                        lvPublication.setAdapter(publicationsAdapter);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }
}
