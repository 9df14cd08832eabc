/*
 * Connects a VirtualVideo build to a player editor that is made on first use. The build reaches
 * the view through extView, a PlayerDelegate. Adds and inserts become data sources, and removals
 * and replacements go through updateDataSource. release() prepares the player, and reset() frees
 * it so the next delegate call makes a new one. The player's start, error and completion callbacks
 * are passed on to the PlayerListener, and while playing a main-thread handler polls the position.
 * start, pause and seekTo do nothing until some delegate call has created the player.
 */
package com.alvaza;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;

import com.alvaza.internal.editor.EnhanceVideoEditor;
import com.alvaza.internal.editor.modal.AnimationEffects;
import com.alvaza.internal.editor.modal.AudioObject;
import com.alvaza.internal.editor.modal.M;
import com.alvaza.internal.editor.modal.VisualM;

import java.util.ArrayList;
import java.util.List;

import binding.DrawBindingHost;
import delegate.EditorDelegate;

/**
 * Shows and plays a VirtualVideo built into it. The layers and sound of the build go to a player
 * editor (the view's {@link EditorDelegate}), which plays once the build is handed over; playback
 * events reach the {@link PlayerControl.PlayerListener} as they do for VirtualAudio.
 */
public class VirtualVideoView extends BaseVirtualView<EditorDelegate> {
    /**
     * Main-looper handler, so position reports run on the UI thread whichever thread starts
     * playback.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private EnhanceVideoEditor player;
    private PlayerControl.PlayerListener playerListener;
    private VirtualVideo virtualVideo;
    private DrawBindingHost host;

    public VirtualVideoView(Context context) {
        this(context, null);
    }

    public VirtualVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The delegate is installed in the constructor, so addEffect, removeEffect and the build's
        // calls on extView all reach this view's player.
        extView = new PlayerDelegate();
    }

    /**
     * Reports position about every 16 ms while playing.
     */
    private final Runnable progressRunnable = new Runnable() {
        @Override
        public void run() {
            if (playerListener != null && player != null) {
                playerListener.onGetCurrentPosition(player.getCurrentPosition() / 1000f);
                if (player.isPlaying()) {
                    // 1000 / 60 is integer division, so the delay is 16 ms. The loop stops
                    // rescheduling once the player is not playing, or once the listener or player
                    // is gone.
                    handler.postDelayed(this, 1000 / 60);
                }
            }
        }
    };

    /**
     * The listener bridges are registered once, when the player is created. They read
     * playerListener when called, so a listener set later still gets the events.
     */
    private EnhanceVideoEditor player() {
        if (player == null) {
            player = new EnhanceVideoEditor();
            player.setStartListener(editor -> {
                if (playerListener != null) {
                    playerListener.onPlayerPrepared();
                }
            });
            // An error counts as handled only when a listener exists and returns true.
            player.setErrorListener((editor, error, extra) ->
                    playerListener != null && playerListener.onPlayerError(error, extra));
            player.setCompleteListener(editor -> {
                if (playerListener != null) {
                    playerListener.onPlayerCompletion();
                }
            });
            // Attaches the new player to the playback surface; reset detaches it with
            // setPlayer(null).
            playbackView.setPlayer(player);
        }
        return player;
    }

    void bindHost(DrawBindingHost host) {
        this.host = host;
    }

    void setBuildVirtualVideo(VirtualVideo virtualVideo) {
        this.virtualVideo = virtualVideo;
        // Only marks the surface as built; the player is prepared separately by the delegate's
        // release.
        playbackView.setBuilt(true);
    }

    void reportError(int what, int extra, String message) {
        if (playerListener != null) {
            // Only the two codes reach the listener; the message is not passed on.
            playerListener.onPlayerError(what, extra);
        }
    }

    public void setOnPlaybackListener(PlayerControl.PlayerListener listener) {
        playerListener = listener;
    }

    public void start() {
        if (player != null) {
            player.start();
            // Position reports start at once and keep going while the player plays.
            handler.post(progressRunnable);
        }
    }

