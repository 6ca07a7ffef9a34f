/*
 * Wraps the town guide's HTTP resources as blocking calls that return the raw response body as a
 * String, or a Bitmap for images. Each resource method takes the same path: build a URL from a
 * base address and its arguments, create a RestClient, add a JSON content type header or form
 * parameters, call Execute, and pass the body to convertStreamToString only when the status is
 * exactly 200. Older resources use BASE_URL and newer ones BASE_URL_V2, while loadImage prefixes
 * image paths with BASE_URL_FOR_IMAGE. All fields are static and no instance state exists, so a
 * fresh ApiClient per call, as GetBannerTask makes, behaves like any other. Resource methods
 * declare throws Exception and let RestClient failures propagate, while loadImage and
 * convertStreamToString catch theirs and return null.
 */
package ru.lorneno.lorneno.webService;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.StringWriter;
import java.io.Writer;
import java.net.URL;
import java.util.Locale;

public class ApiClient {

    /**
     * Root for the older resources: cities, places, events, publications, home data and
     * register-device. Each method appends its own path, as in BASE_URL + "/cities".
     */
    private static String BASE_URL = "http://api.townguide.example/mobile-api";

    /**
     * Root for the newer resources: search, account data, comments, likes, check-ins, banners,
     * movies and photo reports.
     */
    private static String BASE_URL_V2 = "http://api.townguide.example/api/v2.0";

    private static String BASE_URL_FOR_IMAGE = "http://api.townguide.example";

    /**
     * Only this exact status counts as success. Any other code, including another 2xx such as 201
     * or 204, makes a resource method return null without reading the body.
     */
    private static int HTTP_RESPONSE_STATUS_OK = 200;

    // Ресурс мобильного приложения. Список городов.
    public String getCities() throws Exception {
        // Locale.US fixes the formatting locale. Since every argument under %s is a String, values
        // are inserted unchanged, and this yields BASE_URL + "/cities".
        RestClient client = new RestClient(String.format(Locale.US, "%s/cities", BASE_URL));
        // Every GET resource in this class sets this header. The two comment-posting methods are
        // the ones that leave it out.
        client.AddHeader("Content-Type", "application/json;charset=UTF-8");
        // The status check below reads the code this call leaves on the client, so it has to
        // follow Execute.
        client.Execute(RequestMethod.GET);

        // Null here means a non-200 status. convertStreamToString can also return null after a
        // read error, or "" for a null stream, so a null result from these methods covers both a
        // bad status and a broken read.
        if (client.getResponseCode() != HTTP_RESPONSE_STATUS_OK) {
            return null;
        } else {
            // UTF-8 decoding and closing of the stream both happen inside convertStreamToString;
            // the resource methods never close the stream themselves.
            return convertStreamToString(client.getResponseStream());
        }
    }

    // Ресурс мест. Информация о месте.
    public String getPlaceInfo(String idPlace) throws Exception {
        // The place id becomes a path segment: "17" gives BASE_URL + "/place/17".
        RestClient client = new RestClient(String.format(Locale.US, "%s/place/%s", BASE_URL, idPlace));
        client.AddHeader("Content-Type", "application/json;charset=UTF-8");
        client.Execute(RequestMethod.GET);

        if (client.getResponseCode() != HTTP_RESPONSE_STATUS_OK) {
            return null;
        } else {
            return convertStreamToString(client.getResponseStream());
        }
    }

    //  Ресурс публикаций. Информация о публикации
    public String getPublicationInfo(String idPublication) throws Exception {
        // Same shape as getPlaceInfo with a "publication" segment: "4" gives BASE_URL +
        // "/publication/4".
        RestClient client = new RestClient(String.format(Locale.US, "%s/publication/%s", BASE_URL, idPublication));
        client.AddHeader("Content-Type", "application/json;charset=UTF-8");
        client.Execute(RequestMethod.GET);

        if (client.getResponseCode() != HTTP_RESPONSE_STATUS_OK) {
            return null;
        } else {
            return convertStreamToString(client.getResponseStream());
        }
    }

