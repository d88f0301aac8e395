// Stand-in for Huawei HMS's com.huawei.hms.common.ApiException (not on Maven Central): the error an HMS call
// reports when the service can't answer.
package com.huawei.hms.common;

public class ApiException extends Exception {

    public ApiException(String message) {
        super(message);
    }
}
