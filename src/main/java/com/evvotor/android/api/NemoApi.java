/*
 * Wraps each server request in an RxJava Observable: a method puts a method name and its
 * parameters into a NemoBody, addresses it to a plugin through NemoUrl, sends it with a newly
 * built NemoClient and maps the returned JSON string to a model with Gson. Calls that need a
 * session add the stored auth key to the URL. Some responses are parsed whole, others are first
 * unwrapped from one named field of the top-level object. The only shared state is the
 * AuthKeyCallback: auth() writes a new key through saveAuthKey, and the other methods read it with
 * getAuthKey while they build their request. So the key a request uses is fixed when the method is
 * called, not when the Observable is subscribed. Argument checks throw IllegalArgumentException at
 * once, before the Request is built, rather than failing the Observable.
 */
package com.evvotor.android.api;

import androidx.annotation.NonNull;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.evvotor.android.analytics.StatEvent;
import com.evvotor.android.api.models.Actions;
import com.evvotor.android.api.models.AnalyticsId;
import com.evvotor.android.api.models.Auth;
import com.evvotor.android.api.models.Category;
import com.evvotor.android.api.models.Channel;
import com.evvotor.android.api.models.ChannelList;
import com.evvotor.android.api.models.ChannelStream;
import com.evvotor.android.api.models.ContentInfo;
import com.evvotor.android.api.models.Country;
import com.evvotor.android.api.models.FeaturedList;
import com.evvotor.android.api.models.Listing;
import com.evvotor.android.api.models.NpvrChannelsResult;
import com.evvotor.android.api.models.Offer;
import com.evvotor.android.api.models.Packages;
import com.evvotor.android.api.models.Payment;
import com.evvotor.android.api.models.Product;
import com.evvotor.android.api.models.Program;
import com.evvotor.android.api.models.ResetPassResult;
import com.evvotor.android.api.models.Result;
import com.evvotor.android.api.models.SearchResult;
import com.evvotor.android.api.models.SimpleBanner;
import com.evvotor.android.api.models.SuccessfulAnswer;
import com.evvotor.android.api.models.SuccessfulAnswerWithTime;
import com.evvotor.android.api.models.Token;
import com.evvotor.android.api.models.User;
import com.evvotor.android.api.models.UserInfo;
import com.evvotor.android.api.models.UserStatus;
import com.squareup.okhttp.Request;

import java.util.List;
import java.util.Map;

import rx.Observable;

/**
 * Nemo API client. Every request is returned as an RX Observable.
 */
public class NemoApi {
    /**
     * Constants without the PLUGIN_ prefix are method names passed to NemoBody.Builder. PLUGIN_
     * constants are passed to NemoUrl.Builder and select the server module that receives the call.
     */
    private static final String REGISTER_PREPARE_PASSWORD = "register_prepare_password";
    private static final String RESET_PASSWORD = "reset_password";
    private static final String REGISTER_NEW_PASSWORD = "register_new_password";
    private static final String CHANGE_LOGIN_PREPARE = "change_login_prepare";
    private static final String CHANGE_LOGIN_COMPLETE = "change_login_complete";
    private static final String ADD_AUTH = "add_auth";
    private static final String ADD_AUTH_COMPLETE = "add_auth_complete";
    private static final String CHANGE_PASSWORD = "change_password";
    private static final String USER_INFO = "user_info";
    private static final String GET_USER_ANONYMITY_STATUS = "get_user_anonymity_status";
    private static final String GET_CHANNELS_TREE = "get_channels_tree";
    private static final String GET_CHANNEL_TARIFFS = "get_channel_tariffs";
    private static final String GET_EPG = "get_epg";
    private static final String GET_FAVORITE_CHANNELS = "get_favorite_channels";
    private static final String ADD_FAVORITE_CHANNEL = "add_favorite_channel";
    private static final String REMOVE_FAVORITE_CHANNEL = "remove_favorite_channel";
    private static final String GET_NEMO_CHANNEL_STREAM = "get_nemo_channel_stream";
    private static final String GET_NEMO_PROGRAM_STREAM = "get_nemo_program_stream";
    private static final String SEARCH_EPG = "search_epg";
    private static final String GET_PROGRAMS = "get_programs";
    private static final String GET_NPVR_PROGRAMS = "get_npvr_programs";
    private static final String SET_RECORD_TO_PROGRAM = "set_record_to_program";
    private static final String REMOVE_RECORDS_FROM_PROGRAM = "remove_records_from_program";
    private final static String GET_FEATURED_REQUESTS = "get_featured_requests";
    private static final String LIST_TARIFS = "list_tarifs";
    private static final String ACTIVATE_ACTION = "activate_action";
    private static final String ACTIONS_AVAILABLE = "actions_available";
    private static final String VERYFY_GOOGLE_PAYMENT = "verify_google_payment";
    private static final String GET_OFFER = "get_offer";
    /**
     * Public, like AUTH below, so code outside this class can name the auth plugin and its auth
     * method.
     */
    public static final String PLUGIN_NEMO_AUTH_COMMON = "nemo.auth.common";
    private static final String PLUGIN_NEMO_CORE_COMMON_USER = "nemo.core.user.common";
    private static final String PLUGIN_NEMO_INFO_COMMON = "nemo.info.common";
    private static final String PLUGIN_NEMO_CORE_COUNTRY_COMMON = "nemo.core.countries.common";
    private static final String PLUGIN_NEMO_TV_EPG = "nemo.tv.epg";
    private static final String PLUGIN_NEMO_FEATURED_REQUESTS = "nemo.featured_requests.common";
    private static final String PLUGIN_NEMO_ACTIONS_COMMON = "nemo.actions.common";
    private static final String TARIF_TERMS = "tarif_terms";
    private static final String PAYMENTS_HISTORY = "payments_history";
    private static final String GET_CONTENT_INFO = "get_content_info";
    private static final String GET_COUNTRIES = "get_countries";
    public static final String AUTH = "auth";

