/*
 * Wraps an ordered array of X.509 GeneralName values as an ASN.1 object, built either from a
 * decoded sequence or from a single name. getInstance and getTagged turn encoded input into an
 * ASN1Sequence and pass it to the sequence constructor, which converts each element with
 * GeneralName.getInstance. toASN1Primitive re-encodes the same array as a DER sequence.
 */
package unnamed;

import org.bouncycastle.asn1.ASN1Object;
import org.bouncycastle.asn1.ASN1Primitive;
import org.bouncycastle.asn1.ASN1Sequence;
import org.bouncycastle.asn1.ASN1TaggedObject;
import org.bouncycastle.asn1.DERSequence;
import org.bouncycastle.asn1.x509.GeneralName;
import org.bouncycastle.util.Strings;

public class GeneralNames
    extends ASN1Object
{
    /**
     * Makes a shallow copy: a new array of the same length holding the same GeneralName
     * references, so callers can reorder or replace entries without changing the source array.
     */
    public static GeneralName[] copyArray(GeneralName[] generalNameArr)
    {
        GeneralName[] generalNameArr2 = new GeneralName[generalNameArr.length];
        System.arraycopy(generalNameArr, 0, generalNameArr2, 0, generalNameArr.length);
        return generalNameArr2;
    }

    /**
     * Returns an existing instance unchanged and returns null for null; any other input is parsed
     * as a sequence.
     */
    public static GeneralNames getInstance(
        Object  obj)
    {
        if (obj instanceof GeneralNames)
        {
            return (GeneralNames)obj;
        }
        else if (obj != null)
        {
            return new GeneralNames(ASN1Sequence.getInstance(obj));
        }

        return null;
    }

    public static GeneralNames getTagged(ASN1TaggedObject taggedObject, boolean explicit)
    {
        return new GeneralNames(ASN1Sequence.getInstance(taggedObject, explicit));
    }

    public final GeneralName[] names;

    public GeneralNames(
        ASN1Sequence seq)
    {
        names = new GeneralName[seq.size()];
        for (int i = 0; i != seq.size(); i++)
        {
            names[i] = GeneralName.getInstance(seq.getObjectAt(i));
        }
    }

    public GeneralNames(
        GeneralName name)
    {
        this.names = new GeneralName[] { name };
    }

    public ASN1Primitive toASN1Primitive()
    {
        return new DERSequence(names);
    }

    public GeneralName[] getNames()
    {
        return copyArray(names);
    }

    public String toString()
    {
        StringBuffer buf = new StringBuffer();
        String      sep = Strings.lineSeparator();

        buf.append("GeneralNames:");
        buf.append(sep);
        // Prints a header line, then each name on its own line indented four spaces; an empty
        // sequence yields only the header.
        for (int i = 0; i != names.length; i++)
        {
            buf.append("    ");
            buf.append(names[i]);
            buf.append(sep);
        }
        return buf.toString();
    }
}
