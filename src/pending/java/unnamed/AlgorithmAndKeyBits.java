package unnamed;

public class AlgorithmAndKeyBits
        extends h93
{
    public final fg3 algorithm;
    public final j93 keyBits;

    public AlgorithmAndKeyBits(fg3 algorithm, byte[] keyBits)
    {
        this.algorithm = algorithm;
        this.keyBits = new ta3(keyBits);
    }

    /**
     * Element 0 is read as the algorithm and element 1 as the key bits, the same order that b()
     * writes them.
     */
    public AlgorithmAndKeyBits(o93 seq)
    {
        algorithm = fg3.i(seq.s(0));
        keyBits = j93.q(seq.s(1));
    }

    public static AlgorithmAndKeyBits getInstance(Object obj)
    {
        if (obj instanceof AlgorithmAndKeyBits)
        {
            return (AlgorithmAndKeyBits)obj;
        }
        else if (obj != null)
        {
            return new AlgorithmAndKeyBits(o93.q(obj));
        }

        return null;
    }

    @Override
    public n93 b()
    {
        // Adding the algorithm before the key bits must match the order that the sequence
        // constructor reads.
        z83 v = new z83(2);
        v.a(algorithm);
        v.a(keyBits);

        return new xa3(v);
    }

    public j93 getKeyBits()
    {
        return keyBits;
    }

    public fg3 getAlgorithm()
    {
        return algorithm;
    }
}
