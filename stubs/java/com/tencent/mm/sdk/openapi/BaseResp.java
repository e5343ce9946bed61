// Stand-in for the Tencent WeChat SDK's BaseResp, which no registry serves. The codes are the ones
// WXEntryActivity names: 0 done, -2 cancelled by the user, -4 denied.
package com.tencent.mm.sdk.openapi;

public abstract class BaseResp {

	public int errCode;

	public static class ErrCode {
		public static final int ERR_OK = 0;
		public static final int ERR_USER_CANCEL = -2;
		public static final int ERR_AUTH_DENIED = -4;
	}
}
