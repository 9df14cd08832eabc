/*
 * Sets one system default sound (ringtone, notification or alarm) from an audio file path. Each
 * public method looks up the media-store row whose DATA column equals the path. If it finds one,
 * it marks the row with only the matching type flag, points the matching default at that row's
 * content URI, and shows a confirmation toast. If no row matches, nothing changes and no message
 * appears. Each method closes its cursor before returning.
 */
package com.fenvavan.util;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.media.RingtoneManager;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.Gravity;
import android.widget.Toast;

import androidx.annotation.StringRes;

import com.fenvavan.R;

import java.io.File;

/**
 * Holds no state, so one instance can serve all three calls in any order.
 */
public class RingHelper {
    /**
     * Resolves the string resource and shows it through the String overload.
     */
    private void onToast(Context context, @StringRes int id) {
        onToast(context, context.getString(id));

    }

    /**
     * Short toast, centered on screen instead of at the default bottom position.
     */
    private void onToast(Context context, String msg) {
        Toast warning = Toast.makeText(context, msg, Toast.LENGTH_SHORT);
        warning.setGravity(Gravity.CENTER, 0, 0);
        warning.show();
    }
    /**
     * Makes the file at path the default phone ringtone.
     */
    public void setMyRingtone(Context activity, String path) {

        // Picks the external or internal audio collection, depending on whether the path lies on
        // external storage.
        Uri uri = MediaStore.Audio.Media.getContentUriForPath(new File(path).getAbsolutePath());
        Cursor cursor = activity.getContentResolver().query(uri, null, MediaStore.MediaColumns.DATA + "=?", new String[]{path}, null);
        // Only the first matching row's ID is used; the update below still targets every row with
        // that path.
        if (cursor.moveToFirst() && cursor.getCount() > 0) {
            String id = cursor.getString(cursor.getColumnIndex(MediaStore.MediaColumns._ID));
            ContentValues values = new ContentValues();
            // Exactly one of the four flags is true, so the file is listed only as a ringtone.
            values.put(MediaStore.Audio.Media.IS_RINGTONE, true);
            values.put(MediaStore.Audio.Media.IS_NOTIFICATION, false);
            values.put(MediaStore.Audio.Media.IS_ALARM, false);
            values.put(MediaStore.Audio.Media.IS_MUSIC, false);
            activity.getContentResolver().update(uri, values, MediaStore.MediaColumns.DATA + "=?", new String[]{path});
            // Builds the row's content URI from the collection and ID; for example, ID "42" gives
            // the collection URI ending in /42. Writing this default changes system settings, so
            // it needs the write-settings permission.
            RingtoneManager.setActualDefaultRingtoneUri(activity, RingtoneManager.TYPE_RINGTONE, ContentUris.withAppendedId(uri, Long.valueOf(id)));
            Toast.makeText(activity, activity.getString(R.string.set_ring1), Toast.LENGTH_SHORT).show();
        }

        // Closes the cursor whether or not a row was found.
        cursor.close();

    }

    /**
     * 设置通知铃声
     */
    public void setMyNotification(Context activity, String path) {
        // Same steps as setMyRingtone, but it flags the row as a notification sound and sets the
        // notification default.
        Uri uri = MediaStore.Audio.Media.getContentUriForPath(new File(path).getAbsolutePath());
        Cursor cursor = activity.getContentResolver().query(uri, null, MediaStore.MediaColumns.DATA + "=?", new String[]{path}, null);
        if (cursor.moveToFirst() && cursor.getCount() > 0) {
            String id = cursor.getString(cursor.getColumnIndex(MediaStore.MediaColumns._ID));
            ContentValues values = new ContentValues();
            values.put(MediaStore.Audio.Media.IS_RINGTONE, false);
            values.put(MediaStore.Audio.Media.IS_NOTIFICATION, true);
            values.put(MediaStore.Audio.Media.IS_ALARM, false);
            values.put(MediaStore.Audio.Media.IS_MUSIC, false);
            activity.getContentResolver().update(uri, values, MediaStore.MediaColumns.DATA + "=?", new String[]{path});
            RingtoneManager.setActualDefaultRingtoneUri(activity, RingtoneManager.TYPE_NOTIFICATION, ContentUris.withAppendedId(uri, Long.valueOf(id)));
            Toast.makeText(activity, activity.getString(R.string.set_ring2), Toast.LENGTH_SHORT).show();
        }

        cursor.close();
    }

    /**
     * 设置闹钟
     */
    public void setMyAlarm(Context activity, String path) {
        // Same steps again for the alarm default; the confirmation goes through the centered
        // onToast.
        Uri uri = MediaStore.Audio.Media.getContentUriForPath(new File(path).getAbsolutePath());
        Cursor cursor = activity.getContentResolver().query(uri, null, MediaStore.MediaColumns.DATA + "=?", new String[]{path}, null);
        if (cursor.moveToFirst() && cursor.getCount() > 0) {
            String id = cursor.getString(cursor.getColumnIndex(MediaStore.MediaColumns._ID));
            ContentValues values = new ContentValues();
            values.put(MediaStore.Audio.Media.IS_RINGTONE, false);
            values.put(MediaStore.Audio.Media.IS_NOTIFICATION, false);
            values.put(MediaStore.Audio.Media.IS_ALARM, true);
            values.put(MediaStore.Audio.Media.IS_MUSIC, false);
            activity.getContentResolver().update(uri, values, MediaStore.MediaColumns.DATA + "=?", new String[]{path});
            RingtoneManager.setActualDefaultRingtoneUri(activity, RingtoneManager.TYPE_ALARM, ContentUris.withAppendedId(uri, Long.valueOf(id)));
            onToast(activity, R.string.set_ring3);
        }
        cursor.close();
    }
}
