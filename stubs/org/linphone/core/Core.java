// Stand-in for Linphone's org.linphone.core.Core (native SDK, not on Maven Central): the VoIP core the app
// asks for its current call.
package org.linphone.core;

public interface Core {

    Call getCurrentCall();
}
