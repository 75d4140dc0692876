package dec;

/**
 * Stand-in for the host framework: LONG_n is the largest number of n digits.
 */
public class DECConst
{
	public static final long LONG_0 = 0;
	public static final long LONG_3 = 999;
	public static final long LONG_10 = 9999999999L;
}
