/*
 * Wraps the user-account and video-record HTTP endpoints behind blocking methods that each return
 * the server's response body as a string. Methods with structured input build a model object,
 * serialize it with Gson and POST it as JSON. The verification-code and logout calls send GETs,
 * with the mobile number in the query string. Both helpers prefix a non-200 response with its
 * status code, so callers must inspect the returned text to tell errors from success.
 */
package com.quameren.icdr.core.provider;

import com.quameren.icdr.core.common.utils.LogUtils;
import com.quameren.icdr.core.common.utils.MD5Utils;
import com.quameren.icdr.core.model.user.Feedback;
import com.quameren.icdr.core.model.user.QueryInfo;
import com.quameren.icdr.core.model.user.Register;
import com.quameren.icdr.core.model.user.Reset;
import com.quameren.icdr.core.model.user.User;
import com.quameren.icdr.core.model.user.VideoInfo;
import com.quameren.icdr.core.protocol.UrlConstants;
import com.quameren.icdr.mobile.MainAppConstant;
import com.google.gson.Gson;
import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;

import java.io.IOException;
import java.util.List;

public class UserProvider{

    public static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");
    private OkHttpClient client = new OkHttpClient();
    private Gson gson = new Gson();

    public UserProvider(){
        client.setConnectTimeout(MainAppConstant.connectTimeoutSecond, MainAppConstant.TIME_UNIT);
        // Only the connect timeout is configured, so read and write use the client defaults.
        LogUtils.d("UserProvider", "ConnectTimeout-->" + client.getConnectTimeout());
    }

    public String register(String mobile, String code, String password, String imei) throws IOException {
        // Only the password is passed through MD5Utils.md5; the code and imei are sent as given.
        Register register = new Register(mobile, code, MD5Utils.md5(password), imei);
        String content = gson.toJson(register);
        return post(UrlConstants.URL_REGISTER, content);
    }


    public String registerVertifyCode(String mobile) throws IOException {
        // The mobile number is appended to the query string unchanged.
        String url = UrlConstants.URL_REGISTER_FOR_CODE + "?mobile=" + mobile;
        return get(url);
    }

    public String login(String mobile, String password, String imei) throws IOException {
        User user = new User(mobile, MD5Utils.md5(password), imei);
        String json = gson.toJson(user);
        return post(UrlConstants.URL_LOGIN, json);
    }

    public String logout() throws IOException {
        return get(UrlConstants.URL_LOGOUT);
    }

    public String resetPassword(String mobile, String code, String password) throws IOException {
        Reset reset = new Reset(mobile, code, MD5Utils.md5(password));
        String json = gson.toJson(reset);
        return post(UrlConstants.URL_RESET, json);
    }

    public String resetVertifyCode(String mobile) throws IOException {
        String url = UrlConstants.URL_RESET_FOR_CODE + "?mobile=" + mobile;
        return get(url);
    }

    public String uploadVideoInfo(String mp4FileName, long mp4FileSize, String fileSuffix, long width, long height, double latitude, double longitude, double speed, double altitude, String mobile, long contentType) throws IOException {
        // The eleven arguments are handed to VideoInfo positionally, so their order must match
        // that constructor's parameter order.
        VideoInfo videoInfo = new VideoInfo(mp4FileName, mp4FileSize, fileSuffix, width, height, latitude, longitude, speed, altitude, mobile, contentType);
        String json = gson.toJson(videoInfo);
        return post(UrlConstants.URL_UPLOAD_VIDEO, json);
    }

    public String queryVideoInfo(String mobile, List<String> mp4FileNames) throws IOException {
        // Sends all the file names in one request, together with the mobile number.
        QueryInfo queryInfo = new QueryInfo(mobile, mp4FileNames);
        String json = gson.toJson(queryInfo);
        return post(UrlConstants.URL_QUERY_VIDEO, json);
    }

    public String feedback(String contact, String content) throws IOException {
        // Built through setters rather than a constructor; any field left unset keeps its default
        // when Gson serializes the object.
        Feedback feedback = new Feedback();
        feedback.setContent(content);
        feedback.setContact(contact);
        String json = gson.toJson(feedback);
        return post(UrlConstants.URL_FEEDBACK, json);
    }

    private String post(String url, String json) throws IOException{
        logRequest(url + "\n" + json);
        RequestBody body = RequestBody.create(JSON, json);
        Request request = new Request.Builder().url(url).post(body).build();
        Response response = client.newCall(request).execute();
        // A status other than 200 yields "code:<status>;" followed by the body, e.g. a 500 with
        // body "err" gives "code:500;err", while a 200 returns the body unchanged. Network
        // failures still throw IOException.
        return response.code() != 200 ? "code:" + response.code() + ";" + response.body().string() : response.body().string();
    }

    private String get(String url) throws IOException{
        logRequest(url);
        Request request = new Request.Builder().url(url).build();
        Response response = client.newCall(request).execute();
        // Same status handling as post, so GET and POST results can be parsed the same way.
        return response.code() != 200 ? "code:" + response.code() + ";" + response.body().string() : response.body().string();
    }

    private void logRequest(String message) {
        LogUtils.d("UserProvider", "request-->" + message);
    }


}
