// Stand-in for Linphone's org.linphone.core.Call (native SDK, not on Maven Central): a call the core placed to a
// SIP address, with its state; the states are those the app and the core name.
package org.linphone.core;

public class Call {

    public enum State {
        IncomingReceived,
        OutgoingInit,
        End
    }

    private final Core core;
    private final String remoteAddress;
    private State state = State.OutgoingInit;

    Call(Core core, String remoteAddress) {
        this.core = core;
        this.remoteAddress = remoteAddress;
    }

    public State getState() {
        return state;
    }

    /** The called SIP address. */
    public String getRemoteAddressAsString() {
        return remoteAddress;
    }

    /** Ends the call (hangs up): its state becomes End and the core has no current call. */
    public void terminate() {
        state = State.End;
        core.ended(this);
    }
}
