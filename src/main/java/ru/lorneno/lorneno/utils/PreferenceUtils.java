package ru.lorneno.lorneno.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import ru.lorneno.lorneno.models.UserInfo;

// The signed-in user and the server's token, kept in the default preferences.
public class PreferenceUtils {

    public static UserInfo getUserInfo(Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        UserInfo userInfo = new UserInfo();
        userInfo.setFirstName(prefs.getString("userFirstName", ""));
        userInfo.setLastName(prefs.getString("userLastName", ""));
        userInfo.setPhoto(prefs.getString("userPhoto", null));
        userInfo.setPhotoBig(prefs.getString("userPhotoBig", null));
        return userInfo;
    }

    public static void saveUserInfo(Context context, UserInfo userInfo) {
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putString("userFirstName", userInfo.getFirstName())
                .putString("userLastName", userInfo.getLastName())
                .putString("userPhoto", userInfo.getPhoto())
                .putString("userPhotoBig", userInfo.getPhotoBig())
                .commit();
    }

    public static String getToken(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getString("token", "");
    }

    public static void saveToken(Context context, String token) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString("token", token).commit();
    }
}
