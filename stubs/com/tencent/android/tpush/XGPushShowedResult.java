// Stand-in for the push client library's notification-shown result (the push service is not rebuilt);
// the app reads nothing from it.
package com.tencent.android.tpush;

public class XGPushShowedResult {
}
