/*
 * Checks for and downloads a newer app package over HTTP, using one OkHttp client per instance
 * with a connect timeout from MainAppConstant. checkNewVersion builds a query URL from name and
 * version and returns the raw response body. downloadNewVersion checks the response headers, then
 * copies the body into the caller's stream and maps the outcome to an ApkDownloadStatus. While
 * copying it reports whole-percent progress to an UpgradeProgress listener, if one was set
 * beforehand.
 */
package com.quameren.icdr.core.provider;

import com.quameren.icdr.core.common.utils.LogUtils;
import com.quameren.icdr.core.model.user.ApkDownloadStatus;
import com.quameren.icdr.core.protocol.UrlConstants;
import com.quameren.icdr.mobile.MainAppConstant;
import com.google.gson.Gson;
import com.squareup.okhttp.Headers;
import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class UpgradeProvider{

    public static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");
    public static final MediaType APK = MediaType.parse("application/vnd.android.package-archive; charset=utf-8");
    private OkHttpClient client = new OkHttpClient();
    private Gson gson = new Gson();
    /**
     * Optional listener; when it is null, download copies the body without computing any progress.
     */
    private UpgradeProgress upgradeProgress;

    public UpgradeProvider(){
        // Only the connect timeout is set here, so read and write keep the client defaults.
        client.setConnectTimeout(MainAppConstant.connectTimeoutSecond, MainAppConstant.TIME_UNIT);
    }

    public String checkNewVersion(String name, String version) throws IOException {
        LogUtils.d("SlidingListFragment", "checkNewVersion--> " + UrlConstants.URL_CHECK_NEW_VERSION + "?name=" + name + "&version=" + version);
        // The body is returned whatever the HTTP status, so callers must interpret it themselves;
        // name and version are appended to the query string as given.
        return get(UrlConstants.URL_CHECK_NEW_VERSION + "?name=" + name + "&version=" + version, JSON);
    }

    public ApkDownloadStatus downloadNewVersion(FileOutputStream fileOutputStream, String name, String version){
        // The same name and version query used by checkNewVersion selects which package the server
        // streams back.
        return download(fileOutputStream, UrlConstants.URL_DOWNLOAD_NEW_VERSION + "?name=" + name + "&version=" + version, name);
    }

    private String post(String url, String json) throws IOException{
        logRequest(url + "\n" + json);
        RequestBody body = RequestBody.create(JSON, json);
        Request request = new Request.Builder().url(url).post(body).build();
        // Like get, this blocks the calling thread until the response arrives and returns the body
        // without looking at the status code.
        Response response = client.newCall(request).execute();
        return response.body().string();
    }

    private String get(String url, MediaType mediaType) throws IOException{
        logRequest(url);
        Request request = new Request.Builder().url(url).build();
        Response response = client.newCall(request).execute();
        return response.body().string();
    }

    /**
     * Returns APK_DOWNLOAD_FAILED when the call cannot be made or copying throws. Returns
     * APK_NOT_FOUND when Content-Disposition or Content-Length is absent or empty, when the length
     * is zero or less, or when the piece after the first '=' is empty. Returns
     * APK_DOWNLOAD_SUCCEED after the whole body is written. Once copying begins, the caller's
     * stream is closed here on every path.
     */
    private ApkDownloadStatus download(FileOutputStream fos, String url, String name){
        logRequest(url);
        Request request = new Request.Builder()
                .url(url)
                .addHeader("contentType", "application/vnd.android.package-archive")
                .build();
        Response response = null;
        try {
            response = client.newCall(request).execute();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // A failed execute leaves response null, which is reported as a download failure rather
        // than thrown to the caller.
        if(response == null){
            return ApkDownloadStatus.APK_DOWNLOAD_FAILED;
        }
        Headers headers = response.headers();
        for(String head : headers.names()){
            LogUtils.d("ApkDownloadStatus", "name-->" + head + ";  value-->" + headers.values(head));
        }
        String contentDisposition = response.header("Content-Disposition");
        String contentLength = response.header("Content-Length");
        if(!converIsNull(contentDisposition)){
            if(!converIsNull(contentLength)){
                // Content-Length is the denominator of the progress percentage, so it must be
                // positive before copying starts.
                long content_Length = Long.parseLong(contentLength);
                if(content_Length <= 0){
                    return ApkDownloadStatus.APK_NOT_FOUND;
                }
                LogUtils.d(contentDisposition);
                // Takes the second '='-separated piece, e.g. "attachment; filename=app.apk" gives
                // "app.apk"; it is only checked for emptiness and does not name the output.
                String apk_name = contentDisposition.split("=")[1];
                if(!converIsNull(apk_name)){
                    InputStream is = null;
                    try {
                        is = response.body().byteStream();
                        byte[] buf = new byte[1024];
                        int length = 0;
                        long totalSize = 0;
                        int lastProgress = 0;
                        while ((length = is.read(buf)) != -1) {
                            fos.write(buf, 0, length);
                            totalSize += length;
                            if(upgradeProgress != null){
                                // Integer percent of bytes copied so far, e.g. 512000 of 1024000
                                // gives 50; the listener fires only when this whole number
                                // changes, not on every 1024-byte chunk.
                                int progress = (int)(totalSize * 100 / content_Length);
                                if(lastProgress != progress){
                                    upgradeProgress.onUpgradeProgress(progress);
                                    lastProgress = progress;
                                }
                            }
                        }
                        fos.close();
                        is.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                        return ApkDownloadStatus.APK_DOWNLOAD_FAILED;
                    } finally {
                        if (fos != null) {
                            try {
                                fos.close();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                        if (is != null) {
                            try {
                                is.close();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                    return ApkDownloadStatus.APK_DOWNLOAD_SUCCEED;
                }
                return ApkDownloadStatus.APK_NOT_FOUND;
            }else{
                return ApkDownloadStatus.APK_NOT_FOUND;
            }
        }else{
            return ApkDownloadStatus.APK_NOT_FOUND;
        }
    }
    /**
     * True for null or empty; "".equals(value) is evaluated first and returns false on null, so
     * the null check that follows never throws.
     */
    private boolean converIsNull(String value) {
        if("".equals(value) || value == null) {
            return true;
        } else {
            return false;
        }
    }

    private void logRequest(String message) {
        LogUtils.d("UpgradeProvider", "request-->" + message);
    }

    /**
     * Set this before downloadNewVersion for progress to be reported; the callback runs
     * synchronously on the thread doing the download.
     */
    public void setUpgradeProgress(UpgradeProgress upgradeProgress) {
        this.upgradeProgress = upgradeProgress;
    }

    public interface UpgradeProgress{
        public void onUpgradeProgress(int progress);
    }
}
