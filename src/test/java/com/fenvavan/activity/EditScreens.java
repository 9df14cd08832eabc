package com.fenvavan.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;

import com.alvaza.Music;
import com.alvaza.VirtualAudio;
import com.alvaza.internal.editor.EnhanceVideoEditor;
import com.alvaza.internal.editor.modal.AudioObject;
import com.alvaza.listener.ExportListener;
import com.alvaza.models.AudioConfig;
import com.fenvavan.entity.Audio;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;
import org.robolectric.util.reflector.Reflector;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.function.BooleanSupplier;
import java.util.function.IntBinaryOperator;

/**
 * What the edit screens' tests share: the app started as AppImpI starts it, the device's media
 * store, WAV files, and the exports the screens ask of VirtualAudio.
 */
public final class EditScreens {
    public static final int RATE = 8000;

    private EditScreens() {
    }

    /** The app as AppImpI starts it (the SDK and the app's folders, with the host's H.264 encoder), and an empty media store. */
    public static Context start() {
        ExportRecorder.exports.clear();
        MediaStoreFake.rows.clear();
        Robolectric.setupContentProvider(MediaStoreFake.class, MediaStore.AUTHORITY);
        return RuntimeEnvironment.getApplication();
    }

    /** A 16-bit PCM WAV of RATE Hz whose frame f holds the sample f on every channel. */
    public static File wav(File file, int channels, int frames) throws IOException {
        return wav(file, RATE, channels, frames, (f, c) -> f);
    }

