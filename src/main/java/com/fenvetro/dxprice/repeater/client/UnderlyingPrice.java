/*
 * Defines read access to an underlying's current price, close price and the times of its latest
 * data. It also provides a shared placeholder for an underlying with no known price.
 */
package com.fenvetro.dxprice.repeater.client;

import java.io.Serializable;

public interface UnderlyingPrice extends Serializable {
	public double getPrice();

	public double getClosePrice();

	public long getTimeOfLastAvailableData();

	public long getTimeOfLastAvailableCloseData();

	/**
	 * The placeholder returns NaN prices, which make any sum built from them NaN, such as a
	 * composite price. Its times are Long.MIN_VALUE, the starting value of a maximum taken over
	 * times.
	 */
	public final static class UndefinedUnderlyingPrice implements UnderlyingPrice {
		private final static UndefinedUnderlyingPrice UNDEFINED_UNDERLYING_PRICE = new UndefinedUnderlyingPrice();

		public static UndefinedUnderlyingPrice getInstance() {
			return UNDEFINED_UNDERLYING_PRICE;
		}

		private UndefinedUnderlyingPrice() {
		}

		@Override
		public double getPrice() {
			return Double.NaN;
		}

		@Override
		public double getClosePrice() {
			return Double.NaN;
		}

		@Override
		public long getTimeOfLastAvailableData() {
			return Long.MIN_VALUE;
		}

		@Override
		public long getTimeOfLastAvailableCloseData() {
			return Long.MIN_VALUE;
		}
	}
}
