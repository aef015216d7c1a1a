/*
 * Stands in for the upgrade server (/vmc/ws/0.1/apk/...) over a folder of apk files: one folder
 * per name (iCDR_Mobile, iCDR_Device) holding one file per version, e.g. iCDR_Device/1.1.0.apk.
 * check-new answers found_newer and latest_version by comparing the asked version with the highest
 * one held; download-if-new streams that file with Content-Disposition and Content-Length, and
 * answers 404 without them when nothing newer is held.
 */
package com.quameren.icdr.stub;

import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;

public class UpgradeServer {

    private static final String APK = "/vmc/ws/0.1/apk/";

    private final HttpServer server;
    private final File folder;

    public UpgradeServer(InetSocketAddress address, File folder) throws IOException {
        this.folder = folder;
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

    private void serve(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        System.out.println("upgrade server: " + exchange.getRequestMethod() + " " + exchange.getRequestURI());
        String name = query(exchange, "name");
        String version = query(exchange, "version");
        if (name == null || version == null || name.contains("/") || name.startsWith(".")) {
            answer(exchange, 400, null);
            return;
        }
        String latest = latestVersion(name);
        boolean newer = latest != null && compare(latest, version) > 0;
        if (path.equals(APK + "check-new")) {
            JsonObject apkInfo = new JsonObject();
            apkInfo.addProperty("found_newer", newer);
            apkInfo.addProperty("latest_version", latest == null ? "" : latest);
            apkInfo.addProperty("name", name);
            answer(exchange, 200, apkInfo.toString().getBytes("UTF-8"));
        } else if (path.equals(APK + "download-if-new")) {
            if (newer) {
                download(exchange, new File(new File(folder, name), latest + ".apk"), name + "_" + latest + ".apk");
            } else {
                answer(exchange, 404, null);
            }
        } else {
            answer(exchange, 404, null);
        }
    }

    private void download(HttpExchange exchange, File apk, String fileName) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", "application/vnd.android.package-archive");
        exchange.getResponseHeaders().set("Content-Disposition", "attachment; filename=" + fileName);
        exchange.sendResponseHeaders(200, apk.length());
        OutputStream out = exchange.getResponseBody();
        InputStream in = new FileInputStream(apk);
        try {
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
        } finally {
            in.close();
            out.close();
        }
    }

    /** The highest version held for the name, or null when none is. */
    private String latestVersion(String name) {
        String latest = null;
        File[] apks = new File(folder, name).listFiles();
        if (apks != null) {
            for (File apk : apks) {
                String fileName = apk.getName();
                if (fileName.endsWith(".apk")) {
                    String version = fileName.substring(0, fileName.length() - ".apk".length());
                    if (latest == null || compare(version, latest) > 0) {
                        latest = version;
                    }
                }
            }
        }
        return latest;
    }

    /** Compares dotted versions part by part as numbers: 1.10.0 is newer than 1.9.2. */
    static int compare(String a, String b) {
        String[] left = a.split("\\.");
        String[] right = b.split("\\.");
        for (int i = 0; i < Math.max(left.length, right.length); i++) {
            int l = i < left.length ? number(left[i]) : 0;
            int r = i < right.length ? number(right[i]) : 0;
            if (l != r) {
                return l < r ? -1 : 1;
            }
        }
        return 0;
    }

    private static int number(String part) {
        try {
            return Integer.parseInt(part.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static void answer(HttpExchange exchange, int status, byte[] body) throws IOException {
        if (body == null) {
            exchange.sendResponseHeaders(status, -1);
            exchange.close();
            return;
        }
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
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
}
