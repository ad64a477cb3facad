/*
 * Robolectric tests that call one public method on each library piece and check its result. The
 * Android framework objects they need, such as Parcel, the main Looper, system services and the
 * external files directory, come from Robolectric. One piece of static state is reset inside its
 * test: DebugLogger.debugDir, the cached debug directory.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.hardware.display.DisplayManager;
import android.os.Looper;
import android.os.Parcel;
import android.os.RemoteException;
import android.view.inputmethod.InputMethodManager;

import com.google.android.gms.common.api.Status;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.NoSuchElementException;
import java.util.concurrent.ThreadLocalRandom;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;

/** The library pieces, each through its public call, grouped by file. */
@RunWith(RobolectricTestRunner.class)
public class LibraryPiecesTest {
    final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void parcelableListReadsBackWhatItWrote() {
        Parcel parcel = Parcel.obtain();
        // The two flags are written in the order inverted, ordered, which the asserts on the copy
        // read back.
        new ParcelableList(new ArrayList<>(List.of("a", 7)), true, false).writeToParcel(parcel, 0);
        // Reading starts at the current position, so the parcel is rewound to read what was just
        // written.
        parcel.setDataPosition(0);
        ParcelableList back = ParcelableList.CREATOR.createFromParcel(parcel);
        assertEquals(List.of("a", 7), back.items);
        assertTrue(back.inverted);
        assertFalse(back.ordered);
        // recycle returns the parcel to the platform pool.
        parcel.recycle();
    }

    @Test
    public void objectWrapperAnswersItsDescriptorWithItself() {
        Object wrapped = new Object();
        ObjectWrapper wrapper = new ObjectWrapper(wrapped);
        // The descriptor was attached to the wrapper's binder, so the lookup yields the wrapper
        // itself.
        assertSame(wrapper, wrapper.queryLocalInterface("com.google.android.gms.dynamic.IObjectWrapper"));
        assertSame(wrapped, ((ObjectWrapper) wrapper.queryLocalInterface("com.google.android.gms.dynamic.IObjectWrapper")).wrapped);
    }

    /**
     * Minimal message type: the static block registers a default instance, and dynamicMethod
     * returns INFO for method 3 and null for any other.
     */
    public static final class Message extends ProtoMessage {
        static final MessageInfo INFO = new MessageInfo() { };

        static {
            registerDefaultInstance(Message.class, new Message());
        }

        @Override
        public Object dynamicMethod(int method) {
            return method == 3 ? INFO : null;
        }
    }

    @Test
    public void protoMessageInfoFactorySupportsOnlyMessageTypes() {
        ProtoMessageInfoFactory factory = ProtoMessageInfoFactory.instance;
        assertTrue(factory.isSupported(Message.class));
        assertFalse(factory.isSupported(String.class));
        assertSame(Message.INFO, factory.messageInfoFor(Message.class));
        // The shared factory answers an unsupported type with null.
        assertNull(factory.messageInfoFor(String.class));
        // A factory built with 1 reports even a message type as unsupported and throws instead of
        // returning info.
        assertFalse(new ProtoMessageInfoFactory(1).isSupported(Message.class));
        assertThrows(IllegalStateException.class, () -> new ProtoMessageInfoFactory(1).messageInfoFor(Message.class));
    }

    @Test
    public void featureCallStatusNamesTheException() {
        Status status = FeatureCall.statusFor(new RemoteException("binder died"));
        // The message is the exception's simple class name, a colon, then its message.
        assertEquals(19, status.statusCode);
        assertEquals("RemoteException: binder died", status.statusMessage);
    }

    @Test
    public void continuationsKeepTheValueMarkResumptionAndReEnterTheirOwner() {
        // The function gets a null argument and the continuation as self, which is why it returns
        // the continuation; the value passed to invokeSuspend is kept in result instead.
        ResultContinuation result = new ResultContinuation((argument, self) -> argument == null ? self : null, null);
        assertSame(result, result.invokeSuspend("r"));
        assertEquals("r", result.result);
        // A negative resultState marks the continuation as resumed.
        assertTrue(result.resultState < 0);
        ResumeContinuation resume = new ResumeContinuation((argument, self) -> argument == null ? self : null, null);
        assertSame(resume, resume.invokeSuspend("w"));
        assertEquals("w", resume.result);
        assertTrue(resume.label < 0);
        // This function takes only the continuation, and returning it shows the continuation
        // passed itself in.
        SuspendContinuation suspend = new SuspendContinuation(self -> self, null);
        assertSame(suspend, suspend.invokeSuspend("d"));
        assertEquals("d", suspend.result);
        assertTrue(suspend.label < 0);
    }

