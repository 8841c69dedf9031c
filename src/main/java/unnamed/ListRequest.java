package unnamed;

/** A list request: its data, the item class, and the keys of the list and its count in the answer. */
public class ListRequest extends ListConnectHelper {

	public ListRequest(ApiInData input, Class<?> item) {
		super(input, item);
	}

	/**
	 * These two setters only rename ListConnectHelper's setListKey and setTotalKey.
	 */
	public void setListField(String listKey) {
		setListKey(listKey);
	}

	public void setCountField(String countKey) {
		setTotalKey(countKey);
	}
}
