package unnamed;

import org.bouncycastle.util.Store;

import java.security.cert.Certificate;

/** 憑證條目接口 */
public interface CertificateEntry<T extends Certificate> extends Store<T> {
}
