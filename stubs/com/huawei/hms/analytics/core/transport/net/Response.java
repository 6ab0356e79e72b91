// Stand-in for Huawei HMS Analytics' transport response, which the app only receives (the
// analytics service is not rebuilt).
package com.huawei.hms.analytics.core.transport.net;

public class Response {
}
