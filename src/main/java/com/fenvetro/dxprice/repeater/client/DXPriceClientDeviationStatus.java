/*
 * Collects statistics that compare client-calculated option prices with the server theo price, the
 * option quote and the intrinsic value, and logs them at INFO level about every two minutes while
 * the statistic setting is on. Each sample goes to a Deviation for its symbol prefix. That
 * Deviation keeps one counter set for each server theo time. When a report is due, the collected
 * map is printed and then emptied. The state is kept in plain fields and maps with no locking.
 */
package com.fenvetro.dxprice.repeater.client;

import com.fenvetro.logging.Logging;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Collections;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

/**
 * Count differences between dxprice-reported theoprice
 * and price calculated by client and periodically prints them to log at INFO level.
 * Not synchronized; TheoPriceProvider keeps one instance per thread.
 */

public class DXPriceClientDeviationStatus {
	private static final Logging log = Logging.getLogging(DXPriceClientDeviationStatus.class);
	
	/**
	 * DecimalFormat is not thread-safe, so each thread gets its own copy. The US symbols fix the
	 * decimal separator to a dot, and at most four fraction digits are printed.
	 */
	private static final ThreadLocal<DecimalFormat> DECIMAL_FORMAT = new ThreadLocal<DecimalFormat>() {
		@Override protected DecimalFormat initialValue() {
			return new DecimalFormat("#.####", DecimalFormatSymbols.getInstance(Locale.US));
		}
	};

	/** how many symbols of tick are used to construct prefix */
	private final static int OPTION_PREFIX_LENGHT = 6;


	private final static long frequency = 120000;// 2mins
	// symbol prefix -> Statistic

	private final Map<String, Deviation> all = new HashMap<>();
	/**
	 * Zero means no call has been seen yet. The first call only starts the clock, so the first
	 * report comes on a call made more than frequency ms later.
	 */
	private long lastReportTime = 0;

	private final Settings settings;

	public DXPriceClientDeviationStatus(Settings settings) {
		this.settings = settings;
		// The setting is read here only to log this message. updateDeviationStatus reads it again
		// on each call, so a later change takes effect without a new instance.
		if (!this.settings.get(ClientSettings.IS_CLIENT_STATISTIC_LOG_PRINTED)) {
			log.info("dxprice client statistic is disabled");
		}
	}

	/**
	 * Reports are only triggered from this method. When more than frequency ms have passed since
	 * the last report, the collected statistics are logged and cleared first, so the current
	 * sample starts the new period.
	 */
	public void updateDeviationStatus(double newPrice, TheoPrice theoPrice, QuoteAndTrade optionPrices, double newUndPrice, double intrisicValue, long calculationTime) {
		if (!settings.get(ClientSettings.IS_CLIENT_STATISTIC_LOG_PRINTED)) {
			return;
		}
		try {
			long time = System.currentTimeMillis();
			if (this.lastReportTime == 0) {
				lastReportTime = time;
			} else if (frequency < (time - lastReportTime)) {
				lastReportTime = time;
				reportAndReset();
			}
			String symbol = theoPrice.getSymbol();
			// A symbol longer than six characters keeps its first six, so ABCDEFGH becomes ABCDEF.
			// A shorter symbol is used whole.
			String prefix = symbol.length() <= OPTION_PREFIX_LENGHT ? symbol : symbol.substring(0, OPTION_PREFIX_LENGHT);
			update(prefix, theoPrice, optionPrices, newUndPrice, newPrice, intrisicValue, calculationTime);
		} catch (Throwable e) {
			log.error("dxprice error " + getStackTraceString(e));
		}
	}

	public static String getStackTraceString(Throwable t) {
		StackTraceElement[] stackTrace = t.getStackTrace();
		String name = t.getClass().getSimpleName();
		if (stackTrace == null || stackTrace.length == 0) {
			name += " unknown place";
		} else {
			int ind = 0;//expected Deviation update
			StackTraceElement element = stackTrace[ind];
			String fileName = element.getFileName();
			name += " " + fileName.substring(0, fileName.length() - ".java".length()) + "-" + element.getMethodName() + "-" + element.getLineNumber();
		}
		return name;
	}

