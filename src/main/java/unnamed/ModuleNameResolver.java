/*
 * Finds the JPMS module name of a continuation's class by reflection, so the class loads and runs
 * on VMs without the module API. The three reflective methods are looked up once and kept in a
 * static cache. A failed lookup caches the UNAVAILABLE sentinel, so later calls return null
 * without retrying. getModuleName chains Class.getModule, Module.getDescriptor and
 * ModuleDescriptor.name, and returns null as soon as any step yields null.
 */
package unnamed;

import java.lang.reflect.Method;
import kotlin.coroutines.Continuation;

/** Reads a module name from a continuation's class */
public final class ModuleNameResolver {
    /**
     * Null until the first lookup, then either the found methods or UNAVAILABLE.
     */
    public static ModuleMethods cache;
    public static final ModuleNameResolver INSTANCE = new ModuleNameResolver();
    public static final ModuleMethods UNAVAILABLE = new ModuleMethods(null, null, null);

    public final ModuleMethods lookupMethods(Continuation continuation) {
        try {
            Method getModuleMethod = Class.class.getDeclaredMethod("getModule");
            // Module types are loaded through the continuation's own class loader rather than by
            // direct reference.
            Method getDescriptorMethod = continuation.getClass().getClassLoader().loadClass("java.lang.Module")
                    .getDeclaredMethod("getDescriptor");
            Method nameMethod = continuation.getClass().getClassLoader()
                    .loadClass("java.lang.module.ModuleDescriptor")
                    .getDeclaredMethod("name");
            return cache = new ModuleMethods(getModuleMethod, getDescriptorMethod, nameMethod);
        } catch (Exception e) {
            // Any failure, such as NoSuchMethodException on a VM without modules, marks module
            // lookup as unavailable for good.
            return cache = UNAVAILABLE;
        }
    }

    /** @return null, if does not run on JPMS-aware VM */
    public final String getModuleName(Continuation continuation) {
        try {
            ModuleMethods methods = cache;
            if (methods == null) {
                methods = lookupMethods(continuation);
            }
            // Compared by identity with the sentinel, not by the contents of its fields.
            if (methods == UNAVAILABLE) {
                return null;
            }
            Method getModuleMethod = methods.getModuleMethod;
            Object module;
            if (getModuleMethod != null) {
                module = getModuleMethod.invoke(continuation.getClass());
            } else {
                module = null;
            }
            if (module == null) {
                return null;
            }
            Method getDescriptorMethod = methods.getDescriptorMethod;
            Object descriptor;
            if (getDescriptorMethod != null) {
                descriptor = getDescriptorMethod.invoke(module);
            } else {
                descriptor = null;
            }
            // Unnamed modules have no descriptor, so classes outside a named module get null here.
            if (descriptor == null) {
                return null;
            }
            Method nameMethod = methods.nameMethod;
            Object name;
            if (nameMethod != null) {
                name = nameMethod.invoke(descriptor);
            } else {
                name = null;
            }
            return name instanceof String ? (String) name : null;
        } catch (Throwable throwable) {
            // Exceptions thrown by the reflective calls are rethrown unchanged, without being
            // wrapped or declared.
            throw sneakyThrow(throwable);
        }
    }

    /** Rethrows any throwable unchanged without declaring it. */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is erased at runtime, so the original throwable is thrown as is; the
        // RuntimeException return type only lets callers write throw.
        throw (T) thrown;
    }

    public static final class ModuleMethods {
        public final Method getModuleMethod; // java.lang.Class.getModule
        public final Method getDescriptorMethod; // java.lang.Module.getDescriptor
        public final Method nameMethod; // java.lang.module.ModuleDescriptor.name

        public ModuleMethods(Method getModuleMethod, Method getDescriptorMethod, Method nameMethod) {
            this.getModuleMethod = getModuleMethod;
            this.getDescriptorMethod = getDescriptorMethod;
            this.nameMethod = nameMethod;
        }
    }
}
