/*
 * Wraps a cloud speech recognizer and a MediaPlayer in one lazily created singleton that the Unity
 * game calls to record speech, turn a saved AMR clip into text, and play or measure clips.
 * Recording and transcription both go through the shared recognizer and a single
 * AudioRecognizerListener, which reports back to Unity. The listener's translation flag is set
 * before each startListening call and decides which reply it sends. The recognizer starts up
 * asynchronously, so requests made before it is ready are parked in recognizerStatus (and
 * mTempTranslationFile) and replayed from the init callback. Recording and transcription share one
 * working WAV path under the app's external files folder.
 */
package com.meldelia.seabattle.lib.audio;

import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Environment;

import com.meldelia.seabattle.lib.utils.GameLog;
import com.meldelia.seabattle.lib.utils.GameTips;
import com.meldelia.seabattle.lib.utils.GameUtil;
import com.iflytek.cloud.InitListener;
import com.iflytek.cloud.SpeechRecognizer;
import com.iflytek.cloud.SpeechUtility;
import com.unity3d.player.UnityPlayer;

import java.io.File;
import java.io.IOException;

/**
 * 音频管理，包括音频的录制，转换，翻译和播放
 *
 */
public class AudioManager {
    /**
     * Seconds; setSpeechRecognizerParameter multiplies it by 1000, so speech_timeout becomes 20000
     * ms.
     */
    private static final int MAX_AUDIO_LENGTH = 20;
    private static final String AUDIO_WAV_FILENAME = "oltempaudio.wav";
    private static final String AUDIO_AMR_FILENAME = "oltempaudio.amr";
    private static AudioManager mInstance;
    /**
     * Synchronized so that concurrent first calls create only one instance; that first call builds
     * the recognizer from whatever UnityPlayer.currentActivity holds at that moment.
     */
    public static synchronized AudioManager getInstance() {
        if (mInstance == null) {
            mInstance = new AudioManager();
        }
        return mInstance;
    }

    /**
     * 语音识别状态
     */
    private enum RecognizerStatusEnum { NULL_INIT, NO_INIT_AT_RECORD, NO_INIT_AT_TRANSLATION, HAS_INIT }
    /**
     * Only one pending request is remembered: a record request followed by a translate request
     * before init leaves only the translate request to be replayed. NULL_INIT means nothing is
     * pending.
     */
    private RecognizerStatusEnum recognizerStatus;

    private SpeechRecognizer mSpeechRecognizer;
    private MediaPlayer mMediaPlayer;
    private AudioRecognizerListener mRecognizerListener;
    private String mAudioSavePath;
    /**
     * Holds the path of a transcription requested before init; the init callback passes it back
     * into translateAudio.
     */
    private String mTempTranslationFile;

    private AudioManager() {
        SpeechUtility.createUtility(UnityPlayer.currentActivity, "appid= YOUR_IFLYTEK_APPID");
        mAudioSavePath = getAudioSavePath();
        recognizerStatus = RecognizerStatusEnum.NULL_INIT;

        // The save path and listener are built before createRecognizer, so they exist by the time
        // its init callback can replay a request that uses them.
        mRecognizerListener = new AudioRecognizerListener(mAudioSavePath + AUDIO_WAV_FILENAME, mAudioSavePath + AUDIO_AMR_FILENAME);
        mSpeechRecognizer = SpeechRecognizer.createRecognizer(UnityPlayer.currentActivity, new InitListener() {
            // 识别器初始化完成后，继续执行初始化前被挂起的录音或翻译请求
            @Override
            public void onInit(int code) {
                // A nonzero code is a failure: status is left as it was, so a parked request is
                // not replayed here, and later calls keep parking instead of running.
                if (code != 0) {
                    GameLog.logError("SpeechRecognizer对象初始化失败，错误码：" + code);
                } else {
                    switch (recognizerStatus) {
                        case NO_INIT_AT_RECORD:
                            // Status must be HAS_INIT before the replay, or startRecordAudio would
                            // just park the request again.
                            recognizerStatus = RecognizerStatusEnum.HAS_INIT;
                            startRecordAudio();
                            break;
                        case NO_INIT_AT_TRANSLATION:
                            recognizerStatus = RecognizerStatusEnum.HAS_INIT;
                            translateAudio(mTempTranslationFile);
                            break;
                        default:
                            recognizerStatus = RecognizerStatusEnum.HAS_INIT;
                            break;
                    }
                }
            }
        });
    }

