/*
 * Under Robolectric, replaces AppUtils.checkSignature with a static method whose body is empty, so
 * every code path that calls it carries on.
 */
package com.brivenor.courier;

import android.content.Context;

import com.brivenor.courier.common.util.AppUtils;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/** Test-only: lets tests begin behind AppUtils.checkSignature, which the unsigned test package never passes. */
@Implements(AppUtils.class)
public class ShadowSignatureCheck {
	@Implementation
	public static void checkSignature(Context context) {
	}
}
