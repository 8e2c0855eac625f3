// Stand-in for Google Play services' map view: a plain View; no renderer. It owns one map
// object (c), handed to every a(f) request at once; lifecycle calls do nothing.
package com.google.android.gms.maps;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

public class d extends View {
    private final c map = new c();

    public d(Context context) {
        super(context);
    }

    /** Create, with the saved state (may be null). */
    public void a(Bundle savedState) {
    }

    /** Save state; nothing to save. */
    public void b(Bundle outState) {
    }

    /** Destroy. */
    public void c() {
    }

    /** Low memory. */
    public void d() {
    }

    /** Resume. */
    public void a() {
    }

    /** Pause. */
    public void b() {
    }

    /** Requests the map: calls {@code callback.a(map)} right away, on the calling thread. */
    public void a(f callback) {
        callback.a(map);
    }

    /** The map object this view hands out, for a host to drive and read. */
    public c getMap() {
        return map;
    }
}
