/*
 * Wraps each test in fresh SDK state and a local HTTP server. before() clears the SDK's static
 * state and the billing stores, starts SdkServer, and routes the JVM's http traffic to it through
 * the proxy system properties; after() undoes both. Everything it touches is process-wide (system
 * properties, singletons and static fields), so two tests using it at once in one JVM would clash.
 * Callbacks that the billing and login stubs post to the main looper run only when await() idles
 * it.
 */
package sdkserver;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.os.Looper;

import com.android.billingclient.api.BillingClient;
import com.huawei.hms.iap.Iap;
import com.netease.npsdk.base.NPConst;
import com.netease.npsdk.base.NPEnvironment;
import com.netease.npsdk.pay.google.GoogleConfigs;
import com.netease.npsdk.sh.floatview.FloatViewService;
import com.netease.npsdk.sh.tool.AccountInfoInSdcard;
import com.netease.npsdk.usercenter.NPUserCenter;
import com.netease.npsdk.usercenter.info.UserInfo;
import com.netease.npsdk.utils.IUtils;
import com.netease.npsdk.utils.PacketWriter;
import com.sun.net.httpserver.HttpServer;

import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.function.BooleanSupplier;

/**
 * Runs the stand-in SDK server around each test: {@code @Rule public SdkServerRule server = new
 * SdkServerRule();} starts it on a free port, chooses ServerEnv QA (and runs NPConst.init, so the
 * URLs are QA's) and points http.proxyHost/http.proxyPort at it; after the test it stops the
 * server and clears the proxy settings and the environment. Each test starts as a new process
 * (newProcess()) with empty billing stand-ins. users() is the server's UserStore, config() the
 * login configuration it gives; stop() takes the server down during a test. As a device would,
 * bindService hands the SDK the FloatViewService's binder (the SDK binds it once the
 * configuration is loaded).
 */
public class SdkServerRule extends ExternalResource {
    /**
     * Set in before(); users(), config() and stop() read it, so calling them before the rule has
     * run throws NullPointerException.
     */
    private SdkServer server;
    /**
     * The server that answerUnreadable() starts in place of server; null until then, and after()
     * stops it only if it was started.
     */
    private HttpServer unreadable;

    @Override
    protected void before() throws IOException {
        // Runs first, so the SDK's static state is cleared before the server and environment are
        // set up.
        newProcess();
        BillingClient.reset();
        Iap.reset();
        server = SdkServer.start();
        NPEnvironment.getInstance().setServerEnv(NPEnvironment.ServerEnv.QA);
        // Must follow setServerEnv, since init picks its URLs from the environment; the other
        // order would leave URLs for whatever environment was set before.
        NPConst.init();
        // Java's default ProxySelector reads these properties for http URLs, so connections made
        // through it reach the local server whatever host the URL names.
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.getPort()));
        Application app = RuntimeEnvironment.getApplication();
        // Robolectric's bindService then connects callers naming FloatViewService to this binder;
        // setupService runs the service's onCreate first, so onBind sees a created service.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, FloatViewService.class),
                Robolectric.setupService(FloatViewService.class).onBind(null));
    }

    @Override
    protected void after() {
        server.stop();
        if (unreadable != null) {
            unreadable.stop(0);
        }
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
        NPEnvironment.getInstance().setServerEnv(null);
    }

    /**
     * What a new process of the game starts without: the SDK's configuration, login and history
     * accounts in memory, and GoogleConfigs with the preferences it read (what the SDK saved
     * stays; Robolectric gives each test new preferences).
     */
    public void newProcess() {
        NPConst.INIT_SUCCESS = false;
        IUtils.setLoginFlag(false);
        UserInfo.reset();
        AccountInfoInSdcard.setAccountInfoCacheNull();
        NPUserCenter.instance().accountList.clear();
        ReflectionHelpers.setStaticField(GoogleConfigs.class, "instance", null);
    }

    /**
     * Idles the main looper until done holds (10 s at most; done is asked once a round), while
     * the background threads work.
     */
    public static void await(BooleanSupplier done) {
        // Asked before the first sleep, so a condition that already holds returns at once without
        // idling the looper.
        boolean isDone = done.getAsBoolean();
        // 400 rounds of 25 ms make the 10 s; each round sleeps so background threads can post
        // their results, then idle runs what is queued on the main looper.
        for (int i = 0; i < 400 && !isDone; i++) {
            try {
                Thread.sleep(25);
            } catch (InterruptedException e) {
                // An interrupt fails the test rather than being swallowed.
                throw new AssertionError(e);
            }
            shadowOf(Looper.getMainLooper()).idle();
            isDone = done.getAsBoolean();
        }
        // Fails with AssertionError if done still does not hold after the last round.
        assertTrue(isDone);
    }

    public UserStore users() {
        return server.users();
    }

    public SdkConfig config() {
        return server.config();
    }

    public void stop() {
        // The proxy properties still name this server's port afterwards.
        server.stop();
    }

    /**
     * Takes the stand-in down and answers every packet from now on with an empty chunk of
     * respTag: the chunk the client looks for, with a body that no chunk parser can read.
     */
    public void answerUnreadable(int respTag) throws IOException {
        server.stop();
        // Built once; every request gets the same bytes.
        PacketWriter packet = new PacketWriter();
        packet.writeChunk(respTag, new byte[0]);
        byte[] answer = packet.toByteArray();
        // Port 0 lets the system pick a free port; backlog 0 takes the system default.
        unreadable = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        unreadable.createContext("/", exchange -> {
            // The request is read in full before answering, whatever packet it holds.
            exchange.getRequestBody().readAllBytes();
            exchange.sendResponseHeaders(200, answer.length);
            exchange.getResponseBody().write(answer);
            exchange.close();
        });
        unreadable.start();
        // Only the port changes; the proxy host set in before() stays.
        System.setProperty("http.proxyPort", String.valueOf(unreadable.getAddress().getPort()));
    }
}
