package com.zenveria.android.postaction;

/**
 * Holds information about a content referral: a referrer type and a referrer value.
 * 
 */
public class Referrer {
	public static enum ReferType {
		/** A channel referral (value is a channel slug) */
		CHANNEL_SLUG,
		/** A show referral (value is a show slug) */
		SHOW_SLUG,
		/** A search term referral (value is a search term) */
		SEARCH_TERM;
	}

	// instance fields

	private final ReferType type;
	private final String value;

	// constructors

	private Referrer(final ReferType type, final String value) {
		this.type = type;
		this.value = value;
	}

	// static creation methods

	/** Constructs a referrer for the given type and value */
	public static Referrer of(final ReferType type, final String value) {
		return new Referrer(type, value);
	}

	/**
	 * Parses a referrer string containing the referrer type, followed by ":", followed
	 * by the items referrer value
	 * 
	 * @param str
	 *            referrer string
	 * @return referrer object or null if the given string is invalid
	 */
	public static Referrer parse(final String str) {
		Referrer result = null;

		if (str != null) {
			final int colon = str.indexOf(':');
			// A colon at index 0 or no colon at all leaves the result null, so the type part must
			// be non-empty. Only the first colon splits, so "SEARCH_TERM:a:b" gives the value
			// "a:b".
			if (colon > 0) {
				try {
					// valueOf is case-sensitive and throws IllegalArgumentException for an unknown
					// name, which the catch below turns into a null result.
					final ReferType type = ReferType.valueOf(str.substring(0, colon));
					result = Referrer.of(type, str.substring(colon + 1));
				} catch (RuntimeException e) {
					// invalid referrer
				}
			}
		}

		return result;
	}

	/**
	 * Constructs a referrer for a channel
	 * 
	 * @param channelSlug
	 *            channel slug
	 * @return referrer object
	 */
	public static Referrer forChannelSlug(final String channelSlug) {
		return of(ReferType.CHANNEL_SLUG, channelSlug);
	}

	// instance methods

	/** Returns the referrer type */
	public ReferType getType() {
		return type;
	}

	/** Returns the referrer value */
	public String getValue() {
		return value;
	}

	/** Returns the proper reference string that can be used as a referrer */
	public String toReferenceString() {
		// A null value is written as an empty string, so parsing the result gives back "" rather
		// than null.
		return type + ":" + ((value != null) ? value : "");
	}

	@Override
	public String toString() {
		return getClass().getSimpleName() + "[type=" + type + ",value=" + value + "]";
	}
}
