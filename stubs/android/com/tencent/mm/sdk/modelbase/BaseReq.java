// Stand-in for the WeChat SDK (no WeChat app here): a request sent through IWXAPI.sendReq.
package com.tencent.mm.sdk.modelbase;

public abstract class BaseReq {
}
