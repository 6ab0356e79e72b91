// Stand-in for Huawei HMS Maps' indoor building, which the app only receives (the map service is
// not rebuilt).
package com.huawei.hms.maps.model;

public class IndoorBuilding {
}
