// Stands in for the app's web server (every endpoint of app.network.ApiClient): a JDK-only HTTP
// server on loopback that keeps users, posts, tags, follows and likes in memory, stores uploaded media in
// <dataDir>/media (served back at /media/<file>) and serves the splash ad config from ad_config.properties
// (<dataDir>/ad_config.properties if present, else stubs/server/ad_config.properties).
// Start from the repo root: java stubs/server/ApiServer.java [dataDir]   (port 8077)
// Follower/following list items carry "id", "name", "photo", "isFollow" (read by app.feed.FollowAdapter).
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.time.LocalDateTime;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.StringJoiner;
import java.util.TreeMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import static java.nio.charset.StandardCharsets.ISO_8859_1;
import static java.nio.charset.StandardCharsets.UTF_8;

public class ApiServer {
    static final int PAGE_SIZE = 10;

    static class User {
        int id;
        String facebookId, appId, name, gender, mobile = "", photo = "", languges, deviceTokan, deviceType, locale;
    }

    static class Post {
        int id, userId, shares, downloads;
        String title, description, languge, image, thumbnail, filetype, createdAt;
        List<Integer> tagIds = new ArrayList<>();
        Set<Integer> likes = new HashSet<>();
    }

    record Part(String filename, byte[] data) {
    }

    final HttpServer http;
    final ExecutorService pool = Executors.newCachedThreadPool();
    final File mediaDir, configFile;
    // Ids are list index + 1; nothing is ever deleted.
    final List<User> users = new ArrayList<>();
    final List<Post> posts = new ArrayList<>();
    final List<String> tags = new ArrayList<>();
    // {follower, followee}, oldest first
    final List<int[]> follows = new ArrayList<>();

    ApiServer(int port, File dataDir) throws IOException {
        mediaDir = new File(dataDir, "media");
        mediaDir.mkdirs();
        File own = new File(dataDir, "ad_config.properties");
        configFile = own.isFile() ? own : new File("stubs/server/ad_config.properties");
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.createContext("/", this::handle);
        http.setExecutor(pool);
        http.start();
    }

    public static ApiServer start(int port, File dataDir) throws IOException {
        return new ApiServer(port, dataDir);
    }

    public void stop() {
        http.stop(0);
        pool.shutdownNow();
    }

    public static void main(String[] args) throws IOException {
        File dataDir = new File(args.length > 0 ? args[0] : System.getProperty("java.io.tmpdir") + "/apiserver");
        ApiServer server = start(8077, dataDir);
        System.out.println("ApiServer on " + server.http.getAddress() + ", media in " + server.mediaDir);
    }

