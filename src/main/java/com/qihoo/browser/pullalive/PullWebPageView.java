/*
 * Shows a pulled content item as a floating card that removes itself when the close button is
 * tapped, the card is dragged away, or a timeout elapses. showCard picks a CardHolder by the
 * model's type and adds its layout hidden. It then either binds at once or waits for the image
 * download. showCardView binds the holder, makes the card visible and sets shown, which gates
 * later theme and image-setting updates. Every dismissal here goes through dismissDelayed, which
 * posts one shared runnable on the main-thread handler; that runnable detaches the view and
 * reports the clicked flag to the FinishListener.
 */
package com.qihoo.browser.pullalive;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.doria.core.Observables;
import com.doria.emitter.ResultEmitter;
import com.doria.options.ExecutorBuilder;
import com.doria.observer.ResultObserver;
import com.qihoo.callback.ImageLoadCallback;
import com.qihoo.imageloader.ImageLoader;
import com.qihoo.imageloader.ImageRequestBuilder;
import com.qihoo.browser.ImageLoadConfig;
import com.qihoo.browser.AppContext;
import com.qihoo.browser.settings.BrowserSettings;
import com.qihoo.browser.settings.events.Setting;
import com.qihoo.browser.settings.events.SettingEvents;
import com.qihoo.browser.theme.ThemeChangeListener;
import com.qihoo.browser.theme.ThemeModeManager;
import com.qihoo.browser.theme.models.ThemeModel;
import com.qihoo.browser.util.BitmapUtils;
import com.qihoo.common.util.DisplayUtils;
import com.truefruit.browser.R;

import kotlin.jvm.functions.Function2;

