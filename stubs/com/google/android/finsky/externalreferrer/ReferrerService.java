// Stand-in for the Play Store's install referrer service, the host that the installreferrer
// client binds to and that these machines lack: it answers the referrer string it was given.
package com.google.android.finsky.externalreferrer;

import android.os.Bundle;

public class ReferrerService extends IGetInstallReferrerService.Stub {
    private final String referrer;

    public ReferrerService(String referrer) {
        this.referrer = referrer;
    }

    @Override
    public Bundle c(Bundle request) {
        Bundle answer = new Bundle();
        // Only install_referrer is set; the Play Store's service also returns the click and
        // install-begin timestamps.
        answer.putString("install_referrer", referrer);
        return answer;
    }
}
