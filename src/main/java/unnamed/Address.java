package unnamed;

import java.io.Serializable;

/**
 * A pick-up or drop-off place. geo is GeoJSON order: geo[0] is the longitude, geo[1] the latitude.
 */
public class Address implements Serializable {

    private String address;
    private AddressDetails addressDetails;
    private String zoneId;
    private double[] geo;
    private String zipCode;
    private String timezone;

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

    public String getZipCode() {
        return zipCode;
    }

    public void setZipCode(String zipCode) {
        this.zipCode = zipCode;
    }

    public String getTimezone() {
        return timezone;
    }

    public void setTimezone(String timezone) {
        this.timezone = timezone;
    }

    /** The structured parts of the address, kept as JSON. */
    public static class AddressDetails implements Serializable {
    }
}
