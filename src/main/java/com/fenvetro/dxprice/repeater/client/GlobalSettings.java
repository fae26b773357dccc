package com.fenvetro.dxprice.repeater.client;

import com.fenvetro.dxprice.repeater.client.impl.Property;
import com.fenvetro.dxprice.repeater.client.impl.PropertyType;
import com.fenvetro.dxprice.repeater.client.impl.SubSettings;
import com.fenvetro.logging.Logging;
import com.fenvetro.util.IndexedSet;

import java.io.Serializable;
import java.util.Iterator;
import java.util.ServiceLoader;

/**
 * A single instance holding the properties of every SubSettings found by ServiceLoader when the
 * class loads.
 */
public class GlobalSettings implements Settings {
	private static final long serialVersionUID = 1L;

	private static final Logging log = Logging.getLogging(GlobalSettings.class);
	public final static Settings INSTANCE = new GlobalSettings();

	private IndexedSet<PropertyType, Property> props;

	private GlobalSettings() {
		this.props = IndexedSet.create(Property::getType);
		ServiceLoader<SubSettings> settings = ServiceLoader.load(SubSettings.class);
		StringBuilder loadedSettings = new StringBuilder("Loaded settings classes: ");
		// ServiceLoader is iterated twice; the second pass reuses the cached providers and does
		// not create new ones.
		settings.forEach(s -> loadedSettings.append(s.getClass().getSimpleName()).append(", "));
		log.info(loadedSettings.toString());
		settings.forEach(s -> props.addAll(s.getSettings()));
	}

	@Override
	public <T extends Serializable> T get(PropertyType<T> type) {
		Property property = props.getByKey(type);
		if (property == null) {
			log.error("Unknown property type " + type);
			return null;
		}
		T value = (T) property.getValue();
		if (!type.isNullable() && value == null) {
			log.error("Parameter " + type + " is not set!");
		}
		return value;
	}

	/**
	 * Sets property value. Different tests need different settings,
	 * and this method allows testing algorithms with different settings.
	 *
	 * It is deprecated to prevent inappropriate use in runtime.
	 * @param propName name of property
	 * @param value value to be set
	 * @return old value of the property
	 * @throws IllegalStateException if the property is unknown
	 */
	@Override
	@Deprecated
	public <T extends Serializable> T setPropertyForJUnit(PropertyType<T> propName, T value) {
			T oldValue;
			// The lock covers only this read-and-set pair; get reads without it.
			synchronized (this) {
				if (!props.containsKey(propName)) {
					throw new IllegalStateException();
				}
				oldValue = (T) props.getByKey(propName).getValue();
				props.getByKey(propName).setValue(value);
			}
		return oldValue;
	}

	@Override
	public Iterable<PropertyType<?>> getPropertyTypes() {
		return () -> (Iterator) props.keyIterator();
	}

	@Override
	public PropertyType<?> getSettingByName(String settingName) {
		// Linear search by name; returns null when nothing matches.
		Iterator<PropertyType> it = props.keyIterator();
		while (it.hasNext()) {
			PropertyType<?> type = it.next();
			if (type.getName().equals(settingName)) {
				return type;
			}
		}
		return null;
	}

}