public class PullWebPageView extends FrameLayout implements
		View.OnClickListener , ThemeChangeListener{

	/**
	 * onFinish is called from onClick as soon as the close button is tapped, before removal;
	 * onFinishWithResult is called by dismissRunnable after the view has left its parent.
	 */
	public interface FinishListener {
		void onFinish();
		void onFinishWithResult(boolean clicked);
	}

	/**
	 * Each holder fills the inflated layout from the outer pullModel and pageBitmap, restyles it
	 * for night mode and detects close-button taps. bindViews needs the layout added and pullModel
	 * set first.
	 */
	private static interface CardHolder {
		void bindViews();
		void applyTheme(boolean nightmode);
		void refreshImage(boolean lowendoff, ImageLoadConfig.Callback imageCallback);
		boolean handleTouch(MotionEvent event);
		int[] getImageSize();
	}

	/**
	 * The wide variant has separate title, author, source and time views and a left-rounded image.
	 * The narrow one joins author, source and time into one info line.
	 */
	private class NovelCardHolder implements CardHolder {
		private ImageView closeView, imageView;
		private TextView titleView , summaryView , authorView;
		private TextView sourceView , timeView;
		private TextView infoView;
		/**
		 * Set by a DOWN inside the close button and cleared by any event outside it, so only a
		 * press that starts and ends on the button fires the click.
		 */
		boolean pressed = false ;
		boolean wide ;

		NovelCardHolder(boolean hasTitle) {
			wide = hasTitle ;
		}

		@Override
		public void applyTheme(boolean nightmode) {
			applyNightMode(nightmode);
		}

		@Override
		public void bindViews() {
			closeView = findViewById(R.id.a5z);
			imageView = findViewById(R.id.a5y);
			summaryView = findViewById(R.id.a61);
			if (!wide) {
				infoView = findViewById(R.id.a60);
				// Each empty author, source or time becomes the same placeholder string, so the
				// line always has three parts. For example, author "A", empty source and time "T"
				// give format(cz, "A") + " | " + placeholder + " | T".
				infoView.setText( getResources().getString(R.string.cz , TextUtils.isEmpty(pullModel.getAuthor()) ?
						getResources().getString(R.string.aix) :pullModel.getAuthor() )
						+ " | " + (TextUtils.isEmpty(pullModel.getSource()) ?
						getResources().getString(R.string.aix) : pullModel.getSource())
						+ " | " + (TextUtils.isEmpty(pullModel.getTime()) ?
						getResources().getString(R.string.aix) : pullModel.getTime()));
			} else {
				titleView = findViewById(R.id.a62);
				authorView = findViewById(R.id.a63);
				timeView = findViewById(R.id.a65);
				sourceView = findViewById(R.id.a64);

				titleView.setText( TextUtils.isEmpty(pullModel.title) ?
						getResources().getString(R.string.aix) : pullModel.title);
				authorView.setText(getResources().getString(R.string.cz , TextUtils.isEmpty(pullModel.getAuthor()) ?
						getResources().getString(R.string.aix) :pullModel.getAuthor()));
				sourceView.setText(TextUtils.isEmpty(pullModel.getSource()) ?
						getResources().getString(R.string.aix) : pullModel.getSource());
				timeView.setText(TextUtils.isEmpty(pullModel.getTime()) ?
						getResources().getString(R.string.aix) : pullModel.getTime());
			}

			// With no bitmap or images turned off, the image is left alone here; applyNightMode
			// below fills it with a flat colour instead.
			if (null != pageBitmap && BrowserSettings.INSTANCE.isLoadImagesEnabled()) {
				if (wide) {
					imageView.setImageBitmap(BitmapUtils.roundCorners(pageBitmap,
							DisplayUtils.dp2px(AppContext.getContext(), 8.0F), BitmapUtils.Corner.LEFT));
				} else {
					imageView.setImageBitmap(pageBitmap);
				}
			}


			// The \s pattern strips every whitespace character, including the spaces between
			// words; getContent must not return null.
			summaryView.setText(pullModel.getContent().replaceAll("\\s", ""));
			closeView.setOnClickListener(PullWebPageView.this);
			// Runs last because it restyles the text views that the lines above just looked up.
			applyNightMode(ThemeModeManager.getInstance().isNightMode());
		}

		@Override
		public void refreshImage(boolean lowendoff, ImageLoadConfig.Callback imageCallback) {
			if (null == imageView) {
				return;
			}
			if (BrowserSettings.INSTANCE.isLoadImagesEnabled() && null != pageBitmap) {
				if (wide) {
					imageView.setImageBitmap(BitmapUtils.roundCorners(pageBitmap,
							DisplayUtils.dp2px(AppContext.getContext(), 8.0F), BitmapUtils.Corner.LEFT));
				} else {
					imageView.setImageBitmap(pageBitmap);
				}
				// Uses the same 0.46 night dimming as applyNightMode. The colour branch below
				// leaves the alpha as it was.
				imageView.setAlpha(ThemeModeManager.getInstance().isNightMode() ? 0.46f : 1f);
			} else {
				boolean nightMode = ThemeModeManager.getInstance().isNightMode();
				imageView.setImageDrawable(new ColorDrawable(getResources()
						.getColor(nightMode ? R.color.jx : R.color.jw)));
			}
		}

		@Override
		public boolean handleTouch(MotionEvent event) {
			float ex = event.getRawX() ,  ey = event.getRawY() ;
			Rect rect = new Rect() ;
			closeView.getGlobalVisibleRect(rect);
			if (ex < rect.left || ex > rect.right || ey < rect.top || ey > rect.bottom) {
				pressed = false ;
				return false ;
			} else {
				switch (event.getAction()) {
					case MotionEvent.ACTION_DOWN: {
						pressed = true ;
						return false ;
					}
					case MotionEvent.ACTION_UP: {
						if (pressed) {
							pressed = false ;
							closeView.performClick();
							return true ;
						}
						return false ;
					}

					default:
						return false ;
				}
			}
		}

		@Override
		public int[] getImageSize() {
			if (null == imageView) {
				return null;
			}
			return new int[] { imageView.getWidth(), imageView.getHeight() };
		}

		/**
		 * Needs bindViews to have run, since imageView and the text views are used here without
		 * null checks; cardRoot comes from showCard.
		 */
		private void applyNightMode(boolean nightmode) {
			cardRoot.setBackgroundResource(nightmode ?
					R.drawable.gd : R.drawable.gc);
			closeView.setImageResource(nightmode ?
					R.drawable.ahp : R.drawable.aho);
			summaryView.setTextColor(getResources().getColor(nightmode ? R.color.ja : R.color.j_));
			float alpha = ( nightmode ? 0.46f : 1f) ;
			if (BrowserSettings.INSTANCE.isLoadImagesEnabled() && pageBitmap != null) {
				imageView.setAlpha(alpha);
			} else {
				imageView.setAlpha(1f);
				imageView.setImageDrawable(new ColorDrawable(getResources()
						.getColor(nightmode ? R.color.jx : R.color.jw)));
			}
			if (wide) {
				titleView.setTextColor(getResources().getColor( nightmode ? R.color.ja : R.color.j_));
				authorView.setTextColor(getResources().getColor( nightmode ? R.color.ji : R.color.jh));
				sourceView.setTextColor(getResources().getColor( nightmode ? R.color.j0 : R.color.iz));
				timeView.setTextColor(getResources().getColor(nightmode ? R.color.j0 : R.color.iz));
				sourceView.setBackgroundResource(nightmode ? R.drawable.gb : R.drawable.ga);
				timeView.setBackgroundResource(nightmode ? R.drawable.gb : R.drawable.ga);
			} else {
				infoView.setTextColor(getResources().getColor(nightmode ? R.color.ji : R.color.jh));
			}

		}
	}

	/**
	 * A title-only card with a left-rounded image, shared by the in_text, in_square and
	 * in_rectangle layouts.
	 */
	private class TextCardHolder implements CardHolder {
		private ImageView closeView, imageView;
		private TextView textView;
		private boolean pressed = false ;
		@Override
		public void applyTheme(boolean nightmode) {
			applyNightMode(nightmode);
		}

		@Override
		public void bindViews() {
			closeView = findViewById(R.id.a5z);
			imageView = findViewById(R.id.a66);
			textView = findViewById(R.id.a67);
			if (null != pageBitmap && BrowserSettings.INSTANCE.isLoadImagesEnabled()) {
				imageView.setImageBitmap(BitmapUtils.roundCorners(pageBitmap,
						DisplayUtils.dp2px(AppContext.getContext(), 8.0F), BitmapUtils.Corner.LEFT));
			}
			// Title whitespace is stripped entirely; the title must not be null.
			textView.setText(pullModel.title.replaceAll("\\s",""));
			applyNightMode(ThemeModeManager.getInstance().isNightMode());
			closeView.setOnClickListener(PullWebPageView.this);
		}

		@Override
		public boolean handleTouch(MotionEvent event) {
			float ex = event.getRawX() ,  ey = event.getRawY() ;
			Rect rect = new Rect() ;
			closeView.getGlobalVisibleRect(rect);
			if (ex < rect.left || ex > rect.right || ey < rect.top || ey > rect.bottom) {
				pressed = false ;
				return false ;
			} else {
				switch (event.getAction()) {
					case MotionEvent.ACTION_DOWN: {
						pressed = true ;
						return false ;
					}
					case MotionEvent.ACTION_UP: {
						if (pressed) {
							pressed = false ;
							closeView.performClick();
							return true ;
						}
						return false ;
					}

					default:
						return false ;
				}
			}
		}

		@Override
		public void refreshImage(boolean lowendoff, ImageLoadConfig.Callback imageCallback) {
			if (null == imageView) {
				return;
			}
			if (BrowserSettings.INSTANCE.isLoadImagesEnabled() && null != pageBitmap) {
				imageView.setImageBitmap(BitmapUtils.roundCorners(pageBitmap,
						DisplayUtils.dp2px(AppContext.getContext(), 8.0F), BitmapUtils.Corner.LEFT));
				imageView.setAlpha(ThemeModeManager.getInstance().isNightMode() ? 0.46f : 1f);
			} else {
				boolean nightMode = ThemeModeManager.getInstance().isNightMode();
				imageView.setImageDrawable(new ColorDrawable(getResources()
						.getColor(nightMode ? R.color.jx : R.color.jw)));
			}
		}

		@Override
		public int[] getImageSize() {
			if (null == imageView) {
				return null;
			}
			return new int[] { imageView.getWidth(), imageView.getHeight() };
		}

		private void applyNightMode(boolean nightmode) {
			cardRoot.setBackgroundResource(nightmode ?
					R.drawable.gd : R.drawable.gc);
			closeView.setImageResource(nightmode ?
					R.drawable.ahp : R.drawable.aho);
			textView.setTextColor(getResources().getColor(nightmode ? R.color.ja : R.color.j_));
			if (imageView != null) {
				float alpha = ( nightmode ? 0.46f : 1) ;
				if (BrowserSettings.INSTANCE.isLoadImagesEnabled() && pageBitmap != null) {
					imageView.setAlpha(alpha);
				} else {
					imageView.setAlpha(1f);
					imageView.setImageDrawable(new ColorDrawable(getResources()
							.getColor(nightmode ? R.color.jx : R.color.jw)));
				}
			}
		}
	}

	/**
	 * Set in showCard only after a holder and layout were chosen; the holders read it during
	 * bindViews.
	 */
	private PullModel pullModel;
	private Context context;
	/**
	 * Stays null when there is no image URL, when the in_text layout is used, or when the load
	 * fails.
	 */
	private Bitmap pageBitmap;
	private FinishListener finishListener;
	/**
	 * Reported to onFinishWithResult; true only when the card body, not the close button, was
	 * clicked.
	 */
	private boolean clicked = false;
	// 接管touch
	private boolean intercepting = false;



	// touch变量
	private float downX, downY;
	/**
	 * A MOVE within this many pixels of the down point on both axes is not a drag.
	 */
	private final int touchSlop;
	/**
	 * Set once a MOVE passes the slop and reset only by the next DOWN; while set, neither
	 * close-button nor card-click handling runs.
	 */
	private boolean dragged = false;

	/**
	 * Bound to the main looper so dismissRunnable always runs on the UI thread, whoever posts it.
	 */
	private Handler handler;

	// resting vertical offset of the card
	private float restTranslationY;

	// 页面标识
	private boolean shown = false;

	public PullWebPageView(Context context) {
		super(context);
		this.context = context;
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		handler = new Handler(Looper.getMainLooper());

		// The card rests 22dp above its laid-out position; dragBy measures vertical travel and
		// fading from this offset, not from zero.
		restTranslationY = - DisplayUtils.dp2px(context, 22.0F);
		setTranslationY(restTranslationY);
	}

	private ResultObserver<Setting, Object> imageLoadObserver;

	/**
	 * Creates the observer once, binds it to the main scheduler with this view as owner and starts
	 * it; onAttachedToWindow subscribes it to setting events.
	 */
	private ResultObserver<Setting, Object> getImageLoadObserver() {
		if (null == imageLoadObserver) {
			imageLoadObserver = new ResultObserver<>(
					new Function2<ResultEmitter<Object>, Setting, Object>() {
						@Override
						public Object invoke(ResultEmitter<Object> emitter, Setting setting) {
							// Before showCardView the holder has not bound its views, so events
							// are ignored.
							if (!shown) {
								return null;
							}
							if (null != cardHolder) {
								cardHolder.refreshImage(setting.enabled, setting.callback);
							}
							return null;
						}
					}
			);
			Observables.bind(
					imageLoadObserver,
					new ExecutorBuilder().owner(this)
							.scheduler(ExecutorBuilder.Scheduler.Kind.MAIN)
			);
			Observables.start(imageLoadObserver);
		}
		return imageLoadObserver;
	}

	@Override
	public void onThemeChanged(ThemeModel themeModel) {
		// Theme changes before the card is bound are ignored; bindViews applies the current mode
		// itself.
		if (!shown) {
			return;
		}
		if (null != cardHolder) {
			cardHolder.applyTheme(themeModel.isNightMode());
		}
	}

	private CardHolder cardHolder;

	private View cardRoot;

	@Override
	public void onClick(View v) {
		// click close
		if (v.getId() == R.id.a5z) {
			clicked = false;
			if (finishListener != null) {
				finishListener.onFinish();
			}
		}
		else {
			clicked = true;
		}

		dismissDelayed(0);
	}

	/**
	 * in_novel maps to the narrow novel card, in_novel2 to the wide one, and three other types to
	 * the text card. Any other type dismisses at once without adding a layout.
	 */
	public void showCard(String imageurl, PullModel model) {
		final String type = model.type;
		clicked = false;
		int resId = 0;
		if ("in_novel".equals(type)) {
			resId = R.layout.g2 ;
			cardHolder = new NovelCardHolder(false);
		} else if ("in_novel2".equals(type)) {
			resId = R.layout.g3 ;
			cardHolder = new NovelCardHolder(true);
		} else if ("in_text".equals(type)) {
			cardHolder = new TextCardHolder();
			resId = R.layout.g6 ;
		} else if ("in_square".equals(type)) {
			resId = R.layout.g5 ;
			cardHolder = new TextCardHolder();
		} else if ("in_rectangle".equals(type)) {
			resId = R.layout.g4 ;
			cardHolder = new TextCardHolder();
		} else {
			cardHolder = null;
		}

		if (resId == 0 || null == cardHolder) {
			dismissDelayed(0);
			return;
		}

		pullModel = model;

		// Hidden until bindViews has filled the layout, so a half-filled card is not drawn while
		// the image loads.
		setVisibility(INVISIBLE);
		addView(LayoutInflater.from(context).inflate(resId, this,
				false));

		cardRoot = findViewById(R.id.a5x);
		setOnClickListener(this);
		// dismiss when timeout
		if (pullModel.getDismissDelay() != 0) {
			dismissDelayed(pullModel.getDismissDelay());
		}
		// The in_text layout never loads an image, even when a URL is given.
		if (TextUtils.isEmpty(imageurl) ||
				resId == R.layout.g6) {
			pageBitmap = null;
			showCardView();
		} else {
			loadImage(cardHolder.getImageSize(), imageurl);
		}
	}

	/**
	 * Both success and failure end in showCardView; on failure pageBitmap stays null, so the
	 * holder shows a flat colour.
	 */
	private void loadImage(int[] viewSize, String url) {
		ImageRequestBuilder.Builder builder =
				new ImageRequestBuilder.Builder();

		if (null != viewSize) {
			builder.size(viewSize[0], viewSize[1]);
		}

		ImageLoader.load(builder.url(url).callback(new ImageLoadCallback() {

			@Override
			protected void onFailed(Object key, String error) {
				showError((String)key, error);
			}

			@Override
			protected void onSuccess(Object key, Object result) {
				showBitmap((String)key,(Bitmap)result);
			}

			protected void showBitmap(String imagekey, Bitmap image) {
				pageBitmap = image ;
				// A card that the timeout has already removed is not bound or marked shown.
				if (getParent() != null) showCardView();
			}
			protected void showError(String errorKey, String imageError) {
				pageBitmap = null;
				if (getParent() != null) showCardView();
			}
		}).build());
	}

	/**
	 * Marked shown only after binding, so theme and setting events never reach unbound holder
	 * views.
	 */
	private void showCardView() {
		cardHolder.bindViews();
		setVisibility(VISIBLE);
		shown = true;
	}

	/**
	 * Acts only while the view has a parent, so the listener hears once per removal and later
	 * posts do nothing. Clearing shown stops late theme and setting updates.
	 */
	private Runnable dismissRunnable = new Runnable() {
		@Override
		public void run() {
			ViewGroup parent = (ViewGroup) getParent();
			if (parent != null) {
				parent.removeView(PullWebPageView.this);

				if (finishListener != null) {
					finishListener.onFinishWithResult(clicked);
				}
				shown = false;
			}
		}
	};

	public void setOnFinishListener(FinishListener finishListener) {
		this.finishListener = finishListener;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			intercepting = true;
			dragged = false;
			return true;
		}
		return intercepting;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		final float x = event.getX();
		final float y = event.getY();

		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN: {
			handler.removeCallbacks(dismissRunnable);

			downX = x;
			downY = y;
		}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL: {
			intercepting = false;

			// Releasing after a drag dismisses at once, however far the card moved.
			if (dragged) {
				clicked = false;
				dismissDelayed(0);
			} else if (pullModel != null && pullModel.getDismissDelay() != 0) {
				// The timeout that DOWN stopped starts again; a click that follows replaces it.
				dismissDelayed(pullModel.getDismissDelay());
			}
		}
			break;
		case MotionEvent.ACTION_MOVE: {
			// dragging
			if (Math.abs(x - downX) >= touchSlop
					|| Math.abs(y - downY) >= touchSlop) {
				dragBy(x - downX, y - downY);
				dragged = true;
			}
		}
			break;
		}

		// Before any drag, the holder may fire the close button; otherwise super.onTouchEvent runs
		// the card's click listener.
		if (!dragged && (null == cardHolder || !cardHolder.handleTouch(event))) {
			super.onTouchEvent(event);
		}
		return true;
	}

	@Override
	public void onAttachedToWindow() {
		super.onAttachedToWindow();
		// Registered on each attach; onDetachedFromWindow removes only the theme listener.
		ThemeModeManager.getInstance().addListener(this, true);
		SettingEvents.subscribe(getImageLoadObserver());
	}

	@Override
	public void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		ThemeModeManager.getInstance();
		ThemeModeManager.removeListener(this);
	}

	/**
	 * Clamps tx to half the width and ty to two thirds of the height around the rest offset, then
	 * fades by their share of the combined limits. Width 1000 and height 300 give limits 500 and
	 * 200, so tx 250 at rest gives alpha 1 - 250/700, about 0.64.
	 */
	private void dragBy(float dx, float dy) {
		// A single offset reaching half the width and half the height at once is ignored.
		if (Math.abs(dx) >= getWidth() / 2
				&& Math.abs(dy) >= getHeight() / 2) {
			return ;
		}

		float dismissDx = getWidth() / 2, dismissDy = getHeight() * 2 / 3;

		float tx = getTranslationX() + dx;
		if (Math.abs(tx) > dismissDx) {
			if (tx > 0) {
				tx = dismissDx;
			} else {
				tx = -dismissDx;
			}
		}

		float ty = getTranslationY() + dy;
		if (Math.abs(ty - restTranslationY) > dismissDy) {
			if (ty > restTranslationY) {
				ty = restTranslationY + dismissDy;
			} else {
				ty = restTranslationY - dismissDy;
			}
		}

		float alpha = 1.f;
		alpha -= (Math.abs(tx) + Math.abs(ty - restTranslationY))
				/ (dismissDx + dismissDy);

		setTranslationX(tx);
		setTranslationY(ty);
		setAlpha(alpha);

		// Alpha hits exactly 0 only when both axes sit at their limits, since then the fraction is
		// exactly 1.
		if (alpha == 0) {
			clicked = false;
			dismissDelayed(0);
		}
	}

	/**
	 * Removing first keeps at most one pending dismissal, so the latest delay wins: a timeout of
	 * 5000 followed by a click dismisses at 0.
	 */
	public void dismissDelayed(long delay) {
		handler.removeCallbacks(dismissRunnable);
		handler.postDelayed(dismissRunnable, delay);
	}
	
}
