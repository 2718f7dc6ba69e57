// Stand-in for the push client library's registration result (the push service is not rebuilt);
// the app reads nothing from it.
package com.tencent.android.tpush;

public class XGPushRegisterResult {
}
