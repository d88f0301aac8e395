package unnamed;

import com.google.gson.Gson;
import com.google.gson.JsonElement;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * A pick-up or drop-off place. geo is GeoJSON order: geo[0] is the longitude, geo[1] the latitude.
 */
public class Address implements Serializable {

    private String address;
    private AddressDetails addressDetails;
    private String zoneId;
    private double[] geo;
    /** The driver's GPS position where this place was taken, in the same order as geo. */
    private double[] geoGps;
    private String zipCode;
    private String timezone;
    /** What the booker wrote to find the place (building, floor, gate); null when nothing. */
    private String locationDetails;

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public AddressDetails getAddressDetails() {
        return addressDetails;
    }

    public void setAddressDetails(AddressDetails addressDetails) {
        this.addressDetails = addressDetails;
    }

    public String getZoneId() {
        return zoneId;
    }

    public void setZoneId(String zoneId) {
        this.zoneId = zoneId;
    }

    public double[] getGeo() {
        return geo;
    }

    public void setGeo(double[] geo) {
        this.geo = geo;
    }

    public double[] getGeoGps() {
        return geoGps;
    }

    public void setGeoGps(double[] geoGps) {
        this.geoGps = geoGps;
    }

    public String getZipCode() {
        return zipCode;
    }

    public void setZipCode(String zipCode) {
        this.zipCode = zipCode;
    }

    public String getLocationDetails() {
        return locationDetails;
    }

    public String getTimezone() {
        return timezone;
    }

    public void setTimezone(String timezone) {
        this.timezone = timezone;
    }

    /** The city of the address, as the fare estimates take it. */
    private String city;

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    /** The distance driven on the booking when it was dropped off here, in metres. */
    private double distanceTour;
    /** An extra destination the passenger was dropped off at. */
    private boolean isDropped;

    public double getDistanceTour() {
        return distanceTour;
    }

    public void setDistanceTour(double distanceTour) {
        this.distanceTour = distanceTour;
    }

    public boolean isDropped() {
        return isDropped;
    }

    public void setDropped(boolean dropped) {
        isDropped = dropped;
    }

    /** "latitude,longitude", as the map service takes a position; empty without geo. */
    public String getLatLngString() {
        return geo == null || geo.length < 2 ? "" : geo[1] + "," + geo[0];
    }

    /** The position of geo ([longitude, latitude]) on the map; null without geo. */
    public com.google.android.gms.maps.model.LatLng getLatLng() {
        return geo == null || geo.length < 2 ? null : new com.google.android.gms.maps.model.LatLng(geo[1], geo[0]);
    }

    /** What shortAddress(parts) leaves out: the pieces after the first [parts]; null when nothing is left. */
    public String subAddress(int parts) {
        if (address == null || parts <= 0) return null;
        String[] pieces = address.split(",");
        if (pieces.length <= parts) return null;
        StringBuilder rest = new StringBuilder();
        for (int i = parts; i < pieces.length; i++) {
            if (rest.length() > 0) rest.append(",");
            rest.append(pieces[i]);
        }
        return rest.toString().trim();
    }

    /** The address cut to its first [parts] comma-separated pieces; the whole address for 0 or less. */
    public String shortAddress(int parts) {
        if (address == null || parts <= 0) {
            return address;
        }
        String[] pieces = address.split(",");
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < Math.min(parts, pieces.length); i++) {
            if (i > 0) {
                text.append(",");
            }
            text.append(pieces[i]);
        }
        return text.toString().trim();
    }

    /**
     * Reads an address from JSON: an object is read field by field, a plain string is taken as
     * the address text. Null for null, JSON null or any other value.
     */
    public static Address fromJson(JsonElement json) {
        if (json == null || json.isJsonNull()) {
            return null;
        }
        if (json.isJsonObject()) {
            return new Gson().fromJson(json, Address.class);
        }
        if (json.isJsonPrimitive() && json.getAsJsonPrimitive().isString()) {
            Address address = new Address();
            address.setAddress(json.getAsString());
            return address;
        }
        return null;
    }

    /**
     * Reads a JSON array of addresses with {@link #fromJson}, skipping entries it cannot read.
     * Null when the value is not an array.
     */
    public static ArrayList<Address> fromJsonList(JsonElement json) {
        if (json == null || !json.isJsonArray()) {
            return null;
        }
        ArrayList<Address> list = new ArrayList<>();
        for (JsonElement element : json.getAsJsonArray()) {
            Address address = fromJson(element);
            if (address != null) {
                list.add(address);
            }
        }
        return list;
    }

    /** The structured parts of the address, kept as JSON. */
    public static class AddressDetails implements Serializable {
        /** The name of the place (a station, a shop), null for a plain street address. */
        private String pointOfInterest;

        public String getPointOfInterest() {
            return pointOfInterest;
        }
    }
}
