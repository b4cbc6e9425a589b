/*
 * Formats the value with two fixed decimals between prefix and suffix; the integer part is
 * optional, so 0.5 gives ".50".
 */
package app.clean;

import java.text.DecimalFormat;

public class DecimalValueFormatter implements ValueFormatter {
	private final DecimalFormat decimalFormat;

	public DecimalValueFormatter() {
		decimalFormat = new DecimalFormat("#.00");
	}

	@Override
	public String formatValue(String startText, String endText, float value) {
		return startText + decimalFormat.format(value) + endText;
	}
}