	/**
	 * The header is logged even when nothing was collected, so an empty period still produces a
	 * log line.
	 */
	private void reportAndReset() {
		StringBuilder report = new StringBuilder();
		report.append("dxprice client theoprice status:");
		if (!all.isEmpty()) {
			verbosePrintAndClear(report);
		}
		log.info(report.toString());
	}

	/**
	 * Summaries follow HashMap order and are not separated, since each one ends with '|'. Clearing
	 * the map makes the next period start with no prefixes.
	 */
	private void verbosePrintAndClear(StringBuilder report) {
		report.append("\n");
		for (Deviation deviation : all.values()) {
			report.append(deviation);
		}
		all.clear();
	}


	/**
	 * Counters for all samples of one prefix that share the same server theo time. The server
	 * underlying price seen first for that time is kept as the reference.
	 */
	static class DeviationForFixedServerTime {
		private int lessThanBid;
		private int greaterThanAsk;
		private int lessThanIntrinsic;
		private int nanCount;
		private int totalCalls;
		private final double lastReceivedUnd;
		private double maxPriceShift;
		private int differentClientUnds;
		private final long lastReceivedTime;
		private double lastClientUnd;
		private long maxClientTime;
		private int nanClientUnd;

		/**
		 * Counts samples whose server underlying price differs from the reference kept for the
		 * same server time.
		 */
		private int differUndsBug;

		DeviationForFixedServerTime(long time, double und) {
			lessThanBid = 0;
			greaterThanAsk = 0;
			lessThanIntrinsic = 0;
			nanCount = 0;
			totalCalls = 0;
			maxPriceShift = Double.NaN;
			differentClientUnds = 0;
			// -1 means nothing seen yet. The first non-NaN client underlying that is not -1 counts
			// as a change, and maxClientTime stays -1 until a change happens.
			lastClientUnd = -1;
			maxClientTime = -1;
			nanClientUnd = 0;
			differUndsBug = 0;
			this.lastReceivedTime = time;
			this.lastReceivedUnd = und;
		}

		/**
		 * The underlying checks run before the NaN price check. A NaN price is still counted in
		 * totalCalls and in the underlying counters, but is skipped by the price comparisons.
		 */
		public void update(TheoPrice theoprice, QuoteAndTrade quoteAndTrade, double newPrice, double newUndPrice, double intrisicValue, long calcTime) {
			totalCalls++;
			if (theoprice.getUndPrice() != lastReceivedUnd)
				differUndsBug++;
			if (Double.isNaN(newUndPrice)) {
				nanClientUnd++;
			} else if (lastClientUnd != newUndPrice){
				maxClientTime = Math.max(maxClientTime, calcTime);
				differentClientUnds++;
				lastClientUnd = newUndPrice;
			}
			if (Double.isNaN(newPrice)) {
				nanCount++;
				return;
			}
			// Keeps the largest absolute gap to the server price. A new price of 2.5 against a
			// theo price of 2.3 records 0.2.
			if (Double.isNaN(maxPriceShift) || maxPriceShift < Math.abs(newPrice - theoprice.getPrice())) {
				maxPriceShift = Math.abs(newPrice - theoprice.getPrice());
			}
			// Only a numeric ask with a non-zero size that is above intrinsic value is checked.
			// This matches TheoPriceProvider, which ignores asks below intrinsic value when
			// cutting by intrinsic value is on.
			if (!Double.isNaN(quoteAndTrade.getAsk()) && quoteAndTrade.getAskSize() != 0L) {
				if (quoteAndTrade.getAsk() > intrisicValue) {//intristic can be greater than ask
					if (newPrice > quoteAndTrade.getAsk())
						greaterThanAsk++;
				}
			}
			if (!Double.isNaN(quoteAndTrade.getBid()) && quoteAndTrade.getBidSize() != 0L) {
				if (newPrice < quoteAndTrade.getBid())
					lessThanBid++;
			}
			if (newPrice < intrisicValue)
				lessThanIntrinsic++;
		}

