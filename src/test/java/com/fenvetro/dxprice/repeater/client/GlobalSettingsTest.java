/*
 * Checks how global settings resolve values from layered sources, and that setting names and the
 * registered property types can be looked up. It also checks that the test-only setter refuses a
 * type the settings don't know. The expected values depend on the ini file and system properties
 * that the test run supplies.
 */
package com.fenvetro.dxprice.repeater.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.fenvetro.dxprice.repeater.client.impl.CommonSettings;
import com.fenvetro.dxprice.repeater.client.impl.PropertyType;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

public class GlobalSettingsTest {

	private final Settings settings = GlobalSettings.INSTANCE;

	/**
	 * The surefire configuration names src/test/resources/dxprice-test.ini and sets
	 * dxpublisher.address; context.properties lies on the test classpath.
	 */
	@Test
	public void eachLayerOverridesTheOneBefore() {
		assertEquals(Boolean.TRUE, settings.get(ClientSettings.DOES_CLIENT_SHIFT_PRICE));
		assertEquals(Integer.valueOf(2), settings.get(CommonSettings.TRADE_VALIDITY_THRESHOLD));
		assertEquals(Integer.valueOf(50), settings.get(CommonSettings.BID_ASK_OUT_PERCENT));
		// The ini file gives the dxfeed address. The system property wins for the dxpublisher
		// address, so a later layer overrides an earlier one.
		assertEquals("ini:2", settings.get(CommonSettings.DXFEED_ADDRESS));
		assertEquals("system:3", settings.get(CommonSettings.DXPUBLISHER_ADDRESS));

		// A lookup by name returns the same constant instance, and an unknown name returns null.
		assertSame(ClientSettings.DOES_CLIENT_SHIFT_PRICE, settings.getSettingByName("does.client.shift.price"));
		assertNull(settings.getSettingByName("no.such.setting"));
		List<PropertyType<?>> types = new ArrayList<>();
		// `getPropertyTypes` is only iterable, so its entries are copied into a list before
		// `contains` can be used.
		settings.getPropertyTypes().forEach(types::add);
		assertTrue(types.contains(CommonSettings.CACHE_DIR));
		assertTrue(types.contains(ClientSettings.IS_CLIENT_STATISTIC_LOG_PRINTED));
	}

	@Test
	@SuppressWarnings("deprecation")
	public void setPropertyForJUnitRefusesAnUnknownType() {
		PropertyType<Boolean> unknown = new PropertyType.BooleanType("no.such.setting", true);
		// Both the exception and the null result from `get` show that the refused setting left no
		// value behind.
		assertThrows(IllegalStateException.class, () -> settings.setPropertyForJUnit(unknown, false));
		assertNull(settings.get(unknown));
	}
}
