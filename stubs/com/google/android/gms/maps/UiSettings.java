// Stand-in for Google Maps' UI settings: six on/off switches; not kept.
package com.google.android.gms.maps;

public final class UiSettings {
    UiSettings() {
    }

    public void a(boolean on) { }
    public void b(boolean on) { }
    public void c(boolean on) { }
    public void d(boolean on) { }
    public void e(boolean on) { }
    public void f(boolean on) { }
}
