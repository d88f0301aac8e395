/*
 * Maps a two-element ASN.1 sequence made of an octet string and an integer. It is built either by
 * parsing an existing sequence or from raw bytes and an int, and toASN1Primitive re-encodes it in
 * DER.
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
import org.bouncycastle.util.Arrays;

/**
 * Element 0 is the octet-string payload and element 1 is the integer version; toASN1Primitive
 * writes them in this same order.
 */
public class TwoPartSequence extends ASN1Object
{
    public ASN1OctetString payload;
    public ASN1Integer version;

    public TwoPartSequence(ASN1Sequence seq)
    {
        // A sequence with fewer than two elements, or with elements of other types, makes this
        // constructor throw.
        payload = (ASN1OctetString) seq.getObjectAt(0);
        version = (ASN1Integer) seq.getObjectAt(1);
    }
    public TwoPartSequence(byte[] payLoad, int version)
    {
        // The array is cloned so that later changes to the caller's array do not alter the
        // payload.
        this.payload = new DEROctetString(Arrays.clone(payLoad));
        this.version = new ASN1Integer(version);
    }


    /**
     * null yields null and an existing instance is returned unchanged. Anything else goes through
     * ASN1Sequence.getInstance, which throws for input that is not a sequence.
     */
    public static TwoPartSequence getInstance(Object obj)
    {
        if (obj instanceof TwoPartSequence)
        {
            return (TwoPartSequence)obj;
        }
        else if (obj != null)
        {
            return new TwoPartSequence(ASN1Sequence.getInstance(obj));
        }
        return null;
    }

    @Override
    public ASN1Primitive toASN1Primitive()
    {
        ASN1EncodableVector v = new ASN1EncodableVector(2);
        v.add(payload);
        v.add(version);
        return new DERSequence(v);
    }


    public byte[] getPayloadBytes()
    {
        // Returns a copy, so callers cannot modify the stored octets.
        return Arrays.clone(payload.getOctets());
    }

    public int getVersion()
    {
        // intValueExact throws ArithmeticException when the encoded integer does not fit in an
        // int.
        return version.intValueExact();
    }

}
