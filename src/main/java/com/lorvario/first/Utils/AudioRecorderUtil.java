package com.lorvario.first.Utils;

import android.media.MediaRecorder;
import android.util.Log;

import java.io.File;
import java.io.IOException;

public class AudioRecorderUtil {

    private static final String TAG = "AudioRecorderUtil";

    private MediaRecorder _recorder = null;
    private File _tmpFile = null;

    public AudioRecorderUtil() {
        _recorder = null;
        try {
            _tmpFile = File.createTempFile("tmprec", ".amr");
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public boolean startRecord() {
        try {
            _recorder = new MediaRecorder();
            _recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            _recorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
            _recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
            _recorder.setOutputFile(_tmpFile.getAbsolutePath());

            _recorder.prepare();
            _recorder.start();
            Log.d(TAG, "started Recording.");
            return true;
        } catch (IOException ex) {
            Log.e(TAG, ex.getMessage());
            return false;
        }
    }

    public void stopRecord() {
        if (_recorder != null) {
            _recorder.stop();
            _recorder.release();
            _recorder = null;
            Log.d(TAG, "stoped Recording.");
        }
    }

    public File getRecordFile() {
        return _tmpFile;
    }

    public void release() {
        if(_tmpFile != null){
            _tmpFile.delete();
        }
    }

}
