// Stand-in for the OK SDK's kind of sign-in screen (the obfuscated name a_2); the local sign-in
// shows none, so every kind signs in the same way.
package ru.ok.android.sdk.a;

public enum a_2 {
	ANY
}
