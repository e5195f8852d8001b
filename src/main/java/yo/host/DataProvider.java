package yo.host;

/** The host's data provider. */
public class DataProvider {
}
