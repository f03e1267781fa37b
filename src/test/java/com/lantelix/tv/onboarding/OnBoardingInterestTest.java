package com.lantelix.tv.onboarding;

import static com.lantelix.tv.AppTestSupport.backend;
import static com.lantelix.tv.AppTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import com.lantelix.tv.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

/**
 * J04, as far as it runs without the data-binding mapper: the splash opens the interests when the
 * server says onBoarding.
 */
@RunWith(RobolectricTestRunner.class)
public class OnBoardingInterestTest {

    @Test
    public void theServersOnBoardingFlagOpensTheInterests() throws Exception {
        backend.reset();
        backend.settings.put("onBoarding", true);

        ShadowActivity splash = shadowOf(Robolectric.buildActivity(SplashActivity.class).setup().get());
        waitUntil(() -> splash.peekNextStartedActivity() != null);

        assertEquals(OnBoardingInterest.class.getName(), splash.getNextStartedActivity().getComponent().getClassName());
    }
}
