/*
 * Formats the value with US digit grouping between prefix and suffix, so 1234.5 gives "1,234.5".
 */
package app.clean;

import java.text.NumberFormat;
import java.util.Locale;

public class LocaleValueFormatter implements ValueFormatter {

	@Override
	public String formatValue(String startText, String endText, float value) {
		return startText + NumberFormat.getNumberInstance(Locale.US).format(value)
				+ endText;
	}

}
