/*
 * Declares the typed setting keys used by the pricing code and loads their values. On
 * construction, each registered key's raw text is read from Context and parsed through its
 * PropertyType, falling back to the type's default when the text is absent. The result is stored
 * as a Property in an IndexedSet that getSettings returns. Parsed values are logged, except for
 * keys whose name contains "password". Any parse failure stops construction with a
 * RuntimeException, so a settings object never exists with only some keys loaded.
 * UnderlyingPriceBuilder passes several of these keys to its Settings object.
 */
package com.fenvetro.dxprice.repeater.client.impl;

import com.fenvetro.dxprice.repeater.client.impl.PropertyType.BooleanType;
import com.fenvetro.dxprice.repeater.client.impl.PropertyType.DoubleType;
import com.fenvetro.dxprice.repeater.client.impl.PropertyType.FileType;
import com.fenvetro.dxprice.repeater.client.impl.PropertyType.IntegerType;
import com.fenvetro.dxprice.repeater.client.impl.PropertyType.MapType;
import com.fenvetro.dxprice.repeater.client.impl.PropertyType.StringType;
import com.fenvetro.logging.Logging;
import com.fenvetro.util.IndexedSet;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

/**
 * Settings built from global {@link Context properties}.
 * Values are read once from Context when an instance is built.
 */
public class CommonSettings implements SubSettings {

	private static final Logging log = Logging.getLogging(CommonSettings.class);

	/**
	 * With the default false, UnderlyingPriceBuilder.setBidAsk keeps a bid or ask only when its
	 * size is non-zero, so a quote with bidSize 0 leaves the previous bid in place.
	 */
	public static final PropertyType<Boolean> ARE_QUOTES_WITH_ZERO_SIZES_USED = new BooleanType(
			"are.quotes.with.zero.sizes.used", false);

	/**
	 * With the default false, setBidAsk drops the whole update when ask <= 0 and rejects a
	 * negative bid. setTrade and setClosePrice ignore values <= 0, and getMidPrice returns only
	 * positive sides; for example, bid 0 and ask 5 yield 5 rather than 2.5.
	 */
	public static final PropertyType<Boolean> ARE_NOT_POSITIVE_UND_QUOTES_USED = new BooleanType(
			"are.not.positive.und.quotes.used", false);

	/**
	 * Quotes older than this threshold relative to the calculation time are
	 * ignored, zero disables the check.
	 * <strong>MEASURED IN HOURS.</strong>
	 */
	public static final PropertyType<Integer> QUOTE_VALIDITY_THRESHOLD = new IntegerType(
			"quote.validity.threshold", 0);

	/**
	 * Validity threshold for trades, zero disables the check.
	 * <strong>MEASURED IN HOURS.</strong>
	 */
	public static final PropertyType<Integer> TRADE_VALIDITY_THRESHOLD = new IntegerType(
			"trade.validity.threshold", 2);

	public static final PropertyType<Boolean> USE_OPTION_TRADES =
			new BooleanType("use.option.trades", true);

	/**
	 * The default is null, and BooleanType.parseImpl(null) returns null, so an unset key yields a
	 * null Boolean; callers must check it before unboxing.
	 */
	public static final PropertyType<Boolean> IS_MODEL_LESS_DELTA_USED =
			new BooleanType("is.model.less.delta.used", null);

	public static final PropertyType<String> DXPRICE_FILE_PREFIX =
			new StringType("dxprice.file.prefix", "dxprice_");

	public static final PropertyType<String> ERROR_LOG_DIRECTORY =
			new StringType("error.log.directory",
					"/opt/rmsqa/log/theoprice.detailed");

	/**
	 * The configuration key is "bid.ask.acceptable.out.percent", not the constant's name.
	 */
	public static final PropertyType<Integer> BID_ASK_OUT_PERCENT =
			new IntegerType("bid.ask.acceptable.out.percent", 100);

	public static final PropertyType<Boolean> IS_EXPANDING_SHORT_SERIES_ENABLED =
			new BooleanType("is.expanding.short.series.enabled", true);

	/**
	 * Address-type keys have no default, so an absent key parses to null through
	 * StringType.parseImpl.
	 */
	public static final PropertyType<String> DXFEED_ADDRESS =
			new StringType("dxfeed.address");

	public static final PropertyType<String> DXPUBLISHER_ADDRESS =
			new StringType("dxpublisher.address");

