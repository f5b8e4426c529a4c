/*
 * Exercises core's delegation by putting its namespace vars into different states and calling its
 * methods. Tests that rebind or unbind a var first save its raw root and restore it in finally, so
 * later tests see the namespace's own definitions again. mainOutput likewise binds the output var
 * only around a single call.
 */
package bellenex;

import static org.junit.Assert.*;

import java.io.StringWriter;

import clojure.lang.AFn;
import clojure.lang.RT;
import clojure.lang.Util;
import clojure.lang.Var;
import org.junit.Test;

public class coreTest {

    /**
     * Binds RT.OUT to a StringWriter for this thread only, so whatever main prints is captured;
     * popping in finally stops the binding from leaking if main throws.
     */
    private static String mainOutput(String... args) {
        StringWriter writer = new StringWriter();
        Var.pushThreadBindings(RT.map(RT.OUT, writer));
        try {
            core.main(args);
        } finally {
            Var.popThreadBindings();
        }
        return writer.toString();
    }

    private static Var var(String name) {
        return RT.var("bellenex.core", name);
    }

    @Test
    public void mainPrintsArgumentsOnOneLine() {
        // The space inside "b c" makes this output match three separate arguments, and calling
        // with none still yields a newline.
        assertEquals("a b c\n", mainOutput("a", "b c"));
        assertEquals("\n", mainOutput());
    }

    @Test
    public void objectMethodsUseTheNamespace() {
        core original = new core();
        Object copy = original.clone();
        assertNotSame(original, copy);
        assertEquals(original, copy);
        assertEquals(original.hashCode(), copy.hashCode());
        assertNotEquals(original, "bellenex.core");
        assertNotEquals(original, null);
        assertEquals("bellenex.core", original.toString());
    }

    @Test
    public void unboundVarsFallBack() {
        core instance = new core();
        // getRawRoot reads the current roots without needing them bound, so the finally block can
        // restore them.
        Object main = var("-main").getRawRoot();
        Object toString = var("-toString").getRawRoot();
        var("-main").unbindRoot();
        var("-toString").unbindRoot();
        try {
            UnsupportedOperationException thrown =
                assertThrows(UnsupportedOperationException.class, () -> core.main(new String[0]));
            assertEquals("bellenex.core/-main not defined", thrown.getMessage());
            // Object.toString calls hashCode(), so the expected text is built from the same
            // delegated hash.
            assertEquals("bellenex.core@" + Integer.toHexString(instance.hashCode()), instance.toString());
        } finally {
            var("-main").bindRoot(main);
            var("-toString").bindRoot(toString);
        }
    }

    @Test
    public void boundResultsAreConverted() {
        core instance = new core();
        Object hashCode = var("-hashCode").getRawRoot();
        Object equals = var("-equals").getRawRoot();
        Object clone = var("-clone").getRawRoot();
        Exception checked = new Exception("checked");
        var("-hashCode").bindRoot(new AFn() {
            public Object invoke(Object self) { return 4294967297L; }
        });
        var("-equals").bindRoot(new AFn() {
            public Object invoke(Object self, Object other) { return null; }
        });
        var("-clone").bindRoot(new AFn() {
            public Object invoke(Object self) { throw Util.sneakyThrow(checked); }
        });
        try {
            assertEquals(1, instance.hashCode());
            // A nil result unboxes a null Boolean, which surfaces as NullPointerException.
            assertThrows(NullPointerException.class, () -> instance.equals(instance));
            // The checked exception reaches the caller as the same object, not wrapped.
            assertSame(checked, assertThrows(Exception.class, instance::clone));
        } finally {
            var("-hashCode").bindRoot(hashCode);
            var("-equals").bindRoot(equals);
            var("-clone").bindRoot(clone);
        }
    }
}