    private static final String GET_SIMPLE_BANNERS = "get_simple_banners";
    private static final String STATS_GET_ANALYTICS_ID = "get_analytics_id";

    /**
     * Plugin used by getAnalyticsId and sendStats. The analytics id from the first is the one
     * sendStats expects.
     */
    public static final String PLUGIN_STATS = "nemo.stat.common";
    private static final String STATS_LOG = "log";


    /**
     * Supplies the stored auth key and a fallback token, and receives the new key produced by
     * auth(). getAuthKey is read each time an authenticated request is built, so a key saved by
     * saveAuthKey applies to requests built after it.
     */
    public interface AuthKeyCallback {
        /**
         * The NonNull annotations are lint hints only. Nothing in this class checks the returned
         * values at runtime.
         */
        @NonNull
        String getAuthKey();
        @NonNull
        String getToken();
        /**
         * Called from auth() with the authkey field of each parsed Auth response.
         */
        void saveAuthKey(String authKey);
    }

    //Accepting only this fields for auth type
    public static final String AUTH_TYPE_EMAIL = "email";
    /**
     * The only auth types checkAuthType lets through. The comparison is exact, so "Email" or
     * "PHONE" is rejected.
     */
    public static final String AUTH_TYPE_PHONE = "phone";
    public static final String AUTH_TYPE_UID = "uid";

    //Accepting only this fields for payment history type
    public static final String PAYMENTS_HISTORY_TYPE_IN = "in";
    /**
     * The only payment-history types getPaymentsHistory accepts. They are sent unchanged as the
     * "type" parameter.
     */
    public static final String PAYMENTS_HISTORY_TYPE_OUT = "out";
    public static final String PAYMENTS_HISTORY_TYPE_ALL = "all";

    /**
     * The sole instance state. The client keeps no copy of the key itself and always asks the
     * callback.
     */
    private final AuthKeyCallback authKeyCallback;


    /**
     * The callback is stored as given. A null callback fails with NullPointerException the first
     * time a method reads the key or token.
     */
    public NemoApi(AuthKeyCallback authKeyCallback) {
        this.authKeyCallback = authKeyCallback;
    }

    /**
     * Rejects any auth type other than the three constants by throwing IllegalArgumentException
     * before a request is built. A null type throws NullPointerException instead, because a switch
     * on a String calls hashCode on it.
     */
    private void checkAuthType(String type) {
        switch (type) {
            case AUTH_TYPE_PHONE:
            case AUTH_TYPE_EMAIL:
            case AUTH_TYPE_UID:
                break;
            default:
                throw new IllegalArgumentException("Type must be email, phone or uid.");
        }
    }

    /**
     * Возвращает список доступных действий (поле "actions" ответа).
     *
     * @return список действий
     */
    public Observable<List<Actions>> actionsAvailable() {
        // Authenticated request with no body parameters besides the method name.
        Request request = new Request.Builder()
                .post(new NemoBody.Builder(ACTIONS_AVAILABLE).build())
                .url(new NemoUrl.Builder(PLUGIN_NEMO_ACTIONS_COMMON).authKey(authKeyCallback.getAuthKey()).build()).build();

        return new NemoClient.Builder().build().call(request)
                .map(json -> {
                    // The response is parsed to a tree, its "actions" field is serialised back to
                    // a string, and only that array is mapped. If the field is absent, get returns
                    // null and toString throws inside map, so the Observable ends with an error.
                    JsonParser parser = new JsonParser();
                    JsonElement element = parser.parse(json);
                    String jsonActions = element.getAsJsonObject().get("actions").toString();
                    // An anonymous TypeToken keeps the List<Actions> element type at runtime.
                    // Without it, Gson would fill the list with generic maps instead of Actions.
                    return new Gson().fromJson(jsonActions, new TypeToken<List<Actions>>() {
                    }.getType());
                });
    }

    /**
     * Sent without an auth key, so it works before the user has a session.
     */
    public Observable<Offer> getOffer() {

        Request request = new Request.Builder()
                .post(new NemoBody.Builder(GET_OFFER)
                        .build())
                .url(new NemoUrl.Builder(PLUGIN_NEMO_INFO_COMMON).build())
                .build();

        // A TypeToken of a non-generic type gives the same result as passing Offer.class.
        return new NemoClient.Builder().build()
                .call(request)
                .map(json -> new Gson().fromJson(json, new TypeToken<Offer>() {
        }.getType()));
    }

    public Observable<List<SimpleBanner>> getSimpleBanners() {

        // The banner zone is fixed to "promo_new". Callers cannot request another zone through
        // this method.
        Request request = new Request.Builder()
                .post(new NemoBody.Builder(GET_SIMPLE_BANNERS)
                        .param("zone", "promo_new")
                        .build())
                .url(new NemoUrl.Builder(PLUGIN_NEMO_INFO_COMMON).authKey(authKeyCallback.getAuthKey()).build())
                .build();

        return new NemoClient.Builder().build()
                .call(request)
                .map(json -> new Gson().fromJson(json, new TypeToken<List<SimpleBanner>>() {
        }.getType()));
    }


