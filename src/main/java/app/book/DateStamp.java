/*
 * Builds a date either from the current clock or from a packed integer, and keeps both the packed
 * form and a display string. The string is three two-digit parts separated by slashes, with month
 * first when the host's country code is "US" and day first otherwise.
 */
package app.book;

import app.advert.AppHost;
import java.util.Date;

/**
 * This class represents a date, packed into an integer (year << 16 | month << 8
 * | day) and formatted for display.
 */
public class DateStamp {
	String formatted;
	int packed;

	public DateStamp() {
		Date today = new Date();
		// Date.getYear counts from 1900, so subtracting 100 turns a getYear of 124 into a
		// two-digit 24; getMonth is zero-based, hence the +1.
		formatDate(today.getDate(), today.getMonth() + 1, today.getYear() - 100);
		packed = (today.getYear() - 100) << 16 | (today.getMonth() + 1) << 8 | today.getDate();
	}

	public DateStamp(int packedDate) {
		packed = packedDate;
		// Unpacks the low byte as the day, the next byte as the month and the third as the year:
		// 0x0A0305 gives day 5, month 3, year 10.
		formatDate(packedDate & 0xFF,  (packedDate & 0xFF00) >> 8,
				(packedDate & 0xFF0000) >> 16);
	}

	/**
	 * Pads values below 10 with a leading zero, so 7 becomes "07"; values of 100 or more print in
	 * full.
	 */
	private void appendTwoDigits(StringBuffer sb, int n, boolean slash) {
		if (n < 10)
			sb.append('0');
		sb.append(n);
		if (slash)
			sb.append('/');
	}

	private void formatDate(int d, int m, int yr) {
		String locale = AppHost.instance.getCountryCode();
		// For day 3 of month 12, "US" gives "12/03/yy" and any other code gives "03/12/yy".
		boolean us = locale.equals("US");
		StringBuffer sb = new StringBuffer();
		if (us) {
			appendTwoDigits(sb, m, true);
			appendTwoDigits(sb, d, true);
		} else {
			appendTwoDigits(sb, d, true);
			appendTwoDigits(sb, m, true);
		}
		appendTwoDigits(sb, yr, false);
		formatted = sb.toString();
	}

	public int getPacked() {
		return packed;
	}

	@Override
	public String toString() {
		return formatted;
	}

}
