package com.fenvetro.dxprice.repeater.client.impl;

import com.fenvetro.logging.Logging;
import com.fenvetro.mdd.util.ConfigurationLoader;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Map;
import java.util.Properties;

/**
 * Contextual {@link Properties properties}, all properties must be accessed
 * via this class.
 */
public class Context {

	/**
	 * Base name for the ini lookup. The system property "dxprice.config.ini" or
	 * "dxprice.config.ini.override" enables it.
	 */
	private static final String DXPRICE_CONFIG_NAME = "dxprice.config";

	/**
	 * Shared by the whole process and filled once during class initialization.
	 */
	private static Properties properties = new Properties();
	private static final Logging log = Logging
			.getLogging(Context.class);

	/**
	 * Initialize the contextual properties.
	 * The context properties file is overwritten by the dxprice config
	 * properties file which in turn is overwritten by the system properties.
	 */
	static {
		// Order matters because each step overwrites the keys of the one before. System properties
		// therefore win.
		loadContextProperties();
		loadFromFile(DXPRICE_CONFIG_NAME);
		loadSystemProperties();
		printProperties();
	}

	/**
	 * Returns contextual properties.
	 * @return contextual properties.
	 */
	public static Properties getProperties() {
		// The shared properties become the defaults of a new, empty object. Lookups see them, but
		// changes to the copy do not reach the shared set.
		return new Properties(properties);
	}

	public static String getProperty(String name) {
		return properties.getProperty(name);
	}

	private static void loadContextProperties() {
		String filePath =
				System.getProperty("context.properties.path");
		try {
			InputStream in;
			// With no path, the classpath resource is used. If it is absent, the stream is null
			// and nothing is loaded.
			if (filePath == null || filePath.trim().length() == 0) {
				in = Context.class
						.getClassLoader().getResourceAsStream(
								"context.properties");
			} else {
				// An explicit directory without the file throws, and that error fails class
				// initialization.
				filePath = filePath.trim()
						+ System.getProperty("file.separator")
						+ "context.properties";
				in = new FileInputStream(filePath);
			}
			if (in != null)
				try {
					properties.load(in);
				} finally {
					try {
						in.close();
					} catch (IOException e) {
					}
				}
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * Loads the ini properties with the specified name into contextual
	 * properties, if the corresponding ini system property is set.
	 * @param name the name of the ini properties to load
	 */
	private static void loadFromFile(String name) {
		String iniPropertiesFilename = name + ".ini";
		String iniPropertiesOverrideFilename = name + ".ini.override";
		// Ini files are read only when one of the two system properties is set. Read errors are
		// logged, not thrown.
		if (System.getProperty(iniPropertiesFilename) == null
				&& System.getProperty(iniPropertiesOverrideFilename) == null) {
			return;
		}

		try {
			Map<String, String> iniProperties = ConfigurationLoader.loadIniProperties(name);
			for (Map.Entry<String, String> p :
					iniProperties.entrySet()) {
				properties.setProperty(p.getKey(), p.getValue());
			}
		} catch (IOException e) {
			log.error("An error occurred while reading dxPrice config file", e);
		}
	}

	/**
	 * Loads all system properties into contextual properties, system
	 * properties override all other ones.
	 */
	private static void loadSystemProperties() {
		for (String name : System.getProperties()
				.stringPropertyNames()) {
			properties.setProperty(name, System.getProperties()
					.getProperty(name));
		}
	}

	private static void printProperties() {
		StringBuilder ps = new StringBuilder("dxPrice settings: ");

		for (String pName : properties.stringPropertyNames()) {
			Object value = properties.get(pName);
			if (pName.contains("tos")) {
				pName = pName.replace("tos", "_");
			}

			ps.append(pName).append("=");

			// Keys containing "password" or "login" print "*" instead of their value.
			if (pName.contains("password") || pName.contains("login")) {
				ps.append(value == null ? null : "*");
			} else {
				ps.append(value);
			}
			ps.append(", ");
		}

		log.info(ps.toString());
	}
}