		/**
		 * An example output is T1000*5,U100.0,sh0.2,NAN-1,cU100.5*2dT40. Server time, call count
		 * and server underlying are always printed; the other parts appear only when non-zero. dT
		 * is maxClientTime minus the server time, here 1040 - 1000.
		 */
		@Override public String toString() {
			StringBuilder builder = new StringBuilder();
			builder.append("T").append(lastReceivedTime);
			builder.append("*").append(totalCalls);
			builder.append(",U").append(lastReceivedUnd);
			if (differUndsBug != 0) {
				builder.append(":differentUndBug*").append(differUndsBug);
			}
			if (!Double.isNaN(maxPriceShift))
				builder.append(",sh").append(DECIMAL_FORMAT.get().format(maxPriceShift));
			if (nanCount != 0) builder.append(",NAN-").append(nanCount);
			if (lessThanBid != 0) builder.append(",B>").append(lessThanBid);//bid > price
			if (greaterThanAsk != 0)
				builder.append(",A<").append(greaterThanAsk);//ask < price
			if (lessThanIntrinsic != 0)
				builder.append(",I>").append(lessThanIntrinsic);//intrinsic > price
			// uNAN and dT are printed only inside this block. NaN client underlyings are therefore
			// not reported when no numeric client underlying was recorded.
			if (differentClientUnds != 0) {
				builder.append(",cU").append(lastClientUnd);
				if (differentClientUnds != 1)
					builder.append("*").append(differentClientUnds);
				if (nanClientUnd != 0) builder.append(",uNAN-").append(nanClientUnd);
				if (maxClientTime != -1)
					builder.append("dT").append(maxClientTime - lastReceivedTime);
			}
			return builder.toString();
		}
	}

	public static class Deviation {
		private final String symbolPrefix;
		// retrieval of statistic for fixed server time
		private final Map<Long, DeviationForFixedServerTime> devs = new TreeMap<>(Collections.reverseOrder());
		private int zeroDifferTimesCounter;

		Deviation(String prefix) {
			this.symbolPrefix = prefix;
			this.zeroDifferTimesCounter = 0;
		}

		public void update(TheoPrice theoprice, QuoteAndTrade quoteAndTrade, double newPrice, double newUndPrice, double intrisicValue, long calcTime) {
			// Samples with server time zero are only counted; they get no entry for a server time.
			if (theoprice.getTime() == 0) {
				zeroDifferTimesCounter++;
				return;
			}
			DeviationForFixedServerTime deviationForFixedServerTime = devs.get(theoprice.getTime());
			if (deviationForFixedServerTime == null) {
				deviationForFixedServerTime = new DeviationForFixedServerTime(theoprice.getTime(), theoprice.getUndPrice());
				devs.put(theoprice.getTime(), deviationForFixedServerTime);
			}
			deviationForFixedServerTime.update(theoprice, quoteAndTrade, newPrice, newUndPrice, intrisicValue, calcTime);
		}

		@Override public String toString() {
			StringBuilder builder = new StringBuilder(symbolPrefix);
			builder.append("-");
			if (zeroDifferTimesCounter != 0)
				builder.append("zT*").append(zeroDifferTimesCounter);
			if (devs.size() != 0) {
				builder.append("T*").append(devs.size()).append(":");
				int counter = 0;
				for (DeviationForFixedServerTime dev : devs.values()) {
					builder.append(dev);
					counter++;
					// The separator goes between entries, never after the last one.
					if (counter != devs.size()) {
						builder.append(";");
					}
				}
			}
			builder.append("|");
			return builder.toString();
		}
	}

	/**
	 * Creates the Deviation for a prefix the first time the prefix is seen. It stays in the map
	 * until the next report clears it.
	 */
	private void update(String prefix, TheoPrice theoPrice, QuoteAndTrade quoteAndTrade, double newUndPrice, double newPrice, double intrisicValue, long calcTime) {
		Deviation old = all.get(prefix);
		if (old == null) {
			old = new Deviation(prefix);
			all.put(prefix, old);
		}
		old.update(theoPrice, quoteAndTrade, newPrice, newUndPrice, intrisicValue, calcTime);
	}

	/**
	 * TheoPriceProvider takes its settings from the instance kept for each thread.
	 */
	public Settings getSettings() {
		return settings;
	}
}
