/*
 * Binds each MergeMusic to an editing row with a crop strip, minute and second steppers, play,
 * speed and volume seek bars, fade switches, and play, replay and select buttons. Each ViewHolder
 * keeps its row's edit state in its own fields. Handlers wired in onItem and onTimeBtn change that
 * state, report it through OnSeekBerClickListener or OnItemClickListener, and request
 * notifyItemChanged(position, 0), whose payload bind redraws selection, playhead and crop labels.
 * Adapter-wide fields, shared by all rows, track the last touched row, the row showing the stop
 * icon, the selection list and the playhead that setPlayTime pushes in. Both listeners must be set
 * through setOnItemClickListener before the user touches a row, because the handlers call them
 * directly.
 */
package com.fenvavan.adapter;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.Switch;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.fenvavan.R;
import com.fenvavan.model.MergeMusic;
import com.fenvavan.popupWindow.FadeInPopupWindow;
import com.fenvavan.popupWindow.FadeOutPopupWindow;
import com.fenvavan.util.AnimationUtil;
import com.fenvavan.view.ClipsFrameLayout;
import com.fenvavan.view.ClipsMarkerTextView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

/**
 * Implements AnimationComplete so that every holder's AnimationUtil can report back here and clear
 * isOpenBtn.
 */
public class MergeAudioAdapter extends RecyclerView.Adapter<MergeAudioAdapter.ViewHolder> implements AnimationUtil.AnimationComplete {

    private Context mContext;
    private String TAG = "MergeAudioAdapter";

    /**
     * Last playback time in whole seconds, rounded in setPlayTime. It is shared by all rows: the
     * payload bind draws it as the playhead, and the start and end cards copy it into a row's
     * crop.
     */
    private int playtimes;

    /**
     * The constructor keeps the caller's list reference itself, so getItemCount and the binds read
     * whatever the caller's list holds at that moment.
     */
    private List<MergeMusic> mMergeMusics = new ArrayList<>();

    private OnItemClickListener mOnItemClickListener;
    private OnSeekBerClickListener mOnSeekBerClickListener;

    /**
     * Row positions the user has toggled on with the delete icon or the checkbox. The whole list
     * is passed to addMusition after each toggle.
     */
    private ArrayList<Integer> cuurentSelectionPositions = new ArrayList<>();

    public MergeAudioAdapter(Context context, List<MergeMusic> mergeMusics) {
        mContext = context;
        mMergeMusics = mergeMusics;
    }


    /**
     * The row touched last, or -1 for none. The payload bind runs refresh only for this row, and
     * the fade popup handlers report their choice against it.
     */
    private int currentPosition = -1;

    /**
     * The row whose play button shows the stop icon on a full bind. The start value of -2 matches
     * no row.
     */
    private int currentP = -2;

    /**
     * Set when a row's panel is toggled, and cleared by animationComplete or an OPEN message.
     * While it is set, setPlayTime stores the time without requesting a rebind.
     */
    private boolean isOpenBtn = false;

    /**
     * Only the play and replay taps set this; every other row action clears it. onBindViewHolder
     * changes the play icons only while it is true.
     */
    private boolean playPosition = false;

    /**
     * Row last reported by setPlayTime. The payload bind draws the playhead on this row and resets
     * the playhead of every other rebound row to zero.
     */
    private int currentPlay = -1;

    private boolean isPlay;


    /**
     * Row set by setCancal, or -1. The payload bind shows this row as unselected, whatever
     * cuurentSelectionPositions holds.
     */
    private int cancalPosition = -1;

