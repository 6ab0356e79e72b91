// Stand-in for Huawei HMS Maps' map object (the map service is not rebuilt): only the listener
// types the app's map view and peers implement.
package com.huawei.hms.maps;

import android.view.View;

import com.huawei.hms.maps.model.IndoorBuilding;
import com.huawei.hms.maps.model.Marker;

public class HuaweiMap {
    public interface InfoWindowAdapter {
        View getInfoContents(Marker marker);

        View getInfoWindow(Marker marker);
    }

    public interface IndoorViewListener {
        void onIndoorFocus(IndoorBuilding building);

        void onIndoorLeave();
    }
}
