// Stand-in for Huawei HMS Location's dispatch error listener (the location service is not rebuilt).
package com.huawei.location.router.dispatch;

public interface IDispatchExceptiponListener {
    void onDispatchError(int code, String message);
}
