/*
 * Exercises ApiAsyncTask against the running server. run() starts a task for a DTO class, lets
 * AppDriver.settle() finish it, and returns the single result the Listener recorded. The login
 * checks show urlVariables reaching the request, and the profile checks show userId and sessionId
 * being read from MyPreferences. The remaining tests cover a failed request and a cancelled one.
 */
package com.talrobex.aps.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.talrobex.aps.AppDriver;
import com.talrobex.aps.MyApplication;
import com.talrobex.aps.MyPreferences;
import com.talrobex.aps.comm.dto.BaseDto;
import com.talrobex.aps.user.dto.UserLoginDto;
import com.talrobex.aps.user.dto.UserProfileDto;

@RunWith(RobolectricTestRunner.class)
public class ApiAsyncTaskTest {
	/** A PATH the platform server doesn't know: it answers 404. */
	public static class UnknownDto extends BaseDto {
		public static final String PATH = "/hgh_platform/rest/nothing?operate=none";
	}

	private static class Listener<T> implements ApiAsyncTask.OnTaskEventListener<T> {
		final String[] keysAndValues;
		final List<T> results = new ArrayList<T>();
		boolean began;

		Listener(String... keysAndValues) {
			this.keysAndValues = keysAndValues;
		}

		public void prepareUrlVariables(Map<String, String> urlVariables) {
			// Reads the varargs as key, value pairs: ("phoneNo", "13800000000") puts one entry,
			// and an odd count throws ArrayIndexOutOfBoundsException on the last key.
			for (int i = 0; i < keysAndValues.length; i += 2) {
				urlVariables.put(keysAndValues[i], keysAndValues[i + 1]);
			}
		}

		public void onTaskBegin() {
			began = true;
		}

		public void onTaskEnd(T result) {
			results.add(result);
		}
	}

	@Before
	public void setUp() {
		AppDriver.startServer();
	}

	/**
	 * Every call must see onTaskBegin and exactly one onTaskEnd after settling, so a null result
	 * still counts as delivered.
	 */
	private static <T> T run(Class<T> dto, Listener<T> listener) {
		new ApiAsyncTask<T>(RuntimeEnvironment.getApplication(), listener, null).execute(dto);
		AppDriver.settle();
		assertTrue(listener.began);
		assertEquals(1, listener.results.size());
		return listener.results.get(0);
	}

	@Test
	public void fillsPathFromValuesAndSessionAndMapsJson() {
		UserLoginDto wrong = run(UserLoginDto.class,
				new Listener<UserLoginDto>("phoneNo", "13800000000", "password", MD5Utils.md5("654321")));
		// A wrong password still yields a parsed DTO, with the failure in its error field rather
		// than a null result.
		assertFalse(wrong.error == null || wrong.error.isEmpty());

		UserLoginDto login = run(UserLoginDto.class,
				new Listener<UserLoginDto>("phoneNo", "13800000000", "password", MD5Utils.md5("123456")));
		assertTrue(login.error == null || login.error.isEmpty());
		assertNotNull(login.sessionId);

		// userId and sessionId come from the stored session, which no caller puts
		MyPreferences prefs = MyApplication.getInstance().getMyPrefs();
		prefs.setUserId("13800000000");
		prefs.setSessionId(login.sessionId);
		UserProfileDto profile = run(UserProfileDto.class, new Listener<UserProfileDto>("phoneNo", "13800000000"));
		assertTrue(profile.error == null || profile.error.isEmpty());
		assertEquals("13800000000", profile.phoneNo);

		// With an empty session id the same profile request comes back with an error, so the call
		// depends on the stored session.
		prefs.setSessionId("");
		UserProfileDto loggedOut = run(UserProfileDto.class, new Listener<UserProfileDto>("phoneNo", "13800000000"));
		assertFalse(loggedOut.error == null || loggedOut.error.isEmpty());
	}

	@Test
	public void deliversNullOnFailure() {
		// The 404 path ends the task with null, yet onTaskEnd is still called once.
		assertNull(run(UnknownDto.class, new Listener<UnknownDto>()));
	}

	@Test
	public void cancelledTaskNeverEnds() {
		Listener<UserLoginDto> listener = new Listener<UserLoginDto>("phoneNo", "13800000000");
		ApiAsyncTask<UserLoginDto> task = new ApiAsyncTask<UserLoginDto>(RuntimeEnvironment.getApplication(),
				listener, "...");
		task.execute(UserLoginDto.class);
		// Right after execute the task counts as executing, and cancelling before settling keeps
		// onTaskEnd from ever being called.
		assertTrue(task.isExecuting());
		task.cancel();
		AppDriver.settle();
		assertFalse(task.isExecuting());
		assertTrue(listener.results.isEmpty());
	}
}
