/*
 * Renders real screens with native graphics and checks that every visible text stands out against
 * what is drawn behind it, first by day and again after night mode is turned on from the menu; it
 * also checks that paired state drawables draw differently. assertReadable() collects texts with
 * gather() and renders the view once with all text and hint colours made transparent. It then
 * restores each text and samples the bare background under it. render(), colour() and luminance()
 * turn views and drawables into bitmaps whose pixels can be read.
 */
package com.qihoo.browser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.TextView;

import com.qihoo.browser.activity.FavoritesAndHistoryActivity;
import com.qihoo.browser.activity.SettingActivity;
import com.qihoo.browser.kantumode.view.RoundRectImageViewButton;
import com.truefruit.browser.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** Texts read on what is drawn behind them, by day and after night mode is turned on; state pictures differ. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ThemeContrastTest {

    @Test
    public void textsReadByDayAndAfterTheMenuTurnsNightModeOn() {
        BrowserActivity browser = Robolectric.buildActivity(BrowserActivity.class).setup().get();
        // The day pass ends by tapping night mode, so the second pass checks the same screens in
        // night mode.
        for (boolean night : new boolean[]{false, true}) {
            assertReadable(browser.getWindow().getDecorView());
            browser.getHomeRootView().getBottomBarManager().actionPerformed(HomeRootView.BottomBarManager.ACTION_MENU);
            ShadowLooper.idleMainLooper();
            assertReadable(ShadowDialog.getLatestDialog().getWindow().getDecorView());
            // Dismissed so that the next getLatestDialog call finds the dialog opened after this
            // one.
            ShadowDialog.getLatestDialog().dismiss();

            Activity hub = Robolectric.buildActivity(SettingActivity.class, MenuTaps.open(browser, SettingActivity.class)).setup().get();
            // The hub's bottom-middle pixel must be dark, with luminance under 0.1, exactly when
            // night mode is on.
            assertEquals(night, luminance(hub.getWindow().getDecorView()) < 0.1);
            assertReadable(hub.getWindow().getDecorView());
            hub.findViewById(R.id.b7a).performClick(); // restore defaults: the common dialog
            ShadowLooper.idleMainLooper();
            assertReadable(ShadowDialog.getLatestDialog().getWindow().getDecorView());
            ShadowDialog.getLatestDialog().dismiss();

            MenuTaps.tap(browser, R.string.a_g); // the time filter popup
            assertReadable(ShadowDialog.getLatestDialog().getWindow().getDecorView());
            ShadowDialog.getLatestDialog().dismiss();

            Activity bookmarks = Robolectric.buildActivity(FavoritesAndHistoryActivity.class,
                    MenuTaps.open(browser, FavoritesAndHistoryActivity.class)).setup().get();
            assertReadable(bookmarks.getWindow().getDecorView()); // the search bar and its hint

            if (!night) MenuTaps.tap(browser, R.string.menu_night_mode);
        }
    }

    @Test
    public void statePicturesTellTheirStatesApart() {
        BrowserActivity browser = Robolectric.buildActivity(BrowserActivity.class).setup().get();
        MenuTaps.tap(browser, R.string.a_g);
        // The test expects u5 to start checked and u4 unchecked.
        RadioButton checked = ShadowDialog.getLatestDialog().findViewById(R.id.u5);
        RadioButton unchecked = ShadowDialog.getLatestDialog().findViewById(R.id.u4);
        assertTrue(checked.isChecked());
        // Index 2 of getCompoundDrawables is the right-hand drawable; its centre pixel must differ
        // between the checked and unchecked buttons.
        assertNotEquals(colour(checked.getCompoundDrawables()[2]), colour(unchecked.getCompoundDrawables()[2]));

        // The day pair and the night pair of copy/copied backgrounds must each render differently.
        assertNotEquals(colour(browser.getDrawable(R.drawable.share_copy_bg_day)), colour(browser.getDrawable(R.drawable.share_copied_bg_day)));
        assertNotEquals(colour(browser.getDrawable(R.drawable.share_copy_bg_night)), colour(browser.getDrawable(R.drawable.share_copied_bg_night)));

        // the pen popup's ring shows on its white swatch
        RoundRectImageViewButton white = new RoundRectImageViewButton(browser, null);
        white.setBackgroundColor(Color.WHITE);
        white.setSelected(true);
        white.measure(View.MeasureSpec.makeMeasureSpec(80, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(80, View.MeasureSpec.EXACTLY));
        white.layout(0, 0, 80, 80);
        Bitmap drawn = Bitmap.createBitmap(80, 80, Bitmap.Config.ARGB_8888);
        white.draw(new Canvas(drawn));
        // Pixel (40, 1) lies on the top edge of the 80 px swatch; any colour other than white
        // there means the ring is drawn.
        assertNotEquals(Color.WHITE, drawn.getPixel(40, 1));
    }

    private static int colour(Drawable drawable) {
        // An 8 x 8 bitmap is enough to read one sample at its centre, (4, 4).
        Bitmap bitmap = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        drawable.setBounds(0, 0, 8, 8);
        drawable.draw(new Canvas(bitmap));
        return bitmap.getPixel(4, 4);
    }

    private static double luminance(View root) {
        // Samples the middle of the bottom edge, two pixels up, as the colour of the whole screen.
        return Color.luminance(render(root).getPixel(root.getWidth() / 2, root.getHeight() - 2));
    }

    private static Bitmap render(View root) {
        // A view that has not been laid out is first measured within 1080 x 1920, since a bitmap
        // with zero width cannot be created.
        if (root.getWidth() == 0) {
            root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.AT_MOST), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.AT_MOST));
            root.layout(0, 0, root.getMeasuredWidth(), root.getMeasuredHeight());
        }
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        return bitmap;
    }

    /** Each shown, enabled text (or hint) reads at 4.5:1 on the colour most drawn behind it. */
    private static void assertReadable(View root) {
        List<TextView> texts = new ArrayList<>();
        gather(root, texts);
        Map<TextView, Integer> colours = new HashMap<>();
        Map<TextView, ColorStateList[]> kept = new HashMap<>();
        for (TextView text : texts) {
            // An empty field is judged by its hint colour, and any other text by its current text
            // colour.
            colours.put(text, text.getText().length() > 0 ? text.getCurrentTextColor() : text.getCurrentHintTextColor());
            // Both ColorStateLists are kept, so the colours for every state come back, not just
            // the current one.
            kept.put(text, new ColorStateList[]{text.getTextColors(), text.getHintTextColors()});
            text.setTextColor(Color.TRANSPARENT); // drawn without the texts
            text.setHintTextColor(Color.TRANSPARENT);
        }
        // One render serves every text, since all of them are transparent at this point.
        Bitmap behind = render(root);
        int[] origin = new int[2];
        int[] at = new int[2];
        root.getLocationInWindow(origin);
        for (TextView text : texts) {
            text.setTextColor(kept.get(text)[0]);
            if (kept.get(text)[1] != null) text.setHintTextColor(kept.get(text)[1]);
            text.getLocationInWindow(at);
            Map<Integer, Integer> counts = new HashMap<>();
            // The text area inside its padding, in the root bitmap's coordinates: window positions
            // are shifted by subtracting the root's origin.
            int left = at[0] - origin[0] + text.getTotalPaddingLeft();
            int top = at[1] - origin[1] + text.getTotalPaddingTop();
            // Taking every second pixel in both directions, clamped to the bitmap, cuts the
            // samples to a quarter.
            for (int y = Math.max(0, top); y < Math.min(behind.getHeight(), at[1] - origin[1] + text.getHeight() - text.getTotalPaddingBottom()); y += 2) {
                for (int x = Math.max(0, left); x < Math.min(behind.getWidth(), at[0] - origin[0] + text.getWidth() - text.getTotalPaddingRight()); x += 2) {
                    counts.merge(behind.getPixel(x, y), 1, Integer::sum);
                }
            }
            if (counts.isEmpty()) continue; // scrolled out of the window
            // The most frequent pixel is taken as the background, so anti-aliased edges and icons
            // inside the box do not decide it.
            int background = counts.entrySet().stream().max(Map.Entry.comparingByValue()).get().getKey();
            // A translucent text colour is blended onto that background first, because contrast
            // depends on what actually shows.
            int colour = over(colours.get(text), background);
            // Contrast ratio (lighter + 0.05) / (darker + 0.05) from relative luminance: white on
            // black gives 1.05 / 0.05 = 21, while luminance 0.2 on white gives 1.05 / 0.25 = 4.2,
            // which fails the 4.5 bar.
            double ratio = (Math.max(Color.luminance(colour), Color.luminance(background)) + 0.05)
                    / (Math.min(Color.luminance(colour), Color.luminance(background)) + 0.05);
            assertTrue(text.getText() + " " + Integer.toHexString(colour) + " on " + Integer.toHexString(background) + ": " + ratio, ratio >= 4.5);
        }
    }

    private static void gather(View view, List<TextView> into) {
        // A hidden view is skipped along with its whole subtree.
        if (!view.isShown()) return;
        // Keeps TextViews that are enabled, laid out and carry text or a hint; edit fields and
        // buttons qualify because they extend TextView.
        if (view instanceof TextView && view.isEnabled() && view.getWidth() > 0
                && (((TextView) view).getText().length() > 0 || ((TextView) view).getHint() != null)) {
            into.add((TextView) view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) gather(((ViewGroup) view).getChildAt(i), into);
        }
    }

    private static int over(int colour, int background) {
        // Alpha blend per channel: black at alpha 128 over white gives round(255 × (1 − 128/255))
        // = 127 in each channel, and the result is fully opaque.
        float a = Color.alpha(colour) / 255f;
        return Color.rgb(Math.round(Color.red(colour) * a + Color.red(background) * (1 - a)),
                Math.round(Color.green(colour) * a + Color.green(background) * (1 - a)),
                Math.round(Color.blue(colour) * a + Color.blue(background) * (1 - a)));
    }
}
