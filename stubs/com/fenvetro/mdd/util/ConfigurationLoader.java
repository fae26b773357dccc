package com.fenvetro.mdd.util;

import java.io.FileReader;
import java.io.IOException;
import java.io.Reader;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

/**
 * Stand-in for the maker's shared configuration loader, which no registry serves. It keeps only
 * the member this library calls.
 */
public class ConfigurationLoader {

	private ConfigurationLoader() {
	}

	/**
	 * Reads the key=value lines of the file that system property NAME.ini names, then of the
	 * file that NAME.ini.override names, whose keys win. Either property may be unset.
	 * @throws IOException if a named file can't be read
	 */
	public static Map<String, String> loadIniProperties(String name) throws IOException {
		Map<String, String> result = new HashMap<>();
		for (String property : new String[] { name + ".ini", name + ".ini.override" }) {
			String fileName = System.getProperty(property);
			if (fileName == null) {
				continue;
			}
			Properties file = new Properties();
			try (Reader in = new FileReader(fileName)) {
				file.load(in);
			}
			for (String key : file.stringPropertyNames()) {
				result.put(key, file.getProperty(key));
			}
		}
		return result;
	}
}
