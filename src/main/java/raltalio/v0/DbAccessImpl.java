/*
 * Writes validated message, receipt, rate, payment, Z-rate and event data to a secondary database.
 * It uses stored functions in the a4203_loader package plus two batched plain inserts. connectDB2
 * must run first, because it obtains the connection and prepares every statement the other methods
 * use. insertMsjCon2 stores the message id that the batch rows carry, so it must come before the
 * batch methods. If that call returns no id, _flagIgnoraZ is set and every later write method
 * returns null without touching the database. Failures are turned into result strings by
 * establishResults, with level 4 and a label, instead of propagating.
 */
package raltalio.v0;

import dec.DECDbAccessRoot;

import java.lang.reflect.Method;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.PreparedStatement;

public class DbAccessImpl extends DECDbAccessRoot {

    private Connection _connection2;
    private CallableStatement cstmtMsjCon2;
    private CallableStatement cstmtUpdateMsjCon2;
    private CallableStatement cstmtBonCon2;
    private CallableStatement cstmtCoteCon2;
    private CallableStatement cstmtPlCon2;
    private CallableStatement cstmtCoteZCon2;
    private CallableStatement cstmtAvCon2;
    private CallableStatement cstmtEvCon2;
    private PreparedStatement pstmtBatchInsertBonCon2;
    private PreparedStatement pstmtBatchInsertCoteCon2;

    private boolean _flagIgnoraZ;
    private String _idMsj;

    public void setFlagIgnoraZ(boolean flagIgnoraZ) {
        _flagIgnoraZ = flagIgnoraZ;
    }

    public boolean getFlagIgnoraZ() {
        return _flagIgnoraZ;
    }

    /**
     * Converts any Throwable from the superclass into its toString, so the caller always gets a
     * string.
     */
    @Override
    public String connectDB(Connection connection) {
        try {
            return super.connectDB(connection);
        } catch (Throwable ex) {
            return ex.toString();
        }
    }

    public void connectDB2(long id, long sterge) {
        // A second call reuses the connection and the statements prepared by the first.
        if (_connection2 != null) {
            return;
        }
        Class con = null;
        Method mth = null;
        try {
            // The connection provider is found by reflection and called as a static method with
            // the name "conAmefBonuri". A missing class or method is caught below and reported.
            con = Class.forName("validator.DECConnection");
            mth = con.getMethod("getConnection", String.class);
            _connection2 = (Connection)mth.invoke(null, "conAmefBonuri");
            // On a null connection the provider's error text is used only if its trimmed length
            // exceeds 1; otherwise a generic message is reported. The statements stay unprepared
            // in that case.
            if (_connection2 == null) {
                mth = con.getMethod("getEroareConectare");
                String err = (String)mth.invoke(null);
                establishResults((err != null && err.trim().length() > 1) ? err : "eroare conexiune secundara", 4, "conectare la BD secundara");
                return;
            }
            // In the JDBC escape syntax, parameter 1 is the function's return value, so the
            // procedure arguments start at position 2.
            cstmtMsjCon2 = _connection2.prepareCall("{? = call a4203_loader.insert_msj(?, ?, ?, ?, ?, ?)}");
            cstmtUpdateMsjCon2 = _connection2.prepareCall("{? = call a4203_loader.update_msj(?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)}");
            cstmtBonCon2 = _connection2.prepareCall("{? = call a4203_loader.insert_bon(?, ?, ?, ?, ?, ?)}");
            cstmtCoteCon2 = _connection2.prepareCall("{? = call a4203_loader.insert_cote(?, ?, ?)}");
            cstmtPlCon2 = _connection2.prepareCall("{? = call a4203_loader.insert_pl(?, ?, ?, ?)}");
            cstmtCoteZCon2 = _connection2.prepareCall("{? = call a4203_loader.insert_coteZ(?, ?, ?, ?)}");
            cstmtAvCon2 = _connection2.prepareCall("{? = call a4203_loader.insert_av(?, ?)}");
            cstmtEvCon2 = _connection2.prepareCall("{? = call a4203_loader.insert_ev(?, ?, ?, ?)}");
            // Values are bound as strings and converted on the server. to_date uses
            // yyyymmddhh24miss, which matches the 14-character date taken from the receipt
            // identifier.
            pstmtBatchInsertBonCon2 = _connection2.prepareStatement("insert into A4203_BON_B (secventa, id_msj, NR_BON, nrC, totB, totTva, data_bon) values (to_number(?), to_number(?), to_number(?), to_number(?), to_number(?), to_number(?), to_date(?,'yyyymmddhh24miss'))");
            pstmtBatchInsertCoteCon2 = _connection2.prepareStatement("insert into A4203_COTE_BON_B (secventa, id_msj, nr_bon, cota, tva) values (to_number(?), to_number(?), to_number(?), to_number(?), to_number(?))");
        } catch (Throwable ex) {
            establishResults(ex.toString(), 4, "conectare la BD secundara");
        }
    }

