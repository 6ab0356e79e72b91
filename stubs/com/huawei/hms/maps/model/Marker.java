// Stand-in for Huawei HMS Maps' marker, which the app only receives (the map service is not rebuilt).
package com.huawei.hms.maps.model;

public class Marker {
}
