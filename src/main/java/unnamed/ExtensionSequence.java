package unnamed;

import org.bouncycastle.asn1.ASN1Object;
import org.bouncycastle.asn1.ASN1Primitive;
import org.bouncycastle.asn1.ASN1Sequence;
import org.bouncycastle.asn1.DERSequence;
import org.bouncycastle.asn1.DLSequence;
import org.bouncycastle.asn1.x509.Extension;

public class ExtensionSequence extends ASN1Object {

    /** Extension instances. */
    public Extension[] extensions;
    /** Indicates if this should be a berEncoded value. */
    public boolean berEncoded = true;

    /**
     * Creates a new instance with the ASN.1 sequence.
     *
     * @param extensionSequence the sequence containing extension values.
     */
    public ExtensionSequence(ASN1Sequence extensionSequence) {
        extensions = new Extension[extensionSequence.size()];
        // Each element goes through Extension.getInstance; an empty sequence gives an empty array.
        for (int ndx = 0; ndx != extensions.length; ndx++) {
            extensions[ndx] = Extension.getInstance(extensionSequence.getObjectAt(ndx));
        }
        // Overrides the default of true: berEncoded holds only when the source was a DERSequence.
        berEncoded = extensionSequence instanceof DERSequence;
    }

    /**
     * Creates a new instance with the provided extensions array.
     *
     * @param extensions array of extensions.
     */
    public ExtensionSequence(Extension[] extensions) {
        // Stores a copy, so later changes to the caller's array do not reach this object;
        // berEncoded stays true.
        this.extensions = copyExtensions(extensions);
    }

    /**
     * Returns the object itself if it is already an instance, otherwise wraps it.
     *
     * @param obj the source object.
     * @return an instance for the object, or null if the object is null.
     */
    public static ExtensionSequence fromObject(Object obj) {
        if (obj instanceof ExtensionSequence) {
            return (ExtensionSequence) obj;
        }
        return obj != null ? new ExtensionSequence(ASN1Sequence.getInstance(obj)) : null;
    }

    @Override
    public ASN1Primitive toASN1Primitive() {
        // A DERSequence input is written back as DERSequence, and any other input as DLSequence.
        if (berEncoded)
            return new DERSequence(extensions);
        return new DLSequence(extensions);
    }

    /**
     * Shallow copy: the Extension objects are shared, only the array is new. A null array throws
     * NullPointerException.
     */
    public final Extension[] copyExtensions(Extension[] extensions) {
        Extension[] extCopy = new Extension[extensions.length];
        System.arraycopy(extensions, 0, extCopy, 0, extensions.length);
        return extCopy;
    }

    /**
     * Callers get a copy, so replacing entries in it leaves this object unchanged.
     */
    public Extension[] getExtensions() {
        return copyExtensions(extensions);
    }
}
