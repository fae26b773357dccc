/*
 * Builds an underlying price from two quotes and a trade, a composite price from two symbols with
 * a ratio, and call and put prices from theo values, then prints each. All of them use the global
 * settings. The underlying price feeds both option calls as their new underlying value. One
 * timestamp, `now`, anchors every event time, so the quote and trade ages follow from the offsets.
 */
import com.fenvetro.dxprice.repeater.client.ComplexUnderlyingPriceBuilder;
import com.fenvetro.dxprice.repeater.client.GlobalSettings;
import com.fenvetro.dxprice.repeater.client.QuoteAndTradeImpl;
import com.fenvetro.dxprice.repeater.client.Settings;
import com.fenvetro.dxprice.repeater.client.TheoPriceImpl;
import com.fenvetro.dxprice.repeater.client.TheoPriceProvider;
import com.fenvetro.dxprice.repeater.client.UnderlyingPriceBuilder;

import java.util.Map;

/**
 * Prices an underlying, a composite underlying, a call and a put with the default settings.
 */
public class Example {

	public static void main(String[] args) {
		Settings settings = GlobalSettings.INSTANCE;
		long now = System.currentTimeMillis();

		UnderlyingPriceBuilder underlying = new UnderlyingPriceBuilder(now, settings);
		underlying.setBidAsk(101.5, 102.5, now - 2000, now - 2000, 10, 10);
		// This quote replaces the previous one. The trade at 102.4 lies above its ask of 102.0, so
		// under the clamping that UnderlyingPriceBuilderTest checks, the price comes out as 102.0.
		underlying.setBidAsk(101.8, 102.0, now - 1000, now - 1000, 5, 7);
		underlying.setTrade(102.4, now - 500, 3);
		double newUnderlying = underlying.getPrice();
		System.out.println("underlying price: " + newUnderlying);

		// With a null provider, the builder uses what its setters receive. The price is SPY plus
		// 0.5 times XSP: 100 + 0.5 × 20 = 110 from the two mids.
		ComplexUnderlyingPriceBuilder composite = new ComplexUnderlyingPriceBuilder("SPY",
				Map.of("XSP", 0.5), now, null, settings);
		composite.setBidAsk("SPY", 99.9, 100.1, now, now, 5, 5);
		composite.setBidAsk("XSP", 19.9, 20.1, now, now, 1, 1);
		System.out.println("composite underlying price: " + composite.getPrice());

		TheoPriceProvider provider = new TheoPriceProvider(settings);
		TheoPriceImpl call = new TheoPriceImpl(4.0, 0.5, 0.1, 100.0, now - 60000, "SPY261218C100", 0.0, 0.0);
		// When shifting is on, the call moves from 4.0 at underlying 100 to 4 + 0.5 × 2 + 0.1 × 2²
		// / 2 = 5.2 at 102.
		System.out.println("call price: " + provider.getOptionPrice(call,
				new QuoteAndTradeImpl(Double.NaN, 4.9, 5.3, 10, 10), newUnderlying, 100.0, 1.0, false));
		TheoPriceImpl put = new TheoPriceImpl(3.0, -0.5, 0.1, 100.0, now - 60000, "SPY261218P100", 0.0, 0.0);
		System.out.println("put price: " + provider.getOptionPrice(put,
				new QuoteAndTradeImpl(Double.NaN, 1.9, 2.1, 10, 10), newUnderlying, 100.0, 1.0, true));
	}
}
