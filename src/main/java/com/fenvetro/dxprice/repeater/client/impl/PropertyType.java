/*
 * Defines the typed keys for settings. Each key carries a name, an optional default and a parser
 * from the raw property text to a Serializable value. Its parse method returns the default for
 * missing text and otherwise delegates to parseImpl in the nested Boolean, Integer, Double,
 * String, File and Map subtypes, wrapping any failure in a RuntimeException. Keys compare by
 * concrete class plus name, so they can index a settings set.
 */
package com.fenvetro.dxprice.repeater.client.impl;

import com.fenvetro.logging.Logging;

import java.io.File;
import java.io.Serializable;
import java.util.HashMap;

/**
 * The type of a setting property of any {@link Property property holder}. The
 * instances of this class are used as keys for {@link IndexedSet indexed
 * set}s, so a property type object should be unique.
 */
public abstract class PropertyType<T extends Serializable>
		implements Serializable {

	private static final long serialVersionUID = 2;
	private static final Logging log = Logging.getLogging(
			PropertyType.class);

	private final String name;
	private final T defaultValue;
	private final boolean hidden;
	private final boolean nullable;

	public PropertyType(String name) {
		this(name, null);
	}

	/**
	 * These keys default to not hidden and nullable. The hidden flag makes Property.toString print
	 * asterisks in place of the value.
	 */
	public PropertyType(String name, T defaultValue) {
		this(name, defaultValue, false, true);
	}

	public PropertyType(String name, boolean hidden, boolean nullable) {
		this(name, null, hidden, nullable);
	}

	public PropertyType(String name, T defaultValue, boolean hidden, boolean nullable) {
		// The name must not be null, because equals, hashCode and the settings lookup all rely on
		// it.
		if (name == null)
			throw new NullPointerException();
		this.name = name;
		this.defaultValue = defaultValue;
		this.hidden = hidden;
		this.nullable = nullable;
	}

	/**
	 * Parse the specified string representation of the property.
	 * @param value the string value of the property to parse
	 * @return parsed property
	 */
	public abstract T parseImpl(String value);

	public T parse(String value) {
		try {
			// The default is used only when the text is absent. Present but empty text still goes
			// to parseImpl, so IntegerType would fail on it.
			if (value == null && defaultValue != null) {
				return defaultValue;
			}
			return parseImpl(value);
		} catch (Throwable e) {
			log.error("Cannot parse value (" + value + ") for property " +
					name);
			throw new RuntimeException(e);
		}
	}


	public String getName() {
		return name;
	}

	@Override
	public boolean equals(Object o) {
		if (o == this)
			return true;
		// Requires the argument to be an instance of this key's class, so a BooleanType and an
		// IntegerType sharing a name are unequal.
		if (!getClass().isInstance(o))
			return false;
		PropertyType p = (PropertyType) o;
		return name.equals(p.name);
	}

	@Override
	public int hashCode() {
		// Mixes in the class hash so that keys of different types with the same name usually fall
		// into different buckets.
		return name.hashCode() + 31 * getClass().hashCode();
	}

	@Override
	public String toString() {
		return name;
	}

	public boolean isNullable() {
		return nullable;
	}

	public boolean isHidden() {
		return hidden;
	}


	public static class BooleanType extends PropertyType<Boolean> {

        public BooleanType(String name, Boolean defaultValue) {
			super(name, defaultValue);
		}

        @Override
		public Boolean parseImpl(String value) {
			if (value == null) {
				return null;
			}
			// Boolean.parseBoolean returns true only for "true" in any letter case; for example,
			// "yes" or "1" parses to false without error.
			return Boolean.parseBoolean(value);
		}
	}

	public static class IntegerType extends PropertyType<Integer> {

		public IntegerType(String name) {
			super(name);
		}

		public IntegerType(String name, Integer defaultValue) {
			super(name, defaultValue);
		}


		public IntegerType(String name, boolean hidden, boolean nullable) {
			super(name, hidden, nullable);
		}

		@Override
		public Integer parseImpl(String value) {
			// parseInt throws on null or non-digit text such as "2h", and parse turns that into a
			// RuntimeException.
			return Integer.parseInt(value);
		}
	}

	public static class DoubleType extends PropertyType<Double> {

		public DoubleType(String name) {
			super(name);
		}

		public DoubleType(String name, double defaultValue) {
			super(name, defaultValue);
		}

		@Override
		public Double parseImpl(String value) {
			return Double.parseDouble(value);
		}
	}

	public static class StringType extends PropertyType<String> {

		public StringType(String name) {
			super(name);
		}

		public StringType(String name, boolean hidden, boolean nullable) {
			super(name, hidden, nullable);
		}

		@Override
		public String parseImpl(String value) {
			// The text passes through unchanged, so an absent key without a default yields null.
			return value;
		}

		public StringType(String name, String defaultValue) {
			super(name, defaultValue);
		}
	}

	/**
	 * A {@link File} property type.
	 */
	public static class FileType extends PropertyType<File> {

        public FileType(String name) {
			super(name);
		}

        public FileType(String name, File defaultValue) {
			super(name, defaultValue);
		}

        @Override
		public File parseImpl(String value) {
			if (value == null) {
				return null;
			}
			return new File(value);
		}
	}

	/**
	 * A string map property type. Keys and values alternate and are
	 * separated via commas.
	 */
	public static class MapType
			extends PropertyType<HashMap<String, String>> {

		public MapType(String name) {
			super(name);
		}

		public MapType(String name, String defaultValue) {
			// The default text is parsed once here, at construction, and a malformed default
			// becomes null.
			super(name, staticParse(defaultValue, name));
		}

		@Override
		public HashMap<String, String> parseImpl(String value) {
			return staticParse(value, getName());
		}

		private static HashMap<String, String> staticParse(String value,
				String name) {
			if (value == null) {
				return null;
			}
			// For example, "a, b ,c,d" splits into four pieces and, after trimming, yields a→b and
			// c→d.
			String[] vs = value.split(",");
			// An odd count such as "a,b,c" leaves a key without a value, so the error is logged
			// and null is returned instead of an exception.
			if (vs.length % 2 != 0) {
				log.error("Fail to parse value " + value + " for property " +
						name);
				return null;
			}
			// Text made only of commas splits into zero pieces because split drops trailing empty
			// strings, so an empty map is returned.
			if (vs.length == 0) {
				return new HashMap<>(0);
			}
			HashMap<String, String> result = new HashMap<>();
			// Steps in pairs, and a later duplicate key overwrites the earlier one in the HashMap.
			for (int i = 0; i < vs.length - 1; i += 2) {
				result.put(vs[i].trim(), vs[i + 1].trim());
			}
			return result;
		}
	}
}
