// Stand-in for Google Maps' UI settings: six on/off switches, stored only.
package com.google.android.gms.maps;

public final class g {
    private final boolean[] flags = new boolean[6];

    g() {
    }

    public void a(boolean on) { flags[0] = on; }
    public void b(boolean on) { flags[1] = on; }
    public void c(boolean on) { flags[2] = on; }
    public void d(boolean on) { flags[3] = on; }
    public void e(boolean on) { flags[4] = on; }
    public void f(boolean on) { flags[5] = on; }

    /** Switch 0..5 = a..f, for a host to read. */
    public boolean isOn(int index) {
        return flags[index];
    }
}
