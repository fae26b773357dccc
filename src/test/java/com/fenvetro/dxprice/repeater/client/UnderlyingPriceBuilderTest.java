/*
 * Tests how an underlying price is chosen. A trade is clamped into the current bid and ask.
 * Without a trade, the mid is used, or the only valid side. Non-positive prices, zero-size quotes
 * and quotes that are too old are dropped unless a setting allows them. The tests also check the
 * times of the last data accepted.
 */
package com.fenvetro.dxprice.repeater.client;

import static com.fenvetro.dxprice.repeater.client.impl.CommonSettings.ARE_NOT_POSITIVE_UND_QUOTES_USED;
import static com.fenvetro.dxprice.repeater.client.impl.CommonSettings.ARE_QUOTES_WITH_ZERO_SIZES_USED;
import static com.fenvetro.dxprice.repeater.client.impl.CommonSettings.QUOTE_VALIDITY_THRESHOLD;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Rule;
import org.junit.Test;

public class UnderlyingPriceBuilderTest {

	/**
	 * A fixed `NOW` makes every age and threshold comparison deterministic.
	 */
	private static final long NOW = 1_000_000_000_000L;
	private static final long HOUR = 60 * 60 * 1000;

	@Rule
	public final ChangedSettings changed = new ChangedSettings();

	private UnderlyingPriceBuilder builder() {
		return new UnderlyingPriceBuilder(NOW, GlobalSettings.INSTANCE);
	}

	@Test
	public void lastTradeIsClampedIntoBidAndAsk() {
		UnderlyingPriceBuilder builder = builder();
		builder.setBidAsk(10, 11, NOW - 2, NOW - 1, 1, 1);
		builder.setTrade(12, NOW - 3, 1);
		builder.setClosePrice(9.5, NOW - 100);
		// The trade of 12 exceeds the ask of 11, so the price is clamped to 11.
		assertEquals(11, builder.getPrice(), 0);
		assertEquals(9.5, builder.getClosePrice(), 0);
		// The last data time is the ask's time, NOW - 1, even though the trade is older at NOW -
		// 3.
		assertEquals(NOW - 1, builder.getTimeOfLastAvailableData());
		assertEquals(NOW - 100, builder.getTimeOfLastAvailableCloseData());

		builder.setTrade(9, NOW, 1);
		// A trade stamped earlier than the held trade at NOW does not replace it. The trade of 9
		// is then raised to the bid of 10.
		builder.setTrade(10.5, NOW - 10, 1);
		assertEquals(10, builder.getPrice(), 0);
		assertEquals(NOW, builder.getTimeOfLastAvailableData());
	}

	@Test
	public void withoutATradeTheMidOrOneSideIsUsed() {
		UnderlyingPriceBuilder builder = builder();
		// With no data at all, the price is NaN.
		assertEquals(Double.NaN, builder.getPrice(), 0);
		builder.setBidAsk(Double.NaN, 11, NOW, NOW, 1, 1);
		assertEquals(11, builder.getPrice(), 0);
		builder.setBidAsk(10, 11, NOW, NOW, 1, 1);
		assertEquals(10.5, builder.getPrice(), 0);
		// A bid of 0 is dropped, so only the ask of 11 is left.
		builder.setBidAsk(0, 11, NOW, NOW, 1, 1);
		assertEquals(11, builder.getPrice(), 0);

		UnderlyingPriceBuilder crossed = builder();
		// The crossed quote, with bid 12 above ask 11, is not used, so the trade of 20 passes
		// unclamped.
		crossed.setBidAsk(12, 11, NOW, NOW, 1, 1);
		crossed.setTrade(20, NOW, 1);
		assertEquals(20, crossed.getPrice(), 0);
	}

	@Test
	public void nonPositivePricesAreDroppedUnlessAllowed() {
		UnderlyingPriceBuilder builder = builder();
		builder.setBidAsk(10, 0, NOW, NOW, 1, 1);
		builder.setTrade(-1, NOW, 1);
		builder.setClosePrice(0, NOW);
		assertEquals(Double.NaN, builder.getPrice(), 0);
		assertEquals(Double.NaN, builder.getClosePrice(), 0);
		// Nothing was accepted here, so the price is NaN and the data time stays at
		// `Long.MIN_VALUE`.
		assertEquals(Long.MIN_VALUE, builder.getTimeOfLastAvailableData());

		changed.set(ARE_NOT_POSITIVE_UND_QUOTES_USED, true);
		builder.setBidAsk(-2, 0, NOW, NOW, 1, 1);
		// Once non-positive quotes are allowed, bid -2 and ask 0 give a mid of -1.
		assertEquals(-1, builder.getPrice(), 0);
	}

	@Test
	public void zeroSizeQuotesAreSkippedUnlessAllowed() {
		UnderlyingPriceBuilder builder = builder();
		// The bid has size 0, so only the ask of 11 counts. After zero sizes are allowed, the mid
		// is 10.5.
		builder.setBidAsk(10, 11, NOW, NOW, 0, 5);
		assertEquals(11, builder.getPrice(), 0);

		changed.set(ARE_QUOTES_WITH_ZERO_SIZES_USED, true);
		builder.setBidAsk(10, 11, NOW, NOW, 0, 5);
		assertEquals(10.5, builder.getPrice(), 0);
	}

	@Test
	public void quotesOlderThanTheThresholdAreSkipped() {
		changed.set(QUOTE_VALIDITY_THRESHOLD, 1);
		UnderlyingPriceBuilder builder = builder();
		// With a threshold of 1, the bid at one hour and 1 ms is too old, while the ask at exactly
		// one hour is kept. The price is therefore 11.
		builder.setBidAsk(10, 11, NOW - HOUR - 1, NOW - HOUR, 1, 1);
		assertEquals(11, builder.getPrice(), 0);

		// Exactly two hours old does not exceed the trade threshold of 2, but one millisecond more
		// does.
		assertFalse(builder.exceedTradeValidityThreshold(NOW - 2 * HOUR));
		assertTrue(builder.exceedTradeValidityThreshold(NOW - 2 * HOUR - 1));
	}
}
