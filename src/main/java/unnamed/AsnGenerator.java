package unnamed;

import org.bouncycastle.util.io.pem.PemGenerationException;
import org.bouncycastle.util.io.pem.PemObject;

/**
 * Produces a PemObject and reports failure through PemGenerationException.
 */
public interface AsnGenerator {

    PemObject generate()
            throws PemGenerationException;
}
