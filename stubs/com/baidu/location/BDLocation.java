// Stand-in for the Baidu location SDK's fix (com.baidu.location.BDLocation): the address parts of a fix.
package com.baidu.location;

public class BDLocation {
	private final String street, province, city, district;

	BDLocation(String street, String province, String city, String district) {
		this.street = street;
		this.province = province;
		this.city = city;
		this.district = district;
	}

	public String m() {
		return street;
	}

	public String j() {
		return province;
	}

	public String k() {
		return city;
	}

	public String l() {
		return district;
	}
}
