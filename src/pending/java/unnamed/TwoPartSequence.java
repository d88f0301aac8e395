package unnamed;

/**
 * Element 0 is the octet-string payload and element 1 is the integer version; toAsn1Primitive
 * writes them in this same order.
 */
public class TwoPartSequence extends AsnBaseObject
{
    public AsnOctetString payload;
    public AsnInteger version;

    public TwoPartSequence(AsnSequence seq)
    {
        // Elements of other types throw ClassCastException.
        payload = (AsnOctetString) seq.getElementAt(0);
        version = (AsnInteger) seq.getElementAt(1);
    }
    public TwoPartSequence(byte[] payLoad, int version)
    {
        // The payload is copied on the way in and out, so callers never share the stored array.
        this.payload = new EncodedOctetString(ArrayHelper.copy(payLoad));
        this.version = new AsnInteger(version);
    }


    public static TwoPartSequence getInstance(Object obj)
    {
        if (obj instanceof TwoPartSequence)
        {
            return (TwoPartSequence)obj;
        }
        else if (obj != null)
        {
            return new TwoPartSequence(AsnSequence.getInstance(obj));
        }
        // A null input yields null rather than throwing.
        return null;
    }

    @Override
    public AsnPrimitive toAsn1Primitive()
    {
        AsnVector v = new AsnVector(2);
        v.add(payload);
        v.add(version);
        return new EncodedSequence(v);
    }


    public byte[] getPayloadBytes()
    {
        return ArrayHelper.copy(payload.getOctets());
    }

    public int getVersion()
    {
        return version.toIntValue();
    }

}
