/*
 * Validates one XML declaration message as a stream of start and end tag events and optionally
 * writes what it reads to a database. The constructor registers a tag table and an ordering table
 * with the base class, and initializareDocument prepares the element handlers before parsing
 * starts. Each start tag resets and checks its handler, and each end tag aggregates it and counts
 * it. Rows go to the database either one at a time or, in batch mode, through a buffer of rate
 * rows that is flushed when a new receipt might overflow it and at the end of the message.
 * finalizareDocument then copies identifiers and summary values into the caller's Info.
 */
package raltalio.v0;

import dec.DECDbAccessRoot;
import dec.DECTag;
import dec.DECValidatorRoot;
import dec.Info;
import dec.Params;

public class ValidatorImpl extends DECValidatorRoot
{
	/**
	 * Read from the "batchInsert" property at each message start; when true, receipts and rates
	 * are queued in batches instead of inserted one by one.
	 */
	private boolean		_flagBatchInsert;
	/**
	 * Buffer of rate rows waiting for their batch insert; allocated once and reused across
	 * documents.
	 */
	private CoteSave	_arrayCote[];
	/**
	 * Number of filled slots at the front of _arrayCote; it is also the slot the next rate row
	 * goes into.
	 */
	private int			_indCote;
	private CoteSave	_coteSave;
	
	static final String  DEC_NAMESPACE = "mfp:anaf:dgti:a4203:declaratie:v1";

	static final int ID_MSJ		=  0;
	static final int ID_BON		=  1;
	static final int ID_COTE	=  2;
	static final int ID_RB		=  3;
	static final int ID_PL		=  4;
	static final int ID_COTEZ	=  5;
	static final int ID_AV		=  6;
	static final int ID_ME		=  7;
	static final int ID_EV		=  8;

	/**
	 * Nesting is shown by indentation: bon and rB sit under msj, cote under bon, pl, coteZ and av
	 * under rB, and ev under mE.
	 */
	private static DECTag[] _taguri = 
	{
		new DECTag("msj",   ID_MSJ,   1, 1, true),
			new DECTag("bon",   ID_BON,   0,-1, true),
				new DECTag("cote",  ID_COTE,  0,-1, false),
			new DECTag("rB",  ID_RB,      1, 1, true),
				new DECTag("pl",  ID_PL,  0,-1, false),
				new DECTag("coteZ",  ID_COTEZ,  0,-1, false),
				new DECTag("av",  ID_AV,  0,-1, false),
			new DECTag("mE",  ID_ME,  0, 1, true),
				new DECTag("ev",  ID_EV,  1,-1, false)
	};

	/**
	 * Each entry packs tag ids into a long through the base class helpers, pairing a start or end
	 * of one tag with a start or end of another.
	 */
	private static long[] _tabelPrecedenta = 
	{ 
		start( ID_MSJ ),	    startStart( ID_BON, ID_MSJ ),	startEnd( ID_BON, ID_BON ),
		startStart( ID_COTE, ID_BON ), startEnd( ID_COTE, ID_COTE ), startStart( ID_RB, ID_MSJ ),
		startEnd( ID_RB, ID_BON ),  startStart( ID_PL, ID_RB ), startEnd( ID_PL, ID_PL ),
		startStart( ID_COTEZ, ID_RB ),  startEnd( ID_COTEZ, ID_PL ), startEnd( ID_COTEZ, ID_COTEZ ),
		startStart( ID_AV, ID_RB ), startEnd( ID_AV, ID_PL ), startEnd( ID_AV, ID_COTEZ ), startEnd( ID_AV, ID_AV ),
		startEnd( ID_ME, ID_RB ), startStart( ID_EV, ID_ME ), startEnd( ID_EV, ID_EV ),
		endEnd( ID_MSJ, ID_RB ), endEnd( ID_MSJ, ID_ME ),
		endStart( ID_BON, ID_BON ), endEnd( ID_BON, ID_COTE ),
		endStart( ID_COTE, ID_COTE ),
		endStart( ID_RB, ID_RB ), endEnd( ID_RB, ID_PL ), endEnd( ID_RB, ID_COTEZ ), endEnd( ID_RB, ID_AV ),
		endStart( ID_PL, ID_PL ),
		endStart( ID_COTEZ, ID_COTEZ ),
		endStart( ID_AV, ID_AV ),      
		endEnd( ID_ME, ID_EV ),
		endStart( ID_EV, ID_EV )
	};

	private DbAccessImpl    _dbObj = null;

	Msj 	_msj = null;
	Bon 	_bon = null;
	Cote 	_cote = null;
	Pl		_pl = null;
	CoteZ   _coteZ = null;

