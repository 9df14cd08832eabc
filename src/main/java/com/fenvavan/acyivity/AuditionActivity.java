/*
 * Plays one audio file for preview with a seek bar and time labels, and lets the user keep it,
 * share it, or make it the ringtone, notification or alarm sound. onCreate sets up the toolbar,
 * then the controls, then starts a VirtualAudio player on the path taken from the launching
 * Intent. Player callbacks move the seek bar and labels, while seek-bar drags and the play button
 * move the player. The store flag and path are shared by the save button and the ringtone dialog:
 * once the ringtone flow has moved and registered the file, store is set and the save button only
 * closes the screen.
 */
package com.fenvavan.acyivity;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.appcompat.widget.Toolbar;

import c.d.c_2;

import com.fenvavan.R;
import com.fenvavan.api.BaseActivity;
import com.fenvavan.entity.Audio;
import com.fenvavan.util.AudioUtils;
import com.fenvavan.util.FileUtils;
import com.fenvavan.view.TextStrongView;
import com.alvaza.PlayerControl;
import com.alvaza.VirtualAudio;
import com.alvaza.exception.InvalidArgumentException;
import com.alvaza.utils.Log;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

public class AuditionActivity extends BaseActivity implements View.OnClickListener {


    /**
     * Intent extra key that gotoPlay writes and initData reads for a not-yet-saved file path.
     */
    private static final String PARAM_PATH = "_path";
    private static final int REQUEST_FILE_SELECT_CODE = 101;

    /**
     * Log tag, also prefixed to the save-failure message in onClick.
     */
    private static String TAG = AuditionActivity.class.getSimpleName();
    private AlertDialog.Builder builder;
    private Toolbar cropToolbar;

    private TextView tvCropTitle, tvPlayTime, tvTotalTime;

    private View editView;

    private SeekBar seekbarPlayTime;
    private ImageView ivCropHelp, ivRingTone, ivPlay, ivShare;

    private TextStrongView tvPreservation;
    private String path;
    private VirtualAudio mVirtualAudio;
    /**
     * Track length in seconds from getDuration, set in onPlayerPrepared; it is the denominator of
     * the seek-bar scale.
     */
    private int second;
    /**
     * Current or last position in seconds; written by the player callback and by seek-bar changes,
     * read when playback is resumed or a drag ends.
     */
    private int playTime;

    /**
     * True when opened on an already saved Audio (extra AUDIO is 809); then setRingTone uses path
     * as is, without moving the file.
     */
    private boolean isPreservation = false;
    /**
     * Path as first received, before any move; the save button moves the file from here.
     */
    private String notSavedPath;

    /**
     * The context is cast to Activity, so callers must pass an Activity; the caller gets the saved
     * path back through its onActivityResult under requestCode.
     */
    public static void gotoPlay(Context context, String path, int requestCode) {
        Intent intent = new Intent(context, AuditionActivity.class);
        intent.putExtra(PARAM_PATH, path);
        ((Activity) context).startActivityForResult(intent, requestCode);
    }

    private void initData() {
        mVirtualAudio = new VirtualAudio(this);
        tvPlayTime = ((TextView) findViewById(R.id.tvPlayTime));
        tvTotalTime = ((TextView) findViewById(R.id.tvTotalTime));
        Intent intent = getIntent();
        // 809 marks a file that is already stored: the save button is hidden and store is set, so
        // the save branch would only finish.
        if (intent.getIntExtra("AUDIO", 0) == 809) {
            isPreservation = true;
            store = true;
            tvCropTitle.setText(R.string.audition);
            tvPreservation.setVisibility(View.GONE);
            Audio myMusic = intent.getParcelableExtra("MYAUDIO");
            path = myMusic.getUrl();
        } else {
            store = false;
            isPreservation = false;
            path = intent.getStringExtra(PARAM_PATH);
            notSavedPath = path;
        }
        // If addMusic rejects the path the trace is printed and setup goes on, so build and start
        // still run.
        try {
            mVirtualAudio.addMusic(path);
        } catch (InvalidArgumentException e) {
            e.printStackTrace();
        }
        // The stop icon is shown while playing and the play icon while paused; this pairing holds
        // through the class.
        ivPlay.setImageResource(R.drawable.ic_record_stop);
        mVirtualAudio.setOnPlaybackListener(new PlayerControl.PlayerListener() {
            @Override
            public void onGetCurrentPosition(float time) {
                playTime = (int) time;
                tvPlayTime.setText(times(time));
                // Maps seconds onto a 0..10000 progress scale: at 30 s of a 120 s track, 30 / 120
                // * 10000 gives 2500.
                seekbarPlayTime.setProgress((int) (playTime * 1.0f / second * 10000));

            }

            @Override
            public void onPlayerCompletion() {
            }

            @Override
            public void onPlayerPrepared() {
                ivPlay.setImageResource(R.drawable.ic_record_stop);
                // The duration is known only once the player is prepared, so second and the total
                // label are filled here rather than in initData.
                second = (int) mVirtualAudio.getDuration();
                tvTotalTime.setText(times(second));
            }

        });
        // build must come after the listener and the added music, and start only after build.
        mVirtualAudio.build();
        mVirtualAudio.start();
    }

