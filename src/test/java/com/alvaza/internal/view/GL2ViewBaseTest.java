package com.alvaza.internal.view;

import static org.junit.Assert.assertTrue;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class GL2ViewBaseTest {
    @Test
    public void work_queued_after_the_surface_comes_back_runs() throws InterruptedException {
        GL2ViewBase view = new GL2ViewBase(RuntimeEnvironment.getApplication());
        view.surfaceDestroyed(view.getHolder());
        view.surfaceCreated(view.getHolder());
        CountDownLatch ran = new CountDownLatch(1);
        view.runOnGLThread(ran::countDown);
        assertTrue(ran.await(5, TimeUnit.SECONDS));
    }
}
