/*
 * Tests OrganicChecker under Robolectric by registering a fake com.android.vending package whose
 * referrer service binds to a ReferrerService that answers a chosen referrer string. Each test
 * then runs the asynchronous or synchronous check and compares the result, written as "isOrganic
 * source", with the expected text. OrganicChecker keeps its answer until reset() is called, so
 * every case resets it before it installs a new referrer. Service callbacks arrive through the
 * main looper, which await() idles by hand while it polls a future, so nothing completes unless
 * that loop runs.
 */
package com.symelin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.os.Looper;

import com.google.android.finsky.externalreferrer.ReferrerService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.CompletableFuture;
import java.util.concurrent.Future;

/** The checker against the Play Store's referrer service stand-in, bound as com.android.vending's. */
@RunWith(RobolectricTestRunner.class)
public class OrganicCheckerTest {
    /**
     * The component that the shadow package manager registers and that the bind intent resolves
     * to; its package name also names the installed PackageInfo.
     */
    private static final ComponentName SERVICE = new ComponentName("com.android.vending",
            "com.google.android.finsky.externalreferrer.GetInstallReferrerService");

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        // Without this, an answer cached by an earlier test would be returned whatever the
        // referrer, as resultIsCachedUntilReset shows.
        OrganicChecker.reset();
    }

    @Test
    public void asyncCheckClassifiesTheReferrerOnTheMainThread() {
        installPlayStore("utm_source=google-play&utm_medium=organic");
        assertEquals("true google-play main", checkAsync());
    }

    @Test
    public void referrerRules() {
        // Each row pairs a referrer with the expected "isOrganic source"; the loop appends "
        // main". Sources come out lower-cased, for example Partner with CPC gives cpc. A referrer
        // with no source, even an empty one, gives "organic".
        String[][] cases = {
            {"gclid=abc", "false google"},
            {"utm_source=facebook&utm_campaign=x", "false facebook"},
            // A click id or MMP name wins over an organic medium.
            {"utm_medium=organic&adjust_tracker=abc", "false adjust"},
            {"utm_source=(not%20set)", "false (not set)"},
            // Paid installs name the medium before the source; organic ones the reverse.
            {"utm_source=Partner&utm_medium=CPC&utm_campaign=spring", "false cpc"},
            {"utm_medium=Referral", "true referral"},
            {"UTM_SOURCE=Newsletter", "true newsletter"},
            // The whole referrer is decoded before it is split.
            {"utm_source%3Dmail%26utm_campaign%3Dx", "false mail"},
            {"utm_campaign=x", "true organic"},
            {"", "true organic"},
        };
        for (String[] c : cases) {
            // Without a reset, the first row's cached answer would come back for every later row.
            OrganicChecker.reset();
            installPlayStore(c[0]);
            // The referrer is the assertion message, so a failure names the row that broke.
            assertEquals(c[0], c[1] + " main", checkAsync());
        }
    }

    @Test
    public void withoutPlayStoreTheInstallCountsAsOrganicOfUnknownSource() {
        // No package is installed, so there is no service to bind. The check still reaches
        // onOrganicCheckCompleted with true and "unknown" rather than reporting an error.
        assertEquals("true unknown main", checkAsync());
    }

    @Test
    public void syncCallsAnswerOffTheMainThreadAndRefuseTheMainThread() throws Exception {
        installPlayStore("gclid=abc");
        // The test body runs on the main looper's thread, so both synchronous calls must throw
        // here.
        assertThrows(IllegalStateException.class, () -> OrganicChecker.isOrganicSync(app, 3));
        assertThrows(IllegalStateException.class, () -> OrganicChecker.getInstallSource(app));

        // supplyAsync runs the blocking calls on a pool thread. Meanwhile await idles the main
        // looper, so the binding callbacks posted there can run and release the worker. Both calls
        // give the same answer, "false google".
        assertEquals("false google", await(CompletableFuture.supplyAsync(
                () -> OrganicChecker.isOrganicSync(app, 3) + " " + OrganicChecker.getInstallSource(app))));
    }

    @Test
    public void resultIsCachedUntilReset() {
        installPlayStore("gclid=abc");
        assertEquals("false google main", checkAsync());
        installPlayStore("utm_medium=organic");
        // The service now answers an organic referrer, but the cached paid answer is still
        // returned.
        assertEquals("false google main", checkAsync());
        OrganicChecker.reset();
        // After the reset the service is bound again and answers utm_medium=organic, which has no
        // source, so the result is "true organic".
        assertEquals("true organic main", checkAsync());
    }

    private void installPlayStore(String referrer) {
        PackageInfo vending = new PackageInfo();
        vending.packageName = SERVICE.getPackageName();
        vending.setLongVersionCode(80837300);
        shadowOf(app.getPackageManager()).installPackage(vending);
        // IfNotPresent keeps the repeated installs in referrerRules from registering the service
        // more than once.
        shadowOf(app.getPackageManager()).addServiceIfNotPresent(SERVICE);
        shadowOf(app.getPackageManager()).addIntentFilterForService(SERVICE,
                new IntentFilter("com.google.android.finsky.BIND_GET_INSTALL_REFERRER_SERVICE"));
        // Binding SERVICE hands this ReferrerService to the connection, so the referrer can change
        // with each install.
        shadowOf(app).setComponentNameAndServiceForBindService(SERVICE, new ReferrerService(referrer));
    }

    /** "organic source thread" as the callback got it. */
    private String checkAsync() {
        CompletableFuture<String> answer = new CompletableFuture<>();
        OrganicChecker.checkOrganicAsync(app, new OrganicChecker.OrganicCallback() {
            @Override
            public void onOrganicCheckCompleted(boolean isOrganic, String source) {
                // This records whether the callback ran on the main thread, which every expected
                // string checks as " main".
                boolean main = Looper.myLooper() == Looper.getMainLooper();
                answer.complete(isOrganic + " " + source + (main ? " main" : " worker"));
            }

            @Override
            public void onOrganicCheckError(String error) {
                // An error completes the future with text, so assertEquals fails and shows the
                // message instead of waiting out the timeout.
                answer.complete("error " + error);
            }
        });
        return await(answer);
    }

    /** Runs the main looper, where the service connection calls back, until the answer is in. */
    private static <T> T await(Future<T> future) {
        try {
            // Up to 10,000 rounds of idling plus a 1 ms sleep, about 10 s. The sleep gives pool
            // threads time to post their work to the main looper.
            for (int i = 0; i < 10_000 && !future.isDone(); i++) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(1);
            }
            assertTrue("no answer in 10 s", future.isDone());
            return future.get();
        } catch (Exception e) {
            // This wraps checked failures from get(), such as an ExecutionException, as a test
            // failure. The assertTrue above throws an AssertionError, which is an Error, so it is
            // not caught here and passes through unchanged.
            throw new AssertionError(e);
        }
    }
}
