// Stand-in for the recipe service, the account service and the Facebook Graph API (test code): one HTTPS server on
// 127.0.0.1:443 for www.caldato.com, www.recipe-service.example and graph.facebook.com (see stubs/hosts), started in the
// tests' own JVM. Recipes come from stubs/server/recipes.json; users, tokens, bookmarks and posts live in memory.
package recipeservice;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

import javax.imageio.ImageIO;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class RecipeServer implements HttpHandler {
    private static final String RUNNING = "recipeservice.running";
    private static final long TOKEN_LIFE = 30L * 24 * 60 * 60 * 1000;
    private static RecipeServer sInstance;

    private final HttpServer mServer;
    private final Catalogue mCatalogue;
    private final Map<String, User> mUsers = new LinkedHashMap<String, User>(); // by id
    private final Map<String, Token> mTokens = new HashMap<String, Token>();
    private final Map<String, Social> mFacebook = new HashMap<String, Social>(); // by access token
    private final Map<String, Social> mGoogle = new HashMap<String, Social>();
    private int mNextId;

    /**
     * Starts the server, or returns the running one. Each Robolectric sandbox loads its own copy of this class, so the
     * running HttpServer is kept in a system property: a copy that finds another copy's server there stops it (it holds
     * port 443) and starts its own.
     */
    public static synchronized RecipeServer start() {
        Object running = System.getProperties().get(RUNNING);
        if (sInstance != null && running == sInstance.mServer) return sInstance;
        if (running instanceof HttpServer) ((HttpServer) running).stop(0);
        try {
            sInstance = new RecipeServer();
        } catch (Exception e) {
            throw new IllegalStateException("recipe service stand-in did not start", e);
        }
        System.getProperties().put(RUNNING, sInstance.mServer);
        return sInstance;
    }

    private RecipeServer() throws Exception {
        mCatalogue = new Catalogue(new String(Files.readAllBytes(Paths.get("stubs/server/recipes.json")), StandardCharsets.UTF_8));
        // explicit JDK providers: Robolectric may put Conscrypt first
        KeyStore keys = KeyStore.getInstance("PKCS12", "SUN");
        InputStream in = new FileInputStream("target/stub-tls/server.p12");
        try {
            keys.load(in, "changeit".toCharArray());
        } finally {
            in.close();
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance("SunX509", "SunJSSE");
        kmf.init(keys, "changeit".toCharArray());
        SSLContext tls = SSLContext.getInstance("TLS", "SunJSSE");
        tls.init(kmf.getKeyManagers(), null, null);
        HttpsServer server = HttpsServer.create(new InetSocketAddress(InetAddress.getByName("www.caldato.com"), 443), 50);
        server.setHttpsConfigurator(new HttpsConfigurator(tls));
        server.createContext("/", this);
        server.setExecutor(Executors.newCachedThreadPool(new ThreadFactory() {
            @Override
            public Thread newThread(Runnable r) {
                Thread t = new Thread(r, "recipe-service");
                t.setDaemon(true);
                return t;
            }
        }));
        mServer = server;
        // started from a daemon thread so that the dispatcher thread, which inherits it, never keeps the JVM alive
        Thread starter = new Thread(new Runnable() {
            @Override
            public void run() {
                mServer.start();
            }
        });
        starter.setDaemon(true);
        starter.start();
        starter.join();
    }

    // ---- test-facing API

    public synchronized void reset() {
        mUsers.clear();
        mTokens.clear();
        mFacebook.clear();
        mGoogle.clear();
    }

    public synchronized void addUser(String email, String password, String userName) {
        User u = newUser(email, password);
        u.userName = userName;
    }

    public synchronized void addFacebookUser(String token, String name, String email) {
        mFacebook.put(token, new Social("1000" + (++mNextId), name, email));
    }

    public synchronized void addGoogleUser(String token, String email) {
        mGoogle.put(token, new Social("1170" + (++mNextId), null, email));
    }

    public synchronized List<String> facebookFeed(String token) {
        Social s = mFacebook.get(token);
        return s == null ? new ArrayList<String>() : new ArrayList<String>(s.posts);
    }

    public synchronized Set<String> bookmarks(String email) {
        User u = byEmail(email);
        return u == null ? new LinkedHashSet<String>() : new LinkedHashSet<String>(u.bookmarks);
    }

    // ---- HTTP

    @Override
    public void handle(HttpExchange ex) throws IOException {
        Reply reply;
        try {
            Map<String, List<String>> p = params(ex);
            String host = String.valueOf(ex.getRequestHeaders().getFirst("Host"));
            synchronized (this) {
                reply = route(host, ex.getRequestURI().getPath(), p);
            }
        } catch (Fail f) {
            reply = f.reply;
        } catch (Exception e) {
            e.printStackTrace();
            reply = error(500, "ERR_SERVER", String.valueOf(e));
        }
        ex.getResponseHeaders().set("Content-Type", reply.type);
        ex.sendResponseHeaders(reply.status, reply.body.length);
        OutputStream out = ex.getResponseBody();
        out.write(reply.body);
        out.close();
    }

    private Reply route(String host, String path, Map<String, List<String>> p) throws IOException, JSONException {
        if (host.startsWith("graph.facebook.com")) return graph(path, p);
        if (path.equals("/search")) return search(p);
        if (path.equals("/auto-complete")) return json(200, new JSONArray(mCatalogue.autoComplete(one(p, "q", ""))));
        if (path.startsWith("/shared/")) return shared(path.substring(8), p);
        if (path.startsWith("/img/") && path.endsWith(".png")) return path.contains("/src-") ? png(path, 32, 32) : png(path, 320, 240);
        if (path.startsWith("/page/") || path.startsWith("/recipe/")) return page(path.substring(path.lastIndexOf('/') + 1));
        if (path.startsWith("/api/")) return api(path.substring(5), p);
        return error(404, "ERR_NOT_FOUND", "Nothing at " + path);
    }

    private Reply search(Map<String, List<String>> p) throws JSONException {
        User user = tokenUser(p);
        if ("feed".equals(one(p, "type", null))) {
            JSONArray items = new JSONArray();
            for (JSONObject r : mCatalogue.freshlyPicked()) {
                items.put(new JSONObject(r.toString()).put("bookmarked", bookmarked(r, user)));
            }
            return json(200, new JSONArray().put(obj("items", items)));
        }
        String q = one(p, "q", "").trim().toLowerCase(Locale.US);
        List<JSONObject> found;
        if (q.equals("my recipes")) {
            found = new ArrayList<JSONObject>();
            for (String uri : requireUser(p).bookmarks) {
                if (mCatalogue.byUri(uri) != null) found.add(0, mCatalogue.byUri(uri)); // newest first
            }
        } else if (q.equals("freshly picked")) {
            found = mCatalogue.freshlyPicked();
        } else {
            found = mCatalogue.search(q);
        }
        found = mCatalogue.filter(found, p);
        int from = Integer.parseInt(one(p, "from", "0"));
        int to = Integer.parseInt(one(p, "to", String.valueOf(from + 10)));
        return json(200, obj("count", found.size(), "hits", hits(found, from, to, user)));
    }

    private Reply shared(String rest, Map<String, List<String>> p) {
        String[] parts = rest.split("/");
        JSONObject selected = mCatalogue.byId(parts[parts.length - 3]);
        if (selected == null) return error(404, "ERR_UNKNOWN_RECIPE", "No such recipe");
        User user = tokenUser(p);
        List<JSONObject> related = mCatalogue.related(selected);
        int from = Integer.parseInt(parts[parts.length - 2]);
        int to = Integer.parseInt(parts[parts.length - 1]);
        // count includes the selected recipe, which the app stores before the hits of page 1
        return json(200, obj("count", related.size() + 1, "selected", hit(selected, user),
                "hits", hits(related, from, to, user)));
    }

    private static JSONArray hits(List<JSONObject> recipes, int from, int to, User user) {
        JSONArray hits = new JSONArray();
        for (int i = Math.max(0, from); i < Math.min(to, recipes.size()); i++) hits.put(hit(recipes.get(i), user));
        return hits;
    }

    private static JSONObject hit(JSONObject recipe, User user) {
        return obj("recipe", recipe, "bookmarked", bookmarked(recipe, user));
    }

    private static boolean bookmarked(JSONObject recipe, User user) {
        return user != null && user.bookmarks.contains(recipe.optString("uri"));
    }

    private Reply page(String id) {
        JSONObject r = mCatalogue.byId(id);
        if (r == null) return new Reply(404, "text/html; charset=utf-8", "<html><body>No such recipe</body></html>");
        StringBuilder html = new StringBuilder("<html><body><h1>" + r.optString("label") + "</h1><ul>");
        for (String line : Catalogue.strings(r, "ingredientLines")) html.append("<li>").append(line).append("</li>");
        return new Reply(200, "text/html; charset=utf-8", html.append("</ul></body></html>").toString());
    }

    private Reply graph(String path, Map<String, List<String>> p) throws IOException {
        // Any path ending in /picture gets a 200 reply with a generated PNG, with no access token
        // checked. The Graph API's picture edge replies by default with a redirect to the image
        // instead.
        if (path.endsWith("/picture")) return png(path, 200, 200);
        // The token is read only from the access_token query or form parameter. A token sent in an
        // Authorization: Bearer header, which the Graph API also accepts, is not seen here and
        // gets the 400 OAuthException reply below.
        Social s = mFacebook.get(one(p, "access_token", ""));
        if (s == null) {
            return json(400, obj("error", obj("message", "Invalid OAuth access token", "type", "OAuthException", "code", 190)));
        }
        // Only the exact path /me/feed adds a post, so a version-prefixed path such as
        // /vX.Y/me/feed falls through to the profile reply. Any request to /me/feed, GET included,
        // appends the message and replies with an id. The Graph API publishes only on POST and
        // answers a GET with the feed.
        if (path.equals("/me/feed")) {
            s.posts.add(one(p, "message", ""));
            return json(200, obj("id", s.id + "_" + s.posts.size()));
        }
        // Every other path, such as /me or another node's id, gets the token owner's fields, and a
        // fields parameter is ignored. The Graph API returns the node the path names and, unless
        // fields are asked for, only its id and name.
        String name = s.name == null ? "" : s.name;
        return json(200, obj("id", s.id, "name", name, "first_name", name.split(" ", 2)[0],
                "last_name", name.contains(" ") ? name.split(" ", 2)[1] : "", "email", s.email));
    }

    // ---- account service (/api/...)

    private Reply api(String path, Map<String, List<String>> p) throws IOException {
        JSONObject ok = obj("message", "ok");
        if (path.startsWith("entry-validator/")) {
            String entry = one(p, "entry", "");
            User self = tokenUser(p);
            String problem = path.endsWith("/email") ? emailProblem(entry, self)
                    : path.endsWith("/password") ? passwordProblem(entry) : userNameProblem(entry, self);
            return problem == null ? json(200, ok) : invalid(problem);
        }
        if (path.equals("account/sign-in/credentials")) {
            User u = byEmail(one(p, "email", ""));
            if (u == null || !u.password.equals(one(p, "password", ""))) {
                return error(403, "ERR_UNAUTHORIZED", "Wrong e-mail or password");
            }
            return signIn(u);
        }
        if (path.startsWith("account/sign-in/")) {
            Social s = social(path.endsWith("/facebook"), p);
            for (User u : mUsers.values()) if (s.id.equals(u.facebookId) || s.id.equals(u.googleId)) return signIn(u);
            return error(401, "ERR_NO_ACCOUNT", "No account is linked to this " + (path.endsWith("/facebook") ? "Facebook" : "Google") + " account");
        }
        if (path.startsWith("account/sign-up/")) return signUp(path.substring(16), p);
        if (path.equals("account/reset-password")) {
            return byEmail(one(p, "email", "")) == null ? error(404, "ERR_UNKNOWN_EMAIL", "No account uses this e-mail") : json(200, ok);
        }
        User u = requireUser(p);
        if (path.equals("account/get")) return json(200, u.json());
        if (path.equals("account/update")) {
            if (Integer.parseInt(one(p, "version", "-1")) != u.version) {
                return error(409, "ERR_VERSION_CONFLICT", "The profile was changed meanwhile");
            }
            String userName = one(p, "userName", null);
            if (userName != null && userNameProblem(userName, u) != null) return invalid(userNameProblem(userName, u));
            if (userName != null) u.userName = userName;
            u.firstName = one(p, "firstName", u.firstName);
            u.lastName = one(p, "lastName", u.lastName);
            u.gender = one(p, "gender", u.gender);
            u.dateOfBirth = one(p, "dateOfBirth", u.dateOfBirth);
            if (p.containsKey("weightKg")) u.weightKg = Integer.valueOf(one(p, "weightKg", null));
            if (p.containsKey("heightCm")) u.heightCm = Integer.valueOf(one(p, "heightCm", null));
            u.version++;
            return json(200, u.json());
        }
        if (path.equals("account/change-email")) {
            String email = one(p, "email", "");
            if (emailProblem(email, u) != null) return invalid(emailProblem(email, u));
            // the account keeps its e-mail until the link sent to the new one is followed (outside the app)
            return json(200, ok);
        }
        if (path.equals("account/change-password")) {
            if (!u.password.equals(one(p, "oldPassword", ""))) return error(403, "ERR_WRONG_PASSWORD", "The current password is wrong");
            if (passwordProblem(one(p, "newPassword", "")) != null) return invalid("pass-short-err");
            u.password = one(p, "newPassword", "");
            return json(200, ok);
        }
        if (path.equals("account/deactivate")) {
            u.activated = false;
            for (Iterator<Token> it = mTokens.values().iterator(); it.hasNext(); ) if (it.next().user == u) it.remove();
            return json(200, ok);
        }
        if (path.equals("account/resend-confirmation")) return json(200, ok);
        if (path.equals("my-recipes/add")) {
            u.bookmarks.add(one(p, "uri", ""));
            return json(200, ok);
        }
        if (path.equals("my-recipes/remove")) {
            u.bookmarks.remove(one(p, "uri", ""));
            return json(200, ok);
        }
        if (path.equals("img")) {
            if (!mUsers.containsKey(one(p, "id", ""))) return error(404, "ERR_UNKNOWN_USER", "No such user");
            int size = "big".equalsIgnoreCase(one(p, "type", "")) ? 200 : 64;
            return png("profile-" + one(p, "id", ""), size, size);
        }
        return error(404, "ERR_NOT_FOUND", "Nothing at /api/" + path);
    }

    private Reply signUp(String way, Map<String, List<String>> p) {
        String email = one(p, "email", null);
        Social s = null;
        if (!way.equals("credentials")) {
            s = social(way.equals("facebook"), p);
            for (User u : mUsers.values()) {
                if (s.id.equals(u.facebookId) || s.id.equals(u.googleId)) return error(400, "ERR_ACCOUNT_EXISTS", "This account is already signed up");
            }
            if (email == null || email.isEmpty()) email = s.email;
            if (email == null) return error(400, "ERR_MISSING_EMAIL", "An e-mail address is needed");
        }
        String password = one(p, "password", "");
        if (emailProblem(email, null) != null) return invalid(emailProblem(email, null));
        if (passwordProblem(password) != null) return invalid("pass-short-err");
        User u = newUser(email, password);
        u.subscribe = Boolean.parseBoolean(one(p, "subscribe", "false"));
        String name = email.substring(0, email.indexOf('@')).replaceAll("[^A-Za-z0-9._-]", "");
        u.userName = name;
        for (int i = 2; userNameProblem(u.userName, u) != null; i++) u.userName = name + i;
        if (way.equals("facebook")) u.facebookId = s.id;
        if (way.equals("google")) u.googleId = s.id;
        if (s != null && s.name != null) {
            u.firstName = s.name.split(" ", 2)[0];
            u.lastName = s.name.contains(" ") ? s.name.split(" ", 2)[1] : null;
        }
        u.confirmedEmail = s != null && email.equalsIgnoreCase(s.email);
        return json(200, u.json());
    }

    private Reply signIn(User u) {
        boolean reactivated = !u.activated;
        u.activated = true;
        String token = UUID.randomUUID().toString();
        long expires = System.currentTimeMillis() + TOKEN_LIFE;
        mTokens.put(token, new Token(u, expires));
        return json(200, obj("token", token, "expirationDate", expires, "reactivated", reactivated));
    }

    private Social social(boolean facebook, Map<String, List<String>> p) {
        Social s = (facebook ? mFacebook : mGoogle).get(one(p, "accessToken", ""));
        if (s == null) throw new Fail(error(400, "ERR_INVALID_SOCIAL_TOKEN", (facebook ? "Facebook" : "Google") + " did not accept the access token"));
        return s;
    }

    private User newUser(String email, String password) {
        User u = new User();
        u.id = "u" + (++mNextId);
        u.email = email;
        u.password = password;
        mUsers.put(u.id, u);
        return u;
    }

    private User byEmail(String email) {
        for (User u : mUsers.values()) if (u.email.equalsIgnoreCase(email)) return u;
        return null;
    }

    private User tokenUser(Map<String, List<String>> p) {
        Token t = mTokens.get(one(p, "token", ""));
        return t == null || t.expires < System.currentTimeMillis() ? null : t.user;
    }

    private User requireUser(Map<String, List<String>> p) {
        User u = tokenUser(p);
        if (u == null) throw new Fail(error(401, "ERR_INVALID_TOKEN", "Please sign in again"));
        return u;
    }

    private String emailProblem(String email, User self) {
        if (email == null || !email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) return "email-syntax-err";
        User other = byEmail(email);
        return other != null && other != self ? "email-taken-err" : null;
    }

    private static String passwordProblem(String password) {
        return password.length() < 6 ? "pass-short-err" : null;
    }

    private String userNameProblem(String userName, User self) {
        if (!userName.matches("[A-Za-z0-9._-]{2,30}")) return "username-syntax-err";
        for (User u : mUsers.values()) if (u != self && userName.equalsIgnoreCase(u.userName)) return "username-taken-err";
        return null;
    }

    // ---- replies

    private static Reply json(int status, Object body) {
        return new Reply(status, "application/json; charset=utf-8", body.toString());
    }

    /** An object from key, value pairs (a null value leaves the key out). */
    private static JSONObject obj(Object... keysAndValues) {
        JSONObject o = new JSONObject();
        try {
            for (int i = 0; i < keysAndValues.length; i += 2) o.put((String) keysAndValues[i], keysAndValues[i + 1]);
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
        return o;
    }

    private static Reply error(int status, String code, String message) {
        return json(status, obj("errorCode", code, "message", message, "httpStatus", status));
    }

    private static Reply invalid(String messageCode) {
        return json(400, obj("message", messageCode, "httpStatus", 400));
    }

    /** A small picture in one colour chosen by the name, its left and right edges black (a crop cuts them off). */
    private static Reply png(String name, int width, int height) throws IOException {
        int[] pixels = new int[width * height];
        Arrays.fill(pixels, Color.HSBtoRGB((name.hashCode() & 0xff) / 255f, 0.55f, 0.85f));
        for (int y = 0; y < height; y++) pixels[y * width] = pixels[y * width + width - 1] = 0;
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        image.setRGB(0, 0, width, height, pixels, 0, width);
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        ImageIO.write(image, "png", bytes);
        return new Reply(200, "image/png", bytes.toByteArray());
    }

    // ---- request parameters: URL query and x-www-form-urlencoded body

    private static Map<String, List<String>> params(HttpExchange ex) throws IOException {
        Map<String, List<String>> p = new HashMap<String, List<String>>();
        addForm(p, ex.getRequestURI().getRawQuery());
        byte[] body = ex.getRequestBody().readAllBytes();
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        if (type != null && type.startsWith("application/x-www-form-urlencoded")) addForm(p, new String(body, StandardCharsets.UTF_8));
        return p;
    }

    private static void addForm(Map<String, List<String>> p, String form) {
        if (form == null) return;
        for (String pair : form.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
            if (!p.containsKey(key)) p.put(key, new ArrayList<String>());
            p.get(key).add(eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
    }

    private static String one(Map<String, List<String>> p, String key, String fallback) {
        return p.containsKey(key) ? p.get(key).get(0) : fallback;
    }

    // ---- state

    private static final class User {
        String id, email, password, userName, firstName, lastName, gender, dateOfBirth, facebookId, googleId;
        Integer weightKg, heightCm;
        int version = 1;
        boolean activated = true, confirmedEmail, subscribe;
        final Set<String> bookmarks = new LinkedHashSet<String>();

        JSONObject json() {
            return obj("id", id, "activated", activated, "confirmedEmail", confirmedEmail, "email", email,
                    "facebookId", facebookId, "googleId", googleId, "firstName", firstName, "lastName", lastName,
                    "userName", userName, "version", version, "gender", gender, "dateOfBirth", dateOfBirth,
                    "weightKg", weightKg, "heightCm", heightCm);
        }
    }

    private static final class Token {
        final User user;
        final long expires;

        Token(User user, long expires) {
            this.user = user;
            this.expires = expires;
        }
    }

    private static final class Social {
        final String id, name, email;
        final List<String> posts = new ArrayList<String>();

        Social(String id, String name, String email) {
            this.id = id;
            this.name = name;
            this.email = email;
        }
    }

    private static final class Reply {
        final int status;
        final String type;
        final byte[] body;

        Reply(int status, String type, String body) {
            this(status, type, body.getBytes(StandardCharsets.UTF_8));
        }

        Reply(int status, String type, byte[] body) {
            this.status = status;
            this.type = type;
            this.body = body;
        }
    }

    private static final class Fail extends RuntimeException {
        final Reply reply;

        Fail(Reply reply) {
            this.reply = reply;
        }
    }
}
