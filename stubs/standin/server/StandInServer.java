// Stand-in for the fleet server the driver app talks to (the real one can't be had here): a plain
// local server on 127.0.0.1 serving REST and socket.io (netty-socketio) on one port, as the app uses
// one host for both.
// It keeps its own state (fleets, drivers, bookings, issued tokens) and answers from that state
// and the request: remote config, fleet info, the OAuth token grant and the socket `login` event;
// the driver's profile and avatar (`editProfile`, `logout`), vehicles (`getCars`, `setVehicle`) and
// the fleet's about page (/api/v3/about/get_content).
package standin.server;

import com.corundumstudio.socketio.AckRequest;
import com.corundumstudio.socketio.Configuration;
import com.corundumstudio.socketio.SocketIOChannelInitializer;
import com.corundumstudio.socketio.SocketIOClient;
import com.corundumstudio.socketio.SocketIOServer;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import io.netty.buffer.Unpooled;
import io.netty.channel.ChannelFuture;
import io.netty.channel.ChannelFutureListener;
import io.netty.channel.ChannelHandler;
import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.ChannelInboundHandlerAdapter;
import io.netty.channel.ChannelPipeline;
import io.netty.handler.codec.http.DefaultFullHttpResponse;
import io.netty.handler.codec.http.FullHttpRequest;
import io.netty.handler.codec.http.FullHttpResponse;
import io.netty.handler.codec.http.HttpHeaderNames;
import io.netty.handler.codec.http.HttpResponseStatus;
import io.netty.handler.codec.http.HttpUtil;
import io.netty.handler.codec.http.HttpVersion;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public final class StandInServer {

    /** Path prefix of socket.io requests (netty-socketio's default context); all else is REST. */
    private static final String SOCKET_PATH = "/socket.io";

    /** Seconds an access token stays valid. */
    public static final int TOKEN_LIFETIME = 3600;

    public static final class Fleet {
        public final String fleetId;
        public String name;
        public String currencyISO = "USD";
        /** The driver app's about page settings (AboutInfo.DriverInfo fields), or null for the app's own. */
        public Map<String, Object> aboutDriver;
        Fleet(String fleetId, String name) { this.fleetId = fleetId; this.name = name; }
    }

    public static final class Driver {
        public final String userId = UUID.randomUUID().toString();
        public final String fleetId;
        public final String userName;
        public String password;
        public String firstName = "";
        public String lastName = "";
        public String email = "";
        public String phoneCountry = "";
        public String phoneNumber = "";
        /** Device token recorded by the last password grant; a device_token grant must match it. */
        public String deviceToken;
        public final List<Map<String, Object>> bookings = new ArrayList<>();
        /** The avatar's URL and the image last sent with editProfile (null until then). */
        public String avatar;
        public byte[] avatarImage;
        /** The vehicles the driver may work with (LicensePlate fields) and the one chosen, or null. */
        public final List<Map<String, Object>> vehicles = new ArrayList<>();
        public String vehicleId;
        Driver(String fleetId, String userName, String password) {
            this.fleetId = fleetId; this.userName = userName; this.password = password;
        }
    }

    private static final class Token {
        final Driver driver;
        final long expiresAt;
        Token(Driver driver, long expiresAt) { this.driver = driver; this.expiresAt = expiresAt; }
    }

    private final Gson gson = new Gson();
    private final SecureRandom random = new SecureRandom();
    private final Set<String> appIds = new LinkedHashSet<>();
    private final Map<String, Fleet> fleets = new LinkedHashMap<>();
    private final List<Driver> drivers = new ArrayList<>();
    private final Map<String, Token> tokens = new HashMap<>();
    /** socket session id -> driver logged in on it */
    private final Map<UUID, Driver> sessions = new ConcurrentHashMap<>();

    private SocketIOServer io;
    private int port;

    private StandInServer() {
        appIds.add("wezfleet_d");
    }

    public static StandInServer start() { return start(0); }

    /** Starts the server on 127.0.0.1; a port of 0 picks a free one. */
    public static StandInServer start(int port) {
        StandInServer s = new StandInServer();
        try {
            s.startServer(port);
        } catch (RuntimeException e) {
            s.stop();
            throw new IllegalStateException("stand-in server did not start", e);
        }
        return s;
    }

    /** The one URL for both REST (`${url}/api/...`) and socket.io (`IO.socket(url)`). */
    public String httpUrl() { return "http://127.0.0.1:" + port; }

    public void stop() {
        if (io != null) io.stop();
    }

    // ---- state ----

    public synchronized StandInServer addApp(String appId) { appIds.add(appId); return this; }

    public synchronized Fleet addFleet(String fleetId, String name) {
        Fleet f = new Fleet(fleetId, name);
        fleets.put(fleetId, f);
        return f;
    }

    public synchronized Driver addDriver(String fleetId, String userName, String password) {
        if (!fleets.containsKey(fleetId)) throw new IllegalArgumentException("no fleet " + fleetId);
        Driver d = new Driver(fleetId, userName, password);
        drivers.add(d);
        return d;
    }

    /** Adds a vehicle the driver may work with. */
    public synchronized Map<String, Object> addVehicle(String userName, String vehicleId, String plateNumber, String type) {
        Driver d = null;
        for (Driver x : drivers) if (x.userName.equals(userName)) d = x;
        if (d == null) throw new IllegalArgumentException("no driver " + userName);
        Map<String, Object> v = new LinkedHashMap<>();
        v.put("vehicleId", vehicleId);
        v.put("plateNumber", plateNumber);
        v.put("type", type);
        d.vehicles.add(v);
        return v;
    }

    /** Adds a booking for the driver; status is the server's word ("booked", "engaged", ...). */
    public synchronized Map<String, Object> addBooking(String userName, String bookId, String status) {
        Driver d = null;
        for (Driver x : drivers) if (x.userName.equals(userName)) d = x;
        if (d == null) throw new IllegalArgumentException("no driver " + userName);
        Map<String, Object> b = new LinkedHashMap<>();
        b.put("bookId", bookId);
        b.put("status", status);
        b.put("fleetId", d.fleetId);
        d.bookings.add(b);
        return b;
    }

    /** The driver logged in on a socket session, or null. */
    public Driver sessionDriver(UUID sessionId) { return sessions.get(sessionId); }

    // ---- REST ----

    private static final class Answer {
        final int status;
        final Object body;
        Answer(int status, Object body) { this.status = status; this.body = body; }
    }

    /**
     * Sits in netty-socketio's pipeline right after the HTTP decoding: answers every request whose
     * path is not under /socket.io and passes the others on to socket.io.
     */
    @ChannelHandler.Sharable
    private final class RestHandler extends ChannelInboundHandlerAdapter {
        @Override
        public void channelRead(ChannelHandlerContext ctx, Object msg) {
            if (!(msg instanceof FullHttpRequest)) { ctx.fireChannelRead(msg); return; }
            FullHttpRequest req = (FullHttpRequest) msg;
            String uri = req.uri();
            int q = uri.indexOf('?');
            String path = q < 0 ? uri : uri.substring(0, q);
            if (path.equals(SOCKET_PATH) || path.startsWith(SOCKET_PATH + "/")) { ctx.fireChannelRead(msg); return; }
            boolean keepAlive = HttpUtil.isKeepAlive(req);
            Answer a;
            try {
                a = handleHttp(path, q < 0 ? null : uri.substring(q + 1),
                        req.headers().get(HttpHeaderNames.CONTENT_TYPE), req.content().toString(StandardCharsets.UTF_8));
            } catch (RuntimeException e) {
                a = new Answer(500, error("server_error", String.valueOf(e)));
            } finally {
                req.release();
            }
            boolean image = a.body instanceof byte[];
            byte[] bytes = image ? (byte[]) a.body : gson.toJson(a.body).getBytes(StandardCharsets.UTF_8);
            FullHttpResponse res = new DefaultFullHttpResponse(HttpVersion.HTTP_1_1,
                    HttpResponseStatus.valueOf(a.status), Unpooled.wrappedBuffer(bytes));
            res.headers().set(HttpHeaderNames.CONTENT_TYPE, image ? "image/jpeg" : "application/json; charset=utf-8");
            res.headers().setInt(HttpHeaderNames.CONTENT_LENGTH, bytes.length);
            HttpUtil.setKeepAlive(res, keepAlive);
            ChannelFuture f = ctx.writeAndFlush(res);
            if (!keepAlive) f.addListener(ChannelFutureListener.CLOSE);
        }
    }

    private Answer handleHttp(String path, String rawQuery, String contentType, String body) {
        try {
            Map<String, Object> params = readParams(rawQuery, contentType, body);
            if (path.startsWith("/static/") && path.endsWith(".json")) {
                return remoteConfig(path.substring("/static/".length(), path.length() - ".json".length()));
            } else if (path.equals("/api/fleet/info") || path.equals("/api/fleet/get-by-id")) {
                return new Answer(200, fleetInfo(params));
            } else if (path.equals("/oauth/app/token")) {
                return tokenGrant(params);
            } else if (path.equals("/api/v3/about/get_content")) {
                return new Answer(200, aboutContent(params));
            } else if (path.startsWith("/avatar/")) {
                byte[] avatar = avatarImage(httpUrl() + path);
                if (avatar != null) return new Answer(200, avatar);
            }
            return new Answer(404, error("not_found", "no such path: " + path));
        } catch (JsonSyntaxException e) {
            return new Answer(400, error("invalid_request", "malformed JSON body"));
        }
    }

    private Answer remoteConfig(String appId) {
        synchronized (this) {
            if (!appIds.contains(appId)) return new Answer(404, error("not_found", "no config for " + appId));
        }
        // Shape of ServerRemoteConfig: the hosts sit in the nested "domain" object; all are this server.
        Map<String, Object> domain = new LinkedHashMap<>();
        for (String host : new String[] {"dispatchv2", "dispatch", "map", "report", "driver_signup", "serverMenu",
                "providerSignUp", "providerComplete"})
            domain.put(host, httpUrl());
        domain.put("reset", false);
        Map<String, Object> body = new LinkedHashMap<>();
        body.put("domain", domain);
        body.put("reset", false);
        return new Answer(200, body);
    }

    /** FleetResponse shape: returnCode 200 with the fleet, or 404; globalZones always present. */
    private synchronized Map<String, Object> fleetInfo(Map<String, Object> params) {
        Map<String, Object> body = new LinkedHashMap<>();
        Fleet f = fleets.get(str(params.get("fleetId")));
        body.put("returnCode", f == null ? 404 : 200);
        if (f != null) {
            body.put("fleetId", f.fleetId);
            body.put("name", f.name);
            body.put("currencyISO", f.currencyISO);
            body.put("server", httpUrl());
            body.put("socket", httpUrl());
        }
        body.put("globalZones", new ArrayList<>());
        return body;
    }

    /** The image of the driver whose current avatar URL this is, or null. */
    private synchronized byte[] avatarImage(String url) {
        for (Driver d : drivers) if (url.equals(d.avatar)) return d.avatarImage;
        return null;
    }

    /** AboutSettingResponse shape: the fleet's about page settings for the driver app, or 404. */
    private synchronized Map<String, Object> aboutContent(Map<String, Object> params) {
        Map<String, Object> body = new LinkedHashMap<>();
        Fleet f = fleets.get(str(params.get("fleetId")));
        body.put("returnCode", f == null ? 404 : 200);
        if (f != null) {
            Map<String, Object> about = new LinkedHashMap<>();
            about.put("driver", f.aboutDriver);
            body.put("response", about);
        }
        return body;
    }

    /** OAuth password / device_token grant; failures answer HTTP 400 with an OAuth error body. */
    private Answer tokenGrant(Map<String, Object> p) {
        String grant = str(p.get("grant_type"));
        String deviceToken = str(p.get("device_token"));
        Driver found = null;
        synchronized (this) {
            if ("password".equals(grant)) {
                String user = str(p.get("username"));
                if (user.isEmpty()) return new Answer(400, error("invalid_request", "username missing"));
                for (Driver d : drivers)
                    if (d.userName.equals(user) && d.password.equals(str(p.get("password")))) found = d;
                if (found != null && !deviceToken.isEmpty()) found.deviceToken = deviceToken;
            } else if ("device_token".equals(grant)) {
                if (deviceToken.isEmpty()) return new Answer(400, error("invalid_request", "device_token missing"));
                String number = phoneNumber(p);
                for (Driver d : drivers)
                    if (deviceToken.equals(d.deviceToken) && (number.isEmpty() || number.equals(d.phoneNumber))) found = d;
            } else {
                return new Answer(400, error("unsupported_grant_type", "grant_type " + grant + " not supported"));
            }
            if (found == null) return new Answer(400, error("invalid_grant", "invalid credentials"));
        }
        String token = newToken(found);
        Map<String, Object> body = new LinkedHashMap<>();
        body.put("access_token", token);
        body.put("token_type", "bearer");
        body.put("expires_in", TOKEN_LIFETIME);
        return new Answer(200, body);
    }

    private synchronized String newToken(Driver d) {
        byte[] b = new byte[24];
        random.nextBytes(b);
        StringBuilder sb = new StringBuilder();
        for (byte x : b) sb.append(String.format("%02x", x));
        tokens.put(sb.toString(), new Token(d, System.currentTimeMillis() + TOKEN_LIFETIME * 1000L));
        return sb.toString();
    }

    private synchronized Driver driverForToken(String token) {
        Token t = tokens.get(token);
        if (t == null) return null;
        if (t.expiresAt < System.currentTimeMillis()) { tokens.remove(token); return null; }
        return t.driver;
    }

    /** phone may come as a JSON object {number, country} or as form keys phone[number] / phone.number. */
    private static String phoneNumber(Map<String, Object> p) {
        Object phone = p.get("phone");
        if (phone instanceof Map) return str(((Map<?, ?>) phone).get("number"));
        if (p.containsKey("phone[number]")) return str(p.get("phone[number]"));
        return str(p.get("phone.number"));
    }

    /** Query string plus body (JSON object or url-encoded form); body keys win. */
    @SuppressWarnings("unchecked")
    private Map<String, Object> readParams(String rawQuery, String contentType, String body) {
        Map<String, Object> params = new LinkedHashMap<>();
        parseForm(rawQuery, params);
        body = body.trim();
        String type = String.valueOf(contentType);
        if (body.startsWith("{") || type.contains("json")) {
            if (!body.isEmpty()) params.putAll(gson.fromJson(body, Map.class));
        } else {
            parseForm(body, params);
        }
        return params;
    }

    private static void parseForm(String raw, Map<String, Object> into) {
        if (raw == null || raw.isEmpty()) return;
        for (String pair : raw.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            into.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
    }

    private static Map<String, Object> error(String error, String description) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("error", error);
        m.put("error_description", description);
        return m;
    }

    private static String str(Object o) {
        if (o == null) return "";
        if (o instanceof Double && (Double) o == Math.rint((Double) o)) return String.valueOf(((Double) o).longValue());
        return String.valueOf(o);
    }

    // ---- socket.io ----

    private void startServer(int port) {
        // netty-socketio does not report the port it bound, so a free one is chosen here first.
        for (int attempt = 0; ; attempt++) {
            int p = port != 0 ? port : freePort();
            Configuration config = new Configuration();
            config.setHostname("127.0.0.1");
            config.setPort(p);
            config.setContext(SOCKET_PATH);
            config.getSocketConfig().setReuseAddress(true);
            SocketIOServer server = new SocketIOServer(config);
            RestHandler rest = new RestHandler();
            server.setPipelineFactory(new SocketIOChannelInitializer() {
                @Override
                protected void addSocketioHandlers(ChannelPipeline pipeline) {
                    super.addSocketioHandlers(pipeline);
                    // after the decoder/aggregator (and compressor, if any), so replies pass the encoder
                    pipeline.addBefore(PACKET_HANDLER, "rest", rest);
                }
            });
            server.addEventListener("login", Object.class, this::onLogin);
            server.addEventListener("editProfile", Object.class, this::onEditProfile);
            server.addEventListener("logout", Object.class, this::onLogout);
            server.addEventListener("getCars", Object.class, this::onGetCars);
            server.addEventListener("setVehicle", Object.class, this::onSetVehicle);
            server.addDisconnectListener(client -> sessions.remove(client.getSessionId()));
            try {
                server.start();
                io = server;
                this.port = p;
                return;
            } catch (RuntimeException e) {
                server.stop();
                if (port != 0 || attempt >= 4) throw e;
            }
        }
    }

    private static int freePort() {
        try (ServerSocket s = new ServerSocket(0, 0, InetAddress.getByName("127.0.0.1"))) {
            return s.getLocalPort();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * The token is read from the payload ("token", "accessToken" or "access_token"), else from the
     * handshake query "token" or its Authorization header. The answer goes to the ack when one was
     * asked for, and is also emitted back as a "login" event (the client's emitAsync listens for
     * the reply under the event's own name).
     */
    private void onLogin(SocketIOClient client, Object data, AckRequest ack) {
        Map<?, ?> payload = data instanceof Map ? (Map<?, ?>) data : new HashMap<>();
        String token = firstNonEmpty(str(payload.get("token")), str(payload.get("accessToken")),
                str(payload.get("access_token")), client.getHandshakeData().getSingleUrlParam("token"),
                bearer(client.getHandshakeData().getHttpHeaders().get("Authorization")));
        Driver d = token.isEmpty() ? null : driverForToken(token);
        Map<String, Object> answer = new LinkedHashMap<>();
        if (d == null) {
            answer.put("returnCode", 401);
            answer.put("error", "invalid_token");
            answer.put("message", token.isEmpty() ? "no token" : "invalid or expired token");
        } else {
            sessions.put(client.getSessionId(), d);
            answer.put("returnCode", 200);
            answer.put("response", userInfo(d));
        }
        if (ack.isAckRequested()) ack.sendAckData(answer);
        client.sendEvent("login", answer);
    }

    /** Answers to the ack when one was asked for, and as an event of the same name (as onLogin). */
    private static void reply(SocketIOClient client, AckRequest ack, String event, Object answer) {
        if (ack.isAckRequested()) ack.sendAckData(answer);
        client.sendEvent(event, answer);
    }

    private static Map<String, Object> code(int returnCode) {
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("returnCode", returnCode);
        return answer;
    }

    /** Changes the session driver's names and email, and with "avatar" (base64) the avatar image. */
    private void onEditProfile(SocketIOClient client, Object data, AckRequest ack) {
        Driver d = sessions.get(client.getSessionId());
        Map<?, ?> payload = data instanceof Map ? (Map<?, ?>) data : new HashMap<>();
        if (d == null) { reply(client, ack, "editProfile", code(401)); return; }
        Map<String, Object> answer = code(200);
        synchronized (this) {
            if (payload.get("firstName") != null) d.firstName = str(payload.get("firstName"));
            if (payload.get("lastName") != null) d.lastName = str(payload.get("lastName"));
            if (payload.get("email") != null) d.email = str(payload.get("email"));
            if (payload.get("avatar") != null) {
                try {
                    d.avatarImage = java.util.Base64.getDecoder().decode(str(payload.get("avatar")));
                } catch (IllegalArgumentException e) {
                    reply(client, ack, "editProfile", code(400));
                    return;
                }
                d.avatar = httpUrl() + "/avatar/" + d.userId + "/" + System.nanoTime() + ".jpg";
            }
            Map<String, Object> profile = userInfo(d);
            profile.remove("bookings");
            answer.put("response", profile);
        }
        reply(client, ack, "editProfile", answer);
    }

    /** Ends the session of this socket. */
    private void onLogout(SocketIOClient client, Object data, AckRequest ack) {
        Driver d = sessions.remove(client.getSessionId());
        reply(client, ack, "logout", code(d == null ? 401 : 200));
    }

    /** The session driver's vehicles (a list of LicensePlate), empty without a session. */
    private void onGetCars(SocketIOClient client, Object data, AckRequest ack) {
        Driver d = sessions.get(client.getSessionId());
        List<Map<String, Object>> cars;
        synchronized (this) {
            cars = d == null ? new ArrayList<>() : copyOf(d.vehicles);
        }
        reply(client, ack, "getCars", cars);
    }

    /** Makes the vehicle with the id sent the session driver's own: 200, or 404 when it is not theirs. */
    private void onSetVehicle(SocketIOClient client, Object data, AckRequest ack) {
        Driver d = sessions.get(client.getSessionId());
        if (d == null) { reply(client, ack, "setVehicle", code(401)); return; }
        String vehicleId = str(data);
        int returnCode = 404;
        synchronized (this) {
            for (Map<String, Object> v : d.vehicles) {
                if (vehicleId.equals(v.get("vehicleId"))) {
                    d.vehicleId = vehicleId;
                    returnCode = 200;
                }
            }
        }
        reply(client, ack, "setVehicle", code(returnCode));
    }

    /** ContactInfo-shaped user info (the fields UserDao stores) plus the driver's bookings. */
    private synchronized Map<String, Object> userInfo(Driver d) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("userId", d.userId);
        m.put("userName", d.userName);
        m.put("firstName", d.firstName);
        m.put("lastName", d.lastName);
        m.put("email", d.email);
        m.put("fleetId", d.fleetId);
        Map<String, Object> phone = new LinkedHashMap<>();
        phone.put("country", d.phoneCountry);
        phone.put("number", d.phoneNumber);
        m.put("phone", phone);
        m.put("deviceToken", d.deviceToken);
        m.put("avatar", d.avatar);
        m.put("isActive", true);
        m.put("bookings", copyOf(d.bookings));
        return m;
    }

    private static List<Map<String, Object>> copyOf(Collection<Map<String, Object>> list) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> b : list) out.add(new LinkedHashMap<>(b));
        return out;
    }

    private static String bearer(String header) {
        if (header == null) return "";
        int sp = header.indexOf(' ');
        return sp < 0 ? header : header.substring(sp + 1).trim();
    }

    private static String firstNonEmpty(String... values) {
        for (String v : values) if (v != null && !v.isEmpty()) return v;
        return "";
    }

    /** Usage: [port [fleetId userName password]]; prints the URL and runs until killed. */
    public static void main(String[] args) {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 0;
        String fleetId = args.length > 1 ? args[1] : "demo";
        String user = args.length > 2 ? args[2] : "driver";
        String password = args.length > 3 ? args[3] : "secret";
        StandInServer s = start(port);
        s.addFleet(fleetId, fleetId);
        s.addDriver(fleetId, user, password);
        Runtime.getRuntime().addShutdownHook(new Thread(s::stop));
        System.out.println("url    " + s.httpUrl() + "  (REST and socket.io)");
        System.out.println("config " + s.httpUrl() + "/static/wezfleet_d.json");
        System.out.println("fleet " + fleetId + ", driver " + user + " / " + password);
    }
}
