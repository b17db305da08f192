// Stand-in for the OK SDK's request modes (the obfuscated name q): SIGNED needs the signed-in
// session, SDK_SESSION also an SDK session (see c), UNSIGNED neither.
package ru.ok.android.sdk;

import java.util.EnumSet;

public enum q {
	SIGNED, UNSIGNED, SDK_SESSION;

	/** The default mode: signed. */
	public static final EnumSet<q> d = EnumSet.of(SIGNED);
}
