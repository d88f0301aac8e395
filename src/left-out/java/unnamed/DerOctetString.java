/*
 * Wraps a byte array as an n93 value that also implements t93. The byte[] constructor keeps the
 * given array reference, and the String constructor stores whatever tc4.i returns for it. The
 * methods c, h, hashCode, i and j all read that one contents field, and toString goes through c.
 * getInstance passes null or an existing instance straight through and otherwise accepts only a
 * byte array, which it parses through n93.m.
 */
package unnamed;

import java.io.IOException;

    public class DerOctetString
        extends n93
        implements t93
    {
        public final byte[] contents;

        public DerOctetString(
            String string)
        {
            this.contents = tc4.i(string);
        }

        public DerOctetString(
            byte[]  string)
        {
            this.contents = string;
        }

        /**
         * return an Octet string from the given object.
         *
         * @param obj the object we want converted.
         * @exception IllegalArgumentException if the object cannot be converted
         */
        public static DerOctetString getInstance(
            Object  obj)
        {
            // A null argument comes back as null through the cast.
            if (obj == null || obj instanceof DerOctetString)
            {
                return (DerOctetString)obj;
            }

            if (obj instanceof byte[])
            {
                try
                {
                    // The cast sits inside the try, so a parsed value of another type raises
                    // ClassCastException and comes out as IllegalArgumentException, like any parse
                    // failure.
                    return (DerOctetString)n93.m((byte[])obj);
                }
                catch (Exception e)
                {
                    throw new IllegalArgumentException("encoding error in getInstance: " + e.toString());
                }
            }

            // Any other argument type, such as a String, is rejected, and the message names its
            // class.
            throw new IllegalArgumentException("illegal object in getInstance: " + obj.getClass().getName());
        }

        @Override
        public String c()
        {
            return tc4.c(this.contents);
        }

        @Override
        public boolean n()
        {
            return false;
        }

        @Override
        public boolean h(n93 o)
        {
            // An instance of any other n93 subclass never compares equal, even when it holds the
            // same bytes.
            if (!(o instanceof DerOctetString))
            {
                return false;
            }

            DerOctetString other = (DerOctetString)o;

            return ec4.b(this.contents, other.contents);
        }

        @Override
        public int hashCode()
        {
            return ec4.D(this.contents);
        }


        @Override
        public void i(l93 derOut, boolean withTag) throws IOException
        {
            derOut.n(withTag, 12, contents);
        }

        @Override
        public int j() throws IOException
        {
            return 1 + xb3.a(contents.length) + contents.length;
        }

        @Override
        public String toString()
        {
            return c();
        }
    }
