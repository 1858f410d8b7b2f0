// Stand-in for the WeChat SDK, a sign-in service (see README): a request from WeChat.
package com.tencent.mm.sdk.modelbase;

import android.os.Bundle;

import java.io.Serializable;

public class BaseReq implements Serializable {
	public void toBundle(Bundle bundle) {
		bundle.putSerializable("wx", this);
	}
}
