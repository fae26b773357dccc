package com.fenvetro.dxprice.repeater.client;

import static com.fenvetro.dxprice.repeater.client.impl.CommonSettings.ARE_NOT_POSITIVE_UND_QUOTES_USED;
import static com.fenvetro.dxprice.repeater.client.impl.CommonSettings.ARE_QUOTES_WITH_ZERO_SIZES_USED;
import static com.fenvetro.dxprice.repeater.client.impl.CommonSettings.QUOTE_VALIDITY_THRESHOLD;
import static com.fenvetro.dxprice.repeater.client.impl.CommonSettings.TRADE_VALIDITY_THRESHOLD;

/**
 * Accumulates the latest underlying bid, ask, trade and close for one calculation time. NaN and
 * Long.MIN_VALUE mean "no data yet", so the first valid update always passes the time checks.
 */
public class UnderlyingPriceBuilder implements UnderlyingPrice {

	private static final long serialVersionUID = 2;

	private double bid = Double.NaN;
	private double ask = Double.NaN;
	private double lastTrade = Double.NaN;
	private double closePrice = Double.NaN;
	private long bidTime = Long.MIN_VALUE;
	private long askTime = Long.MIN_VALUE;
	private long lastTime = Long.MIN_VALUE;
	private long closeTime = Long.MIN_VALUE;
	private final Settings settings;
	private final long calculationTime;

	public UnderlyingPriceBuilder(long calculationTime, Settings settings) {
		this.calculationTime = calculationTime;
		this.settings = settings;
	}

	public void setBidAsk(double bid, double ask, long bidTime, long askTime,
			long bidSize, long askSize) {
		// When non-positive quotes are disallowed, a non-positive ask rejects the whole call, and
		// the bid is dropped with it.
		if (!settings.get(ARE_NOT_POSITIVE_UND_QUOTES_USED) && ask <= 0)
			return;
		// Equal times replace the stored bid. A newer bid with zero size is skipped unless
		// zero-size quotes are allowed.
		if (bidTime >= this.bidTime && !Double.isNaN(bid)
				&& (settings.get(ARE_NOT_POSITIVE_UND_QUOTES_USED) || bid >= 0)
				&& !exceedQuoteValidityThreshold(bidTime)
				&& (settings.get(ARE_QUOTES_WITH_ZERO_SIZES_USED) || bidSize != 0)) {
			this.bid = bid;
			this.bidTime = bidTime;
		}
		// The ask needs no sign check here because the early return above already handles it.
		if (askTime >= this.askTime
				&& !Double.isNaN(ask)
				&& !exceedQuoteValidityThreshold(askTime)
				&& (settings.get(
						ARE_QUOTES_WITH_ZERO_SIZES_USED) || askSize != 0)) {
			this.ask = ask;
			this.askTime = askTime;
		}
	}

	public void setTrade(double lastTrade, long lastTime, long lastSize) {
		if (!settings.get(ARE_NOT_POSITIVE_UND_QUOTES_USED)
				&& lastTrade <= 0)
			return;
		// Trades are not checked against either validity threshold here.
		if (lastTime >= this.lastTime && !Double.isNaN(lastTrade)) {
			this.lastTrade = lastTrade;
			this.lastTime = lastTime;
		}
	}

	public void setClosePrice(double closePrice, long closeTime) {
		if (!settings.get(ARE_NOT_POSITIVE_UND_QUOTES_USED)
				&& closePrice <= 0)
			return;
		if (closeTime >= this.closeTime && !Double.isNaN(closePrice)) {
			this.closePrice = closePrice;
			this.closeTime = closeTime;
		}
	}

	@Override
	public double getClosePrice() {
		return closePrice;
	}

	@Override
	public double getPrice() {
		double price = lastTrade;
		if (Double.isNaN(price))
			return getMidPrice();
		if (price <= 0
				&& !settings.get(ARE_NOT_POSITIVE_UND_QUOTES_USED))
			return getMidPrice();
		// A crossed market (bid > ask) returns the trade as is. Otherwise the trade is clamped
		// into [bid, ask]: bid 10, ask 11, trade 12 gives 11. A NaN bid or ask never clamps,
		// because comparisons with NaN are false.
		if (bid > ask)
			return price;
		if (price < bid)
			price = bid;
		if (price > ask)
			price = ask;
		return price;
	}

	/**
	 * Returns (bid + ask) / 2, falling back to the ask or the bid alone, or
	 * NaN if no valid quotes are available.
	 */
	double getMidPrice() {
		if (!Double.isNaN(bid) && !Double.isNaN(ask)) {
			// bid 10 and ask 11 give 10.5. If only one side is positive, that side is used.
			if (bid > 0 && ask > 0
					|| settings.get(ARE_NOT_POSITIVE_UND_QUOTES_USED))
				return (bid + ask) / 2;
			else if (ask > 0)
				return ask;
			else if (bid > 0)
				return bid;
		}
		if (!Double.isNaN(ask)
				&& (ask > 0 || settings
						.get(ARE_NOT_POSITIVE_UND_QUOTES_USED)))
			return ask;
		if (!Double.isNaN(bid)
				&& (bid > 0 || settings
						.get(ARE_NOT_POSITIVE_UND_QUOTES_USED)))
			return bid;
		return Double.NaN;
	}

	public boolean exceedQuoteValidityThreshold(long priceTime) {
		return exceedValidityThreshold(priceTime, calculationTime,
				settings.get(QUOTE_VALIDITY_THRESHOLD));
	}

	/**
	 * Returns whether the price with the specified time has expired for the
	 * calculation time according to the trade validity threshold.
	 * @param priceTime the time of the price
	 * @return Whether the price with the specified time has expired.
	 */
	public boolean exceedTradeValidityThreshold(long priceTime) {
		return exceedValidityThreshold(priceTime, calculationTime,
				settings.get(TRADE_VALIDITY_THRESHOLD));
	}

	/**
	 * Returns whether the price with the specified time has expired for the
	 * specified calculation time with the specified validity threshold.
	 * <tt>quoteValidityThreshold</tt> is measured in hours, zero disables
	 * the check.
	 * @param priceTime the time of the last price including bid, ask and last
	 *                  trade
	 * @param calcTime the calculation time
	 * @param quoteValidityThreshold the validity threshold measured in hours
	 * @return Whether the price with the specified time has expired for the
	 *         specified calculation time with the specified validity
	 *         threshold.
	 */
	public static boolean exceedValidityThreshold(long priceTime,
			long calcTime, long quoteValidityThreshold) {
		// The hours are converted to milliseconds in long arithmetic: 2 hours gives 7,200,000 ms.
		// A price older than calcTime minus that amount has expired.
		return quoteValidityThreshold != 0
				// If the price is expired
				&& priceTime < calcTime - quoteValidityThreshold * 60 * 60
						* 1000;
	}

	@Override
	public long getTimeOfLastAvailableData() {
		// Stays Long.MIN_VALUE until a bid, ask or trade has been accepted.
		return Math.max(lastTime, Math.max(bidTime, askTime));
	}

	@Override
	public long getTimeOfLastAvailableCloseData() {
		return closeTime;
	}

}
