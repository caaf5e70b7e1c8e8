/*
 * Replacement for the app's server and the SDK's server, which can't be had here: the JDK's HTTP
 * server with an in-memory store seeded from stubs/server/seed.json. It serves every request the
 * app and the SDK make, in the shapes their code sends and parses:
 *   app (base /app/): GET news_feed?user_id, youtube_feed, audio_feed, comments?post_id, promotions;
 *                     POST comment, user, promotions/subscribe (form fields)
 *   SDK (base /sdk):  POST support/PostMsg (JSON, stored); POST auth/AppAuthentication, always refused
 *                     like a licence server.
 */
package lk.bhasha.stubs;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Scanner;

public class ReplacementServer {
    private final HttpServer server;
    private final JsonObject store;
    private final List<JsonObject> supportMessages = new ArrayList<>();
    private final List<JsonObject> subscribers = new ArrayList<>();
    private int refusedAuthentications;

    public ReplacementServer(String seedFile) throws IOException {
        try (Reader reader = Files.newBufferedReader(Paths.get(seedFile), StandardCharsets.UTF_8)) {
            store = new JsonParser().parse(reader).getAsJsonObject();
        }
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/app/", this::app);
        server.createContext("/sdk/", this::sdk);
    }

    /**
     * Starts the server on a free port of 127.0.0.1 and points both address settings at it.
     */
    public static ReplacementServer startAndPointAppAtIt(String seedFile) throws IOException {
        ReplacementServer replacement = new ReplacementServer(seedFile);
        replacement.server.start();
        System.setProperty("iraj.server", replacement.appBase());
        System.setProperty("bhasha.sdk.server", replacement.root() + "/sdk");
        return replacement;
    }

    public String root() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public String appBase() {
        return root() + "/app/";
    }

    public void stop() {
        server.stop(0);
    }

    public synchronized List<JsonObject> getSupportMessages() {
        return new ArrayList<>(supportMessages);
    }

    public synchronized int getRefusedAuthentications() {
        return refusedAuthentications;
    }

    public synchronized List<JsonObject> getSubscribers() {
        return new ArrayList<>(subscribers);
    }

    public synchronized JsonArray comments(int postId) {
        JsonArray result = new JsonArray();
        for (JsonElement element : store.getAsJsonArray("comments")) {
            JsonObject comment = element.getAsJsonObject();
            if (comment.get("post_id").getAsInt() == postId) {
                JsonObject shown = comment.deepCopy();
                JsonObject user = find("users", "user_id", comment.get("user_id").getAsInt());
                shown.addProperty("username", user.get("name").getAsString());
                shown.addProperty("profile_pic", "https://graph.facebook.com/" + user.get("fb_id").getAsString() + "/picture");
                result.add(shown);
            }
        }
        return result;
    }

    private synchronized void app(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath().substring("/app/".length());
        Map<String, String> params = "POST".equals(exchange.getRequestMethod())
                ? form(read(exchange.getRequestBody())) : form(exchange.getRequestURI().getRawQuery());
        switch (path) {
            case "news_feed":
                respond(exchange, 200, newsFeed(toInt(params.get("user_id"))));
                break;
            case "youtube_feed":
                respond(exchange, 200, store.get("youtube"));
                break;
            case "audio_feed":
                respond(exchange, 200, store.get("audio"));
                break;
            case "comments":
                respond(exchange, 200, comments(toInt(params.get("post_id"))));
                break;
            case "comment":
                addComment(exchange, params);
                break;
            case "user":
                registerUser(exchange, params);
                break;
            case "promotions":
                JsonObject promotions = new JsonObject();
                promotions.add("promotions", store.get("promotions"));
                respond(exchange, 200, promotions);
                break;
            case "promotions/subscribe":
                subscribe(exchange, params);
                break;
            default:
                respond(exchange, 404, error("no such call"));
        }
    }

    private synchronized void sdk(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        if (path.endsWith("/support/PostMsg")) {
            JsonObject message = new JsonParser().parse(read(exchange.getRequestBody())).getAsJsonObject();
            if (!message.has("FEEDBACK") || message.get("FEEDBACK").getAsString().isEmpty()) {
                respond(exchange, 400, error("empty message"));
                return;
            }
            supportMessages.add(message);
            JsonObject reply = new JsonObject();
            reply.addProperty("status", "received");
            respond(exchange, 200, reply);
        } else if (path.endsWith("/auth/AppAuthentication")) {
            refusedAuthentications++;
            respond(exchange, 401, error("authentication refused"));
        } else {
            respond(exchange, 404, error("no such call"));
        }
    }

    private JsonArray newsFeed(int userId) {
        JsonArray result = new JsonArray();
        for (JsonElement element : store.getAsJsonArray("posts")) {
            JsonObject post = element.getAsJsonObject().deepCopy();
            boolean liked = false;
            for (JsonElement liker : post.remove("liked_by").getAsJsonArray()) {
                liked |= liker.getAsInt() == userId;
            }
            post.addProperty("liked", liked);
            post.addProperty("comments", comments(post.get("post_id").getAsInt()).size());
            result.add(post);
        }
        return result;
    }

