// Stand-in for the OK SDK's request modes: SIGNED needs the signed-in
// session, SDK_SESSION also an SDK session (see c), UNSIGNED neither.
package ru.ok.android.sdk;

import java.util.EnumSet;

public enum OkRequestMode {
	SIGNED, UNSIGNED, SDK_SESSION;

	/** The default mode: signed. */
	public static final EnumSet<OkRequestMode> DEFAULT = EnumSet.of(SIGNED);
}
