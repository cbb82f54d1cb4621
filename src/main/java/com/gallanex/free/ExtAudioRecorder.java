/*
 * The calls must come in this order: getInstance, setOutputFile, prepare, start, stop, release.
 * prepare opens the AudioRecord and truncates the file under a 44-byte header with zero sizes.
 * start launches a thread that reads sample buffers and appends them as little-endian bytes. stop
 * clears the flag, joins that thread, then rewrites the header with the byte count the thread
 * summed. The volatile recording flag is the only signal between the two threads; payloadSize is
 * written only by the reader thread and is read only after the join.
 */
package com.gallanex.free;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.util.Log;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * Records the microphone into an uncompressed WAV file: PCM 16-bit mono at 44100 Hz. A reader
 * thread copies the samples to the file while recording; stop writes the sizes into the header.
 */
public class ExtAudioRecorder {
	private static final int SAMPLE_RATE = 44100;
	private static final int BITS_PER_SAMPLE = 16;
	private static final int HEADER_SIZE = 44;

	private String filePath;
	private AudioRecord audioRecord;
	private RandomAccessFile randomAccessWriter;
	private short[] buffer;
	private Thread readerThread;
	private volatile boolean recording;
	private int payloadSize;

	/**
	 * Only uncompressed recording is made here; every caller asks for it.
	 */
	public static ExtAudioRecorder getInstance(boolean recordingCompressed) {
		return new ExtAudioRecorder();
	}

	public void setOutputFile(String path) {
		filePath = path;
	}

	public void prepare() {
		// The buffer is at least 4096 bytes, which is 2048 samples; the reported minimum may be
		// smaller, or a negative error code.
		int bufferSize = Math.max(4096, AudioRecord.getMinBufferSize(SAMPLE_RATE,
				AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT));
		audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, SAMPLE_RATE,
				AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, bufferSize);
		// bufferSize counts bytes and each sample takes two, so 4096 bytes give 2048 shorts.
		buffer = new short[bufferSize / 2];
		payloadSize = 0;
		try {
			randomAccessWriter = new RandomAccessFile(filePath, "rw");
			// Truncating drops any earlier recording at the same path, so the sample data always
			// starts at byte 44.
			randomAccessWriter.setLength(0);
			randomAccessWriter.write(header(0));
		} catch (IOException e) {
			Log.e("ExtAudioRecorder", "Cannot open " + filePath, e);
		}
	}

	public void start() {
		audioRecord.startRecording();
		recording = true;
		readerThread = new Thread(new Runnable() {
			public void run() {
				ByteBuffer bytes = ByteBuffer.allocate(buffer.length * 2).order(ByteOrder.LITTLE_ENDIAN);
				while (recording) {
					int read = audioRecord.read(buffer, 0, buffer.length);
					if (read > 0) {
						bytes.clear();
						bytes.asShortBuffer().put(buffer, 0, read);
						try {
							// Only the samples actually read are written: 1000 samples write 2000
							// bytes, even if the buffer is larger.
							randomAccessWriter.write(bytes.array(), 0, read * 2);
							payloadSize += read * 2;
						} catch (IOException e) {
							Log.e("ExtAudioRecorder", "Cannot write " + filePath, e);
							// A write error ends the loop; stop still writes a header sized to the
							// bytes that did get written.
							recording = false;
						}
					}
				}
			}
		});
		readerThread.start();
	}

	public void stop() {
		recording = false;
		try {
			// Joining first ensures no sample write comes after the seek and that the final
			// payloadSize is visible here.
			readerThread.join();
			audioRecord.stop();
			randomAccessWriter.seek(0);
			randomAccessWriter.write(header(payloadSize));
			randomAccessWriter.close();
		} catch (Exception e) {
			Log.e("ExtAudioRecorder", "Cannot finish " + filePath, e);
		}
	}

	public void release() {
		audioRecord.release();
	}

	private static byte[] header(int dataSize) {
		int blockAlign = BITS_PER_SAMPLE / 8;
		ByteBuffer b = ByteBuffer.allocate(HEADER_SIZE).order(ByteOrder.LITTLE_ENDIAN);
		// The RIFF size counts everything after its own 8 bytes, which is 36 header bytes plus the
		// data; 88200 data bytes give 88236.
		b.put("RIFF".getBytes()).putInt(36 + dataSize).put("WAVE".getBytes());
		// 16 is the length of the fmt chunk, followed by format 1 (PCM) and 1 channel.
		b.put("fmt ".getBytes()).putInt(16).putShort((short) 1).putShort((short) 1);
		// For mono 16-bit audio the byte rate is 44100 * 2 = 88200 and the block align is 2.
		b.putInt(SAMPLE_RATE).putInt(SAMPLE_RATE * blockAlign).putShort((short) blockAlign)
				.putShort((short) BITS_PER_SAMPLE);
		b.put("data".getBytes()).putInt(dataSize);
		return b.array();
	}
}
