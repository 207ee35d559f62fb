package unnamed;

import java.lang.reflect.InvocationTargetException;

import javax.microedition.midlet.MIDlet;

import org.junit.runners.BlockJUnit4ClassRunner;
import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.junit.runners.model.Statement;
import org.microemu.MIDletBridge;
import org.microemu.app.Common;
import org.microemu.app.Headless;
import org.microemu.device.j2se.J2SEDevice;

/**
 * Runs each test on a new phone: the MIDlet starts headless in MicroEmulator with an empty record
 * store, and the test runs as a copy of its class loaded by the MIDlet's own class loader, so it
 * reaches the game's objects as the game sees them.
 */
public class PhoneRunner extends BlockJUnit4ClassRunner {

    public PhoneRunner(Class<?> test) throws InitializationError {
        super(test);
    }

    /** MicroEmulator's phone, counting its vibrations in the system property "vibrations". */
    public static class Phone extends J2SEDevice {
        public boolean vibrate(int duration) {
            System.setProperty("vibrations", String.valueOf(Integer.getInteger("vibrations", 0).intValue() + 1));
            return true;
        }
    }

    private static MIDlet current() {
        return ((Common) MIDletBridge.getMicroEmulator()).getLauncher().getCurrentMIDlet();
    }

    /** Ends the phone before, which would otherwise save into the new phone's store, and starts one. */
    public static MIDlet startPhone() throws Exception {
        if (MIDletBridge.getMicroEmulator() != null) {
            MIDlet before = current();
            before.getClass().getMethod("destroyApp", boolean.class).invoke(before, Boolean.TRUE);
        }
        System.setProperty("vibrations", "0");
        Headless.main(new String[] {"--quiet", "--device", Phone.class.getName(), "com.sonyericsson.app.game.minigolf.MiniGolfMidlet"});
        return current();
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
