/*
 * A nutrition header for one recipe. It shows an editable servings count, calories per serving, a
 * daily-value percentage, the joined diet and health labels, and a three-part macronutrient bar.
 * setRecipe must be called before any editing, because it stores the model and the fallback
 * servings value that the edit callbacks use. Accepting or cancelling an edit replaces empty or
 * non-positive input with the fallback, recomputes the figures and passes the count to the
 * listener. setRecipe recomputes the figures without notifying the listener.
 */
package com.caldato.baseapp.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.caldato.baseapp.R;
import com.caldato.baseapp.http.model.NutrientInfo;
import com.caldato.baseapp.sqlite.model.RecipeModel;
import com.caldato.baseapp.utils.DecimalUtil;
import com.caldato.baseapp.utils.GoogleAnalyticsHelper;

public class NutritionHeaderView extends RelativeLayout {
	private TextView _calServing;
	private TextView _dailyValue;
	private CancelableEditText _servings;
	private TextView _dietLabel;

	private View _proteinChart;
	private View _carbsChart;
	private View _fatChart;

	private RecipeModel _recipeModel;
	private NutritionHeaderViewListener _listener;

	/**
	 * The servings value passed to setRecipe, which replaces an empty or non-positive entry.
	 */
	private int mServingsValue;

	public NutritionHeaderView(Context context) {
		super(context);
		init(context);
	}

	public NutritionHeaderView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public NutritionHeaderView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context context) {
		addView(LayoutInflater.from(context).inflate(R.layout.nutrition_header, null));

		_calServing = (TextView) findViewById(R.id.nutrition_calories);
		_dailyValue = (TextView) findViewById(R.id.dailyValue);

		_servings = (CancelableEditText) findViewById(R.id.nutrition_servings);
		_servings.setImeOptions(EditorInfo.IME_ACTION_DONE);
		_servings.setListener(new CancelableEditText.CancelableEditTextListener() {
			// The text captured on each touch release, which is restored when the edit is
			// cancelled with Back.
			private String prevValue;

			@Override
			public void onCancelableEditTextEditingStarted() {
				prevValue = _servings.getText().toString();
			}

			@Override
			public void onCancelableEditTextEditingCanceled() {
				_servings.setText(prevValue);

				// If the restored text is empty or not positive, for example when no touch came
				// before the cancel, it falls back to the setRecipe value.
				if (_servings.getText().length() == 0 || Integer.parseInt(_servings.getText().toString()) <= 0) {
					_servings.setText(Integer.toString(mServingsValue));
				}

				calculateNutrition();
			}

			@Override
			public void onCancelableEditTextAccepted() {

				if (_servings.getText().length() == 0 || Integer.parseInt(_servings.getText().toString()) <= 0) {
					_servings.setText(Integer.toString(mServingsValue));
				}

				calculateNutrition();
				// Only accepted edits are sent to analytics, not cancellations.
				GoogleAnalyticsHelper.sendEvent("AndroidApp", "nutrition_screen", "servingsCount_changed", 0L);
			}
		});

		_dietLabel = (TextView) findViewById(R.id.diet_lbl);

		_proteinChart = findViewById(R.id.imgProteinBar);
		_carbsChart = findViewById(R.id.imgCarbBar);
		_fatChart = findViewById(R.id.imgFatBar);
	}

	public void setRecipe(RecipeModel recipeModel, int servings) {
		_recipeModel = recipeModel;

		mServingsValue = servings;
		_servings.setText(String.valueOf(mServingsValue));

		String dividerString = ", ";
		StringBuilder labels = new StringBuilder();

		// Diet labels come first, then health labels, each followed by the divider. For example,
		// ["Low-Fat"] and ["Vegan"] give "Low-Fat, Vegan, " before trimming.
		if (_recipeModel.getDietLabels() != null) {
			for (String label : _recipeModel.getDietLabels()) {
				labels.append(label);
				labels.append(dividerString);
			}
		}

		if (_recipeModel.getHealthLabels() != null) {
			for (String label : _recipeModel.getHealthLabels()) {
				labels.append(label);
				labels.append(dividerString);
			}
		}

		// Removes only the final divider. With no labels the builder stays empty and the label
		// text is cleared.
		if (labels.toString().endsWith(dividerString)) {
			labels.delete(labels.length() - dividerString.length(), labels.length());
		}

		_dietLabel.setText(labels);

		// Places the cursor after the last digit so that typing appends to the count.
		_servings.setSelection(_servings.getText().toString().length());

		// Passing false means loading a model is not reported as a change in servings.
		calculateNutrition(false);
		initializeChart();
	}

	private void calculateNutrition(boolean notifyChange) {
		// Reads the count back from the field, so the field must hold a positive integer at this
		// point. The edit callbacks reset bad input before calling here.
		int servings = Integer.parseInt(_servings.getText().toString());

		_calServing.setText(DecimalUtil.getSignificantValue(_recipeModel.getCaloriesPerServing(servings)));
		// The division truncates toward zero. For example, a daily value of 250 over 4 servings
		// shows "62%".
		_dailyValue.setText((int) (_recipeModel.getDaily() / servings) + "%");

		if (getListener() != null && notifyChange) {
			getListener().servingsChanged(servings);
		}
	}

	private void calculateNutrition() {
		calculateNutrition(true);
	}

	private void initializeChart() {
		NutrientInfo fat = _recipeModel.getNutrients().get("Fat");
		NutrientInfo carbs = _recipeModel.getNutrients().get("Carbs");
		NutrientInfo protein = _recipeModel.getNutrients().get("Protein");

		double proteinQty = 0, fatQty = 0, carbsQty = 0;
		// A missing nutrient entry counts as zero.
		proteinQty = protein != null ? protein.getTotal() : 0;
		fatQty = fat != null ? fat.getTotal() : 0;
		carbsQty = carbs != null ? carbs.getTotal() : 0;

		double grossAmount = proteinQty + fatQty + carbsQty;

		// Example: protein 20, fat 10 and carbs 70 give 20, 10 and 70 percent.
		double proteinPercentage = 100 * proteinQty / grossAmount;
		double carbsPercentage = 100 * carbsQty / grossAmount;
		double fatPercentage = 100 * fatQty / grossAmount;

		// Bar widths are set through layout weights proportional to each macronutrient's share
		_proteinChart.setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, (int) proteinPercentage));
		// The cast drops fractions, so the weights can add up to slightly less than 100. The carbs
		// bar sits between the other two with 2-pixel margins on each side.
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, (int) carbsPercentage);
		lp.setMargins(2, 0, 2, 0);
		_carbsChart.setLayoutParams(lp);
		_fatChart.setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, (int) fatPercentage));
	}

	public NutritionHeaderViewListener getListener() {
		return _listener;
	}

	public void setListener(NutritionHeaderViewListener _listener) {
		this._listener = _listener;
	}

	public interface NutritionHeaderViewListener {
		void servingsChanged(int servings);
	}
}
