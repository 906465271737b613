package app.codec.stream;

/**
 * 
 * Gives access to the metadata.
 *
 */
public interface Provider {

	public MetadataSource getMetadata();
}
