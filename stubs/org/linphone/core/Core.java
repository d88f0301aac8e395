// Stand-in for Linphone's org.linphone.core.Core (native SDK, not on Maven Central): the VoIP core of the
// driver's SIP account, which places a call, keeps it as its current call and ends it. Made here with the
// account's identity address (Linphone makes it through its Factory); it talks to no SIP server.
package org.linphone.core;

public class Core {

    private final String identity;
    private Call currentCall;

    /** A core whose calls come from the account of this identity address ("sip:user@domain"). */
    public Core(String identity) {
        this.identity = identity;
    }

    public Call getCurrentCall() {
        return currentCall;
    }

    /**
     * Places a call to the SIP address url; a bare user name is completed with the account's domain, as Linphone
     * does. The call becomes the current call; null (no call placed) for an empty url.
     */
    public Call invite(String url) {
        if (url == null || url.trim().isEmpty()) return null;
        String address = url.trim();
        if (!address.contains("@")) address = address + identity.substring(identity.indexOf('@'));
        if (!address.startsWith("sip:")) address = "sip:" + address;
        currentCall = new Call(this, address);
        return currentCall;
    }

    /** The call has ended: it is no longer the current call. */
    void ended(Call call) {
        if (currentCall == call) currentCall = null;
    }
}
