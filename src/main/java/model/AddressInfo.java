/*
 * Holds up to three address lines and a coordinate. toString joins the non-blank lines with single
 * spaces and skips null or whitespace-only lines, so "A", "  ", "C" gives "A C".
 */
package model;

import android.text.TextUtils;

public class AddressInfo extends ResultBase {
	
	public String line1;
	public String line2;
	public String line3;
	
	public double longitude;
	public double latitude;

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		
		if (line1 != null && !TextUtils.isEmpty(line1.trim())) {
			sb.append(line1);
		}
		
		if (line2 != null && !TextUtils.isEmpty(line2.trim())) {
			if (sb.length() > 0) {
				sb.append(" ");
			}
			sb.append(line2);
		}

		if (line3 != null && !TextUtils.isEmpty(line3.trim())) {
			if (sb.length() > 0) {
				sb.append(" ");
			}
			sb.append(line3);
		}

		return sb.toString();
	}
	
	
}
