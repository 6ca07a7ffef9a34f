/*
 * Registers the device with the server in the background. It sends the registration id from
 * MainActivity together with the caller's single string argument, stores the token from the JSON
 * reply through PreferenceUtils, and then notifies the optional listener. The listener fires only
 * after the token has been saved, so its handler can read it.
 */
package ru.lorneno.lorneno.tasks;

import android.content.Context;
import android.os.AsyncTask;

import org.json.JSONException;
import org.json.JSONObject;

import ru.lorneno.lorneno.MainActivity;
import ru.lorneno.lorneno.utils.PreferenceUtils;
import ru.lorneno.lorneno.webService.ApiClient;

public class RegisterDeviceTaskV2 extends AsyncTask<String, Void, String> {

    private Context context;
    private ResultRegisterDeviceTask listener;

    public RegisterDeviceTaskV2(Context context, ResultRegisterDeviceTask listener) {
        this.context = context;
        this.listener = listener;
    }

    public interface ResultRegisterDeviceTask {
        public void onResultRegisterDevice();
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected String doInBackground(String... param) {
        ApiClient apiClient = new ApiClient();
        String s = null;
        try {
            String regId = MainActivity.getRegistrationId(context);
            // Errors here, including those from fetching the registration id, are printed and
            // leave s null. Then nothing is saved and the listener is not called.
            s = apiClient.registerDeviceV2(regId, param[0]);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return s;
    }

    @Override
    protected void onPostExecute(String result) {
        super.onPostExecute(result);
        if(result != null) {
            try {
                JSONObject jsonObject = new JSONObject(result);
                // A reply without a "token" key throws JSONException, so no token is stored and
                // the listener is skipped.
                String token = jsonObject.getString("token");
                PreferenceUtils.saveToken(context, token);
                if (listener != null) {
                    listener.onResultRegisterDevice();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
}
