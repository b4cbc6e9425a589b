/*
 * Builds a display string from a prefix, a float value and a suffix.
 */
package app.clean;

public interface ValueFormatter {
	String formatValue(String startText, String endText, float value);
}
