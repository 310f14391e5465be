/*
 * Converts timestamp fields between a client's time zone and the server's default zone around a
 * transaction. checkAccess decides from a bank setting whether the transaction id takes part.
 * beginAccess then rewrites every field of data type "timezone" from client time to server time,
 * and endAccess rewrites them back. Both walk the data tree through processKcoll, which uses the
 * one server formatter built by initialize, so initialize must run first. When the context has no
 * "timezone" value, nothing is converted.
 */
package com.aldarex.life.timezone;

import com.aldarex.gene.accesscontrol.GENEAccessController;
import com.aldarex.gene.core.Context;
import com.aldarex.gene.core.GENEException;
import com.aldarex.gene.data.DataElement;
import com.aldarex.gene.data.DataField;
import com.aldarex.gene.data.IndexedCollection;
import com.aldarex.gene.data.KeyedCollection;
import com.aldarex.gene.log.GENELog;
import com.aldarex.life.base.LifeStandard;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Iterator;
import java.util.TimeZone;

public class TimeZoneTransAccessController extends GENEAccessController {

	/**
	 * This server-zone formatter is shared by all calls, and SimpleDateFormat is not thread-safe,
	 * so every use of it is inside a synchronized block.
	 */
	SimpleDateFormat dateformat; // timezone精确到秒
	/**
	 * initialize reads this once, but each begin or end call reads it again, so a setFormat after
	 * initialize changes only the client formatters.
	 */
	String format = "yyyyMMddHHmmss";// 默认精确到秒
	/**
	 * A comma-wrapped list of transaction ids, filled lazily on the first checkAccess.
	 */
	String enableTrxs = null;// 需要处理的交易

	/*
	 * 服务器端时区，使用服务器默认时区
	 */
	public void initialize() {
		dateformat = new SimpleDateFormat(format);
		TimeZone tz = TimeZone.getDefault();
		dateformat.setTimeZone(tz);
		GENELog.log("TIMEZONE", GENELog.INFO, 0, "Server timezone is: " + tz);
		return;
	}

	public Object checkAccess(Context context, Object requestObject,
			String accessItemId) throws GENEException {
		// 判断交易是否需要进行时区转化
		if (enableTrxs == null) {
			try {
				String enableTrxs = LifeStandard.getBankSettingsValue("TimeZoneExchangeTrxs");
				// Wrapping in commas makes the lookup match whole ids only: "A01,B02" becomes
				// ",A01,B02,", so the id "A0" is not found.
				if (!enableTrxs.startsWith(",")){
					enableTrxs = "," + enableTrxs;
				}
				if (!enableTrxs.endsWith(",")){
					enableTrxs = enableTrxs + ",";
				}
				this.enableTrxs = enableTrxs;
			} catch (Exception e) {
			}
		}
		// If the setting could not be read, enableTrxs stays null, every transaction gets the
		// context back, and the read is retried on the next call.
		if (this.enableTrxs != null && this.enableTrxs.indexOf("," + accessItemId + ",") == -1 ) {
			return null;
		}

		return context;
	}

	// client--> service
	public void beginAccess(Object obj) {
		Context context = (Context) obj;
		String timezone = (String) context.get("timezone");
		if (timezone == null)
			return;
		SimpleDateFormat clientdateformat = new SimpleDateFormat(format);
		// TimeZone.getTimeZone returns GMT for an id it does not recognise.
		TimeZone tz = TimeZone.getTimeZone(timezone);
		clientdateformat.setTimeZone(tz);
		GENELog.log("TIMEZONE", GENELog.INFO, 0, "Client timezone is: " + tz
				+ " (" + timezone + ")");
		KeyedCollection kColl = (KeyedCollection) context.getDataElement();
		processKcoll(clientdateformat, kColl, true);

	}

	protected void processKcoll(SimpleDateFormat clientdateformat,
			KeyedCollection kColl, boolean input) {
		// Each field is handled in its own try, so one value that cannot be parsed is printed and
		// skipped while the rest are still converted.
		Iterator it = kColl.keySet().iterator();
		while (it.hasNext()) {
			String dataName = (String) it.next();
			DataElement de;
			try {
				de = kColl.getDataElement(dataName);
				if (de instanceof DataField) {
					String dataType = ((DataField) de).getDataType();
					if ("timezone".equals(dataType))// 判断是否需要进行时区转化
					{
						// Example with the default format: with a client zone of GMT+8 and a GMT
						// server, a value of 09:00 becomes 01:00 of the same day.
						if (input) {
							String value = (String) kColl.get(dataName);
							Date date = clientdateformat.parse(value);
							synchronized (dateformat) { value = dateformat.format(date); }
							kColl.put(dataName, value);
						} else {
							String value = (String) kColl.get(dataName);
							Date date;
							synchronized (dateformat) { date = dateformat.parse(value); }
							value = clientdateformat.format(date);
							kColl.put(dataName, value);
						}
					}
				} else if (de instanceof KeyedCollection) {
					processKcoll(clientdateformat, (KeyedCollection) de, input);
				} else if (de instanceof IndexedCollection) {
					// Every row is cast to KeyedCollection and converted with the same client
					// formatter.
					IndexedCollection iColl = (IndexedCollection) de;
					for (int i = 0; i < iColl.size(); i++) {
						KeyedCollection innerKColl = (KeyedCollection) iColl
								.get(i);
						processKcoll(clientdateformat, innerKColl, input);
					}
				}

			} catch (Exception e) {
				e.printStackTrace();
			}

		}

	}

	// service--> client
	@Override
	public void endAccess(Object obj, long beginTimeStamp) {
		Context context = (Context) obj;
		String timezone = (String) context.get("timezone");
		if (timezone == null)
			return;
		SimpleDateFormat clientdateformat = new SimpleDateFormat(format);
		TimeZone tz = TimeZone.getTimeZone(timezone);
		clientdateformat.setTimeZone(tz);
		KeyedCollection kColl = (KeyedCollection) context.getDataElement();
		processKcoll(clientdateformat, kColl, false);

		return;
	}

	public String getFormat() {
		return format;
	}

	public void setFormat(String format) {
		this.format = format;
	}

}