    /**
     * Unauthenticated. type is validated first, and login, password and type are always sent.
     */
    public Observable<User> registerNewPassword(String login, String phone_code, String type, String password) {
        checkAuthType(type);
        NemoBody.Builder builder = new NemoBody.Builder(REGISTER_NEW_PASSWORD);
        builder
                .param("type", type)
                .param("login", login)
                .param("password", password);
        // phone_code is added only for the phone type, when the code is not the empty string.
        // Example: ("phone", "7") adds it; ("email", "7") or ("phone", "") omits it.
        // TextUtils.equals("", null) is false, so a null phone_code passes this check and reaches
        // param as null.
        if (TextUtils.equals(AUTH_TYPE_PHONE, type) && !TextUtils.equals("", phone_code)) {
            builder.param("phone_code", phone_code);
        }

        Request req = new Request.Builder().url(new NemoUrl.Builder(PLUGIN_NEMO_AUTH_COMMON).build())
                .post(builder.build())
                .build();

        return new NemoClient.Builder().build().call(req)
                .map(json -> new Gson().fromJson(json, new TypeToken<User>() {
        }.getType()));
    }


    /**
     * Same type check and phone_code rule as registerNewPassword. The result is mapped directly to
     * ResetPassResult.
     */
    public Observable<ResetPassResult> resetPassword(String login, String phone_code, String type) {
        checkAuthType(type);

        NemoBody.Builder builder = new NemoBody.Builder(RESET_PASSWORD);
        builder
                .param("type", type)
                .param("login", login);
        if (TextUtils.equals(AUTH_TYPE_PHONE, type) && !TextUtils.equals("", phone_code)) {
            builder.param("phone_code", phone_code);
        }

        Request req = new Request.Builder().url(new NemoUrl.Builder(PLUGIN_NEMO_AUTH_COMMON).build())
                .post(builder.build()).build();

        return new NemoClient.Builder().build().call(req)
                .map(s -> new Gson().fromJson(s, ResetPassResult.class));
    }

    /**
     * Authenticated. No type is involved, so checkAuthType is not called, and both passwords are
     * sent as given.
     */
    public Observable<ResetPassResult> changePassword(String old, String _new) {

        NemoBody.Builder builder = new NemoBody.Builder(CHANGE_PASSWORD)
                .param("old_password", old)
                .param("new_password", _new);

        Request req = new Request.Builder().url(new NemoUrl.Builder(PLUGIN_NEMO_AUTH_COMMON).authKey(authKeyCallback.getAuthKey()).build())
                .post(builder.build()).build();

        return new NemoClient.Builder().build().call(req)
                .map(s -> new Gson().fromJson(s, ResetPassResult.class));
    }


    /**
     * Unauthenticated. The three device fields are always sent, even when null, and the response
     * is mapped to a Token.
     */
    public Observable<Token> registerPreparePassword(String login, String phone_code, String type, String password, String device_model, String device_id, String device_type) {
        checkAuthType(type);

        NemoBody.Builder builder = new NemoBody.Builder(REGISTER_PREPARE_PASSWORD)
                .param("type", type)
                .param("login", login)
                .param("password", password)
                .param("device_model", device_model)
                .param("device_id", device_id)
                .param("device_type", device_type);
        if (TextUtils.equals(AUTH_TYPE_PHONE, type) && !TextUtils.equals("", phone_code)) {
            builder.param("phone_code", phone_code);
        }

        Request req = new Request.Builder().url(new NemoUrl.Builder(PLUGIN_NEMO_AUTH_COMMON).build())
                .post(builder.build()).build();

        return new NemoClient.Builder().build().call(req)
                .map(s -> new Gson().fromJson(s, new TypeToken<Token>() {
        }.getType()));
    }


    /**
     * The body builder is created before checkAuthType runs, but the Request is built only
     * afterwards, so an invalid type still throws before anything is sent.
     */
    public Observable<ResetPassResult> changeLoginPrepare(String login, String phone_code, String type) {
        NemoBody.Builder builder = new NemoBody.Builder(CHANGE_LOGIN_PREPARE)
                .param("login", login)
                .param("type", type);
        checkAuthType(type);
        if (TextUtils.equals(AUTH_TYPE_PHONE, type) && !TextUtils.equals("", phone_code)) {
            builder.param("phone_code", phone_code);
        }

        Request req = new Request.Builder().url(new NemoUrl.Builder(PLUGIN_NEMO_AUTH_COMMON).authKey(authKeyCallback.getAuthKey()).build())
                .post(builder.build()).build();

        return new NemoClient.Builder().build().call(req)
                .map(s -> new Gson().fromJson(s, ResetPassResult.class));
    }


    public Observable<ResetPassResult> changeLoginComplete(String type, String code) {
        // The code is checked before the type. A null or empty code therefore throws this message
        // even when type is also invalid.
        if (code == null || code.equals("")) {
            throw new IllegalArgumentException("Code must be not null");
        }

        NemoBody.Builder builder = new NemoBody.Builder(CHANGE_LOGIN_COMPLETE)
                .param("code", code);
        builder.param("type", type);
        checkAuthType(type);

        Request req = new Request.Builder().url(new NemoUrl.Builder(PLUGIN_NEMO_AUTH_COMMON).authKey(authKeyCallback.getAuthKey()).build())
                .post(builder.build()).build();

        return new NemoClient.Builder().build().call(req)
                .map(s -> new Gson().fromJson(s, ResetPassResult.class));
    }

