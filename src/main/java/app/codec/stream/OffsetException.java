/*
 * Final AppException subtype constructed from an int offset.
 */
package app.codec.stream;

final public class OffsetException extends AppException {

	public OffsetException(final int offset) {}
}
