/*
 * Reports MediaPlayer errors by logging the what and extra codes and broadcasting them as one text
 * extra on an error intent for other components to receive.
 */
package com.dravalia.shiaword;

import android.content.Intent;
import android.media.MediaPlayer;
import android.util.Log;

final class PlaybackErrorListener implements MediaPlayer.OnErrorListener {
    final ShiawordService service;

    PlaybackErrorListener(ShiawordService service) {
        this.service = service;
    }

    @Override
    public final boolean onError(MediaPlayer mediaPlayer, int what, int extra) {
        String message = "what: " + what + " extra: " + extra;
        Log.i("ShiawordService", "Error... " + message);
        Intent intent = new Intent("com.miciniti.shiaword.INTENT_ERROR");
        intent.putExtra("com.miciniti.shiaword.ERROR", message);
        this.service.sendBroadcast(intent);
        // Returning false tells MediaPlayer the error was not handled, so it goes on to call any
        // completion listener.
        return false;
    }
}
