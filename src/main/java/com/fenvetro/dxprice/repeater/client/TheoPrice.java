/*
 * Read access to a server theo price with its delta, gamma, underlying price, time, symbol,
 * dividend and interest.
 */
package com.fenvetro.dxprice.repeater.client;

public interface TheoPrice {
	double getPrice();

	double getDelta();

	double getGamma();

	double getUndPrice();

	long getTime();

	String getSymbol();

	double getDividend();

	double getInterest();
}
