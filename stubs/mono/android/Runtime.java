// Stand-in for the Xamarin.Android (Mono) runtime's registration entry point. It keeps what each
// Java peer registers: its managed type and its method table. Binding the n_* natives to managed
// code is the runtime's part and is not rebuilt here.
package mono.android;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class Runtime {

    /** One method table entry: native name, JNI signature, handler getter and invoker type. */
    public record Method(String name, String signature, String handler, String invoker) {}

    /** What one Java class registered. */
    public record Registration(String managedType, List<Method> methods) {}

    private static final Map<Class<?>, Registration> registered = new HashMap<>();

    private Runtime() {}

    /**
     * Parses {@code methods}, one newline-ended "name:signature:handler[:invoker]" entry a line.
     * An entry without an invoker has its handler on the registered type itself.
     */
    public static synchronized void register(String managedType, Class<?> javaType, String methods) {
        List<Method> table = new ArrayList<>();
        for (String line : methods.split("\n")) {
            if (line.isEmpty())
                continue;
            String[] part = line.split(":", 4);
            table.add(new Method(part[0], part[1], part[2], part.length > 3 ? part[3] : managedType));
        }
        registered.put(javaType, new Registration(managedType, List.copyOf(table)));
    }

    /** The registration of {@code javaType}, or null when it never registered. */
    public static synchronized Registration registration(Class<?> javaType) {
        return registered.get(javaType);
    }
}
