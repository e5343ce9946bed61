// Stand-in for the Tencent WeChat SDK's callback interface, which no registry serves.
package com.tencent.mm.sdk.openapi;

public interface IWXAPIEventHandler {

	void onReq(BaseReq req);

	void onResp(BaseResp resp);
}
