package app.codec.stream;

/**
 * 
 * Methods to get the metadata.
 *
 */
public interface MetadataSource {

	int getVersion();
	String getString(int x, int y);
	int getFlags();
	int getCount();
	int getSize();
}