    /**
     * The boolean argument is sent under the key "need_confirm", not under its parameter name.
     */
    public Observable<ResetPassResult> addAuthPrepare(String login, String phone_code, String type, boolean need_confirmation) {
        checkAuthType(type);

        NemoBody.Builder builder = new NemoBody.Builder(ADD_AUTH)
                .param("login", login)
                .param("type", type)
                .param("need_confirm", need_confirmation);
        if (TextUtils.equals(AUTH_TYPE_PHONE, type) && !TextUtils.equals("", phone_code)) {
            builder.param("phone_code", phone_code);
        }

        Request req = new Request.Builder().url(new NemoUrl.Builder(PLUGIN_NEMO_AUTH_COMMON).authKey(authKeyCallback.getAuthKey()).build())
                .post(builder.build()).build();

        return new NemoClient.Builder().build().call(req)
                .map(s -> new Gson().fromJson(s, ResetPassResult.class));
    }


    /**
     * Unlike changeLoginComplete, the type is validated before the code here, so the order of the
     * two exceptions is reversed.
     */
    public Observable<ResetPassResult> addAuthComplete(String login, String phone_code, String type, String code) {
        checkAuthType(type);
        if (code == null || code.equals("")) {
            throw new IllegalArgumentException("Code must be not null");
        }

        NemoBody.Builder builder = new NemoBody.Builder(ADD_AUTH_COMPLETE)
                .param("login", login)
                .param("code", code)
                .param("type", type);
        if (TextUtils.equals(AUTH_TYPE_PHONE, type) && !TextUtils.equals("", phone_code)) {
            builder.param("phone_code", phone_code);
        }

        Request req = new Request.Builder().url(new NemoUrl.Builder(PLUGIN_NEMO_AUTH_COMMON).authKey(authKeyCallback.getAuthKey()).build())
                .post(builder.build()).build();

        return new NemoClient.Builder().build().call(req)
                .map(s -> new Gson().fromJson(s, ResetPassResult.class));
    }


    /**
     * Authenticated call to the user plugin. The whole response is mapped to UserInfo.
     */
    public Observable<UserInfo> getUserInfo() {

        Request req = new Request.Builder().url(new NemoUrl.Builder(PLUGIN_NEMO_CORE_COMMON_USER).authKey(authKeyCallback.getAuthKey()).build())
                .post(new NemoBody.Builder(USER_INFO).build()).build();

        return new NemoClient.Builder().build().call(req)
                .map(json -> new Gson().fromJson(json, UserInfo.class));
    }

    /**
     * Uses the caller's token unless it is null or empty; in that case it falls back to
     * authKeyCallback.getToken(). Example: auth(null) and auth("") both send the stored token, and
     * auth("abc") sends "abc". The fallback is read when auth is called.
     */
    public Observable<Auth> auth(String token){
        String realToken = (token == null || TextUtils.equals("", token)) ?
                authKeyCallback.getToken()
                : token;
        // No auth key is added to this URL, since this request is the one that obtains the key.
        Request req = new Request.Builder()
                .url(new NemoUrl.Builder(PLUGIN_NEMO_AUTH_COMMON).build())
                .post(new NemoBody.Builder(AUTH).param("token", realToken ).build())
                .build();

        // doOnNext stores the new key before subscribers see the Auth. Requests built after that
        // point use it through getAuthKey.
        return new NemoClient.Builder().build().call(req)
                .map(json -> new Gson().fromJson(json, Auth.class))
                .doOnNext(auth -> authKeyCallback.saveAuthKey(auth.authkey));
    }


    /**
     * Authenticated. The response maps to UserStatus as a whole.
     */
    public Observable<UserStatus> getUserAnonymityStatus() {

        Request req = new Request.Builder().url(new NemoUrl.Builder(PLUGIN_NEMO_CORE_COMMON_USER).authKey(authKeyCallback.getAuthKey()).build())
                .post(new NemoBody.Builder(GET_USER_ANONYMITY_STATUS).build()).build();

        return new NemoClient.Builder().build().call(req)
                .map(json -> new Gson().fromJson(json, UserStatus.class));
    }

    /**
     * "fields" is sent only when fieldsList is non-null. An empty array is still sent.
     */
    public Observable<List<Category>> getChannelsTree(String[] fieldsList) {
        NemoBody.Builder builder = new NemoBody.Builder(GET_CHANNELS_TREE);
        if (fieldsList != null) {
            builder = builder.param("fields", fieldsList);
        }

        Request req = new Request.Builder().url(new NemoUrl.Builder(PLUGIN_NEMO_TV_EPG).authKey(authKeyCallback.getAuthKey()).build())
                .post(builder.build()).build();

        return new NemoClient.Builder().build().call(req)
                .map(json -> {
                    // Only the "category_list" array of the response is mapped. A missing field
                    // makes the Observable fail inside map.
                    JsonParser parser = new JsonParser();
                    JsonElement element = parser.parse(json);
                    String jsonCategories = element.getAsJsonObject().get("category_list").toString();
                    return new Gson().fromJson(jsonCategories, new TypeToken<List<Category>>() {
                    }.getType());
                });
    }

    /**
     * Same call without a fields filter.
     */
    public Observable<List<Category>> getChannelsTree() {
        return getChannelsTree(null);
    }

    /**
     * channel_id_list and both slot counts are always sent. Only the fields filter is optional,
     * and the list is unwrapped from "channel_list".
     */
    public Observable<List<Channel>> getEpg(int slots_before, int slots_after, int[] id_list, String[] fieldsList) {

        NemoBody.Builder builder = new NemoBody.Builder(GET_EPG)
                .param("channel_id_list", id_list)
                .param("slots_before", slots_before)
                .param("slots_after", slots_after);

        if (fieldsList != null) {
            builder = builder.param("fields", fieldsList);
        }

        Request req = new Request.Builder().url(new NemoUrl.Builder(PLUGIN_NEMO_TV_EPG).authKey(authKeyCallback.getAuthKey()).build())
                .post(builder.build()).build();

        return new NemoClient.Builder().build().call(req)
                .map(json -> {
                    JsonParser parser = new JsonParser();
                    JsonElement element = parser.parse(json);
                    String jsonChannels = element.getAsJsonObject().get("channel_list").toString();
                    return new Gson().fromJson(jsonChannels, new TypeToken<List<Channel>>() {
                    }.getType());
                });
    }

