/*
 * Fetches a banner for a city and app section off the UI thread, parses its JSON, downloads its
 * image and hands a Banner to a listener. doInBackground does all network and parsing work through
 * one ApiClient, and onPostExecute calls the listener only with a non-null result, so any failure
 * produces no callback.
 */
package ru.lorneno.lorneno.webService;

import android.graphics.Bitmap;
import android.os.AsyncTask;

import org.json.JSONObject;

import ru.lorneno.lorneno.models.Banner;

public class GetBannerTask extends AsyncTask<String, Void, Banner> {

    /**
     * May be null; onPostExecute checks it before each use.
     */
    private OnResultGetBannerListener mListener;

    public interface OnResultGetBannerListener {
        public void onResultGetBanner(Banner result);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    public GetBannerTask(OnResultGetBannerListener listener) {
        mListener = listener;
    }

    @Override
    protected Banner doInBackground(String... param) {
        try {
            ApiClient apiClient = new ApiClient();
            // param[0] is the city id and param[1] the section, so execute needs at least two
            // strings. Fewer throw an index exception, which the catch below turns into a null
            // result.
            String data = apiClient.getBanner(param[0], param[1]);
            // A null body from a non-200 status, or malformed JSON, makes this constructor throw,
            // and the task result becomes null.
            JSONObject dataJson = new JSONObject(data);
            JSONObject bannerObject = dataJson.getJSONObject("banner");

            String image = bannerObject.getString("image");
            // A failed download leaves bitmap null, yet the banner is still built and delivered.
            Bitmap bitmap = apiClient.loadImage(image);
            String clickUrl = bannerObject.getString("clickUrl");
            int id = bannerObject.getInt("id");
            int clickType = bannerObject.getInt("clickType");
            int eventId = -1;
            // isNull is true both for a missing key and for JSON null, so either case keeps the -1
            // default; placeId is handled the same way.
            if (!bannerObject.isNull("eventId"))
                eventId = bannerObject.getInt("eventId");
            int placeId = -1;
            if (!bannerObject.isNull("placeId"))
                placeId = bannerObject.getInt("placeId");

            Banner banner = new Banner();
            banner.setImage(bitmap);
            banner.setUrl(clickUrl);
            banner.setId(id);
            banner.setClickType(clickType);
            banner.setEventId(eventId);
            banner.setPlaceId(placeId);

            return banner;
        } catch (Exception e) {
            e.printStackTrace();
            // Every failure, from the request through any missing required key, ends here as null.
            return null;
        }
    }

    @Override
    protected void onPostExecute(Banner result) {
        super.onPostExecute(result);
        try {
            // This runs on the UI thread; a null result skips the listener entirely.
            if (result != null && mListener != null) {
                mListener.onResultGetBanner(result);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