    public String insertMsjCon2(Msj msj) {
        if (_flagIgnoraZ) {
            return null;
        }
        String type = "msj Con2";
        try {
            // Parameters 1 and 2 are registered as outputs on every call, as in all the procedure
            // calls here. Parameter 6 returns the new message id.
            cstmtMsjCon2.registerOutParameter(1, java.sql.Types.VARCHAR);
            cstmtMsjCon2.registerOutParameter(2, java.sql.Types.INTEGER);
            cstmtMsjCon2.registerOutParameter(6, java.sql.Types.VARCHAR);
            cstmtMsjCon2.setString(3, msj._a4200DecId);
            cstmtMsjCon2.setString(4, msj._idZ);
            cstmtMsjCon2.setString(5, msj._idData);
            cstmtMsjCon2.setString(7, msj._nui);
            cstmtMsjCon2.execute();
            // The id is kept for the id_msj column of both batch inserts.
            _idMsj = cstmtMsjCon2.getString(6);
            if (_idMsj == null) {
                // Once set, the flag stops every write method until setFlagIgnoraZ clears it.
                _flagIgnoraZ = true;
            }
            return establishResults(cstmtMsjCon2, type);
        } catch (Throwable ex) {
            return establishResults(ex.toString(), 4, type);
        }
    }

    /**
     * The message totals are bound as strings at positions 3 to 22, in the order the update
     * function declares its parameters.
     */
    public String updateMsjCon2(Msj msj) {
        if (_flagIgnoraZ) {
            return null;
        }
        String type = "updateMsj Con2";
        try {
            cstmtUpdateMsjCon2.registerOutParameter(1, java.sql.Types.VARCHAR);
            cstmtUpdateMsjCon2.registerOutParameter(2, java.sql.Types.INTEGER);
            cstmtUpdateMsjCon2.setString(3, msj._idDataZ);
            cstmtUpdateMsjCon2.setString(4, msj._nrAv);
            cstmtUpdateMsjCon2.setString(5, msj._nrB);
            cstmtUpdateMsjCon2.setString(6, msj._totB);
            cstmtUpdateMsjCon2.setString(7, msj._nrBC);
            cstmtUpdateMsjCon2.setString(8, msj._totBC);
            cstmtUpdateMsjCon2.setString(9, msj._nrA);
            cstmtUpdateMsjCon2.setString(10, msj._totA);
            cstmtUpdateMsjCon2.setString(11, msj._nrR);
            cstmtUpdateMsjCon2.setString(12, msj._totR);
            cstmtUpdateMsjCon2.setString(13, msj._nrM);
            cstmtUpdateMsjCon2.setString(14, msj._totM);
            cstmtUpdateMsjCon2.setString(15, msj._totTva);
            cstmtUpdateMsjCon2.setString(16, msj._totTvaC);
            cstmtUpdateMsjCon2.setString(17, msj._totTaxe);
            cstmtUpdateMsjCon2.setString(18, msj._totNet);
            cstmtUpdateMsjCon2.setString(19, msj._sume_serv_in);
            cstmtUpdateMsjCon2.setString(20, msj._sume_serv_out);
            cstmtUpdateMsjCon2.setString(21, msj._monRef);
            cstmtUpdateMsjCon2.setString(22, msj._nrBMe);
            cstmtUpdateMsjCon2.execute();
            return establishResults(cstmtUpdateMsjCon2, type);
        } catch (Throwable ex) {
            return establishResults(ex.toString(), 4, type);
        }
    }

