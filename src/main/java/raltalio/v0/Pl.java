/*
 * Reads one payment line's type, amount and currency in checkTag. Its aggregation then checks the
 * type and currency pair against the set held by the parent Msj. It reports an R17 error on a
 * repeat and records the pair on a first sighting.
 */
package raltalio.v0;

/**
 * A payment line of the Z report. Its parent is Msj, which keeps the payment type and currency
 * pairs already seen in the message.
 */
public class Pl extends DataObjectRoot {

    public static final int TAG_COUNT = 1;
    public static final int ID_INT_PL = 0;

    String _tipP;
    long _tipP_f;
    boolean _tipP_ok;
    String _valPl;
    double _valPl_f;
    boolean _valPl_ok;
    String _monPl;
    boolean _monPl_ok;

    public Pl(ValidatorImpl validator,
            DataObjectRoot parent) {
        super(validator, parent, TAG_COUNT);
    }

    @Override
    public void checkTag(
            int codTag) {
        startValidation(codTag);
        // Each reader resets _attributeOK and the parsed value, so they are copied right after
        // each call; tipP is a required whole number of any length.
        _tipP = _validator.nextAttribute("tipP", 0, 1, 1);
        _tipP_f = _validator._integerValue;
        _tipP_ok = _validator._attributeOK;
        // valPl must be at least 0, with up to 20 whole digits and 2 decimals and no upper limit.
        _valPl = _validator.nextAttributeDblPattern(0d, null, 20, 2, "valPl", 1);
        _valPl_f = _validator._realValue;
        _valPl_ok = _validator._attributeOK;
        // monPl is text of at most 3 characters that must appear in the currency list from
        // Parametri.
        _monPl = _validator.nextAttributeInList(_params._listaMonede, "monPl", 3, 4, 1);
        _monPl_ok = _validator._attributeOK;
        endValidation(codTag);
    }

    @Override
    public void aggregation(
            int codTag) {
        // The cast needs the parent to be an Msj.
        Msj msj = (Msj)_parent;
        if (_tipP_ok && _monPl_ok) {
            // The key uses the parsed number, so tipP "02" and "2" with RON both give "2 RON" and
            // count as one pair; a line whose type or currency failed its check takes no part.
            String tipPlataMoneda = _tipP_f + " " + _monPl;
            if (msj._unicitateTipPlataMoneda.contains(tipPlataMoneda)) {
                _validator.addError(1, "R17", "", _validator.fillParams("Tipul de plata @0@ in moneda @1@ apare de mai multe ori in raportul Z", _tipP, _monPl));
            } else {
                msj._unicitateTipPlataMoneda.add(tipPlataMoneda);
            }
        }
    }

    @Override
    public void initialization() {
        _tipP = null;
        _tipP_f = 0;
        _tipP_ok = false;
        _valPl = null;
        _valPl_f = 0d;
        _valPl_ok = false;
        _monPl = null;
        _monPl_ok = false;
    }

}
