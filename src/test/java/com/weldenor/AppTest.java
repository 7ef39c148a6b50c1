package com.weldenor;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Each test starts as a fresh process of the app and ends the services that it left running. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

	@Before
	public void boot() {
		Host.boot();
	}

	@After
	public void shutdown() {
		Host.shutdown();
	}
}
