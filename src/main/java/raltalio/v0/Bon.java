/*
 * Validates one receipt element. checkTag reads four attributes through the shared validator and
 * then checks the 32-character receipt identifier against the parent Msj. The identifier splits
 * into a 10-character NUI, a 14-character compact timestamp, a 4-digit Z report ID and a 4-digit
 * receipt number, and each part is compared with state held on Msj. Once the length check passes,
 * the receipt's date, identifier and number are written back to Msj, so each receipt is compared
 * against the one checked just before it. Receipts must therefore be checked in document order.
 * initialization clears the attribute fields before the next element.
 */
package raltalio.v0;

import raltalio.Validator;

public class Bon extends DataObjectRoot {

    public static final int TAG_COUNT = 1;
    public static final int ID_INT_BON = 0;

    String _idB;
    boolean _idB_ok;
    String _nrC;
    boolean _nrC_ok;
    String _totB;
    double _totB_f;
    boolean _totB_ok;
    String _totTva;
    double _totTva_f;
    boolean _totTva_ok;

    String _idBon;
    long _idBon_f;
    String _idDataB;

    public Bon(ValidatorImpl validator,
            DataObjectRoot parent) {
        super(validator, parent, TAG_COUNT);
    }

    @Override
    public void checkTag(
            int codTag) {
        startValidation(codTag);
        // Each nextAttribute call leaves its status and parsed value in shared validator fields,
        // so they are copied right after the call, before the next attribute overwrites them.
        _idB = _validator.nextAttribute("idB", 32, 4, 1);
        _idB_ok = _validator._attributeOK;
        // nrC is required (1) only when tipAMEF is "A"; otherwise it may be absent (2).
        int nrCRequired = 2;
        // When tipAMEF is "A", a missing nrC is reported as an error.
        if (_validator._info.getValueP("tipAMEF").equals("A")) {
            nrCRequired = 1;
        }
        _nrC = _validator.nextAttribute("nrC", 10, 4, nrCRequired);
        _nrC_ok = _validator._attributeOK;
        _totB = _validator.nextAttributeDblPattern(0d, null, 20, 2, "totB", 1);
        _totB_f = _validator._realValue;
        _totB_ok = _validator._attributeOK;
        _totTva = _validator.nextAttributeDblPattern(0d, null, 20, 2, "totTva", 1);
        _totTva_f = _validator._realValue;
        _totTva_ok = _validator._attributeOK;
        // The identifier checks run only after all attributes are read, so they can use the stored
        // parse results.
        verificariIdB();
        endValidation(codTag);
    }

    @Override
    public void aggregation(
            int codTag) {
    }

