package engine;

import com.alvaza.internal.editor.modal.M;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.util.ReflectionHelpers;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Part of the engine stand-in (the native library does not exist here): the native side of a
 * media object, which is just its slots. Numbered long slots, byte slots and long arrays are kept
 * per object and read back as stored; the stand-in engine reads them to render.
 */
@Implements(value = M.class, isInAndroidSdk = false)
public class ShadowM {
    private static long nextHandle = 1;
    /** The objects by native handle, as a group lists its children (list 7). */
    private static final Map<Long, WeakReference<ShadowM>> handles = new HashMap<>();

    @RealObject
    private M real;
    final Map<Integer, Long> longs = new HashMap<>();
    final Map<Integer, byte[]> bytes = new HashMap<>();
    final Map<Integer, List<Long>> arrays = new HashMap<>();

    static ShadowM of(M m) {
        return Shadow.extract(m);
    }

    /** The object with that native handle; null when there is none. */
    static ShadowM of(long handle) {
        synchronized (ShadowM.class) {
            WeakReference<ShadowM> ref = handles.get(handle);
            return ref == null ? null : ref.get();
        }
    }

    private void attach() {
        synchronized (ShadowM.class) {
            handles.put(nextHandle, new WeakReference<>(this));
            ReflectionHelpers.setField(M.class, real, "m_lNativeHandle", nextHandle++);
        }
    }

    @Implementation
    protected void native_setup_t(int mediaType) {
        attach();
        longs.put(0, (long) mediaType);
    }

    @Implementation
    protected void native_setup(M other) {
        attach();
        ShadowM from = of(other);
        longs.putAll(from.longs);
        bytes.putAll(from.bytes);
        for (Map.Entry<Integer, List<Long>> e : from.arrays.entrySet()) {
            arrays.put(e.getKey(), new ArrayList<>(e.getValue()));
        }
    }

    @Implementation
    protected int native_reset(int flag) {
        return 1;
    }

    @Implementation
    protected void native_finalize() {
        synchronized (ShadowM.class) {
            handles.remove((Long) ReflectionHelpers.getField(real, "m_lNativeHandle"));
        }
        ReflectionHelpers.setField(M.class, real, "m_lNativeHandle", 0L);
    }

    long get(int index) {
        Long v = longs.get(index);
        return v == null ? 0 : v;
    }

    @Implementation
    protected long native_getLong(int index) {
        return get(index);
    }

    @Implementation
    protected int native_getInteger(int index) {
        return (int) get(index);
    }

    @Implementation
    protected int native_setData(int index, long value) {
        longs.put(index, value);
        return 0;
    }

    @Implementation
    protected void native_setData(int index, int value) {
        longs.put(index, (long) value);
    }

    @Implementation
    protected int native_setData(int index, byte[] data) {
        bytes.put(index, data);
        return 0;
    }

    /** Slot 4096 asks for the beat times of the audio, which the stand-in does not detect. */
    @Implementation
    protected byte[] native_getByteArray(int index) {
        return index == 4096 ? null : bytes.get(index);
    }

    private List<Long> array(int type) {
        List<Long> list = arrays.get(type);
        if (list == null) {
            arrays.put(type, list = new ArrayList<>());
        }
        return list;
    }

    @Implementation
    protected long native_getArrayData(int type, int index) {
        List<Long> list = array(type);
        return index >= 0 && index < list.size() ? list.get(index) : -1;
    }

    @Implementation
    protected int native_getArrayDataSize(int type) {
        return array(type).size();
    }

    /** Index -1 appends; an index past the end first fills the gap with zeros. */
    @Implementation
    protected void native_setArrayData(int type, int index, long value) {
        List<Long> list = array(type);
        if (index < 0) {
            list.add(value);
            return;
        }
        while (list.size() <= index) {
            list.add(0L);
        }
        list.set(index, value);
    }

    @Implementation
    protected int native_removeArrayData(int type) {
        array(type).clear();
        return 0;
    }

    @Implementation
    protected Object native_applyFeature(int index, long param2, long param3, Object obj) {
        return null;
    }
}
