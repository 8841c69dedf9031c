package unnamed;

/**
 * One step of a challenge's algorithm list ({type, name, value}): type is the StrategyRegistry key
 * of the strategy the step runs, value its argument, name the step's label.
 */
public final class AlgorithmParam {
	private String type;
	private String name;
	private String value;

	public final String getType() {
		return type;
	}

	public final void setType(String type) {
		this.type = type;
	}

	public final void setName(String name) {
		this.name = name;
	}

	public final String getValue() {
		return value;
	}

	public final void setValue(String value) {
		this.value = value;
	}
}
