/*
 * Models an ASN.1 SEQUENCE of an algorithm identifier, an OCTET STRING of key bytes and an
 * optional INTEGER version. A missing version decodes as 1, and a version of 1 is left out when
 * encoding, so two-element input encodes back to two elements. Key bytes are cloned on the way in
 * and on the way out, so callers never share the stored array.
 */
package unnamed;

import org.bouncycastle.asn1.ASN1EncodableVector;
import org.bouncycastle.asn1.ASN1Integer;
import org.bouncycastle.asn1.ASN1Object;
import org.bouncycastle.asn1.ASN1OctetString;
import org.bouncycastle.asn1.ASN1Primitive;
import org.bouncycastle.asn1.ASN1Sequence;
import org.bouncycastle.asn1.DEROctetString;
import org.bouncycastle.asn1.DERSequence;
import org.bouncycastle.asn1.x509.AlgorithmIdentifier;
import org.bouncycastle.util.Arrays;

import java.math.BigInteger;

public class VersionedKeyData
        extends ASN1Object {
    public static final BigInteger ONE = BigInteger.valueOf(1);
    public AlgorithmIdentifier                 algorithm;
    public byte[]              keyBytes;
    public BigInteger          version;

    public VersionedKeyData(
            ASN1Sequence  seq) {
        this.algorithm = AlgorithmIdentifier.getInstance(seq.getObjectAt(0));
        this.keyBytes = Arrays.clone(ASN1OctetString.getInstance(seq.getObjectAt(1)).getOctets());
        // Any size other than 3 gives version 1; only the first two or three elements are read.
        if (seq.size() == 3) {
            this.version = ASN1Integer.getInstance(seq.getObjectAt(2)).getValue();
        } else {
            this.version = ONE;
        }
    }

    public VersionedKeyData(
            AlgorithmIdentifier efskiPublicKey,
            byte[]                      epkmEcc,
            int                 version) {
        this.algorithm = efskiPublicKey;
        this.keyBytes = Arrays.clone(epkmEcc);
        // The int version is widened; passing 1 means the field is left out when encoded.
        this.version = BigInteger.valueOf(version);
    }

    /**
     * Returns an existing instance unchanged, parses any other non-null object as a sequence, and
     * returns null for null.
     */
    public static VersionedKeyData getInstance(
            Object  oj) {
        if (oj instanceof VersionedKeyData) {
            return (VersionedKeyData)oj;
        } else if (oj != null) {
            return new VersionedKeyData(ASN1Sequence.getInstance(oj));
        }

        return null;
    }

    @Override
    public ASN1Primitive toASN1Primitive() {
        ASN1EncodableVector v = new ASN1EncodableVector(3);
        v.add(this.algorithm);
        v.add(new DEROctetString(this.keyBytes));
        // Compares by value, so any BigInteger equal to 1 is omitted.
        if (!this.version.equals(ONE)) {
            v.add(new ASN1Integer(this.version));
        }

        return new DERSequence(v);
    }

    public BigInteger getVersion() {
        return this.version;
    }

    public AlgorithmIdentifier getAlgorithm() {
        return this.algorithm;
    }

    public byte[] getKeyBytes() {
        return Arrays.clone(this.keyBytes);
    }
}
