package com.fenvetro.dxprice.repeater.client;

import com.fenvetro.dxprice.repeater.client.impl.PropertyType;

import java.io.Serializable;

/**
 * Implementations must be serializable.
 */
public interface Settings extends Serializable {

	/**
	 * Returns value of the given setting property
	 */
	<T extends Serializable> T get(PropertyType<T> type);

	/**
	 * Sets property value. Different tests need different settings,
	 * and this method allows testing algorithms with different settings.
	 * @param propName name of property
	 * @param value value to be set
	 * @return old value of the property
	 */
	<T extends Serializable> T setPropertyForJUnit(PropertyType<T> propName, T value);

	/**
	 * The types of all known properties.
	 */
	Iterable<PropertyType<?>> getPropertyTypes();

	/**
	 * GlobalSettings returns null when no property has that name.
	 */
	PropertyType<?> getSettingByName(String settingName);
}