    //  Ресурс мероприятий. Информация о мероприятии
    public String getEventInfo(String idEvent) throws Exception {
        // The event id is a path segment under "event": "12" gives BASE_URL + "/event/12".
        RestClient client = new RestClient(String.format(Locale.US, "%s/event/%s", BASE_URL, idEvent));
        client.AddHeader("Content-Type", "application/json;charset=UTF-8");
        client.Execute(RequestMethod.GET);

        if (client.getResponseCode() != HTTP_RESPONSE_STATUS_OK) {
            return null;
        } else {
            return convertStreamToString(client.getResponseStream());
        }
    }

    //  Ресурс список мероприятий в заведении
    public String getPlaceEvents(String idPlace) throws Exception {
        // Note the plural "places" prefix: "17" gives BASE_URL + "/places/events/17", not
        // getPlaceInfo's "/place/17".
        RestClient client = new RestClient(String.format(Locale.US, "%s/places/events/%s", BASE_URL, idPlace));
        client.AddHeader("Content-Type", "application/json;charset=UTF-8");
        client.Execute(RequestMethod.GET);

        if (client.getResponseCode() != HTTP_RESPONSE_STATUS_OK) {
            return null;
        } else {
            return convertStreamToString(client.getResponseStream());
        }
    }

    //  Ресурс списка мест
    public String getPlaces(String idCategory, String cityId) throws Exception {
        // The category id goes in the path and the city id in the query: idCategory "5" with
        // cityId "2" gives BASE_URL + "/places/5?cityId=2".
        RestClient client = new RestClient(String.format(Locale.US, "%s/places/%s?cityId=%s", BASE_URL, idCategory, cityId));
        client.AddHeader("Content-Type", "application/json;charset=UTF-8");
        client.Execute(RequestMethod.GET);

        if (client.getResponseCode() != HTTP_RESPONSE_STATUS_OK) {
            return null;
        } else {
            return convertStreamToString(client.getResponseStream());
        }
    }

    //  Ресурс списка категорий
    public String getCategories(String cityId) throws Exception {
        // The city filter is a query value here: cityId "2" gives BASE_URL +
        // "/categories?cityId=2".
        RestClient client = new RestClient(String.format(Locale.US, "%s/categories?cityId=%s", BASE_URL, cityId));
        client.AddHeader("Content-Type", "application/json;charset=UTF-8");
        client.Execute(RequestMethod.GET);

        if (client.getResponseCode() != HTTP_RESPONSE_STATUS_OK) {
            return null;
        } else {
            return convertStreamToString(client.getResponseStream());
        }
    }

    //  Ресурс списка публикаций
    public String getPublications(String cityId) throws Exception {
        // cityId "2" gives BASE_URL + "/publications?cityId=2".
        RestClient client = new RestClient(String.format(Locale.US, "%s/publications?cityId=%s", BASE_URL, cityId));
        client.AddHeader("Content-Type", "application/json;charset=UTF-8");
        client.Execute(RequestMethod.GET);

        if (client.getResponseCode() != HTTP_RESPONSE_STATUS_OK) {
            return null;
        } else {
            return convertStreamToString(client.getResponseStream());
        }
    }

    //  Ресурс списка событий
    public String getEvents(String id) throws Exception {
        // Unlike getPublications and getCategories, the id is a path segment here rather than a
        // cityId query value: "2" gives BASE_URL + "/events/2".
        RestClient client = new RestClient(String.format(Locale.US, "%s/events/%s", BASE_URL, id));
        client.AddHeader("Content-Type", "application/json;charset=UTF-8");
        client.Execute(RequestMethod.GET);

        if (client.getResponseCode() != HTTP_RESPONSE_STATUS_OK) {
            return null;
        } else {
            return convertStreamToString(client.getResponseStream());
        }
    }

    // Ресурс стартовой страницы мобильного приложения.
    public String getHomeData(String id) throws Exception {
        // The id is a path segment: "3" gives BASE_URL + "/home-data/3".
        RestClient client = new RestClient(String.format(Locale.US, "%s/home-data/%s", BASE_URL, id));
        client.AddHeader("Content-Type", "application/json;charset=UTF-8");
        client.Execute(RequestMethod.GET);

        if (client.getResponseCode() != HTTP_RESPONSE_STATUS_OK) {
            return null;
        } else {
            return convertStreamToString(client.getResponseStream());
        }
    }

