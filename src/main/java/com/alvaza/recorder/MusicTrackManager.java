/*
 * Keeps background music players in step with the recording timeline. Each added Music gets one
 * MusicRecordPlayer, matched by reference, and updateTime maps recorder time into each player's
 * timeline window, starting, pausing or re-seeking it. onStateChanged pauses, resumes or restarts
 * all players. Every method except setPreviewUtil and onProgress synchronizes on the manager,
 * which guards the track list and the shared time and paused state.
 */
package com.alvaza.recorder;

import com.alvaza.Music;
import com.alvaza.utils.Log;

import app.config.RecorderListener;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

class MusicTrackManager implements RecorderListener {
    /**
     * Holds MusicRecordPlayer instances in insertion order.
     */
    private final List tracks = new ArrayList();
    private long currentTime;
    private boolean paused;
    private RecorderPreviewUtil previewUtil;

    public void setPreviewUtil(RecorderPreviewUtil previewUtil) {
        this.previewUtil = previewUtil;
    }

    public synchronized boolean removeMusic(Music music) {
        for (int i = 0; i < tracks.size(); i++) {
            MusicRecordPlayer player = (MusicRecordPlayer) tracks.get(i);
            if (player.getMusic() == music) {
                player.reset();
                player.release();
                tracks.remove(i);
                return true;
            }
        }
        return false;
    }

    public synchronized boolean clearMusic() {
        if (tracks.size() > 0) {
            for (Iterator iterator = tracks.iterator(); iterator.hasNext(); ) {
                MusicRecordPlayer player = (MusicRecordPlayer) iterator.next();
                player.reset();
                player.release();
            }
            tracks.clear();
            return true;
        }
        return false;
    }

    /**
     * Clearing musicLoaded makes the next updateTime set each player's zero point again instead of
     * syncing it.
     */
    public synchronized void reset() {
        currentTime = 0;
        paused = false;
        for (Iterator iterator = tracks.iterator(); iterator.hasNext(); ) {
            MusicRecordPlayer player = (MusicRecordPlayer) iterator.next();
            player.musicLoaded = false;
        }
    }

    /**
     * Returns true if the music is already tracked or loads; false only when loadMusic throws
     * IOException, in which case nothing is added.
     */
    public synchronized boolean addMusic(Music music) {
        boolean found = false;
        for (Iterator iterator = tracks.iterator(); iterator.hasNext(); ) {
            MusicRecordPlayer player = (MusicRecordPlayer) iterator.next();
            if (player.getMusic() == music) {
                found = true;
                break;
            }
        }
        if (!found) {
            MusicRecordPlayer task = new MusicRecordPlayer();
            try {
                task.loadMusic(music);
                tracks.add(task);
                return true;
            } catch (IOException e) {
                e.printStackTrace();
            }
            return false;
        }
        return true;
    }

    synchronized void setRecorder(Recorder mixHandle) {
        for (Iterator iterator = tracks.iterator(); iterator.hasNext(); ) {
            MusicRecordPlayer player = (MusicRecordPlayer) iterator.next();
            // Players mix into the recorder only when audio is enabled; otherwise their handle is
            // set to null.
            player.setMixHandle(RecorderManager.getInstance().isAudioEnabled() ? mixHandle : null);
        }
    }

    public synchronized void updateTime(long currentTime) {
        if (paused) {
            return;
        }
        this.currentTime = currentTime;
        for (Iterator iterator = tracks.iterator(); iterator.hasNext(); ) {
            MusicRecordPlayer player = (MusicRecordPlayer) iterator.next();
            if (!player.isPrepared()) {
                continue;
            }
            // The first update after a player is prepared only marks it loaded and turns on
            // looping as a resync marker; syncing starts on the next update. When the recorder
            // cannot record, this update's time becomes the player's zero point.
            if (!player.musicLoaded) {
                player.musicLoaded = true;
                player.setLooping(true);
                if (!RecorderManager.getInstance().canRecord()) {
                    player.mLastPosition = currentTime;
                }
            } else {
                // For example time 8000, mLastPosition 2000, timeline start 1000 and duration 4000
                // give 6000, and if the end is at least 6000 the position is (6000 − 1000) % 4000
                // = 1000 ms.
                int playerPts = (int) (this.currentTime - player.mLastPosition);
                if (playerPts >= player.getTimelineStartMs() && playerPts <= player.getTimelineEndMs()) {
                    playerPts = (playerPts - player.getTimelineStartMs()) % player.getDuration();
                    // The player seeks only while the marker is set and drift exceeds 1000 ms,
                    // then the marker is cleared; smaller drift leaves it set for a later check.
                    if (player.isLooping() && Math.abs(player.getCurrentPosition() - playerPts) > 1000) {
                        Log.d("RecorderCore(Music)", "Player seek, current:" + player.getCurrentPosition() + ", update pts:" + playerPts);
                        player.seekTo((int) playerPts);
                        player.setLooping(false);
                    }
                    if (!player.isPlaying()) {
                        player.start();
                    }
                } else {
                    if (player.isPlaying()) {
                        player.pause();
                    }
                }
            }
        }
    }

    @Override
    public synchronized void onStateChanged(boolean pause, boolean restart) {
        paused = pause;
        if (paused) {
            for (Iterator iterator = tracks.iterator(); iterator.hasNext(); ) {
                RecordMediaPlayer player = (RecordMediaPlayer) iterator.next();
                if (player.isPlaying()) {
                    player.pause();
                }
            }
        } else if (restart) {
            for (Iterator iterator = tracks.iterator(); iterator.hasNext(); ) {
                MusicRecordPlayer player = (MusicRecordPlayer) iterator.next();
                player.musicLoaded = false;
                player.mLastPosition = 0;
                currentTime = 0;
            }
            updateTime(RecorderManager.getInstance().getDurationMs());
        } else {
            for (Iterator iterator = tracks.iterator(); iterator.hasNext(); ) {
                RecordMediaPlayer player = (RecordMediaPlayer) iterator.next();
                if (!player.isPlaying()) {
                    player.start();
                }
            }
        }
    }

    @Override
    public void onProgress(double duration) {
        for (Iterator iterator = tracks.iterator(); iterator.hasNext(); ) {
            MusicRecordPlayer player = (MusicRecordPlayer) iterator.next();
            // A ratio of 2 gives half speed.
            player.setSpeed((double) 1 / duration);
        }
    }
}
