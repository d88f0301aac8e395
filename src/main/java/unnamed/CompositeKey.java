/*
 * Holds either a pair of ints or a pair of longs as one key compared by value; each constructor
 * fills one pair and leaves the other at zero, and equals compares all four fields.
 */
package unnamed;

/** класс для хранения составных ключей **/
public class CompositeKey {
    public int intFirst;
    public int intSecond;
    public long longFirst;
    public long longSecond;

    public CompositeKey(int first, int second) {
        this.intFirst = first;
        this.intSecond = second;
    }

    public CompositeKey(long first, long second) {
        this.longFirst = first;
        this.longSecond = second;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof CompositeKey)) {
            return false;
        } else {
            CompositeKey other = (CompositeKey) o;
            if (other.intSecond != this.intSecond) {
                return false;
            }
            if (other.intFirst != this.intFirst) {
                return false;
            }
            if (other.longSecond != this.longSecond) {
                return false;
            }
            return other.longFirst == this.longFirst;
        }
    }

    @Override
    public int hashCode() {
        // XORs both ints with the low and high 32 bits of each long. Int key (1, 2) and long key
        // (1, 2) both hash to 3, yet are not equal, because their int and long pairs differ.
        return intFirst ^ intSecond ^ (int) longFirst ^ (int) (longFirst >> 32) ^ (int) longSecond ^ (int) (longSecond >> 32);
    }
}
