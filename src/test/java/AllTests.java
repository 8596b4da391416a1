import org.junit.runner.RunWith;
import org.junit.runners.Suite;

/** The MIDlet starts once per JVM: the start test comes first, exit last. */
@RunWith(Suite.class)
@Suite.SuiteClasses({unnamed.StartTest.class, unnamed.MenuTest.class, unnamed.LevelSelectTest.class,
        unnamed.PlayTest.class, unnamed.ResultTest.class, Core.TextInputFieldTest.class,
        unnamed.StoreTest.class, unnamed.ExitTest.class})
public class AllTests {
}
