/*
 * Stand-in for the Speex voice player library (com.pelnotra.chequn.spxaction), which no registry
 * serves, nor any Speex codec. It plays a file that SpeexRecorder wrote (raw 16-bit PCM, 8 kHz,
 * mono) through android.media.AudioTrack on the given stream, in its own thread.
 * startPlay("") starts playing, startPlay(null) stops; isPlaying() is true from the start until
 * the file is played out or stopped.
 */
package com.pelnotra.chequn.spxaction;

import android.media.AudioFormat;
import android.media.AudioTrack;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * 播放录音文件
 */
public class SpeexPlayer {

    private static final String TAG = "SpeexPlayer";

    private final String fileName;
    private final int streamType;
    private volatile boolean playing = false;

    /**
     * @param fileName   录音文件路径
     * @param streamType 音频流类型，如 AudioManager.STREAM_MUSIC
     */
    public SpeexPlayer(String fileName, int streamType) {
        this.fileName = fileName;
        this.streamType = streamType;
    }

    /**
     * 开始或停止播放
     *
     * @param flag null 表示停止，其他值表示开始
     */
    public void startPlay(String flag) {
        if (flag == null) {
            playing = false;
            return;
        }
        if (playing) {
            return;
        }
        playing = true;
        new Thread(new Runnable() {
            @Override
            public void run() {
                play();
            }
        }, TAG).start();
    }

    public boolean isPlaying() {
        return playing;
    }

    private void play() {
        int minBuffer = AudioTrack.getMinBufferSize(SpeexRecorder.SAMPLE_RATE, AudioFormat.CHANNEL_OUT_MONO,
                AudioFormat.ENCODING_PCM_16BIT);
        int bufferSize = Math.max(minBuffer, SpeexRecorder.SAMPLE_RATE / 5 * 2);
        AudioTrack track = null;
        InputStream in = null;
        try {
            in = new BufferedInputStream(new FileInputStream(fileName));
            track = new AudioTrack(streamType, SpeexRecorder.SAMPLE_RATE, AudioFormat.CHANNEL_OUT_MONO,
                    AudioFormat.ENCODING_PCM_16BIT, bufferSize, AudioTrack.MODE_STREAM);
            if (track.getState() != AudioTrack.STATE_INITIALIZED) {
                Log.e(TAG, "audio output not available");
                return;
            }
            track.play();
            long start = System.currentTimeMillis();
            byte[] buffer = new byte[bufferSize];
            // 16-bit samples: an odd byte left at a read's end waits for the next read
            int pending = 0;
            long framesWritten = 0;
            int read;
            while (playing && (read = in.read(buffer, pending, buffer.length - pending)) != -1) {
                int count = pending + read;
                int even = count & ~1;
                int written = 0;
                while (playing && written < even) {
                    int n = track.write(buffer, written, even - written);
                    if (n < 0) {
                        Log.e(TAG, "write error " + n);
                        return;
                    }
                    written += n;
                }
                framesWritten += written / 2;
                pending = count - even;
                if (pending > 0) {
                    buffer[0] = buffer[even];
                }
                // An output that takes data faster than it plays (an emulated one) is fed at
                // real-time pace, at most one buffer ahead, so isPlaying lasts as long as the sound
                long ahead = (framesWritten - bufferSize / 2) * 1000 / SpeexRecorder.SAMPLE_RATE
                        - (System.currentTimeMillis() - start);
                if (ahead > 0) {
                    Thread.sleep(ahead);
                }
            }
            // Let what is still in the track's buffer play out, at most the buffer's length
            long deadline = System.currentTimeMillis() + bufferSize / 2 * 1000L / SpeexRecorder.SAMPLE_RATE + 100;
            while (playing && track.getPlaybackHeadPosition() < framesWritten
                    && System.currentTimeMillis() < deadline) {
                Thread.sleep(20);
            }
        } catch (InterruptedException e) {
            Log.w(TAG, "playing interrupted");
        } catch (IOException e) {
            Log.e(TAG, "cannot read " + fileName, e);
        } catch (RuntimeException e) {
            Log.e(TAG, "playing failed", e);
        } finally {
            if (track != null) {
                if (track.getPlayState() != AudioTrack.PLAYSTATE_STOPPED) {
                    if (!playing) {
                        // stopped by startPlay(null): drop what is not played yet
                        track.pause();
                        track.flush();
                    }
                    track.stop();
                }
                track.release();
            }
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    Log.e(TAG, "cannot close " + fileName, e);
                }
            }
            playing = false;
        }
    }
}
