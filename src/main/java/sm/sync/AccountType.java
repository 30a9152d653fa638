/*
 * Lists account authorities, each paired with a lowercase string value; fromValue maps such a
 * string back to its constant.
 */
package sm.sync;

public enum AccountType {
	EMAIL("email"), FACEBOOK("facebook"), GOOGLE("google"), COLORNOTE("colornote");
	
	public final String value;
	
	private<V extends ValueBase> AccountType(String value) {
		this.value = value;
	}

	/**
	 * Searches only EMAIL, FACEBOOK and GOOGLE, so "colornote", an unknown string or null all
	 * return null.
	 */
	public static AccountType fromValue(String name) {
		AccountType[] all = new AccountType[] {
				EMAIL, 
				FACEBOOK, 
				GOOGLE 
		};
		for (AccountType type: all) {
			if (type.value.equals(name)) {
				return type;
			}
		}
		return null;
	}
}
