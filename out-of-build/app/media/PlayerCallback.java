/*
 * Declares a callback with one hook for a MediaPlayer and one for a SoundPoolPlayer.
 */
package app.media;

import android.media.MediaPlayer;

import xyz.luan.audioplayers.player.SoundPoolPlayer;

public interface PlayerCallback {

    public void onMediaPlayer(MediaPlayer mediaPlayer);

    public void onSoundPoolPlayer(SoundPoolPlayer soundPoolPlayer);
}
