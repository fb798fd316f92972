/*
 * Records microphone audio as AMR narrowband into one temporary file made in the constructor.
 * startRecord and stopRecord can be repeated, each new recording overwriting that same file, and
 * release deletes it.
 */
package com.lorvario.first.Utils;

import android.media.MediaRecorder;
import android.util.Log;

import java.io.File;

public class AudioRecorderUtil {

    private static final String TAG = "AudioRecorderUtil";

    private MediaRecorder _recorder = null;
    private File _tmpFile = null;

    public AudioRecorderUtil() {
        _recorder = null;
        try {
            // createTempFile puts the file in the default temporary directory. If it fails,
            // _tmpFile stays null and startRecord returns false.
            _tmpFile = File.createTempFile("tmprec", ".amr");
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public boolean startRecord() {
        try {
            // MediaRecorder needs source, format, encoder and output file set in this order before
            // prepare and start. A failure at any step releases the recorder.
            _recorder = new MediaRecorder();
            _recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            _recorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
            _recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
            _recorder.setOutputFile(_tmpFile.getAbsolutePath());

            _recorder.prepare();
            _recorder.start();
            Log.d(TAG, "started Recording.");
            return true;
        } catch (Exception ex) {
            Log.e(TAG, "failed to start recording", ex);
            if (_recorder != null) {
                _recorder.release();
                _recorder = null;
            }
            return false;
        }
    }

    public void stopRecord() {
        if (_recorder != null) {
            try {
                _recorder.stop();
            } catch (RuntimeException ex) {
                // stop throws when no audio was captured yet
                Log.e(TAG, "stopped before any audio", ex);
            }
            _recorder.release();
            _recorder = null;
            Log.d(TAG, "stoped Recording.");
        }
    }

    public File getRecordFile() {
        return _tmpFile;
    }

    /**
     * Only deletes the file; getRecordFile still returns the File object afterwards.
     */
    public void release() {
        if(_tmpFile != null){
            _tmpFile.delete();
        }
    }

}
