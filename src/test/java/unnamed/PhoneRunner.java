package unnamed;

import java.lang.reflect.InvocationTargetException;

import javax.microedition.midlet.MIDlet;

import org.junit.runners.BlockJUnit4ClassRunner;
import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.junit.runners.model.Statement;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Runs each test on a new phone: the MIDlet starts headless in MicroEmulator with an empty record
 * store, and the test runs as a copy of its class loaded by the MIDlet's own class loader, so it
 * reaches the game's objects as the game sees them.
 */
public class PhoneRunner extends BlockJUnit4ClassRunner {

    public PhoneRunner(Class<?> test) throws InitializationError {
        super(test);
    }

    public static MIDlet startPhone() {
        Headless.main(new String[] {"com.sonyericsson.app.game.minigolf.MiniGolfMidlet"});
        return MIDletBridge.getCurrentMIDlet();
    }

    protected Statement methodInvoker(final FrameworkMethod method, Object unused) {
        return new Statement() {
            public void evaluate() throws Throwable {
                Class<?> copy = startPhone().getClass().getClassLoader().loadClass(getTestClass().getName());
                try {
                    copy.getMethod(method.getName()).invoke(copy.getConstructor().newInstance());
                } catch (InvocationTargetException e) {
                    throw e.getCause();
                }
            }
        };
    }
}
