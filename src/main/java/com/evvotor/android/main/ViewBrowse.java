/*
 * Callbacks the main browse screen implements. Loaded data arrives through the update methods:
 * categories, channels with current programs, program lists, recommendations with their query,
 * packages and an email list for the account menu. The screen also receives card open and channel
 * selection events and an Actions image.
 */
package com.evvotor.android.main;

import androidx.leanback.widget.BaseCardView;
import androidx.leanback.widget.Presenter;

import com.evvotor.android.api.models.Actions;
import com.evvotor.android.api.models.Category;
import com.evvotor.android.api.models.Channel;
import com.evvotor.android.api.models.Featured;
import com.evvotor.android.api.models.Packages;
import com.evvotor.android.api.models.Program;

import java.util.List;

/** Отображение главного экрана.
 */
public interface ViewBrowse {
	void updateMenuCategories (List<Category> categories);
	void updateMenuCurrentPrograms (List<Channel> currentPrograms);
	void updateProgramList (List<Program> programs);
	void updateMenuRecomended (List<Featured> featureds, String query);
	void showActionsImage(Actions actions);
	void updateMenuPackages(List<Packages> packages);
	void updateCabMenu (List<String> emailList);
	void loadNextAfterActions ();
	void removeFromRecordSuccess ();
	void openCard (Object card_item, BaseCardView cardView);
	void selectChannel (Presenter.ViewHolder vh);
	void unselectChannel (Presenter.ViewHolder vh);
	/**
	 * Each loading source has its own error callback, which receives the Throwable that ended the
	 * load.
	 */
	void loadPackagesError (Throwable throwable);
	void loadCategoriesError (Throwable throwable);
	void loadCurrentProgramsError (Throwable throwable);
	void loadRecordedError (Throwable throwable);
	void loadLiveError (Throwable throwable);
	void loadRecommendedError (Throwable throwable);
}
