// Stand-in for Huawei HMS's com.huawei.hms.aaid.HmsInstanceId (not on Maven Central). There is no HMS token
// service here, so it answers as a device without HMS Core does: getToken fails with an ApiException.
package com.huawei.hms.aaid;

import android.content.Context;

import com.huawei.hms.common.ApiException;

public class HmsInstanceId {

    private HmsInstanceId() {
    }

    public static HmsInstanceId getInstance(Context context) {
        return new HmsInstanceId();
    }

    public String getToken(String appId, String scope) throws ApiException {
        throw new ApiException("HMS Core is not available on this device");
    }
}
