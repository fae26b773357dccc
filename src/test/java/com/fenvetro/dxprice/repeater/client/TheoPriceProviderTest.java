/*
 * Tests how the provider turns a theo price into an option price. The price is shifted to the new
 * underlying by delta and gamma, then floored by the discounted intrinsic value, and optionally
 * cut by the option's bid and ask. Each step can be turned off through `ChangedSettings`. The
 * fixed quote carries NaN prices and zero sizes, so only the setting under test changes the
 * result.
 */
package com.fenvetro.dxprice.repeater.client;

import static com.fenvetro.dxprice.repeater.client.ClientSettings.DOES_CLIENT_CUT_PRICE_BY_BID_ASK;
import static com.fenvetro.dxprice.repeater.client.ClientSettings.DOES_CLIENT_CUT_PRICE_BY_INTRINSIC;
import static com.fenvetro.dxprice.repeater.client.ClientSettings.DOES_CLIENT_SHIFT_PRICE;
import static org.junit.Assert.assertEquals;

import org.junit.Rule;
import org.junit.Test;

public class TheoPriceProviderTest {

	private static final double NAN = Double.NaN;
	/**
	 * NaN prices and zero sizes give the bid/ask cut nothing to act on.
	 */
	private static final QuoteAndTrade NO_QUOTE = new QuoteAndTradeImpl(NAN, NAN, NAN, 0, 0);

	@Rule
	public final ChangedSettings changed = new ChangedSettings();

	private final TheoPriceProvider provider = new TheoPriceProvider(GlobalSettings.INSTANCE);

	/** Price 2, delta 0.5, gamma 0.1 at underlying 100; moved to 102 it is 3.2, intrinsic 2. */
	private final TheoPrice call = new TheoPriceImpl(2, 0.5, 0.1, 100, 1000, "SPY123", 0, 0);

	/** Underlying 110 with dividend 0.1 and strike 100 with interest 0.25: intrinsic 20, halved. */
	private final TheoPrice deepCall = new TheoPriceImpl(2, 0, 0, 110, 1000, "SPY123", 0.25, 0.1);

	private double callPrice(QuoteAndTrade quote) {
		return provider.getOptionPrice(call, quote, 102, 100, 1, false);
	}

	private double deepCallPrice(QuoteAndTrade quote) {
		return provider.getOptionPrice(deepCall, quote, 110, 100, 2, false);
	}

	@Test
	public void theoPriceIsShiftedToTheNewUnderlying() {
		// 2 + 0.5 × 2 + 0.1 × 2² / 2 = 3.2. For the put, a delta of -0.5 gives 2 − 1 + 0.2 = 1.2.
		assertEquals(3.2, callPrice(NO_QUOTE), 1e-9);
		TheoPrice put = new TheoPriceImpl(2, -0.5, 0.1, 100, 1000, "SPY123", 0, 0);
		assertEquals(1.2, provider.getOptionPrice(put, NO_QUOTE, 102, 100, 1, true), 1e-9);

		changed.set(DOES_CLIENT_SHIFT_PRICE, false);
		// With shifting off, the theo price of 2 comes back unchanged.
		assertEquals(2, callPrice(NO_QUOTE), 0);
	}

	@Test
	public void priceIsFlooredByTheDiscountedIntrinsicValue() {
		// The floor of 10 exceeds the theo of 2. The put with strike 150 against 110 reaches the
		// same floor of 10.
		assertEquals(10, deepCallPrice(NO_QUOTE), 1e-9);
		TheoPrice deepPut = new TheoPriceImpl(2, 0, 0, 110, 1000, "SPY123", 0.25, 0.1);
		assertEquals(10, provider.getOptionPrice(deepPut, NO_QUOTE, 110, 150, 2, true), 1e-9);

		changed.set(DOES_CLIENT_CUT_PRICE_BY_INTRINSIC, false);
		assertEquals(2, deepCallPrice(NO_QUOTE), 0);
	}

	@Test
	public void priceIsCutByTheOptionBidAndAsk() {
		// With the bid/ask cut off by default, even a crossed quote of 3.5/3.0 leaves 3.2 as it
		// is.
		assertEquals(3.2, callPrice(new QuoteAndTradeImpl(NAN, 3.5, 3.0, 1, 1)), 1e-9);

		changed.set(DOES_CLIENT_CUT_PRICE_BY_BID_ASK, true);
		// A bid of 3.5 with nonzero size lifts 3.2 to 3.5. Next, a sized ask of 3.0 lowers it,
		// while the bid with zero size is ignored.
		assertEquals(3.5, callPrice(new QuoteAndTradeImpl(NAN, 3.5, NAN, 1, 0)), 0);
		assertEquals(3.0, callPrice(new QuoteAndTradeImpl(NAN, 3.5, 3.0, 0, 1)), 0);
		// An ask of 0, or an ask with zero size, leaves 3.2 uncut.
		assertEquals(3.2, callPrice(new QuoteAndTradeImpl(NAN, NAN, 0, 0, 1)), 1e-9);
		assertEquals(3.2, callPrice(new QuoteAndTradeImpl(NAN, NAN, 3.0, 0, 0)), 1e-9);
		// A NaN theo stays NaN even with a valid quote.
		assertEquals(NAN, provider.getOptionPrice(new TheoPriceImpl(NAN, 0.5, 0.1, 100, 1000, "SPY123", 0, 0),
				new QuoteAndTradeImpl(NAN, 3.5, 3.0, 1, 1), 102, 100, 1, false), 0);

		QuoteAndTrade askBelowIntrinsic = new QuoteAndTradeImpl(NAN, NAN, 1.5, 0, 1);
		// The ask of 1.5 would cut the price, but the intrinsic floor of 10 still wins. With the
		// floor off, the ask's 1.5 is the result.
		assertEquals(10, deepCallPrice(askBelowIntrinsic), 1e-9);
		changed.set(DOES_CLIENT_CUT_PRICE_BY_INTRINSIC, false);
		assertEquals(1.5, deepCallPrice(askBelowIntrinsic), 0);
	}
}
