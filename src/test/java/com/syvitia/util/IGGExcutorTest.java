/*
 * Checks that a task handed to IGGExcutor.instance() runs, by waiting up to five seconds on a
 * latch that the task itself releases.
 */
package com.syvitia.util;

import static org.junit.Assert.assertTrue;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

public class IGGExcutorTest {
    @Test
    public void runsSubmittedTask() throws InterruptedException {
        CountDownLatch ran = new CountDownLatch(1);
        IGGExcutor.instance().execute(ran::countDown);
        assertTrue(ran.await(5, TimeUnit.SECONDS));
    }
}
