/*
 * Packs unrelated roles into one class whose three untyped slots, source, target and extras, plus
 * an int kind, mean something different in each role, so the constructor used decides which
 * methods fit and a method from another role can fail at a cast. The HTTP role builds a query
 * string from a parameter map and sends a GET with stored headers. The SVG role parses a possibly
 * gzipped stream into a document whose root sits in source, then sizes it, records it into a
 * Picture, or resolves '#id' references through a lookup cache. The other roles transcode
 * drawables, combine two flows, lazily build a value, encode one type, and forward ad-mediation
 * callbacks or build ad loaders, with zza choosing among the loaders by kind.
 */
package app.data;

import a0.g0_2;

import app.core.p_2;

import android.app.Application;
import android.graphics.Canvas;
import android.graphics.Picture;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.viewbinding.ViewBinding;

import com.android.billingclient.api.x_2;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.internal.util.client.zzo;
import com.google.android.gms.ads.mediation.MediationInterstitialListener;
import com.google.android.gms.ads.mediation.customevent.CustomEventAdapter;
import com.google.android.gms.ads.mediation.customevent.CustomEventInterstitialListener;
import com.google.android.gms.internal.ads.fu;

import h5.f;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Stack;
import java.util.zip.GZIPInputStream;

import javax.net.ssl.HttpsURLConnection;

import l0.c;

import l9.w_2;

import m9.e0_2;

import datastore.flow.a0_2;
import datastore.flow.c0_2;
import datastore.flow.i_2;
import datastore.flow.j_2;
import datastore.flow.n0_2;

import oa.l_2;
import oa.n_2;

import t4.b_2;
import t4.d_2;

import w0.d0_2;
import w0.i2;
import w0.r0_2;
import w0.r_2;
import w0.s0_2;
import w0.v0_2;
import w0.w1;
import w0.x0_2;
import w0.y1_2;
import w0.z0_2;
import w0.z1_2;

import w2.h0_2;
import w2.j0_2;
import w2.l0_2;
import w2.m0_2;
import w2.t_2;
import w2.u_2;

import w4.e;

import y.h_2;

import y9.q_2;

