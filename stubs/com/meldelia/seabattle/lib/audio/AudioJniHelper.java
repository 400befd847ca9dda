// Stand-in for the game's native AMR codec: moves the PCM payload between a WAV and an "#!AMR" file at AMR's 8000 Hz (no real AMR coding).
package com.meldelia.seabattle.lib.audio;

import com.iflytek.cloud.SpeechRecognizer;
import com.meldelia.seabattle.lib.utils.GameUtil;

import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Arrays;

public class AudioJniHelper {
    private static final byte[] AMR = "#!AMR\n".getBytes();

    /** Returns 1 once amrPath is written (the samples taken down to 8000 Hz), 0 when wavPath is missing or not a RIFF/WAVE file. */
    public static int wav2amr(String wavPath, String amrPath, int a, int b) {
        byte[] in = GameUtil.getBytesFromFile(wavPath);
        if (in == null || in.length < 44 || !new String(in, 0, 4).equals("RIFF") || !new String(in, 8, 4).equals("WAVE")) {
            return 0;
        }
        int step = Math.max(1, ByteBuffer.wrap(in, 24, 4).order(ByteOrder.LITTLE_ENDIAN).getInt() / 8000) * 2;
        ByteArrayOutputStream pcm = new ByteArrayOutputStream();
        for (int i = 44; i + 1 < in.length; i += step) {
            pcm.write(in, i, 2);
        }
        return write(amrPath, AMR, pcm.toByteArray());
    }

    /** Returns 1 once wavPath (8000 Hz mono 16-bit) is written, 0 when amrPath is missing or has no "#!AMR" header. */
    public static int amr2wav(String amrPath, String wavPath) {
        byte[] in = GameUtil.getBytesFromFile(amrPath);
        if (in == null || in.length < AMR.length || !Arrays.equals(AMR, Arrays.copyOf(in, AMR.length))) {
            return 0;
        }
        byte[] pcm = Arrays.copyOfRange(in, AMR.length, in.length);
        return write(wavPath, SpeechRecognizer.wavHeader(8000, pcm.length), pcm);
    }

    private static int write(String path, byte[] head, byte[] body) {
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(path);
            out.write(head);
            out.write(body);
            return 1;
        } catch (Exception e) {
            return 0;
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (Exception e) {
                }
            }
        }
    }
}