    public void pause() {
        if (player != null) {
            player.pause();
            // Stops the position loop so no reports arrive while paused.
            handler.removeCallbacks(progressRunnable);
        }
    }

    public boolean isPlaying() {
        return player != null && player.isPlaying();
    }

    public void seekTo(float seconds) {
        if (player != null) {
            // Seconds become whole milliseconds by truncation: 1.9999 s becomes 1999 ms.
            player.seekTo((int) (seconds * 1000), SEEK_OPTION_NONE_CHECK_DUPLICATE);
        }
    }

    void addEffect(AnimationEffects effect, VisualM insertAt, boolean enterAnim, boolean notify) {
        extView.insertModel(effect, insertAt, enterAnim, notify);
    }

    void removeEffect(AnimationEffects effect, boolean notify) {
        extView.removeModel(effect, notify);
    }

    /**
     * The player editor as the view's editor: what a build adds goes into it, and handing the
     * build over (release) prepares it for playback.
     */
    private class PlayerDelegate implements EditorDelegate {
        private final List<AudioObject> audios = new ArrayList<>();

        @Override
        public boolean addModel(VisualM model, boolean notify) {
            return addObject(model);
        }

        @Override
        public boolean addObject(M object) {
            return player().addDataSource(object);
        }

        @Override
        public boolean insertModel(VisualM model, VisualM insertAt, boolean enterAnim, boolean notify) {
            // insertAt and enterAnim are ignored, and the model is appended just as addModel does.
            return addObject(model);
        }

        @Override
        public boolean applyModel(VisualM model, boolean replace) {
            // The model is updated in place by passing it as both the old and the new source;
            // replace is ignored.
            return player().updateDataSource(model, model, null, false, false);
        }

        @Override
        public boolean removeModel(VisualM model, boolean notify) {
            // A null replacement takes the source out of the player.
            return player().updateDataSource(model, null, null, false, false);
        }

        @Override
        public boolean applyTransition(VisualM from, VisualM to, boolean replace, boolean replaceTransition) {
            // Transitions are not added as objects; the player only refreshes.
            return player().refresh();
        }

        @Override
        public void setBackground(VisualM background) {
            addObject(background);
        }

        @Override
        public boolean addEffect(VisualM effect, boolean notify) {
            return addObject(effect);
        }

        @Override
        public boolean removeEffect(VisualM effect, boolean notify) {
            return removeModel(effect, notify);
        }

        @Override
        public void addAudio(AudioObject audio) {
            // Only audio the player accepted is tracked, so removeAudio and clearAudios deal only
            // with audio actually added.
            if (addObject(audio)) {
                audios.add(audio);
            }
        }

        @Override
        public void removeAudio(AudioObject audio) {
            audios.remove(audio);
            player().updateDataSource(audio, null, null, false, false);
        }

        @Override
        public void clearAudios() {
            // The loop runs over a copy because removeAudio removes from audios; looping over the
            // list itself would throw ConcurrentModificationException.
            for (AudioObject audio : new ArrayList<>(audios)) {
                removeAudio(audio);
            }
        }

        @Override
        public boolean replaceVisual(VisualM oldV, VisualM newV, boolean isBinder, boolean useOriginFlag) {
            return player().updateDataSource(oldV, newV, null, false, false);
        }

        @Override
        public boolean removeVisual(VisualM visualM, boolean useFlag) {
            return removeModel(visualM, useFlag);
        }

        @Override
        public void refresh() {
            player().refresh();
        }

        @Override
        public void reset() {
            audios.clear();
            // The position loop is stopped first. A poll still queued then finds player null and
            // ends.
            handler.removeCallbacks(progressRunnable);
            if (player != null) {
                player.release();
                player = null;
                playbackView.setPlayer(null);
            }
        }

        @Override
        public void release() {
            // Makes the player if needed, then prepares it with every source added so far.
            player().prepare();
        }
    }
}
