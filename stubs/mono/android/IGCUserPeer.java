// Stand-in for the Xamarin.Android (Mono) runtime's IGCUserPeer: the references a Java peer keeps
// for the runtime's garbage collector bridge, which is not rebuilt here.
package mono.android;

public interface IGCUserPeer {
    void monodroidAddReference(Object obj);

    void monodroidClearReferences();
}