    //  Ресурс поиска
    public String search(String id, String text) throws Exception {
        // Search goes to BASE_URL_V2, not BASE_URL. The term is placed into the query exactly as
        // passed, so id "2" and text "cafe" give BASE_URL_V2 + "/search?cityId=2&term=cafe".
        RestClient client = new RestClient(String.format(Locale.US, "%s/search?cityId=%s&term=%s", BASE_URL_V2, id, text));
        client.AddHeader("Content-Type", "application/json;charset=UTF-8");
        client.Execute(RequestMethod.GET);

        if (client.getResponseCode() != HTTP_RESPONSE_STATUS_OK) {
            return null;
        } else {
            return convertStreamToString(client.getResponseStream());
        }
    }

    //  Ресурс регистрации устройства
    public String registerDevice(String old, String token, String cityId) throws Exception {
        // The platform value is fixed to "android", followed by old, token and cityId in that
        // order. For example, old "a", token "b" and cityId "2" give BASE_URL +
        // "/register-device?platform=android&old=a&token=b&cityId=2".
        RestClient client = new RestClient(String.format(Locale.US, "%s/register-device?platform=%s&old=%s&token=%s&cityId=%s", BASE_URL, "android", old, token, cityId));
        client.AddHeader("Content-Type", "application/json;charset=UTF-8");
        client.Execute(RequestMethod.GET);

        if (client.getResponseCode() != HTTP_RESPONSE_STATUS_OK) {
            return null;
        } else {
            return convertStreamToString(client.getResponseStream());
        }
    }

    //  Ресурс регистрации устройства 2
    public String registerDeviceV2(String gcmId, String data) throws Exception {
        // data is appended raw after "&", so it has to be one or more ready-made key=value pairs.
        // gcmId "X" with data "k=v&m=n" gives BASE_URL_V2 + "/auth-user?DeviceToken=X&k=v&m=n".
        RestClient client = new RestClient(String.format(Locale.US, "%s/auth-user?DeviceToken=%s&%s", BASE_URL_V2, gcmId, data));
        client.AddHeader("Content-Type", "application/json;charset=UTF-8");
        client.Execute(RequestMethod.GET);

        if (client.getResponseCode() != HTTP_RESPONSE_STATUS_OK) {
            return null;
        } else {
            return convertStreamToString(client.getResponseStream());
        }
    }

    //  Ресурс выхода пользователя из приложения
    public String logOffUser(String token, String deviceToken) throws Exception {
        // Both the user token and the device token travel as query values of a GET.
        RestClient client = new RestClient(String.format(Locale.US, "%s/logoff-user?token=%s&deviceToken=%s", BASE_URL_V2, token, deviceToken));
        client.AddHeader("Content-Type", "application/json;charset=UTF-8");
        client.Execute(RequestMethod.GET);

        if (client.getResponseCode() != HTTP_RESPONSE_STATUS_OK) {
            return null;
        } else {
            return convertStreamToString(client.getResponseStream());
        }
    }

    //  Ресурс получения информации аккаунта
    public String getUserStats(String token) throws Exception {
        // The token-keyed account resources, from this one through getCommentedPlaces, share one
        // shape: BASE_URL_V2, a resource path, then "?token=" and the token.
        RestClient client = new RestClient(String.format(Locale.US, "%s/user-stats?token=%s",  BASE_URL_V2, token));
        client.AddHeader("Content-Type", "application/json;charset=UTF-8");
        client.Execute(RequestMethod.GET);

        if (client.getResponseCode() != HTTP_RESPONSE_STATUS_OK) {
            return null;
        } else {
            return convertStreamToString(client.getResponseStream());
        }
    }

    //  Ресурс получения списка мероприятий на которые пользователь зачекинился
    public String getCheckinedEvents(String token) throws Exception {
        // Token "t" gives BASE_URL_V2 + "/checkined-events?token=t".
        RestClient client = new RestClient(String.format(Locale.US, "%s/checkined-events?token=%s",  BASE_URL_V2, token));
        client.AddHeader("Content-Type", "application/json;charset=UTF-8");
        client.Execute(RequestMethod.GET);

        if (client.getResponseCode() != HTTP_RESPONSE_STATUS_OK) {
            return null;
        } else {
            return convertStreamToString(client.getResponseStream());
        }
    }

