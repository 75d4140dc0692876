/*
 * Validates a VAT rate line of the Z report held directly under the message. It reads the rate,
 * the operations value and the VAT, and reports R39.1 with the extra 0 argument for a rate outside
 * the permitted list. aggregation reports R38 for a rate with a positive operations value whose
 * bit is not set in _contorizareCoteB2. It then clears that rate's bit in _contorizareCoteB, which
 * Cote sets, so the bits left there belong to receipt rates not matched by any Z rate line seen so
 * far.
 */
package raltalio.v0;

import java.util.Arrays;

public class CoteZ extends DataObjectRoot {

    public static final int TAG_COUNT = 1;
    public static final int ID_INT_COTEZ = 0;

    String _cota;
    long _cota_f;
    boolean _cota_ok;
    String _valOp;
    double _valOp_f;
    boolean _valOp_ok;
    String _tva;
    double _tva_f;
    boolean _tva_ok;

    public CoteZ(ValidatorImpl validator,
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
        if (_cota_ok && Arrays.binarySearch(_params._listaCote, _cota_f) < 0) {
            _validator.addError(1, "R39.1", "", _validator.fillParams("CotaZ cu nivelul @0@ nu se afla in lista cotelor permise. Sesizati eroarea distribuitorului. In viitor declaratiile cu aceasta eroare nu vor mai fi acceptate.", _cota), 0);
        }
        _valOp = _validator.nextAttributeDblPattern(0d, null, 20, 2, "valOp", 1);
        _valOp_f = _validator._realValue;
        _valOp_ok = _validator._attributeOK;
        _tva = _validator.nextAttributeDblPattern(0d, null, 20, 2, "tva", 1);
        _tva_f = _validator._realValue;
        _tva_ok = _validator._attributeOK;
        endValidation(codTag);
    }

    @Override
    public void aggregation(
            int codTag) {
        Msj msj = (Msj)_parent;
        if (_cota_ok) {
            // The 0.009 threshold treats amounts below one hundredth as zero: 0.00 skips the
            // check, and 0.01 triggers it. For rate 9 the mask is 1 << 9 in word 0.
            if (_valOp_f > 0.009 && (msj._contorizareCoteB2[(int)(_cota_f / 64)] & (1L << (int)(_cota_f % 64))) == 0) {
                _validator.addError(1, "R38", "", _validator.fillParams("Eroare: coteZ @0@ apare in raport Z cu valOp (@1@) > 0 dar nu apare in cotele de bonuri", _cota, _valOp));
            }
            // Clearing uses the same word and bit layout as Cote.aggregation. A rate that is not
            // set is left unchanged.
            msj._contorizareCoteB[(int)(_cota_f / 64)] &= ~(1L << (int)(_cota_f % 64));
        }
    }

    @Override
    public void initialization() {
        _cota = null;
        _cota_f = 0;
        _cota_ok = false;
        _valOp = null;
        _valOp_f = 0d;
        _valOp_ok = false;
        _tva = null;
        _tva_f = 0d;
        _tva_ok = false;
    }

}
