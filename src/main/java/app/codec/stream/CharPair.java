package app.codec.stream;

/**
 * 
 * Class implements structure with two chars.
 *
 */
final public class CharPair {
	
	char first;
	char second;
	
	public CharPair(DictionaryIndex index) {
	}
}
