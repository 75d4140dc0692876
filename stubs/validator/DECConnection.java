package validator;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;

import dec.Params;

/**
 * Stand-in for the host program's named database connections: the connection NAME is opened with
 * the settings NAME.url, NAME.user and NAME.password (dec.Params), by default the local database
 * that scripts/start-db brings up.
 */
public class DECConnection
{
	private static String _eroareConectare;

	/** null when the connection fails; getEroareConectare then tells why. */
	public static Connection getConnection(String name)
	{
		try
		{
			return DriverManager.getConnection(Params.getProperty(name + ".url", "jdbc:postgresql://localhost:54203/a4203"),
				Params.getProperty(name + ".user", "a4203"), Params.getProperty(name + ".password", ""));
		}
		catch (SQLException ex)
		{
			_eroareConectare = ex.getMessage();
			return null;
		}
	}

	public static String getEroareConectare()
	{
		return _eroareConectare;
	}
}
