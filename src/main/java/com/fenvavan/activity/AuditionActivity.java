/*
 * Previews one audio file and lets the user return it as the screen's result, share it, or set it
 * as ringtone, notification or alarm sound. onCreate builds the toolbar and views first, then
 * initData, because initData writes to the title, save button, play icon and time labels those
 * steps look up. initData chooses the path and the saved state from the launch extras and builds a
 * VirtualAudio player whose listener drives the time labels and the seek bar. The seek bar, play
 * button and listener share playTime and second, both whole seconds. The ringtone dialog fills
 * myItem, which setRingTone reads once the app may write system settings.
 */
package com.fenvavan.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.appcompat.widget.Toolbar;

import com.fenvavan.R;
import com.fenvavan.api.BaseActivity;
import com.fenvavan.entity.Audio;
import com.fenvavan.util.MusicHelper;
import com.fenvavan.util.RingHelper;
import com.fenvavan.util.ShareUtils;
import com.fenvavan.view.TextStrongView;
import com.alvaza.PlayerControl;
import com.alvaza.VirtualAudio;
import com.alvaza.exception.InvalidArgumentException;
import com.alvaza.utils.UriUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

/**
 * Handles clicks on its own save, share, ringtone and play controls through onClick, dispatching
 * on the view id.
 */
public class AuditionActivity extends BaseActivity implements View.OnClickListener {
    private static String TAG = "AuditionActivity";
    /**
     * Intent extra key holding the file path when the screen is opened through gotoPlay.
     */
    private static final String PARAM_PATH = "_path";
    private ImageView ivShare, ivRingTone, ivPlay;
    //toolbar
    private Toolbar cropToolbar;
    private TextView tvCropTitle;
    private ImageView ivCropHelp;
    private TextStrongView tvPreservation;
    /**
     * True when the audio came in as an existing Audio parcel; setRingTone then skips adding it to
     * the media library.
     */
    private boolean isPreservation = false;
    /**
     * Once true, saving returns path as it is; it starts true for the parcel case and is set by
     * setRingTone after it may have copied the file into the library.
     */
    private boolean store = false;
    private TextView tvPlayTime, tvTotalTime;
    /**
     * Track length in whole seconds, the full-scale value for the 0..10000 seek bar.
     */
    private int second;
    /**
     * Current position in whole seconds, written by the player listener and by dragging the seek
     * bar, and read when play resumes.
     */
    private int playTime;
    private SeekBar seekbarPlayTime;
    private String path;
    /**
     * The launch path kept unchanged, since setRingTone may replace path with the library copy.
     */
    private String notSavedPath;
    /**
     * The context must be an Activity, because of the cast; the request code comes back with the
     * "edit_result" path when the user saves.
     */
    public static void gotoPlay(Context context, String path, int resultIno) {
        Intent intent = new Intent(context, AuditionActivity.class);
        intent.putExtra(PARAM_PATH, path);
        ((Activity) context).startActivityForResult(intent, resultIno);
    }

    private VirtualAudio mVirtualAudio;
    /**
     * One slot per sound type: index 0 holds 0 for ringtone, index 1 holds 1 for notification,
     * index 2 holds 2 for alarm, and -1 means not chosen.
     */
    private List<Integer> myItem = new ArrayList<>();
    private AlertDialog.Builder builder;
    private View editView;