    @Test
    public void handlersRunPostedWorkAndPassTheirFlag() {
        List<Object> seen = new ArrayList<>();
        HandlerCompat.createAsync(Looper.getMainLooper()).post(() -> seen.add("ran"));
        Controller controller = new Controller();
        controller.delegate = seen::add;
        // The true flag reaches the delegate through setEnabled, and the delegate here records it
        // into seen.
        new DelegatingHandler(controller, Looper.getMainLooper(), true).sendEmptyMessage(0);
        // Both messages run only when the main looper is idled, in posting order, giving "ran"
        // before true.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of("ran", true), seen);
    }

    @Test
    public void inputMethodContextAnswersWithItsManagerAlsoFromDisplayContexts() {
        // newInstanceOf creates a manager without a real system service behind it.
        InputMethodManager given = Shadow.newInstanceOf(InputMethodManager.class);
        InputMethodContext context = new InputMethodContext(app, given);
        assertSame(given, context.getSystemService(Context.INPUT_METHOD_SERVICE));
        Context display = context.createDisplayContext(
            ((DisplayManager) app.getSystemService(Context.DISPLAY_SERVICE)).getDisplay(0));
        // A display context made from the wrapper still answers with the given manager.
        assertSame(given, display.getSystemService(Context.INPUT_METHOD_SERVICE));
        // With a null manager, the wrapper answers with the application's own manager.
        assertSame(app.getSystemService(Context.INPUT_METHOD_SERVICE),
            new InputMethodContext(app, null).getSystemService(Context.INPUT_METHOD_SERVICE));
    }

    @Test
    public void stringLineIteratorEndsLinesAtEachTerminator() {
        // "\r\n", a lone "\r" and "\n" each end one line, and the trailing "\n" leaves a final
        // empty line.
        StringLineIterator lines = new StringLineIterator("a\r\nb\rc\n");
        List<Object> read = new ArrayList<>();
        while (lines.hasNext()) read.add(lines.next());
        assertEquals(List.of("a", "b", "c", ""), read);
        assertThrows(NoSuchElementException.class, lines::next);
    }

    @Test
    public void valueClassesBehaveAsTheirCommentsSay() {
        assertEquals("FOLD", DisplayFeatureKind.FOLD.toString());
        assertEquals("<X>", new DisplayFeatureKind("X", 2).toString());
        assertEquals("1.500000", NumberFormats.sixDigitFormat.format(1.5));
        // 0.999 prints as ".99", so the format drops the third digit rather than rounding up, and
        // prints no leading zero.
        assertEquals(".99", NumberFormats.twoDigitFormat.format(0.999));
        assertEquals(new StringListResult(null, null), new StringListResult(null, null));
        assertEquals(new StringListResult("[]", null).hashCode(), new StringListResult("[]", null).hashCode());
        assertNotEquals(new StringListResult("[]", null), new StringListResult("[1]", null));
        // The provider hands back the calling thread's ThreadLocalRandom.
        assertSame(ThreadLocalRandom.current(), RandomSource.provider.getRandom());
    }

    @Test
    public void debugDirDropsDailyLogsOlderThanTwoWeeksAndNothingElse() throws Exception {
        // Clearing the cached directory makes getDebugDir look up the directory and prune it
        // again.
        DebugLogger.debugDir = null;
        File dir = app.getExternalFilesDir("debug");
        File oldLog = new File(dir, "events-2020-01-01.log");
        File other = new File(dir, "notes.txt");
        File recent = new File(dir, "events-2026-01-01.log");
        for (File file : new File[]{oldLog, other, recent}) {
            // createNewFile returns false for an existing file, so this also checks that the
            // directory started without these files.
            assertTrue(file.createNewFile());
            file.setLastModified(file == recent ? System.currentTimeMillis() : 0);
        }
        DebugLogger.getDebugDir(app);
        assertFalse(oldLog.exists());
        // notes.txt survives despite its zero modification time, so only files named like daily
        // event logs are removed.
        assertTrue(other.exists() && recent.exists());
    }
}
