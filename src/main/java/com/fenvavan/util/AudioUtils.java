/*
 * Reads audio from the MediaStore into Audio entries, reads durations and dates, and builds
 * waveform amplitude lists. getAllSongs walks the external audio table and skips rows whose file
 * no longer exists. It sorts the remaining entries with the given comparator and hands the stale
 * row ids to autoRemove. getTimeInfo splits a timestamp into year, month and day strings using one
 * shared static Calendar. getWavePointInfo samples a track into about 100 amplitude points through
 * the alvaza library.
 */
package com.fenvavan.util;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;

import com.fenvavan.entity.Audio;
import com.alvaza.BaseVirtual;
import com.alvaza.Music;
import com.alvaza.VirtualAudio;
import com.alvaza.base.lib.utils.ThreadPoolUtils;
import com.alvaza.models.AudioWavePointInfo;

import java.io.File;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;

public class AudioUtils {
    private static String TAG = "AudioUtils";
    /**
     * Holds the sort helper from the most recent getAllSongs call.
     */
    public static FileSortHelper sMethod;
    /**
     * One Calendar shared by every getTimeInfo call; each call overwrites its time before reading
     * fields.
     */
    private static Calendar cal;

    static {
        cal = Calendar.getInstance();
    }


    public static ArrayList<Audio> getAllSongs(Context context, FileSortHelper method) {
        sMethod = method;

        ArrayList<Audio> tempAudioList = new ArrayList<>();
        // From Android 10 the returned path is a content URI built from the row id, and below it
        // the raw file path.
        boolean isAndroidQ = Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q;
        Uri uri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
        Cursor cursor = context.getContentResolver().query(uri, null, null, null, MediaStore.Audio.Media.TITLE_KEY);
        DateFormat format = new SimpleDateFormat("");
        List<Integer> needToRemove = new ArrayList<>();
        if (cursor != null) {
            while (cursor.moveToNext()) {
                int id = cursor.getInt(cursor.getColumnIndexOrThrow(""));
                String locaPath = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DATA));

                File file = new File(locaPath);
                // Rows whose file is gone are left out of the result and gathered for deletion
                // from the store after the scan.
                if(!file.exists()){
                    needToRemove.add(id);
                    continue;
                }
                long duration = cursor.getInt(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DURATION));
                String title = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.TITLE));
                String album = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.ALBUM));
                String artist = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.ARTIST));
                String path;
                if(isAndroidQ){
                    path = ContentUris.withAppendedId(uri, id).toString();
                }else {
                    path = locaPath;
                }
                // When the store reports a zero duration, the value from VirtualAudio.getMediaInfo
                // is multiplied by 1000 and used instead.
                if(duration == 0 ){
                    duration = (long) (VirtualAudio.getMediaInfo(path, null) * 1000);
                }
                String displayName = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DISPLAY_NAME));
                String year = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.YEAR));
                String durationStr = format.format(new Date(Math.round(duration)));
                long size = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.SIZE));

                // MediaStore stores DATE_MODIFIED in seconds, so multiplying by 1000 gives the
                // milliseconds that Date and getTimeInfo expect.
                long dateModified = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DATE_MODIFIED))*1000;
                String[] time = getTimeInfo(dateModified);

                Audio audio = new Audio(id, title, album, artist, path, displayName, year,  durationStr, size
                        , time, duration,false, dateModified);
                audio.setLocalPath(locaPath);
                tempAudioList.add(audio);
            }

            // Sorting and closing only run when the query returned a cursor; a null cursor yields
            // an empty list.
            Collections.sort(tempAudioList, method.getComparator());

            cursor.close();
        }
        //需要移除无效音乐
        if(needToRemove.size() > 0){
            autoRemove(context, needToRemove);

        }

        return tempAudioList;
    }


    /**
     * Deletes each stale row id with its own resolver.delete call, run through
     * ThreadPoolUtils.executeEx rather than inline.
     */
    private static void autoRemove(Context context, List<Integer> ids) {
        ThreadPoolUtils.executeEx(()->{
            Uri uri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
            Uri deleteUri = uri;
            ContentResolver resolver = context.getContentResolver();
            int len = ids.size();
            for (int i = 0; i < len; i++) {
                resolver.delete(deleteUri,  "", new String[]{ids.get(i)+"" });
            }
        });
    }


    /**
     * Prepares a MediaPlayer synchronously to read the duration in milliseconds. Any failure
     * yields 0, and the player is released in every case.
     */
    public static long getMusicItemDuration(String path) {
        MediaPlayer player = new MediaPlayer();
        long duration = 0;
        try {
            player.setDataSource(path);
            player.prepare();
            duration = player.getDuration();
        } catch (Exception e) {
            duration = 0;
        }finally {
            player.release();
        }
        return duration;
    }

    public static String[] getTimeInfo(long dateModified) {
        Date date = new Date(dateModified);
        cal.setTime(date);
        // Calendar.MONTH is zero-based, hence the +1: a March timestamp gives {"<year>", "3",
        // "<day>"}.
        return new String[]{cal.get(Calendar.YEAR) + "", cal.get(Calendar.MONTH) + 1 + "", cal.get(Calendar.DAY_OF_MONTH) + ""};
    }

    public static ArrayList<Float> getWavePointInfo(String audio) {
        ArrayList<Float> arrayList = new ArrayList<>();
        Music music = BaseVirtual.createMusic(audio);
        if(music == null){
            return arrayList;
        }
        float duration = music.getIntrinsicDuration();
        // The step is a hundredth of the duration with a floor of 0.05. A duration of 20 gives
        // step 0.2 and 100 points, while a duration of 2 hits the floor and gives 40 points.
        float piece = duration/100f;
        if(piece > 0.05) {

        }else {
            piece = 0.05f;
        }

        int size = (int) (duration / piece);
        AudioWavePointInfo info = VirtualAudio.getWavePointInfo(music.getMusicPath(), 0, piece , size);
        if (info == null) { 
            return arrayList;
        }
        List<AudioWavePointInfo.AudioWavePoint> pointList = info.getWavePoints();
        int len = pointList.size();
        for (int i = 0; i < len; i++) {
            AudioWavePointInfo.AudioWavePoint point = pointList.get(i);
            // Each point's amplitude is the span of the left channel, |min| + |max|; the right
            // channel is not read.
            arrayList.add(Math.abs(point.getLeftCHMinimum()) + Math.abs(point.getLeftCHMaximum()) + 0f);
        }
        len = arrayList.size();
        Float wavePoint;
        for (int i = 0; i < len ; i++) {
            // 归一化波形值
            wavePoint = arrayList.get(i) / 88200f;
            arrayList.set(i, wavePoint);
        }

        return arrayList;
    }
}
