/*
 * Exposes a settings container as an IndexedSet keyed by PropertyType.
 */
package com.fenvetro.dxprice.repeater.client.impl;

import com.fenvetro.util.IndexedSet;

/**
 * Interface for settings container.
 */
public interface SubSettings {

	public IndexedSet<PropertyType, Property> getSettings();
}
