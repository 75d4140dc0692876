package raltalio;

import dec.ValidatorRoot;

import java.text.SimpleDateFormat;

public class Validator extends ValidatorRoot {

    public static final String DECLARATION_name = "a4203";

    private static String[] _dateVersionTable = {"2018-05 J1.0.5 0 0 2018-09-27"};

    public static SimpleDateFormat _dateFormat = new SimpleDateFormat("dd.MM.yyyy HH:mm:ss");
    public static SimpleDateFormat _dateFormatCompact = new SimpleDateFormat("yyyyMMddHHmmss");

    static {
        // Strict parsing rejects out-of-range fields such as month 13 instead of rolling them over
        // into a later date, in both formats.
        _dateFormat.setLenient(false);
        _dateFormatCompact.setLenient(false);
    }

    public Validator() {
        initialize(DECLARATION_name, _dateVersionTable);
    }

}
