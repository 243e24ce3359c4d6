/*
 * Timer task, scheduled every 750 ms by playAudio, that pushes the player's current position and
 * duration to the registered activity while audio is playing.
 */
package com.dravalia.shiaword;

import java.util.TimerTask;

public final class PlaybackProgressTask extends TimerTask {
	
	final ShiawordService service;

	public PlaybackProgressTask(ShiawordService service) {
		this.service = service;
	}

	@Override
	public final void run() {
		// Locks the same monitor as the synchronized playAudio and stopAudio, so the player cannot
		// be released between the null check and the position reads.
		synchronized (service) {
			if (ShiawordService.mainActivity != null && service.player != null && service.player.isPlaying()) {
				int time = service.player.getCurrentPosition();
				int total = service.player.getDuration();
				ShiawordService.mainActivity.updateProgress(time,total);
			}
		}
	}
}
