/*
 * Runnable that lets the service run its synchronized stopAudio on a new thread instead of the
 * caller's.
 */
package com.dravalia.shiaword;

final class ServiceStopTask implements Runnable {
	
	final ShiawordService service;

    ServiceStopTask(ShiawordService service) {
    	this.service = service;
    }

    @Override
    public final void run() {
    	this.service.stopAudio();
    }

}
