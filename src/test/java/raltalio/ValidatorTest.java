/*
 * Runs the validator without a database. Each test passes the example declaration, or a copy with
 * texts replaced, through check or extractValues. It then looks for rule codes in the returned
 * errors and warnings. One Validator checks several files in checksDeclarations, which shows that
 * each check starts from empty error lists.
 */
package raltalio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import dec.Info;

public class ValidatorTest {

    /**
     * Read once when the class loads; read turns IOException into an unchecked exception because a
     * static initializer cannot throw a checked one.
     */
    static final String EXAMPLE = read("examples/declaratie.xml");

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    final Validator validator = new Validator();

    static String read(String path) {
        try {
            return Files.readString(Paths.get(path));
        } catch (IOException ex) {
            throw new IllegalStateException(ex);
        }
    }

    /** The parameters that the host takes from the master declaration, then key=value pairs. */
    static Info info(File file, String... params) {
        Info info = new Info();
        info.setValueP("xmlFileName", file.getPath());
        info.setValueP("nui", "1234567890");
        info.setValueP("minZ", "1");
        info.setValueP("maxZ", "9999");
        info.setValueP("tipAMEF", "U");
        for (String param : params) {
            // Splits at the first '=', so a value may itself contain '='; a pair naming a preset
            // parameter replaces it, since setValueP overwrites the map entry.
            info.setValueP(param.substring(0, param.indexOf('=')), param.substring(param.indexOf('=') + 1));
        }
        return info;
    }

    File file(String xml) throws IOException {
        // The file lives in the rule's temporary folder, which is removed after each test.
        File file = folder.newFile();
        Files.writeString(file.toPath(), xml);
        return file;
    }

    /** Checks the example with each pair of texts replaced; returns errors, then "warning" and the warnings. */
    String check(String... replacements) throws IOException {
        String xml = EXAMPLE;
        // Replacements come in pairs, so an odd count fails on replacements[i + 1]; String.replace
        // changes every occurrence, not just the first.
        for (int i = 0; i < replacements.length; i += 2) {
            xml = xml.replace(replacements[i], replacements[i + 1]);
        }
        validator.check(info(file(xml)));
        // A result starting with "[] warning " therefore has no errors.
        return validator.getErrors() + " warning " + validator.getWarnings();
    }

    @Test
    public void checksDeclarations() throws IOException {
        Info info = info(file(EXAMPLE));
        assertEquals(0, validator.check(info));
        assertEquals(List.of(), validator.getErrors());
        assertEquals(List.of(), validator.getWarnings());
        assertEquals("0042|20180927183000|2|334.00|0|20180927080000|20180927180000", info.getValue("dateBonuri"));
        assertEquals("12345678", info._cif);

        // the same validator checks the next file from the start
        info = info(file(EXAMPLE.replace("0042", "0043").replace("nrB=\"2\" totB", "nrB=\"3\" totB")));
        assertEquals(1, validator.check(info));
        assertEquals(1, validator.getErrors().size());
        assertTrue(validator.getErrors().get(0).startsWith("zi fiscala Z0043: R16:"));
        assertEquals("0043", info.getValue("idZ"));
    }

    @Test
    public void extractsIdentifyingValues() throws IOException {
        Info info = info(file(EXAMPLE));
        // extractValues reads only the identifying values, so _cif and dateBonuri, set by the full
        // check above, stay null here.
        assertEquals(0, validator.extractValues(info));
        assertEquals("1234567890201809271830000042", info.getValue("idMsj"));
        assertEquals("0042", info.getValue("idZ"));
        assertEquals("2018", info._an);
        assertEquals("09", info._luna);
        assertEquals("09", info._perioada);
        assertNull(info._cif);
        assertNull(info.getValue("dateBonuri"));
    }