	int		_cntBon, _cntCote, _cntPl, _cntCoteZ, _cntAv;
	boolean _existsBon, _existsCote, _existsPl, _existsCoteZ, _existsAv, _existsME;

	public ValidatorImpl()
	{
		init(_taguri, _tabelPrecedenta, DEC_NAMESPACE);
	}

	public void initializareDocument()
	{
		// The first document creates the handlers and links each to its parent (bon and the totals
		// under msj, cote under bon); later documents keep the same objects and only reload their
		// parameters.
		if (_msj == null)
		{
			_msj = new Msj(this, null);
			_bon = new Bon(this, _msj);
			_cote = new Cote(this, _bon);
			_pl  = new Pl(this, _msj);
			_coteZ = new CoteZ(this, _msj);
		}
		else
		{
			_msj.setParams();
			_bon.setParams();
			_cote.setParams();
			_pl.setParams();
			_coteZ.setParams();
		}

		setXmlFile(_info.getValueP("xmlFileName"));
		setKeepErrorFile(true);
	}

	public void finalizareDocument(Info info)
	{
		info.setValue("idMsj", _msj._idM);
		info.setValue("idZ", adjustString(_msj._idZ));
		// _dbObj is only set once getDbAccess has run, so its presence decides between reporting
		// the ignore flag and filling the period fields.
		if (_dbObj != null)
			info.setValueP("ignoraZ", _dbObj.getFlagIgnoraZ()?"D" : "N");
		else
		{
			info._tipPerioada = "L";
			info._an = adjustString(_msj._an);
			info._luna = adjustString(_msj._luna);
			// The month value fills both _luna and _perioada, with the period type fixed to "L".
			info._perioada = adjustString(_msj._luna);
			// In value extraction mode the fiscal code and receipt summary are not filled.
			if(_extractValuesFlag != 0) return;

			info._cif = adjustString(_msj._cif);
			// Joined with "|" in a fixed order; a null first receipt date becomes an empty field,
			// so seven values a..g with no date give "a|b|c|d|e||g".
			info.setValue("dateBonuri",
				_msj._idZ + "|" +
				_msj._idData + "|" +
				_msj._nrB + "|" +
				_msj._totB + "|" +
				_msj._nrA + "|" +
				(_msj._dataPrimBon == null ? "" :_msj._dataPrimBon) + "|" +
				_msj._idDataZ);
		}
	}

	protected DECDbAccessRoot getDbAccess()
	{
		// The new object is kept in _dbObj, so the tag handlers and finalizareDocument all use
		// this same instance.
		return _dbObj = new DbAccessImpl();
	}