    /**
     * Requires initToolbar and initView to have run, since it writes to tvCropTitle,
     * tvPreservation, ivPlay and the seek bar.
     */
    private void initData() {
        mVirtualAudio = new VirtualAudio(this);
        tvPlayTime = (TextView) findViewById(R.id.tvPlayTime);
        tvTotalTime = (TextView) findViewById(R.id.tvTotalTime);
        Intent mIntent = getIntent();
        int auditionResult = mIntent.getIntExtra("AUDIO", 0);
        if (auditionResult == 809) {//通过我的音乐进来
            isPreservation = true;
            store = true;
            tvCropTitle.setText(R.string.playing_now);
            tvPreservation.setVisibility(View.GONE);
            Audio audio = mIntent.getParcelableExtra("MYAUDIO");
            path = audio.getUrl();
        } else {//通过自定义音乐进来，点击确定按钮要保存
            store = false;
            isPreservation = false;
            path = mIntent.getStringExtra(PARAM_PATH);
            notSavedPath = path;
        }
        // A rejected path only prints the stack trace; the listener is still set and build is
        // still called.
        try {
            mVirtualAudio.addMusic(path);
        } catch (InvalidArgumentException e) {
            e.printStackTrace();
        }
        ivPlay.setImageResource(R.drawable.ic_record_stop);
        // Playback starts inside onPlayerPrepared, not here, so the duration is known before the
        // first position update.
        mVirtualAudio.setOnPlaybackListener(new PlayerControl.PlayerListener() {
            @Override
            public void onPlayerPrepared() {
                // The duration is truncated to whole seconds; for example 12.7 becomes 12, so
                // times shows "0:12".
                second = (int) mVirtualAudio.getDuration();
                tvTotalTime.setText(times(second));
                mVirtualAudio.start();
                ivPlay.setImageResource(R.drawable.ic_record_stop);
            }

            @Override
            public void onPlayerCompletion() {
            }

            @Override
            public void onGetCurrentPosition(float position) {
                playTime = (int) position;
                tvPlayTime.setText(times(position));
                // Maps the position onto the 0..10000 bar; at 30 of 120 seconds, 30 / 120 * 10000
                // gives progress 2500.
                seekbarPlayTime.setProgress((int) (playTime * 1.0F / second * 10000));
            }
        });
        // Called after addMusic and the listener so the player is prepared with the file and
        // reports to the listener.
        mVirtualAudio.build();
    }

    private void initPopVindow() {
        editView = findViewById(R.id.editView);
    }

