package dec;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the host framework: what the host hands a validator for one file, parameters in
 * (getValueP) and result values out (setValue and the public fields).
 */
public class Info
{
	public long _decId;
	public String _tipPerioada, _an, _luna, _perioada, _cif;

	private final Map<String, String> _params = new HashMap<>();
	private final Map<String, String> _values = new HashMap<>();

	public String getValueP(String name)
	{
		return _params.get(name);
	}

	public void setValueP(String name, String value)
	{
		_params.put(name, value);
	}

	public String getValue(String name)
	{
		return _values.get(name);
	}

	public void setValue(String name, String value)
	{
		_values.put(name, value);
	}
}
