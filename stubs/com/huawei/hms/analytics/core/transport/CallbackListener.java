// Stand-in for Huawei HMS Analytics' transport callback (the analytics service is not rebuilt).
package com.huawei.hms.analytics.core.transport;

import com.huawei.hms.analytics.core.transport.net.Response;

public interface CallbackListener {
    void onFailure(int code);

    void onSuccess(Response response);
}