	public static final PropertyType<String> IPF_SOURCE_URL =
			new StringType("ipf.source.url");

	public static final PropertyType<String> IPF_PROVIDER_USERNAME =
			new StringType("ipf.source.username");

	/**
	 * Its name contains "password", so the constructor keeps it out of both info log lines but
	 * still stores it in props.
	 */
	public static final PropertyType<String> IPF_PROVIDER_PASSWORD =
			new StringType("ipf.source.password");

	public static final PropertyType<Integer> LAST_TRADE_TIME_THRESHOLD_MINUTES =
			new IntegerType("last.trade.time.threshold.minutes", 1);

	/**
	 * The default is a relative File, which Java resolves against the process working directory.
	 */
	public static final PropertyType<File> CACHE_DIR =
			new FileType("cache.dir", new File("cache"));

	public static final PropertyType<Boolean> VERBOSE_MODE =
			new BooleanType("verbose.mode", false);

	/**
	 * The configuration key is "infinite.loop.seconds".
	 */
	public static final PropertyType<Integer> INFINITE_LOOP_INDICATOR_SECONDS = new IntegerType(
			"infinite.loop.seconds", 60);

	/**
	 * True, if it's necessary to skip strike curves without paired ones.
	 */
	public static final PropertyType<Boolean> SKIP_STRIKE_CURVES_WITHOUT_PAIR = new BooleanType(
			"skip.strike.curves.without.pair", true);

	/**
	 * True, when fake option pairs without underlying symbol should be added.
	 */
	public static final PropertyType<Boolean> ADD_FAKE_OPTION_PAIR_WITHOUT_SYMBOL = new BooleanType(
			"add.fake.option.pair.without.symbol", true);

	public static final PropertyType<Boolean> IS_UNCOERCED_OUTPUT_CACHED =
			new BooleanType("is.uncoerced.output.cached", false);

	public static final PropertyType<Boolean> PRINT_DETAILS_ABOUT_CALC_QUALITY =
			new BooleanType("print.details.about.calc.quality", true);

	public static final PropertyType<Boolean> PRINT_PER_CLASS_STATISTIC =
			new BooleanType("print.per.class.statistic", true);

	public static final PropertyType<Integer> PRINT_PER_CLASS_STATISTIC_PERIOD_MIN =
			new IntegerType("print.per.class.statistic.period.min", 10);

	/**
	 * The default text is parsed at class load as alternating key,value pairs, giving a two-entry
	 * map: "/CSX" maps to "/CL" and "/CY" maps to "/BRN".
	 */
	public static final PropertyType<HashMap<String, String>> UND_UND_PRODUCT_MAP =
			new MapType("und.und.product.map", "/CSX,/CL,/CY,/BRN");

	public static final PropertyType<String> DEFAULT_EXPIRATION_TIME_OF_DAY =
			new StringType("default.expiration.time.of.day", "083000CST");

	public static final PropertyType<Boolean> LAST_TRADE_DAY_USED =
			new BooleanType("last.trade.day.used", true);

	public static final PropertyType<Boolean> SMOOTH_VOLATILITY_SMILE_ENDS =
			new BooleanType("smooth.volatility.smile.ends", false);

	public static final PropertyType<Double> INVERSE_VIX_STRIKE_VICINITY_RATIO =
			new DoubleType("inverse.vix.strike.vicinity.ratio", 0.2);

	public static final PropertyType<Double> INVERSE_VIX_STRIKE_STEP =
			new DoubleType("inverse.vix.strike.step", 0.005);

	public static final PropertyType<Boolean> INVERSE_VIX_USE_INTERPOLATION_INTERVAL =
			new BooleanType("inverse.vix.use.interpolation.interval", false);

	/**
	 * True, if we are in debug mode for custom greeks.
	 */
	public static final PropertyType<Boolean> CUSTOM_GREEKS_DEBUG_MODE = new BooleanType(
			"custom.greeks.debug.mode", false);

	public static final PropertyType<Boolean> USE_AMERICAN_RATE_AND_YIELD_CALCULATION = new BooleanType(
			"use.american.rate.and.yield.calculation", false);

	public static final PropertyType<Boolean> USE_OPTIMIZATION_FOR_EUROPEAN_RATES_CALCULATOR = new BooleanType(
			"use.optimization.for.european.rates.calculator", false);

