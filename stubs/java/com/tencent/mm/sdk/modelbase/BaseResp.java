// Stand-in for the WeChat SDK, a sign-in service (see README).
package com.tencent.mm.sdk.modelbase;

import android.os.Bundle;

import java.io.Serializable;

public class BaseResp implements Serializable {
	public interface ErrCode {
		int ERR_OK = 0;
		int ERR_COMM = -1;
		int ERR_USER_CANCEL = -2;
		int ERR_SENT_FAILED = -3;
		int ERR_AUTH_DENIED = -4;
		int ERR_UNSUPPORT = -5;
	}

	public int errCode;
	private final int type;

	public BaseResp(int type) {
		this.type = type;
	}

	public int getType() {
		return type;
	}

	/**
	 * Puts the whole object under one key; the real SDK writes separate fields.
	 */
	public void toBundle(Bundle bundle) {
		bundle.putSerializable("wx", this);
	}
}
