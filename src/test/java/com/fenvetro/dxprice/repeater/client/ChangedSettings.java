/*
 * A JUnit rule that changes global settings for one test and restores them in `after()`. The map
 * remembers what each setting held before its first change.
 */
package com.fenvetro.dxprice.repeater.client;

import com.fenvetro.dxprice.repeater.client.impl.PropertyType;

import org.junit.rules.ExternalResource;

import java.io.Serializable;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Sets values of GlobalSettings.INSTANCE for one test and puts the old ones back after it.
 */
public class ChangedSettings extends ExternalResource {

	private final Map<PropertyType, Serializable> oldValues = new LinkedHashMap<>();

	@SuppressWarnings("deprecation")
	public <T extends Serializable> void set(PropertyType<T> type, T value) {
		T old = GlobalSettings.INSTANCE.setPropertyForJUnit(type, value);
		// `putIfAbsent` keeps the first old value. When a test sets the same type twice, the value
		// from before the test is the one restored, not the intermediate one.
		oldValues.putIfAbsent(type, old);
	}

	@Override
	@SuppressWarnings({ "deprecation", "unchecked" })
	protected void after() {
		oldValues.forEach((type, value) -> GlobalSettings.INSTANCE.setPropertyForJUnit(type, value));
	}
}
