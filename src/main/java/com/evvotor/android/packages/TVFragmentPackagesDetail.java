/*
 * Shows one tariff package, read from App.currentPackages, as a leanback details screen. It has an
 * overview row, with a buy action only when the package is not yet owned, and a row of the
 * channels it includes. Picasso loads the package banner into the overview row, and purchases are
 * handed to a PresenterPackages. That presenter reports back through the ViewPackages methods:
 * error and success dialogs, a register prompt, and updateTariff. updateTariff replaces the shared
 * package and restarts the activity without a shared-element transition.
 */
package com.evvotor.android.packages;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.media.ThumbnailUtils;
import android.os.Build;
import android.os.Bundle;
import androidx.leanback.app.BackgroundManager;
import androidx.leanback.app.DetailsFragment;
import androidx.leanback.widget.Action;
import androidx.leanback.widget.ArrayObjectAdapter;
import androidx.leanback.widget.ClassPresenterSelector;
import androidx.leanback.widget.DetailsOverviewRow;
import androidx.leanback.widget.DetailsOverviewRowPresenter;
import androidx.leanback.widget.HeaderItem;
import androidx.leanback.widget.ListRow;
import androidx.leanback.widget.ListRowPresenter;
import androidx.leanback.widget.OnActionClickedListener;
import androidx.leanback.widget.OnItemViewClickedListener;
import androidx.leanback.widget.Presenter;
import androidx.leanback.widget.Row;
import androidx.leanback.widget.RowPresenter;
import androidx.leanback.widget.SparseArrayObjectAdapter;
import android.transition.Transition;
import android.util.DisplayMetrics;

import com.evvotor.android.App;
import com.evvotor.android.analytics.EventButtonAction;
import com.evvotor.android.analytics.EventViewSystemwindow;
import com.evvotor.android.api.models.Category;
import com.evvotor.android.api.models.Channel;
import com.evvotor.android.api.models.Packages;
import com.evvotor.android.api.models.Program;
import com.evvotor.android.authentication.add_email.ActivityAddEmailFirst;
import com.evvotor.android.authentication.add_phone.ActivityAddPhoneFirst;
import com.evvotor.tv.R;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import java.util.List;
import java.util.Map;

