package dec;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.SQLException;

/**
 * Stand-in for the host framework: the base of a validator's database access. A failure that it
 * records is listed with the file's errors and ends the writing for that file.
 */
public abstract class DECDbAccessRoot
{
	DECValidatorRoot		_validator;
	protected Connection	_connection;

	public String connectDB(Connection connection)
	{
		_connection = connection;
		return null;
	}

	/** OUT parameter 1 is a message, 2 a code, 0 for success; null on success, else the message. */
	protected String establishResults(CallableStatement statement, String type) throws SQLException
	{
		return establishResults(statement.getString(1), statement.getInt(2), type);
	}

	protected String establishResults(String message, int code, String type)
	{
		if (code == 0)
			return null;
		_validator.addError(1, Integer.toString(code), type, message);
		_validator._writeDB = false;
		return message;
	}
}
