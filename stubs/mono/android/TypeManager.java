// Stand-in for the Xamarin.Android (Mono) runtime's TypeManager: it keeps each activated Java peer
// with the managed type, constructor signature and arguments it asked for. Creating the managed
// object and binding the n_* natives to it is the runtime's part and is not rebuilt here.
package mono.android;

import java.util.Arrays;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

public final class TypeManager {

    /** A peer's managed side: its type, constructor signature and arguments. */
    public record Activation(String managedType, String signature, List<Object> arguments) {}

    private static final Map<Object, Activation> peers = new IdentityHashMap<>();

    private TypeManager() {}

    /** Arguments may hold nulls, as a view's attributes do. */
    public static synchronized void Activate(String typeName, String sig, Object instance, Object[] parameterList) {
        peers.put(instance, new Activation(typeName, sig, Arrays.asList(parameterList.clone())));
    }

    /** The activation of {@code peer}, or null when it activated none. */
    public static synchronized Activation activation(Object peer) {
        return peers.get(peer);
    }
}
