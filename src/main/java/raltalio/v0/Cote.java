/*
 * Validates a VAT rate line belonging to a receipt. It reads the rate, limited to 0–99, and its
 * VAT amount, and reports R9.1 with the extra 0 argument when the rate is not in the permitted
 * list. It also copies the parent receipt's number. aggregation marks the rate as seen in the
 * message's rate bitmap, which CoteZ later consumes.
 */
package raltalio.v0;

import java.util.Arrays;

public class Cote extends DataObjectRoot {

    public static final int TAG_COUNT = 1;
    public static final int ID_INT_COTE = 0;

    String _cota;
    long _cota_f;
    boolean _cota_ok;
    String _tva;
    double _tva_f;
    boolean _tva_ok;

    String _idBon;

    public Cote(ValidatorImpl validator,
            DataObjectRoot parent) {
        super(validator, parent, TAG_COUNT);
    }

    @Override
    public void checkTag(
            int codTag) {
        startValidation(codTag);
        _cota = _validator.nextAttributeInInterval(0, 99, "cota", 0, 1, 1);
        _cota_f = _validator._integerValue;
        _cota_ok = _validator._attributeOK;
        // Arrays.binarySearch needs _params._listaCote sorted ascending. A negative result means
        // the rate is absent.
        if (_cota_ok && Arrays.binarySearch(_params._listaCote, _cota_f) < 0) {
            _validator.addError(1, "R9.1", "", _validator.fillParams("Cota cu nivelul @0@ nu se afla in lista cotelor permise. Sesizati eroarea distribuitorului. In viitor declaratiile cu aceasta eroare nu vor mai fi acceptate.", _cota), 0);
        }
        _tva = _validator.nextAttributeDblPattern(0d, null, 20, 2, "tva", 1);
        _tva_f = _validator._realValue;
        _tva_ok = _validator._attributeOK;
        endValidation(codTag);
        // The receipt number comes from the parent Bon, whose own identifier check sets _idBon.
        // The Bon must therefore be checked before its rate lines.
        Bon bon = (Bon)_parent;
        _idBon = bon._idBon;
    }

    @Override
    public void aggregation(
            int codTag) {
        Bon bon = (Bon)_parent;
        Msj msj = (Msj)bon._parent;
        if (_cota_ok) {
            // mark the rate as seen in the message's bitmap of receipt rates
            msj._contorizareCoteB[(int)(_cota_f / 64)] |= (1L << (int)(_cota_f % 64));
        }
    }

    @Override
    public void initialization() {
        _cota = null;
        _cota_f = 0;
        _cota_ok = false;
        _tva = null;
        _tva_f = 0d;
        _tva_ok = false;
    }

}
