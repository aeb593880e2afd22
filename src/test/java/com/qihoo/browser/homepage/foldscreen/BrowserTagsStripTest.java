package com.qihoo.browser.homepage.foldscreen;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;
import android.widget.TextView;

import com.qihoo.browser.BrowserActivity;
import com.qihoo.browser.HomeRootView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BrowserTagsStripTest {
    @Test
    public void dividersStandBetweenTagsButNotBesideTheSelectedOne() {
        HomeRootView root = Robolectric.buildActivity(BrowserActivity.class).setup().get().getHomeRootView();
        root.getTabPageFlipper().onExpandScreenChanged(true, false);
        root.loadUrl("https://example.org/");
        Shadows.shadowOf(root.getWebView()).getWebViewClient().onPageFinished(root.getWebView(), "https://example.org/");
        WebTagsContentLinearLayout tags = root.getTags();
        assertEquals(View.VISIBLE, ((View) tags.getParent()).getVisibility());
        assertEquals("https://example.org/", ((TextView) tags.getChildAt(0)).getText().toString());

        for (int i = 0; i < 3; i++) tags.addView(new TextView(tags.getContext()), new android.widget.LinearLayout.LayoutParams(100, 40));
        tags.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(40, View.MeasureSpec.EXACTLY));
        tags.layout(0, 0, tags.getMeasuredWidth(), 40);
        tags.selectedIndex = 2;
        final List<Float> lines = new ArrayList<>();
        Canvas recorder = new Canvas(Bitmap.createBitmap(tags.getWidth(), 40, Bitmap.Config.ARGB_8888)) {
            @Override
            public void drawLine(float startX, float startY, float stopX, float stopY, Paint paint) {
                lines.add(startX);
            }
        };
        tags.draw(recorder);
        // four tags, the third selected: only the first tag's right edge and the last tag's right edge
        List<Float> expected = new ArrayList<>();
        expected.add((float) tags.getChildAt(0).getRight());
        expected.add((float) tags.getChildAt(3).getRight());
        assertEquals(expected, lines);
    }
}