    /**
     * Looks up editView again; initView has already set it, so this only repeats that lookup.
     */
    private void initPopVindow() {
        editView = findViewById(R.id.editView);
    }

    /**
     * 设置toolbar上的标题
     */
    private void initToolbar() {
        // Runs before initData, which changes the title and hides tvPreservation, so these views
        // must exist by then.
        cropToolbar = (Toolbar) findViewById(R.id.audioToolbar);
        cropToolbar.setNavigationIcon(R.drawable.icon_audio_back);

        tvCropTitle = (TextView) findViewById(R.id.tv_audio_title);
        tvCropTitle.setText(R.string.audition);
        ivCropHelp = ((ImageView) findViewById(R.id.ivAudioHelp));
        ivCropHelp.setVisibility(View.GONE);

        // Visible by default for unsaved files; initData hides it for files opened as stored
        // Audio.
        tvPreservation = (TextStrongView) findViewById(R.id.tvPreservation);
        tvPreservation.setVisibility(View.VISIBLE);
        tvPreservation.setOnClickListener(this);
        cropToolbar.setNavigationOnClickListener(
                new View.OnClickListener() {
                    public void onClick(View v) {
                        finish();
                    }
                });

    }

    /**
     * Three slots of dialog choices: slot 0 holds 0 for ringtone, slot 1 holds 1 for notification,
     * slot 2 holds 2 for alarm, and -1 in a slot means not chosen.
     */
    private List<Integer> myItem = new ArrayList<>();

