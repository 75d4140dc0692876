package dec;

/**
 * Stand-in for the host framework: the host's settings, given as system properties (-Dname=value).
 */
public class Params
{
	public static String getProperty(String name, String defaultValue)
	{
		return System.getProperty(name, defaultValue);
	}
}
