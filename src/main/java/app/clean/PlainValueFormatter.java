/*
 * Joins prefix, the float's default string form and suffix, so 3 gives "3.0".
 */
package app.clean;

public class PlainValueFormatter implements ValueFormatter {

	@Override
	public String formatValue(String startText, String endText, float value) {
		return startText + value + endText;
	}

}
