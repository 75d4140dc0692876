/*
 * Checks declarations with a database connection attached, so that each check that finds no errors
 * also writes the message to the loader tables, and then asserts the row counts. Each test starts
 * from truncated tables. loadsRowByRow covers the row-by-row path and a repeated Z report.
 * loadsInBatches covers the batch path and its bulk tables. reportsConnectionFailure covers a
 * validator connection that cannot be opened.
 */
package raltalio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import dec.Info;
import validator.DECConnection;

/** Runs against the database that scripts/start-db brings up. */
public class LoaderTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    Connection connection;
    final Validator validator = new Validator();

    @Before
    public void emptyTables() throws SQLException {
        connection = DECConnection.getConnection("conAmefBonuri");
        try (Statement statement = connection.createStatement()) {
            // Truncating every counted table plus the two batch tables lets each assertion compare
            // exact totals, whatever earlier runs left.
            statement.execute("truncate a4203_loader.msj, a4203_loader.bon, a4203_loader.cote, a4203_loader.pl, "
                    + "a4203_loader.cote_z, a4203_loader.av, a4203_loader.ev, A4203_BON_B, A4203_COTE_BON_B");
        }
        // With a connection handed over, check runs a second, writing pass whenever the first pass
        // returns 0.
        validator.connectDB(connection);
    }

    @After
    public void close() throws SQLException {
        // System properties are shared by the whole JVM, so those a test sets are cleared before
        // the next test.
        System.clearProperty("batchInsert");
        System.clearProperty("conAmefBonuri.url");
        connection.close();
    }

    /**
     * Binds params as positional parameters 1, 2, and so on, and returns the first column of the
     * first row, so the query must yield a row.
     */
    long count(String sql, Object... params) throws SQLException {
        try (PreparedStatement statement = connection.prepareStatement(sql)) {
            for (int i = 0; i < params.length; i++) {
                statement.setObject(i + 1, params[i]);
            }
            try (ResultSet result = statement.executeQuery()) {
                result.next();
                return result.getLong(1);
            }
        }
    }

    /**
     * Lists the counts in a fixed table order, as in "msj 1 bon 2 ...", so one comparison covers
     * every table.
     */
    String rows() throws SQLException {
        String text = "";
        for (String table : new String[]{"msj", "bon", "cote", "pl", "cote_z", "av", "ev"}) {
            text += table + " " + count("select count(*) from a4203_loader." + table) + " ";
        }
        return text.trim();
    }

    @Test
    public void loadsRowByRow() throws IOException, SQLException {
        File file = new File("examples/declaratie.xml");
        Info info = ValidatorTest.info(file, "ignoraZ=N");
        // The error list is the assertion message, so a failing check shows its errors.
        assertEquals(validator.getErrors().toString(), 0, validator.check(info));
        assertEquals("N", info.getValueP("ignoraZ"));
        assertEquals("msj 1 bon 2 cote 3 pl 2 cote_z 3 av 1 ev 1", rows());
        // The msj row must carry the example's totals and report date.
        assertEquals(1, count("select count(*) from a4203_loader.msj where nr_b = 2 and tot_b = 334 and tot_net = 300"
                + " and mon_ref = 'RON' and id_data_z = '2018-09-27 18:00:00' and nr_b_me = 2"));

        // the same Z report again: nothing more is loaded
        info = ValidatorTest.info(file, "ignoraZ=N");
        assertEquals(0, validator.check(info));
        // The second check still returns 0 but sets ignoraZ to D, and the counts below match the
        // first load.
        assertEquals("D", info.getValueP("ignoraZ"));
        assertEquals("msj 1 bon 2 cote 3 pl 2 cote_z 3 av 1 ev 1", rows());
    }

    @Test
    public void loadsInBatches() throws IOException, SQLException {
        System.setProperty("batchInsert", "D");
        // 900 bons with 6 rates each: more rates than the 5000-slot buffer holds
        String[] rates = {"0", "5", "9", "11", "19", "21"};
        StringBuilder xml = new StringBuilder("<msj xmlns=\"mfp:anaf:dgti:a4203:declaratie:v1\" idM=\"1234567890201809271830000042\">");
        for (int bon = 1; bon <= 900; bon++) {
            // %03d pads the bon number, so the ids end in 001 through 900 and keep one length.
            xml.append(String.format("<bon idB=\"12345678902018092708000000420%03d\" totB=\"6.00\" totTva=\"1.00\">", bon));
            for (String rate : rates) {
                xml.append("<cote cota=\"").append(rate).append("\" tva=\"0.10\"/>");
            }
            xml.append("</bon>");
        }
        // The totals follow from the bons: totB is 900 × 6.00 = 5400, totTva is 900 × 1.00 = 900,
        // and totNet is 5400 − 900 = 4500.
        xml.append("<rB idR=\"1234567890201809271800000042\" nrAv=\"0\" nrB=\"900\" totB=\"5400\" nrBC=\"0\" totBC=\"0\" nrA=\"0\""
                + " totA=\"0\" nrR=\"0\" totR=\"0\" nrM=\"0\" totM=\"0\" totTva=\"900\" totTvaC=\"0\" totTaxe=\"0\" totNet=\"4500\""
                + " sume_serv_in=\"0\" sume_serv_out=\"0\" monRef=\"RON\">");
        for (String rate : rates) {
            // Each rate's VAT sums 900 bons × 0.10 = 90.
            xml.append("<coteZ cota=\"").append(rate).append("\" valOp=\"900\" tva=\"90\"/>");
        }
        xml.append("</rB></msj>");
        File file = folder.newFile();
        Files.writeString(file.toPath(), xml);

        // a4200DecId 77 reappears as secventa in the batch tables.
        assertEquals(validator.getErrors().toString(), 0, validator.check(ValidatorTest.info(file, "ignoraZ=N", "a4200DecId=77")));
        // count reads the first column, so it also fetches the single msj id.
        long idMsj = count("select id_msj from a4203_loader.msj");
        assertEquals(900, count("select count(*) from A4203_BON_B where id_msj = ? and secventa = 77", idMsj));
        assertEquals(5400, count("select count(*) from A4203_COTE_BON_B where id_msj = ? and secventa = 77", idMsj));
        // The first 899 bons fill 5394 slots, so bon 900's six rates lie past the 5000-slot buffer
        // and show that the remainder is written too.
        assertEquals(6, count("select count(*) from A4203_COTE_BON_B where nr_bon = 900"));
        // In batch mode bons and rates land in the two batch tables, so the loader's bon and cote
        // stay at 0 while msj and cote_z are still filled.
        assertEquals("msj 1 bon 0 cote 0 pl 0 cote_z 6 av 0 ev 0", rows());
    }

    @Test
    public void reportsConnectionFailure() throws IOException, SQLException {
        // The test's own connection was opened in @Before with the default address, so only the
        // validator's connection uses this one and rows() still works.
        System.setProperty("conAmefBonuri.url", "jdbc:postgresql://localhost:1/none");
        assertEquals(1, validator.check(ValidatorTest.info(new File("examples/declaratie.xml"), "ignoraZ=N")));
        assertEquals(1, validator.getErrors().size());
        // addError builds the text as code, " [field]", then ": " and the message, so this is code
        // 4 with field "conectare la BD secundara".
        assertTrue(validator.getErrors().get(0), validator.getErrors().get(0).startsWith("4 [conectare la BD secundara]: "));
        assertEquals("msj 0 bon 0 cote 0 pl 0 cote_z 0 av 0 ev 0", rows());
    }
}
