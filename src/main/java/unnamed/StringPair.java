/*
 * A pair of nullable strings whose equality and hashing treat null as an ordinary value: two nulls
 * are equal and a null hashes as 1.
 */
package unnamed;

public class StringPair {

    public String left;
    public String right;

    public final int hashOf(String s) {
        return (s == null) ? 1 : s.hashCode();
    }

    public String getLeft() {
        return left;
    }

    public String getRight() {
        return right;
    }

    public final boolean equalsNullSafe(String a, String b) {
        return (a == b) || (a != null && b != null && a.equals(b));
    }

    @Override
    public boolean equals(Object other) {
        if (!(other instanceof StringPair)) {
            return false;
        }
        StringPair otherPair = (StringPair) other;
        return (otherPair == this) || equalsNullSafe(
                left, otherPair.left) && equalsNullSafe(right, otherPair.right);
    }

    @Override
    public int hashCode() {
        // For example, left null and right "" hash to 1 + 31 * 0 = 1, and swapping the two halves
        // usually changes the hash.
        return hashOf(left) + (31 * hashOf(right));
    }
}
