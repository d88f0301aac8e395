// Stand-in for the fleet server the driver app talks to (the real one can't be had here): a plain
// local server on 127.0.0.1 serving REST and socket.io (netty-socketio) on one port, as the app uses
// one host for both.
// It keeps its own state (fleets, drivers, their bookings and the rest of what the app reads) and
// answers each REST path and socket event the app's screens use from that state and the request.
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
import com.corundumstudio.socketio.Transport;
import com.corundumstudio.socketio.listener.ExceptionListenerAdapter;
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
import java.util.Collections;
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
        /** The fleet's command centre's phone number, sent with its settings (Config's phone); null for none. */
        public String phone = "+12025550199";
        public String currencyISO = "USD";
        /** The other currencies the fleet takes, listed after its own in its settings (Config's currencies). */
        public final List<String> otherCurrencies = new ArrayList<>();
        /** The fleet's zones, answered as the fleet check's globalZones. */
        public final List<Map<String, Object>> globalZones = new ArrayList<>();
        /** The newest driver app's version name and release notes (drvApp); null for none. */
        public String versionName;
        public String versionInfo;
        /** The fleet's drivers see the marketplace (Config's marketplace_fleet). */
        public boolean marketplace;
        /** Open marketplace jobs (Booking fields) that the fleet's drivers may take, answered by marketplace/get_bookings. */
        public final List<Map<String, Object>> marketplaceJobs = new ArrayList<>();
        /** The app's log level for this fleet's drivers (/api/log_level). */
        public int logLevel = 1;
        /** Referral programme: the link address, the referred passenger's promo, the share text. */
        public String referralDomain = "https://refer.example";
        /** The fleet's banner ads (/api/v3/setting/get_banner_ads): imageUrl, duration (s), applyTo. */
        public final List<Map<String, Object>> banners = new ArrayList<>();
        public String referralPromo = "WELCOME";
        /** The emergency number the fleet's drivers call in an SOS (getSOSPhoneNumber); null for none. */
        public String sosPhoneNumber;
        public double referralPromoValue = 10;
        public String referralShareText = "Sign up with my code %s and get %s off: [SCHEME_LINK]";
        /** Subscription to the referral programme; expiry as "yyyy-MM-dd'T'HH:mm:ss.SSSXXX". */
        public boolean subscriptionActive = true;
        public String subscriptionExpiry = "2099-12-31T00:00:00.000Z";
        /** The driver app's about page settings (AboutInfo.DriverInfo fields), or null for the app's own. */
        public Map<String, Object> aboutDriver;
        /** The fleet's cash wallet and banking information page (the More page's entries). */
        public boolean cashWallet = true;
        public boolean banking;
        /** The card gateway top-ups are paid on, and its Stripe publishable key. */
        public String cardGateway = "Stripe";
        public String stripePublicKey = "pk_standin";
        /** The e-wallet gateway its drivers may top up by (e.g. "GCash"), null for none; see topUpByWallet. */
        public String walletGateway;
        /** The bonus a credit top-up brings, in percent of the amount (check_bonus_top_up). */
        public double topUpBonusPercent;
        /** The face-mask check (Config.FaceMaskAuth fields: isTurnOnVerify, isForce, needToVerify {openApp, startReservation}), null for none. */
        public Map<String, Object> faceMaskAuth;
        /** The limit on arriving (Config.DistanceRule fields: enable, value in metres from the pick-up), null for none. */
        public Map<String, Object> limitDistanceArrived;
        /** The documents the fleet lists for its drivers (the document menu's entries), null for none. */
        public List<Map<String, Object>> documentMenu;
        /** The founder fund's page (UrlFounderFund), null for none. */
        public String urlFounderFund;
        /** The fleet settles its drivers' earnings (driverSettlement: the Reports page's settlement entry). */
        public boolean driverSettlement;
        /** The fleet shows times on the 24-hour clock (format24Hour: e.g. the history's completed times). */
        public boolean format24Hour;
        /** The fleet's map key (googleKey), which the app sends to the place search; null for none. */
        public String googleKey;
        /** The fleet's site (website), its drivers' help centre; null for none. */
        public String website;
        /** The fleet's quests (eventSetting: PricingRules.QuestsConfig fields availableOnDrv, urlOfDrv), null for none. */
        public Map<String, Object> eventSetting;
        /** The fleet's terms, which its drivers accept: sent with their token (termModel); null for none. */
        public String terms;
        /** The fleet's general settings (Config.AppSettings fields, e.g. the in-trip page's voip, maskedPhoneNumber, noShow), null for none. */
        public Map<String, Object> generalSetting;
        /** The fleet's drivers may change an engaged booking's destination (getFleetInfo's isEditDestination). */
        public boolean editDestination;
        /** The fleet takes transport bookings (Config's transportActive); with a vehicle type of the intercity flag, its drivers see the intercity tab. */
        public boolean transportActive;
        /** The fleet's vehicle types (VehicleType fields: "ty", the type's name, and its switches such as "intercity" or "etaBeforeAccept"), none by default. */
        public final List<Map<String, Object>> vehicleTypes = new ArrayList<>();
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
        public boolean active = true;
        /** Whether the driver's profile is complete (the app asks to complete it otherwise). */
        public boolean profileComplete = true;
        /** Whether the login reply asks the driver to change the password (until it is changed). */
        public boolean mustChangePassword;
        public final List<Map<String, Object>> bookings = new ArrayList<>();
        /** Settlements (settledDate, totalEarning, totalBookings, currencyISO), newest first. */
        public final List<Map<String, Object>> settlements = new ArrayList<>();
        /** 1 available (after "bookIn"), 2 booked off (after "bookOff"), 0 before either. */
        public int status;
        /** With status 2: when the book-off ends (ms), 0 when it lasts until the driver books in. */
        public long bookedOffUntil;
        /** Whether the driver takes jobs after the current trip ("toggle-incoming-job"), and the minutes then booked off (0: until the job ends). */
        public boolean incomingJobs = true;
        public int incomingJobsMinutes;
        /** The queue the driver joined, or null. */
        public String queueId;
        /** Inbox messages, newest first. */
        public final List<Map<String, Object>> inbox = new ArrayList<>();
        public final List<Map<String, Object>> documents = new ArrayList<>();
        public String referralCode;
        /** True once the code was edited or confirmed: it can then no longer change. */
        public boolean referralEdited;
        /** Referred users: fullName, phone, createdDate; each with "earnings" (bookId, completedTime, earning, currencyISO). */
        public final List<Map<String, Object>> referred = new ArrayList<>();
        /** Wallets: the credit wallet (deposit for jobs) and the cash wallet (earnings), in currencyISO. */
        public String walletCurrency = "USD";
        public double creditBalance;
        public double cashBalance;
        /** Newest first; each has wallet ("credit" or "cash"), type, amount, reason, dateAndTime, bookingId. */
        public final List<Map<String, Object>> transactions = new ArrayList<>();
        /** The bank account withdrawals go to (isVerified, accountName, bankNumber, ...), null until one is saved. */
        public Map<String, Object> bankAccount;
        /** Cards saved on the fleet's card gateway (_id, localToken, crossToken, cardMask, cardType, gateway). */
        public final List<Map<String, Object>> cards = new ArrayList<>();
        /** The avatar's path on this server (the app puts the server's address before it) and the image last sent with editProfile (null until then). */
        public String avatar;
        public byte[] avatarImage;
        /** The vehicles the driver may work with (LicensePlate fields) and the one chosen, or null. */
        public final List<Map<String, Object>> vehicles = new ArrayList<>();
        public String vehicleId;
        /** Whether the face in the driver's next face-mask photos wears a mask (the stand-in sees no image). */
        public boolean wearsMask = true;
        /** The sizes of the face-mask photos received (check_facemask), oldest first. */
        public final List<Integer> faceMaskPhotos = new ArrayList<>();
        /** The sizes of the delivery photos received (delivery/upload: goods and hand-overs), oldest first. */
        public final List<Integer> deliveryPhotos = new ArrayList<>();
        /** The driver's VoIP account sent with the login (ContactInfo.VoipAccount fields: username, domain), null for none. */
        public Map<String, Object> voipAccount;
        Driver(String fleetId, String userName, String password) {
            this.fleetId = fleetId; this.userName = userName; this.password = password;
        }
    }

    private static final class Token {
        final Driver driver;
        final long expiresAt;
        /** The driver's password when the token was issued (or changed through its session): a token of an older one logs in no more. */
        String password;
        Token(Driver driver, long expiresAt) { this.driver = driver; this.expiresAt = expiresAt; this.password = driver.password; }
    }

    private final Gson gson = new Gson();
    private final SecureRandom random = new SecureRandom();
    private final Set<String> appIds = new LinkedHashSet<>();
    private final Map<String, Fleet> fleets = new LinkedHashMap<>();
    private final List<Driver> drivers = new ArrayList<>();
    private final List<Map<String, Object>> sentReceipts = new ArrayList<>();
    /** booking id -> its chat lines, oldest first (isSender: sent by the driver) */
    private final Map<String, List<Map<String, Object>>> chats = new LinkedHashMap<>();
    private final Map<String, Token> tokens = new HashMap<>();
    /** queue id -> its drivers in the order they joined */
    private final Map<String, List<Driver>> queues = new LinkedHashMap<>();
    /** sign-in link codes issued and not used yet -> their driver */
    private final Map<String, Driver> codes = new HashMap<>();
    /** The remote config's "reset" (the app then drops its stored config). */
    private boolean resetConfig;
    /** The REST emergency paths carry no driver (the app sends no token on REST): one list for the server. */
    private final List<Map<String, Object>> contacts = new ArrayList<>();
    private final List<Map<String, Object>> events = new ArrayList<>();
    private final List<String> trackedCampaigns = new ArrayList<>();
    private final Map<String, String> shortLinks = new LinkedHashMap<>();
    /** The driver signed in on the device: the last one granted a token (REST calls carry no token). */
    private Driver signedIn;
    /** The driver locations received (socket "f1" and REST /api/location/f1), oldest first. */
    private final List<Map<String, Object>> locations = new ArrayList<>();
    /** socket session id -> driver logged in on it */
    private final Map<UUID, Driver> sessions = new ConcurrentHashMap<>();
    /** socket session id -> the token it logged in with */
    private final Map<UUID, String> sessionTokens = new ConcurrentHashMap<>();
    /** The offers the drivers declined (socket "deny" and REST deny_booking), oldest first. */
    private final List<Map<String, Object>> denied = new ArrayList<>();
    /** menu id -> its items (itemId, name, price {iso, value}, rules) */
    private final Map<String, List<Map<String, Object>>> menus = new LinkedHashMap<>();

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

    /** The driver locations received so far, each with its "geo" [lat, lng] and "bookId" list. */
    public synchronized List<Map<String, Object>> locations() { return new ArrayList<>(locations); }

    /** The one URL for both REST (`${url}/api/...`) and socket.io (`IO.socket(url)`). */
    public String httpUrl() { return "http://127.0.0.1:" + port; }

    public void stop() {
        if (io != null) io.stop();
    }

    /** The connections drop and the server listens again on its port: its state stays, the socket sessions end. */
    public void dropConnections() {
        io.stop();
        sessions.clear();
        startServer(port);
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
        String code = userName.toUpperCase().replaceAll("[^A-Z0-9]", "");
        d.referralCode = code;
        for (int n = 2; driverWithCode(d.referralCode) != null; n++) d.referralCode = code + n;
        drivers.add(d);
        return d;
    }

    private Driver driverWithCode(String code) {
        for (Driver x : drivers) if (x.referralCode.equalsIgnoreCase(code)) return x;
        return null;
    }

    private Driver driver(String userName) {
        for (Driver x : drivers) if (x.userName.equals(userName)) return x;
        throw new IllegalArgumentException("no driver " + userName);
    }

    /** A user who signed up with the driver's code; createdDate as "yyyy-MM-dd HH:mm:ss". */
    public synchronized Map<String, Object> addReferredUser(String userName, String fullName, String phone, String createdDate) {
        Map<String, Object> u = new LinkedHashMap<>();
        u.put("fullName", fullName);
        u.put("phone", phone);
        u.put("createdDate", createdDate);
        u.put("earnings", new ArrayList<Map<String, Object>>());
        driver(userName).referred.add(u);
        return u;
    }

    /** What the driver earned on a booking of a referred user; completedTime as "yyyy-MM-dd HH:mm:ss". */
    @SuppressWarnings("unchecked")
    public synchronized void addReferralEarning(Map<String, Object> user, String bookId, String completedTime,
                                                double earning, String currencyISO) {
        Map<String, Object> e = new LinkedHashMap<>();
        e.put("bookId", bookId);
        e.put("passengerName", user.get("fullName"));
        e.put("completedTime", completedTime);
        e.put("earning", earning);
        e.put("currencyISO", currencyISO);
        ((List<Map<String, Object>>) user.get("earnings")).add(e);
    }

    /**
     * The fleet's settings the app keeps (Config's referral fields, marketplace switch and currencies): the programme, its link
     * address, its switch and the subscription, whose isExpired follows its expiry date.
     */
    public synchronized Map<String, Object> fleetSettings(String fleetId) {
        Fleet f = fleets.get(fleetId);
        Map<String, Object> value = new LinkedHashMap<>();
        value.put("currencyISO", f.currencyISO);
        value.put("value", f.referralPromoValue);
        Map<String, Object> passenger = new LinkedHashMap<>();
        passenger.put("promoCode", f.referralPromo);
        passenger.put("type", "amount");
        passenger.put("valueByCurrencies", List.of(value));
        Map<String, Object> firstPackage = new LinkedHashMap<>();
        firstPackage.put("passenger", passenger);
        firstPackage.put("promos", List.of(f.referralPromo));
        Map<String, Object> model = new LinkedHashMap<>();
        model.put("firstPackage", firstPackage);
        Map<String, Object> subscription = new LinkedHashMap<>();
        subscription.put("isActive", f.subscriptionActive);
        subscription.put("isExpired", java.time.OffsetDateTime.parse(f.subscriptionExpiry).toInstant()
                .isBefore(java.time.Instant.now()));
        subscription.put("expiryDate", f.subscriptionExpiry);
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("referralModel", model);
        m.put("referralDomain", f.referralDomain);
        m.put("referralEnable", true);
        m.put("marketplace_fleet", f.marketplace);
        m.put("subscription", subscription);
        List<Map<String, Object>> currencies = new ArrayList<>();
        currencies.add(Map.of("iso", f.currencyISO));
        for (String iso : f.otherCurrencies) currencies.add(Map.of("iso", iso));
        m.put("currencies", currencies);
        m.put("cash_wallet_setting", Map.of("enable", f.cashWallet));
        m.put("banking_setting", Map.of("enable", f.banking));
        if (f.faceMaskAuth != null) m.put("faceMaskAuth", f.faceMaskAuth);
        if (f.limitDistanceArrived != null) m.put("limitDistanceArrived", f.limitDistanceArrived);
        if (f.documentMenu != null) m.put("documentMenu", f.documentMenu);
        if (f.urlFounderFund != null) m.put("UrlFounderFund", f.urlFounderFund);
        m.put("driverSettlement", f.driverSettlement);
        m.put("format24Hour", f.format24Hour);
        if (f.googleKey != null) m.put("googleKey", f.googleKey);
        if (f.website != null) m.put("website", f.website);
        if (f.phone != null) m.put("phone", f.phone);
        if (f.eventSetting != null) m.put("eventSetting", f.eventSetting);
        if (f.generalSetting != null) m.put("generalSetting", f.generalSetting);
        m.put("transportActive", f.transportActive);
        if (!f.vehicleTypes.isEmpty()) m.put("vehicleTypes", copyOf(f.vehicleTypes));
        return m;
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

    /**
     * The passenger's card of the driver's booking declines: a completion paid by any other type
     * than cash is refused (see cardRefused); paxBalance is what the passenger's wallet holds.
     */
    public synchronized Map<String, Object> declineCard(String userName, String bookId, double paxBalance) {
        Map<String, Object> b = booking(driver(userName), bookId);
        if (b == null) throw new IllegalArgumentException("no booking " + bookId);
        b.put("declineCard", paxBalance);
        return b;
    }

    /**
     * Adds an item to the menu menuId of the food, mart and parcel orders (GET /menu/{menuId}): its
     * name and unit price; rules (fieldKey, urlHint) may be put in the returned map.
     */
    public synchronized Map<String, Object> addMenuItem(String menuId, String itemId, String name, double price, String currencyISO) {
        Map<String, Object> item = new LinkedHashMap<>();
        item.put("itemId", itemId);
        item.put("name", name);
        item.put("price", new LinkedHashMap<>(Map.of("iso", currencyISO, "value", price)));
        menus.computeIfAbsent(menuId, k -> new ArrayList<>()).add(item);
        return item;
    }

    /** Adds a banner ad of the fleet for the screens of applyTo ("HOME" or "OTHER"). */
    public synchronized Map<String, Object> addBanner(String fleetId, String imageUrl, int duration, String applyTo) {
        Map<String, Object> b = new LinkedHashMap<>();
        b.put("id", UUID.randomUUID().toString());
        b.put("imageUrl", imageUrl);
        b.put("duration", duration);
        b.put("applyTo", applyTo);
        fleets.get(fleetId).banners.add(b);
        return b;
    }

    /** Adds a zone of the fleet (its globalZones, which its marketplace filter offers too). */
    public synchronized Map<String, Object> addZone(String fleetId, String zoneId, String zoneName) {
        Map<String, Object> z = new LinkedHashMap<>();
        z.put("_id", zoneId);
        z.put("zoneName", zoneName);
        fleets.get(fleetId).globalZones.add(z);
        return z;
    }

    /**
     * Adds an open marketplace job of the fleet (status "pending", not yet any driver's), picked up at pickUpTime (both in
     * its "request", as a booking's); listed and taken with what an offer carries ([asOffered]: "bookFrom", its stops).
     */
    public synchronized Map<String, Object> addMarketplaceJob(String fleetId, String bookId, String pickUpTime, String pickupAddress) {
        Fleet f = fleets.get(fleetId);
        Map<String, Object> pickup = new LinkedHashMap<>();
        pickup.put("address", pickupAddress);
        Map<String, Object> b = new LinkedHashMap<>();
        b.put("bookId", bookId);
        b.put("status", "pending");
        b.put("jobType", "transport");
        b.put("marketplace", true);
        b.put("request", new LinkedHashMap<>(Map.of("pickUpTime", pickUpTime, "pickup", pickup)));
        b.put("currencyISO", f.currencyISO);
        f.marketplaceJobs.add(b);
        return b;
    }

    /** Adds an empty dispatch queue that drivers may join. */
    public synchronized void addQueue(String queueId) { queues.put(queueId, new ArrayList<>()); }

    /** The drivers in the queue, first come first. */
    public synchronized List<Driver> queue(String queueId) { return new ArrayList<>(queues.get(queueId)); }
    public synchronized StandInServer setResetConfig(boolean reset) { resetConfig = reset; return this; }

    /** Issues the code of a sign-in link for the driver; the authorization_code grant takes it once. */
    public synchronized String issueSignInCode(String userName) {
        for (Driver d : drivers) {
            if (!d.userName.equals(userName)) continue;
            String code = UUID.randomUUID().toString();
            codes.put(code, d);
            return code;
        }
        throw new IllegalArgumentException("no driver " + userName);
    }

    /** Puts a message at the top of the driver's inbox. */
    public synchronized Map<String, Object> addInboxMessage(String userName, String title, String content, String campaignId) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("_id", UUID.randomUUID().toString());
        m.put("campaignId", campaignId);
        m.put("title", title);
        m.put("content", content);
        m.put("createdDate", new java.util.Date().toString());
        m.put("read", false);
        driver(userName).inbox.add(0, m);
        return m;
    }

    public synchronized List<Map<String, Object>> inbox(String userName) { return copyOf(driver(userName).inbox); }

    public synchronized Map<String, Object> addDocument(String userName, String name, String status) {
        Map<String, Object> d = new LinkedHashMap<>();
        d.put("documentId", UUID.randomUUID().toString());
        d.put("name", name);
        d.put("status", status);
        driver(userName).documents.add(d);
        return d;
    }

    public synchronized List<Map<String, Object>> documents(String userName) { return copyOf(driver(userName).documents); }

    /** A contact with its number: the ISO country, the local number and the full international one. */
    public synchronized Map<String, Object> addEmergencyContact(String name, String country, String number, String full) {
        Map<String, Object> form = new LinkedHashMap<>();
        form.put("name", name);
        Map<String, Object> phone = new LinkedHashMap<>();
        phone.put("country", country);
        phone.put("number", number);
        phone.put("full", full);
        form.put("phone", phone);
        return saveContact(form, null);
    }

    public synchronized List<Map<String, Object>> emergencyContacts() { return copyOf(contacts); }

    public synchronized Map<String, Object> addEvent(String name, String description) {
        Map<String, Object> e = new LinkedHashMap<>();
        e.put("eventId", UUID.randomUUID().toString());
        e.put("name", name);
        e.put("description", description);
        events.add(e);
        return e;
    }

    /** The campaign ids of the notifications the app reported as opened, in order. */
    public synchronized List<String> trackedCampaigns() { return new ArrayList<>(trackedCampaigns); }

    /**
     * Completes a booking of the driver with its receipt: typeBooking "transport", "delivery" or
     * "intercity" (a food or mart order is a delivery with that carTypeService), the total in the
     * fleet's currency and the completion time (ISO, UTC). The receipt lists read these.
     */
    public synchronized Map<String, Object> completeBooking(String userName, String bookId, String typeBooking,
            double total, String completedTime) {
        Map<String, Object> b = addBooking(userName, bookId, "completed");
        Driver d = driver(userName);
        b.put("typeBooking", typeBooking);
        b.put("total", total);
        b.put("currencyISO", fleets.get(d.fleetId).currencyISO);
        b.put("completedTime", completedTime);
        b.put("transactionStatus", "cash");
        return b;
    }

    /**
     * The receipts and reports mailed through "sendMailApp", oldest first: {email, bookId, type}
     * for a receipt, {email, startDate, endDate, currency, type} for a booking report.
     */
    public synchronized List<Map<String, Object>> sentReceipts() { return copyOf(sentReceipts); }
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

    /**
     * The bank form the fleet asks for (get_required_fields' flags: true marks a field required,
     * hide* hides one); tests may change it.
     */
    public final Map<String, Object> bankForm = new LinkedHashMap<>(Map.of("bankName", true, "accountName", true,
            "bankNumber", true, "hideSsn", true, "hideCheckNumber", true, "hideVerificationDocument", true));
    /** ID photos uploaded with gateway_file_id, by file id. */
    public final Map<String, String> uploadedFiles = new LinkedHashMap<>();

    /** Marks the driver's bank account verified, as the fleet's back office does after checking it. */
    public synchronized void verifyBankAccount(String userName) {
        driver(userName).bankAccount.put("isVerified", true);
    }

    /** Passengers by full phone number: _id, fullName, phone, and their wallet (walletCurrency, walletBalance). */
    private final Map<String, Map<String, Object>> customers = new LinkedHashMap<>();

    /**
     * Whether the card gateway charges cards: false (the default) until a test sets it, so a card
     * top-up waits for the payment service's confirmation (113) and the wallet stays as it is.
     */
    public volatile boolean cardChargesPass;

    /**
     * Whether the e-wallets' payment pages take the payment: false (the default) until a test sets it, so an
     * e-wallet top-up comes back unpaid and the wallet stays as it is.
     */
    public volatile boolean walletTopUpsPass;
    /** The e-wallet top-ups by transaction id: the driver's userName, amount and gateway. */
    private final Map<String, Map<String, Object>> walletTopUps = new LinkedHashMap<>();

    /** Saves a card on the driver's card gateway (as adding it in the app does); returns it. */
    public synchronized Map<String, Object> addCard(String userName, String cardType, String last4) {
        Driver d = driver(userName);
        Map<String, Object> card = new LinkedHashMap<>();
        card.put("_id", "card" + (d.cards.size() + 1));
        card.put("localToken", UUID.randomUUID().toString());
        card.put("crossToken", UUID.randomUUID().toString());
        card.put("cardMask", "XXXXXXXXXXXX" + last4);
        card.put("cardType", cardType);
        card.put("gateway", fleets.get(d.fleetId).cardGateway);
        d.cards.add(card);
        return card;
    }

    /** "getListCard": the driver's cards, the fleet's card gateway (active) and its Stripe key. */
    private synchronized Map<String, Object> listCards(SocketIOClient client) {
        Driver d = sessions.get(client.getSessionId());
        if (d == null) return returnCode(401);
        Fleet f = fleets.get(d.fleetId);
        Map<String, Object> answer = returnCode(200);
        answer.put("data", copyOf(d.cards));
        answer.put("payment", new LinkedHashMap<>(Map.of("type", "credit", "gateway", f.cardGateway, "isActive", true)));
        answer.put("stripe", new LinkedHashMap<>(Map.of("publicKey", f.stripePublicKey)));
        return answer;
    }

    /**
     * "topupDriverBalance": charges the saved card ("localToken") "amount" into the credit wallet.
     * 404 for an unknown card, 476 below the minimum of 1 or in another currency; unless
     * [cardChargesPass], 113 with a client secret (nothing is charged), else 200 and the credit.
     */
    private synchronized Map<String, Object> topUpByCard(SocketIOClient client, Object data) {
        Driver d = sessions.get(client.getSessionId());
        if (d == null || !(data instanceof Map)) return returnCode(401);
        Map<?, ?> p = (Map<?, ?>) data;
        Map<String, Object> card = null;
        for (Map<String, Object> c : d.cards) if (c.get("localToken").equals(str(p.get("localToken")))) card = c;
        if (card == null) return returnCode(404);
        double amount;
        try { amount = Double.parseDouble(str(p.get("amount"))); } catch (NumberFormatException e) { return returnCode(476); }
        if (amount < 1 || !d.walletCurrency.equals(str(p.get("currencyISO")))) return returnCode(476);
        if (!cardChargesPass) {
            Map<String, Object> answer = returnCode(113);
            answer.put("clientSecret", "pi_" + UUID.randomUUID() + "_secret");
            return answer;
        }
        d.creditBalance += amount;
        addTransaction(d.userName, "credit", 1, amount, "Top up by card " + card.get("cardMask"), "");
        return returnCode(200);
    }

    /** "deleteListCreditToken": removes the driver's cards of the given "cards" (by localToken). */
    private synchronized Map<String, Object> deleteCards(SocketIOClient client, Object data) {
        Driver d = sessions.get(client.getSessionId());
        if (d == null || !(data instanceof Map) || !(((Map<?, ?>) data).get("cards") instanceof List)) return returnCode(406);
        for (Object o : (List<?>) ((Map<?, ?>) data).get("cards"))
            if (o instanceof Map) d.cards.removeIf(c -> c.get("localToken").equals(str(((Map<?, ?>) o).get("localToken"))));
        return returnCode(200);
    }

    /** "createCreditToken": saves the card of a payment service's "token" (406 without one). */
    private synchronized Map<String, Object> createCard(SocketIOClient client, Object data) {
        Driver d = sessions.get(client.getSessionId());
        String token = data instanceof Map ? str(((Map<?, ?>) data).get("token")) : "";
        if (d == null || token.isEmpty()) return returnCode(406);
        String last4 = token.length() > 4 ? token.substring(token.length() - 4) : token;
        Map<String, Object> answer = returnCode(200);
        answer.put("response", addCard(d.userName, "Visa", last4));
        return answer;
    }

    /** check_bonus_top_up: the fleet's bonus ([Fleet.topUpBonusPercent]) on "amount". */
    private synchronized Answer topUpBonus(Map<String, Object> p) {
        if (signedIn == null) return new Answer(401, returnCode(401));
        double amount = Double.parseDouble(str(p.get("amount")));
        Map<String, Object> bonus = new LinkedHashMap<>();
        bonus.put("bonus", amount * fleets.get(signedIn.fleetId).topUpBonusPercent / 100);
        bonus.put("description", "");
        bonus.put("banner", "");
        Map<String, Object> body = returnCode(200);
        body.put("response", bonus);
        return new Answer(200, body);
    }

    /**
     * topup_by_wallet: without "data3ds", a top-up of "amount" on the fleet's e-wallet ("gateway"), answered with the
     * address of its payment page; with the address that page sent the driver back to (its "transactionId"), the
     * credit when the page took the payment (walletTopUpsPass), else 402 and the wallet stays as it is.
     */
    private synchronized Answer topUpByWallet(Map<String, Object> p) {
        if (signedIn == null) return new Answer(401, returnCode(401));
        Driver d = signedIn;
        String data3ds = str(p.get("data3ds"));
        if (data3ds.isEmpty()) {
            String gateway = fleets.get(d.fleetId).walletGateway;
            if (gateway == null || !gateway.equals(str(p.get("gateway")))) return new Answer(200, returnCode(406));
            double amount;
            try { amount = Double.parseDouble(str(p.get("amount"))); } catch (NumberFormatException e) { return new Answer(200, returnCode(476)); }
            if (amount < 1 || !d.walletCurrency.equals(str(p.get("currencyISO")))) return new Answer(200, returnCode(476));
            String id = UUID.randomUUID().toString();
            walletTopUps.put(id, new LinkedHashMap<>(Map.of("userName", d.userName, "amount", amount, "gateway", gateway)));
            Map<String, Object> page = new LinkedHashMap<>();
            page.put("url", httpUrl() + "/wallet/pay?transactionId=" + id);
            page.put("transactionId", id);
            Map<String, Object> body = returnCode(200);
            body.put("response", page);
            return new Answer(200, body);
        }
        Map<String, Object> back = new LinkedHashMap<>();
        parseForm(data3ds.contains("?") ? data3ds.substring(data3ds.indexOf('?') + 1) : "", back);
        Map<String, Object> t = walletTopUps.get(str(back.get("transactionId")));
        if (t == null || !d.userName.equals(t.get("userName"))) return new Answer(200, returnCode(404));
        if (!walletTopUpsPass) {
            Map<String, Object> body = returnCode(402);
            body.put("response", Map.of("message", t.get("gateway") + ": the payment was not made"));
            return new Answer(200, body);
        }
        walletTopUps.remove(str(back.get("transactionId")));
        double amount = (Double) t.get("amount");
        d.creditBalance += amount;
        addTransaction(d.userName, "credit", 1, amount, "Top up by " + t.get("gateway"), "");
        return new Answer(200, returnCode(200));
    }

    /** The e-wallet's payment page of a top-up, whose link sends the driver back to the fleet (this server under its name). */
    private synchronized Answer walletPage(String transactionId) {
        Map<String, Object> t = walletTopUps.get(transactionId);
        if (t == null) return new Answer(404, new Page("<html><body>No such payment</body></html>"));
        return new Answer(200, new Page("<html><body><p>" + t.get("gateway") + ": " + t.get("amount") + " "
                + (walletTopUpsPass ? "paid" : "not paid") + "</p><a href=\"http://localhost:" + port
                + "/wallet/return?transactionId=" + transactionId + "\">Back</a></body></html>"));
    }

    /** Adds a passenger that a driver can find by [phone] (the full number) and top up. */
    public synchronized Map<String, Object> addCustomer(String phone, String fullName, String currencyISO) {
        Map<String, Object> c = new LinkedHashMap<>();
        c.put("_id", "pax" + (customers.size() + 1));
        c.put("fullName", fullName);
        c.put("phone", phone);
        c.put("walletCurrency", currencyISO);
        c.put("walletBalance", 0.0);
        customers.put(phone, c);
        return c;
    }

    /** Marks the driver as the one signed in on the device, as a token grant does. */
    public synchronized void signIn(String userName) { signedIn = driver(userName); }

    /** The driver logged in on a socket session, or null. */
    public Driver sessionDriver(UUID sessionId) { return sessions.get(sessionId); }

    /** Whether the driver is logged in on a socket session: the sockets that [offerBooking] and [offerGroup] reach. */
    public boolean loggedIn(String userName) { return sessions.containsValue(driver(userName)); }

    /**
     * Offers the booking to the driver: it joins the driver's bookings and goes as the "rqJob" event
     * to each socket the driver is logged in on. Returns how many sockets it reached.
     */
    public int offerBooking(String userName, Map<String, Object> booking) {
        Driver d = driver(userName);
        synchronized (this) { d.bookings.add(asOffered(booking, d.fleetId)); }
        int sent = 0;
        for (Map.Entry<UUID, Driver> e : sessions.entrySet()) {
            SocketIOClient client = e.getValue() == d ? io.getClient(e.getKey()) : null;
            if (client == null) continue;
            client.sendEvent("rqJob", booking);
            sent++;
        }
        return sent;
    }

    /**
     * A transport job as the server offers it: the fleet's ("fleetId"), booked at its command centre ("bookFrom" "CC",
     * unless given), with its stops, the request's pick-up and destination as its pick-up and drop-off points
     * ("puPoints", "doPoints"), through which the app runs it; deliveries and trips' bookings are left as they are.
     */
    private static Map<String, Object> asOffered(Map<String, Object> b, String fleetId) {
        Object request = b.get("request");
        if (b.containsKey("deliveryInfo") || b.containsKey("tripId") || !(request instanceof Map)) return b;
        b.putIfAbsent("fleetId", fleetId);
        b.putIfAbsent("bookFrom", "CC");
        for (String[] stop : new String[][]{{"pickup", "puPoints"}, {"destination", "doPoints"}}) {
            Object address = ((Map<?, ?>) request).get(stop[0]);
            if (address != null) b.putIfAbsent(stop[1], List.of(new LinkedHashMap<>(Map.of("order", 1, "status", "booked", "address", address))));
        }
        return b;
    }

    /**
     * Offers several bookings to the driver at once, as the server's group dispatch does: each joins the driver's
     * bookings and goes as a "newJob" event to each socket the driver is logged in on. Returns how many events it sent.
     */
    public int offerGroup(String userName, List<Map<String, Object>> bookings) {
        Driver d = driver(userName);
        synchronized (this) { for (Map<String, Object> b : bookings) d.bookings.add(asOffered(b, d.fleetId)); }
        int sent = 0;
        for (Map.Entry<UUID, Driver> e : sessions.entrySet()) {
            SocketIOClient client = e.getValue() == d ? io.getClient(e.getKey()) : null;
            if (client == null) continue;
            for (Map<String, Object> booking : bookings) {
                client.sendEvent("newJob", booking);
                sent++;
            }
        }
        return sent;
    }

    /**
     * The server changed or cancelled one of the driver's bookings: the booking goes with its "updateStatus" (-1 for
     * cancelled, which also ends it here) and "msg" as the "updateBook" event to the driver's sockets.
     */
    public int updateBooking(String userName, String bookId, int updateStatus, String msg) {
        Map<String, Object> payload = new LinkedHashMap<>();
        synchronized (this) {
            for (Map<String, Object> b : driver(userName).bookings) if (bookId.equals(b.get("bookId"))) {
                if (updateStatus == -1) b.put("status", "canceled");
                payload.putAll(b);
            }
        }
        payload.put("bookId", bookId);
        payload.put("updateStatus", updateStatus);
        payload.put("msg", msg);
        return push(userName, "updateBook", payload);
    }

    /** Asks the driver to join the queue [queueId] (named [name]): the "enterQueue" event (EnterQueue: queueId, name). */
    public int askToJoinQueue(String userName, String queueId, String name) {
        Map<String, Object> payload = new LinkedHashMap<>();
        payload.put("queueId", queueId);
        payload.put("name", name);
        return push(userName, "enterQueue", payload);
    }

    /** Puts the driver in the queue [queueId] as the server's dispatcher does: the "forceEnterQueue" event (queueInfo, position). */
    public int putInQueue(String userName, String queueId) {
        Map<String, Object> info = new LinkedHashMap<>();
        synchronized (this) {
            Driver d = driver(userName);
            queues.values().forEach(q -> q.remove(d));
            queues.get(queueId).add(d);
            d.queueId = queueId;
            info.put("queueId", queueId);
            info.put("position", String.valueOf(queues.get(queueId).size()));
            info.put("joined", true);
        }
        Map<String, Object> payload = new LinkedHashMap<>();
        payload.put("queueInfo", info);
        payload.put("position", info.get("position"));
        return push(userName, "forceEnterQueue", payload);
    }

    /** Takes the driver out of their queue: the "kickOutQueue" event. */
    public int kickOutOfQueue(String userName) {
        synchronized (this) {
            Driver d = driver(userName);
            queues.values().forEach(q -> q.remove(d));
            d.queueId = null;
        }
        return push(userName, "kickOutQueue", new LinkedHashMap<>());
    }

    /** Sends [event] with [payload] to each socket the driver is logged in on; returns how many it reached. */
    private int push(String userName, String event, Object payload) {
        Driver d = driver(userName);
        int sent = 0;
        for (Map.Entry<UUID, Driver> e : sessions.entrySet()) {
            SocketIOClient client = e.getValue() == d ? io.getClient(e.getKey()) : null;
            if (client == null) continue;
            client.sendEvent(event, payload);
            sent++;
        }
        return sent;
    }

    /** The offers declined so far, each with its "bookId" (and what the app sent with it). */
    public synchronized List<Map<String, Object>> denied() { return copyOf(denied); }

    // ---- REST ----

    private static final class Answer {
        final int status;
        final Object body;
        Answer(int status, Object body) { this.status = status; this.body = body; }
    }

    /** An HTML page as the body of an answer. */
    private static final class Page {
        final String html;
        Page(String html) { this.html = html; }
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
                        req.headers().get(HttpHeaderNames.CONTENT_TYPE), req.content().toString(StandardCharsets.UTF_8),
                        req.headers().get(HttpHeaderNames.AUTHORIZATION));
            } catch (RuntimeException e) {
                a = new Answer(500, error("server_error", String.valueOf(e)));
            } finally {
                req.release();
            }
            boolean page = a.body instanceof Page;
            boolean image = a.body instanceof byte[];
            byte[] bytes = image ? (byte[]) a.body
                    : (page ? ((Page) a.body).html : gson.toJson(a.body)).getBytes(StandardCharsets.UTF_8);
            FullHttpResponse res = new DefaultFullHttpResponse(HttpVersion.HTTP_1_1,
                    HttpResponseStatus.valueOf(a.status), Unpooled.wrappedBuffer(bytes));
            res.headers().set(HttpHeaderNames.CONTENT_TYPE, image ? "image/jpeg"
                    : page ? "text/html; charset=utf-8" : "application/json; charset=utf-8");
            res.headers().setInt(HttpHeaderNames.CONTENT_LENGTH, bytes.length);
            HttpUtil.setKeepAlive(res, keepAlive);
            ChannelFuture f = ctx.writeAndFlush(res);
            if (!keepAlive) f.addListener(ChannelFutureListener.CLOSE);
        }
    }

    private Answer handleHttp(String path, String rawQuery, String contentType, String body, String authorization) {
        try {
            Map<String, Object> params = readParams(rawQuery, contentType, body);
            if (path.startsWith("/static/") && path.endsWith(".json")) {
                return remoteConfig(path.substring("/static/".length(), path.length() - ".json".length()));
            } else if (path.equals("/api/fleet/info") || path.equals("/api/fleet/get-by-id")) {
                return new Answer(200, fleetInfo(params));
            } else if (path.equals("/oauth/app/token")) {
                return tokenGrant(params);
            } else if (path.equals("/api/log_level")) {
                return logLevel(str(params.get("url")));
            } else if (path.equals("/api/v1/report/get-inbox-app")) {
                return new Answer(200, inboxPage(params));
            } else if (path.startsWith("/api/v1/object/InboxContent/")) {
                return inboxContent(path.substring("/api/v1/object/InboxContent/".length()));
            } else if (path.equals("/api/notification_tracking")) {
                synchronized (this) { trackedCampaigns.add(str(params.get("campaignId"))); }
                return new Answer(200, returnCode(200));
            } else if (path.startsWith("/api/v3/emergency/")) {
                return emergency(path.substring("/api/v3/emergency/".length()), params);
            } else if (path.equals("/api/v3/marketplace/deny_booking")) {
                List<?> list = params.get("list") instanceof List ? (List<?>) params.get("list") : new ArrayList<>();
                synchronized (this) { for (Object o : list) if (o instanceof Map) denied.add(new LinkedHashMap<>((Map<String, Object>) o)); }
                return new Answer(200, returnCode(list.isEmpty() ? 400 : 200));
            } else if (path.equals("/api/v3/booking/get_info")) {
                Driver d = driverForToken(bearer(authorization));
                if (d == null) return new Answer(401, error("invalid_token", "no or expired access token"));
                return new Answer(200, bookingInfo(d, str(params.get("bookId"))));
            } else if (path.startsWith("/menu/")) {
                return new Answer(200, menu(path.substring("/menu/".length())));
            } else if (path.equals("/item/get_items_output_data")) {
                return new Answer(200, itemsOutput(params.get("items")));
            } else if (path.equals("/api/v3/setting/check_facemask")) {
                return new Answer(200, checkFaceMask(body));
            } else if (path.equals("/api/v3/delivery/upload")) {
                return deliveryPhoto(bearer(authorization), body);
            } else if (path.equals("/api/location/f1")) {
                synchronized (this) { locations.add(params); }
                return new Answer(200, returnCode(200));
            } else if (path.equals("/api/v3/deeplink")) {
                return new Answer(200, shortLink(str(params.get("link"))));
            } else if (path.equals("/events") || path.equals("/events-detail") || path.equals("/leaderboard")) {
                return eventPage(path.substring(1), str(params.get("eventId")));
            } else if (path.startsWith("/api/v3/referral/") || path.startsWith("/api/v1/report/") && path.contains("referral")) {
                Driver d = driverForToken(bearer(authorization));
                if (d == null) return new Answer(401, error("invalid_token", "no or expired access token"));
                return referral(d, path, params);
            } else if (path.equals("/api/v3/setting/get_banner_ads")) {
                Driver d = driverForToken(bearer(authorization));
                if (d == null) return new Answer(401, error("invalid_token", "no or expired access token"));
                synchronized (this) { return new Answer(200, copyOf(fleets.get(d.fleetId).banners)); }
            } else if (path.equals("/api/setting/referral_social")) {
                return new Answer(200, referralSocial(params));
            } else if (path.equals("/api/v1/report/list-tickets-by-driver-and-status")) {
                return new Answer(200, receipts(params));
            } else if (path.equals("/api/v1/report/list-tickets-by-driver")) {
                return new Answer(200, bookingReport(params));
            } else if (path.equals("/api/v3/logchat")) {
                synchronized (this) { return new Answer(200, copyOf(chats.getOrDefault(str(params.get("bookId")), new ArrayList<>()))); }
            } else if (path.equals("/api/v1/report/get-report-settlement")) {
                return new Answer(200, earnings(params));
            } else if (path.equals("/api/v1/report/get-settlement-history")) {
                return new Answer(200, settlementHistory(params));
            } else if (path.equals("/api/v3/marketplace/accept_booking")) {
                return new Answer(200, takeMarketplaceJob(bearer(authorization), str(params.get("bookId"))));
            } else if (path.equals("/api/v3/marketplace/get_bookings")) {
                return marketplaceJobs(bearer(authorization), params);
            } else if (path.equals("/api/v3/marketplace/filter_setting")) {
                return marketplaceZones(bearer(authorization));
            } else if (path.equals("/api/v3/get_wallet_info")) {
                return walletInfo();
            } else if (path.equals("/api/v2/get_required_fields")) {
                Map<String, Object> form = returnCode(200);
                synchronized (this) { form.put("response", new LinkedHashMap<>(bankForm)); }
                return new Answer(200, form);
            } else if (path.equals("/api/v3/check_stripe_ACHToken") || path.equals("/api/v3/update_bank_profile")
                    || path.equals("/api/v3/remove_bank_profile")) {
                return bankProfile(path, params);
            } else if (path.equals("/api/v3/gateway_file_id")) {
                return uploadFiles(params);
            } else if (path.equals("/api/v3/get_customer_by_phone")) {
                return customerByPhone(params);
            } else if (path.equals("/api/v3/check_bonus_top_up")) {
                return topUpBonus(params);
            } else if (path.equals("/api/v3/topup_by_wallet")) {
                return topUpByWallet(params);
            } else if (path.equals("/wallet/pay")) {
                return walletPage(str(params.get("transactionId")));
            } else if (path.equals("/api/v3/driver_topup_pax")) {
                return topUpPax(params);
            } else if (path.equals("/api/v3/withdrawal_request")) {
                return withdraw(params);
            } else if (path.equals("/api/v1/report/driver-deposit-mobile")) {
                return transactions("credit", params);
            } else if (path.equals("/api/v1/report/transaction-history")) {
                return transactions("cash", params);
            } else if (path.equals("/api/v3/about/get_content")) {
                return new Answer(200, aboutContent(params));
            } else if (path.equals("/api/v3/toggle-incoming-job")) {
                Driver d = driverForToken(bearer(authorization));
                if (d == null) return new Answer(401, error("invalid_token", "no or expired access token"));
                return new Answer(200, toggleIncomingJobs(d, params));
            } else if (path.startsWith("/api/v3/intercity/")) {
                Driver d = driverForToken(bearer(authorization));
                if (d == null) return new Answer(401, error("invalid_token", "no or expired access token"));
                return intercity(d, path.substring("/api/v3/intercity/".length()), params);
            } else if (path.startsWith("/avatar/")) {
                byte[] avatar = avatarImage(path);
                if (avatar != null) return new Answer(200, avatar);
            }
            return new Answer(404, error("not_found", "no such path: " + path));
        } catch (JsonSyntaxException e) {
            return new Answer(400, error("invalid_request", "malformed JSON body"));
        }
    }

    /** The referral paths of the driver [d]: edit or confirm the code, the referred users, the earnings. */
    @SuppressWarnings("unchecked")
    private synchronized Answer referral(Driver d, String path, Map<String, Object> p) {
        if (path.equals("/api/v3/referral/edit_code")) {
            String code = str(p.get("code")).trim();
            if (code.length() < 4 || code.length() > 16) return new Answer(400, error("refused", "InvalidCode", "4 to 16 characters"));
            if (d.referralEdited) return new Answer(400, error("refused", "CodeUpdatedAlready", "the code was changed already"));
            Driver owner = driverWithCode(code);
            if (owner != null && owner != d) return new Answer(400, error("refused", "CodeAlreadyExists", "the code is taken"));
            d.referralCode = code;
            d.referralEdited = true;
            return new Answer(200, Map.of("code", code));
        } else if (path.equals("/api/v3/referral/edited_code")) {
            d.referralEdited = true;
            return new Answer(200, Map.of("code", d.referralCode, "edited", true));
        } else if (path.endsWith("/app-referral-history")) {
            List<Map<String, Object>> users = new ArrayList<>();
            for (Map<String, Object> u : d.referred) {
                Map<String, Object> copy = new LinkedHashMap<>(u);
                copy.remove("earnings");
                users.add(copy);
            }
            return new Answer(200, page(users, p));
        } else if (path.endsWith("/referral-earning")) {
            String from = str(p.get("fromDate")), to = str(p.get("toDate")), currency = str(p.get("currencyISO"));
            List<Map<String, Object>> rows = new ArrayList<>();
            double sum = 0;
            for (Map<String, Object> u : d.referred)
                for (Map<String, Object> e : (List<Map<String, Object>>) u.get("earnings")) {
                    String time = str(e.get("completedTime"));
                    if (time.compareTo(from) < 0 || time.compareTo(to) > 0) continue;
                    if (!currency.isEmpty() && !currency.equals(e.get("currencyISO"))) continue;
                    rows.add(e);
                    sum += (Double) e.get("earning");
                }
            Map<String, Object> body = page(rows, p);
            body.put("totalEarning", sum);
            body.put("currencyISO", currency.isEmpty() ? fleets.get(d.fleetId).currencyISO : currency);
            return new Answer(200, body);
        }
        return new Answer(404, error("not_found", "no such path: " + path));
    }

    /** {total, list} with the items from "from" on, at most "size" of them. */
    private static Map<String, Object> page(List<Map<String, Object>> items, Map<String, Object> p) {
        int from = p.containsKey("from") ? Integer.parseInt(str(p.get("from"))) : 0;
        int size = p.containsKey("size") ? Integer.parseInt(str(p.get("size"))) : items.size();
        Map<String, Object> body = new LinkedHashMap<>();
        body.put("total", items.size());
        body.put("list", items.subList(Math.min(from, items.size()), Math.min(from + size, items.size())));
        return body;
    }

    /** The fleet's share text for a code, with the promo's value; "[SCHEME_LINK]" stays for the app's link. */
    private synchronized Map<String, Object> referralSocial(Map<String, Object> p) {
        Fleet f = fleets.get(str(p.get("fleetId")));
        if (f == null) return error("not_found", "no fleet " + str(p.get("fleetId")));
        Map<String, Object> social = new LinkedHashMap<>();
        social.put("sendReferralsCode", String.format(f.referralShareText, str(p.get("code")),
                f.referralPromoValue + " " + f.currencyISO + " (" + str(p.get("promo")) + ")"));
        social.put("sendReferralsCodeSubject", f.name);
        return Map.of("socialMedia", social);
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
        Map<String, Object> body = new LinkedHashMap<>();
        synchronized (this) {
            domain.put("reset", resetConfig);
            body.put("reset", resetConfig);
        }
        body.put("domain", domain);
        return new Answer(200, body);
    }

    /** FleetResponse shape: returnCode 200 with the fleet (and its drvApp when set), or 404; globalZones always present. */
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
            if (f.versionName != null) {
                Map<String, Object> app = new LinkedHashMap<>();
                app.put("versionName", f.versionName);
                app.put("versionInfo", f.versionInfo);
                body.put("drvApp", app);
            }
        }
        body.put("globalZones", f == null ? new ArrayList<>() : copyOf(f.globalZones));
        return body;
    }

    /** The log level of the fleet the app names (its query "url" holds the fleet code). */
    private synchronized Answer logLevel(String fleetId) {
        Fleet f = fleets.get(fleetId);
        if (f == null) return new Answer(404, error("not_found", "no fleet " + fleetId));
        Map<String, Object> body = new LinkedHashMap<>();
        body.put("level", f.logLevel);
        return new Answer(200, body);
    }

    /** OAuth password / device_token / authorization_code grant; failures answer HTTP 400 with an OAuth error body. */
    private static Map<String, Object> returnCode(int code) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("returnCode", code);
        return m;
    }

    /** One page (from, size) of the inbox of the driver named by criteria.userId. */
    private synchronized Map<String, Object> inboxPage(Map<String, Object> p) {
        Object criteria = p.get("criteria");
        String userId = criteria instanceof Map ? str(((Map<?, ?>) criteria).get("userId")) : "";
        List<Map<String, Object>> list = new ArrayList<>();
        for (Driver d : drivers) if (d.userId.equals(userId)) list = d.inbox;
        int from = (int) Double.parseDouble(firstNonEmpty(str(p.get("from")), "0"));
        int size = (int) Double.parseDouble(firstNonEmpty(str(p.get("size")), "20"));
        Map<String, Object> body = new LinkedHashMap<>();
        body.put("list", copyOf(list.subList(Math.min(from, list.size()), Math.min(from + size, list.size()))));
        return body;
    }

    /** The message with this id, or the latest message of the campaign with this id. */
    private synchronized Answer inboxContent(String id) {
        for (Driver d : drivers)
            for (Map<String, Object> m : d.inbox)
                if (id.equals(m.get("_id")) || id.equals(m.get("campaignId"))) return new Answer(200, new LinkedHashMap<>(m));
        return new Answer(404, error("not_found", "no message " + id));
    }

    private synchronized Answer emergency(String action, Map<String, Object> p) {
        if (action.equals("get_contacts")) {
            Map<String, Object> body = returnCode(200);
            body.put("response", copyOf(contacts));
            return new Answer(200, body);
        }
        Map<String, Object> found = null;
        for (Map<String, Object> c : contacts) if (c.get("_id").equals(str(p.get("_id")))) found = c;
        if (action.equals("add_contact") || action.equals("update_contact")) {
            if (action.equals("update_contact") && found == null) return new Answer(404, error("not_found", "no contact"));
            Object phone = p.get("phone");
            if (!(phone instanceof Map) || str(((Map<?, ?>) phone).get("number")).isEmpty())
                return new Answer(400, error("invalid_request", "phone number missing"));
            Map<String, Object> body = returnCode(200);
            body.put("response", saveContact(p, found));
            return new Answer(200, body);
        } else if (action.equals("remove_contact")) {
            if (found == null) return new Answer(404, error("not_found", "no contact"));
            contacts.remove(found);
            return new Answer(200, returnCode(200));
        }
        return new Answer(404, error("not_found", "no such path: " + action));
    }

    private Map<String, Object> saveContact(Map<String, Object> form, Map<String, Object> contact) {
        if (contact == null) {
            contact = new LinkedHashMap<>();
            contact.put("_id", UUID.randomUUID().toString());
            contacts.add(contact);
        }
        contact.put("name", str(form.get("name")));
        contact.put("phone", form.get("phone"));
        contact.put("autoAlert", Boolean.TRUE.equals(form.get("autoAlert")));
        return new LinkedHashMap<>(contact);
    }

    private synchronized Map<String, Object> shortLink(String link) {
        String code = Integer.toString(shortLinks.size() + 1, 36);
        shortLinks.put(code, link);
        Map<String, Object> body = returnCode(200);
        body.put("shortLink", httpUrl() + "/s/" + code);
        return body;
    }

    /** The events list (each event a link the app opens), one event's page, or its leaderboard. */
    private synchronized Answer eventPage(String page, String eventId) {
        StringBuilder html = new StringBuilder("<html><body>");
        if (page.equals("events")) {
            for (Map<String, Object> e : events)
                html.append("<p><a href=\"wezfleetd://event?eventId=").append(e.get("eventId")).append("\">")
                        .append(e.get("name")).append("</a></p>");
        } else {
            Map<String, Object> event = null;
            for (Map<String, Object> e : events) if (e.get("eventId").equals(eventId)) event = e;
            if (event == null) return new Answer(404, new Page("<html><body>No such event</body></html>"));
            html.append("<h1>").append(event.get("name")).append("</h1><p>")
                    .append(page.equals("leaderboard") ? "Leaderboard" : event.get("description")).append("</p>");
        }
        return new Answer(200, new Page(html.append("</body></html>").toString()));
    }

    /**
     * One page of a driver's receipts: the completed bookings of driverId (user id) in fleetId
     * whose typeBooking is type, newest first, from offset "from", at most "size" of them.
     */
    private synchronized Map<String, Object> receipts(Map<String, Object> p) {
        List<Map<String, Object>> all = new ArrayList<>();
        for (Driver d : drivers) {
            if (!d.userId.equals(str(p.get("driverId"))) || !d.fleetId.equals(str(p.get("fleetId")))) continue;
            for (Map<String, Object> b : d.bookings)
                if ("completed".equals(b.get("status")) && str(p.get("type")).equals(b.get("typeBooking"))) all.add(b);
        }
        all.sort((a, b) -> str(b.get("completedTime")).compareTo(str(a.get("completedTime"))));
        int from = Math.min((int) Double.parseDouble(str(p.get("from")).isEmpty() ? "0" : str(p.get("from"))), all.size());
        int size = (int) Double.parseDouble(str(p.get("size")).isEmpty() ? "20" : str(p.get("size")));
        Map<String, Object> body = new LinkedHashMap<>();
        body.put("returnCode", 200);
        body.put("response", copyOf(all.subList(from, Math.min(all.size(), from + size))));
        return body;
    }

    /** The report's payment types by the index the app sends (0 all): the receipts' transactionStatus. */
    private static final String[] REPORT_TYPES = {"", "credit", "cash", "canceled", "noshow", "incident", "fleetcard",
            "mdispatchercard", "corporatecard", "directbilling", "prepaid", "qrcode", "applepay", "creditcardexternal",
            "paxwallet", "tngewallet"};

    /**
     * The booking report: the completed bookings of driverId in fleetId completed from startDate
     * to endDate (yyyy-MM-dd HH:mm:ss, UTC) in currency, of the payment type index "type" (0 all);
     * one page of tickets (from, size) and the totals over all of them.
     */
    private synchronized Map<String, Object> bookingReport(Map<String, Object> p) {
        String start = str(p.get("startDate")).replace(' ', 'T');
        String end = str(p.get("endDate")).replace(' ', 'T');
        int type = (int) Double.parseDouble(str(p.get("type")).isEmpty() ? "0" : str(p.get("type")));
        List<Map<String, Object>> all = new ArrayList<>();
        for (Driver d : drivers) {
            if (!d.userId.equals(str(p.get("driverId"))) || !d.fleetId.equals(str(p.get("fleetId")))) continue;
            for (Map<String, Object> b : d.bookings) {
                String at = str(b.get("completedTime"));
                if (!"completed".equals(b.get("status")) || at.compareTo(start) < 0 || at.substring(0, Math.min(19, at.length())).compareTo(end) > 0) continue;
                if (!str(p.get("currency")).isEmpty() && !str(p.get("currency")).equals(b.get("currencyISO"))) continue;
                if (type > 0 && (type >= REPORT_TYPES.length || !REPORT_TYPES[type].equals(b.get("transactionStatus")))) continue;
                all.add(b);
            }
        }
        all.sort((a, b) -> str(b.get("completedTime")).compareTo(str(a.get("completedTime"))));
        double total = 0;
        List<Map<String, Object>> tickets = new ArrayList<>();
        for (Map<String, Object> b : all) {
            double amount = ((Number) b.get("total")).doubleValue();
            total += amount;
            Map<String, Object> t = new LinkedHashMap<>(b);
            for (String k : new String[] {"fare", "subTotal", "grossEarning", "netEarning", "ridePayment"}) t.put(k, amount);
            tickets.add(t);
        }
        int from = Math.min((int) Double.parseDouble(str(p.get("from")).isEmpty() ? "0" : str(p.get("from"))), tickets.size());
        int size = (int) Double.parseDouble(str(p.get("size")).isEmpty() ? "20" : str(p.get("size")));
        Map<String, Object> sums = new LinkedHashMap<>();
        sums.put("totalReceipts", all.size());
        for (String k : new String[] {"fare", "total", "subTotal", "grossEarning", "netEarning", "ridePayment"}) sums.put(k, total);
        Map<String, Object> report = new LinkedHashMap<>();
        report.put("ticket", tickets.subList(from, Math.min(tickets.size(), from + size)));
        report.put("total", sums);
        Map<String, Object> body = new LinkedHashMap<>();
        body.put("returnCode", 200);
        body.put("response", report);
        return body;
    }

    /** The driver that a report body names (driverId in fleetId), or null. */
    private Driver reportDriver(Map<String, Object> p) {
        for (Driver d : drivers)
            if (d.userId.equals(str(p.get("driverId"))) && d.fleetId.equals(str(p.get("fleetId")))) return d;
        return null;
    }

    /** The driver's bookings in [currency] completed from [start] to [end] (yyyy-MM-dd HH:mm:ss; empty: no bound). */
    private List<Map<String, Object>> completed(Driver d, String start, String end, String currency) {
        List<Map<String, Object>> found = new ArrayList<>();
        for (Map<String, Object> b : d.bookings) {
            String at = str(b.get("completedTime"));
            at = at.substring(0, Math.min(19, at.length()));
            if (!"completed".equals(b.get("status")) || at.compareTo(start.replace(' ', 'T')) < 0
                    || !end.isEmpty() && at.compareTo(end.replace(' ', 'T')) > 0) continue;
            if (currency.isEmpty() || currency.equals(b.get("currencyISO"))) found.add(b);
        }
        return found;
    }

    private static double sum(List<Map<String, Object>> bookings) {
        double total = 0;
        for (Map<String, Object> b : bookings) total += ((Number) b.get("total")).doubleValue();
        return total;
    }

    /**
     * Settles the driver's earnings: the bookings completed after the previous settlement and up
     * to [settledDate] (yyyy-MM-dd HH:mm:ss), in the fleet's currency. The history lists it first.
     */
    public synchronized Map<String, Object> settle(String userName, String settledDate) {
        Driver d = driver(userName);
        String since = d.settlements.isEmpty() ? "" : str(d.settlements.get(0).get("settledDate"));
        List<Map<String, Object>> paid = new ArrayList<>();
        for (Map<String, Object> b : completed(d, since, settledDate, fleets.get(d.fleetId).currencyISO))
            if (since.isEmpty() || str(b.get("completedTime")).compareTo(since.replace(' ', 'T')) > 0) paid.add(b);
        Map<String, Object> s = new LinkedHashMap<>();
        s.put("settledDate", settledDate);
        s.put("totalEarning", sum(paid));
        s.put("totalBookings", paid.size());
        s.put("currencyISO", fleets.get(d.fleetId).currencyISO);
        d.settlements.add(0, s);
        return s;
    }

    /**
     * ReportResponse2 of get-report-settlement: the driver's earnings over the dates asked, and with
     * "statistics" one entry per day of the seven from the start date.
     */
    private synchronized Map<String, Object> earnings(Map<String, Object> p) {
        Driver d = reportDriver(p);
        if (d == null) return returnCode(404);
        String start = str(p.get("startDate")), end = str(p.get("endDate")), currency = str(p.get("currencyISO"));
        List<Map<String, Object>> all = completed(d, start, end, currency);
        Map<String, Object> report = new LinkedHashMap<>();
        report.put("totalEarning", sum(all));
        report.put("totalBookings", all.size());
        report.put("currencyISO", currency);
        if ("true".equals(str(p.get("statistics"))) && start.length() >= 10) {
            List<Map<String, Object>> days = new ArrayList<>();
            java.time.LocalDate first = java.time.LocalDate.parse(start.substring(0, 10));
            for (int i = 0; i < 7; i++) {
                String day = first.plusDays(i).toString();
                List<Map<String, Object>> of = new ArrayList<>();
                for (Map<String, Object> b : all) if (str(b.get("completedTime")).startsWith(day)) of.add(b);
                Map<String, Object> entry = new LinkedHashMap<>();
                entry.put("date", day);
                entry.put("totalEarning", sum(of));
                entry.put("totalBookings", of.size());
                days.add(entry);
            }
            report.put("statistics", days);
        }
        Map<String, Object> body = returnCode(200);
        body.put("response", report);
        return body;
    }

    /** SettlementSummaryResponse: the driver's settlements in the currency asked, newest first. */
    private synchronized Map<String, Object> settlementHistory(Map<String, Object> p) {
        Driver d = reportDriver(p);
        if (d == null) return returnCode(404);
        List<Map<String, Object>> list = new ArrayList<>();
        for (Map<String, Object> s : d.settlements)
            if (str(p.get("currencyISO")).isEmpty() || str(p.get("currencyISO")).equals(s.get("currencyISO"))) list.add(s);
        Map<String, Object> body = returnCode(200);
        body.put("response", list);
        return body;
    }

    /** The image of the driver whose current avatar path this is, or null. */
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
            } else if ("authorization_code".equals(grant)) {
                found = codes.remove(str(p.get("code")));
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
        synchronized (this) {
            String terms = fleets.get(found.fleetId).terms;
            if (terms != null) body.put("termModel", terms);
        }
        return new Answer(200, body);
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
        if (d.bankAccount != null) response.put("bankAccount", new LinkedHashMap<>(d.bankAccount));
        Map<String, Object> body = returnCode(200);
        body.put("response", response);
        return new Answer(200, body);
    }

    /**
     * Takes "amount" out of the signed-in driver's cash wallet to "transferType" ("bankAccount": a
     * verified bank account, "creditWallet": the credit wallet) and records it; 488 above the
     * balance, 486 / 487 below the minimum of 1, 484 without a verified bank account.
     */
    private synchronized Answer withdraw(Map<String, Object> p) {
        if (signedIn == null) return new Answer(401, returnCode(401));
        Driver d = signedIn;
        double amount = Double.parseDouble(str(p.get("amount")));
        String to = str(p.get("transferType"));
        boolean toBank = to.equals("bankAccount");
        if (!toBank && !to.equals("creditWallet")) return new Answer(200, returnCode(406));
        if (amount > d.cashBalance) return new Answer(200, returnCode(488));
        if (amount < 1) return new Answer(200, returnCode(toBank ? 486 : 487));
        if (toBank && (d.bankAccount == null || !Boolean.TRUE.equals(d.bankAccount.get("isVerified"))))
            return new Answer(200, returnCode(484));
        d.cashBalance -= amount;
        if (!toBank) d.creditBalance += amount;
        addTransaction(d.userName, "cash", to, -amount, toBank ? "Transfer to bank" : "Transfer to credit wallet", "");
        Map<String, Object> body = returnCode(200);
        body.put("response", money(d.walletCurrency, amount));
        return new Answer(200, body);
    }

    /**
     * The signed-in driver's bank account: check_stripe_ACHToken answers it (bankInfo absent when
     * none is on file), update_bank_profile stores the form's fields as a new, unverified account,
     * remove_bank_profile drops it.
     */
    private synchronized Answer bankProfile(String path, Map<String, Object> p) {
        if (signedIn == null) return new Answer(401, returnCode(401));
        Driver d = signedIn;
        if (path.endsWith("remove_bank_profile")) {
            d.bankAccount = null;
            return new Answer(200, returnCode(200));
        }
        if (path.endsWith("update_bank_profile")) {
            d.bankAccount = new LinkedHashMap<>(p);
            d.bankAccount.put("isVerified", false);
        }
        Map<String, Object> status = new LinkedHashMap<>();
        status.put("isVerified", d.bankAccount != null && Boolean.TRUE.equals(d.bankAccount.get("isVerified")));
        if (d.bankAccount != null) status.put("bankInfo", new LinkedHashMap<>(d.bankAccount));
        Map<String, Object> body = returnCode(200);
        body.put("response", status);
        return new Answer(200, body);
    }

    /** Keeps each ID photo sent (Base64; "-1" removes one, which gets no id) and answers its file id. */
    private synchronized Answer uploadFiles(Map<String, Object> p) {
        Map<String, Object> body = returnCode(200);
        String[][] keys = {{"documentFront", "documentFileId"}, {"documentBack", "documentFileIdBack"},
                {"addlDocumentFront", "addlDocumentFileId"}, {"addlDocumentBack", "addlDocumentFileIdBack"}};
        for (String[] k : keys) {
            String image = str(p.get(k[0]));
            if (image.isEmpty() || image.equals("-1")) continue;
            String id = "file" + (uploadedFiles.size() + 1);
            uploadedFiles.put(id, image);
            body.put(k[1], id);
        }
        return new Answer(200, body);
    }

    /** The passenger with the full number "phone" (_id, fullName, phone); 404 when nobody has it. */
    private synchronized Answer customerByPhone(Map<String, Object> p) {
        Map<String, Object> c = customers.get(str(p.get("phone")));
        if (c == null) return new Answer(200, returnCode(404));
        Map<String, Object> found = new LinkedHashMap<>();
        for (String k : List.of("_id", "fullName", "phone")) found.put(k, c.get(k));
        Map<String, Object> body = returnCode(200);
        body.put("response", found);
        return new Answer(200, body);
    }

    /**
     * Moves "amount" from the signed-in driver's credit wallet to the wallet of the passenger
     * "userId" and records it; 404 for an unknown passenger, 406 above the driver's credit or for
     * another currency than the driver's.
     */
    private synchronized Answer topUpPax(Map<String, Object> p) {
        if (signedIn == null) return new Answer(401, returnCode(401));
        Driver d = signedIn;
        Map<String, Object> c = null;
        for (Map<String, Object> x : customers.values()) if (x.get("_id").equals(str(p.get("userId")))) c = x;
        if (c == null) return new Answer(200, returnCode(404));
        double amount = Double.parseDouble(str(p.get("amount")));
        if (amount <= 0 || amount > d.creditBalance || !d.walletCurrency.equals(str(p.get("currencyISO"))))
            return new Answer(200, returnCode(406));
        d.creditBalance -= amount;
        c.put("walletBalance", (Double) c.get("walletBalance") + amount);
        addTransaction(d.userName, "credit", "topUpPax", -amount, "Top up for " + c.get("fullName") + " " + str(p.get("note")), "");
        return new Answer(200, returnCode(200));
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
        if (body.startsWith("[")) {
            params.put("list", gson.fromJson(body, List.class));
        } else if (body.startsWith("{") || type.contains("json")) {
            if (!body.isEmpty()) params.putAll(gson.fromJson(body, Map.class));
        } else if (!type.contains("multipart")) {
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

    /** An error answer with the app's error code ("code"), read by ApiException. */
    private static Map<String, Object> error(String error, String code, String description) {
        Map<String, Object> m = error(error, description);
        m.put("code", code);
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
            // no websocket upgrade is offered: the app's client upgrades right after it connects, and netty-socketio
            // now and then lost a reply due during the upgrade (the login's, sent at once), so the driver was never logged in
            config.setTransports(Transport.POLLING);
            // netty-socketio closes a channel 5 s after it opens unless its AuthorizeHandler reads from it;
            // REST requests are answered before that handler, so their keep-alive channels stay open instead
            config.setFirstDataTimeout(Integer.MAX_VALUE);
            // a failure in an event's handling is printed: netty-socketio logs it through SLF4J, which prints nothing here
            config.setExceptionListener(new ExceptionListenerAdapter() {
                @Override
                public void onEventException(Exception e, List<Object> args, SocketIOClient client) { e.printStackTrace(); }

                @Override
                public boolean exceptionCaught(ChannelHandlerContext ctx, Throwable e) { e.printStackTrace(); return false; }
            });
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
            server.addEventListener("changePassword", Object.class, this::onChangePassword);
            server.addEventListener("bookIn", Object.class, (c, data, ack) -> reply(c, ack, "bookIn", bookIn(c)));
            server.addEventListener("bookOff", Object.class, (c, data, ack) -> reply(c, ack, "bookOff", bookOff(c, data)));
            server.addEventListener("joinQueue", Object.class, (c, data, ack) -> reply(c, ack, "joinQueue", joinQueue(c, data)));
            server.addEventListener("leaveQueue", Object.class, (c, data, ack) -> reply(c, ack, "leaveQueue", leaveQueue(c)));
            server.addEventListener("getPosition", Object.class, (c, data, ack) -> reply(c, ack, "getPosition", position(c)));
            server.addEventListener("getListQueue", Object.class, (c, data, ack) -> reply(c, ack, "getListQueue", listQueue()));
            server.addEventListener("getMyTrips", Object.class, (c, data, ack) -> reply(c, ack, "getMyTrips", myTrips(c)));
            server.addEventListener("getListCard", Object.class, (c, data, ack) -> reply(c, ack, "getListCard", listCards(c)));
            server.addEventListener("topupDriverBalance", Object.class, (c, data, ack) -> reply(c, ack, "topupDriverBalance", topUpByCard(c, data)));
            server.addEventListener("deleteListCreditToken", Object.class, (c, data, ack) -> reply(c, ack, "deleteListCreditToken", deleteCards(c, data)));
            server.addEventListener("createCreditToken", Object.class, (c, data, ack) -> reply(c, ack, "createCreditToken", createCard(c, data)));
            server.addEventListener("startTripIntercity", Object.class, (c, data, ack) ->
                    reply(c, ack, "startTripIntercity", startTrip(sessions.get(c.getSessionId()), data)));
            server.addEventListener("cancelTripIntercity", Object.class, (c, data, ack) ->
                    reply(c, ack, "cancelTripIntercity", cancelTrip(sessions.get(c.getSessionId()), data)));
            server.addEventListener("deleteListInbox", Object.class, (client, data, ack) ->
                    reply(client, ack, "deleteListInbox", deleteInbox(sessions.get(client.getSessionId()), data)));
            server.addEventListener("get_documents", Object.class, (client, data, ack) ->
                    reply(client, ack, "get_documents", documentsOf(sessions.get(client.getSessionId()))));
            server.addEventListener("submit_documents", Object.class, (client, data, ack) ->
                    reply(client, ack, "submit_documents", submitDocument(sessions.get(client.getSessionId()), data)));
            server.addEventListener("sendMailApp", Object.class, this::onSendMail);
            server.addEventListener("chat", Object.class, this::onChat);
            server.addEventListener("editProfile", Object.class, this::onEditProfile);
            server.addEventListener("logout", Object.class, this::onLogout);
            server.addEventListener("getCars", Object.class, this::onGetCars);
            server.addEventListener("setVehicle", Object.class, this::onSetVehicle);
            server.addEventListener("arrive_booking", Object.class, (c, data, ack) ->
                    reply(c, ack, "arrive_booking", isDelivering(c, data) ? arriveAtRecipient(c, data) : moveBooking(c, data, "arrived")));
            server.addEventListener("startTrip", Object.class, (c, data, ack) -> reply(c, ack, "startTrip", startTrip(c, data)));
            server.addEventListener("delivery_collect", Object.class, (c, data, ack) -> reply(c, ack, "delivery_collect", collectGoods(c, data)));
            server.addEventListener("delivery_deliver", Object.class, (c, data, ack) -> reply(c, ack, "delivery_deliver", deliverGoods(c, data)));
            server.addEventListener("pickup", Object.class, (c, data, ack) -> reply(c, ack, "pickup", moveBooking(c, data, "engaged")));
            server.addEventListener("drop", Object.class, (c, data, ack) -> reply(c, ack, "drop", drop(c, data)));
            server.addEventListener("noShow", Object.class, (c, data, ack) -> reply(c, ack, "noShow", endBooking(c, data, "noShow")));
            server.addEventListener("cancel", Object.class, (c, data, ack) -> reply(c, ack, "cancel", endBooking(c, data, "canceled")));
            server.addEventListener("driver_cancel", Object.class, (c, data, ack) -> reply(c, ack, "driver_cancel", endBooking(c, data, "canceled")));
            server.addEventListener("complete", Object.class, (c, data, ack) -> reply(c, ack, "complete", endBooking(c, data, "completed")));
            server.addEventListener("request_change_payment_method", Object.class, (c, data, ack) ->
                    reply(c, ack, "request_change_payment_method", changePaymentMethod(c, data)));
            server.addEventListener("updateBDestination", Object.class, (c, data, ack) -> reply(c, ack, "updateBDestination", changeDestination(c, data)));
            server.addEventListener("getFleetInfo", Object.class, (c, data, ack) -> reply(c, ack, "getFleetInfo", fleetInfo(c, data)));
            server.addEventListener("getSOSPhoneNumber", Object.class, (c, data, ack) -> {
                Map<String, Object> answer = sosPhoneNumber(c);
                if (answer != null) reply(c, ack, "getSOSPhoneNumber", answer);
            });
            server.addEventListener("sos", Object.class, (c, data, ack) -> reply(c, ack, "sos", sos(c, data)));
            server.addEventListener("addSignature", Object.class, (c, data, ack) -> reply(c, ack, "addSignature", addSignature(c, data)));
            server.addEventListener("f1", Object.class, (client, data, ack) -> {
                synchronized (this) { if (data instanceof Map) locations.add(new LinkedHashMap<>((Map<String, Object>) data)); }
                reply(client, ack, "f1", returnCode(200));
            });
            server.addEventListener("accept", Object.class, (c, data, ack) -> reply(c, ack, "accept", acceptOffer(c, data)));
            server.addEventListener("deny", Object.class, (client, data, ack) -> {
                boolean known = sessions.containsKey(client.getSessionId()) && data instanceof Map;
                if (known) synchronized (this) { denied.add(new LinkedHashMap<>((Map<String, Object>) data)); }
                reply(client, ack, "deny", returnCode(known ? 200 : 401));
            });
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
        // an inactive driver, or one whose password changed since the token was issued, is refused
        synchronized (this) { if (d != null && (!d.active || !d.password.equals(tokens.get(token).password))) d = null; }
        Map<String, Object> answer = new LinkedHashMap<>();
        if (d == null) {
            answer.put("returnCode", 401);
            answer.put("error", "invalid_token");
            answer.put("message", token.isEmpty() ? "no token" : "invalid or expired token");
        } else {
            sessions.put(client.getSessionId(), d);
            sessionTokens.put(client.getSessionId(), token);
            answer.put("returnCode", 200);
            answer.put("response", userInfo(d));
        }
        if (ack.isAckRequested()) ack.sendAckData(answer);
        client.sendEvent("login", answer);
    }

    /**
     * The signed-in driver's password change: 200 when oldPassword is the driver's password (the
     * new one is kept), 400 when it is not or newPassword is empty, 401 without a socket login.
     */
    private void onChangePassword(SocketIOClient client, Object data, AckRequest ack) {
        Map<?, ?> payload = data instanceof Map ? (Map<?, ?>) data : new HashMap<>();
        Driver d = sessions.get(client.getSessionId());
        String newPassword = str(payload.get("newPassword"));
        Map<String, Object> answer = new LinkedHashMap<>();
        synchronized (this) {
            if (d == null) {
                answer.put("returnCode", 401);
                answer.put("message", "not logged in");
            } else if (!d.password.equals(str(payload.get("oldPassword"))) || newPassword.isEmpty()) {
                answer.put("returnCode", 400);
                answer.put("message", newPassword.isEmpty() ? "new password missing" : "wrong password");
            } else {
                d.password = newPassword;
                d.mustChangePassword = false;
                // the driver changed it: the session's own token stays valid, the others' do not
                Token t = tokens.get(sessionTokens.get(client.getSessionId()));
                if (t != null) t.password = newPassword;
                answer.put("returnCode", 200);
            }
        }
        if (ack.isAckRequested()) ack.sendAckData(answer);
        client.sendEvent("changePassword", answer);
    }

    /** The answer goes to the ack when one was asked for, and is emitted back under the event's name. */
    /** Answers to the ack when one was asked for, and as an event of the same name (as onLogin). */
    private static void reply(SocketIOClient client, AckRequest ack, String event, Object answer) {
        if (ack.isAckRequested()) ack.sendAckData(answer);
        client.sendEvent(event, answer);
    }

    /** Seconds the driver waits at the pick-up before a no-show may be reported. */
    public static final int NO_SHOW_COUNTDOWN = 300;

    /** The booking of the driver with this id, or null. */
    private static Map<String, Object> booking(Driver d, String bookId) {
        for (Map<String, Object> b : d.bookings) if (bookId.equals(b.get("bookId"))) return b;
        return null;
    }

    /**
     * "accept": the driver takes an offer made to them: it becomes the driver's booking ("booked") and is gone from
     * the other drivers' offers; 304 when it is not on offer to the driver (taken, or never made), 401 without a login.
     */
    private synchronized Map<String, Object> acceptOffer(SocketIOClient client, Object data) {
        Driver d = sessions.get(client.getSessionId());
        if (d == null) return returnCode(401);
        String bookId = data instanceof Map ? str(((Map<?, ?>) data).get("bookId")) : "";
        Map<String, Object> b = booking(d, bookId);
        if (b == null || !"offered".equals(b.get("status"))) return returnCode(304);
        for (Driver other : drivers) if (other != d) other.bookings.removeIf(o -> bookId.equals(o.get("bookId")));
        b.put("status", "booked");
        return returnCode(200);
    }

    /** "marketplace/accept_booking": the open job of the fleet becomes the driver's booking; 304 when it is gone. */
    private synchronized Map<String, Object> takeMarketplaceJob(String token, String bookId) {
        Driver d = driverForToken(token);
        if (d == null) d = signedIn;
        if (d == null) return returnCode(401);
        for (Map<String, Object> job : fleets.get(d.fleetId).marketplaceJobs) {
            if (!bookId.equals(job.get("bookId"))) continue;
            fleets.get(d.fleetId).marketplaceJobs.remove(job);
            job.put("status", "booked");
            d.bookings.add(asOffered(job, d.fleetId));
            return returnCode(200);
        }
        return returnCode(304);
    }

    /** The status of the driver's booking ("offered", "booked", ...), or null when the driver has none with this id. */
    public synchronized String bookingStatus(String userName, String bookId) {
        Map<String, Object> b = booking(driver(userName), bookId);
        return b == null ? null : str(b.get("status"));
    }

    /** GET /menu/{menuId}: the menu as one category of its items. */
    private synchronized Map<String, Object> menu(String menuId) {
        Map<String, Object> category = new LinkedHashMap<>();
        category.put("items", copyOf(menus.getOrDefault(menuId, new ArrayList<>())));
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("categories", List.of(category));
        return new LinkedHashMap<>(Map.of("data", data));
    }

    /** "get_items_output_data": each selected item (itemId, quantity) known to a menu, with its name and price. */
    private synchronized Map<String, Object> itemsOutput(Object selected) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (Object o : selected instanceof List ? (List<?>) selected : new ArrayList<>()) {
            if (!(o instanceof Map)) continue;
            String itemId = str(((Map<?, ?>) o).get("itemId"));
            for (List<Map<String, Object>> items : menus.values()) for (Map<String, Object> item : items) {
                if (!itemId.equals(item.get("itemId"))) continue;
                Map<String, Object> line = new LinkedHashMap<>(item);
                line.remove("rules");
                line.put("quantity", ((Map<?, ?>) o).get("quantity"));
                out.add(line);
            }
        }
        return new LinkedHashMap<>(Map.of("data", out));
    }

    /** "check_facemask": the photo (multipart part "image") is kept; 0 when the driver wears a mask, -1 when not, 400 without a photo. */
    private synchronized Map<String, Object> checkFaceMask(String body) {
        int at = body.indexOf("name=\"image\"");
        if (signedIn == null || at < 0) return returnCode(400);
        int start = body.indexOf("\r\n\r\n", at);
        int end = body.indexOf("\r\n--", start + 4);
        int size = start < 0 || end < 0 ? 0 : end - start - 4;
        if (size <= 0) return returnCode(400);
        signedIn.faceMaskPhotos.add(size);
        return returnCode(signedIn.wearsMask ? 0 : -1);
    }

    /**
     * "startTrip": a confirmed delivery job starts: food and mart go on the way to the merchant
     * ("otwMerchant"), a shop-for-you paid at the pick-up to "collecting", others to "booked".
     * returnCode 1, or 2 with another job under way, 3 while booked off, 0 for an unknown booking
     * or one not confirmed.
     */
    private synchronized Map<String, Object> startTrip(SocketIOClient client, Object data) {
        Driver d = sessions.get(client.getSessionId());
        Map<String, Object> b = d == null || !(data instanceof Map) ? null : booking(d, str(((Map<?, ?>) data).get("bookId")));
        if (b == null || !"confirmed".equals(b.get("status"))) return returnCode(0);
        if (d.status == 2) return returnCode(3);
        for (Map<String, Object> other : d.bookings) {
            if (other != b && List.of("booked", "arrived", "engaged", "otwMerchant", "collecting", "delivering").contains(str(other.get("status")))) return returnCode(2);
        }
        String jobType = str(b.get("jobType"));
        Map<?, ?> delivery = b.get("deliveryInfo") instanceof Map ? (Map<?, ?>) b.get("deliveryInfo") : Map.of();
        boolean shopForYou = Boolean.TRUE.equals(delivery.get("shopForYou"));
        b.put("status", jobType.equals("food") || jobType.equals("mart") ? "otwMerchant"
                : shopForYou && Boolean.FALSE.equals(delivery.get("cashOnPickUp")) ? "collecting" : "booked");
        return returnCode(1);
    }

    /**
     * "delivery_collect": the driver has the goods of a started delivery job: collected by the buyer
     * ("client" buyer: "collecting"), else on the way to the recipients ("delivering", each recipient
     * "booked"). returnCode 1, or 0 for an unknown booking or one not under way.
     */
    private synchronized Map<String, Object> collectGoods(SocketIOClient client, Object data) {
        Driver d = sessions.get(client.getSessionId());
        Map<String, Object> b = d == null || !(data instanceof Map) ? null : booking(d, str(((Map<?, ?>) data).get("bookId")));
        if (b == null || !List.of("booked", "arrived", "otwMerchant", "collecting").contains(str(b.get("status")))) return returnCode(0);
        boolean buyer = "buyer".equals(str(((Map<?, ?>) data).get("client")));
        b.put("status", buyer ? "collecting" : "delivering");
        if (!buyer) for (Map<String, Object> r : recipients(b)) r.put("status", "booked");
        return returnCode(1);
    }

    /**
     * "delivery_deliver": the recipient of the sent "order" has its goods: "completed", or "delivered"
     * when it is the last one still to serve, which also makes the booking "delivered". returnCode 1,
     * or 0 for an unknown booking, one not delivering, or a recipient already served.
     */
    private synchronized Map<String, Object> deliverGoods(SocketIOClient client, Object data) {
        Driver d = sessions.get(client.getSessionId());
        Map<String, Object> b = d == null || !(data instanceof Map) ? null : booking(d, str(((Map<?, ?>) data).get("bookId")));
        if (b == null || !"delivering".equals(b.get("status"))) return returnCode(0);
        String order = str(((Map<?, ?>) data).get("order"));
        List<Map<String, Object>> open = new ArrayList<>();
        Map<String, Object> recipient = null;
        for (Map<String, Object> r : recipients(b)) {
            if (List.of("completed", "delivered").contains(str(r.get("status")))) continue;
            open.add(r);
            if (order.equals(str(r.get("order")))) recipient = r;
        }
        if (recipient == null) return returnCode(0);
        boolean last = open.size() == 1;
        recipient.put("status", last ? "delivered" : "completed");
        if (last) b.put("status", "delivered");
        return returnCode(1);
    }

    /** The booking that the sent "bookId" names is on its way to its recipients ("delivering"). */
    private synchronized boolean isDelivering(SocketIOClient client, Object data) {
        Driver d = sessions.get(client.getSessionId());
        Map<String, Object> b = d == null || !(data instanceof Map) ? null : booking(d, str(((Map<?, ?>) data).get("bookId")));
        return b != null && "delivering".equals(b.get("status"));
    }

    /**
     * "arrive_booking" of a delivering booking: the driver is at the recipient of the sent "order",
     * which turns "arrived" (from "booked"). returnCode 1, or 0 for another recipient or one served.
     */
    private synchronized Map<String, Object> arriveAtRecipient(SocketIOClient client, Object data) {
        Map<String, Object> b = booking(sessions.get(client.getSessionId()), str(((Map<?, ?>) data).get("bookId")));
        String order = str(((Map<?, ?>) data).get("order"));
        for (Map<String, Object> r : recipients(b)) {
            if (!order.equals(str(r.get("order"))) || !"booked".equals(r.get("status"))) continue;
            r.put("status", "arrived");
            return returnCode(1);
        }
        return returnCode(0);
    }

    /**
     * POST multipart /api/v3/delivery/upload: a photo of a delivery (part "files"; "description" is
     * its booking id) is kept, and its address answered in a list; an empty list for no photo or a
     * booking that is not the driver's, 401 without a valid token.
     */
    private synchronized Answer deliveryPhoto(String token, String body) {
        Driver d = driverForToken(token);
        if (d == null) return new Answer(401, error("invalid_token", "no or expired access token"));
        String bookId = partOf(body, "description").trim();
        int size = partOf(body, "files").length();
        if (size == 0 || booking(d, bookId) == null) return new Answer(200, new ArrayList<>());
        d.deliveryPhotos.add(size);
        return new Answer(200, new ArrayList<>(List.of("/delivery/" + bookId + "/" + d.deliveryPhotos.size() + ".png")));
    }

    /** The content of the multipart part [name] of body, or "" without it. */
    private static String partOf(String body, String name) {
        int at = body.indexOf("name=\"" + name + "\"");
        int start = at < 0 ? -1 : body.indexOf("\r\n\r\n", at);
        int end = start < 0 ? -1 : body.indexOf("\r\n--", start + 4);
        return end < 0 ? "" : body.substring(start + 4, end);
    }

    /** The recipients of a delivery booking, as maps that the server may change (copies, put back into it). */
    private static List<Map<String, Object>> recipients(Map<String, Object> b) {
        Map<String, Object> info = b.get("deliveryInfo") instanceof Map ? new LinkedHashMap<>((Map<String, Object>) b.get("deliveryInfo")) : new LinkedHashMap<>();
        List<Map<String, Object>> list = new ArrayList<>();
        if (info.get("recipients") instanceof List) for (Object r : (List<?>) info.get("recipients")) list.add(new LinkedHashMap<>((Map<String, Object>) r));
        info.put("recipients", list);
        b.put("deliveryInfo", info);
        return list;
    }

    /** "booking/get_info": 200 with the driver's booking (its driver in drvInfo), 404 for another or unknown one. */
    private synchronized Map<String, Object> bookingInfo(Driver d, String bookId) {
        Map<String, Object> b = booking(d, bookId);
        if (b == null) return returnCode(404);
        Map<String, Object> answer = returnCode(200);
        Map<String, Object> response = new LinkedHashMap<>(b);
        response.put("drvInfo", java.util.Collections.singletonMap("userId", d.userId));
        answer.put("response", response);
        return answer;
    }

    /**
     * "arrive_booking" (status "arrived", from "booked"; a food or mart order on its way to its
     * merchant, "otwMerchant", turns "collecting" there) and "pickup" (status "engaged", from
     * "booked" or "arrived"): answers returnCode 1 (with the no-show countdown on an "arrived"), or 0 for
     * an unknown booking, a move its status does not allow, or no socket login.
     */
    private synchronized Map<String, Object> moveBooking(SocketIOClient client, Object data, String status) {
        Driver d = sessions.get(client.getSessionId());
        Map<String, Object> b = d == null || !(data instanceof Map) ? null : booking(d, str(((Map<?, ?>) data).get("bookId")));
        String from = b == null ? "" : str(b.get("status"));
        boolean atMerchant = "arrived".equals(status) && from.equals("otwMerchant");
        boolean allowed = "arrived".equals(status) ? from.equals("booked") || atMerchant : from.equals("booked") || from.equals("arrived");
        if (!allowed) return returnCode(0);
        b.put("status", atMerchant ? "collecting" : status);
        Map<String, Object> answer = returnCode(1);
        if ("arrived".equals(status) && !atMerchant) answer.put("durationCountdownNoshow", NO_SHOW_COUNTDOWN);
        return answer;
    }

    /**
     * "drop": an engaged booking of the driver is dropped off; answers 200 with its receipt (the
     * booking's "fare", in the fleet's currency, the fees it lets the driver adjust and its passenger's name), or 406
     * when it is not engaged.
     */
    private synchronized Map<String, Object> drop(SocketIOClient client, Object data) {
        Driver d = sessions.get(client.getSessionId());
        Map<String, Object> b = d == null || !(data instanceof Map) ? null : booking(d, str(((Map<?, ?>) data).get("bookId")));
        if (b == null || !"engaged".equals(b.get("status"))) return returnCode(406);
        b.put("status", "droppedOff");
        b.put("distanceTour", ((Map<?, ?>) data).get("distanceTour"));
        Map<String, Object> receipt = new LinkedHashMap<>();
        receipt.put("bookId", b.get("bookId"));
        receipt.put("fare", b.get("fare") instanceof Number ? b.get("fare") : 0);
        receipt.put("currencyISO", fleets.get(d.fleetId).currencyISO);
        // the fees the fleet lets the driver adjust and whether the passenger signs, as the booking has them
        for (String fee : List.of("editBasicFare", "editOtherFees", "otherFeeActive", "addNote", "otherFees", "otherFeeDetail", "travellerSignature", "heavyTraffic", "isHeavyTraffic")) {
            if (b.containsKey(fee)) receipt.put(fee, b.get(fee));
        }
        // the passenger's name, as the booking's psgInfo holds it
        Map<?, ?> psg = b.get("psgInfo") instanceof Map ? (Map<?, ?>) b.get("psgInfo") : new HashMap<>();
        receipt.put("customerFirstName", str(psg.get("firstName")));
        receipt.put("customerLastName", str(psg.get("lastName")));
        receipt.put("customerName", (str(psg.get("firstName")) + " " + str(psg.get("lastName"))).trim());
        Map<String, Object> answer = returnCode(200);
        answer.put("response", receipt);
        return answer;
    }

    /**
     * "noShow" (from "arrived", else refused with 2), "cancel" / "driver_cancel" (before the pick-up,
     * or a food or mart order's before its goods are collected; the booking then goes with update
     * status -2 and a message to the driver's sockets as "updateBook", which takes it off the page)
     * and "complete" (from "droppedOff", keeping the payment the app sent; a card the booking's
     * passenger has declining is refused, see cardRefused): the booking ends with
     * the status; answers returnCode 1 (noShow also onShift true), or 0 when its status does not
     * allow it.
     */
    private synchronized Map<String, Object> endBooking(SocketIOClient client, Object data, String status) {
        Driver d = sessions.get(client.getSessionId());
        Map<?, ?> payload = data instanceof Map ? (Map<?, ?>) data : new HashMap<>();
        Map<String, Object> b = d == null ? null : booking(d, str(payload.get("bookId")));
        String from = b == null ? "" : str(b.get("status"));
        boolean allowed = status.equals("noShow") ? from.equals("arrived")
                : status.equals("canceled") ? from.equals("booked") || from.equals("arrived")
                || List.of("otwMerchant", "collecting").contains(from) && List.of("food", "mart").contains(str(b.get("jobType"))) : from.equals("droppedOff");
        if (!allowed) return returnCode(status.equals("noShow") && b != null ? 2 : 0);
        if (status.equals("completed") && b.containsKey("declineCard") && !CASH_TYPES.contains(num(payload.get("paymentType")))) {
            return cardRefused(d, b, payload);
        }
        b.put("status", status);
        if (status.equals("completed")) b.put("payment", new LinkedHashMap<>(payload));
        // a started trip is completed (3) once each of its passengers' bookings has ended
        Map<String, Object> t = trip(str(b.get("tripId")));
        if (t != null && (Integer) t.get("status") == 2
                && passengers.get(str(t.get("tripId"))).stream().allMatch(x -> List.of("completed", "canceled", "noShow").contains(str(x.get("status"))))) {
            t.put("status", 3);
        }
        if (status.equals("canceled")) updateBooking(d.userName, str(b.get("bookId")), -2, "Booking " + b.get("bookId") + " canceled by driver");
        Map<String, Object> answer = returnCode(1);
        if (status.equals("noShow")) answer.put("onShift", true);
        return answer;
    }

    /** The cash payment types (cash, cash by the sender, cash by the recipient). */
    private static final List<Integer> CASH_TYPES = List.of(1, 16, 17);

    private static Integer num(Object o) { return o instanceof Number ? ((Number) o).intValue() : null; }

    /**
     * A card completion of a booking whose card declines: the booking stays dropped off and keeps
     * the refused payment; answers 402 with the payment result: the passenger's wallet balance, the
     * driver's credit balance and cache true (the server keeps the payment for a resend).
     */
    private Map<String, Object> cardRefused(Driver d, Map<String, Object> b, Map<?, ?> payload) {
        b.put("refusedPayment", new LinkedHashMap<>(payload));
        Map<String, Object> result = new LinkedHashMap<>();
        result.put("paxBalance", b.get("declineCard"));
        result.put("driverBalance", d.creditBalance);
        result.put("cache", true);
        Map<String, Object> answer = returnCode(402);
        answer.put("paymentResult", Map.of("response", result));
        return answer;
    }

    /**
     * "request_change_payment_method": the passenger of a booking whose card payment was refused is
     * asked for another method; the request is kept on the booking ("changePaymentRequest"). Answers
     * 1, or 0 for another booking or one with no refused payment.
     */
    private synchronized Map<String, Object> changePaymentMethod(SocketIOClient client, Object data) {
        Driver d = sessions.get(client.getSessionId());
        Map<String, Object> b = d == null || !(data instanceof Map) ? null : booking(d, str(((Map<?, ?>) data).get("bookId")));
        if (b == null || !b.containsKey("refusedPayment")) return returnCode(0);
        b.put("changePaymentRequest", new LinkedHashMap<>((Map<?, ?>) data));
        return returnCode(1);
    }

    /**
     * "updateBDestination": the destination (and last drop-off point) of an engaged booking of the driver becomes the
     * payload's address and geo; answers returnCode 1, or 0 before the pick-up or for an unknown one.
     */
    @SuppressWarnings("unchecked")
    private synchronized Map<String, Object> changeDestination(SocketIOClient client, Object data) {
        Driver d = sessions.get(client.getSessionId());
        Map<?, ?> payload = data instanceof Map ? (Map<?, ?>) data : new HashMap<>();
        Map<String, Object> b = d == null ? null : booking(d, str(payload.get("bookId")));
        if (b == null || !"engaged".equals(b.get("status"))) return returnCode(0);
        Map<String, Object> request = b.get("request") instanceof Map
                ? new LinkedHashMap<>((Map<String, Object>) b.get("request")) : new LinkedHashMap<>();
        Map<String, Object> destination = new LinkedHashMap<>();
        destination.put("address", payload.get("address"));
        destination.put("geo", payload.get("geo"));
        request.put("destination", destination);
        b.put("request", request);
        // the last drop-off point, which the booking's stops show, is the destination too
        if (b.get("doPoints") instanceof List && !((List<?>) b.get("doPoints")).isEmpty()) {
            List<Object> points = new ArrayList<>((List<?>) b.get("doPoints"));
            Map<String, Object> last = new LinkedHashMap<>((Map<String, Object>) points.get(points.size() - 1));
            last.put("address", destination);
            points.set(points.size() - 1, last);
            b.put("doPoints", points);
        }
        return returnCode(1);
    }

    /**
     * "getFleetInfo" (fleetId, vehicleType, corporateId): the fleet's settings for its bookings, whether the driver
     * may change a booking's destination (isEditDestination); 401 without a login, 404 for another fleet.
     */
    private synchronized Map<String, Object> fleetInfo(SocketIOClient client, Object data) {
        Driver d = sessions.get(client.getSessionId());
        if (d == null) return returnCode(401);
        String fleetId = data instanceof Map ? str(((Map<?, ?>) data).get("fleetId")) : "";
        if (!d.fleetId.equals(fleetId)) return returnCode(404);
        Map<String, Object> answer = returnCode(200);
        answer.put("isEditDestination", fleets.get(fleetId).editDestination);
        return answer;
    }

    /** "getSOSPhoneNumber": the signed-in driver's fleet's emergency number; null (no answer) without a login or a number. */
    private synchronized Map<String, Object> sosPhoneNumber(SocketIOClient client) {
        Driver d = sessions.get(client.getSessionId());
        String number = d == null ? null : fleets.get(d.fleetId).sosPhoneNumber;
        if (number == null) return null;
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("sosPhoneNumber", number);
        return answer;
    }

    /** "sos": the driver's alert is kept on the booking ("sos", the geo it was sent from); answers 1, or 0 for an unknown one. */
    private synchronized Map<String, Object> sos(SocketIOClient client, Object data) {
        Driver d = sessions.get(client.getSessionId());
        Map<?, ?> payload = data instanceof Map ? (Map<?, ?>) data : new HashMap<>();
        Map<String, Object> b = d == null ? null : booking(d, str(payload.get("bookId")));
        if (b == null) return returnCode(0);
        b.put("sos", payload.get("geo"));
        return returnCode(1);
    }

    /** "addSignature": keeps the passenger's signature (base64) on the driver's booking; 200, or 404 for another one. */
    private synchronized Map<String, Object> addSignature(SocketIOClient client, Object data) {
        Driver d = sessions.get(client.getSessionId());
        Map<String, Object> b = d == null || !(data instanceof Map) ? null : booking(d, str(((Map<?, ?>) data).get("bookId")));
        if (b == null) return returnCode(404);
        b.put("signature", ((Map<?, ?>) data).get("signature"));
        return returnCode(200);
    }

    /**
     * "bookIn": the signed-in driver is available. Answers 1; 3 (licence plate required) while the driver has
     * vehicles and none is chosen; 0 without a socket login.
     */
    private synchronized int bookIn(SocketIOClient client) {
        Driver d = sessions.get(client.getSessionId());
        if (d == null) return 0;
        if (!d.vehicles.isEmpty() && d.vehicleId == null) return 3;
        d.status = 1;
        d.bookedOffUntil = 0;
        return 1;
    }

    /**
     * "bookOff": the signed-in driver is booked off for the payload's "minutes", or until the next
     * book-in when it has none or 0. Answers 1, or 0 without a socket login.
     */
    private synchronized int bookOff(SocketIOClient client, Object data) {
        Driver d = sessions.get(client.getSessionId());
        if (d == null) return 0;
        String minutes = data instanceof Map ? str(((Map<?, ?>) data).get("minutes")) : "";
        d.status = 2;
        d.bookedOffUntil = minutes.isEmpty() || "0".equals(minutes) ? 0
                : System.currentTimeMillis() + Long.parseLong(minutes) * 60_000L;
        return 1;
    }

    /**
     * "toggle-incoming-job": keeps whether the driver takes jobs after this trip and the minutes booked off after it,
     * as "bookOff" keeps a book-off; answers the driver's status with that choice (DriverStatus shape).
     */
    private synchronized Map<String, Object> toggleIncomingJobs(Driver d, Map<String, Object> p) {
        d.incomingJobs = !Boolean.FALSE.equals(p.get("incomingJobs"));
        d.incomingJobsMinutes = p.get("minutes") instanceof Number ? ((Number) p.get("minutes")).intValue() : 0;
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("status", d.status);
        answer.put("incomingJobs", d.incomingJobs);
        return answer;
    }

    /** JoinQueueResponse shape: returnCode 1 with the driver's place (from 1), 0 for no such queue. */
    private synchronized Map<String, Object> joinQueue(SocketIOClient client, Object data) {
        Driver d = sessions.get(client.getSessionId());
        String queueId = data instanceof Map ? str(((Map<?, ?>) data).get("queueId")) : "";
        Map<String, Object> answer = new LinkedHashMap<>();
        List<Driver> queue = queues.get(queueId);
        if (d == null || queue == null) {
            answer.put("returnCode", 0);
            return answer;
        }
        leaveQueue(client);
        queue.add(d);
        d.queueId = queueId;
        String position = String.valueOf(queue.size());
        Map<String, Object> info = new LinkedHashMap<>();
        info.put("queueId", queueId);
        info.put("position", position);
        info.put("joined", true);
        answer.put("returnCode", 1);
        answer.put("queueId", queueId);
        answer.put("position", queue.size());
        answer.put("queueInfo", info);
        return answer;
    }

    /**
     * BookingResponse shape: the open marketplace jobs of the token's driver's fleet that the app's filter keeps: picked
     * up in one of "zones" (request.pickup.zoneId) and of one of "services" (jobType) when these are not empty, on a day from
     * "fromDate" to "toDate" (the day of request.pickUpTime; no last day when toDate is empty).
     */
    private synchronized Answer marketplaceJobs(String token, Map<String, Object> params) {
        Driver d = driverForToken(token);
        if (d == null) return new Answer(401, error("invalid_token", "no or expired access token"));
        List<?> zones = params.get("zones") instanceof List ? (List<?>) params.get("zones") : new ArrayList<>();
        List<?> services = params.get("services") instanceof List ? (List<?>) params.get("services") : new ArrayList<>();
        String from = day(str(params.get("fromDate")));
        String to = day(str(params.get("toDate")));
        List<Map<String, Object>> kept = new ArrayList<>();
        for (Map<String, Object> job : fleets.get(d.fleetId).marketplaceJobs) {
            Map<?, ?> request = (Map<?, ?>) job.get("request");
            Object pickup = request.get("pickup");
            Object zoneId = pickup instanceof Map ? ((Map<?, ?>) pickup).get("zoneId") : null;
            String jobDay = day(str(request.get("pickUpTime")));
            if (!zones.isEmpty() && !zones.contains(zoneId)) continue;
            if (!services.isEmpty() && !services.contains(job.get("jobType"))) continue;
            if (!from.isEmpty() && jobDay.compareTo(from) < 0 || !to.isEmpty() && jobDay.compareTo(to) > 0) continue;
            kept.add(asOffered(job, d.fleetId));
        }
        Map<String, Object> body = returnCode(200);
        body.put("response", Collections.singletonMap("bookings", copyOf(kept)));
        return new Answer(200, body);
    }

    /** The day (yyyy-MM-dd) a time of the app or of a job starts with; empty for none. */
    private static String day(String time) { return time.length() >= 10 ? time.substring(0, 10) : ""; }

    /** MarketplaceSettings shape: the zones of the token's driver's fleet that its marketplace filter offers. */
    private synchronized Answer marketplaceZones(String token) {
        Driver d = driverForToken(token);
        if (d == null) return new Answer(401, error("invalid_token", "no or expired access token"));
        return new Answer(200, Collections.singletonMap("zones",
                Collections.singletonMap("value", copyOf(fleets.get(d.fleetId).globalZones))));
    }

    /** "getPosition": the driver's place in the queue over its size, as "3/10"; "0" when not in one. */
    private synchronized String position(SocketIOClient client) {
        Driver d = sessions.get(client.getSessionId());
        if (d == null || d.queueId == null) return "0";
        List<Driver> queue = queues.get(d.queueId);
        return (queue.indexOf(d) + 1) + "/" + queue.size();
    }

    /** "getListQueue": the queues, each with its id and how many drivers wait in it. */
    private synchronized List<Map<String, Object>> listQueue() {
        List<Map<String, Object>> list = new ArrayList<>();
        for (Map.Entry<String, List<Driver>> e : queues.entrySet()) {
            Map<String, Object> item = new LinkedHashMap<>();
            item.put("queueId", e.getKey());
            item.put("total", e.getValue().size());
            list.add(item);
        }
        return list;
    }

    /**
     * "getMyTrips": the driver's bookings in status "booked" or "confirmed" (reservations assigned to the driver, started
     * or not yet) and the driver's intercity
     * trips that have not ended, started or not yet (the passengers' bookings of those go with their trip, not as reservations).
     */
    private synchronized Map<String, Object> myTrips(SocketIOClient client) {
        Driver d = sessions.get(client.getSessionId());
        List<Map<String, Object>> booked = new ArrayList<>();
        List<Map<String, Object>> upcoming = new ArrayList<>();
        if (d != null) for (Map<String, Object> b : d.bookings) if (List.of("booked", "confirmed").contains(str(b.get("status"))) && !b.containsKey("tripId")) booked.add(b);
        if (d != null) for (Map<String, Object> t : trips) if (d.userId.equals(t.get("driverId")) && (Integer) t.get("status") < 3) upcoming.add(t);
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("bookReservation", booked);
        answer.put("intercityTrip", copyOf(upcoming));
        return answer;
    }

    /** LeaveQueueResponse shape: returnCode 1 when the driver was in a queue and left it, else 0. */
    private synchronized Map<String, Object> leaveQueue(SocketIOClient client) {
        Driver d = sessions.get(client.getSessionId());
        Map<String, Object> answer = new LinkedHashMap<>();
        boolean left = d != null && d.queueId != null && queues.get(d.queueId).remove(d);
        if (d != null) d.queueId = null;
        answer.put("returnCode", left ? 1 : 0);
        return answer;
    }

    private synchronized Map<String, Object> deleteInbox(Driver d, Object data) {
        if (d == null) return returnCode(401);
        Object ids = data instanceof Map ? ((Map<?, ?>) data).get("listInbox") : null;
        int before = d.inbox.size();
        if (ids instanceof Collection) d.inbox.removeIf(m -> ((Collection<?>) ids).contains(m.get("_id")));
        Map<String, Object> answer = returnCode(200);
        answer.put("deleted", before - d.inbox.size());
        return answer;
    }

    private synchronized Object documentsOf(Driver d) {
        return d == null ? returnCode(401) : copyOf(d.documents);
    }

    /** Records the number, expiry and file sent for one of the driver's documents, which then waits for review. */
    private synchronized Map<String, Object> submitDocument(Driver d, Object data) {
        if (d == null) return returnCode(401);
        Map<?, ?> form = data instanceof Map ? (Map<?, ?>) data : new HashMap<>();
        for (Map<String, Object> doc : d.documents) {
            if (!doc.get("documentId").equals(str(form.get("documentId")))) continue;
            doc.put("number", str(form.get("number")));
            doc.put("expiredDate", str(form.get("expiredDate")));
            if (form.get("file") != null) doc.put("file", str(form.get("file")));
            doc.put("status", "pending");
            return returnCode(200);
        }
        return returnCode(404);
    }

    /**
     * Mails the receipt of a completed booking, or the booking report of some dates: records it
     * and answers 200; an unknown or unfinished booking, or an address without "@", answers 406
     * and records nothing.
     */
    private void onSendMail(SocketIOClient client, Object data, AckRequest ack) {
        Map<?, ?> payload = data instanceof Map ? (Map<?, ?>) data : new HashMap<>();
        String email = str(payload.get("email"));
        String bookId = str(payload.get("bookId"));
        // A report mail names its dates instead of a booking.
        boolean found = bookId.isEmpty() && !str(payload.get("startDate")).isEmpty();
        synchronized (this) {
            for (Driver d : drivers)
                for (Map<String, Object> b : d.bookings)
                    if (bookId.equals(b.get("bookId")) && "completed".equals(b.get("status"))) found = true;
            if (found && email.contains("@")) {
                Map<String, Object> mail = new LinkedHashMap<>();
                mail.put("email", email);
                if (bookId.isEmpty()) {
                    for (String k : new String[] {"startDate", "endDate", "currency"}) mail.put(k, str(payload.get(k)));
                } else {
                    mail.put("bookId", bookId);
                }
                mail.put("type", payload.get("type"));
                sentReceipts.add(mail);
            }
        }
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("returnCode", found && email.contains("@") ? 200 : 406);
        if (ack.isAckRequested()) ack.sendAckData(answer);
        client.sendEvent("sendMailApp", answer);
    }

    /**
     * A chat line from the session's driver about one of their bookings: kept with the booking's
     * chat and acknowledged with the line as kept (the ack's second argument, as the app waits for
     * it); a line from no driver or about another's booking is refused (no line in the ack).
     */
    private void onChat(SocketIOClient client, Object data, AckRequest ack) {
        Map<?, ?> payload = data instanceof Map ? (Map<?, ?>) data : new HashMap<>();
        Driver d = sessions.get(client.getSessionId());
        String bookId = str(payload.get("bookId"));
        Map<String, Object> line = null;
        synchronized (this) {
            boolean own = false;
            if (d != null) for (Map<String, Object> b : d.bookings) own |= bookId.equals(b.get("bookId"));
            if (own && !str(payload.get("message")).trim().isEmpty()) {
                line = chatLine(bookId, str(payload.get("id")), str(payload.get("message")), d.firstName, d.lastName, true);
            }
        }
        if (!ack.isAckRequested()) return;
        if (line == null) ack.sendAckData(returnCode(406));
        else ack.sendAckData("chat", line);
    }

    private synchronized Map<String, Object> chatLine(String bookId, String id, String message, String firstName,
                                                      String lastName, boolean fromDriver) {
        Map<String, Object> line = new LinkedHashMap<>();
        line.put("id", id.isEmpty() ? UUID.randomUUID().toString() : id);
        line.put("bookId", bookId);
        line.put("message", message);
        line.put("firstName", firstName);
        line.put("lastName", lastName);
        line.put("senderAppType", fromDriver ? "driver" : "passenger");
        line.put("isSender", fromDriver);
        line.put("status", 1);
        line.put("time", String.valueOf(System.currentTimeMillis()));
        chats.computeIfAbsent(bookId, k -> new ArrayList<>()).add(line);
        return line;
    }

    /** The chat of a booking, oldest first. */
    public synchronized List<Map<String, Object>> chat(String bookId) { return copyOf(chats.getOrDefault(bookId, new ArrayList<>())); }

    /**
     * A line from the passenger (or recipient) of the booking: kept with its chat and pushed as a
     * "chat" event to the sessions of the driver who has the booking.
     */
    public Map<String, Object> sendChat(String bookId, String firstName, String lastName, String message) {
        Map<String, Object> line = chatLine(bookId, "", message, firstName, lastName, false);
        for (SocketIOClient c : io.getAllClients()) {
            Driver d = sessions.get(c.getSessionId());
            boolean has = false;
            if (d != null) synchronized (this) { for (Map<String, Object> b : d.bookings) has |= bookId.equals(b.get("bookId")); }
            if (has) c.sendEvent("chat", line);
        }
        return line;
    }

    /** Changes the session driver's names and email, and with "avatar" (base64) the avatar image. */
    private void onEditProfile(SocketIOClient client, Object data, AckRequest ack) {
        Driver d = sessions.get(client.getSessionId());
        Map<?, ?> payload = data instanceof Map ? (Map<?, ?>) data : new HashMap<>();
        if (d == null) { reply(client, ack, "editProfile", returnCode(401)); return; }
        Map<String, Object> answer = returnCode(200);
        synchronized (this) {
            if (payload.get("firstName") != null) d.firstName = str(payload.get("firstName"));
            if (payload.get("lastName") != null) d.lastName = str(payload.get("lastName"));
            if (payload.get("email") != null) d.email = str(payload.get("email"));
            if (payload.get("avatar") != null) {
                try {
                    d.avatarImage = java.util.Base64.getDecoder().decode(str(payload.get("avatar")));
                } catch (IllegalArgumentException e) {
                    reply(client, ack, "editProfile", returnCode(400));
                    return;
                }
                d.avatar = "/avatar/" + d.userId + "/" + System.nanoTime() + ".jpg";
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
        reply(client, ack, "logout", returnCode(d == null ? 401 : 200));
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
        if (d == null) { reply(client, ack, "setVehicle", returnCode(401)); return; }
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
        reply(client, ack, "setVehicle", returnCode(returnCode));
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
        m.put("phoneFormat", phone);
        m.put("deviceToken", d.deviceToken);
        m.put("isActive", d.active);
        m.put("isComplete", d.profileComplete);
        m.put("mustChangePassword", d.mustChangePassword);
        m.put("avatar", d.avatar);
        m.put("bookings", copyOf(d.bookings));
        m.put("referralInfo", Map.of("code", d.referralCode, "edited", d.referralEdited));
        m.put("fleetInfo", fleetSettings(d.fleetId));
        m.put("paymentMethods", paymentMethods(fleets.get(d.fleetId)));
        if (d.voipAccount != null) m.put("voipAccount", d.voipAccount);
        return m;
    }

    /** The fleet's payment gateways offered in the driver app (PaymentCard fields): its card gateway and its e-wallet, if any. */
    private static List<Map<String, Object>> paymentMethods(Fleet f) {
        List<Map<String, Object>> list = new ArrayList<>();
        if (f.cardGateway != null) list.add(new LinkedHashMap<>(Map.of("type", "credit", "gateway", f.cardGateway, "isActive", true)));
        if (f.walletGateway != null)
            list.add(new LinkedHashMap<>(Map.of("type", "Wallet", "gateway", f.walletGateway, "isActive", true, "drvApp", true)));
        return list;
    }

    private static List<Map<String, Object>> copyOf(Collection<Map<String, Object>> list) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> b : list) out.add(new LinkedHashMap<>(b));
        return out;
    }

    // ---- intercity: the fleets' routes, the scheduled trips and their passengers ----

    /** The intercity routes (fleetId, routeId, routeNumber, zone names, each direction's location and settings). */
    private final List<Map<String, Object>> routes = new ArrayList<>();
    /** The intercity trips (IntercityTrip fields; driverId null while no driver has it); bookings holds the passengers' ids. */
    private final List<Map<String, Object>> trips = new ArrayList<>();
    /** trip id -> its passengers' bookings (Booking fields, with tripId) */
    private final Map<String, List<Map<String, Object>>> passengers = new LinkedHashMap<>();

    /** Adds a route of the fleet from one zone to another: its distance (km) and the price of a seat, both ways. */
    public synchronized Map<String, Object> addRoute(String fleetId, String routeId, String fromZone, String toZone,
                                                     double distance, double pricePerSeat) {
        Map<String, Object> setting = new LinkedHashMap<>();
        setting.put("distance", distance);
        setting.put("pricePerSeat", List.of(Map.of("currencyISO", fleets.get(fleetId).currencyISO, "value", pricePerSeat)));
        Map<String, Object> r = new LinkedHashMap<>();
        r.put("fleetId", fleetId);
        r.put("routeId", routeId);
        r.put("_id", routeId);
        r.put("routeNumber", 1);
        r.put("fromZoneName", fromZone);
        r.put("toZoneName", toZone);
        r.put("firstLocation", Map.of("name", fromZone));
        r.put("secondLocation", Map.of("name", toZone));
        r.put("routeOneSetting", setting);
        r.put("routeTwoSetting", setting);
        r.put("startTime", "00:00");
        r.put("endTime", "23:59");
        r.put("duration", 60);
        r.put("maxSeats", 4);
        r.put("bookAheadDays", 7);
        routes.add(r);
        return r;
    }

    private Map<String, Object> route(String routeId) {
        for (Map<String, Object> r : routes) if (r.get("routeId").equals(routeId)) return r;
        throw new IllegalArgumentException("no route " + routeId);
    }

    /**
     * Adds a trip on the route leaving at startTime (ISO, UTC) with that many seats: the driver's (confirmed) when
     * userName is given, else an open one that a driver of the fleet may accept.
     */
    public synchronized Map<String, Object> addTrip(String userName, String tripId, String routeId, String startTime, int seats) {
        Map<String, Object> r = route(routeId);
        Map<String, Object> t = new LinkedHashMap<>();
        t.put("tripId", tripId);
        t.put("tripType", "scheduled");
        t.put("fleetId", r.get("fleetId"));
        t.put("routeId", routeId);
        t.put("routeNumber", r.get("routeNumber"));
        t.put("routeFromZoneName", r.get("fromZoneName"));
        t.put("routeToZoneName", r.get("toZoneName"));
        t.put("driverId", userName == null ? null : driver(userName).userId);
        t.put("status", userName == null ? 0 : 1);
        t.put("startTime", startTime);
        t.put("seats", seats);
        t.put("bookedSeats", 0);
        t.put("availableSeats", seats);
        t.put("currencyISO", fleets.get(str(r.get("fleetId"))).currencyISO);
        Map<String, Object> estimate = new LinkedHashMap<>();
        estimate.put("fare", 0.0);
        estimate.put("distance", str(((Map<?, ?>) r.get("routeOneSetting")).get("distance")));
        estimate.put("duration", "3");
        estimate.put("durationUnit", "hour");
        t.put("estimate", estimate);
        t.put("bookings", new ArrayList<String>());
        trips.add(t);
        passengers.put(tripId, new ArrayList<>());
        return t;
    }

    /** The trip with this id, or null. */
    public synchronized Map<String, Object> trip(String tripId) {
        for (Map<String, Object> t : trips) if (t.get("tripId").equals(tripId)) return t;
        return null;
    }

    /**
     * A passenger's booking of seats on the trip, picked up at one address and dropped at another (geo as
     * longitude, latitude); the trip's fare and free seats follow.
     */
    @SuppressWarnings("unchecked")
    public synchronized Map<String, Object> addPassenger(String tripId, String bookId, String firstName, int seats,
                                                         String pickup, double[] pickupGeo, String destination, double[] destinationGeo) {
        Map<String, Object> t = trip(tripId);
        List<Map<String, Object>> onTrip = passengers.get(tripId);
        Map<String, Object> b = new LinkedHashMap<>();
        b.put("bookId", bookId);
        b.put("status", "booked");
        b.put("tripId", tripId);
        b.put("fleetId", t.get("fleetId"));
        b.put("psgInfo", Map.of("firstName", firstName, "phone", "+1555" + (1000 + onTrip.size())));
        Map<String, Object> request = new LinkedHashMap<>();
        request.put("pickup", Map.of("address", pickup, "geo", List.of(pickupGeo[0], pickupGeo[1])));
        request.put("destination", Map.of("address", destination, "geo", List.of(destinationGeo[0], destinationGeo[1])));
        request.put("paxNumber", seats);
        b.put("request", request);
        // the passengers' pick-up and drop-off order count from 0 (the app shows them plus one)
        b.put("pickUpOrder", onTrip.size());
        b.put("dropOffOrder", onTrip.size());
        onTrip.add(b);
        ((List<String>) t.get("bookings")).add(bookId);
        t.put("bookedSeats", (Integer) t.get("bookedSeats") + seats);
        t.put("availableSeats", (Integer) t.get("seats") - (Integer) t.get("bookedSeats"));
        Map<String, Object> route = route(str(t.get("routeId")));
        double price = (Double) ((Map<?, ?>) ((List<?>) ((Map<?, ?>) route.get("routeOneSetting")).get("pricePerSeat")).get(0)).get("value");
        ((Map<String, Object>) t.get("estimate")).put("fare", price * (Integer) t.get("bookedSeats"));
        if (t.get("driverId") != null) driverById(str(t.get("driverId"))).bookings.add(b);
        return b;
    }

    private Driver driverById(String userId) {
        for (Driver x : drivers) if (x.userId.equals(userId)) return x;
        throw new IllegalArgumentException("no driver " + userId);
    }

    /** A trip the driver may see: the driver's own, or an open one of the driver's fleet. */
    private boolean visible(Driver d, Map<String, Object> t) {
        Object driverId = t.get("driverId");
        return d.fleetId.equals(t.get("fleetId")) && (driverId == null || driverId.equals(d.userId));
    }

    /** The REST paths under /api/v3/intercity/ for the driver [d]. */
    @SuppressWarnings("unchecked")
    private synchronized Answer intercity(Driver d, String path, Map<String, Object> p) {
        if (path.equals("routes")) {
            List<Map<String, Object>> mine = new ArrayList<>();
            boolean requested = "requested".equals(p.get("type"));
            for (Map<String, Object> r : routes) if (d.fleetId.equals(r.get("fleetId")) && (!requested || hasRequests(r))) mine.add(routeItem(r, false));
            int page = p.containsKey("page") ? Integer.parseInt(str(p.get("page"))) : 1;
            return new Answer(200, mine.subList(Math.min((page - 1) * 20, mine.size()), Math.min(page * 20, mine.size())));
        } else if (path.equals("route-notifications") || path.equals("notifications")) {
            List<Map<String, Object>> waiting = new ArrayList<>();
            for (Map<String, Object> r : routes) {
                boolean check = false;
                for (Map<String, Object> t : trips)
                    if (t.get("routeId").equals(r.get("routeId")) && d.userId.equals(t.get("driverId")) && (Integer) t.get("status") < 2) check = true;
                if (check) waiting.add(routeItem(r, true));
            }
            Map<String, Object> answer = new LinkedHashMap<>();
            answer.put("checkScheduled", !waiting.isEmpty());
            boolean requests = false;
            for (Map<String, Object> r : routes) if (d.fleetId.equals(r.get("fleetId")) && hasRequests(r)) requests = true;
            answer.put("checkRequested", requests);
            answer.put("notifications", waiting);
            return new Answer(200, answer);
        } else if (path.startsWith("routes/")) {
            Map<String, Object> r = null;
            for (Map<String, Object> x : routes) if (x.get("routeId").equals(path.substring("routes/".length())) && d.fleetId.equals(x.get("fleetId"))) r = x;
            if (r == null) return new Answer(404, error("not_found", "RouteNotFound", "no such route"));
            Map<String, Object> answer = new LinkedHashMap<>();
            answer.put("route", r);
            for (String k : new String[]{"startTime", "endTime", "duration", "maxSeats", "bookAheadDays"}) answer.put(k, r.get(k));
            return new Answer(200, answer);
        } else if (path.equals("trips") && p.containsKey("seatsRequired")) {
            return offerTrip(d, p);
        } else if (path.equals("trips") && p.containsKey("routeId")) {
            List<Map<String, Object>> onRoute = new ArrayList<>();
            for (Map<String, Object> t : trips)
                if (t.get("routeId").equals(str(p.get("routeId"))) && visible(d, t) && (Integer) t.get("status") < 3) onRoute.add(t);
            int page = Integer.parseInt(str(p.getOrDefault("page", "1")));
            int limit = Integer.parseInt(str(p.getOrDefault("limit", "20")));
            return new Answer(200, copyOf(onRoute.subList(Math.min((page - 1) * limit, onRoute.size()), Math.min(page * limit, onRoute.size()))));
        } else if (path.startsWith("trips/")) {
            Map<String, Object> t = trip(path.substring("trips/".length()));
            if (t == null || !visible(d, t)) return new Answer(404, error("not_found", "TripNotFound", "no such trip"));
            return new Answer(200, new LinkedHashMap<>(t));
        } else if (path.equals("accept_trip")) {
            Map<String, Object> t = trip(str(p.get("tripId")));
            if (t == null || !visible(d, t) || t.get("driverId") != null)
                return new Answer(400, error("refused", "TripNotFound", "the trip is taken or gone"));
            t.put("driverId", d.userId);
            t.put("status", 1);
            d.bookings.addAll(passengers.get(str(t.get("tripId"))));
            return new Answer(200, new LinkedHashMap<>(t));
        }
        return new Answer(404, error("not_found", "no such path: /api/v3/intercity/" + path));
    }

    /**
     * POST trips: the driver's new trip on a route of the fleet for the day of departureAt, ending at timeRange
     * ("HH:mm"), with seatsRequired seats (1 up to the route's maxSeats); refused when the route is unknown, the seats
     * are out of range or the driver has a trip on the route at that time already.
     */
    private Answer offerTrip(Driver d, Map<String, Object> p) {
        Map<String, Object> r = null;
        for (Map<String, Object> x : routes) if (x.get("routeId").equals(str(p.get("routeId"))) && d.fleetId.equals(x.get("fleetId"))) r = x;
        if (r == null) return new Answer(400, error("refused", "RouteNotFound", "no such route"));
        int seats = (int) Double.parseDouble(str(p.get("seatsRequired")));
        if (seats < 1 || seats > (Integer) r.get("maxSeats")) return new Answer(400, error("refused", "DepartureTimeInvalid", "seats out of range"));
        String startTime = str(p.get("departureAt")).substring(0, 10) + "T" + str(p.get("timeRange")) + ":00.000Z";
        for (Map<String, Object> t : trips)
            if (d.userId.equals(t.get("driverId")) && startTime.equals(t.get("startTime")) && (Integer) t.get("status") < 3)
                return new Answer(400, error("refused", "OverLapTrip", "a trip of the driver's runs then"));
        Map<String, Object> t = addTrip(d.userName, "IC" + (trips.size() + 1), str(r.get("routeId")), startTime, seats);
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("code", "Success");
        answer.put("trip", new LinkedHashMap<>(t));
        return new Answer(200, answer);
    }

    /** Passengers ask for a trip on the route: an open trip of it waits for a driver. */
    private boolean hasRequests(Map<String, Object> r) {
        for (Map<String, Object> t : trips) if (t.get("routeId").equals(r.get("routeId")) && t.get("driverId") == null && (Integer) t.get("status") == 0) return true;
        return false;
    }

    /** A route as the route lists show it (RouteItem fields). */
    private static Map<String, Object> routeItem(Map<String, Object> r, boolean check) {
        Map<String, Object> item = new LinkedHashMap<>();
        for (String k : new String[]{"routeId", "routeNumber", "fromZoneName", "toZoneName"}) item.put(k, r.get(k));
        item.put("check", check);
        return item;
    }

    /** "startTripIntercity": the driver's trip, with passengers on it, starts; else the refusal's code. */
    private synchronized Map<String, Object> startTrip(Driver d, Object data) {
        Map<String, Object> t = data instanceof Map ? trip(str(((Map<?, ?>) data).get("tripId"))) : null;
        Map<String, Object> answer = new LinkedHashMap<>();
        if (d == null || t == null || !d.userId.equals(t.get("driverId")) || (Integer) t.get("status") > 1) {
            answer.put("code", "TripNotFound");
        } else if ((Integer) t.get("bookedSeats") == 0) {
            answer.put("code", "WarningMinimumSeats");
        } else {
            t.put("status", 2);
        }
        return answer;
    }

    /** "cancelTripIntercity": code 1 when the driver's trip was cancelled, 0 once it has started (too late). */
    private synchronized Map<String, Object> cancelTrip(Driver d, Object data) {
        Map<String, Object> t = data instanceof Map ? trip(str(((Map<?, ?>) data).get("tripId"))) : null;
        boolean cancel = d != null && t != null && d.userId.equals(t.get("driverId")) && (Integer) t.get("status") < 2;
        if (cancel) t.put("status", 4);
        return Map.of("code", cancel ? 1 : 0);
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