    private void addComment(HttpExchange exchange, Map<String, String> params) throws IOException {
        int postId = toInt(params.get("post_id"));
        int userId = toInt(params.get("user_id"));
        String text = params.get("comment");
        if (find("posts", "post_id", postId) == null || find("users", "user_id", userId) == null
                || text == null || text.trim().isEmpty()) {
            respond(exchange, 400, error("comment refused"));
            return;
        }
        JsonObject comment = new JsonObject();
        comment.addProperty("comment_id", nextId("comments", "comment_id"));
        comment.addProperty("post_id", postId);
        comment.addProperty("user_id", userId);
        comment.addProperty("comment", text);
        comment.addProperty("commented_on", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
        store.getAsJsonArray("comments").add(comment);
        respond(exchange, 200, reply("comment_id", comment.get("comment_id").getAsInt()));
    }

    private void registerUser(HttpExchange exchange, Map<String, String> params) throws IOException {
        String fbId = params.get("fb_id");
        String email = params.get("email");
        if (fbId == null || fbId.isEmpty() || email == null || !email.contains("@")) {
            respond(exchange, 400, error("registration refused"));
            return;
        }
        JsonObject user = null;
        for (JsonElement element : store.getAsJsonArray("users")) {
            if (element.getAsJsonObject().get("fb_id").getAsString().equals(fbId)) {
                user = element.getAsJsonObject();
            }
        }
        if (user == null) {
            user = new JsonObject();
            user.addProperty("user_id", nextId("users", "user_id"));
            user.addProperty("fb_id", fbId);
            store.getAsJsonArray("users").add(user);
        }
        user.addProperty("email", email);
        user.addProperty("name", params.get("name"));
        respond(exchange, 200, reply("user_id", user.get("user_id").getAsInt()));
    }

    private void subscribe(HttpExchange exchange, Map<String, String> params) throws IOException {
        String promotionId = params.get("promotion_id");
        String telephone = params.get("telephone");
        boolean known = false;
        for (JsonElement element : store.getAsJsonArray("promotions")) {
            known |= element.getAsJsonObject().get("promotion_id").getAsString().equals(promotionId);
        }
        if (!known || telephone == null) {
            respond(exchange, 404, error("no such promotion"));
            return;
        }
        String state = "Subscribed";
        for (JsonObject subscriber : subscribers) {
            if (subscriber.get("promotion_id").getAsString().equals(promotionId)
                    && subscriber.get("telephone").getAsString().equals(telephone)) {
                state = "Already subscribed";
            }
        }
        JsonObject subscriber = new Gson().toJsonTree(params).getAsJsonObject();
        subscriber.addProperty("state", state);
        if (state.equals("Subscribed")) {
            subscribers.add(subscriber);
        }
        JsonArray states = new JsonArray();
        states.add(subscriber);
        JsonObject result = new JsonObject();
        result.add("subscribers", states);
        respond(exchange, 200, result);
    }

    private JsonObject find(String table, String key, int id) {
        for (JsonElement element : store.getAsJsonArray(table)) {
            if (element.getAsJsonObject().get(key).getAsInt() == id) {
                return element.getAsJsonObject();
            }
        }
        return null;
    }

    private int nextId(String table, String key) {
        int max = 0;
        for (JsonElement element : store.getAsJsonArray(table)) {
            max = Math.max(max, element.getAsJsonObject().get(key).getAsInt());
        }
        return max + 1;
    }

    private static JsonObject reply(String key, int value) {
        JsonObject item = new JsonObject();
        item.addProperty(key, value);
        JsonArray array = new JsonArray();
        array.add(item);
        JsonObject result = new JsonObject();
        result.add("reply", array);
        return result;
    }

    private static JsonObject error(String message) {
        JsonObject result = new JsonObject();
        result.addProperty("error", message);
        return result;
    }

    private static int toInt(String value) {
        try {
            return Integer.parseInt(value);
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    private static String read(InputStream in) {
        Scanner scanner = new Scanner(in, "UTF-8").useDelimiter("\\A");
        return scanner.hasNext() ? scanner.next() : "";
    }

    private static Map<String, String> form(String encoded) throws IOException {
        Map<String, String> params = new HashMap<>();
        if (encoded != null && !encoded.isEmpty()) {
            for (String pair : encoded.split("&")) {
                String[] parts = pair.split("=", 2);
                params.put(URLDecoder.decode(parts[0], "UTF-8"), parts.length > 1 ? URLDecoder.decode(parts[1], "UTF-8") : "");
            }
        }
        return params;
    }

    private static void respond(HttpExchange exchange, int status, JsonElement body) throws IOException {
        byte[] bytes = body.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().add("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
