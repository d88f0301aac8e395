/*
 * Encodes the elements held in o93's array a as a sequence with tag 48. Its encoded size is built
 * from each element's own j size.
 */
package unnamed;

import java.io.IOException;

public class DerSequence
    extends o93
{
    public DerSequence()
    {
    }

    public DerSequence(y83 obj)
    {
        super(obj);
    }

    public DerSequence(z83 obj)
    {
        super(obj);
    }

    public DerSequence(y83[] a)
    {
        super(a);
    }

    @Override
    public void i(l93 derOut, boolean withTag) throws IOException
    {
        derOut.q(withTag, 48, this.a);
    }

    @Override
    public int j() throws IOException
    {
        int length = a.length;
        int totalLength = 0;
        for (int i = 0; i < length; ++i)
        {
            totalLength += this.a[i].b().j();
        }
        // contents plus one tag byte and the length field
        return 1 + lengthFieldSize(totalLength) + totalLength;
    }

    /**
     * One byte covers lengths up to 127. Larger lengths take one byte plus one byte per
     * significant byte: 200 gives 2, and 300, which needs two bytes, gives 3.
     */
    private static int lengthFieldSize(int length)
    {
        int size = 1;
        if (length > 127)
        {
            for (int val = length; val != 0; val >>>= 8)
            {
                ++size;
            }
        }
        return size;
    }
}
