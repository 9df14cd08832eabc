/*
 * A process-wide singleton that maps each receiver to every filter registered for it. Registering
 * the same receiver again appends the new filter, duplicates included, and unregistering drops all
 * of that receiver's filters at once. Both methods synchronize on the instance, so the HashMap is
 * only touched by one thread at a time. This class only records registrations; it delivers no
 * intents.
 */
package app.media3;

import android.content.BroadcastReceiver;
import android.content.IntentFilter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * In-process registry of the SDK's broadcast receivers (custom filter registration, extra draw
 * frames), each with the filters it listens to.
 */
public final class BroadcastHub {
    private static final BroadcastHub INSTANCE = new BroadcastHub();

    private final Map<BroadcastReceiver, List<IntentFilter>> receivers = new HashMap<>();

    private BroadcastHub() {
    }

    public static BroadcastHub getInstance() {
        return INSTANCE;
    }

    public synchronized void registerReceiver(BroadcastReceiver receiver, IntentFilter filter) {
        List<IntentFilter> filters = receivers.get(receiver);
        if (filters == null) {
            filters = new ArrayList<>();
            receivers.put(receiver, filters);
        }
        filters.add(filter);
    }

    /**
     * Drops every filter of the receiver.
     */
    public synchronized void unregisterReceiver(BroadcastReceiver receiver) {
        receivers.remove(receiver);
    }
}
