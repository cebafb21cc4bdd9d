/*
 * The start method opens the mic and a file with a blank header, and a writer thread copies PCM
 * chunks into the file while the recording flag is set. The stop method clears the flag, waits for
 * that thread to write the WAV header, then releases the mic. The shared instance's synchronized
 * start and stop allow only one recording at a time.
 */
package com.rentedex.cmp.m3_base.utils;

import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/** Records the microphone into a WAV file (16 kHz, mono, 16 bit), one recording at a time. */
public class AudioRecorder {
    private static final int RATE = 16000;
    private static final AudioRecorder instance = new AudioRecorder();
    private AudioRecord record;
    private Thread writer;
    private File file;
    private volatile boolean recording;

    public interface CallBack {
        void onSuccess(String filepath);

        void onError(String tips);
    }

    public static AudioRecorder getInstance() {
        return instance;
    }

    /** Starts a recording in the folder; "recording" when one runs already. */
    public synchronized void startRecordAndFile(Context context, String saveDir, CallBack callBack) {
        if (recording) {
            callBack.onError("recording");
            return;
        }
        try {
            // Uses the platform minimum but at least 3200 bytes, which is 100 ms at 16000 samples
            // × 2 bytes; a negative error result from getMinBufferSize is also replaced by 3200.
            int size = Math.max(AudioRecord.getMinBufferSize(RATE, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT), 3200);
            record = new AudioRecord(MediaRecorder.AudioSource.MIC, RATE, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, size);
            // The result of mkdirs is ignored; if the folder cannot be made, opening the
            // RandomAccessFile throws and the catch reports it.
            new File(saveDir).mkdirs();
            file = new File(saveDir, "voice_" + System.currentTimeMillis() + ".wav");
            RandomAccessFile out = new RandomAccessFile(file, "rw");
            // Reserves the 44 header bytes so the audio starts at offset 44; the writer overwrites
            // them when the recording ends.
            out.write(new byte[44]);
            record.startRecording();
            // Set before the thread starts so its loop does not exit at once.
            recording = true;
            writer = new Thread(() -> write(out, size));
            writer.start();
            callBack.onSuccess(file.getAbsolutePath());
        } catch (Exception e) {
            // Releases the mic on failure; the recording flag is still false here, so a new start
            // can be tried.
            if (record != null) record.release();
            callBack.onError(String.valueOf(e.getMessage()));
        }
    }

    private void write(RandomAccessFile out, int size) {
        byte[] buffer = new byte[size];
        try {
            while (recording) {
                // A zero or negative read result sleeps 10 ms and retries for as long as the flag
                // holds.
                int n = record.read(buffer, 0, buffer.length);
                if (n > 0) out.write(buffer, 0, n);
                else Thread.sleep(10);
            }
            // The audio byte count: 3 s gives 3 × 16000 × 2 = 96000, so the RIFF size written next
            // is 96036.
            int data = (int) out.length() - 44;
            ByteBuffer header = ByteBuffer.allocate(44).order(ByteOrder.LITTLE_ENDIAN);
            // PCM WAV header: fmt chunk size 16, format 1, 1 channel, 16000 Hz, byte rate 32000,
            // block align 2, 16 bits, then the data size.
            header.put("RIFF".getBytes()).putInt(36 + data).put("WAVEfmt ".getBytes()).putInt(16).putShort((short) 1).putShort((short) 1)
                    .putInt(RATE).putInt(RATE * 2).putShort((short) 2).putShort((short) 16).put("data".getBytes()).putInt(data);
            out.seek(0);
            out.write(header.array());
            out.close();
        } catch (IOException | InterruptedException e) {
            // A failed write leaves no file, which stopRecordAndFile then reports as an error.
            file.delete();
        }
    }

    /** Ends the recording; its file, or the error when none runs or it could not be written. */
    public synchronized void stopRecordAndFile(CallBack callBack) {
        if (!recording) {
            callBack.onError("not recording");
            return;
        }
        // Clearing the flag ends the writer loop, and join waits for the header so the file is
        // complete before the callback gets its path.
        recording = false;
        try {
            writer.join();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        // The mic is stopped only after the writer has finished reading from it.
        record.stop();
        record.release();
        if (file.isFile()) callBack.onSuccess(file.getAbsolutePath());
        else callBack.onError("the recording could not be written");
    }
}