    /**
     * Sends one receipt per call, unlike insertBonBatch, which only queues rows.
     */
    public String insertBon(Bon bon) {
        if (_flagIgnoraZ) {
            return null;
        }
        String type = "bon Con2";
        try {
            cstmtBonCon2.registerOutParameter(1, java.sql.Types.VARCHAR);
            cstmtBonCon2.registerOutParameter(2, java.sql.Types.INTEGER);
            cstmtBonCon2.setString(3, bon._idBon);
            cstmtBonCon2.setString(4, bon._nrC);
            cstmtBonCon2.setString(5, bon._totB);
            cstmtBonCon2.setString(6, bon._totTva);
            cstmtBonCon2.setString(7, bon._idDataB);
            cstmtBonCon2.execute();
            return establishResults(cstmtBonCon2, type);
        } catch (Throwable ex) {
            return establishResults(ex.toString(), 4, type);
        }
    }

    /**
     * Binds only the rate and the VAT. Which receipt the rate belongs to is not passed to this
     * call.
     */
    public String insertCote(Cote cote) {
        if (_flagIgnoraZ) {
            return null;
        }
        String type = "cote Con2";
        try {
            cstmtCoteCon2.registerOutParameter(1, java.sql.Types.VARCHAR);
            cstmtCoteCon2.registerOutParameter(2, java.sql.Types.INTEGER);
            cstmtCoteCon2.setString(3, cote._cota);
            cstmtCoteCon2.setString(4, cote._tva);
            cstmtCoteCon2.execute();
            return establishResults(cstmtCoteCon2, type);
        } catch (Throwable ex) {
            return establishResults(ex.toString(), 4, type);
        }
    }

    /**
     * Binds the payment type, amount and currency at positions 3 to 5.
     */
    public String insertPl(Pl pl) {
        if (_flagIgnoraZ) {
            return null;
        }
        String type = "pl Con2";
        try {
            cstmtPlCon2.registerOutParameter(1, java.sql.Types.VARCHAR);
            cstmtPlCon2.registerOutParameter(2, java.sql.Types.INTEGER);
            cstmtPlCon2.setString(3, pl._tipP);
            cstmtPlCon2.setString(4, pl._valPl);
            cstmtPlCon2.setString(5, pl._monPl);
            cstmtPlCon2.execute();
            return establishResults(cstmtPlCon2, type);
        } catch (Throwable ex) {
            return establishResults(ex.toString(), 4, type);
        }
    }

    /**
     * Binds the Z rate, operations value and VAT at positions 3 to 5.
     */
    public String insertCoteZ(CoteZ coteZ) {
        if (_flagIgnoraZ) {
            return null;
        }
        String type = "coteZ Con2";
        try {
            cstmtCoteZCon2.registerOutParameter(1, java.sql.Types.VARCHAR);
            cstmtCoteZCon2.registerOutParameter(2, java.sql.Types.INTEGER);
            cstmtCoteZCon2.setString(3, coteZ._cota);
            cstmtCoteZCon2.setString(4, coteZ._valOp);
            cstmtCoteZCon2.setString(5, coteZ._tva);
            cstmtCoteZCon2.execute();
            return establishResults(cstmtCoteZCon2, type);
        } catch (Throwable ex) {
            return establishResults(ex.toString(), 4, type);
        }
    }

    /**
     * Binds only the message's _data field.
     */
    public String insertAv(Msj msj) {
        if (_flagIgnoraZ) {
            return null;
        }
        String type = "av Con2";
        try {
            cstmtAvCon2.registerOutParameter(1, java.sql.Types.VARCHAR);
            cstmtAvCon2.registerOutParameter(2, java.sql.Types.INTEGER);
            cstmtAvCon2.setString(3, msj._data);
            cstmtAvCon2.execute();
            return establishResults(cstmtAvCon2, type);
        } catch (Throwable ex) {
            return establishResults(ex.toString(), 4, type);
        }
    }

