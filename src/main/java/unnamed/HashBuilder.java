/*
 * Builds a hash by starting from 1, then multiplying by 31 and adding each appended value's hash;
 * a single append(true) gives 32.
 */
package unnamed;

public class HashBuilder {
	
	public int hash = 1;

	public HashBuilder() {
	}
	
	public final HashBuilder append(boolean value) {
		this.hash = 31*this.hash + (value ? 1 : 0);
		return this;
	}

	public HashBuilder append(Object value) {
		this.hash = 31*this.hash + ((value == null) ? 0 : value.hashCode());
		return this;
	}

	public int getHash() {
		return this.hash;
	}


}
