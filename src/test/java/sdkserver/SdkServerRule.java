package sdkserver;

import com.netease.npsdk.base.NPConst;
import com.netease.npsdk.base.NPEnvironment;

import org.junit.rules.ExternalResource;

import java.io.IOException;

/**
 * Runs the stand-in SDK server around each test: {@code @Rule public SdkServerRule server = new
 * SdkServerRule();} starts it on a free port, chooses ServerEnv QA (and runs NPConst.init, so the
 * URLs are QA's) and points http.proxyHost/http.proxyPort at it; after the test it stops the
 * server and clears the proxy settings and the environment. users() is the server's UserStore;
 * stop() takes the server down during a test.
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
    }

    @Override
    protected void after() {
        server.stop();
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
        NPEnvironment.getInstance().setServerEnv(null);
    }

    public UserStore users() {
        return server.users();
    }

    public void stop() {
        server.stop();
    }
}
