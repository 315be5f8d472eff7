/*
 * Shows a popup for editing the calorie range, maximum ingredient count, diet and restriction
 * filters held by the AppContext singleton. loadState takes the filter objects from AppContext,
 * the text watchers and the grid adapter change them while the user edits, and saveState hands
 * them back on pause and when Done is tapped. refresh copies the model values into the fields and
 * the adapter, so loadState must run before it. When editing starts on a short screen and the
 * dialog sits low, the dialog is lifted near the top and returned when editing ends. Callers read
 * isOK() to learn whether Done was used.
 */
package com.caldato.baseapp.dialogs;

import android.graphics.Color;
import android.graphics.Point;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;

import com.caldato.baseapp.AppContext;
import com.caldato.baseapp.R;
import com.caldato.baseapp.adapters.RefineAdapter;
import com.caldato.baseapp.custom.CancelableEditText;
import com.caldato.baseapp.refine.CaloriesRefineItem;
import com.caldato.baseapp.refine.CheckBoxRefineItem;
import com.caldato.baseapp.refine.IngredientsRefineItem;
import com.caldato.baseapp.utils.AppUtils;
import com.caldato.baseapp.utils.DisplayUtil;

import java.util.List;

public class RefineDialog extends PopupDialog implements RefineAdapter.RefineSelectedListener {
	/**
	 * Bundle keys used to keep the anchor point and the lifted state across recreation.
	 */
	private static final String KEY_POSITION = "position";
	private static final String KEY_SHOW_DIALOG_ON_TOP = "show_dialog_on_top";
	private CaloriesRefineItem mCaloriesRefineItem;
	private IngredientsRefineItem mIngredientsRefineItem;
	private List<CheckBoxRefineItem> mDietList;
	private List<CheckBoxRefineItem> mRestrictionsList;
	private RefineAdapter _refineAdapter;
	private CancelableEditText mCaloriesFromFilterET, mCaloriesToFilterET;
	private CancelableEditText mIngredientsFilterET;
	/**
	 * Becomes true only in the Done handler, and is reset to false in onActivityCreated.
	 */
	private boolean mIsOK = false;
	private View mClearBtn;
	/**
	 * Set once in onActivityCreated: true when the screen height exceeds 720dp, in which case the
	 * dialog is never lifted.
	 */
	private boolean mHasEnoughSpaceForKeyboard;
	/**
	 * True while the dialog is moved to the top for keyboard input; restored from the saved state
	 * in onCreate.
	 */
	private boolean mIsShowDialogOnTop;

	/**
	 * Anchor point given by the caller; updateDialogPosition uses it whenever the dialog is not
	 * lifted.
	 */
	private Point position;

	public RefineDialog() {
		Bundle args = new Bundle();
		// Arguments are set in the constructor so they are in place before the fragment is
		// attached.
		args.putInt("ARG_BACKGROUND_COLOR", Color.TRANSPARENT);
		setArguments(args);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The adapter exists before getPreparedDialogView attaches it to the grid, and this dialog
		// receives its checkbox changes.
		_refineAdapter = new RefineAdapter(getActivity());
		_refineAdapter.setListener(this);
		if (savedInstanceState != null) {
			position = savedInstanceState.getParcelable(KEY_POSITION);
			mIsShowDialogOnTop = savedInstanceState.getBoolean(KEY_SHOW_DIALOG_ON_TOP, false);
		}
		// Default so the position code never reads a null point when neither show() nor the saved
		// state supplied one.
		if (position == null)
			position = new Point(0, 0);
	}

	@Override
	public void onPause() {
		super.onPause();
		// Edits are written back even when the dialog is left without Done; isOK() is what tells
		// the two cases apart.
		saveState();
	}

