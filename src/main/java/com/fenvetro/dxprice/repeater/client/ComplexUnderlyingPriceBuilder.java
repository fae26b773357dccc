package com.fenvetro.dxprice.repeater.client;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * Builder of complex underlying price: price of the main underlying
 * plus prices of additional underlyings multiplied by their ratios.
 */
public class ComplexUnderlyingPriceBuilder implements Serializable {
	private static final long serialVersionUID = 2L;

	private final String mainUnd;
	private final Map<String, Double> additionalUnderlyings;

	/**
	 * Exactly one of priceBuilders and prices is non-null, depending on whether a provider was
	 * given to the constructor.
	 */
	private final Map<String, UnderlyingPriceBuilder> priceBuilders;
	private final Map<String, UnderlyingPrice> prices;

	/**
	 * Creates {@code ComplexUnderlyingPriceBuilder} filled with data from undPriceProvider
	 * @see UnderlyingPriceProvider
	 * @param mainUnderlying underlying, SPY for mini SPY options
	 * @param additionalUnderlyings associated ratios
	 * @param calculationTime theo book calculation time
	 * @param undPriceProvider price provider, which used to get default underlying prices, could be {@code null}
	 * @param settings settings to setup {@code UnderlyingPriceBuilder}
	 */
	public ComplexUnderlyingPriceBuilder(String mainUnderlying, Map<String, Double> additionalUnderlyings, long calculationTime, UnderlyingPriceProvider undPriceProvider, Settings settings) {
		this.mainUnd = mainUnderlying;
		this.additionalUnderlyings = additionalUnderlyings;
		// Without a provider, each symbol gets a builder that the setters below feed. With a
		// provider, prices are fetched once here and the setters ignore later updates.
		if (undPriceProvider == null) {
			prices = null;
			// The capacity of 1 only sets the initial size; the map grows to hold every additional
			// underlying.
			priceBuilders = new HashMap<>(1);
			priceBuilders.put(mainUnderlying, new UnderlyingPriceBuilder(calculationTime, settings));
			for (String und : additionalUnderlyings.keySet()) {
				priceBuilders.put(und, new UnderlyingPriceBuilder(calculationTime, settings));
			}
		} else {
			priceBuilders = null;
			prices = new HashMap<>(1);
			prices.put(mainUnderlying, undPriceProvider.getPrice(mainUnderlying));
			for (String und : additionalUnderlyings.keySet()) {
				prices.put(und, undPriceProvider.getPrice(und));
			}
		}
	}

	/**
	 * Update bid and ask price for given underlying symbol
	 */
	public void setBidAsk(String symbol, double bid, double ask, long bidTime, long askTime, long bidSize, long askSize) {
		// The prices came from the provider, so market updates are dropped.
		if (prices != null) {
			return;
		}
		// The symbol must be the main underlying or one of the additional underlyings. Any other
		// symbol gets null from the map and throws NullPointerException.
		priceBuilders.get(symbol).setBidAsk(bid, ask, bidTime, askTime, bidSize, askSize);
	}

	/**
	 * Updates last trade price for given underlying symbol
	 */
	public void setTrade(String symbol, double lastTrade, long lastTime, long lastSize) {
		if (prices != null) {
			return;
		}
		priceBuilders.get(symbol).setTrade(lastTrade, lastTime, lastSize);
	}

	/**
	 * Updates close price for underlying
	 */
	public void setClosePrice(String symbol, double closePrice, long closeTime) {
		if (prices != null) {
			return;
		}
		priceBuilders.get(symbol).setClosePrice(closePrice, closeTime);
	}

	/**
	 * Provides current composite underlying price
	 */
	public double getPrice() {
		// Both maps hold UnderlyingPrice values, so one helper serves both modes.
		return getPrice(prices == null ? priceBuilders : prices);
	}

	/**
	 * Example: main 100.0 plus one additional underlying with ratio 0.5 at 20.0 gives 100 + 0.5*20
	 * = 110.0. A NaN from any component makes the sum NaN.
	 */
	private double getPrice(Map<String, ? extends UnderlyingPrice> prices) {
		double res = prices.get(mainUnd).getPrice();
		for (Map.Entry<String, Double> unds : additionalUnderlyings.entrySet()) {
			res += unds.getValue() * prices.get(unds.getKey()).getPrice();
		}
		return res;
	}

	private double getClosePrice(Map<String, ? extends UnderlyingPrice> prices) {
		double res = prices.get(mainUnd).getClosePrice();
		for (Map.Entry<String, Double> unds : additionalUnderlyings.entrySet()) {
			res += unds.getValue() * prices.get(unds.getKey()).getClosePrice();
		}
		return res;
	}

	/**
	 * Provides current composite underlying close price
	 */
	public double getClosePrice() {
		return getClosePrice(prices == null ? priceBuilders : prices);
	}

	/**
	 * Returns timestamp of last available data in the past for composite underlying price
	 */
	public long getTimeOfLastAvailableData() {
		return getTimeOfLastAvailableData(prices == null ? priceBuilders : prices);
	}

	private static long getTimeOfLastAvailableData(Map<String, ? extends UnderlyingPrice> prices) {
		// Takes the latest time across all components, so a single fresh component makes the whole
		// composite count as fresh.
		long result = Long.MIN_VALUE;
		for (UnderlyingPrice builder : prices.values()) {
			result = Math.max(result, builder.getTimeOfLastAvailableData());
		}
		return result;
	}

	private static long getTimeOfLastAvailableCloseData(Map<String, ? extends UnderlyingPrice> prices) {
		long result = Long.MIN_VALUE;
		for (UnderlyingPrice builder : prices.values()) {
			result = Math.max(result, builder.getTimeOfLastAvailableCloseData());
		}
		return result;
	}

	/**
	 * Returns timestamp of last available close data in the past for composite underlying price
	 */
	public long getTimeOfLastAvailableClosePrice() {
		return getTimeOfLastAvailableCloseData(prices == null ? priceBuilders : prices);
	}
}
