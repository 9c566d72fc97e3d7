/*
 * Checks that HistoryManager keeps flight-query history newest first, without duplicates or empty
 * entries, capped at five, and kept for a new manager.
 */
package com.talrobex.aps.utils;

import static org.junit.Assert.assertEquals;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.talrobex.aps.flt.fragment.FlightQueryFlightFragment;

@RunWith(RobolectricTestRunner.class)
public class HistoryManagerTest {

	private static HistoryManager manager() {
		HistoryManager m = new HistoryManager(RuntimeEnvironment.getApplication(), FlightQueryFlightFragment.class, 5);
		m.getHistories();
		return m;
	}

	@Test
	public void newestFirstWithoutDuplicatesAtMostFiveAndKept() {
		HistoryManager m = manager();
		for (String h : new String[] {"A1", "B2", "C3", "A1", "D4", "E5", "F6", ""})
			m.addHistory(h);
		// Re-adding A1 moves it to the front, B2 falls off as the sixth entry, and the empty
		// string is never stored.
		assertEquals(Arrays.asList("F6", "E5", "D4", "A1", "C3"), m.getHistories());
		m.deleteHistory("D4");
		// Deleting an entry that is absent changes nothing.
		m.deleteHistory("ZZ");
		assertEquals(Arrays.asList("F6", "E5", "A1", "C3"), manager().getHistories());
	}
}
