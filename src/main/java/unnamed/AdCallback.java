package unnamed;

/**
 * Single callback through which screens and actions report whether a step succeeded.
 */
public interface AdCallback {
	void finished(boolean success);
}
