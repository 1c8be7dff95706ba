/*
 * Robolectric tests for NewrokUtils' connection checks against a shadowed ConnectivityManager, and
 * for RegexUtil.Validate with the phone pattern. activeNetwork swaps the active NetworkInfo before
 * each check. The phone cases probe the pattern's allowed prefixes and its exact 11-digit length.
 */
package com.lorvito.fanaolibs.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class LibraryUtilsTest {

	/** The phone pattern the sign-up, password and bind screens pass to RegexUtil. */
	private static final String PHONE = "^((13[0-9])|(14[5,7])|(15[0-9])|(17[6-8])|(18[0-9]))\\d{8}$";

	private void activeNetwork(int type, boolean connected) {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// When not connected, the active info is set to null, so the type passed in is ignored in
		// that case.
		NetworkInfo info = null;
		if (connected) {
			info = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0, true,
					NetworkInfo.State.CONNECTED);
			// The type name is what NewrokUtils reads; the shadow leaves it unset.
			ReflectionHelpers.setField(info, "mTypeName",
					type == ConnectivityManager.TYPE_WIFI ? "WIFI" : "MOBILE");
		}
		shadowOf(cm).setActiveNetworkInfo(info);
	}

	@Test
	public void connectionTypeIsWifiMobileOrNone() {
		Context context = RuntimeEnvironment.getApplication();
		activeNetwork(ConnectivityManager.TYPE_WIFI, true);
		assertTrue(NewrokUtils.isConnected(context));
		// The expected codes are 1 for wifi, 2 for mobile and -1 with no active network.
		assertEquals(1, NewrokUtils.getConnectedType(context));

		activeNetwork(ConnectivityManager.TYPE_MOBILE, true);
		assertEquals(2, NewrokUtils.getConnectedType(context));

		activeNetwork(ConnectivityManager.TYPE_WIFI, false);
		assertFalse(NewrokUtils.isConnected(context));
		assertEquals(-1, NewrokUtils.getConnectedType(context));
	}

	@Test
	public void phoneNumbersAreCheckedAgainstTheWholePattern() {
		assertTrue(RegexUtil.Validate(PHONE, "13812345678"));
		assertTrue(RegexUtil.Validate(PHONE, "17612345678"));
		// 128 fails because 12 is not among the allowed prefixes; the next two fail on length, at
		// 10 and 12 digits, because the pattern is anchored at both ends and allows exactly 11.
		assertFalse(RegexUtil.Validate(PHONE, "12812345678"));
		assertFalse(RegexUtil.Validate(PHONE, "1381234567"));
		assertFalse(RegexUtil.Validate(PHONE, "138123456789"));
		// A null input is expected to return false rather than throw.
		assertFalse(RegexUtil.Validate(PHONE, null));
	}
}
