/*
 * Stand-in for g-link's recommendation and update server, for the tests and the start on this machine.
 * One HTTP server on a loopback port: it takes RpcClient's form post (field "data", the JSON envelope
 * with rpcCmd and data) and answers {"errmsg": "", "data": ...}, and serves the icon and APK files of
 * its data folder by GET, with a Content-Length, or chunked without one when a test sets chunked.
 * Its data is stubs/data/server.json with the files in stubs/data/files.
 */
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import static java.nio.charset.StandardCharsets.UTF_8;

public class StubServer {
    private final JSONObject data;
    private final File files;
    private final HttpServer http;
    public boolean chunked;

    public StubServer(File dataDir) throws IOException, JSONException {
        data = new JSONObject(new String(Files.readAllBytes(new File(dataDir, "server.json").toPath()), UTF_8));
        files = new File(dataDir, "files");
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        http.createContext("/", this::rpc);
        http.createContext("/files/", this::file);
        http.start();
    }

    public String url() {
        return "http://127.0.0.1:" + http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
    }

    private void rpc(HttpExchange exchange) throws IOException {
        String form = new String(exchange.getRequestBody().readAllBytes(), UTF_8);
        String answer;
        try {
            answer = answer(form).toString();
        } catch (JSONException | RuntimeException e) {
            answer = "{\"errmsg\": " + JSONObject.quote("bad request: " + e) + "}";
        }
        send(exchange, 200, answer.getBytes(UTF_8));
    }

    private JSONObject answer(String form) throws JSONException {
        String envelope = "";
        for (String field : form.split("&")) {
            if (field.startsWith("data=")) envelope = URLDecoder.decode(field.substring(5), UTF_8);
        }
        JSONObject request = new JSONObject(envelope);
        String rpcCmd = request.getString("rpcCmd");
        JSONObject answer = new JSONObject().put("errmsg", "");
        if (rpcCmd.equals("gate.logic_common.on_judge_version")) {
            answer.put("data", judgeVersion(request.getJSONObject("data").getString("version")));
        } else if (rpcCmd.equals("gate.logic_common.on_get_recommend_list")) {
            answer.put("data", recommendList());
        } else {
            answer.put("errmsg", "unknown rpcCmd " + rpcCmd);
        }
        return answer;
    }

    private JSONObject judgeVersion(String version) throws JSONException {
        JSONObject latest = data.getJSONObject("latest");
        if (compareVersions(version, latest.getString("version")) >= 0) {
            return new JSONObject().put("needUpdate", "0");
        }
        return new JSONObject().put("needUpdate", "1")
                .put("downMsg", latest.getString("downMsg"))
                .put("url", url() + latest.getString("url"));
    }

    private JSONArray recommendList() throws JSONException {
        JSONArray list = new JSONArray(data.getJSONArray("recommend").toString());
        for (int i = 0; i < list.length(); i++) {
            JSONObject entry = list.getJSONObject(i);
            for (String key : new String[] {"urlIcon", "urlApp"}) {
                if (entry.has(key)) entry.put(key, url() + entry.getString(key));
            }
        }
        return list;
    }

    static int compareVersions(String a, String b) {
        String[] x = a.split("\\."), y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int diff = Integer.compare(i < x.length ? Integer.parseInt(x[i]) : 0, i < y.length ? Integer.parseInt(y[i]) : 0);
            if (diff != 0) return diff;
        }
        return 0;
    }

    private void file(HttpExchange exchange) throws IOException {
        File file = new File(files, exchange.getRequestURI().getPath().substring("/files/".length()));
        if (!file.isFile() || !file.getParentFile().equals(files)) {
            send(exchange, 404, new byte[0]);
            return;
        }
        send(exchange, 200, Files.readAllBytes(file.toPath()));
    }

    private void send(HttpExchange exchange, int status, byte[] body) throws IOException {
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : chunked ? 0 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