    //  Ресурс списка лайкнутых мероприятий
    public String getLikesEvents(String token) throws Exception {
        RestClient client = new RestClient(String.format(Locale.US, "%s/liked-events?token=%s",  BASE_URL_V2, token));
        client.AddHeader("Content-Type", "application/json;charset=UTF-8");
        client.Execute(RequestMethod.GET);

        if (client.getResponseCode() != HTTP_RESPONSE_STATUS_OK) {
            return null;
        } else {
            return convertStreamToString(client.getResponseStream());
        }
    }

    //  Ресурс списка лайкнутых мест
    public String getLikesPlaces(String token) throws Exception {
        // Places counterpart of getLikesEvents with the path "liked-places".
        RestClient client = new RestClient(String.format(Locale.US, "%s/liked-places?token=%s",  BASE_URL_V2, token));
        client.AddHeader("Content-Type", "application/json;charset=UTF-8");
        client.Execute(RequestMethod.GET);

        if (client.getResponseCode() != HTTP_RESPONSE_STATUS_OK) {
            return null;
        } else {
            return convertStreamToString(client.getResponseStream());
        }
    }

    //  Ресурс получения списка мероприятий пользователя которые он прокомментировал
    public String getCommentedEvents(String token) throws Exception {
        RestClient client = new RestClient(String.format(Locale.US, "%s/commented-events?token=%s",  BASE_URL_V2, token));
        client.AddHeader("Content-Type", "application/json;charset=UTF-8");
        client.Execute(RequestMethod.GET);

        if (client.getResponseCode() != HTTP_RESPONSE_STATUS_OK) {
            return null;
        } else {
            return convertStreamToString(client.getResponseStream());
        }
    }

    //  Ресурс получения списка заведений пользователя которые он прокомментировал
    public String getCommentedPlaces(String token) throws Exception {
        // Places counterpart of getCommentedEvents with the path "commented-places".
        RestClient client = new RestClient(String.format(Locale.US, "%s/commented-places?token=%s",  BASE_URL_V2, token));
        client.AddHeader("Content-Type", "application/json;charset=UTF-8");
        client.Execute(RequestMethod.GET);

        if (client.getResponseCode() != HTTP_RESPONSE_STATUS_OK) {
            return null;
        } else {
            return convertStreamToString(client.getResponseStream());
        }
    }

    //  Ресурс контактов партнёров
    public String getPartnerContacts(String cityId) throws Exception {
        // cityId "2" gives BASE_URL_V2 + "/partner-contacts?cityId=2".
        RestClient client = new RestClient(String.format(Locale.US, "%s/partner-contacts?cityId=%s",  BASE_URL_V2, cityId));
        client.AddHeader("Content-Type", "application/json;charset=UTF-8");
        client.Execute(RequestMethod.GET);

        if (client.getResponseCode() != HTTP_RESPONSE_STATUS_OK) {
            return null;
        } else {
            return convertStreamToString(client.getResponseStream());
        }
    }

    //  Ресурс комментариев к мероприятию
    public String getEventComments(String eventId) throws Exception {
        // Comment lists take a query key named after their target: eventId here, and placeId in
        // getPlaceComments.
        RestClient client = new RestClient(String.format(Locale.US, "%s/event-comments?eventId=%s",  BASE_URL_V2, eventId));
        client.AddHeader("Content-Type", "application/json;charset=UTF-8");
        client.Execute(RequestMethod.GET);

        if (client.getResponseCode() != HTTP_RESPONSE_STATUS_OK) {
            return null;
        } else {
            return convertStreamToString(client.getResponseStream());
        }
    }

    //  Ресурс комментариев к месту
    public String getPlaceComments(String placeId) throws Exception {
        RestClient client = new RestClient(String.format(Locale.US, "%s/place-comments?placeId=%s",  BASE_URL_V2, placeId));
        client.AddHeader("Content-Type", "application/json;charset=UTF-8");
        client.Execute(RequestMethod.GET);

        if (client.getResponseCode() != HTTP_RESPONSE_STATUS_OK) {
            return null;
        } else {
            return convertStreamToString(client.getResponseStream());
        }
    }

