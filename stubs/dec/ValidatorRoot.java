package dec;

import java.sql.Connection;
import java.util.List;

/**
 * Stand-in for the host framework: the class through which the host checks declaration files.
 * The newest entry i of the version table ("period version ...") is in force; its implementation,
 * <package of the subclass>.v<i>.ValidatorImpl, is created once and serves every file.
 */
public abstract class ValidatorRoot
{
	private String				_name;
	private String				_version;
	private DECValidatorRoot	_impl;
	private DECDbAccessRoot		_dbAccess;

	protected void initialize(String name, String[] dateVersionTable)
	{
		int i = dateVersionTable.length - 1;
		_name = name;
		_version = dateVersionTable[i].split(" ")[1];
		try
		{
			_impl = (DECValidatorRoot)Class.forName(getClass().getPackageName() + ".v" + i + ".ValidatorImpl")
				.getDeclaredConstructor().newInstance();
		}
		catch (ReflectiveOperationException ex)
		{
			throw new IllegalStateException(ex);
		}
	}

	public String getName()
	{
		return _name;
	}

	public String getVersion()
	{
		return _version;
	}

	/** Hands over the host's connection; from then on check also loads each file that checks clean. */
	public String connectDB(Connection connection)
	{
		_dbAccess = _impl.getDbAccess();
		_dbAccess._validator = _impl;
		return _dbAccess.connectDB(connection);
	}

	/** Checks the file info names (xmlFileName); 0 when it has no errors. */
	public int check(Info info)
	{
		int retCode = run(info, 0, false);
		if (retCode == 0 && _dbAccess != null)
			retCode = run(info, 0, true);
		return retCode;
	}

	/** Reads only the values that identify the declaration. */
	public int extractValues(Info info)
	{
		return run(info, 1, false);
	}

	private int run(Info info, int extractValuesFlag, boolean writeDB)
	{
		_impl._extractValuesFlag = extractValuesFlag;
		_impl._writeDB = writeDB;
		return _impl.validate(info);
	}

	/** The last file's errors. */
	public List<String> getErrors()
	{
		return _impl._errors;
	}

	public List<String> getWarnings()
	{
		return _impl._warnings;
	}
}