    private void initView() {
        editView = findViewById(R.id.editView);
        ivShare = (ImageView) findViewById(R.id.ivShare);
        ivRingTone = (ImageView) findViewById(R.id.ivRingTone);
        ivPlay = (ImageView) findViewById(R.id.ivPlay);
        ivShare.setOnClickListener(this);
        ivRingTone.setOnClickListener(this);
        ivPlay.setOnClickListener(this);


        seekbarPlayTime = ((SeekBar) findViewById(R.id.seekbarPlayTime));

        // The listener must be set before initData starts playback, since the player callback
        // calls setProgress on this bar.
        seekbarPlayTime.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                playTime = (int) (progress * 1.0f / 10000 * second);
                tvPlayTime.setText(times(playTime));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                mVirtualAudio.seekTo(playTime);
                mVirtualAudio.start();
                ivPlay.setImageResource(R.drawable.ic_record_stop);

            }
        });
    }

    /**
     * 把秒数格式化为 m:ss
     */
    private String times(float ms) {
        // A UTC zone keeps the local offset out of the result, so 75 s becomes 75000 ms and prints
        // as 1:15.
        SimpleDateFormat sdf = new SimpleDateFormat("m:ss");
        sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
        return sdf.format(new Date((long) (ms * 1000)));
    }


    @Override
    public void onClick(View view) {
        int id = view.getId();
        // Saving moves the file into the audio folder, registers it through AudioUtils, and
        // returns the new absolute path as edit_result. If the move fails nothing happens; if
        // registration fails only a log line is written and the screen stays open.
        if (id == R.id.tvPreservation) {
            // store is already true for files opened as stored Audio or already moved by
            // setRingTone, so there is nothing left to move.
            if (store){
                finish();
            }else {
                boolean success = FileUtils.moveFile(notSavedPath, FileUtils.getAudioPath());
                if (success) {
                    // Builds the destination path from the audio folder plus the original file
                    // name, the place moveFile has just put the file.
                    File file = new File(FileUtils.getAudioPath(), new File(notSavedPath).getName());
                    String audioPath = file.getAbsolutePath();
                    boolean aBoolean = AudioUtils.storeMusicInfo(this, audioPath, null);
                    if (aBoolean) {
                        Intent intent = new Intent();
                        intent.putExtra("edit_result", audioPath);
                        setResult(RESULT_OK, intent);
                        finish();
                    } else {
                        Log.d(TAG, TAG + "文件保存不成功");
                    }
                }
            }
        } else if (id == R.id.ivRingTone) {
            showSetringtone();
        } else if (id == R.id.ivPlay) {
            playOnClick();
        } else if (id == R.id.ivShare) {
            c_2.a(this,path);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_audition);
        // Layout is forced left-to-right so the toolbar and time labels keep their order in
        // right-to-left locales.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            getWindow().getDecorView().setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
        }
        // Order matters: initData uses views found by initToolbar (title, save button) and
        // initView (play button, seek bar).
        initToolbar();
        initView();
        initData();
        initPopVindow();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stop and then cleanUp free the player; the null check covers a destroy before initData
        // created it.
        if (mVirtualAudio != null) {
            mVirtualAudio.stop();
            mVirtualAudio.cleanUp();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Leaving the screen pauses playback and shows the play icon, so playOnClick resumes from
        // playTime later.
        onPlayerPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
        ivPlay.setImageResource(R.drawable.ic_record_play);
    }

    private void onPlayerPause() {
        if (mVirtualAudio != null) {
            mVirtualAudio.pause();
            ivPlay.setImageResource(R.drawable.ic_record_play);
        }
    }

    public void playOnClick() {

        // Not playing: resume from playTime, which tracks the last callback position or the
        // seek-bar drop point. Playing: pause.
        if (!mVirtualAudio.isPlaying()) {
            mVirtualAudio.seekTo(playTime);
            mVirtualAudio.start();
            ivPlay.setImageResource(R.drawable.ic_record_stop);
        } else {
            onPlayerPause();
        }

    }

    /**
     * 设置来电铃声
     *
     * @param context  上下文
     * @param filePath 铃声文件所在路径
     */
    private void setMyRingtone(Context context, String filePath) {
        // Finds the file's MediaStore row by its DATA path and reads the row's _ID. It then marks
        // that row as ringtone only and sets the content URI with that id as the default ringtone.
        // If no row matches, nothing is set and no toast appears.
        File sdfile = new File(filePath);
        ContentValues values = new ContentValues();
        Uri uri = MediaStore.Audio.Media.getContentUriForPath(sdfile.getAbsolutePath());

        Cursor cursor = getContentResolver().query(uri, null, MediaStore.MediaColumns.DATA + "=?", new String[]{filePath}, null);
        if (cursor.moveToFirst() && cursor.getCount() > 0) {
            String id = cursor.getString(cursor.getColumnIndex(MediaStore.MediaColumns._ID));
            values.put(MediaStore.Audio.Media.IS_RINGTONE, true);
            values.put(MediaStore.Audio.Media.IS_NOTIFICATION, false);
            values.put(MediaStore.Audio.Media.IS_ALARM, false);
            values.put(MediaStore.Audio.Media.IS_MUSIC, false);
            //这里用来使上面的param.put生效
            getContentResolver().update(uri, values, MediaStore.MediaColumns.DATA + "=?", new String[]{filePath});
            Uri newUri = ContentUris.withAppendedId(uri, Long.valueOf(id));
            RingtoneManager.setActualDefaultRingtoneUri(context, RingtoneManager.TYPE_RINGTONE, newUri);

            onToast(getString(R.string.set_ring1));
        }
        cursor.close();
    }

    /**
     * 设置通知铃声
     *
     * @param context  上下文
     * @param filePath 铃声文件所在路径
     */
    public void setMyNotification(Context context, String filePath) {
        // Same steps as setMyRingtone, except the row is flagged as notification only and stored
        // under TYPE_NOTIFICATION.
        File sdfile = new File(filePath);
        ContentValues values = new ContentValues();
        Uri uri = MediaStore.Audio.Media.getContentUriForPath(sdfile.getAbsolutePath());

        Cursor cursor = getContentResolver().query(uri, null, MediaStore.MediaColumns.DATA + "=?", new String[]{filePath}, null);
        if (cursor.moveToFirst() && cursor.getCount() > 0) {
            String id = cursor.getString(cursor.getColumnIndex(MediaStore.MediaColumns._ID));
            values.put(MediaStore.Audio.Media.IS_RINGTONE, false);
            values.put(MediaStore.Audio.Media.IS_NOTIFICATION, true);
            values.put(MediaStore.Audio.Media.IS_ALARM, false);
            values.put(MediaStore.Audio.Media.IS_MUSIC, false);
            //这里用来使上面的param.put生效
            getContentResolver().update(uri, values, MediaStore.MediaColumns.DATA + "=?", new String[]{filePath});
            Uri newUri = ContentUris.withAppendedId(uri, Long.valueOf(id));
            RingtoneManager.setActualDefaultRingtoneUri(context, RingtoneManager.TYPE_NOTIFICATION, newUri);
            onToast(getString(R.string.set_ring2));
        }
        cursor.close();
    }

    /**
     * 设置闹钟铃声
     *
     * @param context  上下文
     * @param filePath 铃声文件所在路径
     */
    public void setMyAlarm(Context context, String filePath) {
        // Same steps as setMyRingtone, except the row is flagged as alarm only and stored under
        // TYPE_ALARM.
        File sdfile = new File(filePath);
        ContentValues values = new ContentValues();
        Uri uri = MediaStore.Audio.Media.getContentUriForPath(sdfile.getAbsolutePath());

        Cursor cursor = getContentResolver().query(uri, null, MediaStore.MediaColumns.DATA + "=?", new String[]{filePath}, null);
        if (cursor.moveToFirst() && cursor.getCount() > 0) {
            String id = cursor.getString(cursor.getColumnIndex(MediaStore.MediaColumns._ID));
            values.put(MediaStore.Audio.Media.IS_RINGTONE, false);
            values.put(MediaStore.Audio.Media.IS_NOTIFICATION, false);
            values.put(MediaStore.Audio.Media.IS_ALARM, true);
            values.put(MediaStore.Audio.Media.IS_MUSIC, false);
            //这里用来使上面的param.put生效
            getContentResolver().update(uri, values, MediaStore.MediaColumns.DATA + "=?", new String[]{filePath});
            Uri newUri = ContentUris.withAppendedId(uri, Long.valueOf(id));
            RingtoneManager.setActualDefaultRingtoneUri(context, RingtoneManager.TYPE_ALARM, newUri);
            onToast(getString(R.string.set_ring3));
        }
        cursor.close();

    }

    /**
     * Set when the file has been moved and registered, either here or for files opened as stored
     * Audio; the save button then only finishes.
     */
    boolean store = false;

    /**
     * Applies each dialog choice in the order ringtone, notification, alarm. A file not yet stored
     * is first moved into the audio folder and registered, and path is pointed at the new location
     * so later share and setter calls use it.
     */
    private void setRingTone() {
        if (!isPreservation) {
            // If the move fails, no choice is applied and no message is shown.
            boolean success = FileUtils.moveFile(path, FileUtils.getAudioPath());

            if (success) {
                String audioPath = FileUtils.getAudioPath() + File.separator + new File(path).getName();

                boolean aBoolean = AudioUtils.storeMusicInfo(this, audioPath, null);

                if (aBoolean) {
                    store = true;
                    path = audioPath;
                    if (myItem.get(0) == 0) {
                        setMyRingtone(this, path);
                    }
                    if (myItem.get(1) == 1) {
                        setMyNotification(this, path);
                    }
                    if (myItem.get(2) == 2) {
                        setMyAlarm(this, path);
                    }
                } else {
                    // Registration failed, so nothing is set; store stays false.
                    onToast(getResources().getString(R.string.write_error));
                }

            }
        } else {
            if (myItem.get(0) == 0) {
                setMyRingtone(this, path);
            }
            if (myItem.get(1) == 1) {
                setMyNotification(this, path);
            }
            if (myItem.get(2) == 2) {
                setMyAlarm(this, path);
            }
        }
    }

    /**
     * Builds a new dialog on each call with every slot reset to -1, so choices from an earlier
     * opening do not carry over.
     */
    private void showSetringtone() {// 设置铃声对话框

        myItem.clear();
        for (int i = 0; i < 3; i++) {
            myItem.add(-1);
        }
        builder = new AlertDialog.Builder(this);
        LayoutInflater inflater = LayoutInflater.from(this);
        View dialogView = inflater.inflate(R.layout.layout_set_ringtone, null);
        final TextView cancelView = (TextView) dialogView.findViewById(R.id.cancel);
        final TextView sure = (TextView) dialogView.findViewById(R.id.sure);
        LinearLayout ringtoness = ((LinearLayout) dialogView.findViewById(R.id.cbox_ringtoness));
        LinearLayout notificationRingtone1 = ((LinearLayout) dialogView.findViewById(R.id.cbox_notification_ringtone));
        LinearLayout alarmRing1 = ((LinearLayout) dialogView.findViewById(R.id.cbox_alarm_ring));
        final AppCompatCheckBox ringtons = ((AppCompatCheckBox) dialogView.findViewById(R.id.cbox_ringtonesss));
        final AppCompatCheckBox notificationRingtone = ((AppCompatCheckBox) dialogView.findViewById(R.id.cbox_notification_ringtones));
        final AppCompatCheckBox alarmRing = ((AppCompatCheckBox) dialogView.findViewById(R.id.cbox_alarm_rings));

        final Dialog dialog = builder.create();
        dialog.show();
        // The content view is set on the window after show(), and the IME alt-focus flag is
        // cleared on that window.
        dialog.getWindow().setContentView(dialogView);
        dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        // Each row toggles its own slot between its index and -1 and keeps its checkbox in step.
        // The confirm text turns grey when no slot is chosen and red otherwise. For example,
        // tapping ringtone then alarm gives [0, -1, 2] and red text.
        ringtoness.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (myItem.get(0) == 0) {
                    myItem.set(0, -1);

                    ringtons.setChecked(false);
                } else {
                    myItem.set(0, 0);

                    ringtons.setChecked(true);
                }
                if (myItem.get(0) != 0 && myItem.get(1) != 1 && myItem.get(2) != 2) {
                    sure.setTextColor(
                            getResources().getColor(R.color.md_grey_500_color_code));
                } else {
                    sure.setTextColor(
                            getResources().getColor(R.color.md_red_a200_color_code));
                }

            }
        });
        notificationRingtone1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (myItem.get(1) == 1) {
                    myItem.set(1, -1);

                    notificationRingtone.setChecked(false);
                } else {
                    myItem.set(1, 1);

                    notificationRingtone.setChecked(true);
                }
                if (myItem.get(0) != 0 && myItem.get(1) != 1 && myItem.get(2) != 2) {
                    sure.setTextColor(
                            getResources().getColor(R.color.md_grey_500_color_code));
                } else {
                    sure.setTextColor(
                            getResources().getColor(R.color.md_red_a200_color_code));
                }

            }
        });
        alarmRing1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                if (myItem.get(2) == 2) {
                    myItem.set(2, -1);

                    alarmRing.setChecked(false);
                } else {
                    myItem.set(2, 2);

                    alarmRing.setChecked(true);
                }
                if (myItem.get(0) != 0 && myItem.get(1) != 1 && myItem.get(2) != 2) {

                    sure.setTextColor(
                            getResources().getColor(R.color.md_grey_500_color_code));
                } else {

                    sure.setTextColor(
                            getResources().getColor(R.color.md_red_a200_color_code));
                }


            }
        });


        cancelView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

        sure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // With nothing chosen, confirming only closes the dialog.
                if (myItem.get(0) == -1 && myItem.get(1) == -1 && myItem.get(2) == -1) {
                    dialog.dismiss();
                    return;
                }

                // On API 23 and later, setting sounds needs the write-settings grant. Without it
                // the settings screen for this package is opened and no choice is applied. The
                // dialog still closes, so the user reopens it after granting.
                if (Build.VERSION.SDK_INT >= 23) {
                    if (!Settings.System.canWrite(AuditionActivity.this)) {
                        Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
                        intent.setData(Uri.parse("package:" + getPackageName()));
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent);
                    } else {
                        setRingTone();
                    }
                } else {
                    setRingTone();

                }
                dialog.dismiss();
            }
        });

    }
}
