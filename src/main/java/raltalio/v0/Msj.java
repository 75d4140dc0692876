/*
 * Validates one message element that can appear under five tag codes, and stores each attribute as
 * its raw string, a parsed number (the _f field) and an ok flag. checkTag reads the attributes of
 * one tag in a fixed order through the shared validator. verificariIdM and verificariIdZ split the
 * two 28-character identifiers by position. aggregation then runs cross-checks against the
 * validator's counters and against values kept from earlier tags. The MSJ tag must be handled
 * before RB, because the RB check compares against the _nui and _idZ_f values extracted from idM.
 * The static _timeStamp is shared by every instance and is rewritten by each successful
 * validareTimeStamp call.
 */
package raltalio.v0;

import raltalio.Validator;

import dec.DECConst;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class Msj extends DataObjectRoot
{
  /**
   * TAG_COUNT goes to the superclass, and the five ID_INT constants 0 to 4 are the codTag values
   * that checkTag and aggregation switch on.
   */
  public final static int         TAG_COUNT = 5;
  public final static int         ID_INT_MSJ = 0;
  public final static int         ID_INT_RB = 1;
  public final static int         ID_INT_AV = 2;
  public final static int         ID_INT_ME = 3;
  public final static int         ID_INT_EV = 4;
  final String                    _idMask = "zi fiscala Z@0@";
  String                          _a4200DecId;
  /**
   * Each pair of longs is a 128-bit set: bit i lives in word i / 64 at position i % 64. Any bit
   * still set in _contorizareCoteB when the MSJ aggregation runs is reported as R38.
   */
  long []                         _contorizareCoteZ = new long [2];
  long []                         _contorizareCoteB = new long [2];
  /**
   * A copy of _contorizareCoteB taken at the end of the RB tag. initialization does not reset it.
   */
  long []                         _contorizareCoteB2 = new long [2];
  long                            _nrBonPrecedent;
  String                          _dataBonPrecedent;
  String                          _idBonPrecedent;
  List<String>                    _unicitateTipPlataMoneda = new ArrayList<String> ();
  String                          _dataPrimBon;
  /**
   * Most attributes follow the same trio: the raw string, the numeric value (_f) read from the
   * validator right after the call, and the ok flag from _attributeOK.
   */
  String        _idM;     boolean _idM_ok;      String        _nui; boolean _nui_ok; String  _idData; String  _idZ;      long _idZ_f;
  String        _an;      long    _an_f;        boolean       _an_ok;
  String        _luna;    long    _luna_f;      boolean       _luna_ok;
  String        _cif;     long    _cif_f;       boolean       _cif_ok;
  String        _idR;        boolean _idR_ok;
  String        _nrAv;       long   _nrAv_f;      boolean    _nrAv_ok;
  String        _nrB;        long   _nrB_f;       boolean    _nrB_ok;
  String        _totB;       double _totB_f;      boolean    _totB_ok;
  String        _nrBC;       long   _nrBC_f;      boolean    _nrBC_ok;
  String        _totBC;      double _totBC_f;     boolean    _totBC_ok;
  String        _nrA;        long   _nrA_f;       boolean    _nrA_ok;
  String        _totA;       double _totA_f;      boolean    _totA_ok;
  String        _nrR;        long   _nrR_f;       boolean    _nrR_ok;
  String        _totR;       double _totR_f;      boolean    _totR_ok;
  String        _nrM;        long   _nrM_f;       boolean    _nrM_ok;
  String        _totM;       double _totM_f;      boolean    _totM_ok;
  String        _totTva;     double _totTva_f;    boolean    _totTva_ok;
  String        _totTvaC;    double _totTvaC_f;   boolean    _totTvaC_ok;
  String        _totTaxe;    double _totTaxe_f;   boolean    _totTaxe_ok;
  String        _totNet;     double _totNet_f;    boolean    _totNet_ok;
  String        _sume_serv_in;        double _sume_serv_in_f;               boolean    _sume_serv_in_ok;
  String        _sume_serv_out;       double _sume_serv_out_f;             boolean    _sume_serv_out_ok;
  String        _monRef;     boolean    _monRef_ok;
  String        _data;        boolean _data_ok;
  String        _nrBMe;    long _nrBMe_f;    boolean _nrBMe_ok;
  String        _dataI;  boolean _dataI_ok;
  String        _dataF;    boolean _dataF_ok;
  String        _tipE;   long _tipE_f;   boolean     _tipE_ok;
  /**
   * This field is static, so every instance shares it. validareTimeStamp overwrites it on each
   * full parse, and the EV aggregation reads it straight after those calls.
   */
  public static Date          _timeStamp;
  /**
   * Built from the date digits of idR in verificariIdZ. The EV aggregation uses it for the R51.3
   * ordering check and skips that check while it is null.
   */
  Date                        _idDataZ_f;
  String                      _idDataZ;

  public Msj (ValidatorImpl validator, DataObjectRoot parent)
  { 
    super (validator, parent, TAG_COUNT);
  }
  /**
   * The nextAttribute family leaves _integerValue, _realValue and _attributeOK on the validator as
   * side effects of the latest call. Each value must therefore be copied before the next attribute
   * is read, or it takes the next attribute's result.
   */
  public void checkTag (int codTag)
  { 
    switch (codTag)
    { 
    // The attributes must be read in this order.
    case ID_INT_MSJ:
      startValidation (codTag);
      // The mask is opened before idM is read and closed with _idZ only after verificariIdM has
      // had the chance to extract that field from idM.
      _validator.initDeferredError (_idMask);
      _idM  = _validator.nextAttribute ("idM", 28, 4, 1); _idM_ok = _validator._attributeOK;
      _an   = _validator.nextAttribute ("an", 0, 1, 2);  _an_f  = _validator._integerValue; _an_ok = _validator._attributeOK;
      _luna = _validator.nextAttribute ("luna", 0, 1, 2);  _luna_f = _validator._integerValue; _luna_ok = _validator._attributeOK;
      // When idM has length 28, this call also overwrites _an and _luna with the characters at
      // positions 10 to 14 and 14 to 16 of idM, and re-parses their _f values. The separately read
      // attributes are then replaced.
      verificariIdM ();
      // If verificariIdM returned before extracting the Z id (idM not ok, or the wrong length),
      // the whole idM string serves as the identifier.
      if (_idZ == null)
        _idZ = _idM;
      _validator.exitDeferredError (_idZ);
      _validator.setIdError (_validator.fillParams (_idMask, _idZ));
      // In extraction mode 1 the method stops once the id is set. It then skips cif and
      // endValidation.
      if (_validator._extractValuesFlag == 1)
        return;
      _cif  = _validator.nextAttribute ("cif", 0, 1, 2);  _cif_f  = _validator._integerValue; _cif_ok = _validator._attributeOK;
      endValidation (codTag);
      break;
    case ID_INT_RB:
      startValidation (codTag);
      _idR   = _validator.nextAttribute ("idR", 28, 4, 1); _idR_ok = _validator._attributeOK;
      _nrAv  = _validator.nextAttributeInInterval (DECConst.LONG_0, DECConst.LONG_3, "nrAv", 0, 1, 1);
      _nrAv_f = _validator._integerValue;
      _nrAv_ok = _validator._attributeOK;
      _nrB  = _validator.nextAttributeInInterval (DECConst.LONG_0, DECConst.LONG_10, "nrB", 0, 1, 1);
      _nrB_f = _validator._integerValue;
      _nrB_ok = _validator._attributeOK;
      _totB = _validator.nextAttributeDblPattern (0.0, null, 20, 2, "totB", 1);
      _totB_f = _validator._realValue;
      _totB_ok = _validator._attributeOK;
      _nrBC  = _validator.nextAttributeInInterval (DECConst.LONG_0, DECConst.LONG_10, "nrBC", 0, 1, 1);
      _nrBC_f = _validator._integerValue;
      _nrBC_ok = _validator._attributeOK;
      _totBC = _validator.nextAttributeDblPattern (0.0, null, 20, 2, "totBC", 1);
      _totBC_f = _validator._realValue;
      _totBC_ok = _validator._attributeOK;
      _nrA  = _validator.nextAttributeInInterval (DECConst.LONG_0, DECConst.LONG_10, "nrA", 0, 1, 1);
      _nrA_f = _validator._integerValue;
      _nrA_ok = _validator._attributeOK;
      _totA = _validator.nextAttributeDblPattern (0.0, null, 20, 2, "totA", 1);
      _totA_f = _validator._realValue;
      _totA_ok = _validator._attributeOK;
      _nrR  = _validator.nextAttributeInInterval (DECConst.LONG_0, DECConst.LONG_10, "nrR", 0, 1, 1);
      _nrR_f = _validator._integerValue;
      _nrR_ok = _validator._attributeOK;
      _totR = _validator.nextAttributeDblPattern (0.0, null, 20, 2, "totR", 1);
      _totR_f = _validator._realValue;
      _totR_ok = _validator._attributeOK;
      _nrM  = _validator.nextAttributeInInterval (DECConst.LONG_0, DECConst.LONG_10, "nrM", 0, 1, 1);
      _nrM_f = _validator._integerValue;
      _nrM_ok = _validator._attributeOK;
      _totM = _validator.nextAttributeDblPattern (0.0, null, 20, 2, "totM", 1);
      _totM_f = _validator._realValue;
      _totM_ok = _validator._attributeOK;
      _totTva = _validator.nextAttributeDblPattern (0.0, null, 20, 2, "totTva", 1);
      _totTva_f = _validator._realValue;
      _totTva_ok = _validator._attributeOK;
      _totTvaC = _validator.nextAttributeDblPattern (0.0, null, 20, 2, "totTvaC", 1);
      _totTvaC_f = _validator._realValue;
      _totTvaC_ok = _validator._attributeOK;
      _totTaxe = _validator.nextAttributeDblPattern (0.0, null, 20, 2, "totTaxe", 1);
      _totTaxe_f = _validator._realValue;
      _totTaxe_ok = _validator._attributeOK;
      _totNet = _validator.nextAttributeDblPattern (0.0, null, 20, 2, "totNet", 1);
      _totNet_f = _validator._realValue;
      _totNet_ok = _validator._attributeOK;
      _sume_serv_in = _validator.nextAttributeDblPattern (0.0, null, 20, 2, "sume_serv_in", 1);
      _sume_serv_in_f = _validator._realValue;
      _sume_serv_in_ok = _validator._attributeOK;
      _sume_serv_out = _validator.nextAttributeDblPattern (0.0, null, 20, 2, "sume_serv_out", 1);
      _sume_serv_out_f = _validator._realValue;
      _sume_serv_out_ok = _validator._attributeOK;
      // monRef must be one of the entries in _params._listaMonede.
      _monRef = _validator.nextAttributeInList (_params._listaMonede, "monRef", 3, 4, 1);
      _monRef_ok = _validator._attributeOK;
      // The check relies on _nui and _idZ_f from the earlier MSJ tag. If idM was never split, _nui
      // is null and _idZ_f keeps its reset value of 0.
      verificariIdZ ();
      _contorizareCoteB2 [0] = _contorizareCoteB [0];
      _contorizareCoteB2 [1] = _contorizareCoteB [1];
      endValidation (codTag);
      break;
    case ID_INT_EV:
      startValidation (codTag);
      _dataI = _validator.nextAttribute ("dataI", 19, 4, 1);
      _dataI_ok = _validator._attributeOK;
      _dataF = _validator.nextAttribute ("dataF", 19, 4, 1);
      _dataF_ok = _validator._attributeOK;
      // tipE must come from _params._tipEveniment, and its numeric value is kept in _tipE_f.
      _tipE = _validator.nextAttributeInList (_params._tipEveniment, "tipE", 0, 1, 1);
      _tipE_f = _validator._integerValue;
      _tipE_ok = _validator._attributeOK;
      endValidation (codTag);
      break;
    case ID_INT_AV:
      startValidation (codTag);
      _data = _validator.nextAttribute ("data", 19, 4, 1);
      _data_ok = _validator._attributeOK;
      endValidation (codTag);
      break;
    case ID_INT_ME:
      startValidation (codTag);
      _nrBMe = _validator.nextAttributeInInterval (DECConst.LONG_0, DECConst.LONG_10, "nrB", 0, 1, 1);
      _nrBMe_f = _validator._integerValue;
      _nrBMe_ok = _validator._attributeOK;
      endValidation (codTag);
      break;
    }
  }
  /**
   * Splits idM by position. For example, "1234567890" + "20190315093000" + "0042" gives _nui
   * "1234567890", _idData "20190315093000", _an "2019", _luna "03" and _idZ_f 42. Only a wrong
   * length returns early. Every later check only clears _idM_ok and carries on, so all errors in
   * one identifier are reported together.
   */
  private void verificariIdM ()
  {
    long idMax, idMin;
    if (_idM_ok == false)
      return;
    _a4200DecId = _validator._info.getValueP ("a4200DecId");
    if (_idM.length () != 28)
    {
      _validator.addError (1, "R2.1", "",
      _validator.fillParams ("Identificatorul mesaj trebuie sa aiba structura 'NNNNNNNNNNAAAALLZZHHMMSSRRRR' (28 caractere): @0@", _idM));
      _idM_ok = false;
      return;
    }
    // Set from the raw idM before any content check, so it holds the identifier even when later
    // checks fail.
    _idBonPrecedent = _idM;
    //Verificare Codul egal NUI         
    _nui = _idM.substring (0, 10);
    // A NUI mismatch marks both _nui_ok and _idM_ok false, but the date and Z fields are still
    // extracted below.
    if (_nui.equals (_validator._info.getValueP ("nui")) == false)
    {
      _validator.addError (1, "R2.2", "",
      _validator.fillParams ("NUI din identificatorul mesaj (@0@) trebuie sa fie acelasi cu cel din declaratia master A4200 (@1@)", _nui, _validator._info.getValueP ("nui")));
      _nui_ok = false;
      _idM_ok = false;
    }
    else
      _nui_ok = true;
    _idData = _idM.substring (10, 24);
    _idZ = _idM.substring (24, 28);
    _an  = _idM.substring (10, 14);
    _luna  = _idM.substring (14, 16);

    // The bounds are parsed before the try, so only a non-numeric Z id from idM is reported as
    // R2.4.
    idMin = Long.parseLong (_validator._info.getValueP ("minZ"));
    idMax = Long.parseLong (_validator._info.getValueP ("maxZ"));
    try
    {
      _idZ_f = Long.parseLong (_idZ);
      // The range is inclusive: with minZ 1 and maxZ 100, Z ids 1 and 100 pass and 101 fails.
      if (_idZ_f > idMax || _idZ_f < idMin)
      {
        _validator.addError (1, "R2.3", "",
        _validator.fillParams ("ID raport Z (@1@) din identificatorul mesaj (@0@) nu se afla in limitele indicate in anvelopa A4200 (@2@ - @3@)",
        _idM, _idZ, _validator._info.getValueP ("minZ"), _validator._info.getValueP ("maxZ")));
        _idM_ok = false;
      }
    }
    catch (Throwable ex)
    {
      _validator.addError (1, "R2.4", "", 
      _validator.fillParams ("ID raport Z (@1@) din identificatorul mesaj (@0@) este nenumeric", _idM, _idZ));
      _idM_ok = false;
    }
    try
    {
      _an_f = Long.parseLong (_an);
      // The year is accepted from 2018 to 2100 inclusive, taken from the digits at positions 10 to
      // 14.
      if (_an_f < 2018 || _an_f > 2100)
      {
        _validator.addError (1, "R2.5", "", 
        _validator.fillParams ("Anul (@1@) din identificatorul mesaj (@0@) trebuie sa fie intre 2018 si 2100", _idM, _an));
        _idM_ok = false;
      }
    }
    catch (Throwable ex)
    {
      _validator.addError (1, "R2.6", "", 
      _validator.fillParams ("Anul (@1@) din identificatorul mesaj (@0@) este nenumeric", _idM, _an));
      _idM_ok = false;
    }
    try
    {
      _luna_f = Long.parseLong (_luna);
      if (_luna_f < 1 || _luna_f > 12)
      {
        _validator.addError (1, "R2.7", "", 
        _validator.fillParams ("Luna (@1@) din identificatorul mesaj (@0@) trebuie sa fie intre 1 si 12", _idM, _luna));
        _idM_ok = false;
      }
    }
    catch (Throwable ex)
    {
      _validator.addError (1, "R2.8", "", 
      _validator.fillParams ("Luna (@1@) din identificatorul mesaj (@0@) este nenumerica", _idM, _luna));
      _idM_ok = false;
    }
    try
    {
      // The parse only confirms the 14 digits form a date, and its result is discarded. The string
      // comparison is valid because both sides use the same fixed-width layout: "20180430235959"
      // sorts below "20180501000000".
      Validator._dateFormatCompact.parse (_idData);
      if (_idData.compareTo ("20180501000000") < 0)
      {
        _validator.addError (1, "R2.9", "", 
        _validator.fillParams ("data din identificatorul mesaj (@0@) nu trebuie sa fie anterioara 2018-5-1", _idM));
        _idM_ok = false;
      }
      // Kept even when R2.9 fires, but not when the parse throws. verificariIdZ compares the Z
      // report date against this value.
      _dataBonPrecedent = _idData;
    }
    catch (Throwable ex)
    {
      _validator.addError (1, "R2.10", "", 
      _validator.fillParams ("Data din identificatorul mesaj (@0@) are componente nenumerice sau eronate", _idM));
      _idM_ok = false;
    }
  }
  /**
   * Applies the same 28-character layout to idR. It compares the NUI with the one from idM, the Z
   * number with _idZ_f, and the date with _dataBonPrecedent. Each failure clears _idR_ok without
   * stopping the remaining checks, except a wrong length, which returns at once.
   */
  private void verificariIdZ ()
  {
    long                idZ_f;
    String              idZ;
    if (_idR_ok == false)
      return;
    if (_idR.length () != 28)
    {
      _validator.addError (1, "R14.1", "", 
      _validator.fillParams ("Identificatorul raportului Z trebuie sa aiba structura 'NNNNNNNNNNAAAALLZZHHMMSSRRRR' (28 caractere): @0@", _idR));
      _idR_ok = false;
      return;
    }
    String nui = _idR.substring (0, 10);
    if (_nui != null && _nui.equals (nui) == false)
    {
      _validator.addError (1, "R14.2", "", 
        _validator.fillParams ("NUI din identificatorul mesaj (@0@) trebuie sa fie acelasi cu cel din identificatorul raportului Z (@1@)", _nui, nui));
      _idR_ok = false;
    }
    _idDataZ = _idR.substring (10, 24);
    idZ = _idR.substring (24, 28);
    // Starts at 0 so the local has a value even when the parse below throws.
    idZ_f = 0;
    try
    {
      idZ_f = Long.parseLong (idZ);
      if (idZ_f != _idZ_f)
      {
        _validator.addError (1, "R14.3", "", 
          _validator.fillParams ("ID raport Z din identificatorul mesaj (@0@) este diferit de ID raportZ (@1@)", _idZ, idZ));
        _idR_ok = false;
      }
    }
    catch (Throwable ex)
    {
      _validator.addError (1, "R14.4", "", 
        _validator.fillParams ("ID raport Z (@0@) din identificatorul raportului idR (@1@) este nenumeric", idZ, _idR));
      _idR_ok = false;
    }
    try
    {
      // The Date constructor takes the year minus 1900 and a zero-based month. For example,
      // "20190315093000" becomes Date(119, 2, 15, 9, 30, 0). A non-digit makes parseInt throw, and
      // the catch reports it as R14.6.
      _idDataZ_f = new Date (Integer.parseInt (_idR.substring (10, 14)) - 1900, Integer.parseInt (_idR.substring (14, 16)) - 1, Integer.parseInt (_idR.substring (16, 18)),
        Integer.parseInt (_idR.substring (18, 20)), Integer.parseInt (_idR.substring (20, 22)), Integer.parseInt (_idR.substring (22, 24)));
      Validator._dateFormatCompact.parse (_idDataZ);
      // The date ordering is enforced only when the validator has counted at least one bon. It is
      // a fixed-width string comparison, like the one in verificariIdM.
      if (_validator._cntBon > 0 && _idDataZ.compareTo (_dataBonPrecedent) < 0)
      {
        _validator.addError (1, "R14.5", "",
        _validator.fillParams ("data din identificatorul raportului Z (@0@) nu trebuie sa fie anterioara datei din identificatorul ultimului bon fiscal (@1@). Sesizati eroarea distribuitorului. In viitor declaratiile cu aceasta eroare nu vor mai fi acceptate.",
        _idR, _idBonPrecedent), 0);
        _idR_ok = false;
      }
    }
    catch (Throwable ex)
    {
      _validator.addError (1, "R14.6", "", 
        _validator.fillParams ("Data din identificatorul raportului Z (@0@) are componente nenumerice sau eronate", _idR));
      _idR_ok = false;
    }
  }
  /**
   * Runs the cross-checks for one tag code once its attributes have been read. It compares stored
   * fields with validator counters and with values from other tags.
   */
  public void aggregation (int codTag)
  {
    int     i;
    long    mask;
    String  text = null, text1 = null;
    
    switch (codTag)
    {
    case ID_INT_MSJ:
      if (_contorizareCoteB [0] != 0 || _contorizareCoteB [1] != 0)
      {  
        text = "";
        // Walks all 128 bits of _contorizareCoteB. For example, word 0 = 1 and word 1 = 2 gives
        // the text "0, 65".
        for (i = 0; i < 128; i++)
        {
          mask = 1L << (i % 64);
          if ((_contorizareCoteB [i / 64] & mask) != 0)
          { 
            if (text.length () != 0)
              text += ", ";
            text += Integer.toString (i);
          }  
        }
        _validator.addError (1, "R38", "", 
          _validator.fillParams ("Eroare: urmatoarele cote care apar in bonuri nu apar in cotele rezumative ale raportului Z: @0@", text));
      }  
      // The declared counts must equal the sections the validator actually counted. For example,
      // nrAv 2 with _cntAv 3 raises R15.
      if (_nrAv_f != _validator._cntAv)
        _validator.addError (1, "R15", "", 
          _validator.fillParams ("Numarul de sectiuni av (@0@) trebuie sa fie egal cu valoarea atributului rB.nrAv (@1@)", Long.toString (_validator._cntAv), _nrAv));
      if (_nrB_f != _validator._cntBon)
        _validator.addError (1, "R16", "", 
          _validator.fillParams ("Numarul de sectiuni bon (@0@) trebuie sa fie egal cu valoarea atributului rB.nrB (@1@)", Long.toString (_validator._cntBon), _nrB));
      break;
    case ID_INT_RB:
      text = _validator._info.getValueP ("tipAMEF");
      // The RON requirement applies only when tipAMEF from the master info is "U".
      if (text.equals ("U") && _monRef.equals ("RON") == false)
        _validator.addError (1, "R32", "", 
        _validator.fillParams ("Daca tipul AMEF in documentul A4200 este 'U' atunci atributul monRef (@0@) trebuie sa fie egal cu 'RON'", _monRef));
      break;
    case ID_INT_AV:
      text1 = validareTimeStamp (_data);
      if (text1 != null)
        _validator.addError (1, "R32", "", 
        _validator.fillParams ("Atributul data (@0@) este incorect: @1@", _data, text1));
      break;
    case ID_INT_EV:
      // Order matters here because validareTimeStamp writes the static _timeStamp. The dataI time
      // is captured into timeStampI before the dataF call replaces it, and _timeStamp then holds
      // the dataF time.
      text = validareTimeStamp (_dataI);
      if (text != null)
      {
        _validator.addError (1, "R50.1", "", 
        _validator.fillParams ("Atributul dataI (@0@) este incorect: @1@. Sesizati eroarea distribuitorului. In viitor declaratiile cu aceasta eroare nu vor mai fi acceptate.", _dataI, text), 0);
        // A malformed dataI or dataF is nulled after its error, so later code sees no value for
        // it.
        _dataI = null;
      }  
      Date timeStampI = _timeStamp;
      text1 = validareTimeStamp (_dataF);
      if (text1 != null)
      {  
        _validator.addError (1, "R51.1", "", 
        _validator.fillParams ("Atributul dataF (@0@) este incorect: @1@. Sesizati eroarea distribuitorului. In viitor declaratiile cu aceasta eroare nu vor mai fi acceptate.", _dataF, text1), 0);
        _dataF = null;
      }  
      // The comparisons run only when both stamps parsed, because after a failure _timeStamp may
      // still hold an older value.
      if (text == null && text1 == null)
      {
        // Equal times pass. Only a dataF strictly before dataI raises R51.2.
        if (_timeStamp.before(timeStampI))
        {
          _validator.addError (1, "R51.2", "", 
          _validator.fillParams ("Atributul dataI (@0@) trebuie sa fie anterior lui dataF (@1@). Sesizati eroarea distribuitorului. In viitor declaratiile cu aceasta eroare nu vor mai fi acceptate.", _dataI, _dataF), 0);
        }     
        // Raises R51.3 when the date taken from idR is earlier than dataF. It is skipped while idR
        // produced no date.
        if (_idDataZ_f != null && _idDataZ_f.before (_timeStamp))
        {
          _validator.addError (1, "R51.3", "", 
          _validator.fillParams ("Atributul dataF (@0@) trebuie sa fie anterior datei din idR (@1@). Sesizati eroarea distribuitorului. In viitor declaratiile cu aceasta eroare nu vor mai fi acceptate.", _dataF, _idR), 0);
        }  
      }  
    }
  }
  /**
   * Checks a "dd.MM.yyyy HH:mm:ss" layout by position. It returns null on success, or else the
   * first failing reason in this order: length, the Validator._dateFormat parse, punctuation at
   * positions 2, 5, 10, 13 and 16, then numeric parts. For example, "15.03.2019 09:30:00" sets
   * _timeStamp to Date(119, 2, 15, 9, 30, 0).
   */
  public static String validareTimeStamp (String s)
  {
    int     zi = 0, luna = 0, an = 0, hh = 0, mi = 0, ss = 0;
    if (s.length () != 19)
      return "lungime diferita de 19";
    try
    {
      Validator._dateFormat.parse (s);
    }
    catch (Throwable ex)
    {
      return "data calendaristica incorecta";
    }
    // The parse alone does not pin down the punctuation, so each separator is checked at its exact
    // position.
    if (s.substring (2, 3).equals (".") == false || s.substring (5, 6).equals (".") == false ||
    s.substring (13, 14).equals (":") == false || s.substring (16, 17).equals (":") == false ||
    s.substring (10, 11).equals (" ") == false)
      return "semne punctuatie incorect plasate";
    try
    {
      zi  = Integer.parseInt (s.substring (0, 2));
      luna = Integer.parseInt (s.substring (3, 5)) - 1;
      an = Integer.parseInt (s.substring (6, 10)) - 1900;
      hh = Integer.parseInt (s.substring (11, 13));
      mi = Integer.parseInt (s.substring (14, 16));
      ss = Integer.parseInt (s.substring (17, 19));
      // Written only when every component parses, so a failed call leaves the previous shared
      // value in place.
      _timeStamp = new Date (an, luna, zi, hh, mi, ss);
    }
    catch (Throwable ex)
    {
      return "constituenti nenumerici";
    }
    return null;
  }
  /**
   * Resets every per-element field before the next element is validated. It leaves
   * _contorizareCoteB2, _a4200DecId, _idBonPrecedent and the static _timeStamp unchanged.
   */
  public void initialization ()
  {
    _idM = null;
    _idM_ok = false;
    _an = null;
    _an_f = 0;
    _an_ok = false;
    _luna = null;
    _luna_f = 0;
    _luna_ok = false;
    _cif = null;
    _cif_f = 0;
    _cif_ok = false;
    _nui = null;
    _nui_ok = false;
    _idData = null;
    _idZ = null;
    _idZ_f = 0;
    _idDataZ_f = null;
    _idDataZ = null;
    _idR = null;
    _idR_ok = false;
    _nrAv = null;
    _nrAv_f = 0;
    _nrAv_ok = false;
    _nrB = null;
    _nrB_f = 0;
    _nrB_ok = false;
    _totB = null;
    _totB_f = 0.0;
    _totB_ok = false;
    _nrBC = null;
    _nrBC_f = 0;
    _nrBC_ok = false;
    _totBC = null;
    _totBC_f = 0.0;
    _totBC_ok = false;
    _nrA = null;
    _nrA_f = 0;
    _nrA_ok = false;
    _totA = null;
    _totA_f = 0.0;
    _totA_ok = false;
    _nrR = null;
    _nrR_f = 0;
    _nrR_ok = false;
    _totR = null;
    _totR_f = 0.0;
    _totR_ok = false;
    _nrM = null;
    _nrM_f = 0;
    _nrM_ok = false;
    _totM = null;
    _totM_f = 0.0;
    _totM_ok = false;
    _totTva = null;
    _totTva_f = 0.0;
    _totTva_ok = false;
    _totTvaC = null;
    _totTvaC_f = 0.0;
    _totTvaC_ok = false;
    _totTaxe = null;
    _totTaxe_f = 0.0;
    _totTaxe_ok = false;
    _totNet = null;
    _totNet_f = 0.0;
    _totNet_ok = false;
    _sume_serv_in = null;
    _sume_serv_in_f = 0.0;
    _sume_serv_in_ok = false;
    _sume_serv_out = null;
    _sume_serv_out_f = 0.0;
    _sume_serv_out_ok = false;
    _monRef = null;
    _monRef_ok = false;
    _data = null;
    _data_ok = false;
    _nrBMe = null;
    _nrBMe_f = 0;
    _nrBMe_ok = false;
    _dataI = null;
    _dataI_ok = false;
    _dataF = null;
    _dataF_ok = false;
    _tipE = null;
    _tipE_f = 0;
    _tipE_ok = false;
    // Clearing both words of each set empties the 128-bit cote sets, so R38 only sees bits set
    // after this reset.
    _contorizareCoteZ [0] = 0;
    _contorizareCoteZ [1] = 0;
    _contorizareCoteB [0] = 0;
    _contorizareCoteB [1] = 0;
    _nrBonPrecedent = 0;
    _unicitateTipPlataMoneda.clear ();
    // With _dataBonPrecedent back to null, a new element starts with no earlier bon date until
    // verificariIdM sets one.
    _dataBonPrecedent = null;
    _dataPrimBon = null;
  }
}
