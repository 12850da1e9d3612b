// Stand-in for the Baidu location SDK's listener (obfuscated BDLocationListener): a(fix) = onReceiveLocation.
package com.baidu.location;

public interface c_2 {
	void a(BDLocation location);
}
