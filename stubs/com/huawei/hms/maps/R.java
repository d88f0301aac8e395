// Stand-in for the R class of Huawei's HMS map library (not on Maven Central). As in a merged build, its
// app_name is the app's own app_name resource.
package com.huawei.hms.maps;

public final class R {

    public static final class string {
        public static final int app_name = global.taas.wez.driver.R.string.app_name;
    }
}