    //  Ресурс получения чекинов на мероприиятие
    public String getEventCheckins(String eventId) throws Exception {
        // The event id goes under the key eventId: "12" gives BASE_URL_V2 +
        // "/event-checkins?eventId=12".
        RestClient client = new RestClient(String.format(Locale.US, "%s/event-checkins?eventId=%s",  BASE_URL_V2, eventId));
        client.AddHeader("Content-Type", "application/json;charset=UTF-8");
        client.Execute(RequestMethod.GET);

        if (client.getResponseCode() != HTTP_RESPONSE_STATUS_OK) {
            return null;
        } else {
            return convertStreamToString(client.getResponseStream());
        }
    }

    //  Ресурс получения товаров заведения
    public String getPlaceProduct(String placeId) throws Exception {
        // The query key is "id" although the argument is a place id: "9" gives BASE_URL_V2 +
        // "/place-products?id=9".
        RestClient client = new RestClient(String.format(Locale.US, "%s/place-products?id=%s",  BASE_URL_V2, placeId));
        client.AddHeader("Content-Type", "application/json;charset=UTF-8");
        client.Execute(RequestMethod.GET);

        if (client.getResponseCode() != HTTP_RESPONSE_STATUS_OK) {
            return null;
        } else {
            return convertStreamToString(client.getResponseStream());
        }
    }

    //  Ресурс добавления комментария к мероприятию
    public String addEventComment(String token, String eventId, String content) throws Exception {
        // This URL carries no query. token, eventId and content reach RestClient through AddParam,
        // so the comment text is not part of the URL string built here.
        RestClient client = new RestClient(String.format(Locale.US, "%s/comment-event",  BASE_URL_V2));
        client.AddParam("token", token);
        client.AddParam("eventId", eventId);
        client.AddParam("content", content);
        // POST is used only by the two comment methods. Every other resource in this class issues
        // GET, including likes and check-ins, which change data.
        client.Execute(RequestMethod.POST);

        if (client.getResponseCode() != HTTP_RESPONSE_STATUS_OK) {
            return null;
        } else {
            return convertStreamToString(client.getResponseStream());
        }
    }


    //  Ресурс добавления комментария к заведению
    public String addPlaceComment(String token, String placeId, String content) throws Exception {
        // Mirrors addEventComment, with placeId as the middle parameter and the path
        // "comment-place".
        RestClient client = new RestClient(String.format(Locale.US, "%s/comment-place",  BASE_URL_V2));
        client.AddParam("token", token);
        client.AddParam("placeId", placeId);
        client.AddParam("content", content);
        client.Execute(RequestMethod.POST);

        if (client.getResponseCode() != HTTP_RESPONSE_STATUS_OK) {
            return null;
        } else {
            return convertStreamToString(client.getResponseStream());
        }
    }

    //  Ресурс информации карточки места 2
    public String getPlaceInfoV2(String idPlace, String token) throws Exception {
        // Unlike getPlaceInfo, the place id and the user token are both query values on the V2
        // root: "17" and "t" give BASE_URL_V2 + "/place?id=17&token=t".
        RestClient client = new RestClient(String.format(Locale.US, "%s/place?id=%s&token=%s",  BASE_URL_V2, idPlace, token));
        client.AddHeader("Content-Type", "application/json;charset=UTF-8");
        client.Execute(RequestMethod.GET);

        if (client.getResponseCode() != HTTP_RESPONSE_STATUS_OK) {
            return null;
        } else {
            return convertStreamToString(client.getResponseStream());
        }
    }

    //  Ресурс информации карточки мероприятия 2
    public String getEventInfoV2(String idEvent, String token) throws Exception {
        // Event counterpart of getPlaceInfoV2: "12" and "t" give BASE_URL_V2 +
        // "/event?id=12&token=t".
        RestClient client = new RestClient(String.format(Locale.US, "%s/event?id=%s&token=%s",  BASE_URL_V2, idEvent, token));
        client.AddHeader("Content-Type", "application/json;charset=UTF-8");
        client.Execute(RequestMethod.GET);

        if (client.getResponseCode() != HTTP_RESPONSE_STATUS_OK) {
            return null;
        } else {
            return convertStreamToString(client.getResponseStream());
        }
    }

