/*
 * Mutable pair of two objects. It compares equal to another ObjectPair or to an android.util.Pair
 * that holds equal elements in the same order.
 */
package app.model;

import android.util.Pair;

public class ObjectPair {

    Object first;

    Object second;

    /**
     * Null-aware equality: two nulls are equal, while a null and a non-null are not.
     */
    private static boolean objectsEqual(Object a, Object b) {
        if (a == b) {
            return true;
        }
        return (a != null) && a.equals(b);
    }

    /**
     * Replaces both elements. Since this changes the hash, a pair should not be modified while
     * stored as a hash key.
     */
    public void setPair(Object shard, Object animPicture) {
        this.first = shard;
        this.second = animPicture;
    }

    @Override
    public boolean equals(Object o) {
        if (o instanceof ObjectPair) {
            ObjectPair op = (ObjectPair) o;
            return objectsEqual(op.first, first) && objectsEqual(op.second, second);
        }
        if (!(o instanceof Pair)) {
            return false;
        }
        Pair p = (Pair) o;
        return objectsEqual(p.first, first) && objectsEqual(p.second, second);
    }

    @Override
    public int hashCode() {
        // XOR of the element hashes, with null counting as 0. A swapped pair hashes the same, and
        // a pair of two equal elements, such as (a, a), always gives 0.
        return (first == null ? 0 : first.hashCode())
                ^ (second == null ? 0 : second.hashCode());
    }

    @Override
    public String toString() {
        return "Pair{" + first + " " + second + "}";
    }

}
