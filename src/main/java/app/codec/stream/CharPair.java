package app.codec.stream;

/**
 * 
 * Class implements structure with two chars.
 *
 */
final public class CharPair {
	
	char key;
	char value;
	
	public CharPair(DictionaryIndex index) {
	}
}
