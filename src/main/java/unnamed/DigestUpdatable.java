/*
 * Declares value equality, hashing and updateDigest, which takes a MessageDigest and may throw
 * UnsupportedEncodingException.
 */
package unnamed;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;

public interface DigestUpdatable {
    abstract public boolean equals(Object o);

    abstract public int hashCode();

    abstract public void updateDigest(MessageDigest md) throws UnsupportedEncodingException;
}
