/*
 * Checks every Java peer class under src/main/java against the registration the runtime holds for
 * it. peers() finds peers by scanning the source files for the "__md_methods" marker and loading
 * each class by its path, and exactly fifteen are expected. For each peer, the declared native
 * methods must match the registered table one to one, by name and by JNI descriptor. Every public
 * constructor, called with test values, must record an activation that names the registered
 * managed type, the managed parameter types joined by colons, and the same arguments.
 */
package briromex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.util.AttributeSet;

import java.lang.invoke.MethodType;
import java.lang.reflect.Constructor;
import java.lang.reflect.Modifier;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.stream.Stream;

import mono.android.Runtime;
import mono.android.Runtime.Method;
import mono.android.TypeManager;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class XamarinPeersTest {

    /**
     * Resolved against the working directory, so the test must run from the module root to find
     * the sources.
     */
    private static final Path SOURCES = Path.of("src/main/java");

    /** A constructor parameter's test value and its managed type, as a peer names it in its activation. */
    private record Parameter(Object value, String managedType) {}

    /** The Java peers: the classes whose source carries a method table for the runtime. */
    private static List<Class<?>> peers() throws Exception {
        List<Class<?>> peers = new ArrayList<>();
        try (Stream<Path> files = Files.walk(SOURCES)) {
            // The cast lets a for loop consume the stream, because Files.readString throws a
            // checked IOException that a lambda could not throw.
            for (Path file : (Iterable<Path>) files.filter(f -> f.toString().endsWith(".java"))::iterator) {
                if (Files.readString(file).contains("__md_methods")) {
                    // Turns a path such as com/x/Peer.java into the class name com.x.Peer.
                    String name = SOURCES.relativize(file).toString().replace(".java", "").replace('/', '.');
                    peers.add(Class.forName(name));
                }
            }
        }
        return peers;
    }

    @Test
    public void everyPeerRegistersItsMethodTableAndActivatesItsManagedPeer() throws Exception {
        // Test value and managed type name for each constructor parameter type; only these four
        // parameter types can be supplied.
        Map<Class<?>, Parameter> parameters = Map.of(
                Context.class, new Parameter(RuntimeEnvironment.getApplication(), "Android.Content.Context, Mono.Android"),
                AttributeSet.class, new Parameter(null, "Android.Util.IAttributeSet, Mono.Android"),
                int.class, new Parameter(7, "System.Int32, mscorlib"),
                float.class, new Parameter(4f, "System.Single, mscorlib"));
        List<Class<?>> peers = peers();
        // The count is fixed, so adding or removing a peer source means changing it here.
        assertEquals(15, peers.size());
        for (Class<?> type : peers) {
            Runtime.Registration registration = Runtime.registration(type);
            assertNotNull(type.getName(), registration);
            // Every native method of the peer is in its table under its JNI signature, so the runtime can bind it.
            long natives = Arrays.stream(type.getDeclaredMethods()).filter(m -> Modifier.isNative(m.getModifiers())).count();
            // Checking the counts first means no native method can be missing from the table while
            // every entry still finds a match below.
            assertEquals(type.getName(), natives, registration.methods().size());
            // toMethodDescriptorString gives the JNI form, for example
            // (Landroid/content/Context;I)V for a void method taking a Context and an int.
            for (Method entry : registration.methods())
                assertTrue(type.getName() + " " + entry, Arrays.stream(type.getDeclaredMethods()).anyMatch(m -> Modifier.isNative(m.getModifiers())
                        && m.getName().equals(entry.name())
                        && MethodType.methodType(m.getReturnType(), m.getParameterTypes()).toMethodDescriptorString().equals(entry.signature())));
            // Each constructor activates the managed type the peer registered, with its signature and arguments.
            for (Constructor<?> constructor : type.getConstructors()) {
                // For a (Context, int) constructor the arguments become the application context
                // and 7, and the signature "Android.Content.Context, Mono.Android:System.Int32,
                // mscorlib".
                List<Object> args = new ArrayList<>();
                List<String> signature = new ArrayList<>();
                for (Class<?> parameter : constructor.getParameterTypes()) {
                    args.add(parameters.get(parameter).value());
                    signature.add(parameters.get(parameter).managedType());
                }
                Object peer = constructor.newInstance(args.toArray());
                assertEquals(constructor.toString(), new TypeManager.Activation(registration.managedType(), String.join(":", signature), args),
                        TypeManager.activation(peer));
            }
        }
    }
}