    //  Ресурс установки лайка на мероприятие
    public String setLikeEvent(String token, String eventId) throws Exception {
        // A like is sent as a GET carrying token and eventId. Calling this twice sends the
        // identical request again; how duplicates are handled is not decided in this method.
        RestClient client = new RestClient(String.format(Locale.US, "%s/like-event?token=%s&eventId=%s",  BASE_URL_V2, token, eventId));
        client.AddHeader("Content-Type", "application/json;charset=UTF-8");
        client.Execute(RequestMethod.GET);

        if (client.getResponseCode() != HTTP_RESPONSE_STATUS_OK) {
            return null;
        } else {
            return convertStreamToString(client.getResponseStream());
        }
    }

    //  Ресурс установки лайка на заведение
    public String setLikePlace(String token, String placeId) throws Exception {
        // Place counterpart of setLikeEvent, with the key placeId.
        RestClient client = new RestClient(String.format(Locale.US, "%s/like-place?token=%s&placeId=%s",  BASE_URL_V2, token, placeId));
        client.AddHeader("Content-Type", "application/json;charset=UTF-8");
        client.Execute(RequestMethod.GET);

        if (client.getResponseCode() != HTTP_RESPONSE_STATUS_OK) {
            return null;
        } else {
            return convertStreamToString(client.getResponseStream());
        }
    }

    //  Ресурс установки чекина на мероприятие
    public String setCheckinEvent(String token, String eventId) throws Exception {
        // Check-in follows the same GET pattern as setLikeEvent, with the path "checkin-event".
        RestClient client = new RestClient(String.format(Locale.US, "%s/checkin-event?token=%s&eventId=%s",  BASE_URL_V2, token, eventId));
        client.AddHeader("Content-Type", "application/json;charset=UTF-8");
        client.Execute(RequestMethod.GET);

        if (client.getResponseCode() != HTTP_RESPONSE_STATUS_OK) {
            return null;
        } else {
            return convertStreamToString(client.getResponseStream());
        }
    }

    //  Ресурс получения баннера для раздела приложения
    public String getBanner(String cityId, String section) throws Exception {
        // section selects which part of the app the banner is for. GetBannerTask passes its two
        // task parameters here in the order cityId, section.
        RestClient client = new RestClient(String.format(Locale.US, "%s/get-banner?cityId=%s&section=%s",  BASE_URL_V2, cityId, section));
        client.AddHeader("Content-Type", "application/json;charset=UTF-8");
        client.Execute(RequestMethod.GET);

        if (client.getResponseCode() != HTTP_RESPONSE_STATUS_OK) {
            return null;
        } else {
            return convertStreamToString(client.getResponseStream());
        }
    }


    //  Ресурс получения списка фоторепортов
    public String getPhotoReports(String cityId) throws Exception {
        // cityId "2" gives BASE_URL_V2 + "/photo-reports?cityId=2".
        RestClient client = new RestClient(String.format(Locale.US, "%s/photo-reports?cityId=%s",  BASE_URL_V2, cityId));
        client.AddHeader("Content-Type", "application/json;charset=UTF-8");
        client.Execute(RequestMethod.GET);

        if (client.getResponseCode() != HTTP_RESPONSE_STATUS_OK) {
            return null;
        } else {
            return convertStreamToString(client.getResponseStream());
        }
    }

    //  Ресурс списка фильмов
    public String getMovies(String cityId) throws Exception {
        // cityId "2" gives BASE_URL_V2 + "/movies?cityId=2".
        RestClient client = new RestClient(String.format(Locale.US, "%s/movies?cityId=%s",  BASE_URL_V2, cityId));
        client.AddHeader("Content-Type", "application/json;charset=UTF-8");
        client.Execute(RequestMethod.GET);

        if (client.getResponseCode() != HTTP_RESPONSE_STATUS_OK) {
            return null;
        } else {
            return convertStreamToString(client.getResponseStream());
        }
    }

    //  Ресурс списка сеансов
    public String getShowtimes(String cityId, String movieId, String date) throws Exception {
        // All three filters are inserted unchanged, with date in whatever string form the caller
        // built: cityId "2", movieId "8" and date d give BASE_URL_V2 +
        // "/showtime?cityId=2&movieId=8&date=d".
        RestClient client = new RestClient(String.format(Locale.US, "%s/showtime?cityId=%s&movieId=%s&date=%s",  BASE_URL_V2, cityId, movieId, date));
        client.AddHeader("Content-Type", "application/json;charset=UTF-8");
        client.Execute(RequestMethod.GET);

        if (client.getResponseCode() != HTTP_RESPONSE_STATUS_OK) {
            return null;
        } else {
            return convertStreamToString(client.getResponseStream());
        }
    }

