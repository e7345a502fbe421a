/*
 * Declares one check, types(), taking the Hydrogen robot and returning a boolean.
 */
package theo;

interface Types {
	public boolean types(Hydrogen ref);
}
