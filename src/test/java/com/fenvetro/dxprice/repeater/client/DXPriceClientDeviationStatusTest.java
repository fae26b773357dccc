/*
 * Tests the per-thread deviation status that the option price provider keeps. The status must
 * report only after its period has run out, and only while statistic logging is on. The tests also
 * check the text that one `Deviation` builds from a series of updates, and the short stack-trace
 * string. Reflection moves the period start back instead of waiting two real minutes.
 */
package com.fenvetro.dxprice.repeater.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.fenvetro.dxprice.repeater.client.DXPriceClientDeviationStatus.Deviation;

import org.junit.Rule;
import org.junit.Test;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

public class DXPriceClientDeviationStatusTest {

	private static final double NAN = Double.NaN;

	@Rule
	public final ChangedSettings changed = new ChangedSettings();

	/** Moves the start of the current report period of this thread's status 3 minutes back. */
	private static void startPeriodThreeMinutesAgo(TheoPriceProvider provider) throws ReflectiveOperationException {
		// The status sits in a `ThreadLocal`, so this helper reaches only the status of the
		// calling thread. It must run on the same thread as the `getOptionPrice` calls.
		Field reporter = TheoPriceProvider.class.getDeclaredField("deviationReporter");
		reporter.setAccessible(true);
		Object status = ((ThreadLocal<?>) reporter.get(provider)).get();
		Field lastReportTime = DXPriceClientDeviationStatus.class.getDeclaredField("lastReportTime");
		lastReportTime.setAccessible(true);
		// Three minutes back is past the two-minute report period, so the next price call triggers
		// a report.
		lastReportTime.setLong(status, System.currentTimeMillis() - 3 * 60 * 1000);
	}

	@Test
	public void optionPricesAreReportedAfterTwoMinutes() throws ReflectiveOperationException {
		List<String> logged = new ArrayList<>();
		Handler handler = new Handler() {
			@Override public void publish(LogRecord record) {
				logged.add(record.getMessage());
			}

			@Override public void flush() {
			}

			@Override public void close() {
			}
		};
		Logger logger = Logger.getLogger(DXPriceClientDeviationStatus.class.getName());
		logger.addHandler(handler);
		try {
			TheoPriceProvider provider = new TheoPriceProvider(GlobalSettings.INSTANCE);
			TheoPrice theo = new TheoPriceImpl(2, 0.5, 0.1, 100, 1000, "SPYABC123", 0, 0);
			QuoteAndTrade quote = new QuoteAndTradeImpl(NAN, NAN, NAN, 0, 0);
			provider.getOptionPrice(theo, quote, 102, 100, 1, false);
			provider.getOptionPrice(theo, quote, 102, 100, 1, false);
			// Two calls inside a fresh period must log nothing.
			assertTrue(logged.isEmpty());

			startPeriodThreeMinutesAgo(provider);
			provider.getOptionPrice(theo, quote, 102, 100, 1, false);
			assertEquals(1, logged.size());
			assertTrue(logged.get(0), logged.get(0).startsWith(
					"dxprice client theoprice status:\nSPYABC-T*1:T1000*2,U100.0,sh1.2,cU102.0dT"));

			// After logging is switched off, an expired period still passes without adding a
			// message.
			changed.set(ClientSettings.IS_CLIENT_STATISTIC_LOG_PRINTED, false);
			startPeriodThreeMinutesAgo(provider);
			provider.getOptionPrice(theo, quote, 102, 100, 1, false);
			assertEquals(1, logged.size());
		} finally {
			logger.removeHandler(handler);
		}
	}

	@Test
	public void deviationCountsEachServerTime() {
		Deviation deviation = new Deviation("SPY");
		QuoteAndTrade quote = new QuoteAndTradeImpl(NAN, 2.5, 3.0, 1, 1);
		// The two updates with server time 1000 fold into one `T1000*2` entry. The update with
		// server time 0 gets no `T` entry of its own, and the update at 2000 is kept as the latest
		// entry.
		deviation.update(new TheoPriceImpl(2, 0, 0, 101.5, 1000, "SPY1", 0, 0), quote, 2.2, 101.7, 2.4, 2500);
		deviation.update(new TheoPriceImpl(2, 0, 0, 101.6, 1000, "SPY1", 0, 0), quote, NAN, 101.7, 2.4, 2600);
		deviation.update(new TheoPriceImpl(2, 0, 0, 101.6, 0, "SPY1", 0, 0), quote, 2.2, 101.7, 2.4, 2600);
		deviation.update(new TheoPriceImpl(2, 0, 0, 102, 2000, "SPY1", 0, 0), quote, 3.5, NAN, 2.4, 2700);
		assertEquals("SPY-zT*1T*2:T2000*1,U102.0,sh1.5,A<1;"
				+ "T1000*2,U101.5:differentUndBug*1,sh0.2,NAN-1,B>1,I>1,cU101.7dT1500|", deviation.toString());
	}

	@Test
	public void stackTraceStringNamesTheTopFrame() {
		Exception error = new IllegalStateException();
		// The expected form is the exception's simple class name, then the simple class, method
		// and line of the top frame, joined by dashes.
		assertEquals("IllegalStateException DXPriceClientDeviationStatusTest-stackTraceStringNamesTheTopFrame-"
				+ error.getStackTrace()[0].getLineNumber(), DXPriceClientDeviationStatus.getStackTraceString(error));
		// With an empty stack trace, the place is given as "unknown place".
		error.setStackTrace(new StackTraceElement[0]);
		assertEquals("IllegalStateException unknown place", DXPriceClientDeviationStatus.getStackTraceString(error));
	}
}
