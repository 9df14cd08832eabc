/*
 * Lists the device's external videos, sorted by title, as Video objects for display. getVideos
 * skips rows with no positive duration. On Android Q and later it uses a content URI as each
 * video's path; on older versions it uses the file path and drops files that no longer exist. It
 * also attaches a micro thumbnail and a clock-style duration from change. An exception stops the
 * scan and returns the videos gathered so far; the cursor is always closed.
 */
package com.fenvavan.util;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;

import com.fenvavan.entity.Video;

import java.util.ArrayList;
import java.util.List;

public class VideoUtils {
	private String TAG = "VideoUtils";

	/**
	 * 秒-->时：分：秒
	 */
	public static String change(int secTime) {
		int hour = 0;
		int f;
		int miao;
		// Hours are split off only above 3600 seconds; for example, 3725 gives hour 1 and a
		// remainder of 125, which is 2 minutes 5 seconds.
		if (secTime > 60 * 60) {
			// 包含小时
			hour = secTime / 60 / 60;
			if (secTime % 3600 == 0) {
				// 刚好是x小时
				f = miao = 0;
			} else if (secTime % 3600 > 60) {
				// 包含分钟
				f = (secTime % 3600) / 60;
				miao = (secTime % 3600) % 60;
				if (miao == 0)
					miao = 0;
			} else {
				// 不包含分钟，只包含秒数
				f = 0;
				miao = secTime % 3600;
			}
		} else {
			// 不包含小时
			hour = 0;
			// Below an hour only minutes and seconds are used; for example, 125 gives 2 and 5.
			f = secTime / 60;
			miao = secTime % 60;
			if (miao == 0)
				miao = 0;
		}
		// Each part is zero-padded to two digits, and values of 10 or more are printed in full, so
		// hour 12 stays "12".
		String hours = "";
		if (hour > 0 && hour < 10)
			hours = "0" + hour;
		if (hour >= 10)
			hours = hour + "";
		if (hour == 0)
			hours = "00";
		String fen = "";
		if (f > 0 && f < 10)
			fen = "0" + f;
		if (f >= 10)
			fen = f + "";
		if (f == 0)
			fen = "00";
		String miaoo = "";
		if (miao > 0 && miao < 10)
			miaoo = "0" + miao;
		if (miao >= 10)
			miaoo = miao + "";
		if (miao == 0)
			miaoo = "00";
		// The hour part appears only when nonzero: 3725 gives "01:02:05", while 125 gives "02:05".
		if (hour != 0)
			return hours + ":" + fen + ":" + miaoo;
		else
			return fen + ":" + miaoo;

	}
	/**
	 * 获取缩略图
	 */
	public static Bitmap getVideoThumbnail(Context ctx, int id) {

        ContentResolver crThumb = ctx.getContentResolver();
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inDither = false;
        options.inPreferredConfig = Bitmap.Config.ARGB_8888;
        // Returns the small MICRO_KIND thumbnail for the video ID; the result may be null when no
        // thumbnail can be produced.
        Bitmap bitmap = MediaStore.Video.Thumbnails.getThumbnail(crThumb, id, MediaStore.Video.Thumbnails.MICRO_KIND, options);

		return bitmap;

	}

	/**
	 * 加载视频
	 *
	 * @param ctx 上下文
	 * @return 视频列表
	 */
	public static List<Video> getVideos(Context ctx) {
		List<Video> videos = new ArrayList<Video>();
		ContentResolver cr = ctx.getContentResolver();
		Cursor c = null;
        try {

            Uri videoUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
            // The null projection reads all columns; rows come sorted by title.
            c = cr.query(videoUri, null, null, null, MediaStore.Video.Media.TITLE);
            boolean enableUri = Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q;
            while (c.moveToNext()) {
                // Duration is in milliseconds; rows at or below 0 are skipped.
                long duration = c.getLong(c.getColumnIndexOrThrow(MediaStore.Video.Media.DURATION));
                //视频时长，不大于0的直接过滤掉
                if (duration > 0) {
                    int id = c.getInt(c.getColumnIndexOrThrow(MediaStore.Video.Media._ID));
                    String path;
                    if (enableUri) {
                        // On Android Q and later the path is built from the ID, so file existence
                        // is not checked.
                        Uri withAppendedId = ContentUris.withAppendedId(videoUri, id);
                        path = withAppendedId.toString();
                    } else {
                        path = c.getString(c.getColumnIndexOrThrow(MediaStore.Video.Media.DATA));
                        // Older versions skip rows whose file is gone from disk.
                        if (!FileUtils.isExists(path)) {
                            continue;
                        }
                    }
                    String name = c.getString(c.getColumnIndexOrThrow(MediaStore.Video.Media.DISPLAY_NAME));
                    String resolution = c.getString(c.getColumnIndexOrThrow(MediaStore.Video.Media.RESOLUTION));
                    long size = c.getLong(c.getColumnIndexOrThrow(MediaStore.Video.Media.SIZE));
                    long modified = c.getLong(c.getColumnIndexOrThrow(MediaStore.Video.Media.DATE_MODIFIED));
                    Bitmap thumbnail = getVideoThumbnail(ctx, id);
                    // Milliseconds to whole seconds; for example, 125000 becomes 125, shown as
                    // "02:05".
                    String videoDuration = VideoUtils.change((int) duration / 1000);
                    Video video = new Video(id, path, name, resolution, size, modified, duration, thumbnail, videoDuration);
                    videos.add(video);

                }
            }
        } catch (Exception e) {
            // Any exception ends the loop; the list keeps the videos added before it.
            e.printStackTrace();
        } finally {
            // Runs after both normal end and exception, so the cursor is released either way.
            if (c != null) {
                c.close();
            }

        }
		return videos;
	}

}
