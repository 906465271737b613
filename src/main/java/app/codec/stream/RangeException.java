/*
 * Final AppException subtype constructed from an int number.
 */
package app.codec.stream;

final public class RangeException extends AppException {

	public RangeException(final int number) {
	}
}