    /**
     * Same call without a fields filter.
     */
    public Observable<List<Channel>> getEpg(int slots_before, int slots_after, int[] id_list) {
        return getEpg(slots_before, slots_after, id_list, null);
    }

    /**
     * The optional arguments are each omitted when null or empty. Example: getNemoChannelStream(5)
     * sends only channel_id = 5, leaving stream choices to the server.
     */
    public Observable<ChannelStream> getNemoChannelStream(int channel_id, List<String> quality_list, String cdn_id, String track_id) {
        NemoBody.Builder builder = new NemoBody.Builder(GET_NEMO_CHANNEL_STREAM);
        builder = builder.param("channel_id", channel_id);
        if (quality_list != null && !quality_list.isEmpty()) {
            builder = builder.param("quality_list", quality_list);
        }
        if (cdn_id != null && !cdn_id.isEmpty()) {
            builder = builder.param("cdn_id", cdn_id);
        }
        if (track_id != null && !track_id.isEmpty()) {
            builder = builder.param("track_id", track_id);
        }

        Request req = new Request.Builder().url(new NemoUrl.Builder(PLUGIN_NEMO_TV_EPG).authKey(authKeyCallback.getAuthKey()).build())
                .post(builder.build()).build();

        return new NemoClient.Builder().build().call(req)
                .map(json -> new Gson().fromJson(json, ChannelStream.class));
    }

    public Observable<ChannelStream> getNemoChannelStream(int channel_id) {
        return getNemoChannelStream(channel_id, null, null, null);
    }

    /**
     * Mirrors getNemoChannelStream but addresses a program by program_id. The client is built with
     * debug(true).
     */
    public Observable<ChannelStream> getNemoProgramStream(int program_id, List<String> quality_list, String cdn_id, String track_id) {
        NemoBody.Builder builder = new NemoBody.Builder(GET_NEMO_PROGRAM_STREAM);
        builder = builder.param("program_id", program_id);
        if (quality_list != null && !quality_list.isEmpty()) {
            builder = builder.param("quality_list", quality_list);
        }
        if (cdn_id != null && !cdn_id.isEmpty()) {
            builder = builder.param("cdn_id", cdn_id);
        }
        if (track_id != null && !track_id.isEmpty()) {
            builder = builder.param("track_id", track_id);
        }

        Request req = new Request.Builder().url(new NemoUrl.Builder(PLUGIN_NEMO_TV_EPG).authKey(authKeyCallback.getAuthKey()).build())
                .post(builder.build()).build();

        return new NemoClient.Builder().debug(true).build().call(req)
                .map(json -> new Gson().fromJson(json, ChannelStream.class));
    }

    public Observable<ChannelStream> getNemoProgramStream(int program_id) {
        return getNemoProgramStream(program_id, null, null, null);
    }

    /**
     * Adds the channel without a channel_number.
     */
    public Observable<SuccessfulAnswer> addFavoriteChannel(long id) {
        NemoBody.Builder builder = new NemoBody.Builder(ADD_FAVORITE_CHANNEL).param("channel_id", id);

        Request req = new Request.Builder().url(new NemoUrl.Builder(PLUGIN_NEMO_TV_EPG).authKey(authKeyCallback.getAuthKey()).build())
                .post(builder.build()).build();

        return new NemoClient.Builder().build().call(req)
                .map(json -> new Gson().fromJson(json, SuccessfulAnswer.class));
    }

    /**
     * Also sends numberOnList as "channel_number".
     */
    public Observable<SuccessfulAnswer> addFavoriteChannel(long id, long numberOnList) {
        NemoBody.Builder builder = new NemoBody.Builder(ADD_FAVORITE_CHANNEL)
                .param("channel_id", id)
                .param("channel_number", numberOnList);

        Request req = new Request.Builder().url(new NemoUrl.Builder(PLUGIN_NEMO_TV_EPG).authKey(authKeyCallback.getAuthKey()).build())
                .post(builder.build()).build();

        return new NemoClient.Builder().build().call(req)
                .map(json -> new Gson().fromJson(json, SuccessfulAnswer.class));
    }

    public Observable<SuccessfulAnswer> removeFavoriteChannel(long id) {
        NemoBody.Builder builder = new NemoBody.Builder(REMOVE_FAVORITE_CHANNEL)
                .param("channel_id", id);

        Request req = new Request.Builder().url(new NemoUrl.Builder(PLUGIN_NEMO_TV_EPG).authKey(authKeyCallback.getAuthKey()).build())
                .post(builder.build()).build();

        return new NemoClient.Builder().build().call(req)
                .map(json -> new Gson().fromJson(json, SuccessfulAnswer.class));
    }

    /**
     * The whole response maps to ChannelList, without unwrapping a field.
     */
    public Observable<ChannelList> getFavoriteChannels() {

        Request req = new Request.Builder().url(new NemoUrl.Builder(PLUGIN_NEMO_TV_EPG).authKey(authKeyCallback.getAuthKey()).build())
                .post(new NemoBody.Builder(GET_FAVORITE_CHANNELS).build()).build();

        return new NemoClient.Builder().build().call(req)
                .map(json -> new Gson().fromJson(json, ChannelList.class));
    }

