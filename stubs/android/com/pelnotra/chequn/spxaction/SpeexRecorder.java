/*
 * Stand-in for the Speex voice recorder library (com.pelnotra.chequn.spxaction), which no registry
 * serves, nor any Speex codec. It records the microphone through android.media.AudioRecord (8 kHz,
 * mono, 16-bit) and writes the raw PCM samples, little-endian, into the file, in the thread that
 * runs it, from setRecording(true) until setRecording(false).
 */
package com.pelnotra.chequn.spxaction;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.util.Log;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * 录音：在自己的线程中录到文件
 */
public class SpeexRecorder implements Runnable {

    private static final String TAG = "SpeexRecorder";
    static final int SAMPLE_RATE = 8000;
    /** 16 位单声道 */
    static final int BYTES_PER_SECOND = SAMPLE_RATE * 2;

    private final Object lock = new Object();
    private final File file;
    private volatile boolean recording = false;
    /** setRecording 是否已被调用过 */
    private boolean switched = false;

    /**
     * @param fileName 录音文件路径（已有的会被覆盖）
     */
    public SpeexRecorder(String fileName) {
        if (fileName == null) {
            throw new IllegalArgumentException("no file name");
        }
        file = new File(fileName);
    }

    /** 开始（true）或结束（false）录音 */
    public void setRecording(boolean recording) {
        synchronized (lock) {
            this.recording = recording;
            switched = true;
            lock.notifyAll();
        }
    }

    public boolean isRecording() {
        return recording;
    }

    /** 等到 setRecording(true) 后开始录音，直到 setRecording(false) */
    @Override
    public void run() {
        synchronized (lock) {
            while (!switched) {
                try {
                    lock.wait();
                } catch (InterruptedException e) {
                    return;
                }
            }
        }
        if (!recording) {
            return;
        }
        int minBuffer = AudioRecord.getMinBufferSize(SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO,
                AudioFormat.ENCODING_PCM_16BIT);
        int bufferSize = Math.max(minBuffer, SAMPLE_RATE / 5 * 2);
        AudioRecord audioRecord = null;
        OutputStream out = null;
        try {
            audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, SAMPLE_RATE,
                    AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, bufferSize);
            if (audioRecord.getState() != AudioRecord.STATE_INITIALIZED) {
                Log.e(TAG, "microphone not available");
                recording = false;
                return;
            }
            out = new BufferedOutputStream(new FileOutputStream(file));
            byte[] buffer = new byte[bufferSize];
            audioRecord.startRecording();
            long start = System.currentTimeMillis();
            long total = 0;
            while (recording) {
                int read = audioRecord.read(buffer, 0, buffer.length);
                if (read > 0) {
                    out.write(buffer, 0, read);
                    total += read;
                    // A microphone that answers faster than real time (an emulated one) is read
                    // at real-time pace, so the file holds as much sound as time went by
                    long ahead = total * 1000 / BYTES_PER_SECOND - (System.currentTimeMillis() - start);
                    if (ahead > 0) {
                        Thread.sleep(ahead);
                    }
                } else if (read < 0) {
                    Log.e(TAG, "read error " + read);
                    break;
                } else {
                    Thread.sleep(10);
                }
            }
        } catch (IOException e) {
            Log.e(TAG, "cannot write " + file, e);
        } catch (InterruptedException e) {
            Log.w(TAG, "recording interrupted");
        } catch (RuntimeException e) {
            Log.e(TAG, "recording failed", e);
        } finally {
            recording = false;
            if (audioRecord != null) {
                if (audioRecord.getRecordingState() == AudioRecord.RECORDSTATE_RECORDING) {
                    audioRecord.stop();
                }
                audioRecord.release();
            }
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    Log.e(TAG, "cannot close " + file, e);
                }
            }
        }
    }
}
