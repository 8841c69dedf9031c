package unnamed;

/**
 * What a strategy works on: the source text and a range in it (start inclusive, end exclusive),
 * which only the Sub strategy reads. The range is the whole text unless given.
 */
public final class StrategyInput {
	private String source;
	private int start;
	private int end;

	public StrategyInput(String source) {
		// A null source gets the range 0 to 0 instead of failing.
		this(source, 0, source == null ? 0 : source.length());
	}

	/**
	 * The range is not checked against the source or against start <= end.
	 */
	public StrategyInput(String source, int start, int end) {
		this.source = source;
		this.start = start;
		this.end = end;
	}

	public final String getSource() {
		return source;
	}

	public final int getStart() {
		return start;
	}

	public final void setStart(int start) {
		this.start = start;
	}

	public final int getEnd() {
		return end;
	}
}