    /**
     * Each filter is optional. Object arguments are omitted when null; numeric ones are omitted
     * when negative, so -1 works as "not set" and 0 is sent. The > -1 and >= 0 tests used below
     * are the same test for integers.
     */
    public Observable<SearchResult> searchEpg(Listing listing, String text, String[] tags, int[] channels, long date_start, long date_end, long duration, int live, int recorded, int recommended, String[] fieldsList) {
        NemoBody.Builder builder = new NemoBody.Builder(SEARCH_EPG);
        if (text != null) {
            builder = builder.param("text", text);
        }
        if (listing != null) {
            builder = builder.param("listing", listing);
        }

        if (fieldsList != null) {
            builder = builder.param("fields", fieldsList);
        }

        if (tags != null) {
            builder.param("tags", tags);
        }

        // Example: date_start = 0 is sent as 0, while date_start = -1 leaves the key out.
        if (date_start > -1) {
            builder = builder.param("date_start", date_start);
        }

        if (date_end > -1) {
            builder = builder.param("date_end", date_end);
        }

        if (duration > -1) {
            builder = builder.param("duration", duration);
        }

        if (live > -1) {
            builder = builder.param("live", live);
        }

        if (channels != null) {
            builder = builder.param("channel_id_list", channels);
        }

        if (recorded >= 0) {
            builder = builder.param("recorded", recorded);
        }

        if (recommended >= 0) {
            builder = builder.param("recommended", recommended);
        }

        Request rec = new Request.Builder().url(new NemoUrl.Builder(PLUGIN_NEMO_TV_EPG).authKey(authKeyCallback.getAuthKey()).build())
                .post(builder.build()).build();

        return new NemoClient.Builder().build().call(rec)
                .map(json -> new Gson().fromJson(json, SearchResult.class));
    }

    /**
     * Same search without a fields filter.
     */
    public Observable<SearchResult> searchEpg(Listing listing, String text, String[] tags, int[] channels, long date_start, long date_end, long duration, int live, int recorded, int recommended) {
        return searchEpg(listing, text, tags, channels, date_start, date_end, duration, live, recorded, recommended, null);
    }


    /**
     * Sends text (when non-null), listing (when non-null) and live = 1. Every numeric filter
     * passed as -1 is left out.
     */
    public Observable<SearchResult> searchLiveEpgByText(String text, Listing listing) {
        return searchEpg(listing, text, null, null, -1, -1, -1, 1, -1, -1, null);
    }

    /**
     * Authenticated. Sends a single program_id and maps the reply to SuccessfulAnswerWithTime.
     */
    public Observable<SuccessfulAnswerWithTime> setRecordToProgram(long id) {

        Request req = new Request.Builder().url(new NemoUrl.Builder(PLUGIN_NEMO_TV_EPG).authKey(authKeyCallback.getAuthKey()).build())
                .post(new NemoBody.Builder(SET_RECORD_TO_PROGRAM).param("program_id", id).build()).build();

        return new NemoClient.Builder().build().call(req)
                .map(json -> new Gson().fromJson(json, SuccessfulAnswerWithTime.class));
    }

    /**
     * The whole list is sent as "program_id_list" in one request.
     */
    public Observable<SuccessfulAnswerWithTime> removeRecordsFromProgram(List<Long> id) {

        Request req = new Request.Builder().url(new NemoUrl.Builder(PLUGIN_NEMO_TV_EPG).authKey(authKeyCallback.getAuthKey()).build())
                .post(new NemoBody.Builder(REMOVE_RECORDS_FROM_PROGRAM).param("program_id_list", id).build()).build();

        return new NemoClient.Builder().build().call(req)
                .map(json -> new Gson().fromJson(json, SuccessfulAnswerWithTime.class));
    }

    public Observable<List<Program>> getPrograms(long[] programIdList, String[] fieldsList) {
        // A null array throws before the request is built. An empty array is allowed and sent.
        if (programIdList == null) {
            throw new IllegalArgumentException("programIdList must be not null.");
        }

        NemoBody.Builder builder = new NemoBody.Builder(GET_PROGRAMS);

        if (fieldsList != null) {
            builder = builder.param("fields", fieldsList);
        }

        // The program_id_list parameter is added after the optional fields parameter, on the same
        // builder.
        Request req = new Request.Builder().url(new NemoUrl.Builder(PLUGIN_NEMO_TV_EPG).authKey(authKeyCallback.getAuthKey()).build())
                .post(builder.param("program_id_list", programIdList).build())
                .build();

        return new NemoClient.Builder().build().call(req)
                .map(json -> {
                    // Only the "program_list" array of the response is mapped.
                    JsonParser parser = new JsonParser();
                    JsonElement element = parser.parse(json);
                    String jsonPrograms = element.getAsJsonObject().get("program_list").toString();
                    return new Gson().fromJson(jsonPrograms, new TypeToken<List<Program>>() {
                    }.getType());
                });
    }

    public Observable<NpvrChannelsResult> getNpvrPrograms() {

        Request req = new Request.Builder().url(new NemoUrl.Builder(PLUGIN_NEMO_TV_EPG).authKey(authKeyCallback.getAuthKey()).build())
                .post(new NemoBody.Builder(GET_NPVR_PROGRAMS).build()).build();

        return new NemoClient.Builder().build().call(req)
                .map(json -> new Gson().fromJson(json, NpvrChannelsResult.class));
    }

