// A stand-in for the oral-evaluation SDK's SDKError (named by the ICallback.onError signature).
package com.altemex.edu.oraleval.sdk.sep15;

public class SDKError {
}
