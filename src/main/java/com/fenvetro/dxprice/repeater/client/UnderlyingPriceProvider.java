/*
 * Looks up the UnderlyingPrice for a given symbol string.
 */
package com.fenvetro.dxprice.repeater.client;

public interface UnderlyingPriceProvider {

	public UnderlyingPrice getPrice(String symbol);
}
