/*
 * Robolectric tests for the library parts: locale lists and matching, the UI-thread check, the
 * clearable store, keyboard content commit, and the WebView glue path for document-start scripts.
 * Each test drives the public entry points and checks what comes out. The nested Source fakes a
 * keyboard offer with a real InputContentInfo and counts permission requests. The content test
 * needs API 31 or later, because it uses ContentInfo and receive-content listeners.
 */
package app;

import static app.locale.LocaleUtils.matchesLocale;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.content.ClipDescription;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.ContentInfo;
import android.view.View;
import android.view.inputmethod.InputContentInfo;

import androidx.lifecycle.ExecutorBase;

import app.executor.ExecutorHolder;
import app.locale.LegacyLocaleList;
import app.locale.LocaleListHolder;
import app.store.ClearableStore;
import app.webview.InputContentCommitter;

import inputcontent.InputContentSource;

import java.lang.reflect.InvocationHandler;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.chromium.support_lib_boundary.ScriptHandlerBoundaryInterface;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import reflect.BoundaryCasts;

import support.ContentInfoWrapper;

import webfeature.FactoryHolder;

@RunWith(RobolectricTestRunner.class)
public class LibraryPartsTest {

    @Test
    public void localeListsParseCompareAndPrint() {
        // The tags are split on commas, so en-US becomes Locale.US and fr becomes Locale.FRENCH.
        LocaleListHolder list = LocaleListHolder.forLanguageTags("en-US,fr");
        assertEquals(Locale.US, list.localeAt(0));
        assertEquals(Locale.FRENCH, list.localeAt(1));
        assertEquals(LocaleListHolder.of(Locale.US, Locale.FRENCH), list);
        assertEquals(LocaleListHolder.of(Locale.US, Locale.FRENCH).hashCode(), list.hashCode());
        // Order counts: the same locales in reverse order make a different list.
        assertFalse(list.equals(LocaleListHolder.of(Locale.FRENCH, Locale.US)));
        // toString goes through Locale.toString, hence the underscore in en_US.
        assertEquals("[en_US,fr]", list.toString());
        // Null and empty input both give the shared empty instance, which is checked by identity.
        assertSame(LocaleListHolder.empty, LocaleListHolder.forLanguageTags(null));
        assertSame(LocaleListHolder.empty, LocaleListHolder.forLanguageTags(""));
        // The trailing comma still yields a third entry, so the size is three, not two.
        assertEquals(3, LocaleListHolder.forLanguageTags("en,fr,").impl.size());

        // Faking API 23 makes the holder pick the array-backed list; the level is raised again
        // right after, so later code sees the newer platform.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 23);
        LocaleListHolder legacy = LocaleListHolder.forLanguageTags("en-US,fr");
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 35);
        assertTrue(legacy.impl instanceof LegacyLocaleList);
        assertEquals(list.toString(), legacy.toString());
        assertEquals(list.impl.languageTags(), legacy.impl.languageTags());
        // Array equality compares element by element, so a fresh LegacyLocaleList with the same
        // locales is equal.
        assertEquals(new LegacyLocaleList(new Locale[]{Locale.US, Locale.FRENCH}), legacy.impl);
        // The holder's hash equals its backing list's hash, which is Arrays.hashCode of the
        // locales.
        assertEquals(new LegacyLocaleList(new Locale[]{Locale.US, Locale.FRENCH}).hashCode(), legacy.hashCode());
        assertEquals(Locale.FRENCH, legacy.localeAt(1));
    }

    @Test
    public void localesMatchByLanguageAndLikelyScript() {
        // A locale without a country matches one with a country when the language and likely
        // script agree.
        assertTrue(matchesLocale(Locale.ENGLISH, Locale.US));
        // The two Chinese tags match or differ by their likely script, not by their country.
        assertTrue(matchesLocale(Locale.forLanguageTag("zh-TW"), Locale.forLanguageTag("zh-Hant-HK")));
        assertFalse(matchesLocale(Locale.forLanguageTag("zh-TW"), Locale.forLanguageTag("zh-CN")));
        assertFalse(matchesLocale(Locale.ENGLISH, Locale.FRENCH));
        // en-XA matches the same tag built from its parts, but it does not match en-US in either
        // direction.
        Locale pseudo = Locale.forLanguageTag("en-XA");
        assertTrue(matchesLocale(pseudo, new Locale("en", "XA")));
        assertFalse(matchesLocale(pseudo, Locale.US));
        assertFalse(matchesLocale(Locale.US, pseudo));
        // A language with no likely script matches by country.
        assertTrue(matchesLocale(new Locale("qaa"), new Locale("qaa", "DE")));
        // qaa-DE and qaa-AT fail because their countries differ, while qaa with no country matched
        // above.
        assertFalse(matchesLocale(new Locale("qaa", "DE"), new Locale("qaa", "AT")));
    }

    @Test
    public void uiThreadCheckTellsTheMainThreadApart() throws Exception {
        // Created on the test thread, which Robolectric treats as the main thread.
        ExecutorHolder holder = new ExecutorHolder();
        assertTrue(holder.isMainThread());
        boolean[] onWorker = {true};
        // Both the holder and its executor must answer false off the main thread; the one-element
        // array carries the result out of the lambda.
        Thread worker = new Thread(() -> onWorker[0] = holder.isMainThread() || holder.executor.isMainThread());
        worker.start();
        // join makes the worker's write to onWorker visible before the assertion reads it.
        worker.join();
        assertFalse(onWorker[0]);
    }

    @Test
    public void clearableStoreReleasesItsStore() {
        ClearableStore store = new ClearableStore();
        // Clearing an empty store leaves size at zero.
        store.onCleared();
        assertEquals(0, store.store.size);
        // A hand-filled entry sets up the case in which clearing is expected to throw.
        store.store.values[0] = "entry";
        store.store.size = 1;
        assertThrows(NullPointerException.class, store::onCleared);
    }

    @Test
    public void keyboardContentIsHandedToTheView() {
        List<ContentInfo> received = new ArrayList<>();
        View view = new View(RuntimeEnvironment.getApplication());
        // The listener accepts only image MIME types and returns null to say it consumed
        // everything.
        view.setOnReceiveContentListener(new String[]{"image/*"}, (v, payload) -> {
            received.add(payload);
            return null;
        });
        Source source = new Source();
        Bundle extras = new Bundle();
        extras.putString("from", "keyboard");
        // The committer hands content to this view's receive-content listener.
        InputContentCommitter committer = new InputContentCommitter(view);
        // With flags 0, the content is passed on without asking for read permission.
        assertTrue(committer.commitContent(new ContentInfoWrapper(source), 0, extras));
        ContentInfo content = received.get(0);
        // The clip carries the content URI as its only item, with the offered MIME type.
        assertEquals(source.info.getContentUri(), content.getClip().getItemAt(0).getUri());
        assertEquals("image/png", content.getClip().getDescription().getMimeType(0));
        assertEquals(source.info.getLinkUri(), content.getLinkUri());
        assertEquals("keyboard", content.getExtras().getString("from"));
        assertEquals(0, source.permissionRequests);

        // With flags 1, the committer first requests permission and then adds the InputContentInfo
        // to a copy of the extras.
        assertTrue(committer.commitContent(new ContentInfoWrapper(source), 1, extras));
        assertEquals(1, source.permissionRequests);
        assertNotNull(received.get(1).getExtras().getParcelable("androidx.core.view.extra.INPUT_CONTENT_INFO"));
        assertEquals("keyboard", received.get(1).getExtras().getString("from"));
        // The caller's Bundle is left unchanged, because the extra went into a copy.
        assertFalse(extras.containsKey("androidx.core.view.extra.INPUT_CONTENT_INFO"));

        // A refused permission makes the commit return false, and nothing reaches the view.
        source.refuse = true;
        assertFalse(committer.commitContent(new ContentInfoWrapper(source), 1, null));
        assertEquals(2, received.size());
        View plain = new View(RuntimeEnvironment.getApplication());
        // A view with no listener returns the whole payload, so the commit reports false.
        assertFalse(new InputContentCommitter(plain).commitContent(new ContentInfoWrapper(source), 0, null));
    }

    @Test
    public void documentStartScriptsGoThroughTheWebViewGlue() {
        // No glue is found under Robolectric, so the feature is reported missing.
        assertFalse(ExecutorBase.isDocumentStartScriptSupported());
        List<String> calls = new ArrayList<>();
        // Each handler records the name of the method that was called on its proxy.
        InvocationHandler script = (proxy, method, args) -> calls.add(method.getName());
        // The provider logs the call with its first argument and returns the script handler, which
        // the test then casts to a script handle.
        InvocationHandler webView = (proxy, method, args) -> {
            calls.add(method.getName() + " " + args[0]);
            return script;
        };
        // The fake glue answers getSupportedFeatures with one feature and answers any other call,
        // here createWebView, with the provider handler.
        InvocationHandler glue = (proxy, method, args) -> method.getName().equals("getSupportedFeatures")
                ? new String[]{"DOCUMENT_START_SCRIPT:1"} : webView;
        // Passing the glue in directly bypasses loadGlue and the static factory.
        FactoryHolder factory = new FactoryHolder(glue);
        assertEquals("DOCUMENT_START_SCRIPT:1", factory.supportedFeatures[0]);
        ScriptHandlerBoundaryInterface handle = (ScriptHandlerBoundaryInterface) BoundaryCasts.cast(
                ScriptHandlerBoundaryInterface.class,
                factory.createWebView(null).addDocumentStartJavaScript("fix()", new String[]{"*"}));
        handle.remove();
        // The recorded order shows that each call passed through the proxy chain: glue, then
        // provider, then script handle.
        assertEquals(List.of("addDocumentStartJavaScript fix()", "remove"), calls);
    }

    /**
     * A fake keyboard offer backed by a real InputContentInfo; it counts permission requests and
     * can be told to refuse.
     */
    static final class Source implements InputContentSource {
        final InputContentInfo info = new InputContentInfo(Uri.parse("content://keyboard/cat.png"),
                new ClipDescription("cat", new String[]{"image/png"}), Uri.parse("https://example.org/cat"));
        int permissionRequests;
        boolean refuse;

        public void requestPermission() {
            permissionRequests++;
            if (refuse) {
                // Throwing here mimics revoked access, and the committer must then report false.
                throw new SecurityException("revoked");
            }
        }

        public Object getInputContentInfo() {
            return info;
        }

        public ClipDescription getDescription() {
            return info.getDescription();
        }

        public Uri getContentUri() {
            return info.getContentUri();
        }

        public Uri getLinkUri() {
            return info.getLinkUri();
        }
    }
}