    //  Ресурс списка фоторепортов для мест
    public String getPlacePhotoReports(String id) throws Exception {
        // The place and event photo-report lists both take their id under the key "id"; only the
        // path differs.
        RestClient client = new RestClient(String.format(Locale.US, "%s/place-photo-reports?id=%s",  BASE_URL_V2, id));
        client.AddHeader("Content-Type", "application/json;charset=UTF-8");
        client.Execute(RequestMethod.GET);

        if (client.getResponseCode() != HTTP_RESPONSE_STATUS_OK) {
            return null;
        } else {
            return convertStreamToString(client.getResponseStream());
        }
    }

    //  Ресурс списка фоторепортов для событий
    public String getEventPhotoReports(String id) throws Exception {
        RestClient client = new RestClient(String.format(Locale.US, "%s/event-photo-reports?id=%s",  BASE_URL_V2, id));
        client.AddHeader("Content-Type", "application/json;charset=UTF-8");
        client.Execute(RequestMethod.GET);

        if (client.getResponseCode() != HTTP_RESPONSE_STATUS_OK) {
            return null;
        } else {
            return convertStreamToString(client.getResponseStream());
        }
    }

    //  Ресурс информации о фоторепорте
    public String getPhotoReport(String id) throws Exception {
        // A single report is addressed by id: "5" gives BASE_URL_V2 + "/photo-report?id=5".
        RestClient client = new RestClient(String.format(Locale.US, "%s/photo-report?id=%s",  BASE_URL_V2, id));
        client.AddHeader("Content-Type", "application/json;charset=UTF-8");
        client.Execute(RequestMethod.GET);

        if (client.getResponseCode() != HTTP_RESPONSE_STATUS_OK) {
            return null;
        } else {
            return convertStreamToString(client.getResponseStream());
        }
    }


    //  Ресурс для возвращения изображения по URL
    public Bitmap loadImage(String url) {
        // Holds the decoded image, or null when any step fails.
        Bitmap result;
        try {
            InputStream in = new URL(BASE_URL_FOR_IMAGE + url).openStream();
            try {
                // BitmapFactory.decodeStream returns null when the bytes are not a decodable
                // image, so result can be null without any exception being thrown.
                result = BitmapFactory.decodeStream(in);
            } finally {
                // The stream is closed in finally, whether decoding succeeds or throws.
                in.close();
            }
        } catch (Exception e) {
            // Any failure, such as a malformed URL, a connection error or a close error, is only
            // printed and surfaces as a null Bitmap. GetBannerTask keeps going with that null.
            result = null;
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Static, so it can be used without an ApiClient. Returns the whole stream as text, "" for a
     * null stream, and null when reading fails.
     */
    public static String convertStreamToString(InputStream is) {

		/*
		 * To convert the InputStream to String we use the
		 * Reader.read(char[] buffer) method. We iterate until the
		 * Reader return -1 which means there's no more data to
		 * read. We use the StringWriter class to produce the string.
		 */
        if (is != null) {
            // The whole body is gathered in memory before it is returned.
            Writer writer = new StringWriter();

            // Reads take at most 1024 chars each: a 2500-char body needs at least three reads,
            // such as 1024, 1024 and 452, before read returns -1.
            char[] buffer = new char[1024];
            try {
                // Bytes are always decoded as UTF-8; no response header is consulted here.
                Reader reader = new BufferedReader(new InputStreamReader(
                        is, "UTF-8"));
                int n;
                // n is the number of chars actually read, so only the first n buffer slots are
                // written. Stale chars left from a longer earlier read are never copied.
                while ((n = reader.read(buffer)) != -1) {
                    writer.write(buffer, 0, n);
                }
            } catch (Exception e) {
                // A body cut short is no answer: callers treat null as a failed request.
                e.printStackTrace();
                return null;
            } finally {
                try {
                    // The close runs in finally, so the stream is released both on success and on
                    // the null-returning failure path. A failed close is only printed and does not
                    // change the result.
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            // Reached only after the loop ends at -1 and the finally block has run.
            return writer.toString();
        } else {
            // A null stream gives "" rather than null, so a resource method returns "" in that
            // case even though its status check passed.
            return "";
        }

    }
}
