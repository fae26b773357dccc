/*
 * Immutable holder that returns the five values passed to its constructor unchanged.
 */
package com.fenvetro.dxprice.repeater.client;

public class QuoteAndTradeImpl implements QuoteAndTrade {

	private final double lastTrade;
	private final double bid;
	private final double ask;
	private final long bidsize;
	private final long asksize;

	public QuoteAndTradeImpl(double lastTrade, double bid, double ask, long bidSize, long askSize) {
		// The constructor takes lastTrade first, then bid, ask, bidSize and askSize. This differs
		// from the getter order in the interface, so positional callers must follow the
		// constructor.
		this.lastTrade = lastTrade;
		this.bid = bid;
		this.ask = ask;
		this.bidsize = bidSize;
		this.asksize = askSize;
	}

	@Override
	public double getBid() {
		return bid;
	}

	@Override
	public double getAsk() {
		return ask;
	}

	@Override
	public double getLastTrade() {
		return lastTrade;
	}

	@Override
	public long getBidSize() {
		return bidsize;
	}

	@Override
	public long getAskSize() {
		return asksize;
	}
}
