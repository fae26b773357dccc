/*
 * Immutable value holder that stores the eight values given to its constructor and returns each
 * one unchanged.
 */
package com.fenvetro.dxprice.repeater.client;

public class TheoPriceImpl implements TheoPrice {

	private final double price;
	private final double delta;
	private final double gamma;
	private final double undprice;
	private final long time;
	private final String symbol;
	private final double dividend;
	private final double interest;

	/**
	 * The last two parameters are interest and then dividend, the reverse of the field order.
	 * Swapping them at a call site exchanges the rates that TheoPriceProvider uses to discount the
	 * strike and the underlying price.
	 */
	public TheoPriceImpl(double price, double delta, double gamma, double undprice, long time, String symbol, double interest, double dividend) {
		this.price = price;
		this.delta = delta;
		this.gamma = gamma;
		this.undprice = undprice;
		this.time = time;
		this.symbol = symbol;
		this.dividend = dividend;
		this.interest = interest;
	}

	@Override public double getPrice() {
		return price;
	}

	@Override public double getDelta() {
		return delta;
	}

	@Override public double getGamma() {
		return gamma;
	}

	@Override public double getUndPrice() {
		return undprice;
	}

	@Override public long getTime() {
		return time;
	}

	@Override public String getSymbol() {
		return symbol;
	}

	@Override public double getDividend() {
		return dividend;
	}

	@Override public double getInterest() {
		return interest;
	}
}
