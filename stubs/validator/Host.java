package validator;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import dec.Info;
import raltalio.Validator;

/**
 * Stand-in for the host program that loads the validator: it checks declaration files through
 * raltalio.Validator and prints what the host gets back.
 *
 * Arguments: [-x | -db] key=value... file.xml...
 *   -x   only extract the values that identify each declaration
 *   -db  check each file and load it into the database (connection conAmefBonuri)
 *   key=value: the declaration's parameters, e.g. nui, minZ, maxZ, tipAMEF, a4200DecId, ignoraZ
 * Exits with 1 when a file has errors.
 */
public class Host
{
	public static void main(String[] args)
	{
		String mode = "";
		Map<String, String> params = new LinkedHashMap<>();
		List<String> files = new ArrayList<>();
		for (String arg : args)
		{
			if (arg.startsWith("-"))
				mode = arg;
			else if (arg.contains("="))
				params.put(arg.substring(0, arg.indexOf('=')), arg.substring(arg.indexOf('=') + 1));
			else
				files.add(arg);
		}

		Validator validator = new Validator();
		System.out.println(validator.getName() + " " + validator.getVersion());
		if (mode.equals("-db"))
			validator.connectDB(DECConnection.getConnection("conDec"));
		boolean failed = false;
		for (String file : files)
		{
			Info info = new Info();
			params.forEach(info::setValueP);
			info.setValueP("xmlFileName", file);
			int retCode = mode.equals("-x") ? validator.extractValues(info) : validator.check(info);
			failed |= retCode != 0;
			System.out.println(file + (retCode == 0 ? ": OK" : ": ERRORS"));
			validator.getErrors().forEach(e -> System.out.println("  ERROR " + e));
			validator.getWarnings().forEach(w -> System.out.println("  WARNING " + w));
			print("idMsj", info.getValue("idMsj"));
			print("idZ", info.getValue("idZ"));
			print("an", info._an);
			print("luna", info._luna);
			print("perioada", info._perioada);
			print("cif", info._cif);
			print("dateBonuri", info.getValue("dateBonuri"));
			if (mode.equals("-db"))
				print("ignoraZ", info.getValueP("ignoraZ"));
		}
		System.exit(failed ? 1 : 0);
	}

	private static void print(String name, String value)
	{
		if (value != null)
			System.out.println("  " + name + " " + value);
	}
}
