package app.codec.stream;

/**
 * 
 * Methods to get the metadata.
 *
 */
public interface MetadataSource {

	int getWordCount();
	/**
	 * The meaning of x and y is left to each implementation.
	 */
	String getString(int x, int y);
	int getSourceLanguage();
	int getTargetLanguage();
	int getSize();
}
