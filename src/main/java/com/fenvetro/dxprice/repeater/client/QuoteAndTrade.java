/*
 * Read access to an option's current bid, ask, last trade price, bid size and ask size.
 */
package com.fenvetro.dxprice.repeater.client;

public interface QuoteAndTrade {
	public double getBid();

	public double getAsk();

	public double getLastTrade();

	public long getBidSize();

	public long getAskSize();

}
