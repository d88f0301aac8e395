package unnamed;

import java.security.cert.Certificate;

/** 憑證條目接口 */
public interface CertificateEntry<T extends Certificate> extends rc4<T> {
}