    @Test
    public void checksIdentifiers() throws IOException {
        assertTrue(check("idM=\"1234567890", "idM=\"1234567891").contains("R2.2:"));
        // Dropping one digit from idM must give R2.1 without the reading failing on the shorter
        // id, which would add an EXC entry.
        String shortIdM = check("30000042\"", "3000004\"");
        assertTrue(shortIdM.contains("R2.1:") && !shortIdM.contains("EXC:"));
        assertTrue(check("0042", "0000").contains("R2.3:"));
        // In the first bon id, day 27 of September becomes 31.
        assertTrue(check("092708000000420001", "093108000000420001").contains("R4.5:"));
        // Numbering the second bon 3 leaves a gap and only warns (R4.6); numbering it 1 repeats a
        // number and is an error (R4.7).
        String gap = check("420002\"", "420003\"");
        assertTrue(gap.startsWith("[] warning ") && gap.contains("R4.6:"));
        assertTrue(check("420002\"", "420001\"").contains("R4.7:"));
        // Changing the Z number in idR to 0041 raises R14.3; changing its hour from 18 to 07
        // raises R14.5.
        assertTrue(check("idR=\"1234567890201809271800000042", "idR=\"1234567890201809271800000041").contains("R14.3:"));
        assertTrue(check("idR=\"12345678902018092718", "idR=\"12345678902018092707").contains("R14.5:"));
    }

    @Test
    public void checksRates() throws IOException {
        // Removing rate 9's summary leaves 9 in bons only; turning the 5 summary into 11 leaves
        // coteZ 11 with no bons.
        String missing = check("<coteZ cota=\"9\" valOp=\"110.00\" tva=\"10.00\"/>", "");
        assertTrue(missing.contains("R38: Eroare: urmatoarele cote care apar in bonuri nu apar in cotele rezumative ale raportului Z: 9"));
        assertTrue(check("<coteZ cota=\"5\"", "<coteZ cota=\"11\"").contains("R38: Eroare: coteZ 11"));
        // cota="9" occurs in both bons and coteZ, so the rate becomes 12 everywhere; the sums
        // still agree and only the R9.1 and R39.1 warnings remain.
        String unlisted = check("cota=\"9\"", "cota=\"12\"");
        assertTrue(unlisted.startsWith("[] warning ") && unlisted.contains("R9.1:") && unlisted.contains("R39.1:"));
    }

    @Test
    public void checksCounts() throws IOException {
        // nrAv 2 raises R15 and nrB 1 against two bons raises R16.
        assertTrue(check("nrAv=\"1\"", "nrAv=\"2\"").contains("R15:"));
        assertTrue(check("nrB=\"2\" totB", "nrB=\"1\" totB").contains("R16:"));
    }

    @Test
    public void checksEventDates() throws IOException {
        // A start of 11:00 after the 10:05 end gives only the R51.2 warning.
        String reversed = check("dataI=\"27.09.2018 10:00:00\"", "dataI=\"27.09.2018 11:00:00\"");
        assertTrue(reversed.startsWith("[] warning ") && reversed.contains("R51.2:"));
        // An end of 19:00 raises R51.3, and 31.09, a day September lacks, raises R51.1.
        assertTrue(check("dataF=\"27.09.2018 10:05:00\"", "dataF=\"27.09.2018 19:00:00\"").contains("R51.3:"));
        assertTrue(check("dataF=\"27.09.2018 10:05:00\"", "dataF=\"31.09.2018 10:05:00\"").contains("R51.1:"));
    }

    @Test
    public void checksPayments() throws IOException {
        // Two type-1 RON lines repeat a pair, and Pl.aggregation reports R17; making the second
        // line type 1 in EUR gives distinct pairs and an empty result.
        assertTrue(check("tipP=\"2\"", "tipP=\"1\"").contains("R17: Tipul de plata 1 in moneda RON"));
        assertEquals("[] warning []", check("tipP=\"2\" valPl=\"34.00\" monPl=\"RON\"", "tipP=\"1\" valPl=\"34.00\" monPl=\"EUR\""));
    }

    @Test
    public void reportsAttributesThatNoRuleReads() throws IOException {
        // An attribute that no reader takes is reported by endValidation.
        assertTrue(check("<av data", "<av extra=\"1\" data").contains("Atributul extra nu este prevazut"));
    }
}
