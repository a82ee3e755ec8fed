package com.obterel.javaclient;

/**
 * Fixed 2048-bit two's-complement integer stored big-endian: words[0] holds the most significant
 * 32 bits and the sign, words[63] the least significant.
 */
public class Int2048Bits
{
	// Constants and data structure
	static final long UINT32_MASK = 0x00000000FFFFFFFFL;
	static final int BITS_16 = 16;
	static final int BITS_32 = 32;
	static final int BITS_48 = 48;
	static final int BITS_64 = 64;
	// (64 int -> 2048 bits)
	int words[] = new int[64];
	
	int boolToInt(boolean b)
	{
		return (b) ? 1 : 0;
	}
	
	boolean isNegative()
	{
		return (words[0] < 0);
	}
	
	boolean isZero()
	{
		// Zero only when all 64 words are zero.
		for (int i = 0; i < BITS_64; ++i)
			if (words[i] != 0)
				return false;
		return true;
	}
	
	boolean isPositive()
	{
		if (words[0] < 0)
			return false;
		// Positive means sign bit clear and at least one nonzero word, so zero is neither positive
		// nor negative.
		for (int i = 0; i < BITS_64; ++i)
			if (words[i] != 0)
				return true;
		return false;
	}
	
	boolean isOne()
	{
		int i;
		for (i = 0; i < BITS_64 - 1; ++i)
			if (words[i] != 0)
				return false;
		return (words[i] == 1);
	}
	
	boolean isOdd()
	{
		// Parity depends only on the lowest bit of the least significant word.
		return (words[BITS_64 - 1] & 0x01) != 0;
	}
	
	// Fill with random values
	void randomize()
	{
		// One random bit picks whether the top 33 words are all ones or all zeros, so the sign
		// matches the sign-extension of the high part.
		boolean flag = (((int)(65536 * Math.random()) & 0x0001) != 0);
		int i;
		if (flag)
		{
			for (i = 0; i <= BITS_32; ++i)
				words[i] = 0xFFFFFFFF;
		}
		else
		{
			for (i = 0; i <= BITS_32; ++i)
				words[i] = 0x00000000;
		}
		// Only the low 31 words get random bits; the product of two scaled randoms is truncated to
		// an int.
		for (i = BITS_32 + 1; i < BITS_64; ++i)
			words[i] = (int)(long)(65536 * Math.random() * 65536 * Math.random());
	}
	
	// Clear the high 33 words, fill the remaining low words with random values
	void clearLowRandomizeHigh()
	{
		for (int i = 0; i < BITS_32 + 1; ++i)
			words[i] = 0;
		for (int i = BITS_32 + 1; i < BITS_64; ++i)
			words[i] = (int)(long)(65536d * Math.random() * 65536d * Math.random());
	}
	
	// Clear the high 48 words, fill the low 16 words with random values
	void clearLow48()
	{
		for (int i = 0; i < BITS_48; ++i)
			words[i] = 0;
		for (int i = BITS_48; i < BITS_64; ++i)
			words[i] = (int)(long)(65536d * Math.random() * 65536d * Math.random());
	}
	
	// Load the given number of words into the low end, note that the high words are set 0
	void loadWords(int data[], int w16)
	{
		int idx = 0;
		int i;
		// Words above the loaded part are zeroed, so data must hold at least w16 entries and w16
		// must be in 0..64.
		for (i = 0; i < BITS_64 - w16; ++i)
			words[i] = 0;
		for (i = BITS_64 - w16; i < BITS_64; ++i)
			words[i] = data[idx++];
	}
	
	// Clear all bits to zero
	void clear()
	{
		for (int i = 0; i < BITS_64; ++i)
			words[i] = 0;
	}
	
	// Sets the value to '1'
	void setOne()
	{
		int i;
		for (i = 0; i < BITS_64 - 1; ++i)
			words[i] = 0;
		words[i] = 1;
	}
	
	// Sets the value to a short constant
	void setLow(int cLow)
	{
		int i;
		for (i = 0; i < BITS_64 - 1; ++i)
			words[i] = 0;
		// cLow lands in the lowest word with the high words cleared, so a negative cLow gives a
		// large positive value rather than a sign-extended one.
		words[i] = cLow;
	}
	
	// Increment value by one
	void increment()
	{
		// Carry moves upward while a word wraps to zero; an all-ones value wraps to zero with the
		// carry out of words[0] lost.
		int i = BITS_64 - 1;
		int c = 0;
		++words[i];
		while (i > 0)
		{
			c = boolToInt(words[i] == 0);
			if (c == 0)
				break;
			--i;
			words[i] += c;
		}
	}
	
	// Negate the value
	void negate()
	{
		int c = 1;
		int i;
		for (i = 0; i < BITS_64; ++i)
			words[i] = ~words[i];
		// Two's complement: invert every word, then add one from the lowest word, carrying while
		// words wrap to zero.
		while (c == 1 && i > 0)
		{
			--i;
			words[i] += c;
			c = boolToInt(words[i] == 0);
		}
	}
	
	// Absolute value of the value
	void abs()
	{
		// The most negative value stays negative, since negating it gives itself.
		if (isNegative())
			negate();
	}
	
	// Shift left by one bit
	// input:  (carry bit)
	// output: (carry bit), value
	int shiftLeft(int accumulator)
	{
		int i = BITS_64;
		while (--i >= 0)
		{
			// The top bit of each word, seen as a negative int, becomes the carry into the next
			// higher word.
			int tempBit = (boolToInt(words[i] < 0));
			words[i] = (words[i] << 1) | accumulator;
			accumulator = tempBit;
		}
		// Returns the bit shifted out of words[0].
		return accumulator;
	}
	
	// print all bits in hex format
	void printHex(String tag)
	{
		System.out.println("\n" + tag + "\n");
		for (int i = 0; i < BITS_64; ++i)
		{
			System.out.print(Integer.toHexString(words[i]) + ", ");
			// Prints 16 words per line, so 4 lines in all.
			if ((i + 1)%BITS_16 == 0)
				System.out.println();
		}
	}
};
