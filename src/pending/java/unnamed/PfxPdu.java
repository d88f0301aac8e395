package unnamed;

/**
 * PKCS#12 PFX structure: version, authenticated safe and optional MAC data.
 */
public class PfxPdu extends h93 implements ve3 {
   public ke3 authSafe;
   public qe3 macData = null;

   public PfxPdu(ke3 authSafe, qe3 macData) {
      this.authSafe = authSafe;
      this.macData = macData;
   }

   public PfxPdu(o93 sequence) {
      // Only version 3 is accepted.
      if (f93.q(sequence.s(0)).x() != 3) {
         throw new IllegalArgumentException("wrong version for PFX PDU");
      } else {
         this.authSafe = ke3.j(sequence.s(1));
         // MAC data is read only when exactly three elements are present.
         if (sequence.size() == 3) {
            this.macData = qe3.h(sequence.s(2));
         }

      }
   }

   public static PfxPdu getInstance(Object obj) {
      if (obj instanceof PfxPdu) {
         return (PfxPdu)obj;
      } else {
         // Null input gives null; anything else must be parseable as a sequence.
         return obj != null ? new PfxPdu(o93.q(obj)) : null;
      }
   }

   @Override
   public n93 b() {
      z83 vector = new z83(3);
      // Encoding always writes version 3 first and includes MAC data only when set.
      vector.a(new f93(3L));
      vector.a(this.authSafe);
      qe3 macData = this.macData;
      if (macData != null) {
         vector.a(macData);
      }

      return new ba3(vector);
   }

   public ke3 getAuthSafe() {
      return this.authSafe;
   }

   public qe3 getMacData() {
      return this.macData;
   }
}