    /**
     * Message code that the handler below treats as the signal to clear isOpenBtn.
     */
    private int OPEN = 600;
    /**
     * Handles OPEN messages on the creating thread's looper. Returning false lets Handler go on to
     * its own handleMessage.
     */
    private Handler mHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(@NonNull Message message) {
            if (message.what == OPEN) {
                isOpenBtn = false;
            }
            return false;
        }
    });

    /**
     * Registered in each holder's initView. Clearing the flag lets setPlayTime request row rebinds
     * again.
     */
    @Override
    public void animationComplete() {
        isOpenBtn = false;
    }


    /**
     * Holds one row's views and its edit state, with times in seconds. second is the track length
     * and speedSecond is that length divided by speed. The speed* crop fields are the values shown
     * and edited, and cropStartTime and cropEndTime are the values last sent to cropTime.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        private int selectTime, playTime;
        private float endTime;
        private float second;
        private TextView tvAudioName, tvEndB, tvEndS, tvEndM, tvstartB, tvstartS, tvstartM, tvPlayTime, tvVolume,
                tvTotalTime, tvFadeIn, tvSpeed, tvFadeOut, tvStartTime, tvSelectTime, tvEndTime;
        private ImageView ivDelete, ivstartBAdd, ivstartBReduce, ivstartSAdd, ivstartSReduce, ivstartMAdd, ivstartMReduce, ivEndBAdd, ivEndBReduce,
                ivEndSAdd, ivEndSReduce, ivEndMAdd, ivEndMReduce, ivModulation, ivPlay, ivReplay;
        private SeekBar seekbarPlayTime, seekbarSpeed, seebarVolume;
        private Switch switchFadeIn, switchFadeOut;
        /**
         * B fields hold whole minutes and S fields the remaining seconds of the crop, as computed
         * in refresh. The M fields are set only on the first bind.
         */
        private int startB, startS, startM, endB, endS, endM;
        /**
         * Options panel. It is measured once at first layout and then hidden, so that the toggle
         * animation can expand it to the stored height.
         */
        private RelativeLayout llModulation;

        /**
         * Crop start and end on the speed-scaled timeline, with speedSelectTime = speedSpeedEnd
         * minus speedStartTime. These are the values that steppers, handles and cards change.
         */
        private int speedStartTime, speedEndTime;
        /**
         * Crop start intended on the unscaled timeline. The speed bar divides it by speed, and
         * crop edits write the scaled value straight into it.
         */
        private int startTime;
        private int speedSelectTime;


        private ClipsFrameLayout clipsFrameLayout;
        private ClipsMarkerTextView cmtvStart, cmtvEnd;

        /*
          剪辑开始结束时间
         */
        private int cropStartTime, cropEndTime;

        /*
          显示动画
         */
        private AnimationUtil mAnimationUtil;

        /**
         * Anchor views under which the fade-in and fade-out popups open.
         */
        private View fadeInView, fadeOutView;
        private FadeInPopupWindow mFadeInPopupWindow;
        private FadeOutPopupWindow mFadeOutPopupWindow;
        AppCompatCheckBox checkbox;


        /**
         * Volume percent derived from seebarVolume: 100 at the midpoint, 0 at the lowest end and
         * 200 at the highest.
         */
        private int volume;
        /**
         * Playback speed derived from seekbarSpeed, from 0.5 to 2.0. It starts at 1 so that the
         * first bind gives speedSecond = second.
         */
        private float speed = 1;


        /**
         * Tapping these cards moves the crop start or end to the current playhead.
         */
        private CardView cvStartTime, cvEndTime;

        /**
         * Track length on the speed-scaled timeline. It is the maximum for the crop end and the
         * length that the play seek bar's 0–10000 range covers.
         */
        private int speedSecond;

        /**
         * Track the fade switches, so that a tap on a fade label reopens its popup only while the
         * matching switch is on.
         */
        private boolean isCheckedIn, isCheckedOut;

        /**
         * Fade lengths in seconds, from 1 to 5, chosen in the popups and starting at 3. Both fade
         * reports always send both values.
         */
        private int fadein = 3;
        private int fadeOut = 3;

        /**
         * Handles taps on the fade-in popup rows and maps each row id to 1–5 seconds. An unmatched
         * id keeps the old value but is still reported. The report goes to currentPosition, which
         * the switch and label handlers set to this row before opening the popup.
         */
        private View.OnClickListener itemsInOnClick = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mFadeInPopupWindow.dismiss();
                int i = v.getId();
                if (i == R.id.llFade1s) {
                    fadein = 1;
                    mFadeInPopupWindow.setIvFade1s();
                } else if (i == R.id.llFade2s) {
                    fadein = 2;
                    mFadeInPopupWindow.setIvFade2s();
                } else if (i == R.id.llFade3s) {
                    fadein = 3;
                    mFadeInPopupWindow.setIvFade3s();
                } else if (i == R.id.llFade4s) {
                    fadein = 4;
                    mFadeInPopupWindow.setIvFade4s();
                } else if (i == R.id.llFade5s) {
                    fadein = 5;
                    mFadeInPopupWindow.setIvFade5s();
                }
                mOnSeekBerClickListener.onFadeInListener(currentPosition, fadein, fadeOut);
            }
        };

        /**
         * Same mapping for the fade-out popup, using the same llFade row ids.
         */
        private View.OnClickListener itemsOutOnClick = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mFadeOutPopupWindow.dismiss();

                int i = v.getId();
                if (i == R.id.llFade1s) {
                    fadeOut = 1;
                    mFadeOutPopupWindow.setIvFade1s();
                } else if (i == R.id.llFade2s) {
                    fadeOut = 2;
                    mFadeOutPopupWindow.setIvFade2s();
                } else if (i == R.id.llFade3s) {
                    fadeOut = 3;
                    mFadeOutPopupWindow.setIvFade3s();
                } else if (i == R.id.llFade4s) {
                    fadeOut = 4;
                    mFadeOutPopupWindow.setIvFade4s();
                } else if (i == R.id.llFade5s) {
                    fadeOut = 5;
                    mFadeOutPopupWindow.setIvFade5s();
                }
                mOnSeekBerClickListener.onFadeOutListener(currentPosition, fadein, fadeOut);
            }
        };

        /**
         * Looks up every child view, arranges the one-time panel measurement, and creates this
         * holder's animation helper and its two fade popups.
         */
        private void initView(View view) {

            ivstartBAdd = view.findViewById(R.id.ivstartBAdd);
            ivstartBReduce = view.findViewById(R.id.ivstartBReduce);
            ivstartSAdd = view.findViewById(R.id.ivstartSAdd);
            ivstartSReduce = view.findViewById(R.id.ivstartSReduce);
            ivstartMAdd = view.findViewById(R.id.ivstartMAdd);
            ivstartMReduce = view.findViewById(R.id.ivstartMReduce);
            tvstartB = view.findViewById(R.id.tvstartB);
            tvstartS = view.findViewById(R.id.tvstartS);
            tvstartM = view.findViewById(R.id.tvstartM);


            ivEndBAdd = view.findViewById(R.id.ivEndBAdd);
            ivEndBReduce = view.findViewById(R.id.ivEndBReduce);
            ivEndSAdd = view.findViewById(R.id.ivEndSAdd);
            ivEndSReduce = view.findViewById(R.id.ivEndSReduce);
            ivEndMAdd = view.findViewById(R.id.ivEndMAdd);
            ivEndMReduce = view.findViewById(R.id.ivEndMReduce);
            tvEndB = view.findViewById(R.id.tvEndB);
            tvEndS = view.findViewById(R.id.tvEndS);
            tvEndM = view.findViewById(R.id.tvEndM);

            tvAudioName = view.findViewById(R.id.tvAudioName);
            ivDelete = view.findViewById(R.id.ivDelete);
            tvStartTime = view.findViewById(R.id.tvStartTime);
            tvSelectTime = view.findViewById(R.id.tvSelectTime);
            tvEndTime = view.findViewById(R.id.tvEndTime);
            clipsFrameLayout = view.findViewById(R.id.clipsFrameLayout);
            cmtvStart = view.findViewById(R.id.cmtvStart);
            cmtvEnd = view.findViewById(R.id.cmtvEnd);

            ivModulation = view.findViewById(R.id.ivModulation);
            ivPlay = view.findViewById(R.id.ivPlay);
            tvPlayTime = view.findViewById(R.id.tvPlayTime);
            tvTotalTime = view.findViewById(R.id.tvTotalTime);

            seekbarPlayTime = view.findViewById(R.id.seekbarPlayTime);
            seebarVolume = view.findViewById(R.id.seebarVolume);
            seekbarSpeed = view.findViewById(R.id.seekbarSpeed);
            tvVolume = view.findViewById(R.id.tvVolume);
            tvFadeIn = view.findViewById(R.id.tvFadeIn);
            tvSpeed = view.findViewById(R.id.tvSpeed);
            tvFadeOut = view.findViewById(R.id.tvFadeOut);
            switchFadeIn = view.findViewById(R.id.switchFadeIn);
            switchFadeOut = view.findViewById(R.id.switchFadeOut);
            ivReplay = view.findViewById(R.id.ivReplay);

            cvStartTime = view.findViewById(R.id.cvStartTime);
            cvEndTime = view.findViewById(R.id.cvEndTime);

            checkbox = view.findViewById(R.id.checkbox);

            llModulation = view.findViewById(R.id.llModulations);
            // The panel must be laid out visible once for its real height to be known. The
            // listener removes itself, so the height is captured on the first layout only and the
            // panel is then hidden. Until then height stays -1.
            llModulation.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    llModulation.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                    if (height == -1) {
                        height = llModulation.getMeasuredHeight();
                        llModulation.setVisibility(View.GONE);
                    }
                }
            });

            // Each holder gets its own AnimationUtil, and all of them report completion to this
            // adapter.
            mAnimationUtil = new AnimationUtil();
            mAnimationUtil.setAnimationComplete(MergeAudioAdapter.this);

            fadeInView = view.findViewById(R.id.vFadeIn);
            fadeOutView = view.findViewById(R.id.vFadeOut);

            // The fields are still null here, so each holder builds its own pair of popups with
            // this holder's click handlers.
            if (mFadeInPopupWindow == null) {
                mFadeInPopupWindow = new FadeInPopupWindow(mContext, itemsInOnClick);
            }
            if (mFadeOutPopupWindow == null) {
                mFadeOutPopupWindow = new FadeOutPopupWindow(mContext, itemsOutOnClick);
            }


        }

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            initView(itemView);
        }

        /**
         * Measured panel height in pixels, or -1 until the first global layout.
         */
        private int height = -1;
    }


    @Override
    public int getItemCount() {
        return mMergeMusics.size();
    }

    /**
     * A holder keeps its row's crop, speed, volume and fades, so each row has a view type of its
     * own and its holder is never reused for another row's track.
     */
    @Override
    public int getItemViewType(int position) {
        return position;
    }


    /**
     * Marks a row to be shown as unselected and rebinds it with a payload, so the partial path
     * applies the override. The position is not removed from cuurentSelectionPositions.
     */
    public void setCancal(int position) {
        this.cancalPosition = position;
        notifyItemChanged(position, 0);
    }

    /**
     * Sets both callback targets at once. The row handlers call them without checking for null.
     */
    public void setOnItemClickListener(OnItemClickListener onItemClickListener, OnSeekBerClickListener onSeekBerClickListener) {
        this.mOnItemClickListener = onItemClickListener;
        this.mOnSeekBerClickListener = onSeekBerClickListener;
    }


    /**
     * Wires every per-row handler to this holder, capturing the position of this bind. It runs on
     * each bind, full or partial, and each set call replaces the handler left by the previous
     * bind.
     */
    private void onItem(ViewHolder holder, int position) {

        // Toggles this row in the selection list. Removing by index avoids remove(int) being read
        // as an index when the position is passed directly: with [3, 0], tapping row 0 gives
        // indexOf 1, and removing index 1 leaves [3], whereas remove(0) would drop 3.
        holder.ivDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!cuurentSelectionPositions.contains(position)) {
                    cuurentSelectionPositions.add(position);
                } else {
                    int index = cuurentSelectionPositions.indexOf(position);
                    cuurentSelectionPositions.remove(index);
                }
                mOnSeekBerClickListener.addMusition(cuurentSelectionPositions, position);
                currentPosition = position;
                playPosition = false;
                notifyItemChanged(position, 0);
            }
        });


        // The checkbox has the same toggle as the delete icon, so either control keeps the two in
        // step through the payload rebind.
        holder.checkbox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!cuurentSelectionPositions.contains(position)) {
                    cuurentSelectionPositions.add(position);
                } else {
                    int index = cuurentSelectionPositions.indexOf(position);
                    cuurentSelectionPositions.remove(index);
                }
                mOnSeekBerClickListener.addMusition(cuurentSelectionPositions, position);
                currentPosition = position;
                playPosition = false;
                notifyItemChanged(position, 0);
            }
        });

        // Tapping the crop strip expands a collapsed panel or collapses an open one, but only
        // while the helper's isAnimator flag is set. isOpenBtn holds back playhead rebinds until
        // animationComplete.
        holder.clipsFrameLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isOpenBtn = true;
                currentPosition = position;
                playPosition = false;
                if (holder.llModulation.getVisibility() == View.GONE) {
                    if (holder.mAnimationUtil.isAnimator) {
                        holder.mAnimationUtil.show(holder.llModulation, holder.height);
                    }
                } else {
                    if (holder.mAnimationUtil.isAnimator) {
                        holder.mAnimationUtil.dismiss(holder.llModulation, holder.height);
                    }
                }
                notifyItemChanged(position, 0);
            }
        });

        // The modulation icon only collapses the panel. It still sets isOpenBtn, like the strip
        // tap.
        holder.ivModulation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isOpenBtn = true;
                holder.mAnimationUtil.dismiss(holder.llModulation, holder.height);
                currentPosition = position;
                playPosition = false;
                notifyItemChanged(position, 0);
            }
        });

        /*
          剪辑
         */

        holder.clipsFrameLayout.setStartClipsTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                // Each move reads the start handle's second and redraws the labels and steppers at
                // once, then reports the new crop. The crop is reported on every move and again on
                // release.
                switch (motionEvent.getAction()) {
                    case MotionEvent.ACTION_MOVE:
                        holder.speedStartTime = holder.cmtvStart.getSecond();
                        holder.speedSelectTime = holder.speedEndTime - holder.speedStartTime;
                        // Puts the playhead at the start handle, so that playback preview begins
                        // at the new crop start.
                        holder.clipsFrameLayout.setProgress(holder.clipsFrameLayout.getStartClips());
                        holder.tvStartTime.setText(time(holder.speedStartTime));
                        holder.tvSelectTime.setText(time(holder.speedSelectTime));
                        refresh(holder, currentPosition);
                        holder.startTime = holder.cropStartTime = holder.speedStartTime;
                        holder.endTime = holder.cropEndTime = holder.speedEndTime;
                        mOnSeekBerClickListener.cropTime(position, holder.cropStartTime, holder.cropEndTime);
                        break;
                    // On release this row becomes currentPosition, so the payload rebind runs
                    // refresh for it.
                    case MotionEvent.ACTION_UP:
                        holder.clipsFrameLayout.setProgress(holder.clipsFrameLayout.getStartClips());
                        currentPosition = position;
                        playPosition = false;
                        holder.startTime = holder.cropStartTime = holder.speedStartTime;
                        holder.endTime = holder.cropEndTime = holder.speedEndTime;
                        mOnSeekBerClickListener.cropTime(position, holder.cropStartTime, holder.cropEndTime);
                        notifyItemChanged(position, 0);
                        break;
                }
                return false;
            }
        });

        holder.clipsFrameLayout.setEndClipsTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                // Mirror of the start handle. Moves update the end and the selection length, and
                // both a move and a release report the crop.
                switch (motionEvent.getAction()) {
                    case MotionEvent.ACTION_MOVE:
                        holder.speedEndTime = holder.cmtvEnd.getSecond();
                        holder.speedSelectTime = holder.speedEndTime - holder.speedStartTime;
                        holder.tvEndTime.setText(time(holder.speedEndTime));
                        holder.tvSelectTime.setText(time(holder.speedSelectTime));
                        holder.clipsFrameLayout.setProgress(holder.clipsFrameLayout.getStartClips());
                        refresh(holder, currentPosition);
                        holder.startTime = holder.cropStartTime = holder.speedStartTime;
                        holder.endTime = holder.cropEndTime = holder.speedEndTime;
                        mOnSeekBerClickListener.cropTime(position, holder.cropStartTime, holder.cropEndTime);
                        break;
                    case MotionEvent.ACTION_UP:
                        currentPosition = position;
                        playPosition = false;
                        refresh(holder, currentPosition);
                        holder.startTime = holder.cropStartTime = holder.speedStartTime;
                        holder.endTime = holder.cropEndTime = holder.speedEndTime;
                        mOnSeekBerClickListener.cropTime(position, holder.cropStartTime, holder.cropEndTime);
                        notifyItemChanged(position, 0);
                        break;
                }
                return false;
            }
        });

        /*
          播放暂停
         */
        holder.ivPlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                playPosition = true;
                currentPosition = position;
                // Tapping play on the same row twice alternates the icon: the first tap shows stop
                // and records currentP; the second sees currentP equal, shows play, and resets
                // currentPosition to -1.
                if (currentP == currentPosition) {
                    currentPosition = -1;
                }
                currentP = currentPosition;
                mOnItemClickListener.onItemClick(1, position, 0);
                notifyDataSetChanged();
            }

        });

        // Action 2 starts playback from this row's crop start. Nothing is rebound here, so the
        // icons change on the next full bind.
        holder.ivReplay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mOnItemClickListener.onItemClick(2, position, holder.cropStartTime);
                playPosition = true;
                currentPosition = position;
                currentP = position;
            }
        });

        /*
          seekbar 监听
         */

        holder.seekbarPlayTime.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                // Only user drags are handled. Progress runs on a 0–10000 scale over the scaled
                // length: with speedSecond 200 and progress 2500, playTime is 50.
                if (b) {
                    holder.playTime = (int) (1.0f * i / 10000 * holder.speedSecond);
                    // During the drag the third argument is false; the release below sends true
                    // with the final time.
                    mOnSeekBerClickListener.onSeekBerPlayTime(position, holder.playTime, false);
                    holder.clipsFrameLayout.setProgress(holder.playTime);
                }

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Dropping the seek thumb switches the row to the stop icon and sets currentP to
                // it, so later full binds keep stop on this row.
                holder.tvPlayTime.setText(time(holder.playTime));
                holder.ivPlay.setImageResource(R.drawable.btn_stop_red);
                currentPosition = position;
                currentP = currentPosition;
                playPosition = false;
                mOnSeekBerClickListener.onSeekBerPlayTime(position, holder.playTime, true);
                notifyItemChanged(position, 0);
            }
        });

        holder.seebarVolume.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                // Maps the 0–100 progress so that the midpoint is 100%. At progress 25 the volume
                // is 100 - 25/50*100 = 50, and at 75 it is 25/50*100 + 100 = 150.
                holder.volume = 100;
                if (i == 50) {
                    holder.volume = 100;
                }
                if (i < 50) {
                    holder.volume = (int) (100 - (50 - i) * 1.0 / 50 * 100);
                }
                if (i > 50) {
                    holder.volume = (int) ((i - 50) * 1.0 / 50 * 100 + 100);
                }
                holder.tvVolume.setText(holder.volume + "%");
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // The volume is reported only when the drag ends; onProgressChanged only updates
                // the label.
                currentPosition = position;
                playPosition = false;
                mOnSeekBerClickListener.onSeebarVolume(position, holder.volume);
                notifyItemChanged(position, 0);
            }
        });


        holder.seekbarSpeed.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                // Below the midpoint each step takes off 0.01, so progress 0 gives 0.5. Above it
                // each step adds 0.02, so progress 100 gives 2.0 and progress 75 gives 1.5.
                holder.speed = 1.0f;
                if (i == 50) {
                    holder.speed = 1;
                }
                if (i < 50) {
                    holder.speed = (float) (1.0 - (50 - i) * 1.0 / 100);
                }
                if (i > 50) {
                    holder.speed = (float) (1.0 + (i - 50) * 1.0 / 50);
                }
                holder.tvSpeed.setText("x" + holder.speed);
                // Rescales the length and crop from the unscaled values. At speed 1.5, a 180 s
                // track gives speedSecond 120, and a start of 30 gives speedStartTime 20.
                holder.speedSecond = (int) (holder.second * 1.0 / holder.speed);
                holder.tvTotalTime.setText(time(holder.speedSecond));

                holder.speedStartTime = (int) (holder.startTime * 1.0 / holder.speed);
                holder.speedEndTime = (int) (holder.endTime * 1.0 / holder.speed);
                holder.speedSelectTime = holder.speedEndTime - holder.speedStartTime;
                holder.tvStartTime.setText(time(holder.speedStartTime));
                holder.tvSelectTime.setText(time(holder.speedSelectTime));
                holder.tvEndTime.setText(time(holder.speedEndTime));

                mOnSeekBerClickListener.onSeekbarSpeed(position, holder.speed);
                // cropStartTime and cropEndTime are only updated in onStopTrackingTouch, so during
                // the drag this sends the crop stored at the last release.
                mOnSeekBerClickListener.cropTime(position, holder.cropStartTime, holder.cropEndTime);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // Crop edits store scaled values into startTime and endTime. If they no longer
                // divide back to the shown crop, they are rebuilt by multiplying by the speed. At
                // speed 2 with both values at 30, 30/2 = 15 differs from 30, so startTime becomes
                // 60.
                if (holder.speedStartTime != (int) (holder.startTime * 1.0 / holder.speed)) {
                    holder.startTime = (int) (holder.speedStartTime * holder.speed);
                }
                if (holder.speedEndTime != (int) (holder.endTime * 1.0 / holder.speed)) {
                    holder.endTime = holder.speedEndTime * holder.speed;
                }
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // On release the scaled crop becomes the reported crop, and the strip's range and
                // handles move to the new scaled timeline.
                holder.cropStartTime = holder.speedStartTime;
                holder.cropEndTime = holder.speedEndTime;
                holder.clipsFrameLayout.setMaxProgress((int) (holder.speedSecond));
                holder.clipsFrameLayout.setStartX(holder.cropStartTime);
                holder.clipsFrameLayout.setEndX(holder.cropEndTime);
                holder.tvTotalTime.setText(time(holder.speedSecond));
                holder.speedSecond = (int) (holder.second * 1.0 / holder.speed);

                currentPosition = position;
                playPosition = false;
                mOnSeekBerClickListener.onSeekbarSpeed(position, holder.speed);
                mOnSeekBerClickListener.cropTime(position, holder.cropStartTime, holder.cropEndTime);
                holder.ivPlay.setImageResource(R.drawable.btn_stop_red);
                notifyItemChanged(position, 0);
            }
        });

        holder.switchFadeIn.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                // Turning the switch on opens the popup and reports the current choice at once.
                // Turning it off only clears the flag and sends no report.
                if (b) {
                    holder.mFadeInPopupWindow.showPopupWindow(holder.fadeInView);
                    mOnSeekBerClickListener.onFadeInListener(position, holder.fadein, holder.fadeOut);
                    holder.isCheckedIn = true;
                } else {
                    holder.isCheckedIn = false;
                }
                currentPosition = position;
                playPosition = false;
                notifyItemChanged(position, 0);
            }
        });
        holder.switchFadeOut.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                // Same flow for fade-out. The flag is set before the popup opens.
                if (b) {
                    holder.isCheckedOut = true;
                    holder.mFadeOutPopupWindow.showPopupWindow(holder.fadeOutView);

                    mOnSeekBerClickListener.onFadeOutListener(position, holder.fadein, holder.fadeOut);
                } else {
                    holder.isCheckedOut = false;
                }
                currentPosition = position;
                playPosition = false;
                notifyItemChanged(position, 0);
            }
        });

        holder.tvFadeIn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Sets currentPosition so that the popup's choice is reported for this row.
                if (holder.isCheckedIn) {
                    currentPosition = position;
                    holder.mFadeInPopupWindow.showPopupWindow(holder.fadeInView);
                }
            }
        });

        holder.tvFadeOut.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (holder.isCheckedOut) {
                    currentPosition = position;
                    holder.mFadeOutPopupWindow.showPopupWindow(holder.fadeOutView);
                }
            }
        });


        holder.cvStartTime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Copies the adapter-wide playhead into the crop start. If that reaches the end,
                // the end jumps to the full length: with end 90 and playhead 100, the crop becomes
                // 100 to speedSecond.
                holder.speedStartTime = playtimes;
                if (holder.speedStartTime >= holder.speedEndTime) {
                    holder.speedEndTime = holder.speedSecond;
                    holder.clipsFrameLayout.setEndX(holder.speedEndTime);
                }
                holder.clipsFrameLayout.setStartX(holder.speedStartTime);
                holder.startTime = holder.cropStartTime = holder.speedStartTime;
                holder.endTime = holder.cropEndTime = holder.speedEndTime;
                mOnSeekBerClickListener.cropTime(position, holder.cropStartTime, holder.cropEndTime);
                notifyItemChanged(position, 0);
            }
        });

        holder.cvEndTime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Copies the playhead into the crop end. If that falls at or before the start, the
                // start resets to 0.
                holder.speedEndTime = playtimes;
                if (holder.speedStartTime >= holder.speedEndTime) {
                    holder.speedStartTime = 0;
                    holder.clipsFrameLayout.setStartX(holder.speedStartTime);
                }
                holder.clipsFrameLayout.setEndX(holder.speedEndTime);
                holder.startTime = holder.cropStartTime = holder.speedStartTime;
                holder.endTime = holder.cropEndTime = holder.speedEndTime;
                mOnSeekBerClickListener.cropTime(position, holder.cropStartTime, holder.cropEndTime);
                notifyItemChanged(position, 0);
            }
        });

    }


    /**
     * Wires the minute (B, ±60) and second (S, ±1) steppers. Each step is taken only when the crop
     * stays ordered and in range; otherwise the value is left as it is. Every tap then reports the
     * crop and rebinds with currentPosition on this row, so refresh redraws the labels.
     */
    private void onTimeBtn(ViewHolder holder, int position) {

        holder.ivstartBAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Steps only while start + 60 stays below the end: with end 100, a start of 40
                // stays, and a start of 39 becomes 99.
                if (holder.speedStartTime < holder.speedEndTime - 60) {
                    holder.speedStartTime += 60;
                }
                currentPosition = position;
                holder.clipsFrameLayout.setStartX(holder.speedStartTime);
                holder.startTime = holder.cropStartTime = holder.speedStartTime;
                holder.endTime = holder.cropEndTime = holder.speedEndTime;
                mOnSeekBerClickListener.cropTime(position, holder.cropStartTime, holder.cropEndTime);
                notifyItemChanged(position, 0);
            }
        });

        holder.ivstartBReduce.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Steps back only while the start exceeds 60, so the result stays above 0; a start
                // of exactly 60 stays as it is.
                if (60 < holder.speedStartTime) {
                    holder.speedStartTime -= 60;
                }
                currentPosition = position;
                holder.startTime = holder.cropStartTime = holder.speedStartTime;
                holder.endTime = holder.cropEndTime = holder.speedEndTime;
                mOnSeekBerClickListener.cropTime(position, holder.cropStartTime, holder.cropEndTime);
                holder.clipsFrameLayout.setStartX(holder.speedStartTime);
                notifyItemChanged(position, 0);

            }
        });

        holder.ivstartSAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (holder.speedStartTime < holder.speedEndTime - 1) {
                    holder.speedStartTime += 1;
                }
                holder.clipsFrameLayout.setStartX(holder.speedStartTime);
                currentPosition = position;
                holder.startTime = holder.cropStartTime = holder.speedStartTime;
                holder.endTime = holder.cropEndTime = holder.speedEndTime;
                mOnSeekBerClickListener.cropTime(position, holder.cropStartTime, holder.cropEndTime);
                notifyItemChanged(position, 0);
            }
        });

        holder.ivstartSReduce.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The start steps back only while it is above 1, so it cannot drop below 1.
                if (1 < holder.speedStartTime) {
                    holder.speedStartTime -= 1;
                }
                holder.clipsFrameLayout.setStartX(holder.speedStartTime);
                currentPosition = position;
                holder.startTime = holder.cropStartTime = holder.speedStartTime;
                holder.endTime = holder.cropEndTime = holder.speedEndTime;
                mOnSeekBerClickListener.cropTime(position, holder.cropStartTime, holder.cropEndTime);
                notifyItemChanged(position, 0);
            }
        });

        holder.ivEndBAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Steps only while end + 60 stays below speedSecond.
                if (holder.speedEndTime < holder.speedSecond - 60) {
                    holder.speedEndTime += 60;
                }
                holder.clipsFrameLayout.setEndX(holder.speedEndTime);
                currentPosition = position;
                holder.startTime = holder.cropStartTime = holder.speedStartTime;
                holder.endTime = holder.cropEndTime = holder.speedEndTime;
                mOnSeekBerClickListener.cropTime(position, holder.cropStartTime, holder.cropEndTime);
                notifyItemChanged(position, 0);
            }
        });

        holder.ivEndBReduce.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Steps back only while end - 60 stays above the start.
                if (holder.speedStartTime < holder.speedEndTime - 60) {
                    holder.speedEndTime -= 60;
                }
                holder.startTime = holder.cropStartTime = holder.speedStartTime;
                holder.endTime = holder.cropEndTime = holder.speedEndTime;
                mOnSeekBerClickListener.cropTime(position, holder.cropStartTime, holder.cropEndTime);

                holder.clipsFrameLayout.setEndX(holder.speedEndTime);
                currentPosition = position;
                notifyItemChanged(position, 0);
            }
        });

        holder.ivEndSAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Steps only while end + 1 stays below speedSecond.
                if (holder.speedEndTime < holder.speedSecond - 1) {
                    holder.speedEndTime += 1;
                }
                holder.startTime = holder.cropStartTime = holder.speedStartTime;
                holder.endTime = holder.cropEndTime = holder.speedEndTime;
                mOnSeekBerClickListener.cropTime(position, holder.cropStartTime, holder.cropEndTime);
                holder.clipsFrameLayout.setEndX(holder.speedEndTime);
                currentPosition = position;
                notifyItemChanged(position, 0);
            }
        });

        holder.ivEndSReduce.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This guard compares with cropStartTime, which every edit in this method also
                // sets to the scaled start.
                if (holder.cropStartTime < holder.speedEndTime - 1) {
                    holder.speedEndTime -= 1;
                }

                holder.startTime = holder.cropStartTime = holder.speedStartTime;
                holder.endTime = holder.cropEndTime = holder.speedEndTime;
                mOnSeekBerClickListener.cropTime(position, holder.cropStartTime, holder.cropEndTime);
                holder.clipsFrameLayout.setEndX(holder.speedEndTime);
                currentPosition = position;
                notifyItemChanged(position, 0);
            }
        });

    }


    /**
     * Redraws the steppers and time labels from the holder's scaled crop. With speedStartTime 75
     * this gives startB 1 and startS 15, and the label shows 1:15.
     */
    private void refresh(ViewHolder holder, int position) {

        holder.startB = holder.speedStartTime / 60;
        holder.startS = (int) (holder.speedStartTime % 60);

        holder.endB = (int) (holder.speedEndTime / 60);
        holder.endS = (int) (holder.speedEndTime * 1.0 % 60);

        holder.tvstartB.setText(holder.startB + "");
        holder.tvstartS.setText(holder.startS + "");

        holder.tvEndB.setText(holder.endB + "");
        holder.tvEndS.setText(holder.endS + "");

        holder.selectTime = (int) (holder.speedEndTime - holder.speedStartTime);

        holder.tvStartTime.setText(time(holder.speedStartTime));
        holder.tvSelectTime.setText(time(holder.selectTime));
        holder.tvEndTime.setText(time(holder.speedEndTime));

    }


    /**
     * Receives the playback time in seconds for a row and rounds it, so 12.6 becomes 13. The
     * rebind is skipped while a panel toggle has isOpenBtn set.
     */
    public void setPlayTime(int position, float time, boolean play) {
        this.isPlay = play;
        playtimes = Math.round(time);
        currentPlay = position;
        if (!isOpenBtn) {
            notifyItemChanged(position, 0);
        }
    }

    /**
     * Formats seconds as m:ss. UTC stops the local offset from shifting the value: 75.9 s becomes
     * 75900 ms, which shows 1:15. Because "m" is minute of the hour, 3661 s shows 1:01.
     */
    private String time(float msg) {
        SimpleDateFormat sdf = new SimpleDateFormat("m:ss");
        sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
        return sdf.format(new Date((long) (msg * 1000)));
    }


    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Every row gets a fresh inflated layout; viewType is not read here.
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_merge_audio_adapter, parent, false));
    }


    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        // While playPosition is set, a rebind sets the play icon: stop on the row that the last
        // play tap or play seek left in currentP, play on the others.
        if (playPosition) {
            if (currentP == position) {
                holder.ivPlay.setImageResource(R.drawable.btn_stop_red);
            } else {
                holder.ivPlay.setImageResource(R.drawable.btn_play_red);
            }
        }
        // The row's track is bound on its holder's first bind only (second is still 0). The holder
        // stays with its row (getItemViewType), so a later full bind keeps the row's edits.
        if (holder.second == 0) {

            /*
                开始时间 结束时间
             */
            MergeMusic mergeMusic = mMergeMusics.get(position);

            // The first bind shows the whole track: end is the model's end time, and the labels
            // show a start of 0 and a selection equal to the full length.
            holder.second = holder.endTime = mergeMusic.getEndTime();
            // The end is truncated to whole seconds for the steppers and handles.
            holder.speedEndTime = (int) holder.endTime;
            holder.speedSecond = (int) (holder.second / holder.speed);
            holder.tvPlayTime.setText(time(holder.playTime));
            holder.tvTotalTime.setText(time(holder.endTime));
            holder.tvStartTime.setText(time(holder.startTime));
            holder.tvSelectTime.setText(time(holder.endTime));
            holder.tvEndTime.setText(time((int) holder.endTime));
            holder.tvAudioName.setText(mergeMusic.getName());
            holder.clipsFrameLayout.setMaxProgress((int) holder.second);

            holder.startB = (int) (0);
            holder.startS = (int) (0);
            holder.startM = (int) (0);

            // Splits the end time for the stepper labels: 185.5 s gives endB 3, endS 5 and endM
            // 500.
            holder.endB = (int) (holder.endTime / 60);
            holder.endS = (int) (holder.endTime * 1.0 % 60);
            holder.endM = (int) (holder.endTime * 1000 % 1000);

            holder.tvstartB.setText(holder.startB + "");
            holder.tvstartS.setText(holder.startS + "");
            holder.tvstartM.setText(holder.startM + "");

            holder.tvEndB.setText(holder.endB + "");
            holder.tvEndS.setText(holder.endS + "");
            holder.tvEndM.setText("0");

        }

    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position, @NonNull List<Object> payloads) {
        // An empty payload means a full bind (the play icon, and the model on a holder's first
        // bind). Every notifyItemChanged(position, 0) in this class sends a payload, so those
        // calls take the partial path below and keep the holder's crop and speed state.
        if (payloads.isEmpty()) {
            onBindViewHolder(holder, position);
        } else {
            // The loop marks the row selected when its position is found and stops there;
            // otherwise the last check leaves it unselected. The list holds Integer and position
            // is an int, so == unboxes and compares values.
            if (cuurentSelectionPositions.size() != 0) {
                for (int i = 0; i < cuurentSelectionPositions.size(); i++) {
                    if (cuurentSelectionPositions.get(i) == position) {
                        holder.checkbox.setChecked(true);
                        holder.ivDelete.setBackgroundResource(R.drawable.icon_x_red);
                        break;
                    } else {
                        holder.checkbox.setChecked(false);
                        holder.ivDelete.setBackgroundResource(R.drawable.ic_selected);
                    }
                }
            } else {
                holder.ivDelete.setBackgroundResource(R.drawable.ic_selected);
                holder.checkbox.setChecked(false);
            }

            // setCancal's row is shown as unselected even when it is still in the selection list.
            if (cancalPosition != -1) {
                if (cancalPosition == position) {
                    holder.checkbox.setChecked(false);
                    holder.ivDelete.setBackgroundResource(R.drawable.ic_selected);
                }
            }

            // A playhead beyond the scaled length is reduced once by that length: with speedSecond
            // 120 and playtimes 150, this shared field becomes 30, and the bar is set to
            // 30/120*10000 = 2500.
            if (currentPlay == position) {
                if (playtimes > holder.speedSecond) {
                    playtimes -= holder.speedSecond;
                }
                holder.tvPlayTime.setText(time(playtimes));
                holder.seekbarPlayTime.setProgress((int) ((playtimes * 1.0f / holder.speedSecond) * (10000)));
                holder.clipsFrameLayout.setProgress((int) (playtimes));
            } else {
                holder.seekbarPlayTime.setProgress(0);
                holder.clipsFrameLayout.setProgress(0);
                holder.tvPlayTime.setText(time(0));
            }

            // Only the row touched last has its crop labels recomputed on a payload bind.
            if (currentPosition == position) {
                refresh(holder, currentPosition);
            }


        }

        // Handlers are rewired on every bind, so they capture the position of the latest bind.
        onItem(holder, position);


        onTimeBtn(holder, position);

    }


    /**
     * Receives a row's edits. Times are whole seconds on the speed-scaled timeline, and the first
     * argument is the row position.
     */
    public interface OnSeekBerClickListener {
        void onSeekBerPlayTime(int currentPosition, int progress, boolean isFromUser);

        void onSeekbarSpeed(int currentPosition, float speed);

        void onSeebarVolume(int currentPosition, int volume);

        void onFadeInListener(int position, int fadeIn, int fadeOut);

        void onFadeOutListener(int position, int fadeIn, int fadeOut);

        void cropTime(int currentPosition, int startTime, int endTime);

        void addMusition(List<Integer> list, int position);
    }


    /**
     * Action 1 toggles play, with 0 as the start, and action 2 replays from the crop start.
     */
    public interface OnItemClickListener {
        void onItemClick(int action, int position, int cropStartTime);
    }
}
