// Stand-in for AppLovin MAX's SDK configuration: the country comes from the device's locale.
package com.applovin.sdk;

import android.content.Context;

public class AppLovinSdkConfiguration {
    private final Context context;

    AppLovinSdkConfiguration(Context context) {
        this.context = context;
    }

    public String getCountryCode() {
        return context.getResources().getConfiguration().getLocales().get(0).getCountry();
    }
}
