/*
 * Replacement for the SDK's server (app.sdkhost.example), which cannot be had: a small working
 * server with the endpoints of VlcRestClient.VlcAPIService, its clients, session cookies, the
 * resources, sites, subscriptions, audio groups and playlists of a catalog file, and the files of
 * the catalog's content folder for every other path. See the README.
 */
package stubs.server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import fi.iki.elonen.NanoHTTPD;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Serves on 127.0.0.1:80, and with TLS on 443, the catalog file it is given (see stubs/server/sample/catalog.json) and
 * the "content" folder beside it. Prints one line per request and keeps what clients sent for
 * readers in the same JVM.
 */
public class SdkServer extends NanoHTTPD {
    public static final int PORT = 80;

    private static final String SESSION_COOKIE = "session";

    private final Gson gson = new GsonBuilder().disableHtmlEscaping().create();
    private final JsonObject catalog;
    private final File contentDir;

    private final Map<String, Client> clients = new LinkedHashMap<String, Client>();
    private final Map<String, String> sessionClients = new HashMap<String, String>();
    private final List<JsonObject> registrations = new ArrayList<JsonObject>();
    private final List<JsonObject> logins = new ArrayList<JsonObject>();
    private final List<JsonObject> events = new ArrayList<JsonObject>();
    private final List<JsonObject> pageLoads = new ArrayList<JsonObject>();
    private int updateCount;

    private static class Client {
        final List<String> sites = new ArrayList<String>();
        String audioSite;
    }

    public SdkServer(File catalogFile) throws IOException {
        super("127.0.0.1", PORT);
        catalog = JsonParser.parseString(
                new String(Files.readAllBytes(catalogFile.toPath()), StandardCharsets.UTF_8)).getAsJsonObject();
        contentDir = new File(catalogFile.getParentFile(), "content");
    }

    /** Serves HTTP on PORT, and HTTPS on TlsRelay.PORT through the relay. */
    @Override
    public void start() throws IOException {
        super.start();
        new TlsRelay(PORT).start();
    }

    @Override
    public Response serve(IHTTPSession session) {
        Response response;
        try {
            response = route(session);
        } catch (Exception e) {
            e.printStackTrace();
            response = new Response(Response.Status.INTERNAL_ERROR, MIME_PLAINTEXT, String.valueOf(e));
        }
        System.out.println("[server] " + session.getMethod() + " " + session.getUri() + " -> "
                + response.getStatus().getRequestStatus());
        return response;
    }

    private Response route(IHTTPSession session) throws IOException {
        String uri = session.getUri();
        if (!uri.startsWith("/api/")) {
            return file(uri);
        }
        JsonObject body = readBody(session);
        synchronized (this) {
            String api = uri.substring("/api/".length());
            if (api.equals("v_register")) {
                return register(body);
            }
            if (api.equals("v_login")) {
                return login(body);
            }
            String clientId = sessionClients.get(sessionOf(session));
            Client client = (clientId == null) ? null : clients.get(clientId);
            if (client == null) {
                return json(error("client not authenticated"));
            }
            body.addProperty("client_id", clientId);
            if (api.equals("v_init")) {
                return json(initAnswer(client));
            } else if (api.equals("v_event")) {
                events.add(body);
                return json(new JsonObject());
            } else if (api.equals("v_page_load")) {
                pageLoads.add(body);
                JsonObject answer = new JsonObject();
                answer.addProperty("status", "ok");
                return json(answer);
            } else if (api.equals("v_adminsites")) {
                client.sites.clear();
                for (JsonElement site : body.getAsJsonArray("sites")) {
                    client.sites.add(site.getAsString());
                }
                JsonObject answer = new JsonObject();
                answer.add("sites", sitesFor(client));
                return json(answer);
            } else if (api.equals("v_update_client_audio_group_by_site")) {
                client.audioSite = body.get("site_id").getAsString();
                return json(new JsonObject());
            } else if (api.equals("v_getplaylist")) {
                JsonObject answer = new JsonObject();
                JsonElement playlists = catalog.getAsJsonObject("playlists").get(client.audioSite);
                answer.add("playlists", playlists != null ? playlists : new JsonArray());
                return json(answer);
            }
            return new Response(Response.Status.NOT_FOUND, MIME_PLAINTEXT, "No such call");
        }
    }

    private Response register(JsonObject request) {
        registrations.add(request);
        String clientId = UUID.randomUUID().toString();
        Client client = new Client();
        JsonArray sites = catalog.getAsJsonArray("sites");
        // A new client is subscribed to the first site, which is also its audio group.
        String firstSite = sites.get(0).getAsJsonObject().get("site_id").getAsString();
        client.sites.add(firstSite);
        client.audioSite = firstSite;
        clients.put(clientId, client);

        JsonObject login = request.getAsJsonObject("login");
        if (login != null) {
            login.addProperty("client_id", clientId);
            logins.add(login);
        }
        JsonObject answer = new JsonObject();
        answer.addProperty("client_id", clientId);
        answer.add("login", loginAnswer(client, true));
        return withSession(json(answer), clientId);
    }

    private Response login(JsonObject request) {
        logins.add(request);
        String clientId = request.has("client_id") ? request.get("client_id").getAsString() : null;
        Client client = (clientId == null) ? null : clients.get(clientId);
        if (client == null) {
            return json(error("no such client"));
        }
        return withSession(json(loginAnswer(client, request.has("init"))), clientId);
    }

