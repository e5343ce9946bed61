// Stand-in for the Tencent WeChat SDK's WXAppExtendObject (a message that opens the sending app with
// its extInfo), which no registry serves.
package com.tencent.mm.sdk.openapi;

public class WXAppExtendObject implements WXMediaMessage.IMediaObject {

	public String extInfo;
}