// Library roles of DataHolder (SVG, HTTP, Glide, Firebase, AdMob mediation internals), moved here
// verbatim: no app caller selects them. Out of the build.
public final class DataHolder
        implements ViewBinding, m0.a_2, i_2, CustomEventInterstitialListener, h0_2 {
    public static String appendQuery(String s, HashMap map) throws UnsupportedEncodingException {
        StringBuilder stringBuilder = new StringBuilder();
        Iterator it = map.entrySet().iterator();
        // The first pair is written before the loop so that '&' only ever goes between pairs,
        // never before the first one.
        Map.Entry entry = (Map.Entry) it.next();
        stringBuilder.append((String) entry.getKey());
        stringBuilder.append("=");
        stringBuilder.append(entry.getValue() != null ? URLEncoder.encode((String) entry.getValue(), "UTF-8") : "");
        while (it.hasNext()) {
            Map.Entry nextEntry = (Map.Entry) it.next();
            stringBuilder.append("&");
            stringBuilder.append((String) nextEntry.getKey());
            stringBuilder.append("=");
            stringBuilder.append(nextEntry.getValue() != null ? URLEncoder.encode((String) nextEntry.getValue(), "UTF-8") : "");
        }
        String query = stringBuilder.toString();
        if (query.isEmpty()) {
            return s;
        }
        // If s already has a query, the new pairs are joined with '&', unless s already ends in
        // '&'. For example, "u?b=1" with query "a=2" gives "u?b=1&a=2", and "u?b=1&" gives the
        // same result.
        if (s.contains("?")) {
            return androidx.concurrent.futures.a_2.i(s, !s.endsWith("&") ? "&".concat(query) : query);
        }
        return androidx.concurrent.futures.a_2.j(s, "?", query);
    }

    /**
     * Searches depth-first. It checks the parent's own id first, then each element child in order,
     * and recurses into children that are containers, so the first match in document order wins.
     * It returns null if nothing matches. The parent must also be an x0_2 for the first cast to
     * succeed.
     */
    public static x0_2 findElementById(v0_2 parent, String id) {
        x0_2 parentElement = (x0_2) parent;
        if (id.equals(parentElement.c)) {
            return parentElement;
        }
        for (z0_2 child : (List<z0_2>) parent.a()) {
            if (child instanceof x0_2) {
                x0_2 childElement = (x0_2) child;
                if (id.equals(childElement.c)) {
                    return childElement;
                }
                if (child instanceof v0_2) {
                    x0_2 found = findElementById((v0_2) child, id);
                    if (found != null) {
                        return found;
                    }
                }
            }
        }
        return null;
    }

    /**
     * Resets the parser's state, makes sure the stream supports mark/reset, sniffs it for gzip,
     * parses it, and returns the document the parser built. The stream is closed in every case,
     * and a failure while closing is only logged.
     */
    public static DataHolder parse(InputStream svgInputStream) throws z1_2 {
        i2 parser = new i2();
        parser.a = null;
        parser.b = null;
        parser.c = false;
        parser.e = false;
        parser.f = null;
        parser.g = null;
        parser.h = false;
        parser.i = null;
        if (!svgInputStream.markSupported()) {
            svgInputStream = new BufferedInputStream(svgInputStream);
        }
        try {
            svgInputStream.mark(3);
            // The first byte becomes the low byte and the second the high byte. For example, 0x1F
            // then 0x8B gives 31 + (139 << 8) = 35615. mark(3) above lets reset() rewind past
            // these two reads, so the parser still sees them.
            int magic = svgInputStream.read() + (svgInputStream.read() << 8);
            svgInputStream.reset();
            // GZIP magic number: the stream is compressed
            if (magic == 35615) {
                svgInputStream = new BufferedInputStream(new GZIPInputStream(svgInputStream));
            }
        } catch (IOException ignored) {
        }
        try {
            // Marks the start so that a reset inside the first 4096 bytes returns to the beginning
            // of the, possibly decompressed, stream.
            svgInputStream.mark(4096);
            parser.B(svgInputStream);
            return parser.a;
        } finally {
            try {
                svgInputStream.close();
            } catch (IOException ignored) {
                Log.e("SVGParser", "Exception thrown closing input stream");
            }
        }
    }

    /**
     * Builds an encoding context over the output stream from the two encoder maps and the
     * fallback. It then uses only the encoder registered for e1.a_2 in the target map, and throws
     * b_2 with a "No encoder for" message if none is registered.
     */
    public void encode(e1.a_2 value, ByteArrayOutputStream outputStream) throws IOException {
        Object defaultEncoder = e.f;
        HashMap valueEncoders = (HashMap) this.extras;
        HashMap objectEncoders = (HashMap) this.target;
        v4.a_2 fallback = (v4.a_2) this.source;
        e encoderContext = new e(outputStream, objectEncoders, valueEncoders, fallback);
        d_2 encoder = (d_2) objectEncoders.get(e1.a_2.class);
        if (encoder != null) {
            encoder.a(value, encoderContext);
            return;
        }
        throw new b_2(androidx.concurrent.futures.a_2.g(e1.a_2.class, "No encoder for "));
    }

    /**
     * A BitmapDrawable has its bitmap wrapped as a resource and passed to the target transcoder. A
     * drawable of type c is passed whole to the extras transcoder. Any other drawable gives null.
     */
    @Override // m0.a_2
    public g0_2 c(g0_2 toTranscode, h_2 options) {
        Drawable drawable = (Drawable) toTranscode.get();
        if (drawable instanceof BitmapDrawable) {
            h0.e bitmapResource = h0.e.c(((BitmapDrawable) drawable).getBitmap(), (b0.b_2) this.source);
            return ((x_2) this.target).c(bitmapResource, options);
        }
        if (drawable instanceof c) {
            return ((m0.c) this.extras).c(toTranscode, options);
        }
        return null;
    }

    /**
     * Combines the flows in source and target through the transform held in extras, running inside
     * a coroutine scope tied to the caller's continuation.
     */
    @Override // na.i_2
    public Object collect(j_2 collector, p9.c continuation) {
        i_2[] flows = {(n0_2) this.source, (c0_2) this.target};
        a0_2 transform = new a0_2((q_2) this.extras, null, 0);
        l_2 combineBlock = new l_2(flows, transform, collector, null);
        n_2 scopeCoroutine = new n_2(continuation, continuation.getContext());
        Object result = e0_2.p(scopeCoroutine, scopeCoroutine, combineBlock);
        q9.a_2 suspended = q9.a_2.COROUTINE_SUSPENDED;
        w_2 unit = w_2.a;
        // Any finished result is replaced by Unit, so the caller gets either the suspension marker
        // or Unit and never the block's own value.
        if (result != suspended) {
            result = unit;
        }
        if (result == suspended) {
            return result;
        }
        return unit;
    }

    /**
     * Lazy, one-time creation: target starts null (see the factory constructor) and is built by
     * applying the source factory to extras. synchronized stops two threads from both building it.
     */
    public synchronized void ensureInitialized() {
        if (((p_2) this.target) == null) {
            this.target = (p_2) ((androidx.constraintlayout.core.state.a_2) this.source).apply((f) this.extras);
        }
    }

    /**
     * Sends a GET to the base URL in source with the parameters in target and the headers in
     * extras, using 10-second connect and read timeouts. It reads the whole body as UTF-8 in
     * 8192-char chunks and returns the status code with the body, which stays null if there was no
     * stream. Error statuses usually make getInputStream throw, which takes the catch path.
     */
    public com.android.billingclient.api.f sendGetRequest() throws IOException {
        g4.e.b();
        InputStream inputStream = null;
        String body = null;
        String url = appendQuery((String) this.source, (HashMap) this.target);
        String message = "GET Request URL: " + url;
        if (Log.isLoggable("FirebaseCrashlytics", 2)) {
            Log.v("FirebaseCrashlytics", message, null);
        }
        HttpsURLConnection connection = (HttpsURLConnection) new URL(url).openConnection();
        int responseCode;
        try {
            connection.setReadTimeout(10000);
            connection.setConnectTimeout(10000);
            connection.setRequestMethod("GET");
            for (Map.Entry entry : (Set<Map.Entry>) ((HashMap) this.extras).entrySet()) {
                connection.addRequestProperty((String) entry.getKey(), (String) entry.getValue());
            }
            connection.connect();
            responseCode = connection.getResponseCode();
            inputStream = connection.getInputStream();
            if (inputStream != null) {
                BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream, "UTF-8"));
                char[] buffer = new char[8192];
                StringBuilder sb = new StringBuilder();
                while (true) {
                    int read = bufferedReader.read(buffer);
                    if (read == -1) {
                        break;
                    }
                    sb.append(buffer, 0, read);
                }
                body = sb.toString();
            }
        } catch (Throwable th) {
            if (inputStream != null) {
                inputStream.close();
            }
            connection.disconnect();
            throw th;
        }
        if (inputStream != null) {
            inputStream.close();
        }
        connection.disconnect();
        com.android.billingclient.api.f response = new com.android.billingclient.api.f();
        response.a = responseCode;
        response.b = body;
        return response;
    }

    /** Returns (-1, -1, -1, -1) when the document size cannot be determined. */
    public r_2 computeBounds() {
        // A usable width must exist, must not satisfy g(), and must not have unit 9, 2 or 3. A
        // present height must pass the same checks, or the result is the -1 rectangle.
        s0_2 root = (s0_2) this.source;
        d0_2 width = root.r;
        d0_2 height = root.s;
        if (width != null && !width.g()) {
            int widthUnit = width.c;
            if (widthUnit != 9 && widthUnit != 2 && widthUnit != 3) {
                float widthValue = width.c();
                float heightValue;
                if (height != null) {
                    int heightUnit;
                    if (height.g() || (heightUnit = height.c) == 9 || heightUnit == 2 || heightUnit == 3) {
                        return new r_2(-1.0f, -1.0f, -1.0f, -1.0f);
                    }
                    heightValue = height.c();
                } else {
                    r_2 viewBox = ((s0_2) this.source).o;
                    // With no height, the viewBox aspect ratio decides the height. For example,
                    // width 200 with a 100x50 viewBox gives 200 * 50 / 100 = 100. Without a
                    // viewBox the result is square.
                    heightValue = viewBox != null ? (viewBox.d * widthValue) / viewBox.c : widthValue;
                }
                return new r_2(0.0f, 0.0f, widthValue, heightValue);
            }
        }
        return new r_2(-1.0f, -1.0f, -1.0f, -1.0f);
    }
    /**
     * Stores a header that sendGetRequest sends; putting the same key again replaces the earlier
     * value.
     */
    public void putHeader(String key, String value) {
        ((HashMap) this.extras).put(key, value);
    }

    /**
     * Picks the picture size in order. If width and height both exist without unit 9, it rounds
     * each up. Otherwise it derives one side from the other through the viewBox ratio. If neither
     * applies it falls back to 512x512.
     */
    public Picture toPicture() {
        s0_2 root = (s0_2) this.source;
        r_2 viewBox = root.o;
        d0_2 width = root.r;
        if (width != null && width.c != 9) {
            d0_2 height = root.s;
            if (height != null && height.c != 9) {
                float widthValue = width.c();
                float heightValue = ((s0_2) this.source).s.c();
                return renderPicture((int) Math.ceil(widthValue), (int) Math.ceil(heightValue));
            }
        }
        if (width == null || viewBox == null) {
            d0_2 height = root.s;
            // Height-only example: height 30 with a 200x100 viewBox gives width ceil(200 * 30 /
            // 100) = 60.
            return (height == null || viewBox == null) ? renderPicture(512, 512) : renderPicture((int) Math.ceil((viewBox.c * height.c()) / viewBox.d), (int) Math.ceil(height.c()));
        }
        float widthValue = width.c();
        // This branch is also reached when width or height exists but has unit 9, as long as width
        // and a viewBox exist.
        return renderPicture((int) Math.ceil(widthValue), (int) Math.ceil((viewBox.d * widthValue) / viewBox.c));
    }

    /**
     * Records the document into a Picture of i by i2 pixels. An empty document only logs a
     * warning, but endRecording still runs, so an empty Picture is returned.
     */
    public Picture renderPicture(int i, int i2) {
        Picture picture = new Picture();
        Canvas canvas = picture.beginRecording(i, i2);
        r_2 bounds = new r_2(0.0f, 0.0f, i, i2);
        y1_2 renderer = new y1_2();
        renderer.c_2 = canvas;
        renderer.d = this;
        s0_2 root = (s0_2) this.source;
        if (root == null) {
            Log.w("SVGAndroidRenderer", "Nothing to render. Document is empty.");
        } else {
            r_2 viewBox = root.o;
            w0.q_2 aspectRatio = root.n;
            renderer.e_3 = new w1();
            renderer.f_2 = new Stack();
            // The state is filled with defaults before a copy of it is pushed, so the stack's base
            // entry holds that default state.
            renderer.e0((w1) renderer.e_3, r0_2.a());
            w1 state = (w1) renderer.e_3;
            state.f = null;
            state.h = false;
            ((Stack) renderer.f_2).push(new w1((w1) renderer.e_3));
            renderer.h = new Stack();
            renderer.g = new Stack();
            Boolean bool = root.d;
            // A non-null root.d overrides the default h flag that was just cleared.
            if (bool != null) {
                ((w1) renderer.e_3).h = bool;
            }
            renderer.b0();
            r_2 viewPort = new r_2(bounds);
            d0_2 width = root.r;
            if (width != null) {
                // The root's own width and height are resolved against the requested picture size
                // and replace the viewport size. Without them the viewport keeps i by i2.
                viewPort.c = width.b(renderer, viewPort.c);
            }
            d0_2 height = root.s;
            if (height != null) {
                viewPort.d = height.b(renderer, viewPort.d);
            }
            renderer.Q(root, viewPort, viewBox, aspectRatio);
            renderer.a0();
        }
        picture.endRecording();
        return picture;
    }

    /**
     * Accepts quoted CSS-style references. It strips matching quotes and their escapes, drops
     * escaped newlines and turns \A into a newline. For example, "'#grad'" becomes the id "grad".
     * Anything shorter than two characters or without a leading '#' gives null.
     */
    public x0_2 resolveReference(String href) {
        if (href == null) {
            return null;
        }
        if (href.startsWith("\"") && href.endsWith("\"")) {
            href = href.substring(1, href.length() - 1).replace("\\\"", "\"");
        } else if (href.startsWith("'") && href.endsWith("'")) {
            href = href.substring(1, href.length() - 1).replace("\\'", "'");
        }
        String unescaped = href.replace("\\\n", "").replace("\\A", "\n");
        if (unescaped.length() <= 1 || !unescaped.startsWith("#")) {
            return null;
        }
        String id = unescaped.substring(1);
        x0_2 element;
        if (id != null && id.length() != 0) {
            // Tries the root first, then the cache in target. A cache miss walks the tree, and the
            // result is stored even when it is null, so a missing id is searched only once.
            if (id.equals(((s0_2) this.source).c)) {
                element = (s0_2) this.source;
            } else {
                HashMap cache = (HashMap) this.target;
                if (cache.containsKey(id)) {
                    element = (x0_2) cache.get(id);
                } else {
                    element = findElementById((s0_2) this.source, id);
                    cache.put(id, element);
                }
            }
        } else {
            element = null;
        }
        return element;
    }

    /**
     * Builds the ad object from the Application held in source, the values given by the target and
     * extras providers, and the static t_2.b, which is passed through u_2.c before use.
     */
    public fu buildAdLoader() {
        Application application = (Application) ((t1.a_2) this.source).c;
        w2.f fValue = (w2.f) ((w2.g0_2) this.target).zza();
        m0_2 mValue = (m0_2) ((w2.g0_2) this.extras).zza();
        a4.n_2 nValue = t_2.b;
        u_2.c(nValue);
        return new fu(application, fValue, mValue, nValue, 27);
    }

    /**
     * Each call builds a fresh ad loader through the target instance, so nothing is shared between
     * the loaders returned.
     */
    public DataHolder createLoader() {
        j0_2 jValue = (j0_2) ((w2.g0_2) this.source).zza();
        return new DataHolder(jValue, ((DataHolder) this.target).buildAdLoader(), (w2.f) ((w2.g0_2) this.extras).zza(), 15);
    }

    /**
     * Each callback logs through zzo.zze and then forwards to the listener in target, passing the
     * adapter stored in source.
     */
    @Override // com.google.android.gms.ads.mediation.customevent.CustomEventInterstitialListener
    public void onAdClicked() {
        zzo.zze("Custom event adapter called onAdClicked.");
        ((MediationInterstitialListener) this.target).onAdClicked((CustomEventAdapter) this.source);
    }

    @Override // com.google.android.gms.ads.mediation.customevent.CustomEventInterstitialListener
    public void onAdClosed() {
        zzo.zze("Custom event adapter called onAdClosed.");
        ((MediationInterstitialListener) this.target).onAdClosed((CustomEventAdapter) this.source);
    }

    @Override // com.google.android.gms.ads.mediation.customevent.CustomEventInterstitialListener
    public void onAdFailedToLoad(int i) {
        zzo.zze("Custom event adapter called onFailedToReceiveAd.");
        ((MediationInterstitialListener) this.target).onAdFailedToLoad((CustomEventAdapter) this.source, i);
    }

    @Override // com.google.android.gms.ads.mediation.customevent.CustomEventInterstitialListener
    public void onAdLeftApplication() {
        zzo.zze("Custom event adapter called onAdLeftApplication.");
        ((MediationInterstitialListener) this.target).onAdLeftApplication((CustomEventAdapter) this.source);
    }

    @Override // com.google.android.gms.ads.mediation.customevent.CustomEventInterstitialListener
    public void onAdLoaded() {
        // Unlike the other callbacks, this passes the adapter in extras, which is the first
        // constructor argument.
        zzo.zze("Custom event adapter called onReceivedAd.");
        ((MediationInterstitialListener) this.target).onAdLoaded((CustomEventAdapter) this.extras);
    }

    @Override // com.google.android.gms.ads.mediation.customevent.CustomEventInterstitialListener
    public void onAdOpened() {
        zzo.zze("Custom event adapter called onAdOpened.");
        ((MediationInterstitialListener) this.target).onAdOpened((CustomEventAdapter) this.source);
    }

    /**
     * Locks and clears the three maps in turn: target, then source, then extras. A map is cleared
     * only if every value in it is null. A non-null value throws ClassCastException and leaves
     * that map and any later ones untouched.
     */
    public void clearAll() {
        synchronized (((HashMap) this.target)) {
            Iterator it = ((HashMap) this.target).values().iterator();
            while (it.hasNext()) {
                List list = (List) it.next();
                if (list != null) {
                    throw new ClassCastException();
                }
            }
            ((HashMap) this.target).clear();
        }
        synchronized (((HashMap) this.source)) {
            Iterator it2 = ((HashMap) this.source).values().iterator();
            while (it2.hasNext()) {
                List list2 = (List) it2.next();
                if (list2 != null) {
                    throw new ClassCastException();
                }
            }
            ((HashMap) this.source).clear();
        }
        synchronized (((HashMap) this.extras)) {
            Iterator it3 = ((HashMap) this.extras).values().iterator();
            while (it3.hasNext()) {
                List list3 = (List) it3.next();
                if (list3 != null) {
                    throw new ClassCastException();
                }
            }
            ((HashMap) this.extras).clear();
        }
    }

    @Override // w2.h0_2
    public Object zza() {
        // Chooses by kind: 11 builds a loader, 12 builds an ad loader, and every other kind builds
        // an l0_2 from the three providers.
        switch (this.kind) {
            case 11:
                return createLoader();
            case 12:
                return buildAdLoader();
            default:
                w2.f fValue = (w2.f) ((w2.g0_2) this.source).zza();
                w2.b_2 bValue = ((l4.c) this.target).zza();
                return new l0_2(fValue, bValue, (w2.j_2) ((w2.g0_2) this.extras).zza());
        }
    }
    /**
     * Same forwarding as the int overload, with the same log text, but it passes the AdError
     * object on.
     */
    @Override // com.google.android.gms.ads.mediation.customevent.CustomEventInterstitialListener
    public void onAdFailedToLoad(AdError error) {
        zzo.zze("Custom event adapter called onFailedToReceiveAd.");
        ((MediationInterstitialListener) this.target).onAdFailedToLoad((CustomEventAdapter) this.source, error);
    }

    /**
     * Listener role with kind 9: source holds the adapter passed on most callbacks, and extras
     * holds the one used by onAdLoaded.
     */
    public DataHolder(CustomEventAdapter customEventAdapter, CustomEventAdapter customEventAdapter2, MediationInterstitialListener mediationInterstitialListener) {
        this.kind = 9;
        this.extras = customEventAdapter;
        this.source = customEventAdapter2;
        this.target = mediationInterstitialListener;
    }

    /**
     * Kind 17: the three empty maps that clearAll empties.
     */
    public DataHolder(r2.h_2 owner) {
        this.kind = 17;
        this.target = new HashMap();
        this.extras = new HashMap();
        this.source = new HashMap();
    }

    /**
     * HTTP role with kind 0: source is the base URL, target holds the query parameters, and extras
     * starts as an empty header map that putHeader fills.
     */
    public DataHolder(String str, HashMap map) {
        this.kind = 0;
        this.source = str;
        this.target = map;
        this.extras = new HashMap();
    }

    /**
     * Kind 18: target is left null here, and ensureInitialized fills it on first use.
     */
    public DataHolder(androidx.constraintlayout.core.state.a_2 factory) {
        this.kind = 18;
        this.source = factory;
        this.extras = new f();
    }
}