	@Override
	public View getPreparedDialogView(LayoutInflater inflater) {
		View view = inflater.inflate(R.layout.refine_dialog, null);
		GridView itemsList = (GridView) view.findViewById(R.id.items_list);
		itemsList.setAdapter(_refineAdapter);
		Button btnDone = (Button) view.findViewById(R.id.button_done);
		btnDone.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				saveState();
				// Set before dismiss() so it is already true while dismissal runs.
				mIsOK = true;
				dismiss();
			}
		});

		mClearBtn = view.findViewById(R.id.button_clear);
		mClearBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Resets the shared filters, then reloads the model references and rewrites the
				// fields and the adapter from them.
				AppContext.getInstance().clearAllFilters();
				loadState();
				refresh();
			}
		});

		mCaloriesFromFilterET = (CancelableEditText) view.findViewById(R.id.et_calories_from);
		mCaloriesFromFilterET.setListener(mFilterEditListener);
		// Android's own text restore is turned off; the text is rebuilt from the model in refresh
		// instead.
		mCaloriesFromFilterET.setSaveEnabled(false);
		mCaloriesFromFilterET.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Each text change parses the field and writes it straight into the model, then
				// updates the Clear button.
				mCaloriesRefineItem.setMinCalories(AppUtils.tryParseInt(mCaloriesFromFilterET.getText().toString()));
				refreshClearBtnState();
			}
		});

		mCaloriesToFilterET = (CancelableEditText) view.findViewById(R.id.et_calories_to);
		mCaloriesToFilterET.setListener(mFilterEditListener);
		mCaloriesToFilterET.setSaveEnabled(false);
		mCaloriesToFilterET.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				mCaloriesRefineItem.setMaxCalories(AppUtils.tryParseInt(mCaloriesToFilterET.getText().toString()));
				refreshClearBtnState();
			}
		});

		mIngredientsFilterET = (CancelableEditText) view.findViewById(R.id.et_ingredients_up_to);
		mIngredientsFilterET.setListener(mFilterEditListener);
		mIngredientsFilterET.setSaveEnabled(false);
		mIngredientsFilterET.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				mIngredientsRefineItem.setMaxIngredientsCount(
						AppUtils.tryParseInt(mIngredientsFilterET.getText().toString()));
				refreshClearBtnState();
			}
		});
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Compares the pixel screen height to 720dp converted to pixels, e.g. at density 2.0 the
		// screen must be taller than 1440 px.
		mHasEnoughSpaceForKeyboard = DisplayUtil.getScreenSize(getActivity()).y >
				TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 720, getResources().getDisplayMetrics());
		updateDialogPosition();
		mIsOK = false;
		// Models are loaded before refresh because refresh's setText calls fire the text watchers,
		// which write into these models.
		loadState();
		refresh();
	}

	@Override
	public void onSaveInstanceState(Bundle bundle) {
		super.onSaveInstanceState(bundle);
		// Keeps the anchor and the lifted flag so a recreated dialog is placed as before.
		bundle.putParcelable(KEY_POSITION, position);
		bundle.putBoolean(KEY_SHOW_DIALOG_ON_TOP, mIsShowDialogOnTop);
	}

	private void refresh() {
		refreshClearBtnState();
		// Values of 0 or less show as an empty field: 250 gives "250", 0 gives blank.
		mCaloriesFromFilterET.setText(mCaloriesRefineItem.getMinCalories() > 0
				? String.valueOf(mCaloriesRefineItem.getMinCalories()) : null);
		mCaloriesToFilterET.setText(mCaloriesRefineItem.getMaxCalories() > 0
				? String.valueOf(mCaloriesRefineItem.getMaxCalories()) : null);
		mIngredientsFilterET.setText(mIngredientsRefineItem.getMaxIngredientsCount() > 0
				? String.valueOf(mIngredientsRefineItem.getMaxIngredientsCount()) : null);
		_refineAdapter.setFilters(mDietList, mRestrictionsList);
	}

	private void refreshClearBtnState() {
		// The Clear button is visible only while some filter is selected.
		if (hasSelectedFilters()) {
			mClearBtn.setVisibility(View.VISIBLE);
		} else {
			mClearBtn.setVisibility(View.GONE);
		}
	}

	private void loadState() {
		mCaloriesRefineItem = AppContext.getInstance().getCaloriesFilter();
		mIngredientsRefineItem = AppContext.getInstance().getIngredientsFilter();
		mDietList = AppContext.getInstance().getDietFilter();
		mRestrictionsList = AppContext.getInstance().getRestrictionsFilter();
	}

	private void saveState() {
		AppContext.getInstance().setCaloriesFilter(mCaloriesRefineItem);
		AppContext.getInstance().setIngredientsFilter(mIngredientsRefineItem);
		AppContext.getInstance().setDietFilter(mDietList);
		AppContext.getInstance().setRestrictionsFilter(mRestrictionsList);
	}

	public boolean isOK() {
		return mIsOK;
	}

	/**
	 * Returns at the first selected item; empty lists add nothing, so with all unselected the
	 * result is false.
	 */
	private boolean hasSelectedFilters() {
		if (mCaloriesRefineItem.isSelected())
			return true;
		if (mIngredientsRefineItem.isSelected())
			return true;

		for (CheckBoxRefineItem it : mRestrictionsList) {
			if (it.isSelected()) {
				return true;
			}
		}

		for (CheckBoxRefineItem it : mDietList) {
			if (it.isSelected()) {
				return true;
			}
		}

		return false;
	}

	@Override
	public void refineSelected(CheckBoxRefineItem refineItem) {
		refreshClearBtnState();
	}

	/**
	 * Shared by all three fields: starting to edit may lift the dialog, cancelling or accepting
	 * brings it back.
	 */
	private CancelableEditText.CancelableEditTextListener mFilterEditListener = new CancelableEditText.CancelableEditTextListener() {
		@Override
		public void onCancelableEditTextEditingStarted() {
			showDialogOnTopIfNeed(true);
		}
		@Override
		public void onCancelableEditTextEditingCanceled() {
			showDialogOnTopIfNeed(false);
		}
		@Override
		public void onCancelableEditTextAccepted() {
			showDialogOnTopIfNeed(false);
		}
	};

	public void show(FragmentManager manager, String tag, Point point) {
		super.show(manager, tag);
		// The Point is copied, so later changes to the caller's object do not move the dialog.
		position = new Point(point);
	}

	/**
	 * Moves the dialog to the given point.
	 */
	public void updatePosition(Point point) {
		// The new anchor is stored even while the dialog is lifted; updateDialogPosition applies
		// it only once the dialog is not lifted.
		position = new Point(point);
		updateDialogPosition();
	}

	private void updateDialogPosition() {
		// Lifted placement is x 0, y 50dp only when the flag is set and the screen is short;
		// otherwise the caller's anchor is used.
		if (mIsShowDialogOnTop && !mHasEnoughSpaceForKeyboard) {
			setDialogPosition(0, Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 50, getResources().getDisplayMetrics())));
		} else {
			setDialogPosition(position.x, position.y);
		}
	}

	private void showDialogOnTopIfNeed(boolean isShow) {
		//show dialog on top only if it is need
		if (isShow) {
			// Lifts only when not already lifted and the anchor is at least 135dp down, e.g. at
			// density 2.0 an anchor at y 300 px (≥270) is lifted and one at y 200 px is not.
			if (!mIsShowDialogOnTop && position.y >= Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 135, getResources().getDisplayMetrics()))) {
				mIsShowDialogOnTop = true;
				updateDialogPosition();
			}
		} else {
			// Restores the anchor position only if the dialog was lifted, so repeated cancels do
			// nothing.
			if (mIsShowDialogOnTop) {
				mIsShowDialogOnTop = false;
				updateDialogPosition();
			}
		}
	}
}
