/*
 * Collects keys, each packed as a long with a flag shifted into bits 16 and up, and serializes
 * them in one batch that also empties the collection. Every method is synchronized on the
 * instance, so adds, lookups and serialization do not interleave.
 */
package keys;

import java.util.ArrayList;
import java.util.Iterator;

import garroro.ByteWriter;

public class KeyHistory {
    private final ArrayList keys = new ArrayList();

    public synchronized void clear() {
        this.keys.clear();
    }

    public synchronized boolean containsType(int type) {
        Iterator it = this.keys.iterator();
        while (it.hasNext()) {
            Long key = (Long) it.next();
            // Compares only the low 16 bits, so key 5 stored with any flag matches type 5.
            if ((key & 0xFFFF) == type) {
                return true;
            }
        }
        return false;
    }

    public synchronized boolean addKey(long key) {
        return addKeyEntry(key, 0);
    }

    /**
     * Packs the flag above bit 16: key 5 with flag 2 becomes 5 | 131072 = 131077. Returns true
     * whether the entry is new or already present.
     */
    public synchronized boolean addKeyEntry(long key, int flag) {
        Long shifted = key | ((long) flag << 16);
        // Adding key 6 while key 5 with the same flag is held removes that entry instead of
        // storing key 6.
        if (key == 6) {
            Long reduced = ((long) flag << 16) | 5;
            if (keys.contains(reduced)) {
                keys.remove(reduced);
                return true;
            }
        }
        if (keys.contains(shifted)) {
            return true;
        } else {
            return this.keys.add(shifted);
        }
    }

    /**
     * Returns null when nothing is held and delta is false. Otherwise it writes delta and all
     * keys, empties the collection and returns the bytes. The pooled writer is released in every
     * case.
     */
    public synchronized byte[] serialize(boolean delta) {
        ByteWriter writer = ByteWriter.obtain();
        try {
            if (this.keys.size() > 0 || delta) {
                writer.writeFlag(delta);
                writer.writeKeys(this.keys);
                clear();
                return writer.toBytes();
            }
            return null;
        } finally {
            writer.release();
        }
    }
}
