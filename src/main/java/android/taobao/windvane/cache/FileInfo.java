package android.taobao.windvane.cache;

/**
 * What the cache knows of one stored file: its name (the MD5 hex of its URL), mime type, ETag,
 * encoding, Last-Modified and expiry time (ms) and, for non-image files, the SHA-256 hex of its
 * content.
 */
public class FileInfo {
	private String fileName;
	private String mimeType;
	private String eTag;
	private String encoding;
	private long lastModified;
	private long expireTime;
	private String sha256ToHex;

	public String getFileName() {
		return fileName;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public String getMimeType() {
		return mimeType;
	}

	public void setMimeType(String mimeType) {
		this.mimeType = mimeType;
	}

	public String getETag() {
		return eTag;
	}

	public void setETag(String eTag) {
		this.eTag = eTag;
	}

	public String getEncoding() {
		return encoding;
	}

	public void setEncoding(String encoding) {
		this.encoding = encoding;
	}

	public long getLastModified() {
		return lastModified;
	}

	public void setLastModified(long lastModified) {
		this.lastModified = lastModified;
	}

	public long getExpireTime() {
		return expireTime;
	}

	public void setExpireTime(long expireTime) {
		this.expireTime = expireTime;
	}

	public String getSha256ToHex() {
		return sha256ToHex;
	}

	public void setSha256ToHex(String sha256ToHex) {
		this.sha256ToHex = sha256ToHex;
	}

	/** A copy of the fields of this info as a plain FileInfo. */
	public FileInfo copyInfo() {
		FileInfo copy = new FileInfo();
		copyTo(copy);
		return copy;
	}

	/**
	 * Copies every field, also into subclasses such as WrapFileInfo, which WVMemoryCache fills
	 * this way; a field added to the class must be added here or copies lose it.
	 */
	void copyTo(FileInfo copy) {
		copy.fileName = fileName;
		copy.mimeType = mimeType;
		copy.eTag = eTag;
		copy.encoding = encoding;
		copy.lastModified = lastModified;
		copy.expireTime = expireTime;
		copy.sha256ToHex = sha256ToHex;
	}
}
