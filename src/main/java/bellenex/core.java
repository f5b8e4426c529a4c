/*
 * Routes main, clone, hashCode, toString and equals to Clojure functions in the bellenex.core
 * namespace. The static block loads that namespace once, when the class initializes. Each method
 * reads its var on every call, so rebinding a function takes effect right away. When a var is
 * unbound or holds nil, the method falls back to the Object behaviour, except main, which throws.
 */
package bellenex;

import clojure.lang.IFn;
import clojure.lang.RT;
import clojure.lang.Var;

public class core {

    /**
     * Interned rather than looked up, so each var exists even if the loaded namespace never
     * defines it; isBound then reports false.
     */
    private final static Var mainVar = 
        Var.internPrivate("bellenex.core", "-main");

    private final static Var equalsVar =
        Var.internPrivate("bellenex.core", "-equals");

    private final static Var toStringVar =
        Var.internPrivate("bellenex.core", "-toString");

    private final static Var hashCodeVar =
        Var.internPrivate("bellenex.core", "-hashCode");

    private final static Var cloneVar =
        Var.internPrivate("bellenex.core", "-clone");

    static {
        // Runs before any method can read a var, so functions defined by the load are already
        // bound.
        IFn load = RT.var("clojure.core", "load");
        load.invoke("/bellenex/core");
    }

    public Object clone() {
        try {
            IFn fn;
            if (cloneVar.isBound()) {
                fn = (IFn) cloneVar.get();
            } else { fn = null; }

            if (fn != null) {
                return fn.invoke(this);
            } else {
                return super.clone();
            }
        } catch (Throwable thrown) {
            // Lets checked exceptions from the function or super.clone escape even though clone
            // declares none.
            throw sneakyThrow(thrown);
        }
    }

    public int hashCode() {
        IFn fn;
        if (hashCodeVar.isBound()) {
            fn = (IFn) hashCodeVar.get();
        } else { fn = null; }

        if (fn != null) {
            // The function may return any Number; intValue narrows it, so a Long keeps only its
            // low 32 bits.
            return ((Number) fn.invoke(this)).intValue();
        } else {
            return super.hashCode();
        }
    }

    public String toString() {
        IFn fn;
        if (toStringVar.isBound()) {
            fn = (IFn) toStringVar.get();
        } else { fn = null; }

        if (fn != null) {
            return (String) fn.invoke(this);
        } else {
            return super.toString();
        }
    }

    public boolean equals(Object other) {
        IFn fn;
        if (equalsVar.isBound()) {
            fn = (IFn) equalsVar.get();
        } else { fn = null; }
        
        if (fn != null) {
            return ((Boolean) fn.invoke(this, other)).booleanValue();
        } else {
            return super.equals(other);
        }
    }

    public static void main (String[] args) {
        IFn fn;
        if (mainVar.isBound()) {
            fn = (IFn) mainVar.get();
        } else {
            fn = null;
        }

        if (fn != null) {
            // The command-line arguments are passed as separate arguments to the function.
            fn.applyTo(RT.seq(args));
        } else {
            throw new UnsupportedOperationException("bellenex.core/-main not defined");
        }
    }

    // Rethrows any throwable without declaring it as a checked exception.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