    private JsonObject loginAnswer(Client client, boolean withInit) {
        JsonObject answer = new JsonObject();
        answer.add("version_supported", catalog.get("version_supported"));
        answer.add("bypass_mode", catalog.get("bypass_mode"));
        answer.add("sites", sitesFor(client));
        answer.add("js_res_file", catalog.get("js_res_file"));
        JsonObject config = catalog.getAsJsonObject("config").deepCopy();
        // The client reads its settings as a JSON text.
        config.addProperty("settings", gson.toJson(config.get("settings")));
        answer.add("config", config);
        if (withInit) {
            answer.add("init", initAnswer(client));
        }
        return answer;
    }

    private JsonObject initAnswer(Client client) {
        JsonArray resources = new JsonArray();
        for (JsonElement resource : catalog.getAsJsonArray("resources")) {
            if (client.sites.contains(resource.getAsJsonObject().get("site_id").getAsString())) {
                resources.add(resource);
            }
        }
        JsonObject answer = new JsonObject();
        answer.addProperty("update_id", "update-" + (++updateCount));
        answer.add("resources", resources);
        return answer;
    }

    private JsonArray sitesFor(Client client) {
        JsonArray sites = new JsonArray();
        for (JsonElement element : catalog.getAsJsonArray("sites")) {
            JsonObject site = element.getAsJsonObject().deepCopy();
            // The client reads site_specific as the site's JSON object in a quoted JSON text.
            site.addProperty("site_specific", gson.toJson(gson.toJson(site.get("site_specific"))));
            site.addProperty("subscribed", client.sites.contains(site.get("site_id").getAsString()) ? 1 : 0);
            sites.add(site);
        }
        return sites;
    }

    private Response file(String uri) throws IOException {
        File file = new File(contentDir, uri);
        if (!file.isFile()) {
            return new Response(Response.Status.NOT_FOUND, MIME_PLAINTEXT, "Not found: " + uri);
        }
        return new Response(Response.Status.OK, mimeOf(file.getName()), new FileInputStream(file));
    }

    static String mimeOf(String name) {
        String ext = name.substring(name.lastIndexOf('.') + 1).toLowerCase();
        if (ext.equals("png")) return "image/png";
        if (ext.equals("jpg") || ext.equals("jpeg")) return "image/jpeg";
        if (ext.equals("mp4")) return "video/mp4";
        if (ext.equals("mp3")) return "audio/mp3";
        if (ext.equals("m3u8")) return "application/vnd.apple.mpegurl";
        if (ext.equals("ts")) return "video/mp2t";
        if (ext.equals("js")) return "application/javascript";
        return "application/octet-stream";
    }

    private Response withSession(Response response, String clientId) {
        String session = UUID.randomUUID().toString();
        sessionClients.put(session, clientId);
        response.addHeader("Set-Cookie", SESSION_COOKIE + "=" + session + "; Path=/");
        return response;
    }

    /** The session named in the Cookie header, which may carry cookie attributes too. */
    private static String sessionOf(IHTTPSession session) {
        String cookies = session.getHeaders().get("cookie");
        if (cookies == null) {
            return null;
        }
        for (String cookie : cookies.split(";")) {
            String[] pair = cookie.trim().split("=", 2);
            if (pair.length == 2 && pair[0].equals(SESSION_COOKIE)) {
                return pair[1];
            }
        }
        return null;
    }

    private static JsonObject readBody(IHTTPSession session) throws IOException {
        // NanoHTTPD keeps the headers of earlier requests on the same connection: only a POST has a body
        String length = session.getHeaders().get("content-length");
        int size = (length == null || session.getMethod() != Method.POST) ? 0 : Integer.parseInt(length.trim());
        byte[] body = new byte[size];
        InputStream in = session.getInputStream();
        for (int read = 0; read < size; ) {
            int n = in.read(body, read, size - read);
            if (n < 0) {
                break;
            }
            read += n;
        }
        JsonElement parsed = (size == 0) ? null : JsonParser.parseString(new String(body, StandardCharsets.UTF_8));
        return (parsed != null && parsed.isJsonObject()) ? parsed.getAsJsonObject() : new JsonObject();
    }

    private Response json(JsonObject answer) {
        return new Response(Response.Status.OK, "application/json", gson.toJson(answer));
    }

    private static JsonObject error(String message) {
        JsonObject answer = new JsonObject();
        answer.addProperty("error", message);
        return answer;
    }

    /** The catalog that the server answers from; a test may change it before the SDK starts. */
    public synchronized JsonObject catalog() {
        return catalog;
    }

    /* What the clients sent, for readers in the same JVM. */

    public synchronized List<JsonObject> registrations() {
        return new ArrayList<JsonObject>(registrations);
    }

    public synchronized List<JsonObject> logins() {
        return new ArrayList<JsonObject>(logins);
    }

    public synchronized List<JsonObject> events() {
        return new ArrayList<JsonObject>(events);
    }

    public synchronized List<JsonObject> pageLoads() {
        return new ArrayList<JsonObject>(pageLoads);
    }

    public synchronized List<String> subscriptions(String clientId) {
        return new ArrayList<String>(clients.get(clientId).sites);
    }

    public synchronized String audioGroup(String clientId) {
        return clients.get(clientId).audioSite;
    }

    /** Ends every session: the clients must log in again. */
    public synchronized void expireSessions() {
        sessionClients.clear();
    }

    /** Drops a client and its sessions, as a server that no longer knows it. */
    public synchronized void forgetClient(String clientId) {
        clients.remove(clientId);
        sessionClients.values().removeIf(clientId::equals);
    }
}
