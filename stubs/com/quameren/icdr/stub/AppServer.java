/*
 * Stands in for the app server: accounts (/drvrec-uc-ws/ws/0.1/user/...) and upload records and
 * feedback (/drvrec-ws/ws/0.1/...). Accounts are keyed by mobile number and keep the md5 password
 * the app sends. The SMS code for register and reset is printed to the output in place of the SMS
 * gateway. Login answers the customer's id and the FTP host that uploads go to. Upload records
 * (mp4FileInfo) are kept per mobile and answered by checkMp4Exist; feedback is kept. Errors are
 * non-200 answers whose body carries a message.
 */
package com.quameren.icdr.stub;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

public class AppServer {

    private static final String USER = "/drvrec-uc-ws/ws/0.1/user/";
    private static final String FILE = "/drvrec-ws/ws/0.1/file/";
    private static final String OPINION = "/drvrec-ws/ws/0.1/opinion/opinionInfo";

    private final HttpServer server;
    private final Gson gson = new Gson();
    private final Random random = new Random();

    /** The FTP host handed out at login: address, port, user, password, folder. */
    private final String ftpAddress;
    private final int ftpPort;
    private final String ftpUser;
    private final String ftpPassword;
    private final String ftpPath;

    private final Map<String, Account> accounts = new HashMap<String, Account>();
    private final Map<String, String> codes = new HashMap<String, String>();
    /** Upload records per mobile, by file name with suffix. */
    private final Map<String, Map<String, JsonObject>> records = new HashMap<String, Map<String, JsonObject>>();
    private final List<JsonObject> feedback = new ArrayList<JsonObject>();
    private final List<String> requests = new ArrayList<String>();
    private long nextCustomerId = 1001;

    private static class Account {
        long customerId;
        String md5Password;
    }

