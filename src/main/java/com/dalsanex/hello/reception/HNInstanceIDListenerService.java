package com.dalsanex.hello.reception;

import com.google.firebase.iid.FirebaseInstanceIdService;
import com.dalsanex.hello.configuration.Hello;

/**
 * Refreshes the push token when Firebase issues a new one.
 */
public class HNInstanceIDListenerService extends FirebaseInstanceIdService {

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.google.firebase.iid.FirebaseInstanceIdService#onTokenRefresh()
	 */
	@Override
	public void onTokenRefresh() {
		Hello.getInstance(getApplicationContext()).refreshToken();
	}

}
