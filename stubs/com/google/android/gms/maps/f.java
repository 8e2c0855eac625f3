// Stand-in for Google Maps' map-ready callback: a(map) is called when the map is ready.
package com.google.android.gms.maps;

public interface f {
    void a(c map);
}
