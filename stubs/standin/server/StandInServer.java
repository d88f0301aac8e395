// Stand-in for the fleet server the driver app talks to (the real one can't be had here): a plain
// local server on 127.0.0.1 serving REST and socket.io (netty-socketio) on one port, as the app uses
// one host for both.
// It keeps its own state (fleets, drivers, bookings, issued tokens) and answers from that state
// and the request: remote config, fleet info, the OAuth token grant and the socket `login` event.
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
        /** Wallets: the credit wallet (deposit for jobs) and the cash wallet (earnings), in currencyISO. */
        public String walletCurrency = "USD";
        public double creditBalance;
        public double cashBalance;
        /** Newest first; each has wallet ("credit" or "cash"), type, amount, reason, dateAndTime, bookingId. */
        public final List<Map<String, Object>> transactions = new ArrayList<>();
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
    /** The driver signed in on the device: the last one granted a token (REST calls carry no token). */
    private Driver signedIn;
    /** Campaign ids of the notifications the app reported as opened. */
    public final List<String> trackedCampaigns = new ArrayList<>();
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

    /** Sets the driver's wallets (as the fleet's back office would). */
    public synchronized Driver setWallets(String userName, String currencyISO, double credit, double cash) {
        Driver d = driver(userName);
        d.walletCurrency = currencyISO; d.creditBalance = credit; d.cashBalance = cash;
        return d;
    }

    /** Records a transaction on the driver's "credit" (type a number) or "cash" (type a word) wallet; balances stay. */
    public synchronized Map<String, Object> addTransaction(String userName, String wallet, Object type, double amount,
                                                           String reason, String bookingId) {
        Driver d = driver(userName);
        Map<String, Object> t = new LinkedHashMap<>();
        t.put("wallet", wallet);
        t.put("type", type);
        t.put("amount", amount);
        t.put("currency", d.walletCurrency);
        t.put("reason", reason);
        t.put("bookingId", bookingId);
        t.put("dateAndTime", new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm", java.util.Locale.US).format(new java.util.Date()));
        d.transactions.add(0, t);
        return t;
    }

    /** Marks the driver as the one signed in on the device, as a token grant does. */
    public synchronized void signIn(String userName) { signedIn = driver(userName); }

    private Driver driver(String userName) {
        for (Driver x : drivers) if (x.userName.equals(userName)) return x;
        throw new IllegalArgumentException("no driver " + userName);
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
            byte[] bytes = gson.toJson(a.body).getBytes(StandardCharsets.UTF_8);
            FullHttpResponse res = new DefaultFullHttpResponse(HttpVersion.HTTP_1_1,
                    HttpResponseStatus.valueOf(a.status), Unpooled.wrappedBuffer(bytes));
            res.headers().set(HttpHeaderNames.CONTENT_TYPE, "application/json; charset=utf-8");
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
            } else if (path.equals("/api/v3/get_wallet_info")) {
                return walletInfo();
            } else if (path.equals("/api/v1/report/driver-deposit-mobile")) {
                return transactions("credit", params);
            } else if (path.equals("/api/v1/report/transaction-history")) {
                return transactions("cash", params);
            } else if (path.equals("/api/notification_tracking")) {
                synchronized (this) { trackedCampaigns.add(str(params.get("campaignId"))); }
                return new Answer(200, returnCode(200));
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

    private static Map<String, Object> returnCode(int code) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("returnCode", code);
        return m;
    }

    private static Map<String, Object> money(String currencyISO, double value) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("currencyISO", currencyISO);
        m.put("value", value);
        return m;
    }

    /** WalletBalanceResponse shape: the signed-in driver's credit and cash wallets; 401 with nobody signed in. */
    private synchronized Answer walletInfo() {
        if (signedIn == null) return new Answer(401, returnCode(401));
        Driver d = signedIn;
        Map<String, Object> credit = new LinkedHashMap<>();
        credit.put("creditWallet", money(d.walletCurrency, d.creditBalance));
        credit.put("minimum", money(d.walletCurrency, 1));
        Map<String, Object> cashInfo = new LinkedHashMap<>();
        cashInfo.put("currencyISO", d.walletCurrency);
        cashInfo.put("currentBalance", d.cashBalance);
        cashInfo.put("availableBalance", d.cashBalance);
        Map<String, Object> bank = new LinkedHashMap<>();
        bank.put("enableWithdrawToBank", true);
        bank.put("minimum", money(d.walletCurrency, 1));
        Map<String, Object> toCredit = new LinkedHashMap<>();
        toCredit.put("enableWithdrawToCredit", true);
        toCredit.put("minimum", money(d.walletCurrency, 1));
        Map<String, Object> cash = new LinkedHashMap<>();
        cash.put("cashWallet", cashInfo);
        cash.put("bankTransfer", bank);
        cash.put("creditTransfer", toCredit);
        Map<String, Object> response = new LinkedHashMap<>();
        response.put("creditWallet", credit);
        response.put("cashWallet", cash);
        Map<String, Object> body = returnCode(200);
        body.put("response", response);
        return new Answer(200, body);
    }

    /** One page ("offset", "limit") of the signed-in driver's transactions on the wallet, newest first; "type" lists the kinds wanted ("all": every kind). */
    private synchronized Answer transactions(String wallet, Map<String, Object> p) {
        if (signedIn == null) return new Answer(401, returnCode(401));
        int offset = p.containsKey("offset") ? (int) Double.parseDouble(str(p.get("offset"))) : 0;
        int limit = p.containsKey("limit") ? (int) Double.parseDouble(str(p.get("limit"))) : 20;
        List<Map<String, Object>> list = new ArrayList<>();
        Object types = p.get("type");
        for (Map<String, Object> t : signedIn.transactions)
            if (wallet.equals(t.get("wallet")) && (!(types instanceof List) || ((List<?>) types).contains("all")
                    || ((List<?>) types).contains(t.get("type")))) list.add(t);
        Map<String, Object> body = returnCode(200);
        body.put("list", copyOf(list.subList(Math.min(offset, list.size()), Math.min(offset + limit, list.size()))));
        return new Answer(200, body);
    }

    private synchronized String newToken(Driver d) {
        byte[] b = new byte[24];
        random.nextBytes(b);
        StringBuilder sb = new StringBuilder();
        for (byte x : b) sb.append(String.format("%02x", x));
        tokens.put(sb.toString(), new Token(d, System.currentTimeMillis() + TOKEN_LIFETIME * 1000L));
        signedIn = d;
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
