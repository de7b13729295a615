package com.dravavel.book;

import android.app.ActivityGroup;
import android.app.TabActivity;
import android.content.Context;
import android.content.Intent;
import android.widget.TabHost;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowViewGroup;

/**
 * The host's part: Robolectric's stock shadows fake the tab classes, so these empty ones let the
 * framework's own tab code run and create the child activities, as on a device.
 */
public class HostShadows {
	/**
	 * TabActivity extends ActivityGroup, so its shadow extends the group's shadow to keep the same
	 * chain.
	 */
	@Implements(TabActivity.class)
	public static class TabActivityShadow extends ActivityGroupShadow {
	}

	@Implements(ActivityGroup.class)
	public static class ActivityGroupShadow extends ShadowActivity {
	}

	@Implements(TabHost.class)
	public static class TabHostShadow extends ShadowViewGroup {
	}

	@Implements(TabHost.TabSpec.class)
	public static class TabSpecShadow {
	}

	/**
	 * The class is not in the public SDK, so it is named by string. Returning false sends every
	 * launch down the ordinary activity path.
	 */
	@Implements(className = "android.app.sdksandbox.sandboxactivity.SdkSandboxActivityAuthority", isInAndroidSdk = false)
	public static class SdkSandboxActivityAuthorityShadow {
		@Implementation
		protected static boolean isSdkSandboxActivityIntent(Context context, Intent intent) {
			return false;
		}
	}
}
