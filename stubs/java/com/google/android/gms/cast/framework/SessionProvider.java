// Stand-in for Google Play Services' cast framework SessionProvider (only named by the project).
package com.google.android.gms.cast.framework;

public abstract class SessionProvider {
}
