// Stand-in for the Tencent WeChat SDK's BaseReq, which no registry serves. Types as WXEntryActivity
// reads them: 2 send a message to WeChat, 3 WeChat asks for a message, 4 WeChat shows a message.
package com.tencent.mm.sdk.openapi;

public abstract class BaseReq {

	public abstract int getType();
}
