/*
 * Plays background music during recording, built on RecordMediaPlayer. loadMusic sets up the
 * player from a Music item: its source path, its mix factor, no repeat and its trim range. It then
 * begins asynchronous preparation and pauses. The listeners registered at construction do nothing,
 * and the info and error listeners return false. The timeline getters convert the item's seconds
 * into milliseconds and depend on loadMusic having set music first.
 */
package com.alvaza.recorder;

import com.alvaza.Music;

import java.io.IOException;

/**
 * 录制的背景音乐播放类
 */
final class MusicRecordPlayer extends RecordMediaPlayer {
    private Music music;
    boolean musicLoaded;

    public MusicRecordPlayer() {
        TAG = "RecorderCore(Music)";
        registerListeners();
    }

    private void registerListeners() {
        super.setInfoListener(new InfoListener() {
            @Override
            public boolean onInfo(RecordMediaPlayer p, int what, int extra) {
                return false;
            }
        });
        super.setPreparedListener(new PreparedListener() {
            @Override
            public void onPrepared(RecordMediaPlayer p) {
            }
        });
        super.setCompletionListener(new CompletionListener() {
            @Override
            public void onCompletion(RecordMediaPlayer p) {
            }
        });
        super.setErrorListener(new ErrorListener() {
            @Override
            public boolean onError(RecordMediaPlayer p, int what, int extra) {
                return false;
            }
        });
    }

    public Music getMusic() {
        return music;
    }

    public interface PrepareCallback {
    }

    public interface CompletionCallback {
    }

    public interface ErrorCallback {
    }

    public interface StartCallback {
    }

    public int getTimelineEndMs() {
        // Converts seconds to milliseconds, so 12.5 s becomes 12500. A non-positive end is treated
        // as open-ended and reported as Integer.MAX_VALUE.
        int end = (int) (music.getTimelineEnd() * 1000);
        return end <= 0 ? Integer.MAX_VALUE : end;
    }

    public int getTimelineStartMs() {
        // Example: a start of 3.2 s gives 3200. The cast truncates any fraction of a millisecond.
        return (int) (music.getTimelineStart() * 1000);
    }

    public MusicRecordPlayer loadMusic(Music music) throws IOException {
        this.music = music;
        setDataSource(music.getMusicPath());
        // The mix factor is stored as a percentage and scaled down here, so 50 becomes 0.5.
        native_setMixFactor(music.getMixFactor() / 100F);
        setAutoRepeat(false);
        setTimeRange(music.getTrimStart(), music.getTrimEnd());
        prepareAsync();
        pause();
        return this;
    }

    @Override
    public final void release() {
        super.release();
    }
}
