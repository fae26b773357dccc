/*
 * Checks that a composite price is the main symbol's price plus each additional symbol's price
 * times its ratio. Close prices combine the same way. It also checks that a provider function,
 * when given, overrides everything passed to the setters.
 */
package com.fenvetro.dxprice.repeater.client;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import java.util.Map;

public class ComplexUnderlyingPriceBuilderTest {

	private static final long NOW = 1_000_000_000_000L;

	private final Settings settings = GlobalSettings.INSTANCE;

	@Test
	public void addsTheUnderlyingsTimesTheirRatios() {
		ComplexUnderlyingPriceBuilder builder = new ComplexUnderlyingPriceBuilder("MAIN",
				Map.of("A", 0.5, "B", -2.0), NOW, null, settings);
		builder.setBidAsk("MAIN", 99, 101, NOW - 5, NOW - 5, 1, 1);
		builder.setTrade("A", 20, NOW - 1, 1);
		builder.setBidAsk("B", 0.5, 1.5, NOW - 3, NOW - 3, 1, 1);
		builder.setClosePrice("MAIN", 98, NOW - 100);
		builder.setClosePrice("A", 18, NOW - 50);
		builder.setClosePrice("B", 1, NOW - 60);
		// MAIN's mid is 100, A's trade of 20 times 0.5 adds 10, and B's mid of 1 times -2
		// subtracts 2, giving 108.
		assertEquals(100 + 10 - 2, builder.getPrice(), 1e-9);
		assertEquals(98 + 9 - 2, builder.getClosePrice(), 1e-9);
		// The latest data time among the parts is A's trade at NOW - 1. The close-price time is
		// likewise the latest close, NOW - 50.
		assertEquals(NOW - 1, builder.getTimeOfLastAvailableData());
		assertEquals(NOW - 50, builder.getTimeOfLastAvailableClosePrice());
	}

	@Test
	public void withAProviderTheSettersChangeNothing() {
		UnderlyingPriceBuilder main = new UnderlyingPriceBuilder(NOW, settings);
		main.setTrade(100, NOW - 1, 1);
		UnderlyingPriceBuilder additional = new UnderlyingPriceBuilder(NOW, settings);
		additional.setTrade(20, NOW - 2, 1);
		Map<String, UnderlyingPrice> served = Map.of("MAIN", main, "A", additional);
		ComplexUnderlyingPriceBuilder builder = new ComplexUnderlyingPriceBuilder("MAIN",
				Map.of("A", 0.5), NOW, served::get, settings);
		// These setters are ignored because the provider serves the parts. The result stays 100 +
		// 0.5 × 20 = 110, and the time is the later of the served times, NOW - 1.
		builder.setTrade("MAIN", 200, NOW, 1);
		builder.setBidAsk("A", 30, 31, NOW, NOW, 1, 1);
		builder.setClosePrice("OTHER", 5, NOW);
		assertEquals(110, builder.getPrice(), 0);
		assertEquals(NOW - 1, builder.getTimeOfLastAvailableData());
	}
}
