/*
 * Main screen: a Cordova activity that loads its configured launch URL into the web view when
 * created.
 */
package com.ionicframework.yibeiban;

import android.os.Bundle;

import org.apache.cordova.CordovaActivity;

public class CordovaApp extends CordovaActivity {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		loadUrl(launchUrl);
	}
}
