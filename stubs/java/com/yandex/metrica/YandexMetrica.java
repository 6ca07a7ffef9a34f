// Stand-in for the Yandex Metrica analytics SDK: initialization is only logged.
package com.yandex.metrica;

import android.content.Context;
import android.util.Log;

public class YandexMetrica {
    public static void initialize(Context context, String apiKey) {
        Log.d("YandexMetrica", "initialize");
    }
}
