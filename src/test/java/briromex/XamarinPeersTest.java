package briromex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AppComponentFactory;
import android.content.Context;
import android.content.Intent;

import java.lang.invoke.MethodType;
import java.lang.reflect.Modifier;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import alleria.HuaweiMapView;
import jalvatix.DefaultEncryptHandler;
import mono.android.Runtime;
import mono.android.Runtime.Method;
import mono.android.TypeManager;
import mono.com.huawei.hms.analytics.core.transport.CallbackListenerImplementor;
import mono.com.huawei.hms.maps.HuaweiMap_IndoorViewListenerImplementor;
import mono.com.huawei.location.router.dispatch.IDispatchExceptiponListenerImplementor;
import mono.com.smartlook.android.core.api.Log_ListenerImplementor;
import mono.com.smartlook.android.core.api.Session_ListenerImplementor;
import mono.com.smartlook.android.core.api.User_ListenerImplementor;
import mono.com.smartlook.sdk.wireframe.WireframeManager_ListenerImplementor;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import pritavan.User_Session_SessionListener;
import pritavan.User_UserListener;
import pritavan.XamarinBridge;
import renvafen.RoundCornersEffectAndroid_RoundedOutlineProvider;

@RunWith(RobolectricTestRunner.class)
public class XamarinPeersTest {

    private static final String APP = "EngenConsumerApp.Droid.", APP_ASM = ", EngenConsumerApp.Android";
    private static final String SL = "Com.Smartlook.Android.Core.Api.", SL_ASM = ", Smartlook.Bindings.Droid1";
    private static final String URL_SIG = "(Ljava/net/URL;)V", URL_HANDLER = "GetOnUrlChanged_Ljava_net_URL_Handler";

    /** A peer as it is created, the managed type it registers, one entry of its table, and its activation. */
    private record Peer(Callable<Object> create, String type, Method entry, String ctorSig, List<Object> args) {}

    private static Peer peer(Callable<Object> create, String type, String name, String sig, String handler, String invoker,
            String ctorSig, Object... args) {
        return new Peer(create, type, new Method(name, sig, handler, invoker), ctorSig, Arrays.asList(args));
    }

