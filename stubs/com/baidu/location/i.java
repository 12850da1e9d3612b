// Stand-in for the Baidu location SDK's options (obfuscated LocationClientOption): accepts the settings.
package com.baidu.location;

public class i {
	public enum a_2 {
		Hight_Accuracy
	}

	public void a(a_2 mode) {
	}

	public void a(String coorType) {
	}

	public void a(int scanSpan) {
	}

	public void a(boolean on) {
	}

	public void b(boolean on) {
	}

	public void c(boolean on) {
	}

	public void d(boolean on) {
	}

	public void e(boolean on) {
	}

	public void f(boolean on) {
	}

	public void g(boolean on) {
	}
}
