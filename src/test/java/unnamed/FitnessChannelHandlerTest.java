/*
 * Tests that drive FitnessChannelHandler's callbacks directly, each with a different leading
 * number and a fake target. Replies from the fakes land in one list: success results as given,
 * errors as their code only, and "notImplemented" as that string. task builds a finished Play
 * services task with a fixed success flag and result.
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The callbacks that Play services tasks and the key-event channel call. */
@RunWith(RobolectricTestRunner.class)
public class FitnessChannelHandlerTest {
    final List<Object> replies = new ArrayList<>();
    final MethodResult reply = new MethodResult() {
        @Override public void success(Object result) { replies.add(result); }
        // Only the code is kept, so assertions compare codes and ignore messages.
        @Override public void error(String code, String message, Object details) { replies.add(code); }
        @Override public void notImplemented() { replies.add("notImplemented"); }
    };

    static TaskResult task(boolean successful, Object result) {
        return new TaskResult() {
            @Override public boolean isSuccessful() { return successful; }
            @Override public Object getResult() { return result; }
        };
    }

    @Test
    public void failureReportsErrorTwoToTheLocationCallback() {
        // The exception's message does not reach the callback; only the number 2 does.
        new FitnessChannelHandler(1, (LocationCallback) replies::add).onFailure(new Exception("no fix"));
        assertEquals(List.of(2), replies);
    }

    @Test
    public void locationSettingsReplyWhetherAnyProviderIsUsable() {
        FitnessChannelHandler handler = new FitnessChannelHandler(2, new PendingReply(reply));
        // Usable GPS alone or network alone gives true; neither, or null states, gives false; a
        // null response or a failed task gives the LOCATION_SERVICES_DISABLED code.
        handler.onLocationResult(task(true, new SettingsResponse(new LocationStates(true, false))));
        handler.onLocationResult(task(true, new SettingsResponse(new LocationStates(false, true))));
        handler.onLocationResult(task(true, new SettingsResponse(new LocationStates(false, false))));
        handler.onLocationResult(task(true, new SettingsResponse(null)));
        handler.onLocationResult(task(true, null));
        handler.onLocationResult(task(false, null));
        assertEquals(List.of(true, true, false, false, ErrorCodes.code(3), ErrorCodes.code(3)), replies);
    }

    @Test
    public void keyEventRepliesReachTheResponseAsHandledOrNot() throws Exception {
        // The outer handler passes key-event replies to an inner handler, which reports them to
        // the KeyEventResponse.
        FitnessChannelHandler handler =
            new FitnessChannelHandler(3, new FitnessChannelHandler(4, (KeyEventResponse) replies::add));
        handler.onMessageReply(new JSONObject("{\"handled\": true}"));
        // A null reply and a reply without "handled" both count as not handled.
        handler.onMessageReply(null);
        handler.onMessageReply(new JSONObject("{\"other\": 1}"));
        assertEquals(List.of(true, false, false), replies);
    }
}