    private void verificariIdB() {
        if (!_idB_ok) {
            return;
        }
        // This early return also skips the write-back to Msj, so a malformed identifier never
        // becomes the previous receipt for the next one.
        if (_idB.length() != 32) {
            _validator.addError(1, "R4.1", "", _validator.fillParams("Identificatorul Bonului fiscal trebuie sa aiba structura 'NNNNNNNNNNAAAALLZZHHMMSSRRRRBBBB' (32 caractere): @0@", _idB));
            _idB_ok = false;
            return;
        }
        String nui = _idB.substring(0, 10);
        Msj msj = (Msj)_parent;
        // The NUI is compared only when the message carries one.
        if (msj._nui != null && !msj._nui.equals(nui)) {
            _validator.addError(1, "R4.2", "", _validator.fillParams("NUI din identificatorul mesaj (@0@) trebuie sa fie acelasi cu cel din identificatorul bonului fiscal (@1@)", msj._nui, nui));
            _idB_ok = false;
        }
        // Characters 10 to 23 hold the yyyyMMddHHmmss timestamp, for example "20180927143000".
        _idDataB = _idB.substring(10, 24);
        String idZB = _idB.substring(24, 28);
        long idZB_f = 0L;
        try {
            idZB_f = Long.parseLong(idZB);
            // The comparison is numeric, so "0007" matches a message Z ID of 7.
            if (idZB_f != msj._idZ_f) {
                _validator.addError(1, "R4.3", "", _validator.fillParams("ID raport Z din identificatorul mesaj (@0@) este diferit de ID raport Z din bonul fiscal (@1@)", msj._idZ, idZB));
                _idB_ok = false;
            }
        } catch (Throwable ex) {
            _validator.addError(1, "R4.4", "", _validator.fillParams("ID raport Z (@0@) din identificatorul bonului fiscal (@1@) este nenumeric", idZB, _idB));
            _idB_ok = false;
        }
        try {
            // The compact format is non-lenient, so "20181340..." with month 13 fails here instead
            // of rolling into the next year.
            Validator._dateFormatCompact.parse(_idDataB);
        } catch (Throwable ex) {
            _validator.addError(1, "R4.5", "", _validator.fillParams("Data din identificatorul bonului fiscal (@0@) are componente nenumerice sau eronate", _idB));
            _idB_ok = false;
        }
        _idBon = _idB.substring(28, 32);
        try {
            _idBon_f = Long.parseLong(_idBon);
            // Receipt number 1 records its date on the message as the date of the first receipt.
            if (_idBon_f == 1) {
                msj._dataPrimBon = _idDataB;
            }
            // If the previous number is 5, then 6 passes. A value of 7 (a gap of exactly two)
            // reports R4.6 through the call with the extra 0 argument and leaves _idB_ok set.
            // Values such as 9 or 5 report R4.7 and mark the identifier invalid.
            if (_idBon_f != msj._nrBonPrecedent + 1) {
                if (_idBon_f - msj._nrBonPrecedent == 2) {
                    _validator.addError(1, "R4.6",
                                        "", _validator.fillParams("ID Bon din identificatorul bonului fiscal (@0@) trebuie sa fie strict mai mare decat ID-ul bonului precedent (@1@) si fara goluri", _idBon, Long.toString(msj._nrBonPrecedent)), 0);
                } else {
                    _validator.addError(1, "R4.7", "", _validator.fillParams("ID Bon din identificatorul bonului fiscal (@0@) trebuie sa fie strict mai mare decat ID-ul bonului precedent (@1@) si fara goluri", _idBon, Long.toString(msj._nrBonPrecedent)));
                    _idB_ok = false;
                }
            }
            // Skipped before any previous receipt is recorded. Comparing strings is enough because
            // fixed-width yyyyMMddHHmmss digits sort in time order.
            if (msj._nrBonPrecedent != 0 && _idDataB.compareTo(msj._dataBonPrecedent) < 0) {
                _validator.addError(1, "R4.8",
                                    "", _validator.fillParams("data din identificatorul bonului fiscal (@0@) nu trebuie sa fie anterioara datei din identificatorul bonului precedent (@1@). Sesizati eroarea distribuitorului. In viitor declaratiile cu aceasta eroare nu vor mai fi acceptate.", _idB, msj._idBonPrecedent), 0);
                _idB_ok = false;
            }
        } catch (Throwable ex) {
            _validator.addError(1, "R4.9", "", _validator.fillParams("ID bon (@0@) din identificatorul bonului fiscal (@1@) este nenumeric", _idBon, _idB));
            _idB_ok = false;
        }
        // The write-back happens even after R4.2 to R4.9 errors, so the next receipt is still
        // checked against this one.
        msj._dataBonPrecedent = _idDataB;
        msj._idBonPrecedent = _idB;
        msj._nrBonPrecedent = _idBon_f;
    }

    @Override
    public void initialization() {
        // _idBon, _idBon_f and _idDataB are not cleared here; they keep their values until the
        // next verificariIdB.
        _idB = null;
        _idB_ok = false;
        _nrC = null;
        _nrC_ok = false;
        _totB = null;
        _totB_f = 0d;
        _totB_ok = false;
        _totTva = null;
        _totTva_f = 0d;
        _totTva_ok = false;
    }

}
