package com.fenvetro.dxprice.repeater.client.impl;

import java.io.Serializable;

/**
 * Calculation settings container. Associates a value of some
 * processing-dependent object with its
 * {@link PropertyType property type}.
 */
public class Property<T extends Serializable> implements Serializable {

	private static final long serialVersionUID = 2;

	/**
	 * This field is mutable through setValue; the type is fixed.
	 */
	private T value;
	private final PropertyType<T> type;

	public Property(T value, PropertyType<T> propertyType) {
		this.value = value;
		this.type = propertyType;
	}


	@Override
	public String toString() {
		// A null value prints "null", a hidden type prints stars, and anything else prints its own
		// string.
		return type.toString() + '=' + (value == null ? null : type
				.isHidden() ? "*****" : value.toString());
	}

	public T getValue() {
		return value;
	}

	public void setValue(T value) {
		this.value = value;
	}

	public PropertyType<T> getType() {
		return type;
	}
}
