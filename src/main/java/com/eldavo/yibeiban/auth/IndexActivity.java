/*
 * Shows a login screen made of one button labelled for WeChat sign-in; a click starts
 * WeixinActivity, and this screen stays open beneath it.
 */
package com.eldavo.yibeiban.auth;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

public class IndexActivity extends Activity {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Button button = new Button(this);
		button.setText("微信登录");
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				startActivity(new Intent(IndexActivity.this, WeixinActivity.class));
			}
		});
		setContentView(button);
	}
}
