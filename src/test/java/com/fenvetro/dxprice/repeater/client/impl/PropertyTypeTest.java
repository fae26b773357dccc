/*
 * Tests how property types parse their raw text, where null stands for an unset key. A map type
 * reads alternating keys and values, and rejects an odd count. An integer type without a default
 * fails when its key is unset.
 */
package com.fenvetro.dxprice.repeater.client.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;

import com.fenvetro.dxprice.repeater.client.impl.PropertyType.IntegerType;
import com.fenvetro.dxprice.repeater.client.impl.PropertyType.MapType;

import org.junit.Test;

import java.util.List;
import java.util.Map;

public class PropertyTypeTest {

	@Test
	public void mapTypeTakesPairsOnly() {
		MapType type = new MapType("test.map");
		// Items are trimmed and paired in order. An odd count of items gives null, and a single
		// comma gives an empty map.
		assertEquals(Map.of("a", "b", "c", "d"), type.parse(" a , b ,c,d"));
		assertNull(type.parse("a,b,c"));
		assertEquals(Map.of(), type.parse(","));
		assertEquals(Map.of("/CSX", "/CL", "/CY", "/BRN"), CommonSettings.UND_UND_PRODUCT_MAP.parse(null));
	}

	@Test
	public void anUnsetKeyTakesTheDefaultOrFails() {
		// An unset key yields the default of 7, while an empty string fails to parse. A type
		// without a default makes `CommonSettings` fail to construct.
		assertEquals(Integer.valueOf(7), new IntegerType("test.int", 7).parse(null));
		assertThrows(RuntimeException.class, () -> new IntegerType("test.int", 7).parse(""));
		assertThrows(RuntimeException.class, () -> new CommonSettings(List.of(new IntegerType("test.unset.int"))));
	}
}
