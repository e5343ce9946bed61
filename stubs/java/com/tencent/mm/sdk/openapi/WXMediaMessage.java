// Stand-in for the Tencent WeChat SDK's WXMediaMessage (a shared message), which no registry serves.
package com.tencent.mm.sdk.openapi;

public class WXMediaMessage {

	public interface IMediaObject {
	}

	public IMediaObject mediaObject;
	public String title;
	public String description;
	/** 缩略图 JPEG */
	public byte[] thumbData;
}