    /**
     * 开始录制语音，录音结束后转换为amr文件
     */
    public void startRecordAudio() {
        // Before init, this only records the wish and shows no tip; the init callback calls this
        // method again once ready.
        if (recognizerStatus != RecognizerStatusEnum.HAS_INIT) {
            recognizerStatus = RecognizerStatusEnum.NO_INIT_AT_RECORD;
        } else {
            setSpeechRecognizerParameter();
            // False makes the listener, on the final result, convert the saved WAV to AMR and send
            // its path to Unity as HandlePickAudio instead of text.
            mRecognizerListener.setTranslation(false);
            int ret = mSpeechRecognizer.startListening(mRecognizerListener);
            if (ret != 0) {
                GameTips.show(GameUtil.getText("ol_speech_begin_error"));
            } else {
                GameTips.show(GameUtil.getText("ol_speech_begin"));
            }
        }
    }

    /**
     * 停止录音
     */
    public void stopRecordAudio() {
        mSpeechRecognizer.stopListening();
    }

    /**
     * 音频翻译成文字
     *
     * @param audioPath 需要翻译的文件
     */
    public void translateAudio(String audioPath) {
        // A null path does nothing and a missing file only logs a warning; neither case sends
        // HandleTranslateAudio to Unity.
        if (audioPath != null) {
            File mFile = new File(audioPath);
            if (!mFile.exists()) {
                GameLog.logWarning("[翻译音频]文件不存在: " + audioPath);
            } else {
                if (recognizerStatus != RecognizerStatusEnum.HAS_INIT) {
                    mTempTranslationFile = audioPath;
                    recognizerStatus = RecognizerStatusEnum.NO_INIT_AT_TRANSLATION;
                } else {
                    String outFileName = mAudioSavePath + AUDIO_WAV_FILENAME;
                    // The AMR clip is decoded into the same WAV path that recording writes to. A
                    // nonzero return from amr2wav is taken as success here.
                    if (AudioJniHelper.amr2wav(audioPath, outFileName) != 0) {
                        GameLog.logInfo("amr转wav成功");
                        setSpeechRecognizerParameter();

                        // 设置音频来源为外部文件
                        mSpeechRecognizer.setParameter("sample_rate", "8000");
                        // These must come after setSpeechRecognizerParameter, which clears all
                        // earlier parameters.
                        mSpeechRecognizer.setParameter("audio_source", "-1");

                        // True makes the listener collect the text pieces and send them joined as
                        // HandleTranslateAudio.
                        mRecognizerListener.setTranslation(true);
                        int ret = mSpeechRecognizer.startListening(mRecognizerListener);
                        if (ret != 0) {
                            GameTips.show(GameUtil.getText("ol_translate_error"));
                        } else {
                            // Reads back the converted WAV; a null result is taken as a read
                            // failure, so the session is cancelled instead of ended.
                            byte[] audioData = GameUtil.getBytesFromFile(outFileName);
                            if (audioData != null) {
                                // 一次写入全部音频文件数据
                                mSpeechRecognizer.writeAudio(audioData, 0, audioData.length);
                                // 写入音频结束，等待识别完成
                                mSpeechRecognizer.stopListening();
                            } else {
                                mSpeechRecognizer.cancel();
                                GameLog.logError("读取音频流失败");
                            }
                        }
                    } else {
                        GameLog.logError("amr转wav出现错误，翻译失败");
                        // Sends empty content so that Unity still gets a HandleTranslateAudio
                        // reply when conversion fails.
                        Bundle b = new Bundle();
                        b.putString("content", "");
                        GameUtil.sendMessageToUnity3D("HandleTranslateAudio", b);
                    }
                }
            }
        }
    }

