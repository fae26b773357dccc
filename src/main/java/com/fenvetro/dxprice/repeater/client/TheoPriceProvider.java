package com.fenvetro.dxprice.repeater.client;

public class TheoPriceProvider {

	/**
	 * One status object per thread, so its unsynchronized maps and counters are touched by one
	 * thread only; each thread reports its own statistics.
	 */
	private final ThreadLocal<DXPriceClientDeviationStatus> deviationReporter;

	public TheoPriceProvider(Settings settings) {
		deviationReporter = new ThreadLocal<DXPriceClientDeviationStatus>() {
			@Override protected DXPriceClientDeviationStatus initialValue() {
				return new DXPriceClientDeviationStatus(settings);
			}
		};
	}


	/**
	 * Calculates option price from theoprice, optionally shifted to the new underlying price
	 * and cut by intrinsic value and by bid/ask according to settings.
	 * Shift formula is dprice = delta*dUnd + 0.5*gamma*dUnd^2.
	 * @param coercedCoeff coefficient the intrinsic value is divided by
	 * @param isPut true for put options, false for call options
	 * @return option price
	 */
	public double getOptionPrice(TheoPrice theoPrice, QuoteAndTrade optionPrices, double newUndPrice, double coercedStrike, double coercedCoeff, boolean isPut) {
		DXPriceClientDeviationStatus deviationStatus = deviationReporter.get();
		Settings settings = deviationStatus.getSettings();
		double calcPrice = theoPrice.getPrice();
		double delta = theoPrice.getDelta();
		double undprice = theoPrice.getUndPrice();
		double gamma = theoPrice.getGamma();
		double res = settings.get(ClientSettings.DOES_CLIENT_SHIFT_PRICE) ? shiftedPrice(calcPrice, delta, gamma, undprice, newUndPrice) : calcPrice;
		// Example: underlying 100 with dividend 0.02 gives 98.04, strike 95 with interest 0.01
		// gives 94.06, so a call's intrinsic value is 3.98 before dividing by coercedCoeff.
		double undWithYield = newUndPrice / (1 + theoPrice.getDividend());
		double discountedStrike = coercedStrike / (1 + theoPrice.getInterest());
		double intrisicValue = isPut ?
		                       Math.max(0., discountedStrike - undWithYield) :
		                       Math.max(0., undWithYield - discountedStrike);
		intrisicValue = intrisicValue / coercedCoeff;

		// The statistics see the price before cutting, so they measure the shift alone.
		deviationStatus.updateDeviationStatus(res, theoPrice, optionPrices, newUndPrice, intrisicValue, System.currentTimeMillis());

		// A NaN price is returned unchanged.
		if (!Double.isNaN(res)) {
			if (settings.get(ClientSettings.DOES_CLIENT_CUT_PRICE_BY_INTRINSIC) && res < intrisicValue) {
				res = intrisicValue;
			}
			// The ask is applied last and overrides the intrinsic and bid floors. For that reason
			// an ask below intrinsic is skipped while the intrinsic cut is enabled, and a zero ask
			// is never used.
			if (settings.get(ClientSettings.DOES_CLIENT_CUT_PRICE_BY_BID_ASK)) {
				if (!Double.isNaN(optionPrices.getBid()) && optionPrices.getBidSize() != 0L) {
					res = Math.max(res, optionPrices.getBid());
				}
				// ask below intrinsic value is not used when cutting by intrinsic value is enabled
				if (!Double.isNaN(optionPrices.getAsk()) && optionPrices.getAsk() != 0D && optionPrices.getAskSize() != 0L && ((optionPrices.getAsk() >= intrisicValue)
						|| !settings.get(ClientSettings.DOES_CLIENT_CUT_PRICE_BY_INTRINSIC))) {
					res= Math.min(res, optionPrices.getAsk());
				}
			}
		}
		return res;
	}

	/**
	 * Example: price 2.0, delta 0.5, gamma 0.1, underlying from 100 to 102 gives 2 + 1.0 +
	 * 0.5*0.1*4 = 3.2.
	 */
	public static double shiftedPrice(double price, double delta, double gamma, double oldUndPrice, double newUndPrice) {
		return price + delta * (newUndPrice - oldUndPrice) + 0.5 * gamma * (newUndPrice - oldUndPrice) * (newUndPrice - oldUndPrice);
	}

}
