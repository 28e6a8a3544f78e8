package com.lanriren.hearing;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;

import java.io.IOException;

/**
 * Plays one tone at a time from the app's assets.
 */
public class MediaPlayerUtils {

  /**
   * Holds the one started player, or null. It is only read or written under the class lock.
   */
  private static MediaPlayer sPlayer;

  /**
   * Loops the asset until stop() is called, first stopping a tone already playing.
   */
  public static synchronized void playLoop(Context context, String asset) throws IOException {
    // Stops the current tone first, so at most one player exists at a time.
    stop();
    AssetFileDescriptor fd = context.getAssets().openFd(asset);
    MediaPlayer player = new MediaPlayer();
    player.setDataSource(fd.getFileDescriptor(), fd.getStartOffset(), fd.getLength());
    // The player does not need the descriptor once setDataSource has returned.
    fd.close();
    player.setLooping(true);
    player.prepare();
    player.start();
    // Set only after start(), so stop() never sees a player that failed to prepare.
    sPlayer = player;
  }

  public static synchronized void stop() {
    if (sPlayer != null) {
      sPlayer.stop();
      sPlayer.release();
      sPlayer = null;
    }
  }
}