    private void initToolbar() {
        cropToolbar = (Toolbar) findViewById(R.id.audioToolbar);
        cropToolbar.setNavigationIcon(R.drawable.icon_audio_back);
        tvCropTitle = (TextView) findViewById(R.id.tv_audio_title);
        tvCropTitle.setText(R.string.audition);
        ivCropHelp = (ImageView) findViewById(R.id.ivAudioHelp);
        ivCropHelp.setVisibility(View.GONE);
        tvPreservation = (TextStrongView) findViewById(R.id.tvPreservation);
        tvPreservation.setVisibility(View.VISIBLE);
        tvPreservation.setOnClickListener(this);
        cropToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AuditionActivity.this.finish();
            }
        });
    }

    /**
     * Both the callback and user drags reach onProgressChanged, so playTime and the label follow
     * either source.
     */
    private void initView() {
        editView = findViewById(R.id.editView);
        ivShare = (ImageView) findViewById(R.id.ivShare);
        ivRingTone = (ImageView) findViewById(R.id.ivRingTone);
        ivPlay = (ImageView) findViewById(R.id.ivPlay);
        ivShare.setOnClickListener(this);
        ivRingTone.setOnClickListener(this);
        ivPlay.setOnClickListener(this);
        seekbarPlayTime = (SeekBar) findViewById(R.id.seekbarPlayTime);
        seekbarPlayTime.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                // Reverses the mapping used by the listener: progress 2500 with second 120 gives
                // 2500 / 10000 * 120 = 30 seconds.
                playTime = (int) (i * 1.0F / 10000 * second);
                tvPlayTime.setText(times(playTime));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // The seek happens only when the drag ends, so moving the thumb changes only the
                // label until release.
                mVirtualAudio.seekTo(playTime);
                mVirtualAudio.start();
                ivPlay.setImageResource(R.drawable.ic_record_stop);
            }
        });
    }

    /**
     * 设置铃声
     */
    private void setRingTone() {
        // Each box ticked in the dialog is applied to the same path by its own call below.
        RingHelper ringHelper = new RingHelper();
        if (!isPreservation) {//未保存
            // An unsaved file not yet known to the music store is inserted first, and path is
            // switched to the result so the settings point at the stored copy.
            Boolean isMusicExit = MusicHelper.isExitMusic(this, path);
            if (!isMusicExit) {//不存在该音乐添加到音乐文件中
                String newPath = MusicHelper.insertToAlbum(this, path);
                if (UriUtils.isUri(newPath)) {//创建文件不在AeuiSdk中
                    path = UriUtils.getAbsolutePath(this, newPath);
                } else {//创建到AeuiSdk文件夹中
                    path = newPath;
                }
            }
            // Marks the file as stored, so a later save returns this path instead of inserting
            // notSavedPath again.
            store = true;
            // Assumes showSetringtone has filled all three slots; each check compares the slot
            // with its own index value.
            if (myItem.get(0) == 0) {
                ringHelper.setMyRingtone(this, path);
            }
            if (myItem.get(1) == 1) {
                ringHelper.setMyNotification(this, path);
            }
            if (myItem.get(2) == 2) {
                ringHelper.setMyAlarm(this, path);
            }
        } else {
            // A library file comes as a content Uri; the ring helper looks its row up by file path.
            if (UriUtils.isUri(path)) {
                path = UriUtils.getAbsolutePath(this, path);
            }
            if (myItem.get(0) == 0) {
                ringHelper.setMyRingtone(this, path);
            }
            if (myItem.get(1) == 1) {
                ringHelper.setMyNotification(this, path);
            }
            if (myItem.get(2) == 2) {
                ringHelper.setMyAlarm(this, path);
            }
        }
    }

    /**
     * 显示设置铃声对话框
     */
    private void showSetringtone() {
        // Resets all three slots to -1 each time the dialog opens, so no earlier choice carries
        // over.
        myItem.clear();
        for (int i = 0; i < 3; i++) {
            myItem.add(-1);
        }
        builder = new AlertDialog.Builder(this);
        View view = LayoutInflater.from(this).inflate(R.layout.layout_set_ringtone, null);
        TextView cancel = (TextView) view.findViewById(R.id.cancel);
        TextView sure = (TextView) view.findViewById(R.id.sure);
        LinearLayout cboxRingTones = (LinearLayout) view.findViewById(R.id.cbox_ringtoness);
        LinearLayout cbox_notification_ringtone = (LinearLayout) view.findViewById(R.id.cbox_notification_ringtone);
        LinearLayout cbox_alarm_ring = (LinearLayout) view.findViewById(R.id.cbox_alarm_ring);
        final AppCompatCheckBox cboxRingTone = (AppCompatCheckBox) view.findViewById(R.id.cbox_ringtonesss);
        final AppCompatCheckBox cboxNotiRingTon = (AppCompatCheckBox) view.findViewById(R.id.cbox_notification_ringtones);
        final AppCompatCheckBox cbox_alarm_rings = (AppCompatCheckBox) view.findViewById(R.id.cbox_alarm_rings);

        // The dialog is shown before its content is set, since the window layout is replaced after
        // show.
        final Dialog dialog = builder.create();
        dialog.show();
        Window mWindow = dialog.getWindow();
        // Clearing FLAG_ALT_FOCUSABLE_IM lets the dialog window take input method focus.
        mWindow.setContentView(view);
        mWindow.clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        cboxRingTones.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (myItem.get(0) == 0) {
                    myItem.set(0, -1);
                    cboxRingTone.setChecked(false);
                } else {
                    myItem.set(0, 0);
                    cboxRingTone.setChecked(true);
                }
                // Turns the confirm text grey when no slot is chosen and red when at least one is;
                // the other two row handlers repeat this check.
                if (myItem.get(0) != 0 && myItem.get(1) != 1 && myItem.get(2) != 2) {
                    sure.setTextColor(getResources().getColor(R.color.md_grey_500_color_code));
                } else {
                    sure.setTextColor(getResources().getColor(R.color.md_red_a200_color_code));
                }
            }
        });

        cbox_notification_ringtone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (myItem.get(1) == 1) {
                    myItem.set(1, -1);
                    cboxNotiRingTon.setChecked(false);
                } else {
                    myItem.set(1, 1);
                    cboxNotiRingTon.setChecked(true);
                }
                if (myItem.get(0) != 0 && myItem.get(1) != 1 && myItem.get(2) != 2) {
                    sure.setTextColor(getResources().getColor(R.color.md_grey_500_color_code));
                } else {
                    sure.setTextColor(getResources().getColor(R.color.md_red_a200_color_code));
                }
            }
        });

        cbox_alarm_ring.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (myItem.get(2) == 2) {
                    myItem.set(2, -1);
                    cbox_alarm_rings.setChecked(false);
                } else {
                    myItem.set(2, 2);
                    cbox_alarm_rings.setChecked(true);
                }
                if (myItem.get(0) != 0 && myItem.get(1) != 1 && myItem.get(2) != 2) {
                    sure.setTextColor(getResources().getColor(R.color.md_grey_500_color_code));
                } else {
                    sure.setTextColor(getResources().getColor(R.color.md_red_a200_color_code));
                }
            }
        });

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

        sure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // With nothing chosen the dialog is dismissed, and the permission check below
                // still runs.
                if (myItem.get(0) == -1 && (myItem.get(1) == -1) && (myItem.get(2) == -1)) {
                    dialog.dismiss();
                }
                // Setting sounds needs the app to be allowed to write system settings; without
                // that the user is sent to that settings page and nothing is applied on this
                // click.
                if (!Settings.System.canWrite(AuditionActivity.this)) {
                    Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
                    intent.setData(Uri.parse("package:" + getPackageName()));
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                } else {
                    setRingTone();
                }
                dialog.dismiss();
            }
        });
    }

    /**
     * Treats the value as seconds and formats it as minutes and two-digit seconds; UTC keeps the
     * local offset out of the result, so 75.4 becomes 75400 ms and "1:15".
     */
    private String times(float f) {
        SimpleDateFormat ab = new SimpleDateFormat("m:ss");
        ab.setTimeZone(TimeZone.getTimeZone("UTC"));
        Date date = new Date((long) (f * 1000));
        return ab.format(date);
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.tvPreservation) {
            Intent intent = new Intent();
            Log.e(TAG,"onClick: "+store+" "+path+" "+notSavedPath);
            // A stored file returns path; otherwise a plain file path is inserted into the library
            // and the returned location is sent back, while a Uri goes back unchanged.
            if (store) {
                intent.putExtra("edit_result", path);
            } else {
                if(!UriUtils.isUri(notSavedPath)){
                    intent.putExtra("edit_result",  MusicHelper.insertToAlbum(this, notSavedPath));
                }else{
                    intent.putExtra("edit_result", notSavedPath);
                }
            }
            setResult(RESULT_OK, intent);
            finish();
        } else if (id == R.id.ivRingTone) {
            showSetringtone();
        } else if (id == R.id.ivPlay) {
            playOnClick();
        } else if (id == R.id.ivShare) {
            ShareUtils.onShare(this, path);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_audition);
        // Fixes left-to-right layout so the time labels and seek bar do not mirror in
        // right-to-left locales.
        getWindow().getDecorView().setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        initToolbar();
        initView();
        initData();
        initPopVindow();
    }

    /**
     * The player is stopped and released here; onStop only stops it.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mVirtualAudio != null) {
            mVirtualAudio.stop();
            mVirtualAudio.cleanUp();
        }
    }

    /**
     * After onStop the icon shows play, matching the stopped player on return.
     */
    @Override
    protected void onStop() {
        super.onStop();
        if (mVirtualAudio != null) {
            mVirtualAudio.stop();
        }
        ivPlay.setImageResource(R.drawable.ic_record_play);
    }

    /**
     * 播放音频按键触发事件
     */
    public void playOnClick() {
        // Resuming seeks to playTime first, so play restarts from the last reported or dragged
        // position.
        if (!mVirtualAudio.isPlaying()) {
            mVirtualAudio.seekTo(playTime);
            mVirtualAudio.start();
            ivPlay.setImageResource(R.drawable.ic_record_stop);
        } else {
            mVirtualAudio.pause();
            ivPlay.setImageResource(R.drawable.ic_record_play);
        }

    }
}
