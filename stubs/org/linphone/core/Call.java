// Stand-in for Linphone's org.linphone.core.Call (native SDK, not on Maven Central): the call and the states the
// app names.
package org.linphone.core;

public interface Call {

    enum State {
        IncomingReceived
    }

    State getState();
}