    public AppServer(InetSocketAddress address, String ftpAddress, int ftpPort, String ftpUser,
                     String ftpPassword, String ftpPath) throws IOException {
        this.ftpAddress = ftpAddress;
        this.ftpPort = ftpPort;
        this.ftpUser = ftpUser;
        this.ftpPassword = ftpPassword;
        this.ftpPath = ftpPath;
        server = HttpServer.create(address, 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                serve(exchange);
            }
        });
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    /** An account made earlier, as registering makes one. */
    public synchronized void addAccount(String mobile, String password) {
        Account account = new Account();
        account.customerId = nextCustomerId++;
        account.md5Password = md5(password);
        accounts.put(mobile, account);
    }

    public synchronized boolean hasAccount(String mobile) {
        return accounts.containsKey(mobile);
    }

    /** The last SMS code sent to the mobile, as the phone's owner reads it; null if none. */
    public synchronized String smsCode(String mobile) {
        return codes.get(mobile);
    }

    public synchronized long customerId(String mobile) {
        return accounts.get(mobile).customerId;
    }

    /** The upload records of the mobile, by file name with suffix. */
    public synchronized Map<String, JsonObject> records(String mobile) {
        Map<String, JsonObject> kept = records.get(mobile);
        return kept == null ? new HashMap<String, JsonObject>() : new HashMap<String, JsonObject>(kept);
    }

    public synchronized List<JsonObject> feedback() {
        return new ArrayList<JsonObject>(feedback);
    }

    /** Each request's method and path, in the order they came. */
    public synchronized List<String> requests() {
        return new ArrayList<String>(requests);
    }

    private synchronized void serve(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String request = exchange.getRequestMethod() + " " + path;
        requests.add(request);
        System.out.println("app server: " + request);
        try {
            if (path.equals(USER + "login")) {
                login(exchange, body(exchange));
            } else if (path.equals(USER + "logout")) {
                send(exchange, 200, message("已退出"));
            } else if (path.equals(USER + "registerForCode")) {
                registerForCode(exchange, query(exchange, "mobile"));
            } else if (path.equals(USER + "register")) {
                register(exchange, body(exchange));
            } else if (path.equals(USER + "resetForCode")) {
                resetForCode(exchange, query(exchange, "mobile"));
            } else if (path.equals(USER + "reset")) {
                reset(exchange, body(exchange));
            } else if (path.equals(FILE + "mp4FileInfo")) {
                mp4FileInfo(exchange, body(exchange));
            } else if (path.equals(FILE + "checkMp4Exist")) {
                checkMp4Exist(exchange, body(exchange));
            } else if (path.equals(OPINION)) {
                opinion(exchange, body(exchange));
            } else {
                send(exchange, 404, message("没有这个接口"));
            }
        } catch (RuntimeException e) {
            send(exchange, 400, message("请求格式错误"));
        }
    }

    private void login(HttpExchange exchange, JsonObject user) throws IOException {
        String mobile = text(user, "mobile");
        Account account = accounts.get(mobile);
        if (account == null || !account.md5Password.equals(text(user, "password"))) {
            send(exchange, 401, message("用户名或密码错误，请重新登录，或重置密码"));
            return;
        }
        JsonObject userInfo = new JsonObject();
        userInfo.addProperty("customerId", account.customerId);
        userInfo.addProperty("mobile", mobile);
        userInfo.addProperty("ipAddress", ftpAddress);
        userInfo.addProperty("port", ftpPort);
        userInfo.addProperty("username", ftpUser);
        userInfo.addProperty("password", ftpPassword);
        userInfo.addProperty("path", ftpPath);
        send(exchange, 200, userInfo);
    }

    private void registerForCode(HttpExchange exchange, String mobile) throws IOException {
        if (accounts.containsKey(mobile)) {
            send(exchange, 409, message("电话号码已存在"));
            return;
        }
        sendCode(exchange, mobile);
    }

    private void register(HttpExchange exchange, JsonObject register) throws IOException {
        String mobile = text(register, "mobile");
        if (accounts.containsKey(mobile)) {
            send(exchange, 409, message("电话号码已存在"));
        } else if (!codeMatches(mobile, text(register, "code"))) {
            send(exchange, 400, message("手机验证码错误"));
        } else {
            Account account = new Account();
            account.customerId = nextCustomerId++;
            account.md5Password = text(register, "password");
            accounts.put(mobile, account);
            codes.remove(mobile);
            JsonObject registerInfo = new JsonObject();
            registerInfo.addProperty("customerId", account.customerId);
            registerInfo.addProperty("mobile", mobile);
            send(exchange, 200, registerInfo);
        }
    }

    private void resetForCode(HttpExchange exchange, String mobile) throws IOException {
        if (!accounts.containsKey(mobile)) {
            send(exchange, 404, message("您的手机号尚未注册"));
            return;
        }
        sendCode(exchange, mobile);
    }

    private void reset(HttpExchange exchange, JsonObject reset) throws IOException {
        String mobile = text(reset, "mobile");
        Account account = accounts.get(mobile);
        if (account == null) {
            send(exchange, 404, message("您的手机号尚未注册"));
        } else if (!codeMatches(mobile, text(reset, "code"))) {
            send(exchange, 400, message("手机验证码错误"));
        } else {
            account.md5Password = text(reset, "password");
            codes.remove(mobile);
            send(exchange, 200, message("密码已重置"));
        }
    }

    private void mp4FileInfo(HttpExchange exchange, JsonObject videoInfo) throws IOException {
        String mobile = text(videoInfo, "mobile");
        if (!accounts.containsKey(mobile)) {
            send(exchange, 404, message("您的手机号尚未注册"));
            return;
        }
        Map<String, JsonObject> kept = records.get(mobile);
        if (kept == null) {
            kept = new LinkedHashMap<String, JsonObject>();
            records.put(mobile, kept);
        }
        String name = text(videoInfo, "mp4FileName") + text(videoInfo, "fileSuffix");
        JsonObject before = kept.get(name);
        long contentType = videoInfo.get("contentType").getAsLong();
        if (before != null) {
            // The targets reported before stay reported.
            contentType |= before.get("contentType").getAsLong();
        }
        videoInfo.addProperty("contentType", contentType);
        kept.put(name, videoInfo);
        send(exchange, 200, message("保存成功"));
    }

    private void checkMp4Exist(HttpExchange exchange, JsonObject queryInfo) throws IOException {
        String mobile = text(queryInfo, "mobile");
        if (!accounts.containsKey(mobile)) {
            send(exchange, 404, message("您的手机号尚未注册"));
            return;
        }
        Map<String, JsonObject> kept = records.get(mobile);
        JsonObject found = new JsonObject();
        for (JsonElement name : queryInfo.getAsJsonArray("mp4FileNames")) {
            JsonObject record = kept == null ? null : kept.get(name.getAsString());
            if (record != null) {
                JsonObject mp4File = new JsonObject();
                mp4File.addProperty("mp4FileName", name.getAsString());
                mp4File.addProperty("contentType", record.get("contentType").getAsLong());
                found.add(name.getAsString(), mp4File);
            }
        }
        send(exchange, 200, found);
    }

    private void opinion(HttpExchange exchange, JsonObject opinion) throws IOException {
        String content = text(opinion, "content");
        if (content == null || content.trim().isEmpty()) {
            send(exchange, 400, message("意见内容不能为空"));
            return;
        }
        feedback.add(opinion);
        send(exchange, 200, message("感谢您的反馈"));
    }

    private void sendCode(HttpExchange exchange, String mobile) throws IOException {
        if (mobile == null || !mobile.matches("1\\d{10}")) {
            send(exchange, 400, message("手机号码格式不正确"));
            return;
        }
        String code = String.format("%06d", random.nextInt(1000000));
        codes.put(mobile, code);
        System.out.println("app server: SMS to " + mobile + ": 验证码 " + code);
        send(exchange, 200, message("验证码已发送"));
    }

    private boolean codeMatches(String mobile, String code) {
        return code != null && code.equals(codes.get(mobile));
    }

    private static String text(JsonObject object, String name) {
        JsonElement value = object.get(name);
        return value == null || value.isJsonNull() ? null : value.getAsString();
    }

    private static JsonObject message(String text) {
        JsonObject message = new JsonObject();
        message.addProperty("message", text);
        return message;
    }

    private JsonObject body(HttpExchange exchange) throws IOException {
        InputStream in = exchange.getRequestBody();
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int read;
        while ((read = in.read(buffer)) != -1) {
            bytes.write(buffer, 0, read);
        }
        return JsonParser.parseString(bytes.toString("UTF-8")).getAsJsonObject();
    }

    private static String query(HttpExchange exchange, String name) throws UnsupportedEncodingException {
        String query = exchange.getRequestURI().getRawQuery();
        if (query != null) {
            for (String pair : query.split("&")) {
                int equals = pair.indexOf('=');
                if (equals > 0 && pair.substring(0, equals).equals(name)) {
                    return URLDecoder.decode(pair.substring(equals + 1), "UTF-8");
                }
            }
        }
        return null;
    }

    private void send(HttpExchange exchange, int status, JsonObject answer) throws IOException {
        byte[] bytes = gson.toJson(answer).getBytes("UTF-8");
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        OutputStream out = exchange.getResponseBody();
        out.write(bytes);
        out.close();
    }

    private static String md5(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
            return String.format("%032x", new BigInteger(1, digest));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }
}
