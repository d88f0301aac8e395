// Stand-in for Linphone's org.linphone.core.Call (native SDK, not on Maven Central): only the call states the
// app names.
package org.linphone.core;

public interface Call {

    enum State {
        IncomingReceived
    }
}
