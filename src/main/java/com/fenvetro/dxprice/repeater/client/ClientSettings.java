/*
 * Declares four boolean client settings, each with its property name and default value, and
 * registers them with the common settings base through the no-argument constructor.
 */
package com.fenvetro.dxprice.repeater.client;

import com.fenvetro.dxprice.repeater.client.impl.CommonSettings;
import com.fenvetro.dxprice.repeater.client.impl.PropertyType;

import java.util.Arrays;

/**
 * Stores all configurable parameters for dxprice client
 */
@SuppressWarnings("unused")
public class ClientSettings extends CommonSettings {

	/**
	 * Statistic logging, price shifting and cutting by intrinsic value are on by default; cutting
	 * by bid/ask is off.
	 */
	public static final PropertyType<Boolean> IS_CLIENT_STATISTIC_LOG_PRINTED = new PropertyType.BooleanType("is.client.statistic.log.printed", true);
	public static final PropertyType<Boolean> DOES_CLIENT_SHIFT_PRICE = new PropertyType.BooleanType("does.client.shift.price", true);
	public static final PropertyType<Boolean> DOES_CLIENT_CUT_PRICE_BY_BID_ASK = new PropertyType.BooleanType("does.client.cut.price.by.bid.ask", false);
	public static final PropertyType<Boolean> DOES_CLIENT_CUT_PRICE_BY_INTRINSIC = new PropertyType.BooleanType("does.client.cut.price.by.intrinsic", true);

	public ClientSettings() {
		// A property declared above reaches the base constructor only if it is also added to this
		// list.
		super(Arrays.asList(IS_CLIENT_STATISTIC_LOG_PRINTED, DOES_CLIENT_CUT_PRICE_BY_BID_ASK, DOES_CLIENT_CUT_PRICE_BY_INTRINSIC, DOES_CLIENT_SHIFT_PRICE));
	}

}
