/*
 * Package-private final class that declares no fields or methods.
 */
package app.codec.stream;

final class Sentinel {

}
