/*
 * Receives the recognizer's callbacks for both uses and turns them into messages for Unity. In
 * recording mode it waits for the final result, converts the saved WAV to AMR, and sends the AMR
 * path, or "error", as HandlePickAudio. In transcription mode it gathers text pieces keyed by sn
 * and sends them joined as HandleTranslateAudio on the last result. setTranslation picks the mode
 * and clears earlier pieces, so it is called before each session.
 */
package com.meldelia.seabattle.lib.audio;

import android.os.Bundle;

import com.meldelia.seabattle.lib.utils.GameLog;
import com.meldelia.seabattle.lib.utils.GameUtil;
import com.iflytek.cloud.RecognizerListener;
import com.iflytek.cloud.RecognizerResult;
import com.iflytek.cloud.SpeechError;

import java.io.File;
import java.util.HashMap;
import java.util.LinkedHashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 录音中使用的相关事件监听器
 *
 */
public class AudioRecognizerListener implements RecognizerListener {
    /**
     * LinkedHashMap keeps insertion order, so joining over keySet yields pieces in arrival order.
     * A repeated sn replaces the earlier text but keeps its first position.
     */
    private HashMap<String, String> mIatResults = new LinkedHashMap<String, String>();
    private boolean mIsTranslation;
    private String mWavFile;
    private String mAmrFile;
    public AudioRecognizerListener(String wavFile, String amrFile) {
        mWavFile = wavFile;
        mAmrFile = amrFile;
    }

    public void setTranslation(boolean isTranslation) {
        mIatResults.clear();
        mIsTranslation = isTranslation;
    }

    @Override
    public void onBeginOfSpeech() {
        GameLog.logInfo("开始说话");
    }

    @Override
    public void onEndOfSpeech() {
        GameLog.logInfo("结束说话");
    }

    /**
     * Sent as HandlePickAudio even during a transcription, so a failed transcription produces no
     * HandleTranslateAudio message.
     */
    @Override
    public void onError(SpeechError error) {
        GameLog.logError("onError = " + error.getPlainDescription(true));
        Bundle b = new Bundle();
        b.putString("audioPath", "error");
        GameUtil.sendMessageToUnity3D("HandlePickAudio", b);
    }

    @Override
    public void onEvent(int eventType, int arg1, int arg2, Bundle obj) {
    }

    @Override
    public void onResult(RecognizerResult results, boolean isLast) {
        GameLog.logError("识别 onResult mIsTranslation =  " +  mIsTranslation);
        String text = JsonParser.parseIatResult(results.getResultString());
        GameLog.logError("onResult： " + text + "; isLast = " + isLast);

        // In recording mode, non-final results are ignored; only the last one triggers conversion.
        if (mIsTranslation) {
            getRecognizerResult(results, isLast);
        } else if (isLast){
            String returnString = "error";
            File wavFile = new File(mWavFile);
            if (wavFile.exists()) {
                // A nonzero return is taken as success; only then is the WAV deleted and the AMR
                // path sent, otherwise "error" is sent.
                if (AudioJniHelper.wav2amr(mWavFile, mAmrFile, 2, 16) != 0) {
                    wavFile.delete();
                    returnString = mAmrFile;
                } else {
                    GameLog.logError("录音完成格式转换出现错误");
                }
            } else {
                GameLog.logError("录音完成找不到音频文件：" + mWavFile);
            }

            Bundle b = new Bundle();
            b.putString("audioPath", returnString);
            GameUtil.sendMessageToUnity3D("HandlePickAudio", b);
        }
    }

    @Override
    public void onVolumeChanged(int volume, byte[] data) {

    }

    private void getRecognizerResult(RecognizerResult results, boolean isLast) {
        String text = JsonParser.parseIatResult(results.getResultString());
        GameLog.logWarning("识别结果： " + text + "; isLast = " + isLast);

        // If the JSON does not parse, sn stays null, and HashMap accepts a null key, so every such
        // piece shares one entry and the later one replaces the earlier.
        String sn = null;
        // 读取json结果中的sn字段
        try {
            JSONObject resultJson = new JSONObject(results.getResultString());
            sn = resultJson.optString("sn");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        mIatResults.put(sn, text);
        // Until the last result, pieces are only stored. On the last one they are concatenated
        // with no separator, e.g. pieces "你好" and "。" give "你好。".
        if (isLast) {
            StringBuffer resultBuffer = new StringBuffer();
            for (String key : mIatResults.keySet()) {
                resultBuffer.append(mIatResults.get(key));
            }

            Bundle b = new Bundle();
            b.putString("content", resultBuffer.toString());
            GameLog.logInfo("语音识别结果 = " + resultBuffer.toString());
            GameUtil.sendMessageToUnity3D("HandleTranslateAudio", b);
        }
    }
}
