// Stand-in for the map service's place search (Google's Places web service, which can't be reached
// here): a plain local HTTP server on 127.0.0.1 answering the place autocomplete and place details
// paths the address search asks, from the places it was given. The app finds it through the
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

    private PlacesStandIn(HttpServer server) { this.server = server; }

    public static PlacesStandIn start() throws IOException {
        HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        PlacesStandIn standIn = new PlacesStandIn(http);
        http.createContext("/maps/api/place/autocomplete/json", standIn::autocomplete);
        http.createContext("/maps/api/place/details/json", standIn::details);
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
        if (query.getOrDefault("key", "").isEmpty()) {
            reply(exchange, denied());
            return;
        }
        List<Map<String, Object>> predictions = new ArrayList<>();
        for (Map.Entry<String, Map<String, Object>> entry : places.entrySet()) {
            String name = (String) entry.getValue().get("name");
            String address = (String) entry.getValue().get("address");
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
        if (query.getOrDefault("key", "").isEmpty()) {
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
