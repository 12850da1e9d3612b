// Stand-in for the Tencent open SDK's result listener (com.tencent.tauth.b_2, obfuscated IUiListener).
package com.tencent.tauth;

public interface b_2 {
	void onComplete(Object response);

	void onError(d error);

	void onCancel();
}