/** Детальный просмотр тарифного плана */
public class TVFragmentPackagesDetail extends DetailsFragment implements ViewPackages {
	private static final String TAG = "DetailsFragment";
	private static final int ACTION_BUY = 0;
	private ArrayObjectAdapter mAdapter;
	private ClassPresenterSelector mPresenterSelector;
	private BackgroundManager mBackgroundManager;
	private Packages selectedPackages;
	private DetailsOverviewRow row;
	private Picasso picasso;
	private double aspectRatio = 1;
	private PresenterPackages presenter;
	/**
	 * Turns a loaded bitmap into a square center crop with a side 2.5 times the bitmap height,
	 * then sets it as the window background. For example, a bitmap 400 high becomes 1000 by 1000.
	 * A failed load falls back to the bundled packages_info_bg image.
	 */
	private Target bgrTarget = new Target() {
		@Override
		public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {

			if (bitmap != null && !bitmap.isRecycled() && bitmap.getWidth() > 0 && getActivity() != null && !getActivity().isFinishing()) {
				Bitmap finalBitmap = ThumbnailUtils.extractThumbnail(bitmap, (int) (bitmap.getHeight() * 2.5F), (int) (bitmap.getHeight() * 2.5F));
				mBackgroundManager.setBitmap(finalBitmap);
			}

		}

		@Override
		public void onBitmapFailed(Drawable d) {
			mBackgroundManager.setDrawable(getActivity().getResources().getDrawable(R.mipmap.packages_info_bg));

		}

		@Override
		public void onPrepareLoad(Drawable placeHolderDrawable) {
		}
	};
	/**
	 * Puts the banner into the overview row, but only while the host activity still exists and is
	 * not finishing. A failed load leaves the default drawable set in setupDetailsOverviewRow.
	 */
	private Target packagesImageTarget = new Target() {
		@Override
		public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {

			App.log("onBitmapLoaded");
			if (bitmap != null && !bitmap.isRecycled() && bitmap.getWidth() > 0 && getActivity() != null && !getActivity().isFinishing()) {
				row.setImageBitmap(getActivity(), bitmap);

			}

		}

		@Override
		public void onBitmapFailed(Drawable d) {
		}

		@Override
		public void onPrepareLoad(Drawable placeHolderDrawable) {
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The package is taken from a static field set by whichever screen opens this one. When it
		// is null the activity is finished and the whole setup is skipped, so row, picasso and the
		// background manager stay null.
		selectedPackages = App.currentPackages;
		presenter = new PresenterPackagesImpl(this);
		if (selectedPackages == null) {
			App.log(TAG, "selectTariffItem null");
			getActivity().finish();
		} else {
			App.log(TAG, "selectTariffItem not null");
		    DisplayMetrics metrics = getActivity().getResources().getDisplayMetrics();
            // A zero height keeps aspectRatio at 1 and avoids dividing by zero; a 1920 by 1080
            // display gives about 1.78.
            if (metrics.heightPixels != 0) {
                aspectRatio = (double) metrics.widthPixels / metrics.heightPixels;
            }
			App.getPicasso();
			picasso = Picasso.with(getActivity());

			prepareBackgroundManager();

			// setupAdapter must come first, because it creates mAdapter and mPresenterSelector,
			// which every later setup step adds rows or presenters to.
			setupAdapter();
			setupDetailsOverviewRow();
			setupDetailsOverviewRowPresenter();
			setupAvailableChannelsListRow();
			setupAvailableChannelsListRowPresenter();

		}
	}

	@Override
	public void onStop() {
		// Releases the BackgroundManager attached to the window in prepareBackgroundManager.
		mBackgroundManager.release();
		super.onStop();
	}

	@Override
	public void onResume() {
		super.onResume();
		// From API 21 the banner is loaded only after the shared-element enter transition ends.
		// Earlier versions, and a restart by updateTariff, have no such transition, so the banner
		// loads at once.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && !getActivity().getIntent().getBooleanExtra("NO_SHARED_ELEMENT", false)) {
			getActivity().getWindow().getSharedElementEnterTransition().addListener(new Transition.TransitionListener() {
				@Override
				public void onTransitionEnd(Transition transition) {
					if (selectedPackages != null && selectedPackages.logo != null && selectedPackages.logo.normal_tariff_banner != null) {
						picasso.with(getActivity()).load(selectedPackages.logo.normal_tariff_banner).into(packagesImageTarget);
					}

				}

				@Override
				public void onTransitionCancel(Transition transition) {
				}

				@Override
				public void onTransitionPause(Transition transition) {
				}

				@Override
				public void onTransitionResume(Transition transition) {
				}

				@Override
				public void onTransitionStart(Transition transition) {
				}
			});

		} else {
			if (selectedPackages != null && selectedPackages.logo != null && selectedPackages.logo.normal_tariff_banner != null) {
				picasso.with(getActivity()).load(selectedPackages.logo.normal_tariff_banner).into(packagesImageTarget);

			}
		}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	private void prepareBackgroundManager() {
		mBackgroundManager = BackgroundManager.getInstance(getActivity());
		mBackgroundManager.attach(getActivity().getWindow());
	}

	private void setupAdapter() {
		mPresenterSelector = new ClassPresenterSelector();
		mAdapter = new ArrayObjectAdapter(mPresenterSelector);
		setAdapter(mAdapter);
	}

	protected void updateBackground(final String uri) {
		// Replaces the default row image set in setupDetailsOverviewRow with the app's
		// selected-program icon. It then uses the app-wide background drawable, or the bundled
		// image when that is null.
		row.setImageDrawable(App.getSelectedProgramIconDrawable());
		Drawable newBackgroundDrawable = App.getBackgroundDrawable();
		if (newBackgroundDrawable != null) {
			mBackgroundManager.setDrawable(newBackgroundDrawable);

		} else {
			mBackgroundManager.setDrawable(getActivity().getResources().getDrawable(R.mipmap.packages_info_bg));
		}
	}

	private void setupDetailsOverviewRow() {
		row = new DetailsOverviewRow(selectedPackages);
		row.setImageDrawable(getResources().getDrawable(R.drawable.tv_main_default_back));
		final SparseArrayObjectAdapter adapter = new SparseArrayObjectAdapter();
		// Owned packages get an empty actions adapter, so no buttons appear. The price is
		// truncated, not rounded, so a price of 199.9 shows as 199 between the buy_for and rubles
		// strings.
		if (!selectedPackages.have) {
			int priceInt = (int) selectedPackages.price;
			adapter.set(ACTION_BUY, new Action(ACTION_BUY, getActivity().getString(R.string.buy_for) + String.valueOf(priceInt) + getActivity().getString(R.string.rubles)));
		}
		row.setActionsAdapter(adapter);

		// Index 0 keeps the overview above the channels row, which is appended afterwards.
		mAdapter.add(0, row);

		// The background is updated only when the package has a promo logo; the promo string
		// itself is not read by updateBackground.
		if (selectedPackages.logo != null && selectedPackages.logo.promo != null) {
			updateBackground(selectedPackages.logo.promo);
		}
	}

	private void setupDetailsOverviewRowPresenter() {
		DetailsOverviewRowPresenter detailsPresenter = new DetailsOverviewRowPresenter(new PresenterPackageDetail(getActivity()));



		detailsPresenter.setBackgroundColor(getResources().getColor(R.color.main_dark_blue));
		detailsPresenter.setStyleLarge(true);

		// Links the overview's enter transition to the view named by SHARED_ELEMENT_VIEW. onResume
		// waits for this transition to end before loading the banner.
		detailsPresenter.setSharedElementEnterTransition(getActivity(), TVActivityPackagesDetail.SHARED_ELEMENT_VIEW);
		detailsPresenter.setOnActionClickedListener(new OnActionClickedListener() {
			@Override
			public void onActionClicked(Action action) {
				// ACTION_BUY is the only action ever added. The click is logged first, then the
				// presenter starts the purchase with the package's store product id.
				if (action.getId() == ACTION_BUY) {
					App.getInstance().registerEvent(new EventButtonAction( EventButtonAction.ButtonIds.PACKAGES_BUY_PACKAGE .toString() ));
					presenter.startPurchaseFlow(getActivity(), selectedPackages.google_product_id);
				}
			}
		});
		mPresenterSelector.addClassPresenter(DetailsOverviewRow.class, detailsPresenter);
	}

	@Override
	public void showRegisterDialog() {

		App.getInstance().registerEvent(
				new EventViewSystemwindow(getString(R.string.tv_need_register_to_buy_title)));
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		// The neutral button only dismisses the dialog. The positive and negative buttons open the
		// phone or email sign-up screens, and each choice is logged as a distinct event.
		builder.setCancelable(false).setMessage(R.string.tv_need_register_to_buy_title).setCancelable(true).setNeutralButton(R.string.not_now, (dialog, which) -> {
			App.getInstance().registerEvent(new EventButtonAction(EventButtonAction.ButtonIds.PACKAGES_DIALOG_CANCEL_ADD_LOGIN.toString()));
			dialog.dismiss();
		}).setPositiveButton(R.string.add_phone, (dialog, which) -> {
			App.getInstance().registerEvent(new EventButtonAction(EventButtonAction.ButtonIds.PACKAGES_DIALOG_ADD_PHONE.toString()));

			Intent intent = new Intent(getActivity(), ActivityAddPhoneFirst.class);

			getActivity().startActivity(intent);
		}).setNegativeButton(R.string.add_email, (dialog, which) -> {
			App.getInstance().registerEvent(new EventButtonAction(EventButtonAction.ButtonIds.PACKAGES_DIALOG_ADD_EMAIL.toString()));
			Intent intent = new Intent(getActivity(), ActivityAddEmailFirst.class);
			getActivity().startActivity(intent);
		});
		AlertDialog alert = builder.create();
		alert.show();
	}

	private void setupAvailableChannelsListRow() {
		// Collects channels from every plugin option except the epg and vod keys, flattening each
		// category's channel list in iteration order. A channel listed under two categories is
		// added twice.
		Map<String, List<Category>> pluginOptionsMap = selectedPackages.getPluginOptions();
		ArrayObjectAdapter listRowAdapter = new ArrayObjectAdapter(new PresenterCardPackageChannel());
		for (Map.Entry<String, List<Category>> pluginOption : pluginOptionsMap.entrySet()) {
			if (!pluginOption.getKey().equals("oft.tv.epg") && !pluginOption.getKey().equals("oft.tv.vod")) {
				for (Category category : pluginOption.getValue()) {
					for (Channel channel : category.channel_list) {
						listRowAdapter.add(channel);
					}
				}
			}
		}

		// The row is added even when no channels were collected, so an empty channels row can
		// appear.
		HeaderItem headerItem = new HeaderItem(0, getString(R.string.avaliable_channels_title));
		mAdapter.add(new ListRow(headerItem, listRowAdapter));
	}

	private void setupAvailableChannelsListRowPresenter() {
		mPresenterSelector.addClassPresenter(ListRow.class, new ListRowPresenter());
	}

	private final class ItemViewClickedListener implements OnItemViewClickedListener {
		@Override
		public void onItemClicked(Presenter.ViewHolder itemViewHolder, Object item, RowPresenter.ViewHolder rowViewHolder, Row row) {
			if (item instanceof Program) {

			}

		}
	}

	@Override
	public void showErrorDialog(String error) {
		App.getInstance().registerEvent(new EventViewSystemwindow(error));
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setCancelable(false).setTitle(getString(R.string.error_title)).setMessage(error).setPositiveButton(R.string.ok, (dialog, which) -> {
			dialog.dismiss();
			// The dialog cannot be cancelled, so it closes only through OK, and that always asks
			// the presenter to reload this package by id.
			presenter.refreshPackages(selectedPackages.id);
		});
		AlertDialog alert = builder.create();
		alert.show();
	}

	@Override
	public void showSuccessDialog(String message) {
		App.getInstance().registerEvent(new EventViewSystemwindow(message));

		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setCancelable(false).setTitle(R.string.information_title).setMessage(message).setPositiveButton(R.string.ok, (dialog, which) -> {
			dialog.dismiss();
			// As with the error dialog, acknowledging success always triggers a reload of the same
			// package.
			presenter.refreshPackages(selectedPackages.id);
		});
		AlertDialog alert = builder.create();
		alert.show();
	}

	@Override
	public void updateTariff(final Packages newTariff) {
		// The new package goes into App.currentPackages, where the new activity's fragment reads
		// it in onCreate. The NO_SHARED_ELEMENT extra makes onResume load the banner at once
		// instead of waiting for a transition. Finishing the current activity keeps the old
		// package screen off the back stack.
		Intent intent = new Intent(getActivity(), TVActivityPackagesDetail.class);
		intent.putExtra("NO_SHARED_ELEMENT", true);
		App.currentPackages = newTariff;

		startActivity(intent);
		getActivity().finish();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		App.log("TVFragmentPackagesDetail onActivityResult  ", " request code " + requestCode + " resultCode " + resultCode);
		// Pass on the activity result to the helper for handling
		if (presenter.handleActivityResult(requestCode, resultCode, data)) {
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	@Override
	public void onDestroy() {
		// The presenter is released before the fragment's own teardown.
		presenter.onDestroy();
		super.onDestroy();
	}
}