	/**
	 * These are the types this instance loads, in load order; the list passed in is kept as is,
	 * not copied.
	 */
	protected final List<PropertyType<?>> allProperties;

	/**
	 * A key is read only if it appears in this list, so a newly declared constant must be added
	 * here too.
	 */
	public CommonSettings() {
		this(Arrays.asList(new PropertyType<?>[] { TRADE_VALIDITY_THRESHOLD,
				IS_MODEL_LESS_DELTA_USED, LAST_TRADE_TIME_THRESHOLD_MINUTES,
				CACHE_DIR, VERBOSE_MODE, DXPRICE_FILE_PREFIX, DXFEED_ADDRESS,
				DXPUBLISHER_ADDRESS, IPF_SOURCE_URL, IPF_PROVIDER_USERNAME,
				IPF_PROVIDER_PASSWORD, ERROR_LOG_DIRECTORY,
				SKIP_STRIKE_CURVES_WITHOUT_PAIR, BID_ASK_OUT_PERCENT,
				USE_OPTION_TRADES, QUOTE_VALIDITY_THRESHOLD,
				ARE_QUOTES_WITH_ZERO_SIZES_USED,
				ARE_NOT_POSITIVE_UND_QUOTES_USED,
				ADD_FAKE_OPTION_PAIR_WITHOUT_SYMBOL,
				IS_UNCOERCED_OUTPUT_CACHED, PRINT_DETAILS_ABOUT_CALC_QUALITY,
				UND_UND_PRODUCT_MAP, PRINT_PER_CLASS_STATISTIC,
				PRINT_PER_CLASS_STATISTIC_PERIOD_MIN,
				IS_EXPANDING_SHORT_SERIES_ENABLED,
				DEFAULT_EXPIRATION_TIME_OF_DAY, LAST_TRADE_DAY_USED,
				SMOOTH_VOLATILITY_SMILE_ENDS, INVERSE_VIX_STRIKE_VICINITY_RATIO,
				INVERSE_VIX_STRIKE_STEP, INVERSE_VIX_USE_INTERPOLATION_INTERVAL,
                USE_AMERICAN_RATE_AND_YIELD_CALCULATION, USE_OPTIMIZATION_FOR_EUROPEAN_RATES_CALCULATOR,
				INFINITE_LOOP_INDICATOR_SECONDS,
				CUSTOM_GREEKS_DEBUG_MODE }));
	}

	/**
	 * Returns the same set instance each time, so a Property.setValue call on an element is seen
	 * by every holder of this settings object.
	 */
	@Override
	public IndexedSet<PropertyType, Property> getSettings() {
		return props;
	}

	/**
	 * The field initializer runs before any constructor body, so props is ready when the loop
	 * fills it. Entries are keyed by their PropertyType, whose equality depends on class and name.
	 */
	private IndexedSet<PropertyType, Property> props = IndexedSet
			.create(p -> p.getType());

	/**
	 * Subclasses can pass their own list of types to load a different key set through the same
	 * parse-and-log path.
	 */
	public CommonSettings(List<PropertyType<?>> types) {
		allProperties = types;
		List<Property> properties = new ArrayList<>();

		for (PropertyType<?> p : allProperties) {
			try {
				// Logs only keys actually present in Context, so defaults are not listed here;
				// they appear in the summary line at the end.
				if (!p.getName().contains("password") && Context.getProperty(p.getName()) != null) {
					log.info("Parsing property " + p.getName() + " with value " + Context.getProperty(p.getName()));
				}

				// A missing key with a non-null default yields the default. A missing key without
				// one yields whatever parseImpl(null) returns, which is null for Boolean, String,
				// File and Map types.
				Property value = new Property(p.parse(Context.getProperty(p.getName())), p);
				props.put(value);
				// Password-named keys are kept out of the summary list, which Property.toString
				// would otherwise print with their value.
				if (!p.getName().contains("password")) {
					properties.add(value);
				}
			} catch (Throwable e) {
				// The message carries the raw text and the full property set to make the failing
				// key visible in the log.
				String message = "FATAL ERROR while creating properties. Cannot parse property " + p.getName() + "="
						+ Context.getProperty(p.getName()) + ". All " + Context.getProperties();
				log.error(message, e);
				throw new RuntimeException(message, e);
			}
		}
		// Logs one line listing every non-password property, formatted by Property.toString as
		// name=value.
		log.info("Pricing algorithm properties: " + properties);
	}
}
