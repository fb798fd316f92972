/*
 * Wraps one MediaPlayer for a single playback of a file. The constructor prepares it
 * synchronously, and startPlay and stopPlay drive it. Both completion and error are reported to
 * the one listener together with a tag the caller sets. Once stopPlay releases the player, the
 * object cannot play again.
 */
package com.lorvario.first.Utils;

import android.media.MediaPlayer;
import android.util.Log;

public class AudioPlayerUtil implements MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener {
    private static final String TAG = "AudioPlayerUtil";
    /**
     * False when the constructor failed. In that case _player is null, so startPlay returns false
     * by catching the resulting exception and getDuration returns 0.
     */
    private boolean _initialized;



    public interface IPlayAudioListener {
        public void onFinished(Object sender, Object tag);
    }

    public AudioPlayerUtil(String fileTmp) {
        try {
            _player = new MediaPlayer();
            _player.setOnCompletionListener(this);
            _player.setOnErrorListener(this);
            _player.setDataSource(fileTmp);

            _player.prepare();
            _initialized = true;
        } catch (Exception ex) {
            this._initialized = false;
            ex.printStackTrace();
            if (_player != null) {
                _player.release();
                _player = null;
            }
        }
    }

    public void setTag(Object tag) {
        _tag = tag;
    }

    private IPlayAudioListener _listener;
    private MediaPlayer _player;
    private Object _tag;

    public void setOnFinishListener(IPlayAudioListener listener) {
        _listener = listener;
    }

    public boolean startPlay() {
        try {
            _player.start();
            Log.d(TAG, "started play.");
            return true;
        } catch (Exception ex) {
            Log.e(TAG, "failed to start play", ex);
            return false;
        }
    }

    /**
     * Gives the duration in milliseconds from the prepared player, or 0 before a successful
     * prepare or after stopPlay.
     */
    public int getDuration() {
        int len = 0;
        if (_initialized && _player != null) {
            len = _player.getDuration();
        }
        return len;
    }

    /**
     * Stops and releases in one step; a second call does nothing because _player is already null.
     */
    public void stopPlay() {
        if (_player != null) {
            _player.stop();
            _player.release();
            _player = null;
            Log.d(TAG, "stoped play.");
        }
    }

    @Override
    public void onCompletion(MediaPlayer mediaPlayer) {
        if (_listener != null) {
            _listener.onFinished(this, _tag);
        }
    }

    @Override
    public boolean onError(MediaPlayer mediaPlayer, int what, int extra) {
        if (_listener != null) {
            _listener.onFinished(this, _tag);
        }
        // handled here, so the player does not also report completion
        return true;
    }

}
