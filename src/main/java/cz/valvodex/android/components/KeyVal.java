package cz.valvodex.android.components;

/**
 * A spinner entry: the stored key (a time in ms) and the label the spinner shows.
 */
public class KeyVal {
	private long key;
	private String value;

	public KeyVal(long key, String value) {
		this.key = key;
		this.value = value;
	}

	public long getKey() {
		return key;
	}

	// ArrayAdapter shows the text returned here.
	@Override
	public String toString() {
		return value;
	}
}
