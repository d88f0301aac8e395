package unnamed;

/**
 * Produces a CertificateHolder and reports failure through GenerationException.
 */
public interface AsnGenerator {

    CertificateHolder generate()
            throws GenerationException;
}
