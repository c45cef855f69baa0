package com.zenveria.android.enums;

import java.util.Random;

/**
 * A single shared Random for the enums in this package.
 */
class RandomSource
{

	/** default random source */
	static final Random random = new Random();
	
}