	public int validareStartTag(int tagId)
	{
		switch(tagId)
		{
        case ID_MSJ:
            if(_writeDB)
			    _dbObj.connectDB2(_info._decId, _option);
		
			if(_writeDB)
			{
				String ignoraZ = _info.getValueP("ignoraZ");
				boolean ignoreZFlag = false;
				// A missing parameter counts as "D", so the flag is off only when the parameter is
				// present and holds some other value.
				if (ignoraZ == null || ignoraZ.equals("D")) ignoreZFlag = true;
				_dbObj.setFlagIgnoraZ(ignoreZFlag);

				String batchInsert = Params.getProperty("batchInsert", "N");
				if (batchInsert != null && batchInsert.equals("D"))
				{
					_flagBatchInsert = true;
					if (_arrayCote == null)
						_arrayCote = new CoteSave[5000];
				}
				else
					_flagBatchInsert = false;
				_indCote = 0;
			}
		
			_existsBon = _existsME = false;
			_cntBon = _cntPl = _cntCoteZ = _cntAv = 0;

			// _msj is checked before the message row is inserted, so the insert gets the values
			// that were just checked.
			_msj.initialization();
			_msj.checkTag(Msj.ID_INT_MSJ);
			// Mode 1 moves to 2 once the root tag has been checked.
			if (_extractValuesFlag==1) _extractValuesFlag=2;

            if(_writeDB)
    			_dbObj.insertMsjCon2(_msj);

            break;

        case ID_BON:
			_existsBon = true;
			_existsCote = false;
			// The rate count starts again for each receipt.
			_cntCote = 0;
			_bon.initialization();
			_bon.checkTag(Bon.ID_INT_BON);
            if(_writeDB)
			{
				if (_flagBatchInsert)
				{
					// flush the pending batches when the buffered rates might not fit anymore
					if (_indCote + _cote._params._listaCote.length >= _arrayCote.length)
					{
						// The queued receipts are executed before their buffered rates are added
						// and executed. Example: with 4990 rates buffered and a list of 10, 4990 +
						// 10 >= 5000 triggers the flush.
						_dbObj.executeBonBatch();
						// _writeDB is tested again for each entry, so the loop stops as soon as
						// the flag turns off.
						for (int i = 0; i < _indCote && _writeDB; i++)
							_dbObj.insertCoteBatch(_arrayCote[i], _msj);

						if (_writeDB)
							_dbObj.executeCoteBatch();
						_indCote = 0;
					}
					_dbObj.insertBonBatch(_bon, _msj);
				}
				else
					_dbObj.insertBon(_bon);
			}

			break;
        
		case ID_COTE:
			_existsCote = true;
			_cote.initialization();
			_cote.checkTag(Cote.ID_INT_COTE);
            if(_writeDB)
			{
				if (_flagBatchInsert)
				{
					// An existing slot object is overwritten in place rather than replaced, so
					// slots are only allocated the first time they are reached.
					_coteSave = _arrayCote[_indCote];
					if (_coteSave == null)
						_arrayCote[_indCote] = new CoteSave(_cote._idBon, _cote._cota, _cote._tva);
					else
					{
						_coteSave._idBon = _cote._idBon;
						_coteSave._cota = _cote._cota;
						_coteSave._tva = _cote._tva;
					}
					_indCote++;
				}
				else
					_dbObj.insertCote(_cote);
			}

			break;

        case ID_RB:
			// Each rB starts with no pl, coteZ or av seen.
			_existsPl = _existsCoteZ = _existsAv = false;
			_msj.checkTag(Msj.ID_INT_RB);
			break;

        case ID_PL:
			_existsPl = true;
			_pl.initialization();
			_pl.checkTag(Pl.ID_INT_PL);
            if(_writeDB)
				_dbObj.insertPl(_pl);
			break;

        case ID_COTEZ:
			_existsCoteZ = true;
			_coteZ.initialization();
			_coteZ.checkTag(CoteZ.ID_INT_COTEZ);
            if(_writeDB)
				_dbObj.insertCoteZ(_coteZ);
        	break;

        case ID_AV:
			_existsAv = true;
			_msj.checkTag(Msj.ID_INT_AV);
			break;

        case ID_ME:
			_existsME = true;
			_msj.checkTag(Msj.ID_INT_ME);
			break;

        case ID_EV:
			_msj.checkTag(Msj.ID_INT_EV);
			break;
        }

        return 0;
    }

    public int validareEndTag(int tagId)
    {
        switch(tagId)
		{
        case ID_MSJ:
			_msj.aggregation(Msj.ID_INT_MSJ);
            if(_writeDB)
				_dbObj.updateMsjCon2(_msj);
			// The final flush keeps the same order as the one at receipt start: first the pending
			// receipt batch, then the rates still buffered, then the reset of the buffer index.
			if (_writeDB && _flagBatchInsert)
				_dbObj.executeBonBatch();
			for (int i = 0; i < _indCote && _writeDB && _flagBatchInsert; i++)
				_dbObj.insertCoteBatch(_arrayCote[i], _msj);

			if (_writeDB && _flagBatchInsert)
			{
				_dbObj.executeCoteBatch();
				_indCote = 0;
			}
            break;

        case ID_BON:
			_bon.aggregation(Bon.ID_INT_BON);
			_cntBon++;
        	break;

        case ID_COTE:
			_cote.aggregation(Cote.ID_INT_COTE);
			_cntCote++;
        	break;

        case ID_RB:
			_msj.aggregation(Msj.ID_INT_RB);
            break;

        case ID_PL:
			_pl.aggregation(Pl.ID_INT_PL);
			_cntPl++;
            break;

        case ID_COTEZ:
			_coteZ.aggregation(CoteZ.ID_INT_COTEZ);
			_cntCoteZ++;
            break;

        case ID_AV:
			_msj.aggregation(Msj.ID_INT_AV);
            // Unlike bon, pl and coteZ, which are inserted at their start tag, av and ev rows are
            // written at their end tag, after aggregation.
            if(_writeDB)
				_dbObj.insertAv(_msj);
			_cntAv++;
            break;

        case ID_ME:
			_msj.aggregation(Msj.ID_INT_ME);
            break;

        case ID_EV:
			_msj.aggregation(Msj.ID_INT_EV);
            if(_writeDB)
				_dbObj.insertEv(_msj);
            break;
        }

        return 0;
    }

	protected void endDeclaratie(int retCode)
	{
	}

	/**
	 * One buffered rate row (receipt id, rate and VAT as strings), held until its batch insert.
	 */
	static class CoteSave
	{
		public String _idBon, _cota, _tva;
		public CoteSave(String _idBon, String _cota, String _tva)
		{
			this._idBon = _idBon; this._cota = _cota; this._tva = _tva;
		}
	}
}