    /**
     * Binds the event's start, end and type at positions 3 to 5.
     */
    public String insertEv(Msj msj) {
        if (_flagIgnoraZ) {
            return null;
        }
        String type = "ev Con2";
        try {
            cstmtEvCon2.registerOutParameter(1, java.sql.Types.VARCHAR);
            cstmtEvCon2.registerOutParameter(2, java.sql.Types.INTEGER);
            cstmtEvCon2.setString(3, msj._dataI);
            cstmtEvCon2.setString(4, msj._dataF);
            cstmtEvCon2.setString(5, msj._tipE);
            cstmtEvCon2.execute();
            return establishResults(cstmtEvCon2, type);
        } catch (Throwable ex) {
            return establishResults(ex.toString(), 4, type);
        }
    }

    /**
     * Queues one row and sends nothing until executeBonBatch. secventa takes msj._a4200DecId and
     * id_msj takes the id stored by insertMsjCon2. The method returns null on success and a result
     * string only when binding fails.
     */
    public String insertBonBatch(Bon bon, Msj msj) {
        if (_flagIgnoraZ) {
            return null;
        }
        String type = "bon batch Con2";
        try {
            pstmtBatchInsertBonCon2.setString(1, msj._a4200DecId);
            pstmtBatchInsertBonCon2.setString(2, _idMsj);
            pstmtBatchInsertBonCon2.setString(3, bon._idBon);
            pstmtBatchInsertBonCon2.setString(4, bon._nrC);
            pstmtBatchInsertBonCon2.setString(5, bon._totB);
            pstmtBatchInsertBonCon2.setString(6, bon._totTva);
            pstmtBatchInsertBonCon2.setString(7, bon._idDataB);
            pstmtBatchInsertBonCon2.addBatch();
        } catch (Throwable ex) {
            return establishResults(ex.toString(), 4, type);
        }
        return null;
    }

    /**
     * Sends every queued receipt row in one round trip. The per-row counts from executeBatch are
     * not inspected; only a thrown failure is reported.
     */
    public String executeBonBatch() {
        if (_flagIgnoraZ) {
            return null;
        }
        String type = "bon execute batch Con2";
        try {
            pstmtBatchInsertBonCon2.executeBatch();
        } catch (Throwable ex) {
            return establishResults(ex.toString(), 4, type);
        }
        return null;
    }

    /**
     * Takes a ValidatorImpl.CoteSave instead of a Cote. nr_bon comes from its _idBon, so each rate
     * row is linked to its receipt number.
     */
    public String insertCoteBatch(ValidatorImpl.CoteSave coteSave, Msj msj) {
        if (_flagIgnoraZ) {
            return null;
        }
        String type = "cote batch Con2";
        try {
            pstmtBatchInsertCoteCon2.setString(1, msj._a4200DecId);
            pstmtBatchInsertCoteCon2.setString(2, _idMsj);
            pstmtBatchInsertCoteCon2.setString(3, coteSave._idBon);
            pstmtBatchInsertCoteCon2.setString(4, coteSave._cota);
            pstmtBatchInsertCoteCon2.setString(5, coteSave._tva);
            pstmtBatchInsertCoteCon2.addBatch();
        } catch (Throwable ex) {
            return establishResults(ex.toString(), 4, type);
        }
        return null;
    }

    /**
     * Sends the queued rate rows in one round trip. As with receipts, only a thrown failure is
     * reported.
     */
    public String executeCoteBatch() {
        if (_flagIgnoraZ) {
            return null;
        }
        String type = "cote execute batch Con2";
        try {
            pstmtBatchInsertCoteCon2.executeBatch();
        } catch (Throwable ex) {
            return establishResults(ex.toString(), 4, type);
        }
        return null;
    }

}
