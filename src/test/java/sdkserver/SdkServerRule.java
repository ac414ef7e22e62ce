package sdkserver;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;

import com.netease.npsdk.base.NPConst;
import com.netease.npsdk.base.NPEnvironment;
import com.netease.npsdk.sh.floatview.FloatViewService;

import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;

/**
 * Runs the stand-in SDK server around each test: {@code @Rule public SdkServerRule server = new
 * SdkServerRule();} starts it on a free port, chooses ServerEnv QA (and runs NPConst.init, so the
 * URLs are QA's) and points http.proxyHost/http.proxyPort at it; after the test it stops the
 * server and clears the proxy settings, the environment and NPConst.INIT_SUCCESS. users() is the
 * server's UserStore, config() the login configuration it gives; stop() takes the server down
 * during a test. As a device would, bindService hands the SDK the FloatViewService's binder (the
 * SDK binds it once the configuration is loaded).
 */
public class SdkServerRule extends ExternalResource {
    private SdkServer server;

    @Override
    protected void before() throws IOException {
        server = SdkServer.start();
        NPEnvironment.getInstance().setServerEnv(NPEnvironment.ServerEnv.QA);
        NPConst.init();
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.getPort()));
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, FloatViewService.class),
                Robolectric.setupService(FloatViewService.class).onBind(null));
    }

    @Override
    protected void after() {
        server.stop();
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
        NPEnvironment.getInstance().setServerEnv(null);
        NPConst.INIT_SUCCESS = false;
    }

    public UserStore users() {
        return server.users();
    }

    public SdkConfig config() {
        return server.config();
    }

    public void stop() {
        server.stop();
    }
}