    @Test
    public void everyPeerRegistersItsMethodTableAndActivatesItsManagedPeer() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        String main = APP + "MainActivity" + APP_ASM, splash = APP + "SplashActivity" + APP_ASM;
        String outline = APP + "Core.Effects.RoundCornersEffectAndroid+RoundedOutlineProvider" + APP_ASM;
        String map = "GoogleHuaweiMap.Droid.HuaweiMapView" + APP_ASM;
        String crypto = "Com.Huawei.Wisesecurity.Kfs.Crypto.";
        String indoor = "Huawei.Hms.Maps.HuaweiMap+IIndoorViewListenerImplementor, Huawei.Hms.Maps";
        String transport = "Huawei.Hms.Analytics.Core.Transport.";
        String dispatch = "Huawei.Location.Router.Dispatch.IDispatchExceptiponListener";
        List<Peer> peers = List.of(
                // Android makes MainActivity through its component factory; attaching it would call n_attachBaseContext.
                peer(() -> new AppComponentFactory().instantiateActivity(getClass().getClassLoader(), MainActivity.class.getName(), new Intent()),
                        main, "n_onCreate", "(Landroid/os/Bundle;)V", "GetOnCreate_Landroid_os_Bundle_Handler", main, ""),
                // Attached but not created: onCreate calls n_onCreate.
                peer(() -> Robolectric.buildActivity(SplashActivity.class).get(),
                        splash, "n_onCreate", "(Landroid/os/Bundle;)V", "GetOnCreate_Landroid_os_Bundle_Handler", splash, ""),
                peer(() -> new RoundCornersEffectAndroid_RoundedOutlineProvider(4f), outline,
                        "n_getOutline", "(Landroid/view/View;Landroid/graphics/Outline;)V",
                        "GetGetOutline_Landroid_view_View_Landroid_graphics_Outline_Handler", outline, "System.Single, mscorlib", 4f),
                peer(() -> new HuaweiMapView(context, null, 7), map,
                        "n_onMapReady", "(Lcom/huawei/hms/maps/HuaweiMap;)V", "GetOnMapReady_Lcom_huawei_hms_maps_HuaweiMap_Handler",
                        "Huawei.Hms.Maps.IOnMapReadyCallbackInvoker, Huawei.Hms.Maps",
                        "Android.Content.Context, Mono.Android:Android.Util.IAttributeSet, Mono.Android:System.Int32, mscorlib", context, null, 7),
                peer(User_UserListener::new, "SmartlookAnalytics.Droid.User+UserListener, Smartlook",
                        "n_onUrlChanged", URL_SIG, URL_HANDLER, SL + "User/IListenerInvoker" + SL_ASM, ""),
                peer(User_Session_SessionListener::new, "SmartlookAnalytics.Droid.User+Session+SessionListener, Smartlook",
                        "n_onUrlChanged", URL_SIG, URL_HANDLER, SL + "Session/IListenerInvoker" + SL_ASM, ""),
                peer(XamarinBridge::new, "SmartlookAnalytics.Droid.XamarinBridge, Smartlook",
                        "n_obtainFrameworkInfo", "(Lkotlin/jvm/functions/Function1;)V", "GetObtainFrameworkInfo_Lkotlin_jvm_functions_Function1_Handler",
                        "Com.Smartlook.Android.Core.Bridge.IBridgeInterfaceInvoker" + SL_ASM, ""),
                peer(Log_ListenerImplementor::new, SL + "Log+IListenerImplementor" + SL_ASM,
                        "n_onLog", "(JLjava/lang/String;Ljava/lang/String;Ljava/lang/String;)V",
                        "GetOnLog_JLjava_lang_String_Ljava_lang_String_Ljava_lang_String_Handler", SL + "Log/IListenerInvoker" + SL_ASM, ""),
                peer(User_ListenerImplementor::new, SL + "User+IListenerImplementor" + SL_ASM,
                        "n_onUrlChanged", URL_SIG, URL_HANDLER, SL + "User/IListenerInvoker" + SL_ASM, ""),
                peer(Session_ListenerImplementor::new, SL + "Session+IListenerImplementor" + SL_ASM,
                        "n_onUrlChanged", URL_SIG, URL_HANDLER, SL + "Session/IListenerInvoker" + SL_ASM, ""),
                peer(WireframeManager_ListenerImplementor::new, "Com.Smartlook.Sdk.Wireframe.WireframeManager+IListenerImplementor, Smartlook.Bindings.Droid4",
                        "n_onNewFrame", "(Lcom/cyvazo/sdk/wireframe/model/FrameData;)V", "GetOnNewFrame_Lcom_cyvazo_sdk_wireframe_model_FrameData_Handler",
                        "Com.Smartlook.Sdk.Wireframe.WireframeManager/IListenerInvoker, Smartlook.Bindings.Droid4", ""),
                peer(DefaultEncryptHandler::new, crypto + "Signer.DefaultEncryptHandler, Huawei.Hms.UcsCommon",
                        "n_toHex", "()Ljava/lang/String;", "GetToHexHandler", crypto + "Cipher.IEncryptHandlerInvoker, Huawei.Hms.UcsCommon", ""),
                peer(HuaweiMap_IndoorViewListenerImplementor::new, indoor, "n_onIndoorLeave", "()V", "GetOnIndoorLeaveHandler",
                        "Huawei.Hms.Maps.HuaweiMap/IIndoorViewListenerInvoker, Huawei.Hms.Maps", ""),
                peer(CallbackListenerImplementor::new, transport + "ICallbackListenerImplementor, Huawei.Hms.HianalyticsCore",
                        "n_onFailure", "(I)V", "GetOnFailure_IHandler", transport + "ICallbackListenerInvoker, Huawei.Hms.HianalyticsCore", ""),
                peer(IDispatchExceptiponListenerImplementor::new, dispatch + "Implementor, Huawei.Hms.Core",
                        "n_onDispatchError", "(ILjava/lang/String;)V", "GetOnDispatchError_ILjava_lang_String_Handler",
                        dispatch + "Invoker, Huawei.Hms.Core", ""));

        for (Peer p : peers) {
            Object peer = p.create().call();
            Class<?> type = peer.getClass();
            Runtime.Registration registration = Runtime.registration(type);
            assertEquals(type.getName(), p.type(), registration.managedType());
            assertTrue(type.getName() + " " + registration.methods(), registration.methods().contains(p.entry()));
            // Every native method of the peer is in its table under its JNI signature, so the runtime can bind it.
            long natives = Arrays.stream(type.getDeclaredMethods()).filter(m -> Modifier.isNative(m.getModifiers())).count();
            assertEquals(type.getName(), natives, registration.methods().size());
            for (Method entry : registration.methods())
                assertTrue(type.getName() + " " + entry, Arrays.stream(type.getDeclaredMethods()).anyMatch(m -> Modifier.isNative(m.getModifiers())
                        && m.getName().equals(entry.name())
                        && MethodType.methodType(m.getReturnType(), m.getParameterTypes()).toMethodDescriptorString().equals(entry.signature())));
            assertEquals(type.getName(), new TypeManager.Activation(p.type(), p.ctorSig(), p.args()), TypeManager.activation(peer));
        }
    }
}
