/*
 * Drives ComReq.request against the server held by SdkServerRule and checks what its IHttpListener
 * receives. Each request is given an Answer as its listener, and await then blocks until that
 * answer is filled and confirms the callback ran on the main looper's thread. A guest login issues
 * a user id and session that an auto-login replays. A made-up session, an unanswered tag and a
 * stopped server cover the failure answers.
 */
package com.netease.npsdk.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.Looper;

import com.netease.npsdk.base.NPConst;
import com.netease.npsdk.protocol.NPSdkProtocol;
import com.netease.npsdk.protocol.ProtocolParser;
import com.netease.npsdk.usercenter.chunk.LoginRespChunk;
import com.netease.npsdk.usercenter.chunk.LoginRespChunkParser;
import com.netease.npsdk.usercenter.chunk.WelsalixLoginChunkBuilder;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import sdkserver.SdkServerRule;

@RunWith(RobolectricTestRunner.class)
public class ComReqTest {
    @Rule
    public SdkServerRule server = new SdkServerRule();

    private final Context context = RuntimeEnvironment.getApplication();

    /** What the listener was given, and whether on the main thread. */
    private static class Answer implements IHttpListener {
        boolean called;
        boolean result;
        IPR reader;
        String notes;
        boolean onMainThread;

        @Override
        public void response(boolean result, IPR reader, String notes) {
            this.called = true;
            this.result = result;
            this.reader = reader;
            this.notes = notes;
            // Compared with the main looper's thread so that await can fail a test whose callback
            // arrived on any other thread.
            this.onMainThread = Thread.currentThread() == Looper.getMainLooper().getThread();
        }
    }

    private static Answer await(Answer answer) {
        // The test waits on the called flag rather than relying on request having answered by the
        // time it returns.
        SdkServerRule.await(() -> answer.called);
        assertTrue(answer.onMainThread);
        return answer;
    }

    private Answer guestLogin() {
        Answer answer = new Answer();
        // The third argument is false here, where a chunk builder is sent, and true in autoLogin,
        // where a raw IPW is sent.
        new ComReq().request(context, 1, false, new WelsalixLoginChunkBuilder("", "", 5),
                NPSdkProtocol.LOGIN_REQ, NPSdkProtocol.LOGIN_RESP, answer);
        return await(answer);
    }

    /** As the auto-login screens do it: a raw answer, parsed with ProtocolParser. */
    private LoginRespChunk autoLogin(long userId, String session) throws Exception {
        IPW writer = new IPW();
        writer.writeU64(userId);
        // Same order in which the guest login answer yields these fields: the 64-bit user id, then
        // the session as a ULEB128-length UTF-8 string.
        writer.writeUTF8WithULEB128Length(session);
        Answer answer = new Answer();
        new ComReq().request(context, 1, true, writer, NPSdkProtocol.AUTO_LOGIN_REQ,
                NPSdkProtocol.LOGIN_RESP, answer);
        ProtocolParser parser = new ProtocolParser();
        parser.addChunkParser(NPSdkProtocol.LOGIN_RESP, new LoginRespChunkParser());
        return (LoginRespChunk) parser.parse(await(answer).reader.byteArray()).get(NPSdkProtocol.LOGIN_RESP);
    }

    @Test
    public void guestLoginThenAutoLoginWithTheIssuedSession() throws Exception {
        IPR reader = guestLogin().reader;
        // Result 0 is success, which the auto-login check below also expects; the two strings that
        // follow are skipped unread to reach the user id.
        assertEquals(0, reader.readU16());
        reader.readUTF8AsStringWithULEB128Length();
        reader.readUTF8AsStringWithULEB128Length();
        long userId = reader.readU64();
        String session = reader.readUTF8AsStringWithULEB128Length();
        assertFalse(session.isEmpty());

        LoginRespChunk chunk = autoLogin(userId, session);
        assertEquals(0, chunk.result);
        assertEquals(userId, chunk.userId);
        assertEquals(session, chunk.sessionId);
    }

    @Test
    public void refusedAutoLoginGivesTheMappedCode() throws Exception {
        // A session the server never issued still produces a parsed chunk, and the refusal shows
        // up only in its result as NPConst.USER_LOGIN_SESSION_EXPIRE.
        LoginRespChunk chunk = autoLogin(100001, "a session nobody issued");
        assertEquals(NPConst.USER_LOGIN_SESSION_EXPIRE, chunk.result);
    }

    @Test
    public void unansweredTagAndStoppedServerGiveNetworkError() throws Exception {
        Answer unanswered = new Answer();
        // No answer comes for tags 999 and 998, yet await still returns, because the listener is
        // told of a failure instead.
        new ComReq().request(context, 1, false, new IPW(), 999, 998, unanswered);
        await(unanswered);
        server.stop();
        for (Answer answer : new Answer[] {unanswered, guestLogin()}) {
            assertFalse(answer.result);
            assertNull(answer.reader);
            assertEquals("networkerror", answer.notes);
        }
    }
}