    /**
     * group_name is sent as given, without validation.
     */
    public Observable<FeaturedList> getFeturedRequests(String group_name) {
        Request req = new Request.Builder().url(new NemoUrl.Builder(PLUGIN_NEMO_FEATURED_REQUESTS).authKey(authKeyCallback.getAuthKey()).build())
                .post(new NemoBody.Builder(GET_FEATURED_REQUESTS).param("group_name", group_name).build()).build();

        return new NemoClient.Builder().debug(true).build().call(req)
                .map(json -> new Gson().fromJson(json, FeaturedList.class));
    }

    /**
     * Generic call: the caller chooses the plugin and method name. The parameters are added in a
     * fixed order: fields first, then each entry of params in iteration order, then listing.
     */
    public Observable<SearchResult> getRecomended(Listing listing, String plugin, String method, JsonObject
            params, String[] fieldsList) {
        NemoBody.Builder builder = new NemoBody.Builder(method);
        if (fieldsList != null) {
            builder = builder.param("fields", fieldsList);
        }

        if (params != null) {
            for (Map.Entry<String, JsonElement> entry : params.entrySet()) {
                // Each JsonElement value is passed to the body builder unchanged.
                builder = builder.param(entry.getKey(), entry.getValue());
            }
        }

        if (listing != null) {
            builder = builder.param("listing", listing);
        }

        Request req = new Request.Builder().url(new NemoUrl.Builder(plugin).authKey(authKeyCallback.getAuthKey()).build())
                .post(builder.build()).build();

        return new NemoClient.Builder().debug(true).build().call(req)
                .map(json -> new Gson().fromJson(json, SearchResult.class));
    }


    /**
     * The only URL here built with buildWithTvAppName instead of build. The tariff list is
     * unwrapped from the "tarifs" field.
     */
    public Observable<List<Packages>> listTarifs() {

        Request req = new Request.Builder()
                .post(new NemoBody.Builder(LIST_TARIFS).build())
                .url(new NemoUrl.Builder(PLUGIN_NEMO_CORE_COMMON_USER).authKey(authKeyCallback.getAuthKey()).buildWithTvAppName()).build();

        return new NemoClient.Builder().build().call(req)
                .map(json -> {
                    JsonParser parser = new JsonParser();
                    JsonElement element = parser.parse(json);
                    String jsonTarifs = element.getAsJsonObject().get("tarifs").toString();
                    return new Gson().fromJson(jsonTarifs, new TypeToken<List<Packages>>() {
                    }.getType());
                });
    }

    /**
     * Authenticated. Sends action_id and maps the reply to Result.
     */
    public Observable<Result> activateAction(long action_id) {

        Request req = new Request.Builder()
                .post(new NemoBody.Builder(ACTIVATE_ACTION)
                        .param("action_id", action_id).build())
                .url(new NemoUrl.Builder(PLUGIN_NEMO_ACTIONS_COMMON).authKey(authKeyCallback.getAuthKey()).build())
                .build();


        return new NemoClient.Builder().build().call(req)
                .map(s -> new Gson().fromJson(s, Result.class));
    }

    /**
     * Parses into the same List<Packages> as listTarifs, but the array is read from the
     * "tariff_list" field.
     */
    public Observable<List<Packages>> getChannelTariffs(int channel_id) {

        Request req = new Request.Builder().url(new NemoUrl.Builder(PLUGIN_NEMO_TV_EPG).authKey(authKeyCallback.getAuthKey()).build())
                .post(new NemoBody.Builder(GET_CHANNEL_TARIFFS)
                        .param("channel_id", channel_id)
                        .build()).build();

        return new NemoClient.Builder().build().call(req)
                .map(json -> {
                    JsonParser parser = new JsonParser();
                    JsonElement element = parser.parse(json);
                    String jsonTariffs = element.getAsJsonObject().get("tariff_list").toString();
                    return new Gson().fromJson(jsonTariffs, new TypeToken<List<Packages>>() {
                    }.getType());
                });
    }


    /**
     * Unauthenticated. The list is unwrapped from the "countries" field.
     */
    public Observable<List<Country>> getCountries() {

        Request req = new Request.Builder()
                .post(new NemoBody.Builder(GET_COUNTRIES).build())
                .url(new NemoUrl.Builder(PLUGIN_NEMO_CORE_COUNTRY_COMMON).build()).build();

        return new NemoClient.Builder().build().call(req)
                .map(json -> {
                    JsonParser parser = new JsonParser();
                    JsonElement element = parser.parse(json);
                    String jsonCountries = element.getAsJsonObject().get("countries").toString();
                    return new Gson().fromJson(jsonCountries, new TypeToken<List<Country>>() {
                    }.getType());
                });
    }


    /**
     * Запрос для засвидетельствования покупки пользователя со стороны Google Play.
     */
    public Observable<Result> verifyGooglePayment(String purchaseData, String dataSignature, List<Product> products) {
        // All three arguments must be non-null and non-empty. Each check throws before the Request
        // is built.
        if (purchaseData == null || purchaseData.isEmpty()) {
            throw new IllegalArgumentException("purchaseData must be not null and empty.");
        }

        if (dataSignature == null || dataSignature.isEmpty()) {
            throw new IllegalArgumentException("dataSignature must be not null and empty.");
        }

        if (products == null || products.isEmpty()) {
            throw new IllegalArgumentException("products must be not null and empty.");
        }

        Request req = new Request.Builder().url(new NemoUrl.Builder(PLUGIN_NEMO_CORE_COMMON_USER).authKey(authKeyCallback.getAuthKey()).build())
                .post(new NemoBody.Builder(VERYFY_GOOGLE_PAYMENT)
                        .param("purchase_data", purchaseData)
                        .param("data_signature", dataSignature)
                        .param("products", products)
                        .build()).build();

        // The server's verdict is mapped to Result.
        return new NemoClient.Builder().build().call(req)
                .map(s -> new Gson().fromJson(s, Result.class));
    }