    /** A 16-bit PCM WAV whose sample of frame f, channel c is value(f, c). */
    public static File wav(File file, int rate, int channels, int frames, IntBinaryOperator value) throws IOException {
        ByteBuffer data = ByteBuffer.allocate(44 + frames * channels * 2).order(ByteOrder.LITTLE_ENDIAN);
        data.put("RIFF".getBytes()).putInt(36 + frames * channels * 2).put("WAVEfmt ".getBytes())
                .putInt(16).putShort((short) 1).putShort((short) channels).putInt(rate)
                .putInt(rate * channels * 2).putShort((short) (channels * 2)).putShort((short) 16)
                .put("data".getBytes()).putInt(frames * channels * 2);
        for (int f = 0; f < frames; f++) {
            for (int c = 0; c < channels; c++) {
                data.putShort((short) value.applyAsInt(f, c));
            }
        }
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(data.array());
        }
        return file;
    }

    /** The samples of the first channel of a 16-bit PCM WAV. */
    public static int[] samples(File file) throws IOException {
        try (DataInputStream in = new DataInputStream(new FileInputStream(file))) {
            byte[] header = new byte[44];
            in.readFully(header);
            ByteBuffer b = ByteBuffer.wrap(header).order(ByteOrder.LITTLE_ENDIAN);
            int channels = b.getShort(22);
            byte[] data = new byte[b.getInt(40)];
            in.readFully(data);
            ByteBuffer d = ByteBuffer.wrap(data).order(ByteOrder.LITTLE_ENDIAN);
            int[] first = new int[data.length / 2 / channels];
            for (int f = 0; f < first.length; f++) {
                first[f] = d.getShort((f * channels) * 2);
            }
            return first;
        }
    }

    /** Runs the main looper while the engine works on its own thread, until done (at most 5 s). */
    public static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }

    /**
     * Clicks the view that starts an export and lets the engine's thread end before the main
     * looper runs, so that the screen hears of the refusal before the first progress tick.
     */
    public static void export(View button) throws InterruptedException {
        button.performClick();
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (thread.getName().equals("engine-export")) {
                thread.join(5000);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The file as the picker lists it; the device's player knows its length too. */
    public static Audio audio(File file, int durationMs) {
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(file.getPath()), new ShadowMediaPlayer.MediaInfo(durationMs, 0));
        return new Audio(0, file.getName(), null, null, file.getPath(), file.getName(), null, null, file.length(), null,
                durationMs, false, file.lastModified());
    }

    /** Renders what a screen handed VirtualAudio through the engine behind the licence check. */
    public static File render(Export export) throws Exception {
        EnhanceVideoEditor editor = new EnhanceVideoEditor();
        for (AudioObject source : export.sources) {
            editor.addDataSource(source);
        }
        File out = new File(RuntimeEnvironment.getApplication().getCacheDir(), "rendered.wav");
        final int[] result = {1};
        editor.export(out.getPath(), null, null, export.config.getAudioConfiguration(), false,
                new EnhanceVideoEditor.ExportListener2() {
                    @Override
                    public void onExportStart(EnhanceVideoEditor e) {
                    }

                    @Override
                    public void onExportDone(EnhanceVideoEditor e, int code) {
                        result[0] = code;
                    }

                    @Override
                    public void onExportProgress(EnhanceVideoEditor e, int current, int total) {
                    }
                });
        waitFor(() -> result[0] != 1);
        assertEquals(0, result[0]);
        return out;
    }

    /**
     * An export a screen asked of VirtualAudio: its music, copies of the objects it hands the
     * engine for them (loop sound first, as export does), output path and audio settings.
     */
    public static final class Export {
        public final List<Music> musics;
        public final List<AudioObject> sources = new ArrayList<>();
        public final String path;
        public final AudioConfig config;

        @SuppressWarnings("unchecked")
        Export(VirtualAudio audio, String path, AudioConfig config) {
            musics = new ArrayList<>((List<Music>) ReflectionHelpers.getField(audio, "musicList"));
            for (String list : new String[]{"originalAudios", "musicAudios"}) {
                for (Object source : (List<?>) ReflectionHelpers.getField(audio, list)) {
                    sources.add((AudioObject) ((AudioObject) source).clone());
                }
            }
            this.path = path;
            this.config = config;
        }
    }

    /** Records each export a screen asks of VirtualAudio, then runs it. */
    @Implements(value = VirtualAudio.class, isInAndroidSdk = false)
    public static class ExportRecorder {
        public static final List<Export> exports = new ArrayList<>();
        @RealObject
        private VirtualAudio real;

        @Implementation
        protected VirtualAudio export(Context context, String path, AudioConfig config, ExportListener listener) {
            exports.add(new Export(real, path, config));
            return Reflector.reflector(Real.class, real).export(context, path, config, listener);
        }

        @ForType(VirtualAudio.class)
        interface Real {
            @Direct
            VirtualAudio export(Context context, String path, AudioConfig config, ExportListener listener);
        }
    }

    /**
     * The device's media store, which the host lacks: one row per id in any of its tables, each
     * with its file (_data), which the row's URI reads and writes. A row inserted with a relative
     * path and a display name gets its file there on the shared storage.
     */
    public static class MediaStoreFake extends ContentProvider {
        public static final List<ContentValues> rows = new ArrayList<>();

        public static Uri add(Uri table, ContentValues values) {
            values = new ContentValues(values);
            values.put("table", table.toString());
            rows.add(values);
            Uri uri = ContentUris.withAppendedId(table, rows.size());
            File file = new File(values.getAsString(MediaStore.MediaColumns.DATA));
            ShadowContentResolver resolver = shadowOf(RuntimeEnvironment.getApplication().getContentResolver());
            resolver.registerInputStreamSupplier(uri, () -> {
                try {
                    return new FileInputStream(file);
                } catch (IOException e) {
                    throw new UncheckedIOException(e);
                }
            });
            resolver.registerOutputStreamSupplier(uri, () -> {
                try {
                    file.getParentFile().mkdirs();
                    return new FileOutputStream(file);
                } catch (IOException e) {
                    throw new UncheckedIOException(e);
                }
            });
            return uri;
        }

        /** An audio row for an existing file, its id also under the column name the app reads (""). */
        public static Uri addAudio(File file, long modifiedSeconds) {
            ContentValues row = new ContentValues();
            row.put("", rows.size() + 1);
            row.put(MediaStore.Audio.Media.DATA, file.getPath());
            row.put(MediaStore.Audio.Media.DURATION, 1000);
            row.put(MediaStore.Audio.Media.TITLE, file.getName());
            row.putNull(MediaStore.Audio.Media.ALBUM);
            row.putNull(MediaStore.Audio.Media.ARTIST);
            row.put(MediaStore.Audio.Media.DISPLAY_NAME, file.getName());
            row.putNull(MediaStore.Audio.Media.YEAR);
            row.put(MediaStore.Audio.Media.SIZE, file.length());
            row.put(MediaStore.Audio.Media.DATE_MODIFIED, modifiedSeconds);
            return add(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, row);
        }

        /** One volume: a table is the same whatever volume its Uri names (tests' files lie outside /storage). */
        private static String table(Uri uri) {
            List<String> segments = uri.getPathSegments();
            return String.join("/", segments.subList(1, segments.size()));
        }

        private static List<ContentValues> match(Uri uri, String selection, String[] args) {
            List<ContentValues> found = new ArrayList<>();
            for (int id = 1; id <= rows.size(); id++) {
                ContentValues row = rows.get(id - 1);
                if (row.size() == 0) {
                    continue;
                }
                String table = table(Uri.parse(row.getAsString("table")));
                boolean inTable = table(uri).equals(table) || table(uri).equals(table + "/" + id);
                if (inTable && (selection == null || args[0].equals(row.getAsString(selection.replace("=?", ""))))) {
                    found.add(row);
                }
            }
            return found;
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            List<ContentValues> found = match(uri, selection, args);
            Set<String> columns = new LinkedHashSet<>(List.of(MediaStore.MediaColumns._ID));
            for (ContentValues row : found) {
                columns.addAll(row.keySet());
            }
            MatrixCursor cursor = new MatrixCursor(columns.toArray(new String[0]));
            for (ContentValues row : found) {
                MatrixCursor.RowBuilder builder = cursor.newRow().add(MediaStore.MediaColumns._ID, rows.indexOf(row) + 1);
                for (String column : row.keySet()) {
                    builder.add(column, row.get(column));
                }
            }
            return cursor;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            values.put(MediaStore.MediaColumns.DATA, new File(Environment.getExternalStorageDirectory(),
                    values.getAsString(MediaStore.MediaColumns.RELATIVE_PATH) + "/"
                            + values.getAsString(MediaStore.MediaColumns.DISPLAY_NAME)).getPath());
            return add(uri, values);
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            List<ContentValues> found = match(uri, selection, args);
            for (ContentValues row : found) {
                row.putAll(values);
            }
            return found.size();
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            List<ContentValues> found = match(uri, selection, args);
            for (ContentValues row : found) {
                new File(row.getAsString(MediaStore.MediaColumns.DATA)).delete();
                row.clear();
            }
            return found.size();
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }
    }
}
