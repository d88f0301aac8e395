// Stand-in for the map service's place search (Google's Places web service, which can't be reached
// here): a plain local HTTP server on 127.0.0.1 answering the place autocomplete and place details
// paths the address search asks, the reverse geocoding, nearby search and directions of the trip,
// from the places it was given. The app finds it through the
// "places.host" system property.
package standin.places;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

public final class PlacesStandIn {
    private final HttpServer server;
    private final Map<String, Map<String, Object>> places = new LinkedHashMap<>();
    private final Gson gson = new Gson();
    /** The API key the service takes (a project's key, as the fleet's googleKey holds it); a request with another is refused. */
    public volatile String key = "k1";

    private PlacesStandIn(HttpServer server) { this.server = server; }

    public static PlacesStandIn start() throws IOException {
        HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        PlacesStandIn standIn = new PlacesStandIn(http);
        http.createContext("/maps/api/place/autocomplete/json", standIn::autocomplete);
        http.createContext("/maps/api/place/details/json", standIn::details);
        http.createContext("/maps/api/geocode/json", standIn::nearest);
        http.createContext("/maps/api/place/nearbysearch/json", standIn::nearest);
        http.createContext("/maps/api/directions/json", standIn::directions);
        http.start();
        return standIn;
    }

    public String httpUrl() { return "http://127.0.0.1:" + server.getAddress().getPort(); }

    public void stop() { server.stop(0); }

    /** A place that searches find by its name or address; returns its place id. */
    public synchronized String addPlace(String name, String address, double lat, double lng) {
        String id = UUID.randomUUID().toString();
        Map<String, Object> place = new HashMap<>();
        place.put("name", name);
        place.put("address", address);
        place.put("lat", lat);
        place.put("lng", lng);
        places.put(id, place);
        return id;
    }

    private synchronized void autocomplete(HttpExchange exchange) throws IOException {
        Map<String, String> query = query(exchange);
        String input = query.getOrDefault("input", "").toLowerCase(Locale.ROOT);
        if (!key.equals(query.get("key"))) {
            reply(exchange, denied());
            return;
        }
        List<Map<String, Object>> predictions = new ArrayList<>();
        for (Map.Entry<String, Map<String, Object>> entry : places.entrySet()) {
            String name = (String) entry.getValue().get("name");
            String address = (String) entry.getValue().get("address");
            // Matching is a case-insensitive substring test on name and address. An empty input
            // gives ZERO_RESULTS here, where the Places service answers INVALID_REQUEST.
            // Predictions carry only place_id and description, without the terms, types or matched
            // substrings the service adds.
            if (!input.isEmpty() && (name + " " + address).toLowerCase(Locale.ROOT).contains(input)) {
                Map<String, Object> prediction = new HashMap<>();
                prediction.put("place_id", entry.getKey());
                prediction.put("description", name + ", " + address);
                predictions.add(prediction);
            }
        }
        Map<String, Object> body = new HashMap<>();
        body.put("status", predictions.isEmpty() ? "ZERO_RESULTS" : "OK");
        body.put("predictions", predictions);
        reply(exchange, body);
    }

    private synchronized void details(HttpExchange exchange) throws IOException {
        Map<String, String> query = query(exchange);
        Map<String, Object> place = places.get(query.get("place_id"));
        Map<String, Object> body = new HashMap<>();
        if (!key.equals(query.get("key"))) {
            body = denied();
        } else if (place == null) {
            body.put("status", "NOT_FOUND");
        } else {
            Map<String, Object> location = new HashMap<>();
            location.put("lat", place.get("lat"));
            location.put("lng", place.get("lng"));
            Map<String, Object> result = new HashMap<>();
            result.put("formatted_address", place.get("address"));
            result.put("geometry", java.util.Collections.singletonMap("location", location));
            body.put("status", "OK");
            body.put("result", result);
        }
        reply(exchange, body);
    }