    /**
     * Позволяет получить описание условий получения бонуса.
     *
     * @param tarifs массив id тарифов, не может быть пустым
     */
    public Observable<Map<String, String>> getTarifTerms(int[] tarifs) {
        // A null or zero-length array throws before the Request is built.
        if (tarifs == null || tarifs.length <= 0) {
            throw new IllegalArgumentException("tarifs must be not null and empty.");
        }

        Request req = new Request.Builder().url(new NemoUrl.Builder(PLUGIN_NEMO_CORE_COMMON_USER).authKey(authKeyCallback.getAuthKey()).build())
                .post(new NemoBody.Builder(TARIF_TERMS)
                        .build()).build();

        // The whole response object is mapped as a map from string keys to string values.
        return new NemoClient.Builder().build().call(req)
                .map(s -> new Gson().fromJson(s, new TypeToken<Map<String, String>>() {
        }.getType()));
    }

    /**
     * Возвращает список платежей аккаунта (поле "payments" ответа).
     *
     * @param offset смещение в выборке
     * @param type   тип платежей: in – пополнения,
     *               out – снятия,
     *               all – все значения
     */
    public Observable<List<Payment>> getPaymentsHistory(int offset, String type) {
        // Accepts only in, out or all, exactly as written. A null type throws NullPointerException
        // from the String switch.
        switch (type) {
            case PAYMENTS_HISTORY_TYPE_ALL:
            case PAYMENTS_HISTORY_TYPE_OUT:
            case PAYMENTS_HISTORY_TYPE_IN:
                break;
            default:
                throw new IllegalArgumentException("Type must be in/out/all.");
        }

        // offset is sent as given, without a range check.
        Request req = new Request.Builder().url(new NemoUrl.Builder(PLUGIN_NEMO_CORE_COMMON_USER).authKey(authKeyCallback.getAuthKey()).build())
                .post(new NemoBody.Builder(PAYMENTS_HISTORY)
                        .param("offset", offset)
                        .param("type", type)
                        .build()).build();

        return new NemoClient.Builder().build().call(req)
                .map(s -> {
                    // Only the "payments" array of the response is mapped.
                    JsonParser parser = new JsonParser();
                    JsonElement element = parser.parse(s);
                    String jsonPayments = element.getAsJsonObject().get("payments").toString();
                    return new Gson().fromJson(jsonPayments, new TypeToken<List<Payment>>() {
                    }.getType());
                });

    }


    /**
     * Позволяет получить расширенную информацию о контенте (программе, фильме, сериале и т.п.).
     *
     * @param content_source строковый идентификатор источника расширенной информации
     * @param content_id     идентификатор контента в выбранном источнике
     */
    public Observable<ContentInfo> getContentInfo(String content_source, String content_id) {

        // Both identifiers must be non-null and non-empty. The source is checked first.
        if (content_source == null || content_source.length() <= 0) {
            throw new IllegalArgumentException("contentSource must be not null and empty.");
        }

        if (content_id == null || content_id.length() <= 0) {
            throw new IllegalArgumentException("contentId must be not null and empty.");
        }

        Request req = new Request.Builder().url(new NemoUrl.Builder(PLUGIN_NEMO_TV_EPG).authKey(authKeyCallback.getAuthKey()).build())
                .post(new NemoBody.Builder(GET_CONTENT_INFO)
                        .param("content_source", content_source)
                        .param("content_id", content_id)
                        .build()).build();

        return new NemoClient.Builder().build().call(req)
                .map(s -> new Gson().fromJson(s, new TypeToken<ContentInfo>() {
        }.getType()));
    }

    /**
     * Возвращает аналитический id для дальнейшей отправки аналитики серверу
     */
    public Observable<AnalyticsId> getAnalyticsId() {
        // Authenticated request to the stats plugin, with no parameters besides the method name.
        Request req = new Request.Builder().url(new NemoUrl.Builder(PLUGIN_STATS).authKey(authKeyCallback.getAuthKey()).build())
                .post(new NemoBody.Builder(STATS_GET_ANALYTICS_ID).build()).build();

        return new NemoClient.Builder().build().call(req)
                .map(s -> new Gson().fromJson(s, AnalyticsId.class));
    }

    /**
     * Метод для отсылки аналитики на сервер
     *
     * @param analyticsId analyticsId, полученный из запроса get_analytics_id
     * @param deviceId    идентификатор устройства
     * @param records     список событий аналитики, которые отсылаем
     * @return сырой ответ сервера
     */
    public Observable<String> sendStats(String analyticsId, String deviceId, List<StatEvent> records) {
        // All three arguments must be non-null and non-empty. The checks run in argument order, so
        // the first failing one decides the message.
        if (analyticsId == null || analyticsId.isEmpty()) {
            throw new IllegalArgumentException("analyticsId must be not null and empty.");
        }

        if (deviceId == null || deviceId.isEmpty()) {
            throw new IllegalArgumentException("device_id must be not null and empty.");
        }

        if (records == null || records.isEmpty()) {
            throw new IllegalArgumentException("records must be not null and empty.");
        }

        Request req = new Request.Builder().url(new NemoUrl.Builder(PLUGIN_STATS).authKey(authKeyCallback.getAuthKey()).build())
                .post(new NemoBody.Builder(STATS_LOG)
                        .param("analytics_id", analyticsId)
                        .param("device_id", deviceId)
                        .param("records", records).build()).build();

        // The server reply is returned as the raw string, without Gson mapping. The caller
        // interprets it.
        return new NemoClient.Builder().build().call(req);
    }
}
