package raltalio.v0;

import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.Properties;

/**
 * The parameter lists that the checks use, read from parametri.properties beside this class.
 */
public class Parametri {

    /**
     * The allowed VAT rates, ascending for binary search.
     */
    long[] _listaCote;
    String[] _listaMonede;
    String[] _tipEveniment;

    public Parametri() {
        Properties properties = new Properties();
        try (InputStream in = Parametri.class.getResourceAsStream("parametri.properties")) {
            properties.load(in);
        } catch (IOException ex) {
            throw new IllegalStateException(ex);
        }
        _listaCote = Arrays.stream(properties.getProperty("listaCote").split(",")).mapToLong(Long::parseLong).sorted().toArray();
        _listaMonede = properties.getProperty("listaMonede").split(",");
        _tipEveniment = properties.getProperty("tipEveniment").split(",");
    }

}
