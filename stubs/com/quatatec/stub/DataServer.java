package com.quatatec.stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;

/**
 * Stands in for the app's data server (RemoteDataSource's "https://api.example", which can't be
 * had): on 127.0.0.1 it serves GET /LR_WaterMark/AppData/GetGroupItemList (the add-shortcut
 * catalogue) and GET /LR_WaterMark/AppData/GetNewVersion2 (the update check), building the JSON
 * from the tab-separated lines it is started with:
 * <pre>
 * group    id  name   desc  icon                  a catalogue group
 * item     id  title  desc  url  icon             an entry of the group above
 * version  versionCode  versionName  description  apkPath   the newest version
 * </pre>
 * Without a version line the update check answers code 404. In process: new DataServer(lines)
 * .start(0) and RemoteDataSource.setServer(server.url()); standalone: java com.quatatec.stub.DataServer
 * PORT FILE, and the app run with -Dquatatec.server=http://127.0.0.1:PORT.
 */
public class DataServer {
    private final JsonArray groups = new JsonArray();
    private JsonObject version;
    private HttpServer server;

    public DataServer(List<String> lines) {
        for (String line : lines) {
            String[] f = line.split("\t", -1);
            if (f[0].equals("group")) {
                JsonObject group = object("groupId", f[1], "groupName", f[2], "groupDesc", f[3], "groupIcon", f[4]);
                group.add("groupData", new JsonArray());
                groups.add(group);
            } else if (f[0].equals("item")) {
                groups.get(groups.size() - 1).getAsJsonObject().getAsJsonArray("groupData")
                        .add(object("itemId", f[1], "itemTitle", f[2], "itemDesc", f[3], "itemUrl", f[4], "itemIcon", f[5]));
            } else if (f[0].equals("version")) {
                version = object("Version", f[2], "Description", f[3], "AppUrl", f[4], "IsUpdate", "1", "IsOut", "0");
                version.addProperty("VersionCode", Long.parseLong(f[1]));
            }
        }
    }

    /** port 0 takes any free port. */
    public DataServer start(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/LR_WaterMark/AppData/GetGroupItemList", ex -> {
            JsonObject answer = answer(200, "ok", groups);
            answer.addProperty("version", 1);
            send(ex, answer);
        });
        server.createContext("/LR_WaterMark/AppData/GetNewVersion2", ex ->
                send(ex, version != null ? answer(200, "", version) : answer(404, "no version", null)));
        server.start();
        return this;
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private static JsonObject object(String... keysAndValues) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < keysAndValues.length; i += 2)
            o.addProperty(keysAndValues[i], keysAndValues[i + 1]);
        return o;
    }

    private static JsonObject answer(int code, String info, JsonElement data) {
        JsonObject o = new JsonObject();
        o.addProperty("code", code);
        o.addProperty("info", info);
        if (data != null)
            o.add("data", data);
        return o;
    }

    private static void send(HttpExchange ex, JsonObject answer) throws IOException {
        byte[] body = answer.toString().getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(200, body.length);
        ex.getResponseBody().write(body);
        ex.close();
    }

    public static void main(String[] args) throws IOException {
        DataServer s = new DataServer(Files.readAllLines(Paths.get(args[1]), StandardCharsets.UTF_8)).start(Integer.parseInt(args[0]));
        System.out.println("DataServer on " + s.url());
    }
}