    /** Reverse geocoding and nearby search: the place nearest to "latlng" / "location". */
    private synchronized void nearest(HttpExchange exchange) throws IOException {
        Map<String, String> query = query(exchange);
        // Geocoding and nearby search share this handler, which returns just the one nearest place
        // and ignores radius, type and keyword, where the real services can return several
        // results.
        double[] at = latLng(query.getOrDefault("latlng", query.getOrDefault("location", "")));
        Map<String, Object> best = null;
        for (Map<String, Object> place : places.values())
            if (best == null || distance(at, place) < distance(at, best)) best = place;
        Map<String, Object> body = new HashMap<>();
        if (!key.equals(query.get("key"))) {
            body = denied();
        } else if (at == null || best == null) {
            body.put("status", "ZERO_RESULTS");
        } else {
            Map<String, Object> location = new HashMap<>();
            location.put("lat", best.get("lat"));
            location.put("lng", best.get("lng"));
            Map<String, Object> result = new HashMap<>();
            result.put("formatted_address", best.get("address"));
            result.put("name", best.get("name"));
            result.put("geometry", java.util.Collections.singletonMap("location", location));
            body.put("status", "OK");
            body.put("results", java.util.Collections.singletonList(result));
        }
        reply(exchange, body);
    }

    /** One route from origin through the waypoints to destination: a leg per hop, straight-line metres. */
    private void directions(HttpExchange exchange) throws IOException {
        Map<String, String> query = query(exchange);
        List<double[]> stops = new ArrayList<>();
        stops.add(latLng(query.getOrDefault("origin", "")));
        // Stops must be "lat,lng": an address, which the Directions service would geocode, gives
        // NOT_FOUND here. An optimize: flag is dropped without reordering the stops or giving a
        // waypoint_order.
        for (String w : query.getOrDefault("waypoints", "").split("\\|"))
            if (!w.isEmpty() && !w.startsWith("optimize:")) stops.add(latLng(w));
        stops.add(latLng(query.getOrDefault("destination", "")));
        Map<String, Object> body = new HashMap<>();
        if (!key.equals(query.get("key"))) {
            reply(exchange, denied());
            return;
        }
        List<Map<String, Object>> legs = new ArrayList<>();
        for (int i = 1; i < stops.size(); i++) {
            if (stops.get(i - 1) == null || stops.get(i) == null) {
                body.put("status", "NOT_FOUND");
                reply(exchange, body);
                return;
            }
            Map<String, Object> place = new HashMap<>();
            place.put("lat", stops.get(i)[0]);
            place.put("lng", stops.get(i)[1]);
            // Leg distance is straight-line metres between stops, not road distance, and a leg has
            // no duration, addresses or steps.
            legs.add(java.util.Collections.singletonMap("distance",
                    java.util.Collections.singletonMap("value", Math.round(distance(stops.get(i - 1), place)))));
        }
        Map<String, Object> route = new HashMap<>();
        route.put("legs", legs);
        // The polyline is empty, where the Directions service encodes the route's path.
        route.put("overview_polyline", java.util.Collections.singletonMap("points", ""));
        body.put("status", "OK");
        body.put("routes", java.util.Collections.singletonList(route));
        reply(exchange, body);
    }

    /** "lat,lng" read, or null. */
    private static double[] latLng(String text) {
        String[] parts = text.split(",");
        try {
            return parts.length == 2 ? new double[]{Double.parseDouble(parts[0]), Double.parseDouble(parts[1])} : null;
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /** Metres between a position and a place, on a sphere. */
    private static double distance(double[] at, Map<String, Object> place) {
        if (at == null) return Double.MAX_VALUE;
        double lat1 = Math.toRadians(at[0]), lat2 = Math.toRadians((Double) place.get("lat"));
        double dLat = lat2 - lat1, dLng = Math.toRadians((Double) place.get("lng") - at[1]);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(lat1) * Math.cos(lat2) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 6371000 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    private static Map<String, Object> denied() {
        Map<String, Object> body = new HashMap<>();
        body.put("status", "REQUEST_DENIED");
        body.put("error_message", "The provided API key is invalid.");
        return body;
    }

    private static Map<String, String> query(HttpExchange exchange) {
        Map<String, String> values = new HashMap<>();
        String raw = exchange.getRequestURI().getRawQuery();
        if (raw == null) return values;
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) values.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
        return values;
    }

    private void reply(HttpExchange exchange, Map<String, Object> body) throws IOException {
        byte[] bytes = gson.toJson(body).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().add("Content-Type", "application/json");
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
