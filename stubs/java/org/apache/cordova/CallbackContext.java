// Stand-in for Cordova, the web runtime (see README): keeps the last result for the page.
package org.apache.cordova;

import org.json.JSONObject;

public class CallbackContext {
	public Boolean success;
	public Object message;

	public void success() {
		success(null);
	}

	public void success(JSONObject message) {
		success = true;
		this.message = message;
	}

	public void error(String message) {
		success = false;
		this.message = message;
	}
}
