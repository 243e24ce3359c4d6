/*
 * Runnable that carries a URL and start offset onto a background thread and hands them to the
 * service's synchronized playAudio, which does the blocking prepare.
 */
package com.dravalia.shiaword;

import android.util.Log;

final class PlayTask implements Runnable {
	
	final ShiawordService service;
    private final String url;
    private final int time;

    PlayTask(ShiawordService service, String url, int time) {
		this.service = service;
		this.url = url;
		this.time = time;
	}

	@Override
	public final void run() {
    	Log.i("ShiawordService", "Audio Start");
    	this.service.playAudio(url, time);
    }
}
