/*
 * An input that reports its own validity and accepts the validator that decides it.
 */
package unnamed;

public interface ValidatableField
{
	boolean isValid();

	void setOnCheck(TextValidator validator);
}
