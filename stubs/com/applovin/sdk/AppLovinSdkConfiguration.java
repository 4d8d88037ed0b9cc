// Stand-in for AppLovin MAX's SDK configuration, which the code only names as a type.
package com.applovin.sdk;

/**
 * Empty here; the SDK's configuration also reports values such as the country code.
 */
public class AppLovinSdkConfiguration {
}
