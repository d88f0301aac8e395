/*
 * Pairs an AlgorithmIdentifier with key bits held as an octet string, read from or written to a
 * two-element ASN.1 sequence. getInstance returns an existing instance as is, returns null for
 * null, and otherwise parses the argument as a sequence. toASN1Primitive writes the fields in the
 * same order the sequence constructor reads them.
 */
package unnamed;

import org.bouncycastle.asn1.ASN1EncodableVector;
import org.bouncycastle.asn1.ASN1Object;
import org.bouncycastle.asn1.ASN1OctetString;
import org.bouncycastle.asn1.ASN1Primitive;
import org.bouncycastle.asn1.ASN1Sequence;
import org.bouncycastle.asn1.DEROctetString;
import org.bouncycastle.asn1.DERSequence;
import org.bouncycastle.asn1.x509.AlgorithmIdentifier;

public class AlgorithmAndKeyBits
        extends ASN1Object
{
    public final AlgorithmIdentifier algorithm;
    public final ASN1OctetString keyBits;

    public AlgorithmAndKeyBits(AlgorithmIdentifier algorithm, byte[] keyBits)
    {
        this.algorithm = algorithm;
        // The byte array is wrapped as a DER octet string when the object is built.
        this.keyBits = new DEROctetString(keyBits);
    }

    /**
     * Only elements 0 and 1 are read. Later elements are ignored, and a shorter sequence fails at
     * getObjectAt.
     */
    public AlgorithmAndKeyBits(ASN1Sequence seq)
    {
        algorithm = AlgorithmIdentifier.getInstance(seq.getObjectAt(0));
        keyBits = ASN1OctetString.getInstance(seq.getObjectAt(1));
    }

    public static AlgorithmAndKeyBits getInstance(Object obj)
    {
        if (obj instanceof AlgorithmAndKeyBits)
        {
            return (AlgorithmAndKeyBits)obj;
        }
        else if (obj != null)
        {
            return new AlgorithmAndKeyBits(ASN1Sequence.getInstance(obj));
        }

        return null;
    }

    @Override
    public ASN1Primitive toASN1Primitive()
    {
        ASN1EncodableVector v = new ASN1EncodableVector(2);
        v.add(algorithm);
        v.add(keyBits);

        return new DERSequence(v);
    }

    public ASN1OctetString getKeyBits()
    {
        return keyBits;
    }

    public AlgorithmIdentifier getAlgorithm()
    {
        return algorithm;
    }
}
