/*
 * Checked exception that adds no fields, message or constructors of its own.
 */
package hr.pelsarix.utils;

@SuppressWarnings("serial")
public final class ConversionException extends Exception {
	
}
