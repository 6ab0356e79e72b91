// Stand-in for Huawei HMS Maps' map-ready callback (the map service is not rebuilt).
package com.huawei.hms.maps;

public interface OnMapReadyCallback {
    void onMapReady(HuaweiMap map);
}
