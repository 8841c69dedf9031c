package unnamed;

/**
 * A piece of a response body as it arrives: length bytes of data from offset.
 */
public class DataChunk {
	private final byte[] data;
	private final int offset;
	private final int length;

	public DataChunk(byte[] data, int offset, int length) {
		this.data = data;
		this.offset = offset;
		this.length = length;
	}

	/**
	 * The whole array is returned. Only length bytes from offset belong to this chunk.
	 */
	public byte[] getData() {
		return data;
	}
}
