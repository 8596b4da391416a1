import org.junit.runner.RunWith;
import org.junit.runners.Suite;

/** The MIDlet starts once per JVM: the start test comes first, exit last. */
@RunWith(Suite.class)
@Suite.SuiteClasses({unnamed.StartTest.class})
public class AllTests {
}