    void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath().substring(1);
            if (path.startsWith("media/")) {
                serveFile(ex, path.substring(6));
                return;
            }
            byte[] body = ex.getRequestBody().readAllBytes();
            String type = ex.getRequestHeaders().getFirst("Content-Type");
            Map<String, String> p = new HashMap<>();
            Map<String, Part> files = new HashMap<>();
            form(ex.getRequestURI().getRawQuery(), p);
            if (type != null && type.startsWith("multipart/form-data")) {
                multipart(body, type.substring(type.indexOf("boundary=") + 9).split(";")[0].replace("\"", ""), p, files);
            } else {
                form(new String(body, UTF_8), p);
            }
            String host = ex.getRequestHeaders().getFirst("Host");
            if (host == null) {
                host = http.getAddress().getAddress().getHostAddress() + ":" + http.getAddress().getPort();
            }
            String[] seg = path.split("/");
            Map<String, Object> result;
            synchronized (this) {
                result = route(seg[0], seg.length > 1 ? toInt(seg[1]) : 0, p, files, host);
            }
            // The upload library reads no body, only the HTTP code; the Volley callers read status.
            int code = result == null ? 404 : seg[0].equals("uploadItem") && result.get("status").equals(0) ? 400 : 200;
            send(ex, code, json(result == null ? map("status", 0) : result));
        } catch (Exception e) {
            e.printStackTrace();
            send(ex, 500, json(map("status", 0)));
        }
    }

    Map<String, Object> route(String endpoint, int page, Map<String, String> p, Map<String, Part> files, String host) throws IOException {
        User user = user(p.get("user_id"));
        int viewer = toInt(p.containsKey("login_userid") ? p.get("login_userid") : p.get("user_id"));
        Set<String> langs = Arrays.stream(p.getOrDefault("languges", "").split(",")).map(s -> s.trim().toLowerCase())
                .filter(s -> !s.isEmpty()).collect(Collectors.toSet());
        Predicate<Post> inLangs = q -> langs.isEmpty() || langs.contains(q.languge.trim().toLowerCase());
        switch (endpoint) {
            case "register": {
                String fbId = p.getOrDefault("facebook_id", ""), appId = p.getOrDefault("app_id", "");
                if (fbId.isEmpty()) return map("status", 0);
                User u = users.stream().filter(x -> x.facebookId.equals(fbId) && x.appId.equals(appId)).findFirst().orElse(null);
                if (u == null) {
                    u = new User();
                    u.id = users.size() + 1;
                    u.facebookId = fbId;
                    u.appId = appId;
                    u.name = p.getOrDefault("name", "");
                    u.gender = p.getOrDefault("gender", "");
                    u.languges = p.getOrDefault("languages", "");
                    u.deviceTokan = p.getOrDefault("device_tokan", "");
                    u.deviceType = p.getOrDefault("device_type", "");
                    u.locale = p.getOrDefault("locale", "");
                    users.add(u);
                }
                return map("status", 1, "data", userMap(u));
            }
            case "userInfo": {
                if (user == null || page < 1) return map("status", 0);
                List<Post> own = select(q -> q.userId == user.id);
                Map<String, Object> data = userMap(user);
                data.put("followers", followers(user.id).size());
                data.put("following", following(user.id).size());
                data.put("posts", own.size());
                data.put("isFollow", isFollowing(viewer, user.id) ? 1 : 0);
                data.put("posts_list", postMaps(slice(own, page), viewer));
                return map("status", 1, "data", data);
            }
            case "editUserInfo": {
                if (user == null) return map("status", 0);
                user.name = p.getOrDefault("name", user.name);
                user.gender = p.getOrDefault("gender", user.gender);
                user.mobile = p.getOrDefault("mobile", user.mobile);
                user.languges = p.getOrDefault("languges", user.languges);
                user.photo = p.getOrDefault("photo", user.photo);
                return map("status", 1, "data", userMap(user));
            }
            case "items":
                return postPage(select(inLangs), page, viewer);
            case "search": {
                String query = p.getOrDefault("searchtittle", "").trim().toLowerCase();
                return postPage(select(inLangs.and(q -> q.title.replace(":and:", "&").replace(":plus:", "+")
                        .toLowerCase().contains(query))), page, viewer);
            }
            case "itemsByTag": {
                int tagId = toInt(p.get("imgcat_id"));
                return postPage(select(inLangs.and(q -> q.tagIds.contains(tagId))), page, viewer);
            }
            case "topTags": {
                List<Map<String, Object>> data = new ArrayList<>();
                for (int t = 1; t <= tags.size(); t++) {
                    int tagId = t;
                    List<Post> tagged = select(inLangs.and(q -> q.tagIds.contains(tagId)));
                    if (tagged.isEmpty()) continue;
                    data.add(map("cat_id", "" + t, "cat_name", tags.get(t - 1), "cat_image", tagged.get(0).thumbnail,
                            "categories", tags.get(t - 1), "images", postMaps(slice(tagged, 1), viewer), "count", tagged.size()));
                }
                data.sort((a, b) -> (Integer) b.get("count") - (Integer) a.get("count"));
                data.forEach(m -> m.remove("count"));
                return map("status", 1, "updomain", "", "data", data);
            }
            case "follow":
            case "unfollow": {
                User followee = user(p.get("followe_id"));
                if (user == null || followee == null) return map("status", 0);
                follows.removeIf(f -> f[0] == user.id && f[1] == followee.id);
                if (endpoint.equals("follow")) follows.add(new int[]{user.id, followee.id});
                return map("status", 1);
            }
            case "followers":
            case "following":
            case "partnerFollowers":
            case "partnerFollowing": {
                int subject = toInt(endpoint.startsWith("partner") ? p.get("partner_id") : p.get("user_id"));
                List<User> list = slice(endpoint.endsWith("ollowers") ? followers(subject) : following(subject), page);
                if (list.isEmpty()) return map("status", 0);
                return map("status", 1, "data", list.stream().map(u -> map("id", "" + u.id, "name", u.name, "photo", u.photo,
                        "isFollow", isFollowing(viewer, u.id) ? 1 : 0)).collect(Collectors.toList()));
            }
            case "addTag": {
                String name = p.getOrDefault("categoriesname", "").replace("#", "").trim();
                if (name.isEmpty()) return map("status", 0);
                int index = tags.stream().map(String::toLowerCase).collect(Collectors.toList()).indexOf(name.toLowerCase());
                if (index < 0) {
                    tags.add(name);
                    index = tags.size() - 1;
                }
                return map("status", 1, "tagid", index + 1);
            }
            case "uploadItem": {
                Part file = files.get("file"), thumb = files.get("thumbnail");
                if (user == null || file == null) return map("status", 0);
                Post q = new Post();
                q.id = posts.size() + 1;
                q.userId = user.id;
                q.title = p.getOrDefault("title", "");
                q.description = p.getOrDefault("description", "");
                q.languge = p.getOrDefault("languge", "");
                q.filetype = p.getOrDefault("filetype", "image");
                for (String t : p.getOrDefault("tagcatid", "").split(",")) {
                    int tagId = toInt(t.trim());
                    if (tagId >= 1 && tagId <= tags.size() && !q.tagIds.contains(tagId)) q.tagIds.add(tagId);
                }
                q.image = store(file, "p" + q.id, q.filetype.equals("video") ? ".mp4" : ".jpg", host);
                q.thumbnail = q.filetype.equals("video") && thumb != null ? store(thumb, "p" + q.id + "_thumb", ".jpg", host) : q.image;
                q.createdAt = LocalDateTime.now(ZoneOffset.UTC).format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss"));
                posts.add(q);
                return map("status", 1, "data", postMap(q, user.id));
            }
            case "likeItem":
            case "downloadItem": {
                int id = toInt(p.get("post_id"));
                if (id < 1 || id > posts.size() || endpoint.equals("likeItem") && user == null) return map("status", 0);
                Post q = posts.get(id - 1);
                if (endpoint.equals("downloadItem")) {
                    q.downloads++;
                    return map("status", 1, "downloads", q.downloads);
                }
                if (!q.likes.remove(user.id)) q.likes.add(user.id);
                return map("status", 1, "islike", q.likes.contains(user.id) ? 1 : 0, "likes", q.likes.size());
            }
            case "adConfig": {
                Properties config = new Properties();
                if (configFile.isFile()) {
                    try (InputStreamReader in = new InputStreamReader(new FileInputStream(configFile), UTF_8)) {
                        config.load(in);
                    }
                }
                Map<String, Object> result = map("status", 1);
                new TreeMap<>(config).forEach((k, v) -> result.put(k.toString(), v.toString().trim()));
                return result;
            }
            default:
                return null;
        }
    }

    /** Feed-style page: status 0 when the page is empty or out of range. */
    Map<String, Object> postPage(List<Post> list, int page, int viewer) {
        List<Post> items = slice(list, page);
        return items.isEmpty() ? map("status", 0) : map("status", 1, "data", postMaps(items, viewer));
    }

    /** Posts matching the filter, newest first. */
    List<Post> select(Predicate<Post> filter) {
        List<Post> list = new ArrayList<>();
        for (int i = posts.size() - 1; i >= 0; i--) {
            if (filter.test(posts.get(i))) list.add(posts.get(i));
        }
        return list;
    }

    static <T> List<T> slice(List<T> list, int page) {
        int from = (page - 1) * PAGE_SIZE;
        return page < 1 || from >= list.size() ? new ArrayList<>() : list.subList(from, Math.min(from + PAGE_SIZE, list.size()));
    }

    List<User> followers(int userId) {
        List<User> list = new ArrayList<>();
        for (int i = follows.size() - 1; i >= 0; i--) {
            if (follows.get(i)[1] == userId) list.add(users.get(follows.get(i)[0] - 1));
        }
        return list;
    }

    List<User> following(int userId) {
        List<User> list = new ArrayList<>();
        for (int i = follows.size() - 1; i >= 0; i--) {
            if (follows.get(i)[0] == userId) list.add(users.get(follows.get(i)[1] - 1));
        }
        return list;
    }

    boolean isFollowing(int follower, int followee) {
        return follows.stream().anyMatch(f -> f[0] == follower && f[1] == followee);
    }

    User user(String id) {
        int i = toInt(id);
        return i >= 1 && i <= users.size() ? users.get(i - 1) : null;
    }

    static Map<String, Object> userMap(User u) {
        return map("id", "" + u.id, "name", u.name, "gender", u.gender, "mobile", u.mobile, "photo", u.photo, "languges", u.languges);
    }

    List<Map<String, Object>> postMaps(List<Post> list, int viewer) {
        return list.stream().map(q -> postMap(q, viewer)).collect(Collectors.toList());
    }

    Map<String, Object> postMap(Post q, int viewer) {
        User author = users.get(q.userId - 1);
        return map("id", "" + q.id, "user_id", "" + q.userId, "name", author.name, "photo", author.photo,
                "title", q.title, "description", q.description, "image", q.image, "thumbnail", q.thumbnail,
                "filetype", q.filetype, "languge", q.languge, "shares", q.shares, "likes", q.likes.size(),
                "downloads", q.downloads, "created_at", q.createdAt, "islike", q.likes.contains(viewer) ? 1 : 0,
                "isFollow", isFollowing(viewer, q.userId) ? 1 : 0,
                "tagname", q.tagIds.stream().map(t -> tags.get(t - 1)).collect(Collectors.joining(",")),
                "categories_tag", q.tagIds.stream().map(String::valueOf).collect(Collectors.joining(",")));
    }

    /** Writes an uploaded part as <base><extension> and returns its URL. */
    String store(Part part, String base, String defaultExtension, String host) throws IOException {
        int dot = part.filename().lastIndexOf('.');
        String name = base + (dot >= 0 ? part.filename().substring(dot).toLowerCase() : defaultExtension);
        Files.write(new File(mediaDir, name).toPath(), part.data());
        return "http://" + host + "/media/" + name;
    }

    void serveFile(HttpExchange ex, String name) throws IOException {
        File file = new File(mediaDir, name);
        if (name.contains("/") || name.contains("..") || !file.isFile()) {
            send(ex, 404, json(map("status", 0)));
            return;
        }
        String ext = name.substring(name.lastIndexOf('.') + 1);
        ex.getResponseHeaders().set("Content-Type", ext.equals("mp4") ? "video/mp4" : ext.equals("png") ? "image/png"
                : ext.equals("jpg") || ext.equals("jpeg") ? "image/jpeg" : "application/octet-stream");
        ex.sendResponseHeaders(200, file.length());
        try (OutputStream out = ex.getResponseBody()) {
            Files.copy(file.toPath(), out);
        }
    }

    static void send(HttpExchange ex, int code, String body) throws IOException {
        byte[] bytes = body.getBytes(UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.getResponseHeaders().set("Cache-Control", "no-store");
        ex.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    static void form(String text, Map<String, String> params) {
        if (text == null || text.isEmpty()) return;
        for (String pair : text.split("&")) {
            int eq = pair.indexOf('=');
            params.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), UTF_8),
                    eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), UTF_8));
        }
    }

    static void multipart(byte[] body, String boundary, Map<String, String> params, Map<String, Part> files) {
        byte[] delimiter = ("--" + boundary).getBytes(ISO_8859_1), headEnd = "\r\n\r\n".getBytes(ISO_8859_1);
        int pos = indexOf(body, delimiter, 0);
        while (pos >= 0 && pos + delimiter.length + 2 <= body.length && body[pos + delimiter.length] != '-') {
            int start = pos + delimiter.length + 2, dataStart = indexOf(body, headEnd, start);
            int next = dataStart < 0 ? -1 : indexOf(body, delimiter, dataStart);
            if (next < 0) break;
            String head = new String(body, start, dataStart - start, UTF_8);
            byte[] data = Arrays.copyOfRange(body, dataStart + 4, next - 2);
            String name = attribute(head, "name"), filename = attribute(head, "filename");
            if (filename != null) files.put(name, new Part(filename, data));
            else params.put(name, new String(data, UTF_8));
            pos = next;
        }
    }

    static String attribute(String head, String key) {
        Matcher m = Pattern.compile("[; ]" + key + "=\"([^\"]*)\"").matcher(head);
        return m.find() ? m.group(1) : null;
    }

    static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = from; i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) continue outer;
            }
            return i;
        }
        return -1;
    }

    static int toInt(String s) {
        try {
            return Integer.parseInt(s.trim());
        } catch (Exception e) {
            return -1;
        }
    }

    static Map<String, Object> map(Object... keysAndValues) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) m.put((String) keysAndValues[i], keysAndValues[i + 1]);
        return m;
    }

    /** A minimal JSON writer for maps, collections, strings, numbers and booleans. */
    static String json(Object o) {
        if (o == null) return "null";
        if (o instanceof Number || o instanceof Boolean) return o.toString();
        if (o instanceof Map<?, ?> m) {
            StringJoiner j = new StringJoiner(",", "{", "}");
            m.forEach((k, v) -> j.add(json(k.toString()) + ":" + json(v)));
            return j.toString();
        }
        if (o instanceof Collection<?> c) {
            StringJoiner j = new StringJoiner(",", "[", "]");
            c.forEach(v -> j.add(json(v)));
            return j.toString();
        }
        StringBuilder sb = new StringBuilder("\"");
        for (char ch : o.toString().toCharArray()) {
            if (ch == '"' || ch == '\\') sb.append('\\').append(ch);
            else if (ch < 0x20) sb.append(String.format("\\u%04x", (int) ch));
            else sb.append(ch);
        }
        return sb.append('"').toString();
    }
}
