package unnamed;

/**
 * Reply of the socket event "cancelTripIntercity": code 1 cancelled, 0 too late to cancel.
 * Written in Java because Kotlin and Java callers both read it as getCode().
 */
public class CancelTripResponse {
    private Integer code;

    public Integer getCode() {
        return code;
    }
}
