package com.quasatix.anytime.app.notification.gcm;

import android.app.IntentService;
import android.content.Intent;

/**
 * IntentService runs onHandleIntent on one worker thread, one queued intent at a time.
 */
public class RegistrationIntentService extends IntentService {

	/**
	 * The constructor the system calls to create the service.
	 */
	public RegistrationIntentService() {
		super("RegistrationIntentService");
	}

	/**
	 * Creates an IntentService.
	 * 
	 * @param name
	 *            Used to name the worker thread, important only for debugging.
	 */
	public RegistrationIntentService(String name) {
		super(name);

	}

	@Override
	public void onHandleIntent(Intent intent) {
	}
}
