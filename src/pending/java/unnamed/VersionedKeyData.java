package unnamed;

import java.math.BigInteger;

public class VersionedKeyData
        extends h93 {
    public static final BigInteger ONE = BigInteger.valueOf(1);
    public vg3                 algorithm;
    public byte[]              keyBytes;
    public BigInteger          version;

    /**
     * Element 0 is the algorithm and element 1 the key bytes. An optional element 2 is the
     * version, which defaults to 1 when the sequence has two elements.
     */
    public VersionedKeyData(
            o93  seq) {
        this.algorithm = vg3.j(seq.s(0));
        this.keyBytes = ec4.g(j93.q(seq.s(1)).s());
        if (seq.size() == 3) {
            this.version = f93.q(seq.s(2)).t();
        } else {
            this.version = ONE;
        }
    }

    public VersionedKeyData(
            vg3 efskiPublicKey,
            byte[]                      epkmEcc,
            int                 version) {
        this.algorithm = efskiPublicKey;
        this.keyBytes = ec4.g(epkmEcc);
        this.version = BigInteger.valueOf(version);
    }

    /**
     * An existing instance is returned as is, and null input gives null.
     */
    public static VersionedKeyData getInstance(
            Object  oj) {
        if (oj instanceof VersionedKeyData) {
            return (VersionedKeyData)oj;
        } else if (oj != null) {
            return new VersionedKeyData(o93.q(oj));
        }

        return null;
    }

    @Override
    public n93 b() {
        z83 v = new z83(3);
        v.a(this.algorithm);
        v.a(new ta3(this.keyBytes));
        // Version 1 is left out of the encoding, matching the constructor's default, so a
        // two-element sequence round-trips.
        if (!this.version.equals(ONE)) {
            v.a(new f93(this.version));
        }

        return new xa3(v);
    }

    public BigInteger getVersion() {
        return this.version;
    }

    public vg3 getAlgorithm() {
        return this.algorithm;
    }

    public byte[] getKeyBytes() {
        return ec4.g(this.keyBytes);
    }
}
