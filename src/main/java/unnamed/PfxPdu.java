/*
 * Models the outer PKCS#12 PFX structure in ASN.1: a version fixed at 3, the authSafe content
 * info, and optional MAC data. Parsing goes through getInstance, which reuses an existing object
 * or reads a sequence; toASN1Primitive writes the same fields back as a BER sequence.
 */
package unnamed;

import org.bouncycastle.asn1.ASN1EncodableVector;
import org.bouncycastle.asn1.ASN1Integer;
import org.bouncycastle.asn1.ASN1Object;
import org.bouncycastle.asn1.ASN1Primitive;
import org.bouncycastle.asn1.ASN1Sequence;
import org.bouncycastle.asn1.BERSequence;
import org.bouncycastle.asn1.pkcs.ContentInfo;
import org.bouncycastle.asn1.pkcs.MacData;
import org.bouncycastle.asn1.pkcs.PKCSObjectIdentifiers;

public class PfxPdu extends ASN1Object implements PKCSObjectIdentifiers {
   public ContentInfo authSafe;
   public MacData macData = null;

   public PfxPdu(ContentInfo authSafe, MacData macData) {
      this.authSafe = authSafe;
      this.macData = macData;
   }

   public PfxPdu(ASN1Sequence sequence) {
      // Any version other than 3 is rejected, and intValueExact throws if the integer does not fit
      // in an int.
      if (ASN1Integer.getInstance(sequence.getObjectAt(0)).intValueExact() != 3) {
         throw new IllegalArgumentException("wrong version for PFX PDU");
      } else {
         this.authSafe = ContentInfo.getInstance(sequence.getObjectAt(1));
         // A two-element sequence means no MAC and leaves macData null; only a size of exactly 3
         // loads it.
         if (sequence.size() == 3) {
            this.macData = MacData.getInstance(sequence.getObjectAt(2));
         }

      }
   }

   public static PfxPdu getInstance(Object obj) {
      if (obj instanceof PfxPdu) {
         return (PfxPdu)obj;
      } else {
         // Null input yields null rather than an exception.
         return obj != null ? new PfxPdu(ASN1Sequence.getInstance(obj)) : null;
      }
   }

   @Override
   public ASN1Primitive toASN1Primitive() {
      ASN1EncodableVector vector = new ASN1EncodableVector(3);
      vector.add(new ASN1Integer(3L));
      vector.add(this.authSafe);
      MacData macData = this.macData;
      // The MAC element is omitted when absent, so a PDU parsed from two elements re-encodes to
      // two.
      if (macData != null) {
         vector.add(macData);
      }

      return new BERSequence(vector);
   }

   public ContentInfo getAuthSafe() {
      return this.authSafe;
   }

   public MacData getMacData() {
      return this.macData;
   }
}
