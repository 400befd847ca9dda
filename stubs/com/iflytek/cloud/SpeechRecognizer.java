// Stand-in for the iFlytek speech recognizer: records or takes PCM audio and saves it as WAV; it recognises no words (a cloud service).
package com.iflytek.cloud;

import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.HashMap;
import java.util.Map;

public class SpeechRecognizer {
	private final Handler main = new Handler(Looper.getMainLooper());
	private final Map<String, String> params = new HashMap<String, String>();
	private ByteArrayOutputStream pcm;
	private RecognizerListener listener;
	private volatile boolean listening;
	private Thread recorder;
	private int rate;

	/** Reports onInit(0) on the main looper once created. */
	public static SpeechRecognizer createRecognizer(Context context, final InitListener l) {
		SpeechRecognizer r = new SpeechRecognizer();
		r.main.post(new Runnable() {
			@Override
			public void run() {
				l.onInit(0);
			}
		});
		return r;
	}

	/** "params" with a null value clears all parameters. */
	public void setParameter(String key, String value) {
		if ("params".equals(key) && value == null) {
			params.clear();
		} else {
			params.put(key, value);
		}
	}

	/** Returns 0, or nonzero when already listening or the microphone cannot be opened. */
	public synchronized int startListening(RecognizerListener l) {
		if (listening) {
			return 1;
		}
		pcm = new ByteArrayOutputStream();
		listener = l;
		rate = "8000".equals(params.get("sample_rate")) ? 8000 : 16000;
		listening = true;
		if (!"-1".equals(params.get("audio_source")) && !record()) {
			listening = false;
			return 2;
		}
		l.onBeginOfSpeech();
		return 0;
	}

	/** Records from the microphone on a background thread until the session ends or "speech_timeout" passes. */
	private boolean record() {
		final AudioRecord rec;
		final long max;
		try {
			String t = params.get("speech_timeout");
			max = rate * 2L * (t == null ? 60000 : Long.parseLong(t)) / 1000;
			int mono = AudioFormat.CHANNEL_IN_MONO, pcm16 = AudioFormat.ENCODING_PCM_16BIT;
			rec = new AudioRecord(MediaRecorder.AudioSource.MIC, rate, mono, pcm16,
					Math.max(4096, AudioRecord.getMinBufferSize(rate, mono, pcm16)));
			if (rec.getState() != AudioRecord.STATE_INITIALIZED) {
				rec.release();
				return false;
			}
			rec.startRecording();
		} catch (Exception e) {
			System.err.println("recorder: " + e);
			return false;
		}
		final ByteArrayOutputStream out = pcm;
		recorder = new Thread(new Runnable() {
			@Override
			public void run() {
				byte[] buf = new byte[2048];
				long t0 = SystemClock.elapsedRealtime();
				try {
					// read() blocks on a device; where it returns at once, keep to the device's clock
					while (listening && out.size() < max) {
						if (out.size() * 1000L / (rate * 2) > SystemClock.elapsedRealtime() - t0) {
							Thread.sleep(10);
							continue;
						}
						int n = rec.read(buf, 0, buf.length);
						if (n > 0) {
							out.write(buf, 0, n);
						} else {
							Thread.sleep(20);
						}
					}
					rec.stop();
				} catch (Exception e) {
					System.err.println("recorder: " + e);
				}
				rec.release();
			}
		});
		recorder.start();
		return true;
	}

	/** Takes audio while listening with "audio_source" -1. */
	public void writeAudio(byte[] data, int off, int len) {
		if (listening) {
			pcm.write(data, off, len);
		}
	}

	/** Ends the session: saves the audio to "asr_audio_path" and reports the (wordless) last result on the UI thread. */
	public synchronized void stopListening() {
		if (!end()) {
			return;
		}
		final RecognizerListener l = listener;
		String path = params.get("asr_audio_path");
		if (path != null) {
			try {
				FileOutputStream f = new FileOutputStream(path);
				try {
					f.write(wavHeader(rate, pcm.size()));
					pcm.writeTo(f);
				} finally {
					f.close();
				}
			} catch (IOException e) {
				final SpeechError err = new SpeechError(20010, "audio not saved: " + e.getMessage());
				main.post(new Runnable() {
					@Override
					public void run() {
						l.onError(err);
					}
				});
				return;
			}
		}
		l.onEndOfSpeech();
		main.post(new Runnable() {
			@Override
			public void run() {
				l.onResult(new RecognizerResult("{\"sn\":1,\"ls\":true,\"ws\":[]}"), true);
			}
		});
	}

	/** Ends the session without a result. */
	public synchronized void cancel() {
		end();
	}

	private boolean end() {
		boolean was = listening;
		listening = false;
		if (recorder != null) {
			try {
				recorder.join();
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
			recorder = null;
		}
		return was;
	}

	/** The 44-byte RIFF header of mono 16-bit PCM; the codec stand-in uses it too. */
	public static byte[] wavHeader(int rate, int len) {
		ByteBuffer b = ByteBuffer.allocate(44).order(ByteOrder.LITTLE_ENDIAN);
		b.put("RIFF".getBytes()).putInt(36 + len).put("WAVEfmt ".getBytes()).putInt(16).putShort((short) 1)
				.putShort((short) 1).putInt(rate).putInt(rate * 2).putShort((short) 2).putShort((short) 16)
				.put("data".getBytes()).putInt(len);
		return b.array();
	}
}