    /**
     * 播放录制的音频
     *
     * @param audioPath 要播放的音频地址
     */
    public void playAudio(String audioPath) {
        if (audioPath != null) {
            File mFile = new File(audioPath);
            if (!mFile.exists()) {
                GameLog.logWarning("[播放音频]文件不存在: " + audioPath);
            } else {
                // Any clip still playing is stopped and released first, so at most one player is
                // held in the field.
                stopPlayAudio();
                try {
                    mMediaPlayer = new MediaPlayer();
                    mMediaPlayer.setDataSource("file://" + audioPath);
                    mMediaPlayer.prepare();
                    mMediaPlayer.start();
                    // When playback finishes, stopPlayAudio releases the player and clears the
                    // field, so a later play or stop starts fresh.
                    mMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                        @Override
                        public void onCompletion(MediaPlayer mp) {
                            stopPlayAudio();
                        }
                    });
                } catch (IllegalArgumentException e) {
                    e.printStackTrace();
                    // Each catch releases and drops the half-set-up player, so a later
                    // stopPlayAudio finds null and does nothing.
                    mMediaPlayer.release();
                    mMediaPlayer = null;
                } catch (IllegalStateException e) {
                    e.printStackTrace();
                    mMediaPlayer.release();
                    mMediaPlayer = null;
                } catch (IOException e) {
                    e.printStackTrace();
                    mMediaPlayer.release();
                    mMediaPlayer = null;
                }
            }
        }
    }

    /**
     * 停止播放音频
     */
    public void stopPlayAudio() {
        // The null check makes repeat calls harmless after the player has been released.
        if (mMediaPlayer != null) {
            mMediaPlayer.stop();
            mMediaPlayer.release();
            mMediaPlayer = null;
        }
    }

    /**
     * 获取播放音频的时长
     *
     * @param audioPath 音频的地址
     * @return int 音频时长（秒）
     */
    public int getAudioDuration(String audioPath) {
        int duration = 0;
        if (audioPath != null) {
            File mFile = new File(audioPath);
            if (!mFile.exists()) {
                GameLog.logWarning("[获取音频时长]文件不存在： " + audioPath);
            } else {
                // A local player, separate from the playback field, so measuring does not touch a
                // clip that is playing.
                MediaPlayer mMediaPlayer = new MediaPlayer();
                try {
                    mMediaPlayer.setDataSource(audioPath);
                    mMediaPlayer.prepare();
                    // getDuration is in milliseconds and the division is integer: 2500 ms gives 2,
                    // and anything under 1000 ms gives 0.
                    duration = mMediaPlayer.getDuration() / 1000;
                } catch (IllegalArgumentException e) {
                    e.printStackTrace();
                } catch (SecurityException e) {
                    e.printStackTrace();
                } catch (IllegalStateException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                // Released whether or not prepare succeeded.
                mMediaPlayer.release();
            }
        }
        // Returns 0 for a null or missing path, or a clip that cannot be prepared.
        return duration;
    }

    /**
     * 获取音频的大小
     *
     * @param audioPath 要获取大小的音频路径
     * @return long 音频文件的大小
     */
    public long getAudioFileSize(String audioPath) {
        // -1 marks a null or missing path, kept distinct from a real empty file of 0 bytes.
        long fileSize = -1;
        if (audioPath != null) {
            File mFile = new File(audioPath);
            if (!mFile.exists()) {
                GameLog.logWarning("[获取音频大小]文件不存在： " + audioPath);
            } else {
                fileSize = mFile.length();
            }
        }
        return fileSize;
    }

    /**
     * 设置语音识别参数
     */
    private void setSpeechRecognizerParameter() {
        // 清空参数
        mSpeechRecognizer.setParameter("params", null);
        // 设置识别引擎
        mSpeechRecognizer.setParameter("engine_type", "cloud");
        // 设置返回结果格式
        mSpeechRecognizer.setParameter("result_type", "json");
        // These settings apply to both recording and file transcription; asr_audio_path below
        // makes the recognizer save captured audio as the WAV that the listener converts after a
        // recording.
        mSpeechRecognizer.setParameter("language", "zh_cn");
        // 设置语言区域
        mSpeechRecognizer.setParameter("accent", "mandarin");
        // 设置语音前端点:静音超时时间
        mSpeechRecognizer.setParameter("vad_bos", "3000");
        // 设置语音后端点:后端点静音检测时间
        mSpeechRecognizer.setParameter("vad_eos", "2000");
        // 设置听写结果是否带有标点符号
        mSpeechRecognizer.setParameter("asr_ptt", "1");
        // 默认最大的录制时间
        mSpeechRecognizer.setParameter("speech_timeout", String.valueOf(MAX_AUDIO_LENGTH * 1000));
        // 原始音频保存格式
        mSpeechRecognizer.setParameter("audio_format", "wav");
        // 原始音频保存路径
        mSpeechRecognizer.setParameter("asr_audio_path", mAudioSavePath + AUDIO_WAV_FILENAME);
    }

    /**
     * Builds <external storage>/Android/data/<package>/files/audios, creating the folder if
     * absent, and returns it with a trailing slash so callers can append a bare file name.
     */
    public String getAudioSavePath() {
        StringBuffer sbPath = new StringBuffer();
        sbPath.append(Environment.getExternalStorageDirectory().getAbsolutePath());
        sbPath.append("/Android/data/");
        sbPath.append(UnityPlayer.currentActivity.getPackageName());
        sbPath.append("/files/audios");
        File destDir = new File(sbPath.toString());
        if (!destDir.exists()) {
            destDir.mkdirs();
        }
        sbPath.append("/");
        return sbPath.toString();
    }

}
