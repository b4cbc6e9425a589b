/*
 * Formats the value with thousands grouping and two decimals between prefix and suffix, so 1234567
 * gives "1,234,567.00" where commas group digits.
 */
package app.clean;

import java.text.DecimalFormat;

public class GroupedValueFormatter implements ValueFormatter {
	private final DecimalFormat decimalFormat;

	public GroupedValueFormatter() {
		decimalFormat = new DecimalFormat("##,###,###.00");
	}

	@Override
	public String formatValue(String startText, String endText, float value) {
		return startText + decimalFormat.format(value) + endText;
	}
}
