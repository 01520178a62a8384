/*
 * Exercises the history-address store through DataBase's static methods on the Robolectric
 * application. The store must be copied into place first. The test then adds two rows, checks the
 * query's order and fields, and deletes one.
 */
package com.jallarex.callbus_ryujo.legacy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.jallarex.callbus_ryujo.control.Data.DataBase;
import com.jallarex.callbus_ryujo.model.HistoryAddressModel;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DataBaseTest {
	@Test
	public void historyAddressesAreAddedQueriedInNameOrderAndDeleted() {
		Application app = RuntimeEnvironment.getApplication();
		// The copy must succeed before any query or add uses the store.
		assertTrue(DataBase.copyDataBase(app));
		// An empty store gives null, not an empty list.
		assertNull(DataBase.queryHistoryAddress(app));
		assertTrue(DataBase.addHistoryAddress(app, address("1", "长沙站", 113.0, 28.2)));
		assertTrue(DataBase.addHistoryAddress(app, address("2", "湘潭站", 112.9, 27.8)));
		List<HistoryAddressModel> found = DataBase.queryHistoryAddress(app);
		assertEquals(2, found.size());
		// In the expected name order 湘潭站 comes before 长沙站, so the second row added is read first.
		assertEquals("湘潭站", found.get(0).getAddressname());
		assertEquals("2", found.get(0).getId());
		assertEquals(27.8, found.get(0).getLatitude(), 1e-9);
		// The deleted row is the one the query returned, which carries its id.
		assertTrue(DataBase.deleteHistoryAddress(app, found.get(0)));
		found = DataBase.queryHistoryAddress(app);
		assertEquals(1, found.size());
		assertEquals("长沙站", found.get(0).getAddressname());
	}

	/**
	 * Longitude comes before latitude in the parameters, the reverse of the LatLng order used
	 * elsewhere.
	 */
	private static HistoryAddressModel address(String id, String name, double lon, double lat) {
		HistoryAddressModel m = new HistoryAddressModel();
		m.setId(id);
		m.setAddressname(name);
		m.setLongitude(lon);
		m.setLatitude(lat);
		return m;
	}
}
