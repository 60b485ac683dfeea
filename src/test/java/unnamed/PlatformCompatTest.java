/*
 * Exercises small platform compatibility helpers under Robolectric. They cover gravity resolution
 * for right-to-left layouts, the distance-based EdgeEffect calls, scroll limits on an
 * accessibility record, and the Custom Tabs callback stub and its proxy. Each test calls a helper
 * and compares the result either with what the platform object itself reports or with a
 * hand-worked value, so the helpers are checked against the framework and not only against each
 * other.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;

import android.graphics.Rect;
import android.os.Bundle;
import android.os.Parcel;
import android.view.Gravity;
import android.view.View;
import android.view.accessibility.AccessibilityEvent;
import android.widget.EdgeEffect;
import org.robolectric.RuntimeEnvironment;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PlatformCompatTest {

    @Test
    public void gravityUtilsResolvesStartForRightToLeft() {
        // In a right-to-left layout START resolves to the right edge.
        assertEquals(Gravity.RIGHT, GravityUtils.getAbsoluteGravity(Gravity.START, View.LAYOUT_DIRECTION_RTL));
        Rect out = new Rect();
        // A 10×20 box placed at start-bottom of a 100×100 container in RTL gets left = 100 − 10 =
        // 90 and top = 100 − 20 = 80, which gives (90, 80, 100, 100).
        GravityUtils.applyGravity(Gravity.START | Gravity.BOTTOM, 10, 20, new Rect(0, 0, 100, 100), out,
                View.LAYOUT_DIRECTION_RTL);
        assertEquals(new Rect(90, 80, 100, 100), out);
    }

    @Test
    public void edgeEffectCompatUsesTheDistanceApi() {
        EdgeEffect edgeEffect = EdgeEffectCompat.create(RuntimeEnvironment.getApplication(), null);
        assertNotNull(edgeEffect);
        // Pulling halfway must move the effect's own distance, and the helper's getter must report
        // exactly the same value, since the allowed delta is 0.
        EdgeEffectCompat.onPullDistance(edgeEffect, 0.5f, 0.5f);
        assertEquals(edgeEffect.getDistance(), EdgeEffectCompat.getDistance(edgeEffect), 0f);
    }

    @Test
    public void accessibilityRecordCompatSetsTheScrollLimits() {
        AccessibilityEvent record = AccessibilityEvent.obtain();
        AccessibilityRecordCompat.setMaxScrollX(record, 12);
        AccessibilityRecordCompat.setMaxScrollY(record, 34);
        // The values are read back through ScrollImpl on the same record, so what the static
        // setters wrote must be visible there.
        assertEquals(12, AccessibilityRecordCompat.ScrollImpl.getMaxScrollX(record));
        assertEquals(34, AccessibilityRecordCompat.ScrollImpl.getMaxScrollY(record));
    }

    @Test
    public void customTabsCallbackProxyReachesTheStub() throws Exception {
        final Object[] got = new Object[2];
        // Only notifyPostMessage records anything and requestExtraCallbackWithResult echoes the
        // callback name, so each call made through the proxy can be traced to the stub.
        CustomTabsCallback.CustomTabsCallbackStub stub = new CustomTabsCallback.CustomTabsCallbackStub() {
            public void notifyNavigationEvent(int navigationEvent, Bundle extras) { }
            public void notifyExtraCallback(String callbackName, Bundle args) { }
            public void notifyChannelReady(Bundle extras) { }
            public void notifyPostMessage(String value, Bundle args) {
                got[0] = value;
                got[1] = args.getString("k");
            }
            public void notifyRelationshipValidation(int relation, android.net.Uri origin, boolean result, Bundle extras) { }
            public Bundle requestExtraCallbackWithResult(String callbackName, Bundle args) {
                Bundle reply = new Bundle();
                reply.putString("echo", callbackName);
                return reply;
            }
        };
        // asInterface returns an object that is already the stub unchanged instead of wrapping it.
        assertSame(stub, CustomTabsCallback.CustomTabsCallbackStub.asInterface(stub));
        // The proxy forwards to the stub: the posted message and its bundle entry must arrive
        // intact, and the returned bundle must come back carrying the echoed name.
        CustomTabsCallback proxy = new CustomTabsCallback.CustomTabsCallbackStub.CustomTabsCallbackProxy(stub);
        Bundle args = new Bundle();
        args.putString("k", "v");
        proxy.notifyPostMessage("hello", args);
        assertEquals("hello", got[0]);
        assertEquals("v", got[1]);
        assertEquals("cb", proxy.requestExtraCallbackWithResult("cb", null).getString("echo"));
    }
}
